/*
 * Shows extinguisher stock counts in five tabs. Each tab is a StorageItemFragment set up by a
 * classType argument, and the two service tabs also get a repair flag. Three spinners filter all
 * tabs by department, storehouse and provider. Departments come from the application's local
 * cache; storehouses and providers are fetched from the server into the lists the spinner adapters
 * read. Any selection updates its id field and calls refreshFragments, which reloads every tab
 * with the current three ids. A department change also resets and reloads the storehouse list. Tab
 * badge counts arrive through handleAction as setIndexCount URIs.
 */
package com.melvoza.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.fragments.StorageItemFragment;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

/**
 * 灭火器库存
 */
public class ExtinguisherStorageActivity extends BaseToolbarActivity implements StorageItemFragment.OnStorageCountListener {

    /**
     * Kept in the same order as tabTitles; a fragment's position here is also its index key and
     * the badge index used in handleAction.
     */
    public List<Fragment> fragments;
    public List<String> tabTitles;
    public StorageItemFragment xuniFragment, fuyiFragment, fuyiRepairFragment, jianxiuFragment, diushiFragment;

    public SlidingTabLayout slidingTabLayout;
    public ViewPager viewPager;

    public Spinner departmentSpinner; // 网点
    public Spinner storeHouseSpinner; // 仓库
    public Spinner providerSpinner; //供货商

    /**
     * -1 means no filter and matches the id of the "all" entry placed first in each item list.
     */
    public Integer departmentId = -1;// 网点id
    public Integer storeHouseId = -1;// 仓库id
    public Integer providerId = -1;// 供货商id

