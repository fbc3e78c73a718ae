/*
 * Gson bean for the SMS-code check reply; valid_code maps to validCode, and either field stays
 * null when absent.
 */
package com.lanrivan.circle.api2;

import com.google.gson.annotations.SerializedName;

public class CheckSmsResult {

    private Boolean result;

    @SerializedName(value = "valid_code")
    private String validCode;

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }
}
