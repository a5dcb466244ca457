/*
 * Builds the home screen's grid of menu tiles from the current user's roles and routes taps on
 * those tiles. onCreateView reads the user and appends MenuItem objects to menuItems in a fixed
 * order. It then hands that same list to a MenuAdapter on the GridView, so a tapped grid position
 * indexes menuItems directly. A tap either starts the activity named by the item's class name or,
 * for the "scan" entry, opens the zxing capture screen for a result. onActivityResult then sends
 * the scanned text to a login, web or generic result screen, and the hosting activity must
 * implement HomeFragmentListener or attaching fails.
 */
package com.melvoza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvoza.R;
import com.melvoza.activity.AllotExtinguisherListActivity;
import com.melvoza.activity.AllotExtinguisherboxListActivity;
import com.melvoza.activity.AttendanceListActivity;
import com.melvoza.activity.AuthLoginActivity;
import com.melvoza.activity.ContractListActivity;
import com.melvoza.activity.CustomerListActivity;
import com.melvoza.activity.CustomizeTaskListActivity;
import com.melvoza.activity.DailyReportListActivity;
import com.melvoza.activity.ExtinguisherStorageActivity;
import com.melvoza.activity.OrderExtinguisherListActivity;
import com.melvoza.activity.OrderExtinguisherboxListActivity;
import com.melvoza.activity.PrepareBindCylinderNumberActivity;
import com.melvoza.activity.PrepareChangeServiceNumberActivity;
import com.melvoza.activity.PrepareRukuActivity;
import com.melvoza.activity.ScanExtinguisherActivity;
import com.melvoza.activity.ScanResultActivity;
import com.melvoza.activity.SystemLogActivity;
import com.melvoza.activity.TaskWatchListActivity;
import com.melvoza.activity.UserListActivity;
import com.melvoza.activity.WebViewActivity;
import com.melvoza.model.MenuItem;
import com.melvoza.model.User;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MenuAdapter;
import app.util.AppUtils;
import app.util.ResultCode;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach and cleared in onDetach; HomeFragmentListener declares no methods, so it
     * only acts as a type check on the host.
     */
    public HomeFragmentListener listener;

    public GridView menuGrid;
    public MenuAdapter adapter;
    /**
     * Raw list of MenuItem whose order is the grid order; onItemClick indexes it by the tapped
     * position.
     */
    public List menuItems;

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the scan started in onItemClick is handled here; a cancelled scan, or any other
        // result code, is dropped.
        if (requestCode == ResultCode.REQUEST_SCAN && resultCode == Activity.RESULT_OK){
            if (intent != null) {
                // The capture screen returns the decoded text under the "codedContent" extra.
                String ret = intent.getStringExtra("codedContent");
                if(ret.startsWith("LOGIN://")){//扫登录码进行操作
                    String code = ret.split("//", -1)[1];
                    Intent intent1 = new Intent(getActivity(), AuthLoginActivity.class);
                    intent1.putExtra("code",code);
                    startActivity(intent1);
                }else if(ret.toLowerCase().startsWith("http://") || ret.toLowerCase().startsWith("https://")){
                    Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                    intent1.putExtra("url",ret);
                    startActivity(intent1);
                }else{
                    Intent intent1 = new Intent(getActivity(), ScanResultActivity.class);
                    intent1.putExtra("ret",ret);
                    startActivity(intent1);
                }


            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching stops with an exception if the host does not implement the listener interface.
        if (context instanceof HomeFragmentListener) {
            this.listener = (HomeFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This method is called when the fragment is no longer connected to the
     * Activity Any references saved in onAttach should be nulled out here to
     * prevent memory leaks.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        menuGrid = view.findViewById(R.id.menu);
        menuItems = new ArrayList();

        // The user is read each time the view is created, so a role change shows up the next time
        // the view is rebuilt.
        User currentUser = AppUtils.getCurrentUser(getActivity().getApplication());
        AppUtils.hasOnlyRole(currentUser);

        // Attendance and scan are always the first two tiles, whatever the roles.
        menuItems.add(new MenuItem(R.mipmap.icon_menu_attendance_96, "考勤", AttendanceListActivity.class.getName()));
        // "scan" is not a class name but a marker that onItemClick checks before treating the
        // value as an activity to start.
        menuItems.add(new MenuItem(R.mipmap.icon_menu_scan, "扫一扫", "scan"));


        // The role blocks below are appended in sequence, so a user with several roles gets each
        // matching block once, in this order. For example, a user with only "kuguan" gets 15
        // tiles: the two fixed ones, these three, the two allot entries and eight from the
        // non-supplier block, but no task supervision.
        if(currentUser.hasRole("kuguan")){
            menuItems.add(new MenuItem(R.mipmap.icon_menu_ruku, "零散入库", PrepareRukuActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_zhwxbh, "置换维修编号", PrepareChangeServiceNumberActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_bdgph, "绑定钢瓶号", PrepareBindCylinderNumberActivity.class.getName()));

        }

        // This is the only block that includes "gonghuoshang"; a user holding that role alone ends
        // with three tiles: attendance, scan and this one.
        if(currentUser.hasRole("gonghuoshang") || currentUser.hasRole("admin") || currentUser.hasRole("caigou") || currentUser.hasRole("caiwu") || currentUser.hasRole("gudong")){
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqcg, "灭火器采购", OrderExtinguisherListActivity.class.getName()));
        }


        if(currentUser.hasRole("admin") || currentUser.hasRole("caigou") || currentUser.hasRole("caiwu") || currentUser.hasRole("gudong")){
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqxcg, "灭火器箱采购", OrderExtinguisherboxListActivity.class.getName()));
        }


        if(currentUser.hasRole("admin") || currentUser.hasRole("kuguan") || currentUser.hasRole("diqujingli") || currentUser.hasRole("gudong")){
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqdb, "灭火器调拨", AllotExtinguisherListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqxdb, "灭火器箱调拨", AllotExtinguisherboxListActivity.class.getName()));
        }

        // Holders of "gonghuoshang" skip the whole block below, even if they hold other roles too;
        // the task-supervision check after it still applies to them.
        if(currentUser.hasRole("gonghuoshang")){//只能到此为止
        }else{
            menuItems.add(new MenuItem(R.mipmap.icon_menu_mhqcx, "查询灭火器", ScanExtinguisherActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_kh, "客户", CustomerListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_fwht, "服务合同", ContractListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_daily_report_96, "日报", DailyReportListActivity.class.getName()));
                // Nested inside the non-supplier branch, so the storage tile needs both the
                // absence of "gonghuoshang" and one of these roles.
                if(currentUser.hasRole("caiwu") || currentUser.hasRole("admin") || currentUser.hasRole("gudong") || currentUser.hasRole("kuguan") || currentUser.hasRole("peisongyuan") || currentUser.hasRole("diqujingli") || currentUser.hasRole("huifangyuan")){
                menuItems.add(new MenuItem(R.mipmap.icon_menu_kc, "库存", ExtinguisherStorageActivity.class.getName()));
                }

            // The "ob" role hides custom tasks and the system log but still gets the system users
            // tile.
            if(!currentUser.hasRole("ob"))
                menuItems.add(new MenuItem(R.mipmap.icon_menu_zdyrw, "自定义任务", CustomizeTaskListActivity.class.getName()));
            menuItems.add(new MenuItem(R.mipmap.icon_menu_xtyh_96, "系统用户", UserListActivity.class.getName()));
            if(!currentUser.hasRole("ob"))
                menuItems.add(new MenuItem(R.mipmap.icon_menu_xtrz_96, "系统日志", SystemLogActivity.class.getName()));
        }

        // "huifangyuan" also needs the department's isBase() to be true; getDepartment is only
        // called when that role is held. "admin" and "gudong" qualify without that check.
        if((currentUser.hasRole("huifangyuan") && currentUser.getDepartment().isBase()) || currentUser.hasRole("admin") || currentUser.hasRole("gudong"))
            menuItems.add(new MenuItem(R.mipmap.icon_menu_rwjg, "任务监管", TaskWatchListActivity.class.getName()));

        // The adapter receives the same list object, which keeps grid positions aligned with
        // menuItems indexes.
        this.adapter = new MenuAdapter(menuItems, getContext());

        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        Log.i("tag", "我是"+((MenuItem) menuItems.get(i)).getName());
        // Position i comes from the grid and matches a menuItems index because the adapter was
        // built from that list.
        String className = ((MenuItem) menuItems.get(i)).getClassName();
        if(className!=null){

            // The scan marker starts the capture activity for a result, so onActivityResult
            // receives the decoded text under REQUEST_SCAN.
            if(className.equals("scan")){
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                /*ZxingConfig是配置类
                 * */
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(true);
                config.setShake(false);
                config.setFullScreenScan(true);//是否全屏扫描
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, ResultCode.REQUEST_SCAN);

            }else{
                // Other entries hold a fully qualified activity name from Class.getName();
                // setClassName resolves it against this app's package.
                Intent intent = new Intent();
                intent.setClassName(getContext(), className);
                startActivity(intent);
            }

        }else{
            // A MenuItem without a class name shows a long toast instead of navigating.
            Toast.makeText(getContext(),"该模块尚未注册，不能使用！",Toast.LENGTH_LONG).show();
        }

    }

    public interface HomeFragmentListener {
    }
}
