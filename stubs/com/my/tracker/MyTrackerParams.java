/* Stand-in for MyTracker's tracker parameters: keeps the ids it is given. */
package com.my.tracker;

public class MyTrackerParams {
    public String mrgsUserId;
    public String customUserId;

    public void setMrgsUserId(String id) {
        this.mrgsUserId = id;
    }

    public void setCustomUserId(String id) {
        this.customUserId = id;
    }
}
