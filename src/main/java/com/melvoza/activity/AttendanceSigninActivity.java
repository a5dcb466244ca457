/*
 * Lets the user sign in for attendance only while the device's location lies inside a circle
 * around the department's coordinates or the optional store coordinates. onCreate reads the circle
 * radius from the application and the coordinates from the current user, then either requests
 * location permission or goes straight to initMap. initMap obtains the map once, registers this
 * activity as its location source and draws the markers and circles; the map then drives activate
 * and deactivate. Each successful fix enables or disables the sign-in button, and a confirmed
 * sign-in posts the current coordinates, sets RESULT_CHANGED and closes the screen.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.JsonResult;
import com.melvoza.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class AttendanceSigninActivity extends BaseToolbarActivity
        implements EasyPermissions.PermissionCallbacks, LocationSource, AMapLocationListener {

    /**
     * Checked in onCreate and again on return from the settings screen, with both coarse and fine
     * location required.
     */
    public String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    public String permissionRationale = "需要开启位置权限，以便进行定位";
    /**
     * Counts failed fixes since the last warning toast and is not reset by a successful fix.
     */
    public int errorCount = 0;

    public AMap map;
    public MapView mapView;
    public Button signinButton;

    /**
     * Used only for the first camera move, on the first successful fix.
     */
    public int zoomLevel = 17;
    /**
     * Once set, later fixes no longer move the camera, so the user can pan without being pulled
     * back every three seconds.
     */
    public boolean cameraMoved = false;
    /**
     * Guard that lets addMarkers run its drawing only once, however many times initMap is reached.
     */
    public boolean markersAdded = false;

    /**
     * 定位
     */
    public OnLocationChangedListener locationListener;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;

    /**
     * Marks the department position; endMarker marks the store position and stays null when the
     * user has no store coordinates.
     */
    public Marker startMarker;
    public Marker endMarker;
    //红色限定圈
    public Circle departmentCircle;
    /**
     * Null when there is no store, so onLocationChanged checks it for null before calling
     * contains.
     */
    public Circle storeCircle;
    public LatLonPoint departmentPoint;
    public LatLonPoint storePoint;
    public AMapLocation departmentLocation;
    public AMapLocation storeLocation;
    //当前定位
    public LatLng currentLatLng;

    /**
     * Radius in metres for both circles, which is both the drawn boundary and the area tested by
     * contains; onCreate replaces the default with the application's limit before any circle is
     * drawn.
     */
    public int radius = 200;

    /**
     * Configures the map's controls and location layer; it must run after map is assigned, and
     * initMap calls it only then.
     */
    private void setupMap() {
        // 显示缩放按钮
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setZoomPosition(1);
        // 修改默认定位蓝点
        map.setLocationSource(AttendanceSigninActivity.this);// 设置定位资源
        map.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // Enabling the location layer with this activity as LocationSource is what makes the map
        // call activate, which starts the location client.
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(3000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。

        // Zero alpha and zero stroke width hide the accuracy circle around the location dot, so
        // only the red sign-in circles are drawn.
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));
        myLocationStyle.strokeWidth(0);
        map.setMyLocationStyle(myLocationStyle);

    }

    private void initMap() {
        System.out.println("初始化init---------------------------------------");
        // The null check makes initMap repeatable: it may be reached from onCreate, a permission
        // grant or a return from settings, and the map is set up and drawn only once.
        if (map == null) {
            map = mapView.getMap();
            setupMap();
            addMarkers();
        }
        // The listener is set on every call but only writes a log line.
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.i("tag", "地图加载完成，绘制中心点");
            }
        });
    }

    /**
     * 在地图上添加marker
     */
    public final void addMarkers() {
        System.out.println("添加终点---------------------------------------");
        if (markersAdded) {
            return;
        }

        // Requires departmentPoint, which onCreate always builds before any path reaches initMap.
        LatLng latLng = new LatLng(departmentPoint.getLatitude(), departmentPoint.getLongitude());
        // One icon is shared by both markers, anchored at its centre so the centre sits on the
        // coordinate.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zuobiaodian_64);
        //添加marker
        startMarker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(bitmapDescriptor));
        startMarker.setPosition(latLng);
        startMarker.setZIndex(1.0f);
        //添加限定圈
        int strokeColor = Color.argb(255, 255, 0, 0);
        departmentCircle = map.addCircle(new CircleOptions().center(latLng)
                .radius(radius)
                .strokeWidth(2f).strokeColor(strokeColor));

        // The store marker and circle are drawn only when onCreate found store coordinates.
        if (storePoint != null) {
            latLng = new LatLng(storePoint.getLatitude(), storePoint.getLongitude());
            endMarker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor));
            endMarker.setPosition(latLng);
            endMarker.setZIndex(1.0f);
            //添加限定圈
            storeCircle = map.addCircle(new CircleOptions().center(latLng)
                    .radius(radius)
                    .strokeWidth(2f)
                    .strokeColor(strokeColor));
        }
        markersAdded = true;
    }

    @Override
    public void onLocationChanged(AMapLocation result) {
        System.out.println("定位:" + result);
        // Updates that arrive after deactivate has cleared the listener, or with a null result,
        // are ignored entirely.
        if (locationListener != null && result != null) {
            // An error code of 0 marks a successful fix; any other code goes to the failure branch
            // below.
            if (result.getErrorCode() == 0) {
                // The fix is passed to the map's listener so the location dot moves with it.
                locationListener.onLocationChanged(result);// 显示系统小蓝点
                currentLatLng = new LatLng(result.getLatitude(), result.getLongitude());
                if (!cameraMoved) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
                    cameraMoved = true;
                }
                // The department circle is tested first and the store circle second; a fix outside
                // both disables the button, so its state follows every fix.
                if (departmentCircle != null && departmentCircle.contains(currentLatLng)) {
                    //在圈里面
                    signinButton.setEnabled(true);
                } else if (storeCircle != null && storeCircle.contains(currentLatLng)) {
                    //在圈里面
                    signinButton.setEnabled(true);
                } else {
                    signinButton.setEnabled(false);
                }
            } else {
                // For example, on the fourth failure since the last toast the counter is reset to
                // 0 and the warning toast appears, so a run of failures shows it once per four
                // failures.
                errorCount++;
                if (errorCount > 3) {
                    errorCount = 0;
                    showToast("定位失败，请查看设备是否开启了定位功能！");
                }
                String errText = "定位失败," + result.getErrorCode() + ": " + result.getErrorInfo() + " " + result.getLocationDetail();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        showToast("用户授权成功");
        initMap();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        showToast("用户授权失败");
        /**
         * 若是在权限弹窗中，用户勾选了'NEVER ASK AGAIN.'或者'不在提示'，且拒绝权限。
         * 这时候，需要跳转到设置界面去，让用户手动开启。
         */
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle("授权说明").setRationale(permissionRationale).build().show();
        } else {
            finish();
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is built only when none exists,
        // which is the case at first and again after deactivate.
        locationListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Continuous mode at 3 s matches the interval set in MyLocationStyle, so the button
            // state is re-evaluated roughly every three seconds.
            locationOption.setOnceLocation(false);// 设置为连续定位，方便更新当前位置
            locationOption.setInterval(3000);// 设置 3 秒钟自动刷新当前位置
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 开始定位
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore late updates. Nulling the client
        // after destroying it lets the next activate build a new one.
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
        // On return with request code AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE the permissions are checked again, and the screen
        // closes if they are still missing.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            } else {
                initMap();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_signin);
        setToolbarTitle("签到");
        // Replaces the 200 m default before initMap draws the circles, so the drawn circles and
        // the contains checks use this value.
        radius = ((MyApplication) getApplication()).getAttendanceLimitDistance();
        //获取地图控件引用
        mapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);

        signinButton = findViewById(R.id.btn_signin);
        // Kept above the map view so it stays visible and clickable over the map.
        signinButton.bringToFront();
        // Starts disabled and is enabled only by a fix inside one of the circles.
        signinButton.setEnabled(false);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAskDialogRes(R.string.WARN_CONFIRM_SIGNIN, new BaseActivity.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        showLoadingRes(R.string.MSG_SUBMIT);
                        //提交服务端
                        Map<String, String> mapParam = new HashMap<>();
                        // The coordinates are sent as decimal text.
                        mapParam.put("latitude", "" + currentLatLng.latitude);
                        mapParam.put("longitude", "" + currentLatLng.longitude);

                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/attendance/signin", mapParam, AttendanceSigninActivity.this, new HttpUtil.HttpCallback() {
                            @Override
                            public void onSuccess(String json) {
                                dismissLoading();
                                // On success the server message is shown first, and RESULT_CHANGED
                                // is set only after the user dismisses it; on failure the server
                                // message is shown and the screen stays open.
                                JsonResult r = TextUtil.parseResult(json);
                                if (r.getSuccess()) {
                                    showAlertThen(r.getMessage(), new BaseActivity.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // RESULT_CHANGED is the result the rule list reacts to
                                            // by reloading its first page.
                                            AttendanceSigninActivity.this.setResult(ResultCode.RESULT_CHANGED.intValue());
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAlert(r.getMessage());
                                }
                            }

                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }
                        });
                    }
                });
            }
        });

        // Reuses the inherited backButton field for the small back button drawn over the map.
        backButton = findViewById(R.id.btn_back_mini);
        backButton.bringToFront();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Assumes a signed-in user with a department whose latitude and longitude are set.
        User user = getCurrentUser();
        //处理地址
        departmentPoint = new LatLonPoint(user.getDepartment().getLatitude(), user.getDepartment().getLongitude());
        departmentLocation = new AMapLocation("");
        departmentLocation.setLatitude(user.getDepartment().getLatitude());
        departmentLocation.setLongitude(user.getDepartment().getLongitude());
        // Store coordinates are optional and decided by the store latitude alone; the store
        // longitude is then read without its own check.
        if (user.getDepartment().getLatitude_store() != null) {
            storeLocation = new AMapLocation("");
            storeLocation.setLatitude(user.getDepartment().getLatitude_store());
            storeLocation.setLongitude(user.getDepartment().getLongitude_store());
        }
        if (user.getDepartment().getLatitude_store() != null) {
            storePoint = new LatLonPoint(user.getDepartment().getLatitude_store(), user.getDepartment().getLongitude_store());
        }

        // Without both permissions the map is not initialised here; initialisation waits for the
        // grant callback or for the return from settings.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // 判断是否有定位权限，没有则申请权限
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        } else {
            initMap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is usually already gone, because onPause calls deactivate; this covers the
        // case where it still exists.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mapView.onPause();
        // Deactivating here stops location updates while the screen is in the background.
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("resume----------------------------");
        // Disabled on every resume so a position from before the pause cannot be used; the next
        // fix inside a circle enables the button again.
        signinButton.setEnabled(false);
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

}
