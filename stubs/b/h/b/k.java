/* Stand-in for AndroidX's NotificationCompat.BigTextStyle: the long text shown when expanded. */
package b.h.b;

public class k {
    CharSequence bigText;

    public k b(CharSequence text) {
        bigText = text;
        return this;
    }
}
