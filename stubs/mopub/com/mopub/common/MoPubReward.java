/* Stand-in for the MoPub Android SDK: the reward passed with a completed rewarded ad. */
package com.mopub.common;

public class MoPubReward {
}
