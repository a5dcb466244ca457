/*
 * Holds the single integer identifier for a navigation graph resource.
 */
package com.melvoza;

public final class R$navigation {
  public static int mobile_navigation = 2131623936;
  
  private R$navigation() {}
}
