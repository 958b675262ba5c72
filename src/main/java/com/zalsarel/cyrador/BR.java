package com.zalsarel.cyrador;

/**
 * Ids of the data binding variables, which the data binding compiler normally writes: 0 for any
 * property, then the variables of the app's data-binding layouts in alphabetical order
 * (itemData: layout_header and activity_forgot_password_confirmration; viewData:
 * activity_forgot_password).
 */
public class BR {
  public static final int _all = 0;

  public static final int itemData = 1;

  public static final int viewData = 2;
}
