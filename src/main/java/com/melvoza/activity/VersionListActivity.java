/*
 * Shows the server's version list, newest first, in a pull-to-refresh list and tracks which
 * version entries the user has opened. onCreate loads the set of read names from preferences,
 * wires up the list, adapter and refresh header, then calls loadVersions. On each success,
 * loadVersions refills the shared versions list and switches between the list and the empty-state
 * image. Tapping an entry records its name as read, saves the set, sets the changed result for the
 * caller and opens that version's page in WebViewActivity. readVersions must be set before
 * loadVersions runs, since the success callback reads it.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.melvoza.R;
import com.melvoza.model.PageList;
import com.melvoza.model.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.VersionListAdapter;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class VersionListActivity extends BaseToolbarActivity {


    /**
     * Raw list shared with the adapter; it is cleared and refilled in place rather than replaced,
     * so the adapter keeps seeing the same instance.
     */
    public List versions;
    public VersionListAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    // names of the versions the user has already opened, persisted under "versions"
    public JSONArray readVersions;
    public ImageView noDataView;

    /**
     * Fetches the whole list again on each call; both callbacks stop the loading dialog and the
     * refresh animation, so a pull gesture does not keep spinning.
     */
    private void loadVersions() {
        showLoadingMessage("正在加载…");

        Map<String, String> param = new HashMap<>();
        // Sort spec asking the server to order versions by id, highest first.
        param.put("sort", "[{property:\"id\",direction:\"DESC\"}]");
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/version/getList", param, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                refreshLayout.finishRefresh();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                refreshLayout.finishRefresh();

                System.out.println(response);
                // A response that is not JSON leaves the current list and views unchanged.
                if (TextUtil.isJsonContainer(response)) {
                    PageList<Version> versionPageList = JsonUtil.parsePageList(response, Version.class);
                    for(Version version: versionPageList.getData()) {
                        // An entry is flagged unread only if its name matches the installed app's
                        // version name and is not yet in readVersions; every other entry counts as
                        // read. For example, with the app at "2.1" and readVersions ["2.0"], "2.1"
                        // is unread while "2.0" and "1.9" are read.
                        if(version.getName().equals(AppUtils.getAppVersionName(VersionListActivity.this)) && (!readVersions.contains(version.getName()))) {
                            version.setRead(false);
                        } else {
                            version.setRead(true);
                        }
                    }
                    versions.clear();
                    versions.addAll(versionPageList.getData());
                    adapter.notifyDataSetChanged();
                    // An empty result shows the no-data image and hides the list; a non-empty one
                    // does the reverse.
                    noDataView.setVisibility(versions.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    listView.setVisibility(versions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_list);
        setToolbarTitle("版本记录");

        noDataView = this.findViewById(R.id.img_nodata);

        // This local string shadows the versions field; it holds the stored JSON text of read
        // names.
        String versions = PrefsUtil.get(VersionListActivity.this, "versions", "");
        if(TextUtil.isJsonContainer(versions)) {
            this.readVersions = JSON.parseArray(versions);
        } else {
            this.readVersions = new JSONArray();
            versions = this.readVersions.toJSONString();
            PrefsUtil.put(VersionListActivity.this, "versions", versions);
        }
        System.out.println(versions);

        this.listView = this.findViewById(R.id.list_lv);
        this.refreshLayout = this.findViewById(R.id.refresh_layout);

        // Must exist before the adapter is built, since the adapter is given this same list.
        this.versions = new ArrayList();
        this.adapter = new VersionListAdapter(this.versions, this);
        this.listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the cast holds for the
                // Version entries that loadVersions adds.
                Version version = (Version) VersionListActivity.this.versions.get(position);
                // first time this version is opened: remember it and report the change to the caller
                if(!VersionListActivity.this.readVersions.contains(version.getName())) {
                    version.setRead(true);
                    VersionListActivity.this.readVersions.add(version.getName());
                    PrefsUtil.put(VersionListActivity.this, "versions", VersionListActivity.this.readVersions.toJSONString());
                    setResult(ResultCode.RESULT_CHANGED);
                    adapter.notifyDataSetChanged();
                }
                // The page opens on every tap, whether the entry was already read or not.
                Intent intent = new Intent(VersionListActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.service.example/versions/" + version.getName());
                intent.putExtra("title", "版本更新");
                startActivity(intent);
            }
        });

        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadVersions();
            }
        });

        // Initial load; later loads come from the pull-to-refresh listener.
        loadVersions();
    }

}
