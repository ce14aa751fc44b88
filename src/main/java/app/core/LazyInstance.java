/*
 * Creates one shared LazyInstance on the first getInstance call, checking the field again inside
 * the lock so a thread that waited for the lock does not create a second one.
 */
package app.core;

public class LazyInstance {

    public static LazyInstance instance = null;
    public static final Object lock = new Object();

    public static LazyInstance getInstance() {
        if(instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LazyInstance();
                }
            }
        }
        return instance;
    }
}
