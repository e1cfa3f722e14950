/* Stand-in for the myTarget Android SDK: targeting parameters of a request. */
package com.my.target.common;

public class CustomParams {

    public int age;
    public int gender = -1;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
