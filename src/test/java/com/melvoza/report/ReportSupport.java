package com.melvoza.report;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.model.MenuItem;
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

    /** The task list of the logged-in user, the panel of its row `pos` claimed and opened. */
    static IssueInvoiceDetailPanel claim(MainPageActivity home, int pos) {
        home.findViewById(R.id.img_tasks).performClick();
        MyTaskActivity tasks = next(home);
        rowButton(tasks.findViewById(R.id.lv_tasks), pos, R.id.btn_claimTask);
        okShowing();
        return next(tasks);
    }

    /** Adds a row to the stand-in's table. */
    JSONObject insert(String entity, String json) {
        return backend.store().insert(entity, JSON.parseObject(json));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    static List<String> row(ListView list, int pos) {
        return texts(rowView(list, pos));
    }

    /** The search dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
