/*
 * Lists integer identifiers for image resources of the mipmap type, one public static int per
 * image, so code can name an image by a field and pass that int to Android resource lookups. The
 * class only holds numbers: it loads nothing, and no method here reads or changes the fields. The
 * values rise by exactly one from each field to the next, running from 2131558400 to 2131558506
 * across 107 entries, with no gaps.
 */
package com.melvoza;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated, and every field is reached through the class name.
 */
public final class R$mipmap {
  /**
   * Fields are static but not final, so none of them is a compile-time constant. The Java compiler
   * cannot inline them, they cannot serve as case labels in a switch, and any code that assigns
   * one changes the value every later reader sees.
   */
  public static int address = 2131558400;
  
  public static int address0 = 2131558401;
  
  public static int address1 = 2131558402;
  
  public static int address128 = 2131558403;
  
  public static int address32 = 2131558404;
  
  public static int address64 = 2131558405;
  
  public static int address_grey = 2131558406;
  
  public static int bind_service_number_flag = 2131558407;
  
  /**
   * Like every entry, this int is an identifier, not the image itself. A caller turns it into a
   * drawable through the Android Resources API, which throws Resources.NotFoundException for a
   * number that matches no packaged resource rather than returning null.
   */
  public static int ic_launcher = 2131558408;
  
  public static int ic_launcher_foreground = 2131558409;
  
  public static int ic_launcher_round = 2131558410;
  
  public static int icon_accept_128 = 2131558411;
  
  public static int icon_add = 2131558412;
  
  public static int icon_add0 = 2131558413;
  
  public static int icon_add1 = 2131558414;
  
  public static int icon_add2_64 = 2131558415;
  
  public static int icon_add3_64 = 2131558416;
  
  public static int icon_add_64 = 2131558417;
  
  public static int icon_address00 = 2131558418;
  
  public static int icon_address01 = 2131558419;
  
  public static int icon_address02 = 2131558420;
  
  public static int icon_ask = 2131558421;
  
  public static int icon_black_list = 2131558422;
  
  public static int icon_change_64 = 2131558423;
  
  public static int icon_checked_64 = 2131558424;
  
  public static int icon_close_64 = 2131558425;
  
  public static int icon_close_gray_64 = 2131558426;
  
  public static int icon_computer = 2131558427;
  
  public static int icon_delete = 2131558428;
  
  public static int icon_delete_48 = 2131558429;
  
  public static int icon_delete_64 = 2131558430;
  
  public static int icon_download_64 = 2131558431;
  
  public static int icon_duigou_64 = 2131558432;
  
  public static int icon_edit = 2131558433;
  
  public static int icon_error = 2131558434;
  
  public static int icon_fangdajing = 2131558435;
  
  public static int icon_menu = 2131558436;
  
  public static int icon_menu_attendance_96 = 2131558437;
  
  public static int icon_menu_bdgph = 2131558438;
  
  public static int icon_menu_daily_report_96 = 2131558439;
  
  public static int icon_menu_fwht = 2131558440;
  
  public static int icon_menu_kc = 2131558441;
  
  public static int icon_menu_kh = 2131558442;
  
  public static int icon_menu_kpxx = 2131558443;
  
  public static int icon_menu_mhqcg = 2131558444;
  
  public static int icon_menu_mhqcx = 2131558445;
  
  public static int icon_menu_mhqdb = 2131558446;
  
  public static int icon_menu_mhqxcg = 2131558447;
  
  public static int icon_menu_mhqxdb = 2131558448;
  
  public static int icon_menu_office_document_96 = 2131558449;
  
  public static int icon_menu_ruku = 2131558450;
  
  public static int icon_menu_rwjg = 2131558451;
  
  public static int icon_menu_scan = 2131558452;
  
  public static int icon_menu_ticheng = 2131558453;
  
  public static int icon_menu_wxdd = 2131558454;
  
  public static int icon_menu_xtrz = 2131558455;
  
  public static int icon_menu_xtrz_96 = 2131558456;
  
  public static int icon_menu_xtyh = 2131558457;
  
  public static int icon_menu_xtyh_96 = 2131558458;
  
  public static int icon_menu_zdyrw = 2131558459;
  
  public static int icon_menu_zhwxbh = 2131558460;
  
  public static int icon_more = 2131558461;
  
  public static int icon_more_64 = 2131558462;
  
  public static int icon_more_v_44 = 2131558463;
  
  public static int icon_msg = 2131558464;
  
  public static int icon_net = 2131558465;
  
  public static int icon_nodata = 2131558466;
  
  public static int icon_point_32 = 2131558467;
  
  public static int icon_point_48 = 2131558468;
  
  public static int icon_point_64 = 2131558469;
  
  public static int icon_qiandao_64 = 2131558470;
  
  public static int icon_record = 2131558471;
  
  public static int icon_refresh_64 = 2131558472;
  
  public static int icon_refuse_128 = 2131558473;
  
  public static int icon_report_64 = 2131558474;
  
  public static int icon_review_128 = 2131558475;
  
  public static int icon_scan0 = 2131558476;
  
  public static int icon_search = 2131558477;
  
  public static int icon_set = 2131558478;
  
  public static int icon_spinner = 2131558479;
  
  public static int icon_submit = 2131558480;
  
  public static int icon_task_goback = 2131558481;
  
  public static int icon_task_submit = 2131558482;
  
  public static int icon_task_transfer = 2131558483;
  
  public static int icon_task_transfer_red = 2131558484;
  
  public static int icon_turn_left = 2131558485;
  
  public static int icon_turn_left_gray = 2131558486;
  
  public static int icon_turn_right_44 = 2131558487;
  
  public static int icon_unchecked_64 = 2131558488;
  
  public static int icon_zhwxbh = 2131558489;
  
  public static int icon_zuobiaodian_64 = 2131558490;
  
  /**
   * Entries are in ascending character order of their names, and the ids climb in that same order.
   * So 2131558491 here is the 92nd value, sitting at zero-based index 91 counted from 2131558400.
   */
  public static int img_idcard_nopic = 2131558491;
  
  public static int loading = 2131558492;
  
  public static int loading_bg = 2131558493;
  
  public static int logo = 2131558494;
  
  public static int logo2 = 2131558495;
  
  public static int logo_192 = 2131558496;
  
  public static int logo_618 = 2131558497;
  
  public static int logo_b = 2131558498;
  
  public static int logo_c = 2131558499;
  
  public static int logo_d = 2131558500;
  
  public static int menu_attendacne_date_timequantum_128 = 2131558501;
  
  public static int menu_attendance_report_128 = 2131558502;
  
  public static int menu_attendance_rule_128 = 2131558503;
  
  public static int menu_attendance_signin_128 = 2131558504;
  
  public static int menu_attendance_state_time_quantum_128 = 2131558505;
  
  /**
   * This is the last entry: 2131558506 is 106 above the first, which matches its zero-based
   * position among the 107 fields.
   */
  public static int no_contract_flag = 2131558506;
  
  /**
   * The private constructor blocks instantiation, so the class exists only as a holder for its
   * static fields.
   */
  private R$mipmap() {}
}
