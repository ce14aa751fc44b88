/*
 * Carries no state; its instance is only passed along with sends.
 */
package app.gdpr.event;

public final class EventDispatcher {
}
