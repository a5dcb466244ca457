/*
 * Shows a destination passed in the launching Intent on an AMap map, tracks the device position,
 * and draws a driving route from the device's position to that destination. Location permissions
 * are checked in onCreate, and only once they are held does setupFromIntent configure the map,
 * create the route search and place the marker. The map, through setLocationSource, drives
 * activate and deactivate, which own the location client. Each successful fix feeds the map's
 * listener and may trigger searchRoute, whose asynchronous result lands in onDriveRouteSearched. A
 * popup menu hands the destination to an installed external navigation app.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.melvoza.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.ResultCode;

public class AMapGetLocationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener {
    /**
     * Callback supplied by the map in activate and cleared in deactivate; onLocationChanged
     * forwards fixes only while it is set.
     */
    public LocationSource.OnLocationChangedListener locationListener;
    /**
     * Created lazily in activate, then destroyed and nulled in deactivate, so null means location
     * updates are stopped.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption;
    public MapView mapView;
    public AMap map;
    public Marker destinationMarker;
    public RouteSearch routeSearch;
    public DriveRouteResult driveRouteResult;
    private DriveRouteOverlay routeOverlay;
    /**
     * Set true by the map's load callback; setupFromIntent checks it to decide whether the
     * destination marker can be drawn now or must wait for the load.
     */
    private boolean mapLoaded = false;

    public TextView addressText;
    public Button naviButton;
    public ImageButton backButton;
    /**
     * startPoint comes from the latest city-changing location fix and endPoint from the Intent
     * extras; searchRoute needs both, and the navigation methods read endPoint.
     */
    public LatLonPoint startPoint, endPoint;
    public final int firstMode = 1;
    public final int secondMode = 2;
    public final int thirdMode = 3;
    public final int fourthMode = 4;

    /**
     * Counts failed fixes; a success never resets it, only exceeding 3 does.
     */
    public Integer locationFailCount = 0;


    /**
     * 获取定位权限（动态权限）
     */
    public String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * City of the last fix that triggered a route search; a fix whose city differs from it
     * restarts the search.
     */
    public String lastCity = "";
    /**
     * Destination label from the Intent, shown on screen and URI-encoded into each navigation
     * link.
     */
    public String address = "";

    public String permissionRationale = "需要开启位置权限，以便进行定位";

    /**
     * Inflates the layout, starts the MapView, wires the buttons, then either asks for location
     * permissions or, if they are already held, runs setupFromIntent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_get_location);
        mapView = findViewById(R.id.map);
        // The MapView is forwarded each lifecycle callback of this activity, starting here with
        // the saved state.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
            }
        });

        // widget
        addressText = findViewById(R.id.val_address);
        naviButton = findViewById(R.id.btn_navi);
        naviButton.bringToFront();
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNaviMenu(view);
            }
        });
        backButton = findViewById(R.id.btn_back_mini);
        backButton.bringToFront();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Without both location permissions, setup waits: EasyPermissions later reports through
        // onPermissionsGranted or onPermissionsDenied, both reached via
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(this, locationPermissions)) {
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, locationPermissions);
        } else {
            // Have permission, do the thing!
            setupFromIntent();
        }
    }

    private void setupFromIntent() {
        // setupFromIntent can run more than once (after a grant or on return from settings), so
        // the map and its UI settings are configured only the first time.
        if (map == null) {
            map = mapView.getMap();
            setupMap();
        }

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);

        // The extras read are address, latitude and longitude; getDouble yields 0.0 for a missing
        // key, so absent coordinates place the destination at 0,0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String customer = bundle.getString("customerName");

            address = bundle.getString("address", "");
            Double lat = bundle.getDouble("latitude");
            Double lng = bundle.getDouble("longitude");

            addressText.setText(address);
            addressText.bringToFront();
            endPoint = new LatLonPoint(lat, lng);

            // If the map has already loaded, the camera and marker are set now; otherwise a load
            // listener does it later and also sets mapLoaded.
            if (mapLoaded) {
                showDestinationMarker();
            } else {
                map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        mapLoaded = true;
                        // 设置中心点, 绘制Marker
                        Log.i("tag", "地图加载完成，绘制中心点");
                        showDestinationMarker();
                    }
                });
            }

        }
    }

    /**
     * 调起高德地图导航功能
     */
    public final void openAmapNavi() {
        // Source coordinates are left empty; only the destination's latitude and longitude and the
        // URI-encoded address are filled in. Requires endPoint, which setupFromIntent sets.
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://route?sourceApplication=appName" + "&slat=&slon=&sname=我的位置&dlat=" + endPoint.getLatitude() + "&dlon=" + endPoint.getLongitude() + "&dname=" + Uri.encode(address) + "&dev=0&t=2"));
        startActivity(intent);
    }

    /**
     * 调起百度地图导航功能
     */
    public final void openBaiduNavi() {
        // Follows the same pattern as openAmapNavi with a different URI scheme: the coordinates
        // are joined by a comma, the encoded address is appended as the name, and the URL is
        // printed before launch.
        String url = "baidumap://map/direction?mode=driving&coord_type=gcj02&&orign={{我的位置}}&destination=latlng:" + endPoint.getLatitude() + "," + endPoint.getLongitude() + "|name=" + Uri.encode(address);
        System.out.println(url);
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 调起腾讯地图导航功能
     */
    public final void openTencentNavi() {
        // The destination is passed twice, as the encoded address text and as lat,lng in tocoord,
        // while the start is given as the current location.
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("qqmap://map/routeplan?type=drive&from=" + "&fromcoord=CurrentLocation&to=" + Uri.encode(address) + "&tocoord=" + endPoint.getLatitude() + "," + endPoint.getLongitude() + "&policy=0&referer=YOUR_TENCENT_MAP_KEY"));
        startActivity(intent);
    }


    public final void setupMap() {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);// 可放缩
        uiSettings.setZoomPosition(1);// 控件位置
        // Registering this activity as the location source and enabling the my-location layer
        // leads the map to call activate, which starts the location client.
        map.setLocationSource(this); // 设置定位监听
        map.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        map.setMyLocationEnabled(true); // 显示定位层并可触发定位

        // 定位的小图标
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(5);
        // 3000 ms matches the client interval set in activate.
        locationStyle.interval(3000);// 设置连续定位模式下的定位间隔
        map.setMyLocationStyle(locationStyle);
    }

    public final void showNaviMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popmenu_navi, popup.getMenu());
        popup.show();
        Menu menu = popup.getMenu();
        // 检查第三方App是否安装
        menu.findItem(R.id.navi_amap).setVisible(isAppInstalled(this, "com.autonavi.minimap"));
        menu.findItem(R.id.navi_baidumap).setVisible(isAppInstalled(this, "com.baidu.BaiduMap"));
        menu.findItem(R.id.navi_tencentmap).setVisible(isAppInstalled(this, "com.tencent.map"));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //处理点击事件
                int id = item.getItemId();
                if (id == R.id.navi_amap) {
                    openAmapNavi();
                } else if (id == R.id.navi_baidumap) {
                    openBaiduNavi();
                } else if (id == R.id.navi_tencentmap) {
                    openTencentNavi();
                }

                // Returning false leaves the click unconsumed after the chosen navigation app has
                // been launched.
                return false;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                Log.i("dismiss", "dismiss");
            }
        });

    }

    /**
     * 显示目的地标记
     */
    public final void showDestinationMarker() {
        LatLng latlng = new LatLng(endPoint.getLatitude(), endPoint.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng).zoom(18).bearing(0).tilt(30).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        //设置中心点
        map.moveCamera(cameraUpdate);

        // 定义 Marker 图标
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.purple_pin);


        // Anchor 0.5,0.5 places the icon's centre, not its bottom edge, on the coordinate; the
        // zIndex of 1 set below keeps it above overlays with a lower z.
        MarkerOptions markerOption = new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(descriptor);

        // 将 Marker 添加地图
        destinationMarker = map.addMarker(markerOption);
        destinationMarker.setPosition(latlng);
        destinationMarker.setZIndex(1.0f);
    }


    /**
     * 检查第三方App是否安装
     */
    public boolean isAppInstalled(Context context, String packagename) {
        // getPackageInfo throws NameNotFoundException for an absent package, which returns false;
        // any other Throwable is also mapped to false, so callers always get a boolean.
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRoute(final int searchType, final int routeType) {
        // Both points must be set; otherwise an alert is shown and no query is sent.
        if (startPoint == null) {
            showErrorAlert("起点未设置");
            return;
        }
        if (endPoint == null) {
            showErrorAlert("终点未设置");
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);

        // Only searchType 2 issues a query: a drive route with routeType as the mode and no
        // waypoints or avoid areas. Other values do nothing. The result arrives asynchronously in
        // onDriveRouteSearched.
        if (searchType == 2) {
            //第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, routeType, null, null, "");
            // 异步路径规划驾车模式查询
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }



    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        // The listener is replaced on every call, but the client is created only when none exists,
        // so repeated activation doesn't start a second client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);

            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);

            // Continuous mode with a 3000 ms interval makes onLocationChanged fire repeatedly
            // rather than once.
            locationOption.setOnceLocation(false);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationOption.setInterval(3000);
            locationClient.setLocationOption(locationOption);

            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stopping and then destroying the client and nulling the field lets a later activate
        // build a fresh one; onPause calls this, so tracking stops while the activity is paused.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DEFAULT_SETTINGS_REQ_CODE is the request code of EasyPermissions' AppSettingsDialog. Without
        // both permissions after returning from settings, the activity closes.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Returned from the app settings screen
            if (EasyPermissions.hasPermissions(this, locationPermissions)) {
                // Have permission, do the thing!
                setupFromIntent();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        setupFromIntent();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        // A permanent denial can only be undone in system settings, so the settings dialog is
        // shown and its return is handled in onActivityResult; an ordinary denial closes the
        // activity.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(permissionRationale).build().show();
        } else {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // locationClient is usually already null here, because onPause ran deactivate.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        System.out.println("定位:" + aMapLocation);
        // An error code of zero means a valid fix; it is forwarded to the map listener to draw the
        // position before any route work.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                LatLonPoint point = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Example: the first fix reports city A, which differs from the empty lastCity, so
                // the start point is set and a drive search runs. Later fixes in A do nothing
                // until a fix reports city B.
                if (!lastCity.equals(aMapLocation.getCity())) {
                    // 城市变化，重新设置起点
                    lastCity = aMapLocation.getCity();
                    startPoint = point;
                    searchRoute(2, 0);
                }

            } else {
                // Example: failures one to three only log; the fourth makes the count 4, shows the
                // toast and resets the count to 0.
                locationFailCount++;
                if (locationFailCount > 3) {
                    locationFailCount = 0;
                    String errText = "定位失败，请查看设备是否开启了定位功能！";
                    showToast(errText);
                }

                Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo() + " " + aMapLocation.getLocationDetail());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the activity is not in the foreground.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 驾车路线回调函数
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // 1000 is the success code checked here; any other value is shown to the user as is.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first path of the result is drawn.
                    final DrivePath drivePath = driveRouteResult.getPaths()
                            .get(0);
                    // 在地图上绘制第一条驾车路线
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(this, map, drivePath, driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisible(false);
                    drivingRouteOverlay.setColorfulLine(true);
                    // The previous overlay's removeFromMap is called before the new one is added
                    // and tracked, so repeated searches after city changes leave one route;
                    // zoomToSpan then fits the view to it.
                    if (routeOverlay != null) {
                        routeOverlay.removeFromMap();
                    }
                    routeOverlay = drivingRouteOverlay;
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else if (result.getPaths() == null) {
                    showErrorAlert("没有搜索到路径信息！");
                }
            } else {
                showErrorAlert("没有搜索到路径信息！");
            }
        } else {
            showErrorAlert("errorCode:" + errorCode);
        }
    }

    /**
     * Bus, ride and walk callbacks are required by RouteSearch.OnRouteSearchListener; searchRoute
     * issues only drive queries, so these have nothing to handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

}
