/*
 * Holds integer identifiers for two raw resources, consecutive by one.
 */
package com.melvoza;

public final class R$raw {
  public static int beep = 2131689472;
  
  public static int qrcode_completed = 2131689473;
  
  private R$raw() {}
}
