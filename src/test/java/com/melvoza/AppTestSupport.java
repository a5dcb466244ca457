package com.melvoza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import com.melvoza.activity.LoginActivity;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyTaskActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.MenuItem;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import stub.server.Backend;

/** Starts a fresh backend stand-in for each test, points the app at it and drives the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    public static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.CAMERA", "android.permission.VIBRATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE"};
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("server.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void stopBackend() {
        settle();
        backend.stop();
        System.clearProperty("server.url");
        // Picasso keeps one instance a process, whose threads Robolectric stops after each test: the next test's
        // application sets a new one (MyApplication.onCreate).
        try {
            java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until no request of the app's client is under way and nothing is queued. */
    public static void settle() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Dispatcher d = app.getHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = d.runningCallsCount() + d.queuedCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 5 : 15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts an activity the way the app does and lets its first requests finish. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** Opens the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), i);
        try {
            return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the result the finished `child` set back to `parent`, as returning from it does. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Logs in through LoginActivity with the code the stand-in issued, and follows the app to its home screen. */
    public MainPageActivity login(String phone) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.edt_username, phone);
        click(login, "获取验证码");
        type(login, R.id.edt_code, backend.lastCode(phone));
        click(login, "登录");
        return next(next(login));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the shown view whose text is `text`. */
    public static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        settle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Opens the home menu item `label` as a tap on the grid does. */
    public static <T extends Activity> T menu(MainPageActivity home, String label) {
        for (int i = 0; i < home.menuItems.size(); i++) {
            if (((MenuItem) home.menuItems.get(i)).getName().equals(label)) {
                home.onItemClick(home.menuGrid, null, i, i);
                return next(home);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Logs in and opens the home menu item `label`. */
    public <T extends Activity> T menu(String phone, String label) {
        return menu(login(phone), label);
    }

    /** Logs in, opens my tasks from the home header, claims the task named `taskName` if needed and opens its form. */
    public <T extends Activity> T task(String phone, String taskName) {
        MainPageActivity home = login(phone);
        home.findViewById(R.id.img_tasks).performClick();
        MyTaskActivity tasks = next(home);
        ListView lv = tasks.findViewById(R.id.lv_tasks);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (!((MyTask) lv.getItemAtPosition(i)).getTaskName().equals(taskName)) continue;
            View claim = lv.getChildAt(i).findViewById(R.id.btn_claimTask);
            if (claim.getVisibility() == View.VISIBLE) {
                claim.performClick();
                settle();
                okLatest();
            } else {
                lv.getChildAt(i).findViewById(R.id.btn_transactTask).performClick();
                settle();
            }
            return next(tasks);
        }
        throw new AssertionError("no task " + taskName + " in " + texts(lv));
    }

    /** The view of row `pos` of a list, as its adapter draws it. */
    public static View rowView(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** Taps row `pos` of a list. */
    public static void tapRow(ListView list, int pos) {
        list.performItemClick(rowView(list, pos), pos, pos);
        settle();
    }

    /** Clicks the view `id` inside row `pos` of a list (e.g. its delete button). */
    public static void rowButton(ListView list, int pos, int id) {
        rowView(list, pos).findViewById(id).performClick();
        settle();
    }

    /** Clicks the view `id` inside `root` and lets its requests finish. */
    public static void press(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Selects the spinner entry whose text is `label`. */
    public static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            String name = item instanceof SelectItem ? ((SelectItem) item).getName() : String.valueOf(JSONObject.toJSON(item) instanceof JSONObject ? ((JSONObject) JSONObject.toJSON(item)).getString("name") : item);
            if (label.equals(name)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    /** Selects the spinner entry whose name contains `label`. */
    public static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            try {
                Object name = spinner.getItemAtPosition(i).getClass().getMethod("getName").invoke(spinner.getItemAtPosition(i));
                if (String.valueOf(name).contains(label)) {
                    spinner.setSelection(i);
                    settle();
                    return;
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    public static void assertShows(View v, String... parts) {
        String shown = texts(v).toString();
        for (String p : parts) assertTrue(p + " not in " + shown, shown.contains(p));
    }

    public static void assertShows(Activity a, String... parts) {
        assertShows(a.getWindow().getDecorView(), parts);
    }

    /** The alert shown last (loading dialogs aside), whether or not it still shows. */
    public static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        throw new AssertionError("no alert shown");
    }

    public static String lastAlertText() {
        return ((TextView) lastAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The alert dialog shown last and still showing. */
    public static AlertDialog showingAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        throw new AssertionError("no alert showing");
    }

    public static String showingAlertText() {
        return ((TextView) showingAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses OK of the alert showing and returns its text. */
    public static String okShowing() {
        AlertDialog a = showingAlert();
        String text = ((TextView) a.findViewById(android.R.id.message)).getText().toString();
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return text;
    }

    /** The text of the latest dialog ("" when it has no message). */
    public static String latestDialogText() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Presses OK on the latest dialog, which must be a showing alert, and lets the requests it starts finish; returns its text. */
    public static String okLatest() {
        String text = latestDialogText();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text, d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return text;
    }
}
