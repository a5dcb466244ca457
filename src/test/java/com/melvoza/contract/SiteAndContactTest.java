/*
 * Shows contract row 1's site on the map with a drive route from the device and a navigation
 * hand-off, then dials the contract's contact. The device is first placed at a fixed GPS position,
 * and a package named com.autonavi.minimap is installed so that only the AMap navigation item is
 * visible. The map screen is opened from the row's address icon; the navigation item's listener is
 * then called and the started intent carries the route. Tapping the contact names asks for
 * confirmation before an ACTION_DIAL intent is started.
 */
package com.melvoza.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.melvoza.R;
import com.melvoza.activity.AMapGetLocationActivity;
import com.melvoza.activity.ContractListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** E14, E15: a contract's site on the map with a drive route and navigation; calling its contact. */
public class SiteAndContactTest extends ContractTestSupport {

    @Test
    public void siteShowsOnTheMapWithARouteAndTheContactCanBeCalled() {
        Context app = RuntimeEnvironment.getApplication();
        // The route's start point must come from this position: 39.9289 is checked against the
        // map's startPoint.
        locate(39.9289, 116.416);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // With this package installed the AMap navigation item is visible while the Baidu one
        // stays hidden, as asserted below.
        shadowOf(app.getPackageManager()).installPackage(amap);

        ContractListActivity list = menu(HUIFANGYUAN, "服务合同");
        ListView lv = list.findViewById(R.id.list_contracts);
        rowButton(lv, 1, R.id.img_address);
        AMapGetLocationActivity map = child(list);
        assertEquals("北京市东城区东直门外大街10号", text(map.getWindow().getDecorView(), R.id.val_address));
        // The first marker on the map is the site, at 39.9405, 116.4343, matched to within 1e-6.
        LatLng site = map.map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(39.9405, site.latitude, 1e-6);
        assertEquals(116.4343, site.longitude, 1e-6);
        assertNotNull(map.driveRouteResult);
        assertEquals(39.9289, map.startPoint.getLatitude(), 1e-6);
        click(map, "导航");
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(menu.findItem(R.id.navi_amap).isVisible() && !menu.findItem(R.id.navi_baidumap).isVisible());
        // Robolectric's popup shadow exposes the menu's listener; calling it with the AMap item is
        // how the item is picked here.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(R.id.navi_amap));
        String route = shadowOf(map).getNextStartedActivity().getDataString();
        // The started URI uses the androidamap route scheme and gives the site as the destination,
        // dlat=39.9405 and dlon=116.4343.
        assertTrue(route, route.startsWith("androidamap://route") && route.contains("dlat=39.9405&dlon=116.4343"));

        rowButton(lv, 1, R.id.customerUserNames);
        // The dial intent is started only after this confirmation is accepted, and it opens the
        // dialer with the number instead of calling it.
        assertEquals("确认要拨打电话：13900000011 ？", okShowing());
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
    }
}
