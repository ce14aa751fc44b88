package app.core;

/**
 * Simple names of the optional modules looked up in ru.pelraro.mrgservice at start.
 */
public class ModuleNames {
    public static final String[] NAMES = {"MRGSMyTracker"};
}
