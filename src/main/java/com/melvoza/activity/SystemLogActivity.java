/*
 * Shows a tabbed log viewer with fourteen pages. Each page is a SysLogFragment bound to one log
 * module name through its arguments bundle. onCreate builds the tab titles and the fragments in
 * the same order, gives each fragment its position as an index key, and attaches them to a
 * ViewPager driven by a SlidingTabLayout. Fragments report counts back through onCountChanged,
 * which turns a setIndexCount URI into a badge on the matching tab. The pager adapter reads titles
 * and fragments by position, so both lists must keep the same length and order.
 */
package com.melvoza.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.melvoza.R;
import com.melvoza.fragments.SysLogFragment;

import java.util.ArrayList;
import java.util.List;

public class SystemLogActivity extends BaseToolbarActivity implements SysLogFragment.OnLogCountListener {
    /**
     * Pager pages in tab order; getCount and getItem read this list.
     */
    public List<SysLogFragment> fragments;
    public SysLogFragment loginFragment, smsFragment, wmsFragment, orderItemFragment, orderPartsFragment, orderBoxFragment;
    public SysLogFragment allotItemFragment, allotPartsFragment, allotBoxFragment, partsDrawLogFragment, leaseItemFragment, repairItemFragment;
    public SysLogFragment instructionFragment, quartzTaskFragment;

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    /**
     * Tab captions, aligned by index with fragments.
     */
    public List<String> titles;

    // Badge update from a fragment, encoded as setIndexCount://<tab index>/<count>
    @Override
    public void onCountChanged(Uri data) {
        if (data.getScheme().equals("setIndexCount")) {
            Integer index = Integer.parseInt(data.getHost());
            Integer count = Integer.parseInt(data.getPath().substring(1));
            tabLayout.showMsg(index, count);
            // Uses the same margin that onCreate gives tab 0, so every badge is placed at the same
            // offset.
            tabLayout.setMsgMargin(index, 0, 10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_log);
        setToolbarTitle("日志");
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewPager);
        titles = new ArrayList<>();
        titles.add("登录");
        titles.add("短信");
        titles.add("微信模板消息");
        titles.add("灭火器采购");
        titles.add("配件采购");
        titles.add("灭火器箱采购");
        titles.add("灭火器调拨");
        titles.add("配件调拨");
        titles.add("灭火器箱调拨");
        titles.add("配件领取");
        titles.add("服务合同");
        titles.add("单纯维修");
        titles.add("说明书");
        titles.add("计划任务");

        // Each fragment gets its own Bundle, whose module string selects which log that page
        // lists.
        fragments = new ArrayList<>();
        loginFragment = new SysLogFragment();
        Bundle loginBundle = new Bundle();
        loginBundle.putString("module", "Login");
        loginFragment.setArguments(loginBundle);

        smsFragment = new SysLogFragment();
        Bundle smsBundle = new Bundle();
        smsBundle.putString("module", "Sms");
        smsFragment.setArguments(smsBundle);

        wmsFragment = new SysLogFragment();
        Bundle wmsBundle = new Bundle();
        wmsBundle.putString("module", "Wms");
        wmsFragment.setArguments(wmsBundle);

        orderItemFragment = new SysLogFragment();
        Bundle orderItemBundle = new Bundle();
        orderItemBundle.putString("module", "OrderExtinguisherItem");
        orderItemFragment.setArguments(orderItemBundle);

        orderPartsFragment = new SysLogFragment();
        Bundle orderPartsBundle = new Bundle();
        orderPartsBundle.putString("module", "OrderExtinguisherpartsItem");
        orderPartsFragment.setArguments(orderPartsBundle);

        orderBoxFragment = new SysLogFragment();
        Bundle orderBoxBundle = new Bundle();
        orderBoxBundle.putString("module", "OrderExtinguisherboxItem");
        orderBoxFragment.setArguments(orderBoxBundle);

        allotItemFragment = new SysLogFragment();
        Bundle allotItemBundle = new Bundle();
        allotItemBundle.putString("module", "AllotExtinguisherItem");
        allotItemFragment.setArguments(allotItemBundle);

        allotPartsFragment = new SysLogFragment();
        Bundle allotPartsBundle = new Bundle();
        allotPartsBundle.putString("module", "AllotExtinguisherpartsItem");
        allotPartsFragment.setArguments(allotPartsBundle);

        allotBoxFragment = new SysLogFragment();
        Bundle allotBoxBundle = new Bundle();
        allotBoxBundle.putString("module", "AllotExtinguisherboxItem");
        allotBoxFragment.setArguments(allotBoxBundle);

        partsDrawLogFragment = new SysLogFragment();
        Bundle partsDrawLogBundle = new Bundle();
        partsDrawLogBundle.putString("module", "ExtinguisherpartsDrawLog");
        partsDrawLogFragment.setArguments(partsDrawLogBundle);

        leaseItemFragment = new SysLogFragment();
        Bundle leaseItemBundle = new Bundle();
        leaseItemBundle.putString("module", "LeaseExtinguisherItem");
        leaseItemFragment.setArguments(leaseItemBundle);

        repairItemFragment = new SysLogFragment();
        Bundle repairItemBundle = new Bundle();
        repairItemBundle.putString("module", "RepairExtinguisherItem");
        repairItemFragment.setArguments(repairItemBundle);

        instructionFragment = new SysLogFragment();
        Bundle instructionBundle = new Bundle();
        instructionBundle.putString("module", "Instruction");
        instructionFragment.setArguments(instructionBundle);

        quartzTaskFragment = new SysLogFragment();
        Bundle quartzTaskBundle = new Bundle();
        quartzTaskBundle.putString("module", "QuartzTask");
        quartzTaskFragment.setArguments(quartzTaskBundle);

        // The add order must match the titles order above, because the tab at index i is labelled
        // with titles.get(i).
        fragments.add(loginFragment);
        fragments.add(smsFragment);
        fragments.add(wmsFragment);
        fragments.add(orderItemFragment);
        fragments.add(orderPartsFragment);
        fragments.add(orderBoxFragment);
        fragments.add(allotItemFragment);
        fragments.add(allotPartsFragment);
        fragments.add(allotBoxFragment);
        fragments.add(partsDrawLogFragment);
        fragments.add(leaseItemFragment);
        fragments.add(repairItemFragment);
        fragments.add(instructionFragment);
        fragments.add(quartzTaskFragment);

        // The index key is the page position as a string, the same value onCountChanged parses
        // from the URI host as the tab index.
        for (int i=0; i<fragments.size(); i++) {
            SysLogFragment fragment = fragments.get(i);
            fragment.setIndexKey(String.valueOf(i));
        }

        // getItem returns the prebuilt fragment at position i instead of creating one, and
        // getPageTitle supplies the caption that the tab layout shows.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }
        });
        // A limit of 14 covers all fourteen pages on either side of the current one, so every
        // fragment stays created even when its tab is far from the visible one.
        viewPager.setOffscreenPageLimit(14);
        tabLayout.setViewPager(viewPager);
        // Only tab 0 gets its badge margin up front; each other tab gets it when onCountChanged
        // first updates that tab.
        tabLayout.setMsgMargin(0, 0, 10);
    }

}
