/* Stand-in for the Yandex Mobile Ads Android SDK: reward (no members are read). */
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
