/*
 * Shows the details of one extinguisher, looked up by the serial, service and cylinder numbers
 * passed in the launching intent. onCreate sends those numbers to the scan endpoint and parses the
 * JSON reply into the extinguisher field. It then fills the labelled text views and hides each
 * label/value pair whose data is blank or absent. When coordinates are present, it centres the
 * embedded map on them once the map loads. Users holding the kuguan role get a button whose dialog
 * posts the extinguisher's id to the baofei endpoint, and the lifecycle overrides forward each
 * event to the map view whenever it was created.
 */
package com.melvoza.activity;

import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.melvoza.R;
import com.melvoza.model.Extinguisher;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MaintenanceRecord;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

public class ExtinguisherDetailActivity extends BaseToolbarActivity {
    /**
     * Set from the scan reply in the success callback; the map-loaded listener and the scrap
     * request both read it later, so they depend on that callback having run first.
     */
    public Extinguisher extinguisher;

    /**
     * Stays null when the activity starts without extras, which is why each lifecycle override
     * below tests it before forwarding.
     */
    public MapView mapView;
    /**
     * Obtained from mapView right after its onCreate; used to register the load listener and to
     * move the camera and add the marker.
     */
    public AMap aMap;
    /**
     * Assigned in the map-loaded callback; nothing else in this class reads it.
     */
    public Marker marker;

