/* Stand-in for the IronSource Android SDK: user segment (age, gender). */
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;
    private String gender;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
