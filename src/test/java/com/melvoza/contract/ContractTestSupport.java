package com.melvoza.contract;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melvoza.AppTestSupport;
import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the contract tests: claiming tasks, the device location, row menus, started screens and their results. */
public abstract class ContractTestSupport extends AppTestSupport {
    static final String ADMIN = "13800000001", GUDONG = "13800000002", KUGUAN = "13800000003", DIQUCAIWU = "13800000007",
            DIQUJINGLI = "13800000008", PEISONGYUAN = "13800000009", HUIFANGYUAN = "13800000010", YEWUYUAN = "13800000013";
    private final Map<Activity, Intent> started = new HashMap<>();

    /** Logs in, opens my tasks from the home screen, claims the task `name` ("服务合同 - 合同确认") and returns its form. */
    protected <T extends Activity> T claim(String phone, String name) {
        MainPageActivity home = login(phone);
        home.findViewById(R.id.img_tasks).performClick();
        settle();
        Activity tasks = child(home);
        ListView lv = tasks.findViewById(R.id.lv_tasks);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (text(rowView(lv, i), R.id.tv_taskName).equals(name)) {
                rowButton(lv, i, R.id.btn_claimTask);
                okShowing();
                return child(tasks);
            }
        }
        throw new AssertionError("no task " + name);
    }

    /** Puts the device (GPS, through Robolectric's LocationManager) at a place. */
    static void locate(double lat, double lng) {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** Opens what `from` started last, remembering the request so that `back` can answer it. */
    protected <T extends Activity> T child(Activity from) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        T a = next(from);
        started.put(a, i);
        return a;
    }

    /** Hands the result that a finished child set back to the screen that started it. */
    protected void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    public static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    /** Opens the action menu of row `pos` (its view `id`) and returns the titles of the items shown. */
    public static List<String> actions(ListView list, int pos, int id) {
        rowView(list, pos).findViewById(id).performClick();
        List<String> out = new ArrayList<>();
        android.view.Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) out.add(m.getItem(i).getTitle().toString());
        return out;
    }

    /** Picks the item `title` of the row menu of row `pos`. */
    public static void action(ListView list, int pos, int id, String title) {
        assertTrue(title + " not in " + actions(list, pos, id), actions(list, pos, id).contains(title));
        android.view.Menu m = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (title.contentEquals(item.getTitle())) shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        settle();
    }

    /** The stored row of an entity. */
    protected JSONObject stored(String entity, Object id) {
        return backend.store().find(entity, id);
    }
}
