/*
 * Maps each text resource to a public static int identifier, which callers hand to Android string
 * lookups to get the localized text. The class stores only the numbers and has no behavior.
 * Upper-case names come first, then lower-case ones, in ascending character order, and the
 * identifiers rise in that order too. Unlike the mipmap ids, these are not contiguous: several
 * jumps leave numbers unused, so one string's id can never be derived from a neighbour by adding
 * one.
 */
package com.melvoza;

/**
 * Final, with a private constructor, so it acts as a namespace that cannot be instantiated or
 * extended.
 */
public final class R$string {
  /**
   * Every field here is static but not final. A reference compiles to a field read rather than an
   * inlined constant, which rules these ids out as switch case labels and lets any assignment
   * change what all later readers get.
   */
  public static int BTN_CANCEL_TEXT = 2131755008;
  
  public static int BTN_OK_TEXT = 2131755009;
  
  public static int ERROR_ACTIVITY_NOT_INSTALLED = 2131755010;
  
  public static int ERROR_COMPLETE_HUIFANG_LOG_STATE = 2131755011;
  
  public static int ERROR_CUSTOMERUSER_QUANTITY = 2131755012;
  
  public static int ERROR_CYLINDER_NUMBER = 2131755013;
  
  public static int ERROR_DELETE_FAILURE = 2131755014;
  
  public static int ERROR_EMPTY_ABNORMAL_ITEM_TYPE = 2131755015;
  
  public static int ERROR_EMPTY_ADDRESS = 2131755016;
  
  public static int ERROR_EMPTY_BAOZHANG_ABNORMAL_ITEM = 2131755017;
  
  public static int ERROR_EMPTY_CONTENT = 2131755018;
  
  public static int ERROR_EMPTY_EXTINGUISHER_TYPE = 2131755019;
  
  public static int ERROR_EMPTY_LEI = 2131755020;
  
  public static int ERROR_EMPTY_RESULT = 2131755021;
  
  public static int ERROR_EMPTY_TASK_TRANSFER_USER = 2131755022;
  
  public static int ERROR_EMPTY_TITLE = 2131755023;
  
  public static int ERROR_EMPYT_CODE = 2131755024;
  
  public static int ERROR_EMPYT_CONTRACT_TYPE = 2131755025;
  
  public static int ERROR_EMPYT_CUSTOMER = 2131755026;
  
  public static int ERROR_EMPYT_CUSTOMER_TYPE = 2131755027;
  
  public static int ERROR_EMPYT_CYLINDER_NUMBER = 2131755028;
  
  public static int ERROR_EMPYT_DEPARTMENT = 2131755029;
  
  public static int ERROR_EMPYT_DEPARTMENT_REGION = 2131755030;
  
  public static int ERROR_EMPYT_EXTINGUISHER_NUMBER = 2131755031;
  
  public static int ERROR_EMPYT_MPHONE = 2131755032;
  
  public static int ERROR_EMPYT_NAME = 2131755033;
  
  public static int ERROR_EMPYT_SERVICE_NUMBER = 2131755034;
  
  public static int ERROR_EMPYT_SETTLEMENT_TYPE = 2131755035;
  
  public static int ERROR_EMPYT_STOREHOUSE = 2131755036;
  
  public static int ERROR_EMPYT_TYPE = 2131755037;
  
  public static int ERROR_EXTINGUISHER_NUMBER = 2131755038;
  
  public static int ERROR_LOADING = 2131755039;
  
  public static int ERROR_NOT_JIESUAN_FLAG = 2131755040;
  
  public static int ERROR_QUANTITY_ZERO = 2131755041;
  
  public static int ERROR_SCAN_SERIAL_AND_SERVICE_NUMBER = 2131755042;
  
  public static int ERROR_SCAN_SERIAL_NUMBER = 2131755043;
  
  public static int ERROR_SCAN_SERVICE_NUMBER = 2131755044;
  
  public static int ERROR_START_END_DATE = 2131755045;
  
  public static int ERROR_SUBMIT_FAILURE = 2131755046;
  
  public static int ERROR_SYS = 2131755047;
  
