package app.core;

/**
 * Class lookups by name for the optional modules and dependency checks.
 */
public class Reflection {
    /**
     * When true, a failed reflective read is rethrown instead of giving null.
     */
    public static boolean strict = false;

    public static boolean classExists(String name) {
        try {
            Classes.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * A holder whose value is a new instance made with the no-argument constructor, or null.
     */
    public static Instance newInstance(String name) {
        try {
            return new Instance(Classes.forName(name).getDeclaredConstructor().newInstance());
        } catch (Throwable e) {
            MrgLog.logErrorWithCause("[REFLECTION] Fail to create " + name, e);
            return new Instance(null);
        }
    }

    public static class Instance {
        public final Object value;

        public Instance(Object value) {
            this.value = value;
        }
    }

    public static class Classes {
        public static Class<?> forName(String name) throws ClassNotFoundException {
            return Class.forName(name);
        }
    }
}
