package com.melvoza.report;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.model.MenuItem;
import com.melvoza.model.SelectItem;
import com.melvoza.taskActivity.issueInvoice.IssueInvoiceDetailPanel;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the invoice, commission, data report, message and log tests. */
public abstract class ReportSupport extends AppTestSupport {
    static final String ADMIN = "13800000001", KUGUAN = "13800000003", DIQUCAIWU = "13800000007", DIQUJINGLI = "13800000008",
            YEWUYUAN = "13800000013", OB = "13800000015";

    /** The search dialogs' AsyncTasks (synchronous requests) run at once; what they post back runs in settle(). */
    @Before
    public void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The names of the home menu entries. */
    static List<String> menuNames(MainPageActivity home) {
        GridView grid = home.findViewById(R.id.menu);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((MenuItem) grid.getAdapter().getItem(i)).getName());
        return out;
    }

    /** Opens the home menu entry `name`. */
    static <T extends Activity> T menu(MainPageActivity home, String name) {
        List<String> names = menuNames(home);
        assertTrue(name + " not in " + names, names.contains(name));
        int i = names.indexOf(name);
        home.onItemClick(home.findViewById(R.id.menu), null, i, i);
        return next(home);
    }

    <T extends Activity> T menu(String phone, String name) {
        return menu(login(phone), name);
    }

    /** The task list of the logged-in user, the panel of its row `pos` claimed and opened. */
    static IssueInvoiceDetailPanel claim(MainPageActivity home, int pos) {
        home.findViewById(R.id.img_tasks).performClick();
        MyTaskActivity tasks = next(home);
        rowButton(tasks.findViewById(R.id.lv_tasks), pos, R.id.btn_claimTask);
        ok();
        return next(tasks);
    }

    /** Adds a row to the stand-in's table. */
    JSONObject insert(String entity, String json) {
        return backend.store().insert(entity, JSON.parseObject(json));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    static View rowView(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static List<String> row(ListView list, int pos) {
        return texts(rowView(list, pos));
    }

    /** Taps row `pos` of a list. */
    static void tap(ListView list, int pos) {
        list.performItemClick(rowView(list, pos), pos, pos);
        settle();
    }

    /** Clicks the view `id` inside row `pos` of a list. */
    static void rowButton(ListView list, int pos, int id) {
        rowView(list, pos).findViewById(id).performClick();
        settle();
    }

    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no alert showing");
    }

    /** Presses OK of the alert showing and returns its text. */
    static String ok() {
        AlertDialog a = alert();
        String text = ((TextView) a.findViewById(android.R.id.message)).getText().toString();
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return text;
    }

    /** The search dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Selects the spinner entry named `label`, letting the background loads it starts finish. */
    static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(((SelectItem) spinner.getAdapter().getItem(i)).getName())) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }
}
