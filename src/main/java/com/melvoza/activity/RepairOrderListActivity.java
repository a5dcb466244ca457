/*
 * Shows repair orders either as a paged list with pull-to-refresh and load-more, or as labelled
 * markers on an AMap map, toggled by mapMode. Filter values picked in ContractsSearchDialog are
 * copied into fields, and every loadList call reads them together with pageNo and mapMode, so
 * those fields are the shared state between the dialog, the list, the map and the row actions.
 * onCreate must set up the MapView and aMap first; initViews only runs once location permissions
 * are held, either at once or through onPermissionsGranted. A popup menu per row offers edit,
 * delete, jiesuan, cancel-jiesuan and baozhang actions, shown by role and row state. Every
 * successful change, and every child screen that reports a change, reloads from page 1.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.melvoza.R;
import com.melvoza.dialog.ContractsSearchDialog;
import com.melvoza.model.JsonResult;
import com.melvoza.model.RepairExtinguisherBaseForm;
import com.melvoza.model.RepairExtinguisherSubForm;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormEditPanel;
import com.melvoza.taskActivity.repairExtinguisher.RepairExtinguisherBaseFormInProcessPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.adapter.RepairOrderAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Acts as the adapter's click target for row sub-views, as the EasyPermissions callback target, as
 * the LocationSource feeding AMap's my-location layer, and as the listener for fixes from its own
 * AMapLocationClient.
 */
public class RepairOrderListActivity extends BaseToolbarActivity implements RepairOrderAdapter.RepairOrderItemClickListener, EasyPermissions.PermissionCallbacks, LocationSource, AMapLocationListener {

    /**
     * Sent as param_act_id; stays empty until the search dialog copies in the Ename of its lcjd
     * spinner item.
     */
    public String actId = "";
    /**
     * Both coarse and fine location are checked together in onCreate; initViews, and so the first
     * load, waits until both are granted.
     */
    public String[] permissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
    public String permissionRationale = "需要开启位置权限，以便进行定位";
    /**
     * One-based page number. Refresh, search, mode switch and every successful change reset it to
     * 1; onLoadMore raises it; endFailedLoad steps it back.
     */
    public Integer pageNo = 1;
    public ListView listView;
    /**
     * Raw list shared by reference with the adapter, so it is cleared and appended in place; row
     * positions stored in view tags index straight into it.
     */
    public List forms;
    /**
     * False at start, so the first load uses the paged list request.
     */
    public boolean mapMode;
    public SmartRefreshLayout refreshLayout;
    public RepairOrderAdapter adapter;

    public ContractsSearchDialog searchDialog;
    /**
     * -1 is sent as the text "-1" until the search dialog or the user's own department replaces
     * it.
     */
    public Integer depId=-1;
    public Integer depRegionId=-1;
    public String jiesuanFlag="";
    public String num="";
    public String customerName="";
    public String address="";
    public String mphone="";
    public AMap aMap;
    public MapView mapView;
    public OnLocationChangedListener locationChangedListener;
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    /**
     * Zoom applied only when the camera recentres on a new city in onLocationChanged.
     */
    public Integer zoomLevel = 10;
    /**
     * City the camera was last centred on; starting empty lets the first successful fix move the
     * camera.
     */
    public String city = "";
    /**
     * The four bounds are added to the map request only when all four are non-null.
     */
    public Double startLng;
    public Double startLat;
    public Double endLng;
    public Double endLat;

