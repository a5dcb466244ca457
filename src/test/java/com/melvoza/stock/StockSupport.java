package com.melvoza.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import stub.server.Api;
import stub.server.Store;

/** Drives the stock and repair screens: buttons, spinners, lists, results; makes stored extinguishers and orders. */
public abstract class StockSupport extends AppTestSupport {

    /** Clicks a button found by its id and lets its requests finish. */
    static void press(Activity a, int id) {
        press(a.getWindow().getDecorView(), id);
    }

    /** The search dialogs load their regions in AsyncTasks: run those at once. */
    @Before
    public void runAsyncTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Picks the spinner entry whose name contains `label`. */
    static void pick(Activity a, int spinner, String label) {
        choose((Spinner) a.findViewById(spinner), label);
    }

    /** Clicks a view of row `row` of a list. */
    static void rowClick(View root, int list, int row, int id) {
        ListView lv = root.findViewById(list);
        lv.getChildAt(row).findViewById(id).performClick();
        settle();
    }

    /** The texts shown in the result list of a scan/in-out screen, newest first. */
    static List<String> results(Activity a) {
        return texts(a.findViewById(R.id.lv_result));
    }

    /** Hands the result of a finished screen back to the screen that started it (pressing its 返回 when it is open). */
    static void back(Activity from, Activity done) {
        if (!done.isFinishing()) press(done, done.findViewById(R.id.btn_goback) != null ? R.id.btn_goback : R.id.btn_back_big);
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** Stores an extinguisher of type `type` made by supplier 4 in store `house` (0: none). */
    JSONObject extinguisher(String serial, String service, String cylinder, int type, int house) {
        JSONObject e = Api.obj("serialNumber", serial, "serviceNumber", service, "cylinderNum", cylinder, "extinguisherType", Api.obj("id", type),
                "providerUser", Api.obj("id", 4), "manufactureDate", "2024-01-10", "discardDate", "2034-01-10", "statusName", "在库");
        if (house > 0) e.put("storeHouse", Api.obj("id", house));
        return backend.store().insert("extinguisher", e);
    }

    /**
     * Stores a repair order of customer 1 in department 2 (its contact 1, items: type/quantity pairs, service year from
     * `start`) as the order form would save it, starts its process and moves it to `step` (null: the first).
     */
    JSONObject repairOrder(String start, String step, int... typeQty) {
        Store s = backend.store();
        JSONObject admin = s.find("user", 1);
        JSONObject sub = s.insert("repairExtinguisherSubForm", Api.obj("customer", Api.obj("id", 1), "department", s.ref("department", 2),
                "departmentRegion", s.ref("departmentRegion", 2), "formType", 1, "address", "北京市东城区东直门外大街10号", "addressAlias", "城东商场",
                "latitude", 39.94, "longitude", 116.43, "startDate", start, "endDate", java.time.LocalDate.parse(start).plusYears(1).toString(),
                "customerUserIds", "1", "customerUserNames", "赵经理(13900000011)", "jiesuanFlag", false, "netApplyFlag", false,
                "rebuildRepairItemFlag", false, "priceTotalAll", 0.0, "totalQuantity", 0));
        Api.stamp(s, "repairExtinguisherSubForm", sub, admin, true);
        double total = 0;
        for (int i = 0; i < typeQty.length; i += 2) {
            JSONObject type = s.find("extinguisherType", typeQty[i]);
            double price = type.getDoubleValue("priceRepair") * typeQty[i + 1];
            s.insert("repairExtinguisherItem", Api.obj("formId", sub.get("id"), "extinguisherType", s.ref("extinguisherType", typeQty[i]),
                    "extinguisherTypeId", typeQty[i], "extinguisherTypeName", type.getString("name"), "quantity", typeQty[i + 1],
                    "price", type.getDoubleValue("priceRepair"), "priceTotal", price, "applyTime", Store.now()));
            total += price;
            sub.put("totalQuantity", sub.getIntValue("totalQuantity") + typeQty[i + 1]);
        }
        sub.put("priceTotalAll", total);
        JSONObject base = s.insert("repairExtinguisherBaseForm", Api.obj("customer", s.ref("customer", 1), "repairExtinguisherSubForm", Api.obj("id", sub.get("id")),
                "department", s.ref("department", 2), "departmentRegion", s.ref("departmentRegion", 2), "address", sub.get("address"), "priceTotalAll", total));
        Api.stamp(s, "repairExtinguisherBaseForm", base, admin, true);
        backend.flow().start("repairExtinguisher", base.get("id"), admin);
        if (step != null) backend.flow().jump("repairExtinguisher", base.get("id"), step, admin);
        return base;
    }

    /** The date `months` months ago, yyyy-MM-dd. */
    static String ago(int months) {
        return java.time.LocalDate.now().minusMonths(months).toString();
    }

    JSONObject row(String entity, Object id) {
        return backend.store().find(entity, id);
    }

    /** The stored current sub-form of a repair order. */
    JSONObject sub(JSONObject base) {
        return row("repairExtinguisherSubForm", base.getJSONObject("repairExtinguisherSubForm").get("id"));
    }
}