  public static int ERROR_WRONG_MPHONE_NUM = 2131755048;
  
  /**
   * The upper-case group of 80 fields, from 2131755008 to 2131755087, is the one stretch here with
   * no gaps, so within it each id is the previous plus one; this one is 41 above the first.
   */
  public static int INFO_CUSTOMER_USER_EDIT_NOTIFY = 2131755049;
  
  public static int MSG_CHECK_TASK = 2131755050;
  
  public static int MSG_CLAIMING_TASK = 2131755051;
  
  public static int MSG_DELETEING = 2131755052;
  
  public static int MSG_DELETE_SUCCESS = 2131755053;
  
  public static int MSG_GETTING_CODE = 2131755054;
  
  public static int MSG_LOADING = 2131755055;
  
  public static int MSG_LOGINING = 2131755056;
  
  public static int MSG_SAVE = 2131755057;
  
  public static int MSG_SIGN_LOSE = 2131755058;
  
  public static int MSG_SUBMIT = 2131755059;
  
  public static int MSG_SUBMIT_SUCCESS = 2131755060;
  
  public static int MSG_TRANSFER_TASK_SUCCESS = 2131755061;
  
  public static int MSG_UPDATEING = 2131755062;
  
  public static int MSG_UPLOAD_LOCATION_SUCCESS = 2131755063;
  
  public static int MSG_VALIDATE_EXTINGUISHER_JIANXIU = 2131755064;
  
  public static int MSG_VALIDATE_EXTINGUISHER_LINK = 2131755065;
  
  public static int MSG_VALIDATE_EXTINGUISHER_QUANTITY = 2131755066;
  
  public static int WARN_CHOOSE_LOCATION = 2131755067;
  
  public static int WARN_CONFIRM_ARCHIVE = 2131755068;
  
  public static int WARN_CONFIRM_CANCEL_ARCHIVE = 2131755069;
  
  public static int WARN_CONFIRM_CANCEL_JIESUAN = 2131755070;
  
  public static int WARN_CONFIRM_CLAIM_TASK = 2131755071;
  
  public static int WARN_CONFIRM_DELETE = 2131755072;
  
  public static int WARN_CONFIRM_GOTONDJX = 2131755073;
  
  public static int WARN_CONFIRM_JIESUAN = 2131755074;
  
  public static int WARN_CONFIRM_SDXF = 2131755075;
  
  public static int WARN_CONFIRM_SIGNIN = 2131755076;
  
  public static int WARN_CONFIRM_SUBMIT = 2131755077;
  
  public static int WARN_CONFIRM_TERMINATE = 2131755078;
  
  public static int WARN_CONTRACT_BUXUFEI = 2131755079;
  
  public static int WARN_CONTRACT_CANCEL = 2131755080;
  
  public static int WARN_CONTRACT_SHILIAN = 2131755081;
  
  public static int WARN_LOGOUT = 2131755082;
  
  public static int WARN_NO_LOCATION_INFO = 2131755083;
  
  public static int WARN_REPAIR_ORDER_BUXUFEI = 2131755084;
  
  public static int WARN_REPAIR_ORDER_CANCEL = 2131755085;
  
  public static int WARN_REPAIR_ORDER_SHILIAN = 2131755086;
  
  public static int WARN_TITLE = 2131755087;
  
  /**
   * The jump from the previous id, 2131755087, to 2131755115 here leaves 27 numbers with no field
   * in this class, so identifiers in this file cannot be counted by position.
   */
  public static int act_archive = 2131755115;
  
  public static int act_baozhang = 2131755116;
  
  public static int act_business_change = 2131755117;
  
  public static int act_cancel_archive = 2131755118;
  
  public static int act_cancel_jiesuan = 2131755119;
  
  public static int act_change_customer_user = 2131755120;
  
  public static int act_delete = 2131755121;
  
  public static int act_edit = 2131755122;
  
  public static int act_gotondjx = 2131755123;
  
  public static int act_jiesuan = 2131755124;
  
  public static int act_merge = 2131755125;
  
  public static int act_reply = 2131755126;
  
  public static int act_sdxf = 2131755127;
  