    /**
     * Builds the screen, then starts the map and issues the lookup only when the intent carries
     * extras; without extras the layout stays as inflated and no request is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extinguisher_detail);
        setToolbarTitle("灭火器查询");

        // May be null when the launching intent carries no extras, which skips everything inside
        // the if below.
        final BaseBundle extras = getIntent().getExtras();

        // The large back button behaves like the system back key.
        findViewById(R.id.btn_back_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (extras != null) {
            mapView = (MapView) findViewById(R.id.map);
            // The map view must receive onCreate with the saved state before getMap is called; the
            // same bundle is filled by onSaveInstanceState at the end of this class.
            mapView.onCreate(savedInstanceState);// 此方法必须重写
            aMap = mapView.getMap();

            String serialNumber = extras.getString("serialNumber");
            Log.i("serialNumber", serialNumber);

            String serviceNumber = extras.getString("serviceNumber");
            Log.i("serviceNumber", serviceNumber);

            String cylinderNumber = extras.getString("cylinderNumber");
            Log.i("cylinderNumber", cylinderNumber);

            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("serialNumber", serialNumber);
            params.put("serviceNumber", serviceNumber);
            // The cylinder number read under the key cylinderNumber is sent under the parameter
            // name cylinderNum.
            params.put("cylinderNum", cylinderNumber);
            // The request is queued and returns at once; every screen update happens in the
            // callbacks, and both of them dismiss the loading indicator first.
            HttpUtil.enqueueRequest(getHttpClient(), "https://www.firesafety.example/api/scanExtinguisher", params, this, new HttpUtil.HttpCallback() {
                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }

                @Override
                public void onSuccess(String result) {
                    dismissLoading();
                    // A reply that is not a JSON container counts as no result: the scroll view is
                    // hidden and the no-data layout is shown instead.
                    if (TextUtil.isJsonContainer(result)) {
                        extinguisher = JsonUtil.parseObject(result, Extinguisher.class);

                        // These four rows are filled unconditionally, and the type and provider
                        // names are read without a null test, so every successful reply is
                        // expected to carry both objects.
                        setTextViewText(R.id.val_serialNumber, extinguisher.getSerialNumber());
                        setTextViewText(R.id.val_extinguisherType, extinguisher.getExtinguisherType().getName());
                        setTextViewText(R.id.val_providerUser, extinguisher.getProviderUser().getName());
                        setTextViewText(R.id.val_manufactureDate, extinguisher.getManufactureDate());

                        // Each optional field follows one pattern: a non-blank value fills its
                        // text view, otherwise both its label and value views are hidden so no
                        // empty row remains.
                        if(!TextUtil.isBlank(extinguisher.getCylinderNum())) {
                            setTextViewText(R.id.val_cylinerNumber, extinguisher.getCylinderNum());
                        }else{
                            findViewById(R.id.lbl_cylinerNumber).setVisibility(View.GONE);
                            findViewById(R.id.val_cylinerNumber).setVisibility(View.GONE);
                        }
                        if(!TextUtil.isBlank(extinguisher.getServiceNumber())) {
                            setTextViewText(R.id.val_serviceNumber, extinguisher.getServiceNumber());
                        }else{
                            findViewById(R.id.lbl_serviceNumber).setVisibility(View.GONE);
                            findViewById(R.id.val_serviceNumber).setVisibility(View.GONE);
                        }
                        if(!TextUtil.isBlank(extinguisher.getServiceDate())) {
                            setTextViewText(R.id.val_serviceDate, extinguisher.getServiceDate());
                        }else{
                            findViewById(R.id.lbl_serviceDate).setVisibility(View.GONE);
                            findViewById(R.id.val_serviceDate).setVisibility(View.GONE);
                        }

                        // One maintenance record drives four rows together; weight and pressure
                        // get unit suffixes, so a weight of 4 shows as 4Kg, and without a record
                        // all eight label and value views are hidden.
                        if (extinguisher.getMaintenanceRecord() != null) {
                            MaintenanceRecord maintenanceRecord = extinguisher.getMaintenanceRecord();
                            setTextViewText(R.id.val_weight, maintenanceRecord.getWeight() + "Kg");
                            setTextViewText(R.id.val_pressure, maintenanceRecord.getPressure() + "MPa");
                            setTextViewText(R.id.val_weixiuyuanName, maintenanceRecord.getWeixiuyuanName());
                            setTextViewText(R.id.val_jianyanyuanName, maintenanceRecord.getJianyanyuanName());
                        } else {
                            findViewById(R.id.lbl_weight).setVisibility(View.GONE);
                            findViewById(R.id.lbl_pressure).setVisibility(View.GONE);
                            findViewById(R.id.lbl_weixiuyuanName).setVisibility(View.GONE);
                            findViewById(R.id.lbl_jianyanyuanName).setVisibility(View.GONE);
                            findViewById(R.id.val_weight).setVisibility(View.GONE);
                            findViewById(R.id.val_pressure).setVisibility(View.GONE);
                            findViewById(R.id.val_weixiuyuanName).setVisibility(View.GONE);
                            findViewById(R.id.val_jianyanyuanName).setVisibility(View.GONE);
                        }

                        // The discard date is written in every case, even when it is empty.
                        setTextViewText(R.id.val_discardDate, extinguisher.getDiscardDate());
                        // Storehouse and customer are objects, so they are tested for null rather
                        // than for blank text.
                        if (extinguisher.getStoreHouse() != null) {
                            setTextViewText(R.id.val_storeHouse, extinguisher.getStoreHouse().getNum());
                        } else {
                            findViewById(R.id.lbl_storeHouse).setVisibility(View.GONE);
                            findViewById(R.id.val_storeHouse).setVisibility(View.GONE);
                        }
                        if (!TextUtil.isBlank(extinguisher.getStatusName())) {
                            setTextViewText(R.id.val_statusName, extinguisher.getStatusName());
                        }else{
                            findViewById(R.id.lbl_statusName).setVisibility(View.GONE);
                            findViewById(R.id.val_statusName).setVisibility(View.GONE);
                        }

                        if (!TextUtil.isBlank(extinguisher.getContractNum())) {
                            setTextViewText(R.id.val_contractNum, extinguisher.getContractNum());
                        } else {
                            findViewById(R.id.lbl_contractNum).setVisibility(View.GONE);
                            findViewById(R.id.val_contractNum).setVisibility(View.GONE);
                        }

                        if (!TextUtil.isBlank(extinguisher.getOrderNum())) {
                            setTextViewText(R.id.val_orderNum, extinguisher.getOrderNum());
                        } else {
                            findViewById(R.id.lbl_orderNum).setVisibility(View.GONE);
                            findViewById(R.id.val_orderNum).setVisibility(View.GONE);
                        }

                        if (extinguisher.getCustomer() != null) {
                            setTextViewText(R.id.val_customer, extinguisher.getCustomer().getName());
                        } else {
                            findViewById(R.id.lbl_customer).setVisibility(View.GONE);
                            findViewById(R.id.val_customer).setVisibility(View.GONE);
                        }

                        if (!TextUtil.isBlank(extinguisher.getAddress())) {
                            setTextViewText(R.id.val_address, extinguisher.getAddress());

                        } else {
                            findViewById(R.id.lbl_address).setVisibility(View.GONE);
                            findViewById(R.id.val_address).setVisibility(View.GONE);
                        }

                        if (!TextUtil.isBlank(extinguisher.getCustomerUserNames())) {
                            setTextViewText(R.id.val_customerUserNames, extinguisher.getCustomerUserNames());
                        } else {
                            findViewById(R.id.lbl_customerUserNames).setVisibility(View.GONE);
                            findViewById(R.id.val_customerUserNames).setVisibility(View.GONE);
                        }

                        // Both coordinates must be present; otherwise the map view keeps whatever
                        // visibility the layout gives it and no load listener is registered.
                        if (extinguisher.getLatitude() != null && extinguisher.getLongitude() != null) {
                            //设置地图
                            mapView.setVisibility(View.VISIBLE);
                            // Camera and marker setup wait for the load event, so they run against
                            // a map that has finished loading.
                            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                                @Override
                                public void onMapLoaded() {
                                    Log.i("tag", "地图加载完成，绘制中心点");
                                    // The coordinates are boxed numbers read again from the
                                    // extinguisher field when the map finishes loading.
                                    LatLng latlng = new LatLng(extinguisher.getLatitude().doubleValue(), extinguisher.getLongitude().doubleValue());
                                    // Zoom 18, bearing 0 and a 30-degree tilt give a close,
                                    // north-up, slightly angled view centred on the extinguisher.
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(latlng).zoom(18)
                                            .bearing(0).tilt(30)
                                            .build();
                                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.purple_pin);
                                    //图层标记覆盖物
                                    marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(bitmapDescriptor));
                                    marker.setPosition(latlng);
                                    marker.setZIndex(1);
                                }
                            });

                        }

                        // The scrap button is shown and wired only for the kuguan role, and only
                        // after a successful lookup, so extinguisher is already set whenever the
                        // button is pressed.
                        if (AppUtils.getCurrentUser(getApplication()).hasRole("kuguan")) {
                            final Button btn_baofei = (Button) findViewById(R.id.btn_baofei);
                            btn_baofei.setVisibility(View.VISIBLE);
                            btn_baofei.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showScrapDialog(view);
                                }
                            });
                        }
                    } else {
                        findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
                        findViewById(R.id.sv).setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    /**
     * Asks for confirmation, then posts the current extinguisher's id. On success the user
     * acknowledges the message and the screen closes through onBackPressed; on a failed result the
     * server's message is shown and the screen stays open.
     */
    public final void showScrapDialog(View btn) {
        showAskDialog("确认要将该灭火器报废？", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);
                Map<String, String> params = new HashMap<>();
                // extinguisher is non-null here because this dialog is reachable only from the
                // button wired in the lookup's success path.
                params.put("id", extinguisher.getId());
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.firesafety.example/extinguisher/baofei", params, ExtinguisherDetailActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        // The reply is turned into a result object whose success flag picks the
                        // branch and whose message is shown on failure.
                        JsonResult jsonResult = TextUtil.parseResult(result);
                        if (jsonResult.getSuccess()) {
                            // The screen closes only after the user dismisses the success alert,
                            // not as soon as the reply arrives.
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    onBackPressed();
                                }
                            });
                        } else {
                            showErrorAlert(jsonResult.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // Lifecycle events reach the map view only after the superclass call; the null test covers
        // launches without extras, where mapView was never assigned.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Resumes map rendering alongside the activity.
            mapView.onResume();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // Pauses map rendering alongside the activity.
            mapView.onPause();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map's state in the bundle that onCreate later passes back to
        // mapView.onCreate.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
