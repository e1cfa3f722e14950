/* Stand-in for the Kidoz Android SDK: the initialization listener. */
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {

    void onInitSuccess();

    void onInitError(String error);
}
