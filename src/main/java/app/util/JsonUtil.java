/*
 * Turns JSON text into models with fastjson. parsePageList unpacks the paged reply shape of a
 * total plus a data array, while parseObject and parseList pass straight to fastjson.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.model.PageList;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON text to models (fastjson).
 */
public class JsonUtil {

    /**
     * Reads {"totalRecord":n,"data":[...]}. A missing data array gives an empty list.
     */
    public static <T> PageList<T> parsePageList(String json, Class<T> clazz) {
        JSONObject obj = JSON.parseObject(json);
        PageList<T> pageList = new PageList<T>();
        pageList.setTotalRecord(obj.getLong("totalRecord"));
        JSONArray data = obj.getJSONArray("data");
        // toJavaList converts each element to clazz. A null data array becomes an empty list, so
        // callers can loop over getData without a null check.
        pageList.setData(data == null ? new ArrayList<T>() : data.toJavaList(clazz));
        return pageList;
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
