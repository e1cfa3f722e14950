/* Stand-in for the myTarget Android SDK: privacy flags, kept as given (null = never set). */
package com.my.target.common;

public class MyTargetPrivacy {

    public static Boolean ccpaUserConsent;
    public static Boolean userConsent;
    public static Boolean userAgeRestricted;

    public static void setCcpaUserConsent(boolean consent) {
        ccpaUserConsent = consent;
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setUserAgeRestricted(boolean restricted) {
        userAgeRestricted = restricted;
    }
}
