package app.gdpr;

/**
 * Receives the device ids once both are known; EventManager's instance sends the agreement event.
 */
public interface GdprCallback {
    void onIdClientsGotIt(String openUdid, String huaweiId);
}
