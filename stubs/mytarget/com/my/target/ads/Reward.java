/* Stand-in for the myTarget Android SDK: the reward given by a rewarded ad. */
package com.my.target.ads;

public class Reward {
}