    /**
     * Needs aMap from onCreate and a current user with a department. Wires the list, refresh
     * layout, search dialog and buttons, then loads the first page.
     */
    private void initViews() {


        User user = AppUtils.getCurrentUser(getApplication());

        listView = (ListView) this.findViewById(R.id.lv_repair_order);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refresh_layout);
        // Registering this as location source and enabling my-location makes the map call
        // activate, which starts the location client.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        forms = new ArrayList();
        adapter = new RepairOrderAdapter(forms, this,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is raw, so the row is cast; the position indexes forms directly.
                RepairExtinguisherBaseForm form = (RepairExtinguisherBaseForm) forms.get(position);
                Intent intent = new Intent(RepairOrderListActivity.this, RepairExtinguisherBaseFormInProcessPanel.class);
                intent.putExtra("id",form.getId());
                startActivity(intent);

            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new BallPulseFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Going back to page 1 makes onSuccess clear forms before adding the new rows.
                pageNo = 1;
                loadList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Compares rows held with the server total, e.g. 20 held of 45 asks for page 2,
                // while 45 of 45 shows a toast and ends the indicator without a request.
                if (adapter.getCount() < adapter.getTotalCount()) {
                    pageNo++;
                    loadList();
                } else {
                    showToastRes(R.string.warn_nomore_data);
                    refreshLayout.finishLoadMore();
                }
            }
        });


        // Users of a base department hand the dialog null rather than their department id.
        Integer currentDepId = user.getDepartment().getId();
        if (user.getDepartment().isBase()) {
            currentDepId = null;
        }

        searchDialog  = new ContractsSearchDialog(this,currentDepId);
        searchDialog.setOkListener(new ContractsSearchDialog.OnOkListener() {
            @Override
            public void onOk() {
                // Copies every filter from the dialog into fields, so later refreshes, load-more
                // and map loads keep using them until the next search.
                depId = ((SelectItem) searchDialog.getOutletSpinner().getSelectedItem()).getId();
                depRegionId = ((SelectItem) searchDialog.getRegionSpinner().getSelectedItem()).getId();
                actId = ((SelectItem) searchDialog.getLcjdSpinner().getSelectedItem()).getEname();
                jiesuanFlag=((SelectItem)searchDialog.getStatusSpinner().getSelectedItem()).getEname();

                customerName = searchDialog.getCustomerNameEdit().getText().toString();
                address = searchDialog.getAddressEdit().getText().toString();
                num = searchDialog.getNumEdit().getText().toString();
                mphone = searchDialog.getMphoneEdit().getText().toString();
                pageNo = 1;
                searchDialog.hide();
                loadList();
            }
        });

        // Only department and region are copied here, and only those two are sent; the other
        // filters stay as they were.
        searchDialog.setTongjiListener(new ContractsSearchDialog.OnTongjiListener() {
            @Override
            public void onTongji() {
                //执行统计功能
                depId = ((SelectItem) searchDialog.getOutletSpinner().getSelectedItem()).getId();
                depRegionId = ((SelectItem) searchDialog.getRegionSpinner().getSelectedItem()).getId();

                Map<String, String> params = new HashMap<>();
                params.put("param_dep_id", ""+depId);
                params.put("param_dep_region_id", ""+depRegionId);
                searchDialog.hide();
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/tongjiByWx", params, RepairOrderListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        dismissLoading();
                        String message="";
                        // An empty reply shows an empty alert. Otherwise the message holds an
                        // optional search condition line, then jiesuan/total counts, then
                        // jiesuan/total amounts, all read as strings from the reply.
                        if(responseString!=null&&!responseString.equals("")){
                            JSONObject jobj= JSON.parseObject(responseString);
                            if(jobj.containsKey("searchCondition")&&!jobj.getString("searchCondition").equals("")){
                                message+="查询条件："+jobj.getString("searchCondition")+"\r\n";
                            }
                            message+="已结算/订单数量："+jobj.getString("hetong_count_jiesuan")+"/"+jobj.getString("hetong_count")+"\r\n";
                            message+="已结算/金额："+jobj.getString("priceTotalAll_jiesuan")+"/"+jobj.getString("priceTotalAll");
                        }
                        showAlert(message);
                    }
                });
            }
        });

        ImageButton add_btn = (ImageButton) this.findViewById(R.id.btn_add);
        ImageButton search_btn = (ImageButton) this.findViewById(R.id.btn_search);

        // Users with the role "ob" get no add button; everyone else gets it wired to action_add.
        if (!user.hasRole("ob")) {
            add_btn.setVisibility(View.VISIBLE);
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action_add(v);
                }
            });
        }else{
            add_btn.setVisibility(View.GONE);
        }

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_show_search_dialog(v);
            }
        });

        //自动归属本部门
        if (!user.getDepartment().isBase()) {
            depId = user.getDepartment().getId();//部门
        }

        loadList();
    }

    /**
     * Undoes the pageNo++ from onLoadMore, so a failed page 3 leaves pageNo at 2 and the next
     * load-more asks for page 3 again; page 1 never drops below 1. Both indicators are finished
     * because which one is running is not tracked.
     */
    private void endFailedLoad() {
        if (pageNo > 1) {
            pageNo--;
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Builds the request from pageNo, mapMode and the filter fields; the loading dialog shown here
     * is dismissed in every callback.
     */
    private void loadList() {
        showLoadingRes(R.string.MSG_LOADING);

        Map<String, String> params = new HashMap<>();

        if (!mapMode) {
            // Offsets are zero-based and pages one-based: page 1 starts at 0, page 3 at twice the
            // page size. ResultCode.PAGE_SIZE serves as the page size here and as limit
            // below.
            params.put("start", "" + (pageNo - 1) * ResultCode.PAGE_SIZE);
            params.put("limit", "" + ResultCode.PAGE_SIZE);
            // Asks for the newest ids first, so appended pages continue in descending id order.
            params.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
            params.put("param_dep_id", "" + depId);
            params.put("param_dep_region_id", "" + depRegionId);
            params.put("param_act_id", "" + actId);
            params.put("param_jiesuan_flag", "" + jiesuanFlag);
            // These strings are put as they are and default to empty strings.
            params.put("param_num", num);
            params.put("param_customerName", customerName);
            params.put("param_address", address);
            params.put("param_mphone", mphone);


            HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/getList", params, this, new HttpUtil.HttpCallback() {

                @Override
                public void onSuccess(String responseString) {
                    dismissLoading();
                    // A reply that is not a JSON container leaves the rows, count and title as
                    // they were. The indicators are finished and a load-more page is stepped back.
                    if (TextUtil.isJsonContainer(responseString)) {
                        JSONObject jobj = JSON.parseObject(responseString);
                        // Read before the rows; it drives the adapter's load-more check and the
                        // toolbar count.
                        Long totalRecord = jobj.getLong("totalRecord");
                        //json转list
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                        List repairFormList = gson.fromJson(jobj.getJSONArray("data").toString(), new TypeToken<List<RepairExtinguisherBaseForm>>() {
                        }.getType());
                        // Page 1 replaces the rows; any later page is appended.
                        if (pageNo == 1) {
                            forms.clear();
                        }

                        forms.addAll(repairFormList);
                        adapter.setTotalCount(totalRecord);
                        setToolbarTitle("维修订单("+totalRecord+")");

                        // Page 1 replaces the contents, so the adapter reports invalidation;
                        // appended pages only report a change.
                        if (pageNo == 1) {
                            adapter.notifyDataSetInvalidated();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } else {
                        endFailedLoad();
                    }
                }

                @Override
                public void onError() {
                    // A failed request also steps a load-more page back, so the same page is asked
                    // for again.
                    dismissLoading();
                    showSystemError();
                    endFailedLoad();
                }
            });
        }else{
            //地图模式

            params.put("param_dep_id", "" + depId);
            params.put("param_dep_region_id", "" + depRegionId);
            params.put("param_act_id", "" + actId);
            params.put("param_jiesuan_flag", "" + jiesuanFlag);
            params.put("param_num", num);
            params.put("param_customerName", customerName);
            params.put("param_address", address);
            params.put("param_mphone", mphone);
            if(startLat!=null&&startLng!=null&&endLat!=null&&endLng!=null){
                params.put("param_lat_start", startLat+"");
                params.put("param_lng_start", startLng+"");
                params.put("param_lat_end", endLat+"");
                params.put("param_lng_end", endLng+"");
            }


            HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/getListByMap", params, this, new HttpUtil.HttpCallback() {

                @Override
                public void onSuccess(String responseString) {
                    dismissLoading();
                    // Map mode touches neither forms nor the adapter; markers and the toolbar
                    // count are its only output, and a non-JSON reply leaves both as they were.
                    if (TextUtil.isJsonContainer(responseString)) {
                        JSONObject jobj = JSON.parseObject(responseString);
                        Long totalRecord = jobj.getLong("totalRecord");
                        setToolbarTitle("维修订单("+totalRecord+")");

                        JSONArray orders=jobj.getJSONArray("data");

                        // Clearing first keeps markers from an earlier load from piling up with
                        // the new ones.
                        aMap.clear();//清空上次数据
                        for(int i=0;i<orders.size();i++){
                            JSONObject jobjTemp=orders.getJSONObject(i);
                            // Each marker is centred on the order's latitude and longitude and
                            // labelled customer name, "×", total quantity, e.g. a customer with 3
                            // items shows the name followed by ×3.
                            Marker temp= aMap.addMarker(new MarkerOptions()
                                    .anchor(0.5f,0.5f)
                                    .icon(BitmapDescriptorFactory
                                            .fromView(createMarkerView(jobjTemp.getString("customerName")+"×"+jobjTemp.getInteger("totalQuantity"))))
                                    .position(new LatLng(jobjTemp.getDouble("latitude"),jobjTemp.getDouble("longitude"))));

                            // Stores the order id on the marker as an Integer.
                            temp.setObject(jobjTemp.getInteger("id"));//id
                        }

                    }
                }

                @Override
                public void onError() {
                    dismissLoading();
                    showSystemError();
                }
            });

        }
    }

    /**
     * 上下文菜单
     */
    private void showRowMenu(View v) {
        // The tag holds the row position set by the adapter; the form is taken from forms at that
        // index.
        Integer position =  (Integer) v.getTag();
        RepairExtinguisherBaseForm form = (RepairExtinguisherBaseForm) forms.get(position);
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(this, v);

        MenuInflater  inflater = popupMenu.getMenuInflater();//加载布局
        inflater.inflate(R.menu.popmenu_repair_order,popupMenu.getMenu());
        // The menu is shown before item visibility is set; the changes act on the same menu
        // object.
        popupMenu.show();

        User user = AppUtils.getCurrentUser(getApplication());
        Menu menu = popupMenu.getMenu();
        // Edit needs admin or gudong, delete needs admin, jiesuan needs diqucaiwu and an unflagged
        // sub form, cancel-jiesuan needs admin and a flagged sub form, baozhang needs actId "fwz".
        // These checks need a non-null sub form and actId.
        menu.findItem(R.id.act_edit).setVisible(user.hasRole("admin") || user.hasRole("gudong"));
        menu.findItem(R.id.act_delete).setVisible(user.hasRole("admin"));
        menu.findItem(R.id.act_jiesuan).setVisible(user.hasRole("diqucaiwu") && !form.getRepairExtinguisherSubForm().getJiesuanFlag());
        menu.findItem(R.id.act_cancel_jiesuan).setVisible(user.hasRole("admin") && form.getRepairExtinguisherSubForm().getJiesuanFlag());
        menu.findItem(R.id.act_baozhang).setVisible(form.getActId().equals("fwz"));

        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item calls one action with the row's form; the handler returns false for
                // every item.
                int id=item.getItemId();
                if(id==R.id.act_edit){
                    openEditPanel(form);
                }else if(id==R.id.act_delete){
                    deleteForm(form);
                }else if(id==R.id.act_jiesuan){
                    settleForm(form);
                }else if(id==R.id.act_cancel_jiesuan){
                    cancelJiesuan(form);
                }else if(id==R.id.act_baozhang){
                    openBaozhang(form);
                }
                return false;
            }
        });
        popupMenu.setOnDismissListener(new android.widget.PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(android.widget.PopupMenu menu) {
                Log.i("dismiss","dismiss");
            }
        });
    }

    /**
     * Opens the edit panel in "new" mode; the request code lets onActivityResult reload when the
     * panel reports a change.
     */
    public void action_add(View view) {
        Intent panel = new Intent(this, RepairExtinguisherBaseFormEditPanel.class);
        panel.putExtra("action", "new");
        startActivityForResult(panel, ResultCode.REQUEST_CHILD);
    }

    public void action_show_search_dialog(View view) {
        searchDialog.showDialog();
    }

    /**
     * Flips between list and map loading and reloads page 1 in the new mode.
     */
    public void action_switch_map(View view) {
        mapMode = !mapMode;
        pageNo = 1;
        loadList();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        System.out.println("mlocationClient："+locationClient);
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(this);
            //设置为持续定位
            locationOption.setOnceLocation(false);
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        showToast("用户授权失败");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("授权说明")
                    .setRationale(this.permissionRationale)
                    .build().show();
        } else {
            finish();
        }
    }

    /**
     * Hands the whole form to the panel as an extra, which needs the form type to be Serializable
     * or Parcelable.
     */
    public void openEditPanel(RepairExtinguisherBaseForm form) {
        Intent intent = new Intent(this, RepairExtinguisherBaseFormEditPanel.class);
        intent.putExtra("repairExtinguisherBaseForm", form);
        intent.putExtra("action", "edit");
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showToast("用户授权成功");
        initViews();
    }

    /**
     * Passes only the sub form's id, num and customer user names.
     */
    public void openBaozhang(RepairExtinguisherBaseForm form) {
        Intent intent = new Intent(this, BaozhangActivity.class);
        intent.putExtra("repairExtinguisherSubFormId", form.getRepairExtinguisherSubForm().getId());
        intent.putExtra("num", form.getRepairExtinguisherSubForm().getNum());
        intent.putExtra("customerUserNames", form.getRepairExtinguisherSubForm().getCustomerUserNames());
        startActivityForResult(intent, ResultCode.REQUEST_CHILD);
    }

    /**
     * Asks for confirmation, posts the form id, and on success reloads page 1 after the alert is
     * confirmed; a failed result shows a fixed error resource.
     */
    public void cancelJiesuan(RepairExtinguisherBaseForm form) {
        showAskDialogRes(R.string.WARN_CONFIRM_CANCEL_JIESUAN, new ConfirmCallback() {

            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + form.getId());
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/cancelJiesuan", params, RepairOrderListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(responseString);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {

                                @Override
                                public void onConfirm() {
                                    pageNo = 1;
                                    loadList();
                                }
                            });
                        } else {
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }

                });
            }
        });
    }

    public void deleteForm(RepairExtinguisherBaseForm form) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                // The delete request uses the key "ids" and sends this single id.
                params.put("ids", "" + form.getId());
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/delete", params, RepairOrderListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(responseString);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_DELETE_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pageNo = 1;
                                    loadList();
                                }
                            });
                        } else {
                            // Unlike the jiesuan actions, a failed delete shows the server's
                            // message.
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Same flow as cancelJiesuan, against the jiesuan request.
     */
    public void settleForm(RepairExtinguisherBaseForm form) {
        showAskDialogRes(R.string.WARN_CONFIRM_JIESUAN, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + form.getId());
                showLoadingRes(R.string.MSG_SUBMIT);
                HttpUtil.enqueueRequest(getHttpClient(), "https://www.fire-repair.example/repairExtinguisherBaseForm/jiesuan", params, RepairOrderListActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(responseString);
                        if (result.getSuccess()) {
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    pageNo = 1;
                                    loadList();
                                }
                            });
                        } else {
                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                        }
                    }
                });
            }
        });
    }


    /**
     * Inflated with no parent; BitmapDescriptorFactory.fromView turns it into the marker's bitmap.
     */
    public View createMarkerView(String text){
        View markerView=getLayoutInflater().inflate(R.layout.layout_mymarker,null);
        TextView customer=(TextView)markerView.findViewById(R.id.marker_tv_val);
        customer.setText(text);
        return markerView;
    }

    @Override
    public void itemClick(View view) {
        Integer position = (Integer) view.getTag();
        RepairExtinguisherBaseForm baseForm = (RepairExtinguisherBaseForm) forms.get(position);
        RepairExtinguisherSubForm subForm = baseForm.getRepairExtinguisherSubForm();
        switch (view.getId()){
            case R.id.customerUserNames:
                AppUtils.showPhoneMenu(this,view,subForm.getCustomerUserNames());
                break;

            case R.id.address:
            case R.id.img_address:
                // Only latitude is checked before opening the location screen.
                if (subForm.getLatitude() != null) {
                    AppUtils.openLocationActivity(this, subForm.getLatitude(), subForm.getLongitude(), subForm.getAddress());
                }
                break;

            case R.id.act_name:
            case R.id.img_action:
                showRowMenu(view);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("actResult","requestCode:"+requestCode+" resultCode:"+resultCode);
        // Reloads from page 1 when a child opened with request code ResultCode.REQUEST_CHILD returns
        // ResultCode.RESULT_CHANGED. Otherwise AppUtils.formSaved triggers one reload and is
        // cleared, so it fires only once per setting.
        if (requestCode == ResultCode.REQUEST_CHILD && resultCode == ResultCode.RESULT_CHANGED) {
            pageNo = 1;
            loadList();
        } else if (AppUtils.formSaved) {
            AppUtils.formSaved = false;
            pageNo = 1;
            loadList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_order_list);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setToolbarTitle("维修订单");

        // The same request code, ResultCode.REQUEST_PERMISSIONS, is handed back to onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, permissions)) {//检查权限
            EasyPermissions.requestPermissions(this, permissionRationale, ResultCode.REQUEST_PERMISSIONS, permissions);
        } else {
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        mapView.onDestroy();
        if(locationClient!=null){
            locationClient.onDestroy();
        }
    }

    /**
     * 定位回调信息，设置相关消息
     * @param aMapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        System.out.println("定位:"+aMapLocation);
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);
                LatLng position = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The camera moves only when the city changes, e.g. the first fix moves from "" to
                // a city and zooms to 10, while later fixes in the same city leave the camera
                // wherever the user panned.
                if (!city.equals(aMapLocation.getCity())) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
                    city = aMapLocation.getCity();
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo()+" "+aMapLocation.getLocationDetail();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView needs each lifecycle call forwarded to it; pause, resume, destroy and save
        // state are passed on here.
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map restore its state through the bundle given to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
