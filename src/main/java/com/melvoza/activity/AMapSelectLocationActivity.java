/*
 * Lets the user pick a location on an AMap map and returns it to the caller with result code 1 and
 * "lat"/"lng" extras, plus "address" and "addressAlias" when a nearby point of interest is chosen.
 * Once both location permissions are held, setupViews wires the search box, the two result lists
 * and the confirm button, and setupMap wires the camera and location callbacks. Camera moves and
 * tip taps lead to reverse geocoding, whose reply calls doPoiSearch. The asynchronous search reply
 * then fills either the keyword tip list or the nearby list. The isSearching and isPoiItemSelected
 * flags, together with searchLatLonPoint, are the shared state that decides which path each
 * callback takes.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melvoza.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.adapter.PoiAdapter;

import app.util.ResultCode;

/**
 * 该类实现的相关功能：
 *
 * @LocationSource, AMapLocationListener 定位、显示我的位置
 * @OnGeocodeSearchListener 地图中心位置逆地址编码查询获取地址
 * @OnPoiSearchListener POI搜索
 */

public class AMapSelectLocationActivity extends BaseToolbarActivity
        implements EasyPermissions.PermissionCallbacks, LocationSource,
        // 定位、显示我的位置
        AMapLocationListener,
        // 逆地理编码，用于获取中心位置的地址信息
        GeocodeSearch.OnGeocodeSearchListener,
        // 搜索, 既可设置关键字，又可以定位搜索；关键字用于给用户提示，定位搜索用于根据中心位置变化加载数据
        PoiSearch.OnPoiSearchListener {
    public AMap aMap;
    public MapView mapView;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged passes fixes through
     * it so the map draws the location dot, and drops fixes while it is null.
     */
    public OnLocationChangedListener locationListener;
    /**
     * Created lazily in activate, then destroyed and nulled in deactivate, so the next activate
     * call after a pause builds a fresh client.
     */
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;

    public String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,};
    /**
     * Reset to 0 by every doPoiSearch, so each query asks only for the first page of up to 50
     * results.
     */
    public int pageNum = 0;  // 页数 从0开始
    public PoiSearch poiSearch;
    /**
     * Pipe-separated category filter passed as the type argument of every PoiSearch.Query built in
     * doPoiSearch.
     */
    public String poiTypes = "政府机构及社会团体|公司企业|餐饮服务|购物服务|娱乐场所|" +
            "科教文化服务|商务住宅|生活服务|汽车服务|风景名胜|地名地址信息|公共设施";
    /**
     * Replaced on each doPoiSearch; onPoiSearched compares each reply's query with it to drop
     * replies to superseded searches.
     */
    public PoiSearch.Query poiQuery;
    /**
     * Empty for nearby searches around the map center; holds the trimmed search text while the tip
     * list is shown.
     */
    public String keyword = "";
    public PoiAdapter nearbyAdapter;
    public List<PoiItem> nearbyPois;

    // 权限申请的理由
    public String permissionRationale = "需要开启位置权限，以便进行定位";
    public GeocodeSearch geocodeSearch;
    public TextView searchEdit;   //输入框
    public TextView confirmButton;

    /**
     * Applied in setupMap and again whenever onLocationChanged recenters on a new city.
     */
    public Integer zoomLevel = 18;  // 地图缩放级别
    /**
     * Read from the "ignoreSelectAddress" intent extra; when true, the confirm button returns only
     * coordinates and asks nothing.
     */
    public Boolean ignoreSelectAddress = false;  //忽略选择地址，仅保存位置经纬度

    public ListView nearbyListView;
    public ListView tipListView;

    /**
     * Null until the map finishes loading and drawCenterMarker runs; bounceScreenMarker only logs
     * while it is null.
     */
    public Marker screenMarker;
    /**
     * Starts empty, so a first fix that reports a non-empty city differs from it and recenters the
     * map; it then serves as the city hint for POI queries.
     */
    public String city = "";
    public PoiItem selectedPoi;
    /**
     * Set when a nearby row is tapped so that the camera-change finish which follows skips reverse
     * geocoding and the bounce, keeping the list the user is choosing from; that handler resets
     * it.
     */
    public boolean isPoiItemSelected;
    /**
     * True while the search box has text: it sends POI replies to the tip list, leaves out the
     * 1000 m bound in doPoiSearch and suppresses reverse geocoding on camera moves.
     */
    public boolean isSearching;
    public PoiAdapter tipAdapter;
    public List<PoiItem> tipPois;
    /**
     * Center of nearby searches and the coordinates returned on confirm when no row is selected;
     * set by the first location fix and by every camera-change finish.
     */
    public LatLonPoint searchLatLonPoint;
    /**
     * Lets only the first successful fix seed searchLatLonPoint; after that, camera moves update
     * it.
     */
    public boolean locatedOnce = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView must be told of each lifecycle stage, here and in onResume, onPause and
        // onSaveInstanceState below.
        mapView.onDestroy();
        // The client may already be null, because deactivate nulls it on pause.
        if (locationClient != null)
            locationClient.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_selection_location);
        setToolbarTitle("选择地址");

        // 地图相关的一些操作(地图初始化，搜索建议框等)
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();


        // 动态更新权限
        if (EasyPermissions.hasPermissions(this, permissions)) {
            setupViews();
        } else {
            EasyPermissions.requestPermissions(this,
                    permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        }
    }


    private void setupViews() {

        // 获取intent中的额外数据
        Bundle extras = getIntent().getExtras();
        // With no extras or no such key, the default false stays.
        if (extras != null && extras.containsKey("ignoreSelectAddress")) {
            ignoreSelectAddress =
                    extras.getBoolean("ignoreSelectAddress");
        }

        setupMap();

        // 配置输入框
        searchEdit = findViewById(R.id.edt_search_address);
        tipPois = new ArrayList<PoiItem>();
        tipAdapter = new PoiAdapter(this, tipPois, false);
        tipListView = findViewById(R.id.lv_tip);
        tipListView.setAdapter(tipAdapter);
        tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a tip moves the camera to it at the current zoom, closes the tip list,
                // shows the map again, then reverse-geocodes the tip so that the reply starts a
                // nearby search.
                PoiItem tipPoiItem = tipPois.get(position);
                LatLng tmpLatlng = new LatLng(tipPoiItem.getLatLonPoint().getLatitude(), tipPoiItem.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpLatlng, aMap.getCameraPosition().zoom));

                // Clearing keyword makes the nearby search started by regeocodePoi a plain
                // category search rather than a repeat of the typed text.
                keyword = "";

                tipListView.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                // isSearching must be false before the reverse-geocode reply arrives, so that
                // doPoiSearch adds the 1000 m bound and onPoiSearched fills the nearby list.
                isSearching = false;
                regeocodePoi(tipPoiItem);
            }
        });


        // 配置附近建议列表
        nearbyPois = new ArrayList<PoiItem>();
        nearbyAdapter = new PoiAdapter(this, nearbyPois, true);
        nearbyListView = findViewById(R.id.lv_nearbyPois);
        nearbyListView.setAdapter(nearbyAdapter);

        // 配置附近建议列表的点击事件
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Set before moveCamera so the camera-change finish that follows does not
                // reverse-geocode and replace the list being chosen from.
                isPoiItemSelected = true;
                PoiItem clickPoiItem = nearbyPois.get(position);
                LatLng tmpLatlng = new LatLng(clickPoiItem.getLatLonPoint().getLatitude(), clickPoiItem.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tmpLatlng, aMap.getCameraPosition().zoom));
                // The adapter keeps the selected index; confirm reads it back, and -1 means
                // nothing is chosen.
                nearbyAdapter.setSelectedPosition(position);
                nearbyAdapter.notifyDataSetChanged();

            }
        });


        // 配置输入
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tmpKey = editable.toString().trim();
                // Each edit that leaves non-blank text starts a new keyword search; typing three
                // characters, for example, issues three queries, and only the reply that matches
                // the latest poiQuery is shown.
                if (tmpKey.length() > 0 && !tmpKey.isEmpty()) {
                    isSearching = true;
                    tipListView.setVisibility(View.VISIBLE);  //输入栏不为空的时则显示
                    mapView.setVisibility(View.GONE);
                    nearbyListView.setVisibility(View.GONE);
                    keyword = tmpKey;
                    doPoiSearch();
                } else {
                    // Clearing the box shows the map again, and shows the nearby list only if it
                    // still holds results.
                    isSearching = false;
                    keyword = "";
                    tipListView.setVisibility(View.GONE);  //输入栏为空时则隐藏
                    mapView.setVisibility(View.VISIBLE);
                    nearbyListView.setVisibility(nearbyPois.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });

        // 配置逆地址编码
        geocodeSearch = new GeocodeSearch(this);
        // Replies to both regeocodeCenter and regeocodePoi arrive in onRegeocodeSearched.
        geocodeSearch.setOnGeocodeSearchListener(this);

        // 确定按钮
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: coordinates-only mode returns at once; with no selected row, the
                // user confirms and then only coordinates are returned; with a selected row, its
                // coordinates and address text are returned.
                if (ignoreSelectAddress) {
                    Intent intent = new Intent();
                    // searchLatLonPoint is null until a location fix or a camera move, and in that
                    // case the result carries no coordinates.
                    if (searchLatLonPoint != null) {
                        intent.putExtra("lat", searchLatLonPoint.getLatitude());
                        intent.putExtra("lng", searchLatLonPoint.getLongitude());
                    }
                    // Result code 1 is used on every confirm path.
                    setResult(1, intent);
                    finish();
                } else if (nearbyAdapter.getSelectedPosition() == -1) {
                    showAskDialog("您没有选择地址，将仅提交坐标信息，是否仍然提交？", new BaseActivity.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            if (searchLatLonPoint != null) {
                                System.out.println("提交searchLatlonPoint:" + searchLatLonPoint.toString());

                                intent.putExtra("lat", searchLatLonPoint.getLatitude());
                                intent.putExtra("lng", searchLatLonPoint.getLongitude());
                            }
                            setResult(1, intent);
                            finish();
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    // Each nearby reply resets the selection to -1, so a non-negative index always
                    // refers to the current nearbyPois contents.
                    PoiItem clickedPoi = nearbyPois.get(nearbyAdapter.getSelectedPosition());
                    intent.putExtra("lat", clickedPoi.getLatLonPoint().getLatitude());
                    intent.putExtra("lng", clickedPoi.getLatLonPoint().getLongitude());
                    // The district name, snippet and title are joined without separators; district
                    // "A", snippet "B" and title "C" give "ABC", and a null title adds nothing.
                    intent.putExtra("address", clickedPoi.getAdName() + clickedPoi.getSnippet() + (clickedPoi.getTitle() == null ? "" : clickedPoi.getTitle()));
                    intent.putExtra("addressAlias", clickedPoi.getTitle() != null ? clickedPoi.getTitle() : "");
                    setResult(1, intent);
                    finish();
                }
            }
        });


    }

    private void setupMap() {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));  // 地图的缩放级别
        UiSettings uiSettings = aMap.getUiSettings();
        // 添加缩放按钮相关设置
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomPosition(1);

        // 设定定位监听
        System.out.println("设置定位监听");
        // Registering this activity as the location source makes the map call activate and
        // deactivate to start and stop the location client.
        aMap.setLocationSource(this);

        // 显示我的位置按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置是否可触发定位并显示定位层
        aMap.setMyLocationEnabled(true);

        // 自定义定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点的Style
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);


        // The center marker is placed by screen pixels taken from the projection, which can be
        // used only once the map has loaded.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.i("tag", "地图加载完成，绘制中心点");
                drawCenterMarker();
            }
        });

        // 地图变化时重新逆地址编码并执行中心点动画
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A move made by the user reverse-geocodes the new view and bounces the pin; moves
                // caused by a nearby-row tap, or made while a search is shown, skip both.
                if (!isPoiItemSelected && !isSearching) {
                    // 重新进行逆地址编码
                    regeocodeCenter();
                    // 执行动画
                    bounceScreenMarker();
                }

                // Recorded for every camera move, after the check, so confirm and later nearby
                // searches use the final center.
                searchLatLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                System.out.println("searchLatlonPoint:" + searchLatLonPoint.toString());
                // Both flags are cleared here, so each one suppresses only the first camera-change
                // finish after it was set.
                isSearching = false;
                isPoiItemSelected = false;
            }
        });


    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationListener = listener;
        // Repeated activate calls reuse the running client.
        if (locationClient == null) {
            //初始化client
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            //连续定位
            locationOption.setOnceLocation(false);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 2000 ms, the same interval as the location-dot style in setupMap.
            locationOption.setInterval(2000);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Nulling the field lets the next activate build a new client.
        locationClient = null;
    }

    /**
     * 绘制中心点
     */

    public final void drawCenterMarker() {
        LatLng centerLatLng = aMap.getCameraPosition().target;
        Point markerPoint = aMap.getProjection().toScreenLocation(centerLatLng);

        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        // Pixel positioning pins the marker to a screen point rather than to a coordinate, so it
        // stays at the view center while the map pans under it; the 0.5, 0.5 anchor centers the
        // icon on that point.
        screenMarker.setPositionByPixels(markerPoint.x, markerPoint.y);
        screenMarker.setZIndex(1);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    /**
     * POI搜索返回的结果
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Replies with a non-success code are ignored without feedback.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // 判断非空以及返回的query是否相同
                if (result.getQuery().equals(poiQuery)) {
                    List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据
                    // The value of isSearching when the reply arrives, not when the request was
                    // sent, chooses the list.
                    if (isSearching) {
                        tipPois.clear();
                        // 判断返回结果非空
                        if (poiItems != null && poiItems.size() > 0) {
                            tipListView.setVisibility(View.VISIBLE);
                            tipPois.addAll(poiItems);
                            tipAdapter.notifyDataSetChanged();
                            tipListView.smoothScrollToPosition(0);// 滑动到顶部
                        } else {
                            tipListView.setVisibility(View.GONE);
                        }
                    } else {
                        nearbyPois.clear();
                        // Clearing the selection together with the data keeps the adapter index
                        // from pointing into replaced rows.
                        nearbyAdapter.setSelectedPosition(-1);
                        // 判断返回结果非空
                        if (poiItems != null && poiItems.size() > 0) {
                            nearbyListView.setVisibility(View.VISIBLE);
                            nearbyPois.addAll(poiItems);
                            nearbyAdapter.notifyDataSetChanged();
                            nearbyListView.smoothScrollToPosition(0);// 滑动到顶部
                        } else {
                            nearbyListView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 用户授权成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        // The first permission grant is what sets up the views when onCreate found no permission.
        setupViews();
    }

    /**
     * 用户拒绝权限时
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        // When the user has chosen not to be asked again, only the system settings can grant
        // access, so the dialog sends the user there and onActivityResult checks again on return;
        // otherwise the screen closes.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 提示跳转权限设置的对话框
            new AppSettingsDialog
                    .Builder(this)
                    .setTitle("授权说明")
                    .setRationale(permissionRationale)
                    .build()
                    .show();
        } else {
            finish();
        }
    }

    /**
     * 动画
     */
    public void bounceScreenMarker() {
        if (screenMarker != null) {
            //获取中心点标记的经纬度
            final LatLng latLng = screenMarker.getPosition();
            final Point[] startPoint = {aMap.getProjection().toScreenLocation(latLng)};
            // The target is 125 dp above the marker on screen, converted back to a coordinate
            // because TranslateAnimation takes a LatLng.
            startPoint[0].y -= dpToPx(this, 125);
            final LatLng startLatLng = aMap.getProjection().fromScreenLocation(startPoint[0]);//上移后的点的经纬度

            Animation animation = new TranslateAnimation(startLatLng);
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟 重加速度 + 轻微反弹
                    if (input <= 0.5) {
                        // The fraction goes 0 at input 0, 0.5 at input 0.5, about 0.067 at 0.75
                        // and 0 at 1, so the pin rises halfway toward the target and lands back
                        // where it started.
                        return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });

            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; at density 2.0,
     * 125 dp gives 250.5, cast to 250.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f); // 四舍五入
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // The title joins province, city, district and township without separators.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String title = result.getRegeocodeAddress().getProvince()
                        + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict()
                        + result.getRegeocodeAddress().getTownship();
                // The item is placed at searchLatLonPoint, not at the point the geocoder returned.
                selectedPoi = new PoiItem("regeo", searchLatLonPoint, title, title);

                // A successful reverse geocode is what starts the nearby search, so the nearby
                // list refreshes only after a geocode reply.
                doPoiSearch();
            }

        } else {
            // Failure codes are shown to the user as a toast.
            Toast.makeText(this, "error code is " + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对地图中心点进行逆地理编码
     */
    public void regeocodeCenter() {
        // Setting empty text runs the text watcher's empty branch, which sets isSearching false
        // and hides the tip list before the query is sent.
        searchEdit.setText("");
        if (searchLatLonPoint != null) {
            // Searches within 200 m of the center; GeocodeSearch.AMAP marks the point as AMap
            // coordinates.
            RegeocodeQuery query2 = new RegeocodeQuery(searchLatLonPoint, 200,
                    GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query2);
        }

    }

    /*
     * 对选中的POI进行逆地理编码
     */
    public final void regeocodePoi(PoiItem tipPoiItem) {
        if (tipPoiItem.getLatLonPoint() != null) {
            // A tip uses a wider 1000 m radius than the 200 m used for the map center.
            RegeocodeQuery query = new RegeocodeQuery(tipPoiItem.getLatLonPoint(), 1000,
                    GeocodeSearch.AMAP);
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * 根据关键字、类别和中心点坐标进行POI搜索
     */
    public void doPoiSearch() {
        pageNum = 0; //页码重置

        // city is only a preference, since setCityLimit(false) lets results come from elsewhere;
        // with an empty keyword the category list alone drives the search.
        poiQuery = new PoiSearch.Query(keyword, poiTypes, city);
        poiQuery.setCityLimit(false);
        poiQuery.setPageSize(50);// 设置每页最多返回多少条poiItem
        poiQuery.setPageNum(pageNum);// 设置查第一页


        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);


        if (!isSearching) {
            // Nearby searches are limited to 1000 m around searchLatLonPoint and sorted by
            // distance (the third argument); keyword searches have no bound.
            PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(searchLatLonPoint, 1000, true);
            poiSearch.setBound(searchBound);
        }

        poiSearch.searchPOIAsyn();// 异步搜索
    }

    //////////// activity相关操作


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing also stops location updates through deactivate.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings page opened by AppSettingsDialog, the screen closes if
        // access is still missing and is set up if it was granted.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                finish();
            } else {
                setupViews();
            }
        }
    }

    /**
     * 权限结果回调，需要放在activity中
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            // Error code 0 means success; other fixes are logged and otherwise ignored.
            if (amapLocation.getErrorCode() == 0) {
                // Passing the fix on lets the map draw the location dot.
                locationListener.onLocationChanged(amapLocation);
                LatLng mapCenterLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // 首次定位时记录搜索中心点
                if (!locatedOnce) {
                    searchLatLonPoint = new LatLonPoint(mapCenterLatlng.latitude, mapCenterLatlng.longitude);
                    locatedOnce = true;
                }
                // 城市变化后更新城市信息并移动地图中心位置
                if (!city.equals(amapLocation.getCity())) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenterLatlng, zoomLevel));
                    city = amapLocation.getCity();
                }
            } else {
                Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo() + " " + amapLocation.getLocationDetail());
            }
        }
    }
}
