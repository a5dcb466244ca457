/*
 * Hosts three tabs (home, tasks and "my") in a ViewPager that stays in step with a bottom
 * navigation bar, and adds a count badge to the second item and a red dot to the third. On
 * creation it sends seven independent requests that fill a config value and shared lookup lists on
 * the application object. Each request ignores errors and non-JSON bodies, and the requests finish
 * in no fixed order. The fragments report back through handleAction using small URIs whose scheme
 * picks the action. Scan results come into onActivityResult and are routed by their text prefix to
 * a login, web or plain result screen.
 */
package com.melvoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;
import app.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.fragments.HomeFragment;
import com.melvoza.fragments.MyFragment;
import com.melvoza.fragments.TaskFragment;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.ExtinguisherboxType;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements HomeFragment.HomeFragmentListener, TaskFragment.OnFragmentInteractionListener, MyFragment.MyFragmentListener {
    public BottomNavigationView bottomNavigation;
    public ViewPager viewPager;
    public ArrayList fragments;

    public TextView taskBadge;
    public ImageView myRedPoint;

    /**
     * Every request is enqueued right away, without waiting for the one before. Each callback
     * writes only to its own field or list on MyApplication, so the order in which they finish
     * does not matter. Nothing is reported to the user: each onError is empty, and a body that is
     * not JSON is skipped.
     */
    public final void loadGlobalCache() {
        final MyApplication app = (MyApplication)getApplication();

        System.out.println("Load global chche…");

        // Load sysconfig
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/api/getSysConfig", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    JSONObject object = JSON.parseObject(data);
                    // fastjson's getIntValue yields 0 when the key is absent, so a missing setting
                    // stores 0.
                    app.setContractTimeQuantum(object.getIntValue("contract_time_quantum"));
                }
            }
        });

        // Load all secDepartment
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/api/getAllSubDepartment", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    JSONArray array = JSON.parseArray(data);
                    List list = app.getDepartments();
                    // The list is cleared before refilling, so a repeated load replaces the
                    // departments instead of duplicating them.
                    list.clear();
                    for(int i = 0; i < array.size(); i++){
                        JSONObject object = array.getJSONObject(i);
                        // Each array element becomes a SelectItem of its id and name.
                        list.add(new SelectItem(object.getInteger("id"), object.getString("name")));
                    }

                    System.out.println("Load departments ok");
                }
            }
        });

        // Load extinguisher_type
        Map params = new HashMap();
        // Extinguisher types are filtered by the current user's department, so a signed-in user
        // with a department must already be available here.
        params.put("param_dep_id", "" + AppUtils.getCurrentUser(getApplication()).getDepartment().getId());
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/api/getExtinguisherTypes", params, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    List list = app.getExtinguisherTypes();
                    list.clear();
                    // The response has the paged shape, and only its data rows are kept.
                    list.addAll(JsonUtil.parsePageList(data, ExtinguisherType.class).getData());

                    System.out.println("Load extinguisherType ok");
                }
            }
        });

        // Load extinguisherbox_type
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/api/getExtinguisherboxTypes", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    List list = app.getExtinguisherboxTypes();
                    // Parsing happens before clear, so a parse that throws leaves the old list in
                    // place.
                    PageList<ExtinguisherboxType> pageList = JsonUtil.parsePageList(data, ExtinguisherboxType.class);
                    list.clear();
                    list.addAll(pageList.getData());

                    System.out.println("Load extinguisherboxType ok");
                }
            }
        });

        // Load acts_lease_extinguisher
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/processDefinition/getLeaseExtinguisherActIds", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    List list = app.getLeaseStages();
                    JSONObject object = JSON.parseObject(data);
                    // Each of the three stage lists expects an object whose "data" array holds
                    // items with name and desc. Without "data", the list is left untouched.
                    if(object.containsKey("data")) {
                        JSONArray array = object.getJSONArray("data");
                        for(int i = 0; i < array.size(); i++){
                            JSONObject ob = array.getJSONObject(i);
                            list.add(new SelectItem(ob.getString("name"), ob.getString("desc")));
                        }

                        System.out.println("Load acts_lease_extinguisher ok");
                    }
                }
            }
        });

        // Load acts_repair_extinguisher
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/processDefinition/getRepairExtinguisherActIds", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    List list = app.getRepairStages();
                    JSONObject object = JSON.parseObject(data);
                    if(object.containsKey("data")) {
                        JSONArray array = object.getJSONArray("data");
                        for(int i = 0; i < array.size(); i++){
                            JSONObject ob = array.getJSONObject(i);
                            list.add(new SelectItem(ob.getString("name"), ob.getString("desc")));
                        }

                        System.out.println("Load acts_repair_extinguisher ok");
                    }
                }
            }
        });

        // Load acts_customize_task
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/processDefinition/getCustomizeTaskActIds", null, MainActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String data) {
                if(TextUtil.isJsonContainer(data)){
                    List list = app.getCustomizeTaskStages();
                    JSONObject object = JSON.parseObject(data);
                    if(object.containsKey("data")) {
                        JSONArray array = object.getJSONArray("data");
                        for(int i = 0; i < array.size(); i++){
                            JSONObject ob = array.getJSONObject(i);
                            list.add(new SelectItem(ob.getString("name"), ob.getString("desc")));
                        }

                        System.out.println("Load acts_customize_task ok");
                    }
                }
            }
        });
    }

    /**
     * Task count changes go through the same URI dispatcher as the other fragment actions.
     */
    @Override
    public void onTaskCountChanged(Uri uri) {
        handleAction(uri);
    }

    @Override
    public void handleAction(Uri uri) {
        if(uri.getScheme().equals("action")){
            if(uri.getAuthority().equals("logout")){ // Logout
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }else if(uri.getScheme().equals("setTaskCount")){ // Set task count
            // The authority must be a plain integer, since parseInt throws on anything else.
            Integer count = Integer.parseInt(uri.getAuthority());
            if(count > 99){
                taskBadge.setText("" + count);
            }else{
                taskBadge.setText("" + count);
            }
            taskBadge.setVisibility(View.VISIBLE);
        }else if(uri.getScheme().equals("setMyRedPoint")){ // Set red pointer
            // parseBoolean is true only for "true", in any case; any other value hides the dot.
            // INVISIBLE still keeps its space in the layout.
            boolean visible = Boolean.parseBoolean(uri.getAuthority());
            myRedPoint.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan that returns data is routed; anything else is ignored.
        if(requestCode == ResultCode.REQUEST_SCAN){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    String codedContent = data.getStringExtra("codedContent");
                    if(codedContent.startsWith("LOGIN://")) {
                        String key = codedContent.split("//", -1)[1];
                        Intent intent = new Intent(MainActivity.this, AuthLoginActivity.class);
                        intent.putExtra("code", key);

                        startActivity(intent);
                    }else if(codedContent.toLowerCase().startsWith("http://") || codedContent.toLowerCase().startsWith("https://")){
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", codedContent);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, ScanResultActivity.class);
                        intent.putExtra("ret", codedContent);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The cache requests go out first and run while the rest of the screen is built.
        loadGlobalCache();

        // The brand is only logged; the check below changes nothing.
        String BRAND = Build.BRAND;//手机品牌
        BRAND = BRAND.toLowerCase();
        System.out.println("BRAND:----------" + BRAND);
        if (BRAND.contains("huawei")) {
            System.out.println("华为手机");
        }

        bottomNavigation = (BottomNavigationView)findViewById(R.id.navigation_bottom);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.navigation_home) {
                    viewPager.setCurrentItem(0);
                } else if (id == R.id.navigation_task) {
                    viewPager.setCurrentItem(1);
                } else if (id == R.id.navigation_my) {
                    viewPager.setCurrentItem(2);
                }

                // Returning false stops the bar from selecting the item itself. The checked state
                // is set instead in onPageSelected, once the pager has moved.
                return false;
            }
        });

        // This reaches into the bar's internal views: child 0 is the menu view, and its children
        // are the item views in menu order. Index 1 receives the task badge and index 2 the red
        // dot.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView)bottomNavigation.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(1);
        BottomNavigationItemView itemView = (BottomNavigationItemView)v;
        View badge = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge, bottomNavigationMenuView, false);
        itemView.addView(badge);
        taskBadge = (TextView)badge.findViewById(R.id.tv_msg_count);

        v = bottomNavigationMenuView.getChildAt(2);
        itemView = (BottomNavigationItemView)v;
        badge = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge_my, bottomNavigationMenuView, false);
        itemView.addView(badge);
        myRedPoint = (ImageView)badge.findViewById(R.id.img_red_point);

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // This works only because page positions match the menu item order, which the
                // fragment order below keeps.
                bottomNavigation.getMenu().getItem(position).setChecked(true);
            }
        });

        // The fragment order must match the navigation mapping above: home at 0, task at 1, my at
        // 2.
        fragments = new ArrayList(3);
        fragments.add(new HomeFragment());
        fragments.add(new TaskFragment());
        fragments.add(new MyFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }
        });

        // A limit of 3 is enough to keep every tab's fragment alive, since there are only three
        // pages.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // The key is consumed even if the user cancels the dialog, so back never closes the
            // screen without confirmation.
            showAskDialog("确认退出？", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    MainActivity.this.finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
