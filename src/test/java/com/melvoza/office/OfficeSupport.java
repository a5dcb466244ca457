package com.melvoza.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.activity.MainPageActivity;

import org.robolectric.shadows.ShadowPopupMenu;

/** Drives the office screens: confirming alerts, row texts, my first task, popup menus. */
abstract class OfficeSupport extends AppTestSupport {

    /** Presses OK of the alert shown last, asserting that it is showing and says `message` if given. */
    static void ok(String message) {
        AlertDialog d = lastAlert();
        assertTrue("no alert showing: " + lastAlertText(), d.isShowing());
        if (message != null) assertTrue(lastAlertText(), lastAlertText().contains(message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    static String rowText(ListView list, int pos) {
        return texts(rowView(list, pos)).toString();
    }

    /** Opens my first task from the home tasks icon: claims it when it is a group task, then 办理. */
    static <T extends Activity> T openTask(MainPageActivity home) {
        home.findViewById(R.id.img_tasks).performClick();
        MyTaskActivity tasks = next(home);
        ListView list = tasks.findViewById(R.id.lv_tasks);
        View row = rowView(list, 0);
        if (row.findViewById(R.id.btn_claimTask).getVisibility() == View.VISIBLE) {
            row.findViewById(R.id.btn_claimTask).performClick();
            ok(null);
        } else {
            row.findViewById(R.id.btn_transactTask).performClick();
            settle();
        }
        return next(tasks);
    }

    /** Whether the popup menu shown last offers the item. */
    static boolean offers(int itemId) {
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId).isVisible();
    }

    /** Picks an item of the popup menu shown last. */
    static void pick(int itemId) {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(offers(itemId));
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
        settle();
    }
}
