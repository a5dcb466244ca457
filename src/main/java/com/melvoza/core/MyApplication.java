/*
 * Holds state shared across the app's screens: the signed-in user, two numeric settings, a set of
 * option lists and one OkHttpClient. onCreate seeds a static auth token, fills four option lists
 * with fixed entries, builds the HTTP client and installs a Picasso singleton whose request URIs
 * are rewritten through HttpUtil.serverUrl. getResources and onConfigurationChanged together hold
 * the font scale at its default whatever the system setting is. Fields are public and getters hand
 * out the same list objects, so callers read and change the shared instances directly.
 */
package com.melvoza.core;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

public class MyApplication extends Application {

    /**
     * Null until setUser is called; getCurrentUser returns whatever was last set.
     */
    public User user;

    /**
     * These defaults of 358 and 200 apply until setContractTimeQuantum or setAttendanceLimitDistance is called.
     */
    public  int contractTimeQuantum = 358;
    public  int attendanceLimitDistance = 200;
    /**
     * These start empty; onCreate fills only siteTypes, licenseTypes, extinguisherItems and
     * attendanceItems, so the others stay empty until a caller adds to them.
     */
    public List<SelectItem> departments = new ArrayList<SelectItem>();
    public List<SelectItem> extinguisherTypes = new ArrayList<SelectItem>();
    public List<SelectItem> extinguisherboxTypes = new ArrayList<SelectItem>();
    public List<SelectItem> leaseStages = new ArrayList<SelectItem>();
    public List<SelectItem> repairStages = new ArrayList<SelectItem>();
    public List<SelectItem> customizeTaskStages = new ArrayList<SelectItem>();
    public List<SelectItem> siteTypes = new ArrayList<SelectItem>();
    public List<SelectItem> licenseTypes = new ArrayList<SelectItem>();
    public List<SelectItem> extinguisherItems = new ArrayList<SelectItem>();
    public List<SelectItem> attendanceItems = new ArrayList<SelectItem>();
    public List<SelectItem> menuNames = new ArrayList<SelectItem>();
    /**
     * Null until onCreate builds it, so getHttpClient returns null before then.
     */
    public OkHttpClient httpClient;

    public List<SelectItem> getExtinguisherItems() {
        return extinguisherItems;
    }

    public int getAttendanceLimitDistance() {
        return attendanceLimitDistance;
    }

    public int getContractTimeQuantum() {
        return contractTimeQuantum;
    }

    public User getCurrentUser() {
        return user;
    }

    public List<SelectItem> getCustomizeTaskStages() {
        return customizeTaskStages;
    }

    public List<SelectItem> getLeaseStages() {
        return leaseStages;
    }

    public List<SelectItem> getRepairStages() {
        return repairStages;
    }

    @Override
    public Resources getResources() {
        //系统字体大小不受影响
        Resources res = super.getResources();
        // This check runs on every call: with a system scale of, say, 1.3, the resources are
        // updated to a default Configuration whose fontScale is 1, so text sizes ignore the system
        // setting; at exactly 1 nothing is changed.
        if (res.getConfiguration().fontScale != 1.f) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();// 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public List<SelectItem> getSiteTypes() {
        return siteTypes;
    }

    public List<SelectItem> getDepartments() {
        return departments;
    }

    public List<SelectItem> getExtinguisherboxTypes() {
        return extinguisherboxTypes;
    }

    public List<SelectItem> getExtinguisherTypes() {
        return extinguisherTypes;
    }

    public List<SelectItem> getLicenseTypes() {
        return licenseTypes;
    }

    public List<SelectItem> getMenuNames() {
        return menuNames;
    }

    /**
     * Returns the siteTypes list itself, so this method and getSiteTypes share one instance and
     * its entries.
     */
    public List<SelectItem> getContractTypes() {
        return siteTypes;
    }

    /**
     * Returns the licenseTypes list itself, the same instance getLicenseTypes gives.
     */
    public List<SelectItem> getSettlementTypes() {
        return licenseTypes;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setAttendanceLimitDistance(int attendanceLimitDistance) {
        this.attendanceLimitDistance = attendanceLimitDistance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //系统字体大小不受影响
        if (newConfig.fontScale != 1)
            getResources();
        // The font scale is reset through getResources before the superclass passes the new
        // configuration on to its callbacks.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs on each application start, so the static token takes a fresh
        // TextUtil.randomId() value per process.
        AppUtils.authToken = TextUtil.randomId();
        // Each list is cleared before filling and begins with an id -1 entry with empty text,
        // ahead of choices numbered from 1; clearing keeps a repeated onCreate from doubling the
        // entries.
        siteTypes.clear();
        siteTypes.add(new SelectItem(-1,""));
        siteTypes.add(new SelectItem(1,"营业场所"));
        siteTypes.add(new SelectItem(2,"个人用户"));
        siteTypes.add(new SelectItem(3,"高危场所"));

        licenseTypes.clear();
        licenseTypes.add(new SelectItem(-1,""));
        licenseTypes.add(new SelectItem(1,"普通"));
        licenseTypes.add(new SelectItem(2,"年度结算"));
        licenseTypes.add(new SelectItem(3,"试用"));
        licenseTypes.add(new SelectItem(4,"公益"));

        extinguisherItems.clear();
        extinguisherItems.add(new SelectItem(-1,""));
        extinguisherItems.add(new SelectItem(1,"喷嘴阻塞或喷嘴老化"));
        extinguisherItems.add(new SelectItem(2,"压力表指针未在绿色区域"));
        extinguisherItems.add(new SelectItem(3,"压力表损坏"));
        extinguisherItems.add(new SelectItem(4,"灭火器锈蚀、损坏，商标脱落"));
        extinguisherItems.add(new SelectItem(5,"灭火器瓶身变形"));
        extinguisherItems.add(new SelectItem(6,"灭火器已喷射"));
        extinguisherItems.add(new SelectItem(7,"灭火器丢失"));

        attendanceItems.clear();
        attendanceItems.add(new SelectItem(-1,""));
        attendanceItems.add(new SelectItem(1,"正常"));
        attendanceItems.add(new SelectItem(2,"迟到"));
        attendanceItems.add(new SelectItem(3,"未签"));
        attendanceItems.add(new SelectItem(4,"请假"));
        attendanceItems.add(new SelectItem(5,"休假"));
        attendanceItems.add(new SelectItem(6,"出差"));
        attendanceItems.add(new SelectItem(7,"调动"));

        // Connections give up after 10 seconds and reads after 30; every request sent with this
        // client passes through HttpUtil.serverInterceptor.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(HttpUtil.serverInterceptor())
                .build();
        // Images loaded with Picasso follow the same server.url setting (see HttpUtil.serverInterceptor).
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).requestTransformer(new Picasso.RequestTransformer() {
                @Override
                public Request transformRequest(Request request) {
                    // Requests made from a resource id carry no uri and pass through unchanged;
                    // for all others the uri string is mapped by HttpUtil.serverUrl and parsed
                    // back into a Uri.
                    if (request.uri == null) {
                        return request;
                    }
                    return request.buildUpon().setUri(Uri.parse(HttpUtil.serverUrl(request.uri.toString()))).build();
                }
            }).build());
        } catch (IllegalStateException e) {
            // Picasso keeps one instance a process; it is set already when the application is created again in one process.
        }
    }

    public void setContractTimeQuantum(int contractTimeQuantum) {
        this.contractTimeQuantum = contractTimeQuantum;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
