package app.util;

/**
 * Request codes, result codes, permission request codes, page sizes and settlement types shared
 * by the screens. The names are historical; the comment on each says what the callers use it for.
 */
public class ResultCode {

    // ---- result codes set by child screens ----
    /** data changed: the parent reloads */
    public static final Integer PARAM_INVALID = 2;
    /** contract form saved or its task completed; read as a change by contract and task lists */
    public static final Integer LOCATION_ON_MODE = PARAM_INVALID;
    public static final Integer RESULT_CODE_LOCATION_ON_MODE = PARAM_INVALID;
    public static final Integer RESULT_CODE_REFRESH = PARAM_INVALID;
    /** attendance changed (main page re-checks sign-in) */
    public static final Integer LOCATION_ERROR = 3;
    /** daily report saved (main page re-checks reports) */
    public static final Integer LOCATION_DENIED = 4;
    /** a published document was opened (main page reloads the unread count) */
    public static final Integer LOCATION_TIMEOUT = 5;
    /** customer picked in selection mode */
    public static final Integer PERMISSION_DENIED = 6;
    /** customer contact saved */
    public static final Integer DATA_MISSING = 7;

    // ---- request codes ----
    /** child edit, detail and task screens */
    public static final Integer SUCCESS = 10;
    public static final Integer REQUEST_CODE_ADD = SUCCESS;
    public static final Integer REQUEST_CODE_ONE = SUCCESS;
    public static final Integer MORMAL = SUCCESS;
    /** modules opened from the main page menu */
    public static final Integer LOCATION_UNKNOWN = 20;
    /** my tasks / my info opened from the main page */
    public static final Integer ORDER_CREATE_FAIL = 21;
    /** QR scanner on the home screens */
    public static final Integer OK_CODE = 30;
    /** scanner: serial number */
    public static final Integer UPLOAD_ERROR_CODE = 31;
    public static final Integer LOGIN_SUCCESS_CODE = UPLOAD_ERROR_CODE;
    /** scanner: service number */
    public static final Integer SAVE_FAIL = 32;
    /** scanner: serial or service number */
    public static final Integer DELETE_FAIL = 33;
    public static final Integer ERROR_EMPYT_SERIAL_AND_SERVICE_NUMBER = DELETE_FAIL;
    /** scanner: new service number */
    public static final Integer UPDATE_FAIL = 34;
    /** change head image / change phone / version list */
    public static final Integer PAY_CANCEL = 40;
    public static final Integer PAY_FAIL = 41;
    public static final Integer PAY_PENDING = 42;
    /** map location picker */
    public static final Integer DATA_EMPTY = 50;

    // ---- permission request codes ----
    public static final Integer LOGIN_REQUIRED = 60;
    public static final Integer REQUEST_LOGIN_CODE = LOGIN_REQUIRED;

    // ---- page sizes ----
    public static final Integer SESSION_TIMEOUT = 10;
    public static final Integer PAGE_SIZE_DEFAULT = 10;
    public static final Integer PAGE_SIZE = 10;
    public static final Integer COMMON_PAGE_SIZE = 20;

    // ---- settlement types (Customer / LeaseExtinguisherSubForm.settlementType) ----
    /** 普通 */
    public static final Integer STATUS_VISIBLE = 1;
    /** 年度结算 */
    public static final Integer STATUS_HIDDEN = 2;
    /** 试用 */
    public static final Integer MODE_RETRY = 3;
    /** 公益 */
    public static final Integer MODE_FORCE = 4;

    // ---- adapter modes (show / hide the 撤销 button) ----
    public static final Integer STATUS_ENABLED = 1;
    public static final Integer STATUS_DISABLED = 0;
}
