/*
 * Optional built on Either: a present value sits in left, and an empty Optional keeps the shared
 * Absent.INSTANCE marker in right so the Either rule that one side be non-null still holds.
 */
package app.gdpr.util.function;

import java.util.NoSuchElementException;

@SuppressWarnings("unchecked")
public class Optional<T> extends Either<T, Optional.Absent> {

    public static final Optional EMPTY = new Optional(null, Absent.INSTANCE);

    public Optional(T value, Absent absent) {
        super(value, absent);
    }

    public static <T> Optional<T> of(T obj) {
        return new Optional<T>(obj, null);
    }

    public static <T> Optional<T> ofNullable(T obj) {
        // Routes null to EMPTY, since of(null) would hand two nulls to the Either constructor.
        return obj == null ? (Optional<T>) EMPTY : of(obj);
    }

    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public boolean isPresent() {
        return isLeft();
    }

    public boolean isEmpty() {
        return !isLeft();
    }

    public T get() throws NoSuchElementException {
        if (!isLeft()) throw new NoSuchElementException();
        return left;
    }

    public T orElse(T other) {
        return isLeft() ? get() : other;
    }

    public static final class Absent {
        public static final Absent INSTANCE = new Absent();
    }
}