    /**
     * Each list is shared with its spinner's SelectItemAdapter2, so it is filled in place and then
     * followed by notifyDataSetChanged.
     */
    public List<SelectItem> departmentItems = new ArrayList<>();
    public List<SelectItem> storeHouseItems = new ArrayList<>();
    public List<SelectItem> providerItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extinguisher_storage);
        setToolbarTitle("库存");

        slidingTabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewPager);

        // 标题
        tabTitles = new ArrayList<>();
        tabTitles.add("成品库");
        tabTitles.add("服役库1");
        tabTitles.add("服役库2");
        tabTitles.add("检修库");
        tabTitles.add("丢失库");

        // 内容页
        fragments = new ArrayList<>();

        // 1.成品库
        xuniFragment = new StorageItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classType", "ExtinguisherXuni");
        xuniFragment.setArguments(bundle);

        // 2.服役库
        fuyiFragment = new StorageItemFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("classType", "ExtinguisherFuyi");
        // The two service tabs share classType and differ only in this flag, which
        // refreshFragments passes again as the last loadStats argument.
        bundle2.putString("param_repair_flag", "false"); // 正常服役
        fuyiFragment.setArguments(bundle2);

        fuyiRepairFragment = new StorageItemFragment();
        Bundle bundle9 = new Bundle();
        bundle9.putString("classType", "ExtinguisherFuyi");
        bundle9.putString("param_repair_flag", "true"); // 处于维修周期服役
        fuyiRepairFragment.setArguments(bundle9);

        // 3.检修库
        jianxiuFragment = new StorageItemFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("classType", "ExtinguisherJianxiu");
        jianxiuFragment.setArguments(bundle3);

        // 4.丢失库
        diushiFragment = new StorageItemFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("classType", "ExtinguisherDiushi");
        diushiFragment.setArguments(bundle4);

        fragments.add(xuniFragment);
        fragments.add(fuyiFragment);
        fragments.add(fuyiRepairFragment);
        fragments.add(jianxiuFragment);
        fragments.add(diushiFragment);

        // Each fragment's index key is its tab position, "0" through "4", the same index
        // handleAction passes to slidingTabLayout.showMsg.
        for (int i = 0; i < fragments.size(); i++) {
            ((StorageItemFragment)fragments.get(i)).setIndexKey(String.valueOf(i));
        }

        // 构建适配器
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        // viewpager加载适配器
        viewPager.setAdapter(adapter);
        // A limit of 5 with five pages keeps every fragment retained off screen while
        // refreshFragments calls loadStats on all of them.
        viewPager.setOffscreenPageLimit(5);
        // 让tab与viewpager联动
        slidingTabLayout.setViewPager(viewPager);

        // Presets the badge margin for tab 0; handleAction sets it again for whichever tab gets a
        // count.
        slidingTabLayout.setMsgMargin(0, 0f, 10f);

        // 筛选控件
        departmentSpinner = findViewById(R.id.spinner_department);
        storeHouseSpinner = findViewById(R.id.spinner_storeHouse);
        providerSpinner = findViewById(R.id.spinner_provider);

        // Adapters are attached before the loads below, because each loader casts the spinner's
        // adapter and notifies it.
        departmentSpinner.setAdapter(new SelectItemAdapter2(departmentItems, this));
        storeHouseSpinner.setAdapter(new SelectItemAdapter2(storeHouseItems, this));
        providerSpinner.setAdapter(new SelectItemAdapter2(providerItems, this));

        // departmentId is still -1 at this point, so the first storehouse request carries "-1" as
        // its department.
        loadDepartments();
        loadStoreHouses();
        loadProviders();

        // 如果本人不是基地用户，则按本人账号对应的网点筛选
        User user = AppUtils.getCurrentUser(getApplication());
        // Non-base users are pinned to their own department; base users keep -1, meaning all
        // departments.
        if (!user.getDepartment().isBase()) {
            departmentId = user.getDepartment().getId();
        }

        // 控件绑定监听器
        bindSpinnerListeners();
    }

    /**
     * 加载库房数据（根据机构id筛选）
     */
    private void loadStoreHouses() {
        Map map = new HashMap();
        map.put("param_depId", departmentId + "");

        HttpUtil.enqueueRequest(getHttpClient(), "https://service.example/storeHouse/getList", map, this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String res) {
                System.out.println("加载库房：" + res);
                if (TextUtil.isJsonContainer(res)) {
                    JSONObject resultObject = JSON.parseObject(res);
                    JSONArray jsonArray = resultObject.getJSONArray("data");
                    // The list is rebuilt in place: cleared, given the "all" entry with id -1 at
                    // position 0, then one item per server entry labelled by its num field.
                    // storeHouseSpinner.setSelection(0) relies on position 0 being that entry.
                    storeHouseItems.clear();
                    storeHouseItems.add(new SelectItem(-1, "全部库房"));
                    for(int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SelectItem selectItem = new SelectItem(jsonObject.getInteger("id"), jsonObject.getString("num"));
                        storeHouseItems.add(selectItem);
                    }
                    ((SelectItemAdapter2)storeHouseSpinner.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
                // Only a failed request shows an error; a response that is not JSON leaves the
                // previous list as it was.
                showSystemError();
            }
        });
    }

    /**
     * 加载供货商列表
     */
    public final void loadProviders() {
        // No filter parameters are sent, and this is only called from onCreate, so the provider
        // list does not follow department changes.
        HttpUtil.enqueueRequest(getHttpClient(), "https://service.example/user/getGonghuoshang", null, this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String res) {
                System.out.println("加载供货商：" + res);
                if (TextUtil.isJsonContainer(res)) {
                    JSONObject resultObject = JSON.parseObject(res);
                    JSONArray jsonArray = resultObject.getJSONArray("data");
                    providerItems.clear();
                    providerItems.add(new SelectItem(-1, "全部供货商"));
                    for(int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Providers are labelled by their name field, unlike storehouses, which
                        // use num.
                        SelectItem selectItem = new SelectItem(jsonObject.getInteger("id"), jsonObject.getString("name"));
                        providerItems.add(selectItem);
                    }
                    ((SelectItemAdapter2)providerSpinner.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {
                showSystemError();
            }
        });
    }

    /**
     * 加载网点列表
     */
    public final void loadDepartments() {
        MyApplication myApp = (MyApplication) getApplication();
        List<SelectItem> departmentList = myApp.getDepartments(); //从本地获取

        // Unlike the server-backed lists, this one is not cleared first; it is only called from
        // onCreate.
        departmentItems.add(new SelectItem(-1, "全部网点"));
        departmentItems.addAll(departmentList);
        ((SelectItemAdapter2)departmentSpinner.getAdapter()).notifyDataSetChanged();

        //尝试定位当前用户的网点
        Integer departmentId = null;
        // This local departmentId shadows the field, so it only chooses the spinner row; the field
        // itself is set afterwards in onCreate.
        User user = AppUtils.getCurrentUser(getApplication());
        if (!user.getDepartment().isBase()) {
            departmentId = user.getDepartment().getId();
        }
        if (departmentId != null) {
            selectDepartment(departmentId);
        }
    }

    /**
     * Spinner设置监听器
     */
    public final void bindSpinnerListeners() {
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // storeHouseId is reset to "all" here, since the storehouse list is reloaded for
                // the new department.
                departmentId = departmentItems.get(position).getId();
                storeHouseId = -1;
                // Row 0 is the "all" entry after any reload, so this keeps the spinner in step
                // with storeHouseId being -1.
                storeHouseSpinner.setSelection(0);
                // 切换网点时需要刷新库房
                loadStoreHouses();
                // Tabs reload at once with the new department and storeHouseId -1, without waiting
                // for the storehouse list to come back.
                refreshFragments();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        storeHouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into storeHouseItems, so the list must stay in the
                // order the adapter displays.
                storeHouseId = storeHouseItems.get(position).getId();
                refreshFragments();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                providerId = providerItems.get(position).getId();
                refreshFragments();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 选中指定网点并禁用网点切换
     */
    public final void selectDepartment(Integer departmentId) {
        // Finds the row whose id equals departmentId using Integer.equals; if no row matches, the
        // spinner keeps its selection and stays enabled. Example: with ids [-1, 3, 7] and
        // departmentId 7, row 2 is selected and the spinner locked.
        for (int i = 0; i < departmentItems.size(); i++) {
            if (departmentItems.get(i).getId().equals(departmentId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(false);
                break;
            }
        }
    }

    /**
     * 刷新tab界面
     */
    public final void refreshFragments() {
        // Every tab reloads with the same three filters; the last argument is the repair flag,
        // empty for tabs without one and "false"/"true" for the two service tabs, matching their
        // param_repair_flag arguments.
        xuniFragment.loadStats(departmentId, storeHouseId, providerId, "");
        fuyiFragment.loadStats(departmentId, storeHouseId, providerId, "false");
        fuyiRepairFragment.loadStats(departmentId, storeHouseId, providerId, "true");
        jianxiuFragment.loadStats(departmentId, storeHouseId, providerId, "");
        diushiFragment.loadStats(departmentId, storeHouseId, providerId, "");
    }

    @Override
    public void handleAction(Uri uri) {
        System.out.println(uri.getScheme());
        if(uri.getScheme().equals("setIndexCount")) {
            Integer index = Integer.parseInt(uri.getHost()); //tab索引
            Integer count = Integer.parseInt(uri.getPath().substring(1)); //tab上数据条数
            slidingTabLayout.showMsg(index, count);
            slidingTabLayout.setMsgMargin(index, 0f, 10f);
        }
    }
}
