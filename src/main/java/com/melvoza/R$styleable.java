/*
 * Describes custom view attributes in the form Android's obtainStyledAttributes expects. Each
 * int[] lists attribute resource ids for one view type, and each int field is an index into that
 * array, which is also the index used to read the matching value from the resulting TypedArray.
 * The static initializer runs after all field initializers and sets the three tab-layout arrays
 * plus every index once more, so readers see whatever that block leaves. A caller must pair each
 * index with its own array, because the same attribute sits at different positions in different
 * arrays.
 */
package com.melvoza;

public final class R$styleable {
  /**
   * There is no initializer here: the array stays null until the static block assigns its 32
   * entries, and class initialization completes before another class's first read of the field.
   */
  public static int[] CommonTabLayout;
  
  /**
   * Declared without a value, so it holds the default 0 until the static block assigns 0. Its
   * sibling tl_divider_padding likewise reads 0 until that block sets it to 1.
   */
  public static int CommonTabLayout_tl_divider_color;
  
  public static int CommonTabLayout_tl_divider_padding;
  
  /**
   * Indices run 0 to 31, one per entry of the 32-element CommonTabLayout array. For instance, this
   * value 2 selects 2130903683, the third id listed there.
   */
  public static int CommonTabLayout_tl_divider_width = 2;
  
  public static int CommonTabLayout_tl_iconGravity = 3;
  
  public static int CommonTabLayout_tl_iconHeight = 4;
  
  public static int CommonTabLayout_tl_iconMargin = 5;
  
  public static int CommonTabLayout_tl_iconVisible = 6;
  
  public static int CommonTabLayout_tl_iconWidth = 7;
  
  public static int CommonTabLayout_tl_indicator_anim_duration = 8;
  
  public static int CommonTabLayout_tl_indicator_anim_enable = 9;
  
  public static int CommonTabLayout_tl_indicator_bounce_enable = 10;
  
  public static int CommonTabLayout_tl_indicator_color = 11;
  
  public static int CommonTabLayout_tl_indicator_corner_radius = 12;
  
  public static int CommonTabLayout_tl_indicator_gravity = 13;
  
  public static int CommonTabLayout_tl_indicator_height = 14;
  
  public static int CommonTabLayout_tl_indicator_margin_bottom = 15;
  
  public static int CommonTabLayout_tl_indicator_margin_left = 16;
  
  public static int CommonTabLayout_tl_indicator_margin_right = 17;
  
  public static int CommonTabLayout_tl_indicator_margin_top = 18;
  
  public static int CommonTabLayout_tl_indicator_style = 19;
  
  public static int CommonTabLayout_tl_indicator_width = 20;
  
  public static int CommonTabLayout_tl_tab_padding = 21;
  
  public static int CommonTabLayout_tl_tab_space_equal = 22;
  
  public static int CommonTabLayout_tl_tab_width = 23;
  
  public static int CommonTabLayout_tl_textAllCaps = 24;
  
  public static int CommonTabLayout_tl_textBold = 25;
  
  public static int CommonTabLayout_tl_textSelectColor = 26;
  
  public static int CommonTabLayout_tl_textUnselectColor = 27;
  
  public static int CommonTabLayout_tl_textsize = 28;
  
  public static int CommonTabLayout_tl_underline_color = 29;
  
  public static int CommonTabLayout_tl_underline_gravity = 30;
  
  public static int CommonTabLayout_tl_underline_height = 31;
  
  /**
   * Built inline, unlike the three tab arrays, so it is filled as soon as field initializers run.
   * Its two indices below select 2130903290 and 2130903291.
   */
  public static int[] FullscreenAttrs = new int[] { 2130903290, 2130903291 };
  
  public static int FullscreenAttrs_fullscreenBackgroundColor = 0;
  
  public static int FullscreenAttrs_fullscreenTextColor = 1;
  
  /**
   * Holds six attribute ids, read through indices 0 to 5. MsgView_mv_strokeWidth = 5 is the last
   * position this array has.
   */
  public static int[] MsgView = new int[] { 2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903443 };
  
  public static int MsgView_mv_backgroundColor = 0;
  
