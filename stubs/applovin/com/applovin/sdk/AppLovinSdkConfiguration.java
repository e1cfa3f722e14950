/* Stand-in for the AppLovin Android SDK. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
