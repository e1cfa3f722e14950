/* Stand-in for the Yandex Mobile Ads Android SDK: initialization listener. */
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