  public static int MsgView_mv_cornerRadius = 1;
  
  public static int MsgView_mv_isRadiusHalfHeight = 2;
  
  public static int MsgView_mv_isWidthHeightEqual = 3;
  
  public static int MsgView_mv_strokeColor = 4;
  
  public static int MsgView_mv_strokeWidth = 5;
  
  /**
   * Filled by the static block with 24 ids, read through indices 0 to 23. tl_bar_stroke_color,
   * declared just below without a value, gets its index 1 only there.
   */
  public static int[] SegmentTabLayout;
  
  public static int SegmentTabLayout_tl_bar_color = 0;
  
  public static int SegmentTabLayout_tl_bar_stroke_color;
  
  public static int SegmentTabLayout_tl_bar_stroke_width = 2;
  
  /**
   * Same attribute, different slot: tl_divider_color is index 3 here but index 0 in
   * CommonTabLayout and SlidingTabLayout, and all three slots hold the id 2130903681. A Segment
   * index used with another array would therefore read a different attribute.
   */
  public static int SegmentTabLayout_tl_divider_color = 3;
  
  public static int SegmentTabLayout_tl_divider_padding = 4;
  
  public static int SegmentTabLayout_tl_divider_width = 5;
  
  public static int SegmentTabLayout_tl_indicator_anim_duration = 6;
  
  public static int SegmentTabLayout_tl_indicator_anim_enable = 7;
  
  public static int SegmentTabLayout_tl_indicator_bounce_enable = 8;
  
  public static int SegmentTabLayout_tl_indicator_color = 9;
  
  public static int SegmentTabLayout_tl_indicator_corner_radius = 10;
  
  public static int SegmentTabLayout_tl_indicator_height = 11;
  
  public static int SegmentTabLayout_tl_indicator_margin_bottom = 12;
  
  public static int SegmentTabLayout_tl_indicator_margin_left = 13;
  
  public static int SegmentTabLayout_tl_indicator_margin_right = 14;
  
  public static int SegmentTabLayout_tl_indicator_margin_top = 15;
  
  public static int SegmentTabLayout_tl_tab_padding = 16;
  
  public static int SegmentTabLayout_tl_tab_space_equal = 17;
  
  public static int SegmentTabLayout_tl_tab_width = 18;
  
  public static int SegmentTabLayout_tl_textAllCaps = 19;
  
  public static int SegmentTabLayout_tl_textBold = 20;
  
  public static int SegmentTabLayout_tl_textSelectColor = 21;
  
  public static int SegmentTabLayout_tl_textUnselectColor = 22;
  
  public static int SegmentTabLayout_tl_textsize = 23;
  
  /**
   * Null until the static block stores its 25 ids, which the constants that follow index from 0 to
   * 24.
   */
  public static int[] SlidingTabLayout;
  
  public static int SlidingTabLayout_tl_divider_color;
  
  public static int SlidingTabLayout_tl_divider_padding;
  
  public static int SlidingTabLayout_tl_divider_width = 2;
  
  /**
   * This is index 3 here. The same attribute id, 2130903692, sits at index 11 in CommonTabLayout
   * and at index 9 in SegmentTabLayout, which is why each array has its own set of index
   * constants.
   */
  public static int SlidingTabLayout_tl_indicator_color = 3;
  
  public static int SlidingTabLayout_tl_indicator_corner_radius = 4;
  
  public static int SlidingTabLayout_tl_indicator_gravity = 5;
  
  public static int SlidingTabLayout_tl_indicator_height = 6;
  
  public static int SlidingTabLayout_tl_indicator_margin_bottom = 7;
  
  public static int SlidingTabLayout_tl_indicator_margin_left = 8;
  
  public static int SlidingTabLayout_tl_indicator_margin_right = 9;
  
  public static int SlidingTabLayout_tl_indicator_margin_top = 10;
  
  public static int SlidingTabLayout_tl_indicator_style = 11;
  
  public static int SlidingTabLayout_tl_indicator_width = 12;
  
