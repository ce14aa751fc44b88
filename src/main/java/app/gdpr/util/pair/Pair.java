/*
 * Two-value tuple with final fields and null-safe equals; GdprDialog uses it to pair template
 * placeholders with localization keys.
 */
package app.gdpr.util.pair;

public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Pair)) {
            return false;
        }

        Pair other = (Pair) object;
        return (other.first == first || (other.first != null && other.first.equals(first)))
                && (other.second == second || (other.second != null && other.second.equals(second)));
    }

    @Override
    public int hashCode() {
        // XOR makes the hash symmetric: Pair("a","b") and Pair("b","a") hash alike, and
        // Pair("a","a") hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{"
                + String.valueOf(first) + " "
                + String.valueOf(second) + "}";
    }
}
