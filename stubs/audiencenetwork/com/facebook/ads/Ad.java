/* Stand-in for the Audience Network Android SDK: common type of the ad objects passed to listeners. */
package com.facebook.ads;

public interface Ad {
}
