/*
 * Gives each style and theme resource a public static int identifier, which callers pass to
 * Android APIs that apply a theme or style; the class holds only these numbers. The ids climb with
 * the names but skip wide ranges, for example from 2131820551 to 2131820741, so they cannot be
 * derived by position.
 */
package com.melvoza;

public final class R$style {
  public static int AppTheme = 2131820550;
  
  public static int AppTheme_Fullscreen = 2131820551;
  
  public static int Bubble_TextAppearance_Dark = 2131820741;
  
  public static int Bubble_TextAppearance_Light = 2131820742;
  
  public static int ClusterIcon_TextAppearance = 2131820746;
  
  public static int DialogTheme = 2131820747;
  
  public static int FullActivity = 2131820750;
  
  public static int LabelWithBorderBlue = 2131820751;
  
  public static int LabelWithBorderGray = 2131820752;
  
  public static int LabelWithBorderGreen = 2131820753;
  
  public static int LabelWithBorderOrange = 2131820754;
  
  public static int LabelWithBorderRed = 2131820755;
  
  public static int MyAlertDialog = 2131820756;
  
  public static int MyButton = 2131820757;
  
  public static int MyEditText = 2131820758;
  
  public static int MyGrayButton = 2131820759;
  
  public static int MySpinner = 2131820760;
  
  public static int PermissionDialog = 2131820761;
  
  public static int SplashTheme = 2131820794;
  
  public static int TabLayoutTextStyle = 2131820795;
  
  public static int Theme_AppCompat_Light_Dialog_Alert_Self = 2131820893;
  
  public static int ThemeOverlay_Zgxfbg_FullscreenContainer = 2131820946;
  
  public static int Widget_AppTheme_ActionBar_Fullscreen = 2131821020;
  
  public static int Widget_AppTheme_ButtonBar_Fullscreen = 2131821021;
  
  public static int bottom_dialog_animStyle = 2131821072;
  
  public static int bottom_tab_title_active = 2131821073;
  
  public static int bottom_tab_title_inactive = 2131821074;
  
  /**
   * The private constructor allows no outside instances, and the final class cannot be extended,
   * so only the static fields are used.
   */
  private R$style() {}
}
