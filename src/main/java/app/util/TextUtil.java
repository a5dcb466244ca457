package app.util;

import com.alibaba.fastjson.JSON;
import com.melvoza.model.JsonResult;

import java.util.UUID;

/**
 * String checks and reply parsing.
 *
 * Extinguisher numbers, as the scan and entry screens combine the checks:
 * - serial number (AB 签序列号, "label"): upper-case, digits with two "AA" markers,
 *   batch + "AA" + running number + "AA" + optional digits, e.g. 2023AA000125AA or 2023AA000125AA7.
 *   The running number (1-9 digits) is what serial ranges count, the batch must match within a range.
 * - service number (维修编号, "id"): 6-20 upper-case letters/digits that are not a serial number.
 * - cylinder number (钢瓶号): 6-12 digits or the letter L; short entries are left-padded with zeros to 6.
 * - a scanned code is the bare number, or a URL/text carrying it after its last '/' or '='.
 */
public class TextUtil {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Reads a JsonResult envelope. A body that cannot be read gives success=false with the body
     * as message.
     */
    public static JsonResult parseResult(String json) {
        if (isJsonContainer(json)) {
            try {
                JsonResult result = JSON.parseObject(json, JsonResult.class);
                if (result != null) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JsonResult(false, json == null ? "" : json);
    }

    public static boolean isJsonContainer(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        return s.startsWith("{") || s.startsWith("[");
    }

    public static String extractCode(String content) {
        if (content == null) {
            return "";
        }
        String s = content.trim();
        int pos = Math.max(s.lastIndexOf('/'), s.lastIndexOf('='));
        return s.substring(pos + 1).trim();
    }

    public static boolean isLabelCode(String content) {
        return content != null && isLabelFormat(extractCode(content));
    }

    public static boolean isIdCode(String content) {
        return content != null && isIdFormat(extractCode(content));
    }

    public static boolean isLabelFormat(String text) {
        return text != null && text.matches("\\d{1,10}AA\\d{1,9}AA\\d{0,10}");
    }

    public static boolean isIdFormat(String text) {
        return text != null && text.matches("[0-9A-Z]{6,20}") && !isLabelFormat(text);
    }

    public static boolean isNumLength(String text) {
        return text != null && text.matches("[0-9L]{6,12}");
    }

    public static String padToSix(String text) {
        return padWithZeros(text, 6);
    }

    /**
     * Left-pads with zeros up to length. Blank text stays as it is.
     */
    public static String padWithZeros(String text, int length) {
        if (isBlank(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isIdCardLength(String text) {
        return text != null && text.matches("\\d{15}|\\d{17}[0-9X]");
    }

    public static boolean isDigits(String text) {
        return text != null && text.matches("\\d+");
    }

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
