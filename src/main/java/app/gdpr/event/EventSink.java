/*
 * Declares no methods; EventManager implements it.
 */
package app.gdpr.event;

public interface EventSink {
}
