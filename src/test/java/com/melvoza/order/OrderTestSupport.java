package com.melvoza.order;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.model.SelectItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowDialog;

import stub.server.Api;
import stub.server.Store;

/** Drives the purchase and transfer screens: item dialog, spinners, list rows, task submission; makes stored forms. */
public abstract class OrderTestSupport extends AppTestSupport {

    /** Adds an item in the panel's type-and-quantity dialog: type at `pos`, quantity text. */
    static void addItem(Activity panel, int pos, String quantity) {
        click(panel, "添加");
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spinner_leileb_type)).setSelection(pos);
        ((EditText) d.findViewById(R.id.edt_quantity)).setText(quantity);
        d.findViewById(R.id.btn_ok).performClick();
        settle();
    }

    /** Picks the spinner entry shown as `label`. */
    static void pick(Activity a, int spinner, String label) {
        pick((Spinner) a.findViewById(spinner), label);
    }

    static void pick(Spinner s, String label) {
        for (int i = 0; i < s.getCount(); i++) {
            if (((SelectItem) s.getItemAtPosition(i)).getName().contains(label)) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    /** Types into a field of row `row` of a list and leaves it, as the rows save on focus loss. */
    static void edit(Activity a, int list, int row, int field, String text) {
        ListView lv = a.findViewById(list);
        EditText e = lv.getChildAt(row).findViewById(field);
        e.setText(text);
        e.getOnFocusChangeListener().onFocusChange(e, false);
    }

    /** Clicks a view of row `row` of a list (a row's delete button). */
    static void rowClick(Activity a, int list, int row, int id) {
        ListView lv = a.findViewById(list);
        lv.getChildAt(row).findViewById(id).performClick();
        settle();
    }

    /** Opens row `row` of a list like a tap does. */
    static <T extends Activity> T openRow(Activity a, int list, int row) {
        ListView lv = a.findViewById(list);
        lv.performItemClick(lv.getChildAt(row), row, row);
        return next(a);
    }

    /** Stores a form made by admin with items (type id, quantity pairs of `typeTable`) and starts `process` for it. */
    Object form(String process, String fields, String typeTable, int... typeQty) {
        Store s = backend.store();
        String entity = backend.flow().def(process).getString("entity");
        JSONObject admin = s.find("user", 1), row = s.insert(entity, JSON.parseObject(fields));
        Api.stamp(s, entity, row, admin, true);
        for (int i = 0; i < typeQty.length; i += 2) {
            s.insert(entity.replaceAll("Form$", "Item"), Api.obj(typeTable, s.ref(typeTable, typeQty[i]), typeTable + "Id", typeQty[i],
                    "quantity", typeQty[i + 1], "price", 0.0, "priceTotal", 0.0, "memo", "", "formId", row.get("id"), entity, Api.obj("id", row.get("id"))));
        }
        backend.flow().start(process, row.get("id"), admin);
        return row.get("id");
    }

    JSONObject row(String entity, Object id) {
        return backend.store().expand(backend.store().find(entity, id));
    }

    /** Checks the result radio and submits the task, confirming; returns the alert shown. */
    static String submitTask(Activity panel, int radio) {
        if (radio != 0) ((RadioButton) panel.findViewById(radio)).setChecked(true);
        panel.findViewById(R.id.btn_taskSubmit).performClick();
        settle();
        if (latestDialogText().startsWith("确认要提交任务")) okLatest();
        return latestDialogText();
    }
}
