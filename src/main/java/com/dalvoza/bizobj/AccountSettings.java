/*
 * Holds an account's sign-date format string behind a plain setter and getter.
 */
package com.dalvoza.bizobj;

public class AccountSettings {
  private String m_SignDateFormat;

  public void setSignDateFormat(String signDateFormat) {
    this.m_SignDateFormat = signDateFormat;
  }

  public String getSignDateFormat() {
    return m_SignDateFormat;
  }

}
