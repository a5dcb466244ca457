/*
 * Builds a search dialog with a spinner of assignees fetched from the server. onCreate creates the
 * users list, binds it to the spinner through a SelectItemAdapter2 and starts loadUsers, whose
 * callback rebuilds the list in place and refreshes the adapter. Confirm only calls the registered
 * listener, which can read the choice via getAssigneeSpinner; cancel hides the dialog so it can be
 * shown again.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SelectItemAdapter2;
import app.util.HttpUtil;
import app.util.TextUtil;

public class TaskWatchSearchDialog extends BaseDialog {

    public Spinner assigneeSpinner;
    public Button okButton;
    public Button cancelButton;
    /**
     * Shared with the spinner adapter and refilled in place by loadUsers; null until onCreate
     * runs.
     */
    public List users;
    public Context context;

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmListener listener;



    public Spinner getAssigneeSpinner() {
        return assigneeSpinner;
    }


    /**
     * Requires onCreate to have created users and the adapter, and a BaseActivity context whose
     * application is a MyApplication for the casts to succeed.
     */
    public final void loadUsers() {
        String url = "https://www.fireservice.example/user/getList";
        Map params = new HashMap();
        // Both filter parameters are sent as the string "true", not as booleans.
        params.put("param_withoutGhsFlag", "true");
        params.put("param_inServiceFlag", "true");
        HttpUtil.enqueueRequest(((MyApplication) context.getApplicationContext()).getHttpClient(), url, params, (BaseActivity) context, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (TextUtil.isJsonContainer(result)) {
                    JSONObject resultObj = JSONObject.parseObject(result);
                    // Only a response carrying totalRecord is treated as a user list; any other
                    // JSON leaves the previous entries in place.
                    if (resultObj.containsKey("totalRecord")) {
                        JSONArray datas = resultObj.getJSONArray("data");
                        users.clear();
                        // A blank entry goes first, so position 0 shows an empty choice ahead of
                        // the fetched users; three users from the server yield four spinner rows.
                        users.add(new SelectItem("", " "));
                        JSONObject object;
                        for (int i = 0; i < datas.size(); i++) {
                            object = datas.getJSONObject(i);
                            SelectItem selectItem = new SelectItem(object.getString("username"), object.getString("name") + "(" + object.getString("mphone") + ")");
                            users.add(selectItem);
                        }

                        ((SelectItemAdapter2) assigneeSpinner.getAdapter()).notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public TaskWatchSearchDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置内容区域 */
        setContentView(R.layout.dialog_task_watch_search_condition);
        users = new ArrayList();
        assigneeSpinner = (Spinner) this.findViewById(R.id.spinner_assignee);
        assigneeSpinner.setAdapter(new SelectItemAdapter2(users, context));
        // The request is asynchronous, so the dialog first appears with an empty spinner until the
        // callback fills it.
        loadUsers();

        /** 给确定按钮注册点击事件 */
        okButton = (Button) this.findViewById(R.id.btn_ok);
        cancelButton = (Button) this.findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onConfirm();
                }

            }
        });

        /** 给取消按钮注册事件 */
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskWatchSearchDialog.this.hide();
            }
        });
    }
}
