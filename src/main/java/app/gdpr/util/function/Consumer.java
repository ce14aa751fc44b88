/*
 * Single-method callback that takes one value of type T and returns nothing.
 */
package app.gdpr.util.function;

public interface Consumer<T> {

    void accept(T t);
}
