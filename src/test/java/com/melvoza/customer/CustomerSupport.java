package com.melvoza.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvoza.AppTestSupport;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.model.MenuItem;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Drives the customer and user screens: home menu items, list rows, the app's alerts. */
abstract class CustomerSupport extends AppTestSupport {
    static final String ADMIN = "13800000001", YEWUYUAN = "13800000013", OB = "13800000015", HR = "13800000014", DIQUJINGLI = "13800000008";

    /** Logs in and opens the home menu item `label` as a tap on the grid does. */
    <T extends Activity> T menu(String phone, String label) {
        MainPageActivity home = login(phone);
        for (int i = 0; i < home.menuItems.size(); i++) {
            if (((MenuItem) home.menuItems.get(i)).getName().equals(label)) {
                home.onItemClick(home.menuGrid, null, i, i);
                return next(home);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The alert shown last and still showing. */
    static AlertDialog last() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no alert showing");
    }

    static String alert() {
        return ((TextView) last().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK of the alert showing, which must say `message` when given. */
    static void ok(String message) {
        if (message != null) assertTrue(alert(), alert().contains(message));
        last().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static void tapRow(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
        settle();
    }

    /** Presses a view of a row (e.g. its delete button) by id. */
    static void press(ListView list, int pos, int id) {
        row(list, pos).findViewById(id).performClick();
        settle();
    }

    /** Hands the result the finished `child` set back to `parent`, as returning from it does. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
