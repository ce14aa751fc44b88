package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules loaded at start; they get the app and activity lifecycle events.
 */
public class ModuleRegistry {
    public List<AppLifecycleListener> modules = new ArrayList<>();
}
