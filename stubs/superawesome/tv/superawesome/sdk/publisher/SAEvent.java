/* Stand-in for the SuperAwesome Android SDK: events sent to SAInterface listeners. */
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded,
    adAlreadyLoaded,
    adEmpty,
    adFailedToLoad,
    adShown,
    adFailedToShow,
    adClicked,
    adEnded,
    adClosed
}
