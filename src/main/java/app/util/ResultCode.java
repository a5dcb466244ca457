package app.util;

/**
 * Request codes, result codes, permission request codes, page sizes and settlement types shared
 * by the screens. The comment on each says what the callers use it for.
 */
public class ResultCode {

    // ---- result codes set by child screens ----
    /** data changed: the parent reloads (also: contract form saved or its task completed) */
    public static final Integer RESULT_CHANGED = 2;
    /** attendance changed (main page re-checks sign-in) */
    public static final Integer RESULT_ATTENDANCE_CHANGED = 3;
    /** daily report saved (main page re-checks reports) */
    public static final Integer RESULT_DAILY_REPORT_SAVED = 4;
    /** a published document was opened (main page reloads the unread count) */
    public static final Integer RESULT_DOCUMENT_OPENED = 5;
    /** customer picked in selection mode */
    public static final Integer RESULT_CUSTOMER_SELECTED = 6;
    /** customer contact saved */
    public static final Integer RESULT_CUSTOMER_USER_SAVED = 7;

    // ---- request codes ----
    /** child edit, detail and task screens */
    public static final Integer REQUEST_CHILD = 10;
    /** modules opened from the main page menu */
    public static final Integer REQUEST_MENU_MODULE = 20;
    /** my tasks / my info opened from the main page */
    public static final Integer REQUEST_TASKS_OR_INFO = 21;
    /** QR scanner on the home screens */
    public static final Integer REQUEST_SCAN = 30;
    /** scanner: serial number */
    public static final Integer REQUEST_SCAN_SERIAL = 31;
    /** scanner: service number */
    public static final Integer REQUEST_SCAN_SERVICE_NUMBER = 32;
    /** scanner: serial or service number */
    public static final Integer REQUEST_SCAN_SERIAL_OR_SERVICE = 33;
    /** scanner: new service number */
    public static final Integer REQUEST_SCAN_NEW_SERVICE_NUMBER = 34;
    /** change head image */
    public static final Integer REQUEST_CHANGE_HEAD = 40;
    /** change phone */
    public static final Integer REQUEST_CHANGE_MPHONE = 41;
    /** version list */
    public static final Integer REQUEST_VERSIONS = 42;
    /** map location picker */
    public static final Integer REQUEST_SELECT_LOCATION = 50;

    // ---- permission request codes ----
    public static final Integer REQUEST_PERMISSIONS = 60;

    // ---- page sizes ----
    public static final Integer PAGE_SIZE = 10;
    public static final Integer COMMON_PAGE_SIZE = 20;

    // ---- settlement types (Customer / LeaseExtinguisherSubForm.settlementType) ----
    /** 普通 */
    public static final Integer SETTLEMENT_NORMAL = 1;
    /** 年度结算 */
    public static final Integer SETTLEMENT_ANNUAL = 2;
    /** 试用 */
    public static final Integer SETTLEMENT_TRIAL = 3;
    /** 公益 */
    public static final Integer SETTLEMENT_CHARITY = 4;

    // ---- adapter modes (show / hide the 撤销 button) ----
    public static final Integer STATUS_ENABLED = 1;
    public static final Integer STATUS_DISABLED = 0;
}
