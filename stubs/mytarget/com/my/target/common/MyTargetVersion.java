/* Stand-in for the myTarget Android SDK: the version, read by reflection. */
package com.my.target.common;

public class MyTargetVersion {

    public static final String VERSION = "5.12.2";
}
