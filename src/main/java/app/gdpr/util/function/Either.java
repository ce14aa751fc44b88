/*
 * Holds one of two values: the constructor sets left or right, and isLeft tells which one is set
 * by checking left for null.
 */
package app.gdpr.util.function;

import app.core.JsonUtils;

public class Either<T, U> {

    public T left;
    public U right;

    public Either(T value1, U value2) throws IllegalArgumentException {
        if (value1 == null) {
            JsonUtils.checkNotNull(value2);
            right = value2;
        } else if (value2 == null) {
            JsonUtils.checkNotNull(value1);
            left = value1;
        } else {
            // Passing two non-null values is rejected here rather than keeping one of them.
            throw new IllegalArgumentException(
                    "Both of 'value1' and 'value2' are not null. One must be null.");
        }
    }

    public boolean isLeft() {
        return left != null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Either)) {
            return false;
        }
        Either that = (Either) object;
        return isLeft()
            ? (that.isLeft() ? left.equals(that.left) : left.equals(that.right))
            : (that.isLeft() ? right.equals(that.left) : right.equals(that.right));
    }

    @Override
    public int hashCode() {
        // hashCode and toString delegate to whichever side is set, so an Either holding "a" on the
        // left hashes and prints like the string "a".
        return isLeft() ? left.hashCode() : right.hashCode();
    }

    @Override
    public String toString() {
        return isLeft() ? left.toString() : right.toString();
    }
}
