/*
 * Holds one int position, fixed at construction and read through getResendPos.
 */
package com.lanrivan.circle.im.event;

public class Resend {
    int resendPos;

    public Resend(int resendPos) {
        this.resendPos = resendPos;
    }

    public int getResendPos() {
        return resendPos;
    }
}
