package app.gdpr;

/**
 * Declares no methods; EventManager passes an empty anonymous instance.
 */
public interface GdprCallback {
}
