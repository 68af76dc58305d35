/*
 * Integer ids for data-binding variables, matched by the mapper's reverse lookup.
 */
package com.calsavan.sugarwod;

public class BR {
  public static final int _all = 0;

  public static final int handler = 1;

  public static final int viewModel = 2;
}
