/* Stand-in for the AppLovin Android SDK. */
package com.applovin.communicator;

public class AppLovinCommunicatorMessage {
}
