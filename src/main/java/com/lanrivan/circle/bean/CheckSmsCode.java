/*
 * Holds the reply of an SMS code check: a boolean result flag and a string named validId.
 */
package com.lanrivan.circle.bean;

public class CheckSmsCode {

  private boolean result;
  private String validId;

  public boolean isResult() {
    return result;
  }

  public void setResult(boolean result) {
    this.result = result;
  }

  public String getValidId() {
    return validId;
  }

  public void setValidId(String validId) {
    this.validId = validId;
  }
}
