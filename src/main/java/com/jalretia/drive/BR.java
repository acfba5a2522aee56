/*
 * Data-binding variable ids; InnerBrLookup in DataBinderMapperImpl maps each back to its name.
 */
package com.jalretia.drive;

public class BR {
  public static final int _all = 0;

  public static final int activityviewmodel = 1;

  public static final int viewmodel = 2;
}
