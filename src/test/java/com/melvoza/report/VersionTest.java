/*
 * Checks the version history, reached from the home header through the my-info screen. A version
 * row carries a visible badge until its release notes are opened. Opening them loads the version's
 * page in a WebView and records the version name as a JSON array under the versions preference. A
 * list opened again reads that preference and drops the badge. badge searches a row's view tree
 * for a visible QBadgeView.
 */
package com.melvoza.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.activity.MainPageActivity;
import com.melvoza.activity.MyInfoActivity;
import com.melvoza.activity.VersionListActivity;
import com.melvoza.activity.WebViewActivity;

import org.junit.Test;

import app.util.PrefsUtil;
import q.rorbin.badgeview.QBadgeView;

/** P4 the version history, the current version unread until its release notes are opened. */
public class VersionTest extends ReportSupport {

    /**
     * Depth-first walk over the view tree. It returns true at the first visible QBadgeView and
     * false when the tree has none or every badge is hidden.
     */
    static boolean badge(View v) {
        if (v instanceof QBadgeView) return v.getVisibility() == View.VISIBLE;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (badge(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /**
     * Two screens deep: the header opens my-info, and its version entry opens the list. next takes
     * the activity that each click started.
     */
    static VersionListActivity versions(MainPageActivity home) {
        home.findViewById(R.id.img_header).performClick();
        MyInfoActivity info = next(home);
        info.findViewById(R.id.val_version).performClick();
        return next(info);
    }

    @Test
    public void currentVersionIsUnreadUntilItsNotesAreOpened() {
        MainPageActivity home = login(ADMIN);
        // Inserted after login, so the list opened afterwards includes it. It shows without a
        // badge while 1.0 carries one.
        insert("version", "{\"name\":\"0.9\",\"memo\":\"试用版\",\"releaseTime\":\"2023-10-01 09:00:00\"}");
        VersionListActivity list = versions(home);
        ListView lv = list.findViewById(R.id.list_lv);
        assertEquals("0.9", row(lv, 0).get(0));
        assertTrue(row(lv, 1).contains("首个正式版本"));
        assertFalse(badge(rowView(lv, 0)));
        assertTrue(badge(rowView(lv, 1)));
        tapRow(lv, 1);
        WebViewActivity web = next(list);
        assertEquals("版本更新", title(web));
        // The notes page URL ends with the version name, here 1.0.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl().endsWith("/versions/1.0"));
        // One opened version gives a one-element JSON array.
        assertEquals("[\"1.0\"]", PrefsUtil.get(list, "versions", ""));
        // A freshly opened list reads the stored array, so 1.0's row loses its badge.
        assertFalse(badge(rowView(((VersionListActivity) versions(home)).findViewById(R.id.list_lv), 1)));
    }
}
