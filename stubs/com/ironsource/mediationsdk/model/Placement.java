/* Stand-in for IronSource's placement: name b, reward name d, reward amount e. */
package com.ironsource.mediationsdk.model;

public class Placement {
    public String b;
    public String d;
    public int e;

    public Placement(String name, String rewardName, int rewardAmount) {
        b = name;
        d = rewardName;
        e = rewardAmount;
    }

    @Override
    public String toString() {
        return b + " (" + d + " x " + e + ")";
    }
}