  /**
   * Index 13 selects 2130903702, an id that appears in neither CommonTabLayout nor
   * SegmentTabLayout.
   */
  public static int SlidingTabLayout_tl_indicator_width_equal_title = 13;
  
  public static int SlidingTabLayout_tl_tab_padding = 14;
  
  public static int SlidingTabLayout_tl_tab_space_equal = 15;
  
  public static int SlidingTabLayout_tl_tab_width = 16;
  
  public static int SlidingTabLayout_tl_textAllCaps = 17;
  
  public static int SlidingTabLayout_tl_textBold = 18;
  
  public static int SlidingTabLayout_tl_textSelectColor = 19;
  
  public static int SlidingTabLayout_tl_textUnselectColor = 20;
  
  public static int SlidingTabLayout_tl_textsize = 21;
  
  public static int SlidingTabLayout_tl_underline_color = 22;
  
  public static int SlidingTabLayout_tl_underline_gravity = 23;
  
  public static int SlidingTabLayout_tl_underline_height = 24;
  
  static {
    // Runs once during class initialization, after every field initializer above, so any value it
    // writes overrides the declaration. Each value written matches the declared one where there is
    // one, and fields declared without a value get their only assignment here.
    CommonTabLayout_tl_divider_color = 0;
    CommonTabLayout_tl_divider_padding = 1;
    CommonTabLayout_tl_underline_height = 31;
    CommonTabLayout_tl_underline_gravity = 30;
    CommonTabLayout_tl_underline_color = 29;
    CommonTabLayout_tl_textsize = 28;
    CommonTabLayout_tl_textUnselectColor = 27;
    CommonTabLayout_tl_textSelectColor = 26;
    CommonTabLayout_tl_textBold = 25;
    CommonTabLayout_tl_textAllCaps = 24;
    CommonTabLayout_tl_tab_width = 23;
    CommonTabLayout_tl_tab_space_equal = 22;
    CommonTabLayout_tl_tab_padding = 21;
    CommonTabLayout_tl_indicator_width = 20;
    CommonTabLayout_tl_indicator_style = 19;
    CommonTabLayout_tl_indicator_margin_top = 18;
    CommonTabLayout_tl_indicator_margin_right = 17;
    CommonTabLayout_tl_indicator_margin_left = 16;
    CommonTabLayout_tl_indicator_margin_bottom = 15;
    CommonTabLayout_tl_indicator_height = 14;
    CommonTabLayout_tl_indicator_gravity = 13;
    CommonTabLayout_tl_indicator_corner_radius = 12;
    CommonTabLayout_tl_indicator_color = 11;
    CommonTabLayout_tl_indicator_bounce_enable = 10;
    CommonTabLayout_tl_indicator_anim_enable = 9;
    CommonTabLayout_tl_indicator_anim_duration = 8;
    CommonTabLayout_tl_iconWidth = 7;
    CommonTabLayout_tl_iconVisible = 6;
    CommonTabLayout_tl_iconMargin = 5;
    CommonTabLayout_tl_iconHeight = 4;
    CommonTabLayout_tl_iconGravity = 3;
    CommonTabLayout_tl_divider_width = 2;
    SlidingTabLayout_tl_divider_color = 0;
    SlidingTabLayout_tl_divider_padding = 1;
    SlidingTabLayout_tl_underline_height = 24;
    SlidingTabLayout_tl_underline_gravity = 23;
    SlidingTabLayout_tl_underline_color = 22;
    SlidingTabLayout_tl_textsize = 21;
    SlidingTabLayout_tl_textUnselectColor = 20;
    SlidingTabLayout_tl_textSelectColor = 19;
    SlidingTabLayout_tl_textBold = 18;
    SlidingTabLayout_tl_textAllCaps = 17;
    SlidingTabLayout_tl_tab_width = 16;
    SlidingTabLayout_tl_tab_space_equal = 15;
    SlidingTabLayout_tl_tab_padding = 14;
    SlidingTabLayout_tl_indicator_width_equal_title = 13;
    SlidingTabLayout_tl_indicator_width = 12;
    SlidingTabLayout_tl_indicator_style = 11;
    SlidingTabLayout_tl_indicator_margin_top = 10;
    SlidingTabLayout_tl_indicator_margin_right = 9;
    SlidingTabLayout_tl_indicator_margin_left = 8;
    SlidingTabLayout_tl_indicator_margin_bottom = 7;
    SlidingTabLayout_tl_indicator_height = 6;
    SlidingTabLayout_tl_indicator_gravity = 5;
    SlidingTabLayout_tl_indicator_corner_radius = 4;
    SlidingTabLayout_tl_indicator_color = 3;
    SlidingTabLayout_tl_divider_width = 2;
    // Segment indices are assigned here in ascending order, 0 through 23, matching the 24 slots of
    // the array stored at the end of this group.
    SegmentTabLayout_tl_bar_color = 0;
    SegmentTabLayout_tl_bar_stroke_color = 1;
    SegmentTabLayout_tl_bar_stroke_width = 2;
    SegmentTabLayout_tl_divider_color = 3;
    SegmentTabLayout_tl_divider_padding = 4;
    SegmentTabLayout_tl_divider_width = 5;
    SegmentTabLayout_tl_indicator_anim_duration = 6;
    SegmentTabLayout_tl_indicator_anim_enable = 7;
    SegmentTabLayout_tl_indicator_bounce_enable = 8;
    SegmentTabLayout_tl_indicator_color = 9;
    SegmentTabLayout_tl_indicator_corner_radius = 10;
    SegmentTabLayout_tl_indicator_height = 11;
    SegmentTabLayout_tl_indicator_margin_bottom = 12;
    SegmentTabLayout_tl_indicator_margin_left = 13;
    SegmentTabLayout_tl_indicator_margin_right = 14;
    SegmentTabLayout_tl_indicator_margin_top = 15;
    SegmentTabLayout_tl_tab_padding = 16;
    SegmentTabLayout_tl_tab_space_equal = 17;
    SegmentTabLayout_tl_tab_width = 18;
    SegmentTabLayout_tl_textAllCaps = 19;
    SegmentTabLayout_tl_textBold = 20;
    SegmentTabLayout_tl_textSelectColor = 21;
    SegmentTabLayout_tl_textUnselectColor = 22;
    SegmentTabLayout_tl_textsize = 23;
    // The two lines hold 24 ascending ids. Position in this list is what each SegmentTabLayout_*
    // index refers to, so inserting an id shifts every later index by one.
    SegmentTabLayout = new int[] { 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903689, 2130903690, 2130903691,
        2130903692, 2130903693, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710 };
    // These five Sliding indices are written a second time, with the same values as earlier in
    // this block, so their final values are unchanged.
    SlidingTabLayout_tl_indicator_corner_radius = 4;
    SlidingTabLayout_tl_indicator_color = 3;
    SlidingTabLayout_tl_divider_width = 2;
    SlidingTabLayout_tl_divider_padding = 1;
    SlidingTabLayout_tl_divider_color = 0;
    // Holds 25 ascending ids across three lines. CommonTabLayout shares the first three,
    // 2130903681 to 2130903683, and lists them at the same indices 0 to 2.
    SlidingTabLayout = new int[] { 2130903681, 2130903682, 2130903683, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697,
        2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712,
        2130903713 };
    MsgView_mv_strokeWidth = 5;
    MsgView_mv_strokeColor = 4;
    MsgView_mv_isWidthHeightEqual = 3;
    MsgView_mv_isRadiusHalfHeight = 2;
    MsgView_mv_cornerRadius = 1;
    MsgView_mv_backgroundColor = 0;
    FullscreenAttrs_fullscreenTextColor = 1;
    FullscreenAttrs_fullscreenBackgroundColor = 0;
    // Assigned last, after the MsgView and FullscreenAttrs indices. The 32 ids run from 2130903681
    // to 2130903713 and skip only 2130903702, which appears among these three arrays only in
    // SlidingTabLayout.
    CommonTabLayout = new int[] { 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689,
        2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903703, 2130903704, 2130903705,
        2130903706, 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713 };
  }
  
  /**
   * The private constructor means the arrays and indices are reached only through the class, never
   * an instance.
   */
  private R$styleable() {}
}
