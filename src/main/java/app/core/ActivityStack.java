package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The started activities, newest first.
 */
public class ActivityStack {
    public final List<Activity> activities = new ArrayList<>();
}
