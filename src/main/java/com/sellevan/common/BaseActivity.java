package com.sellevan.common;

/**
 * Base of the app's activities: the engine activity with the platform extensions
 * (com.jalsatix.Activity). AsyncPopup shows its dialogs on it and reports to the game thread
 * through it.
 */
public abstract class BaseActivity extends com.jalsatix.Activity {
}
