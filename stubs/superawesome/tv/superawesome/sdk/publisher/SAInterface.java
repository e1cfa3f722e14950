/* Stand-in for the SuperAwesome Android SDK: event listener, keyed by placement id. */
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placementId, SAEvent event);
}