  public static int act_submit = 2131755128;
  
  public static int act_terminate = 2131755129;
  
  public static int act_viewArchivePosition = 2131755130;
  
  public static int act_viewDetail = 2131755131;
  
  public static int add = 2131755132;
  
  public static int app_name = 2131755133;
  
  /**
   * Here the step is two rather than one: 2131755134 has no field.
   */
  public static int arrive_notification_message = 2131755135;
  
  public static int button_ok = 2131755137;
  
  public static int cancel = 2131755138;
  
  public static int click_notification_message = 2131755141;
  
  public static int date = 2131755143;
  
  public static int dummy_button = 2131755144;
  
  public static int dummy_content = 2131755145;
  
  public static int end_time = 2131755146;
  
  public static int hello_blank_fragment = 2131755150;
  
  public static int msg_camera_framework_bug = 2131755152;
  
  /**
   * Names differing only by case, such as MSG_LOADING at 2131755055 and msg_loading here at
   * 2131755153, are separate fields with separate ids, because Java field names are
   * case-sensitive.
   */
  public static int msg_loading = 2131755153;
  
  public static int navi_amap = 2131755157;
  
  public static int navi_baidumap = 2131755158;
  
  public static int navi_tencentmap = 2131755159;
  
  public static int ok = 2131755160;
  
  /**
   * Six ids, 2131755161 to 2131755166, are skipped between ok and this field.
   */
  public static int pause_push = 2131755167;
  
  public static int recv_passthrough_message = 2131755170;
  
  public static int refresh = 2131755171;
  
  public static int register_fail = 2131755172;
  
  public static int register_success = 2131755173;
  
  public static int resume_push = 2131755174;
  
  public static int scan = 2131755175;
  
  /**
   * Ids 2131755176 and 2131755177 are skipped before this one.
   */
  public static int search = 2131755178;
  
  public static int set_accept_time = 2131755180;
  
  public static int set_accept_time_fail = 2131755181;
  
  public static int set_accept_time_success = 2131755182;
  
  public static int set_account = 2131755183;
  
  public static int set_account_fail = 2131755184;
  
  public static int set_account_success = 2131755185;
  
  public static int set_alias = 2131755186;
  
  public static int set_alias_fail = 2131755187;
  
  public static int set_alias_success = 2131755188;
  
  public static int setting = 2131755189;
  
  /**
   * From setting at 2131755189 to this field at 2131755207 the ids skip 17 values, the largest gap
   * among the lower-case names.
   */
  public static int start_time = 2131755207;
  
  public static int subscribe_topic = 2131755209;
  
  public static int subscribe_topic_fail = 2131755210;
  
  public static int subscribe_topic_success = 2131755211;
  
  public static int title_activity_attendance_list = 2131755212;
  
  public static int title_activity_attendance_rule = 2131755213;
  
  public static int title_activity_main = 2131755214;
  
  public static int title_dashboard = 2131755215;
  
  public static int title_home = 2131755216;
  
  public static int title_my = 2131755217;
  
  public static int title_notifications = 2131755218;
  
  public static int title_task = 2131755220;
  
  /**
   * Eight values, 2131755221 to 2131755228, have no field before this one.
   */
  public static int unset_account = 2131755229;
  
  public static int unset_account_fail = 2131755230;
  
  public static int unset_account_success = 2131755231;
  
  public static int unset_alias = 2131755232;
  
  public static int unset_alias_fail = 2131755233;
  
  public static int unset_alias_success = 2131755234;
  
  public static int unsubscribe_topic = 2131755235;
  
  public static int unsubscribe_topic_fail = 2131755236;
  
  public static int unsubscribe_topic_success = 2131755237;
  
  public static int viewfinderview_status_text1 = 2131755238;
  
  public static int viewfinderview_status_text2 = 2131755239;
  
  /**
   * This is the last and highest id, 2131755240. The upper-case block started at 2131755008, so
   * the 156 fields span 233 numbers.
   */
  public static int warn_nomore_data = 2131755240;
  
  /**
   * This is the only constructor, and it is private, so no instance is created from outside.
   */
  private R$string() {}
}
