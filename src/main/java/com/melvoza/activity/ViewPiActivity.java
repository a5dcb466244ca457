/*
 * Lists the activity instances of one process, identified by the "piId" Intent extra and fetched
 * once when the screen is created. onCreate builds the instances list, hands it to the adapter,
 * reads the id and then calls loadInstances. Its success callback appends the parsed ActInstance
 * items to that list and tells the adapter to redraw.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvoza.R;
import com.melvoza.model.ActInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.PiListAdapter;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

public class ViewPiActivity extends BaseToolbarActivity {

    public ListView listView;
    public String diagramId;
    /**
     * Backing list passed to the adapter; loadInstances appends to it without clearing, so calling
     * it again would add the fetched items a second time.
     */
    public List instances;

    public final void loadInstances() {
        showLoading();

        Map<String, String> param = new HashMap<>();
        param.put("piId", diagramId);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.service.example/diagram/getActInstances", param, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String response) {
                dismissLoading();
                // A non-JSON response is reported as a system error and leaves the list unchanged.
                if (TextUtil.isJsonContainer(response)) {
                    List<ActInstance> actInstances = JsonUtil.parseList(response, ActInstance.class);
                    instances.addAll(actInstances);
                    ((PiListAdapter) listView.getAdapter()).notifyDataSetInvalidated();
                } else {
                    showSystemError();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pi);
        setToolbarTitle("流程记录");

        this.instances = new ArrayList<>();

        this.listView = this.findViewById(R.id.lv_pi);
        this.listView.setAdapter(new PiListAdapter(this.instances, this));

        // Must be read before loadInstances, which sends it as the piId parameter; the starting
        // Intent has to carry extras with this key.
        this.diagramId = getIntent().getExtras().getString("piId");

        this.findViewById(R.id.btn_back_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadInstances();
    }

}
