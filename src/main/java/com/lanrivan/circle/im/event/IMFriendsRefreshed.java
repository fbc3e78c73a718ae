/*
 * Wraps a single circle id; the constructor stores it through the setter, and callers can read it
 * or replace it later.
 */
package com.lanrivan.circle.im.event;

public class IMFriendsRefreshed {
    private long circleId;

    public IMFriendsRefreshed(long circleId) {
        setCircleId(circleId);
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }
}
