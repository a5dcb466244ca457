package com.melvoza.office;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.model.MenuItem;
import com.melvoza.model.SelectItem;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Drives the office screens: home menu items, list rows, the app's confirm and alert dialogs. */
abstract class OfficeSupport extends AppTestSupport {

    /** Opens the home menu item labelled `label` as a tap on the grid does. */
    static <T extends Activity> T menu(MainPageActivity home, String label) {
        List<?> items = home.menuItems;
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.get(i)).getName().equals(label)) {
                home.onItemClick(home.menuGrid, null, i, i);
                return next(home);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The alert shown last (loading dialogs left out). */
    static AlertDialog last() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        throw new AssertionError("no alert shown");
    }

    static String alert() {
        return ((TextView) last().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK of the alert shown last, asserting that it is showing and says `message` if given. */
    static void ok(String message) {
        AlertDialog d = last();
        assertTrue("no alert showing: " + alert(), d.isShowing());
        if (message != null) assertTrue(alert(), alert().contains(message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The row `pos` of a list as drawn. */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static void tapRow(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
        settle();
    }

    static String rowText(ListView list, int pos) {
        return texts(row(list, pos)).toString();
    }

    /** Presses a view of a row (e.g. its action button) by id. */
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

    /** Opens my first task from the home tasks icon: claims it when it is a group task, then 办理. */
    static <T extends Activity> T openTask(MainPageActivity home) {
        home.findViewById(R.id.img_tasks).performClick();
        MyTaskActivity tasks = next(home);
        ListView list = tasks.findViewById(R.id.lv_tasks);
        View row = row(list, 0);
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

    /** Selects the spinner entry whose label contains `label`. */
    static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SelectItem) spinner.getItemAtPosition(i)).getName().contains(label)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }
}
