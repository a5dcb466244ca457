/*
 * Lets the user hand a task over to another user: onCreate inflates the layout, titles it with the
 * task name, binds an initially empty user list to a spinner and then calls loadUnclaimedUsers.
 * That method maps the task's key to a role code, sends the role code in an HTTP request, and on
 * success refills the shared taskUsers list in place and notifies the spinner adapter. The confirm
 * button just invokes the listener, which can read the pick through getSelectedItem; cancel hides
 * the dialog.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SelectItemAdapter2;
import app.util.HttpUtil;
import app.util.TextUtil;

public class TaskTransferDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmListener listener;
    public Spinner userSpinner;
    /**
     * Same list instance the adapter holds; it is cleared and refilled in place, never replaced,
     * so the adapter shows the new users after notifyDataSetChanged.
     */
    public List taskUsers;
    public Button okButton;
    public Button cancelButton;
    public Context context;
    public MyTask task;

    /**
     * Keeps the last role code chosen; a task key that matches no branch leaves the previous
     * value, which starts out empty.
     */
    public String roleCode = "";

    /**
     * Needs task set and onCreate run first, since it reads the task's key and later writes into
     * taskUsers and the spinner's adapter; context must be a BaseActivity whose application is a
     * MyApplication, or the casts throw ClassCastException.
     */
    public final void loadUnclaimedUsers() {
        String taskDfKey = task.getTaskDfKey();
        // Several keys share one role, for example both ck and qrsh give kuguan, while rwbl and
        // rwsh set an empty role code explicitly.
        if (taskDfKey.equals("ck") || taskDfKey.equals("rk") || taskDfKey.equals("ndjxcrk") || taskDfKey.equals("cxcrk") || taskDfKey.equals("rksjcj")
                || taskDfKey.equals("jxck")) {
            roleCode = "kuguan";
        }
        else if (taskDfKey.equals("ywjj") || taskDfKey.equals("hkjj") || taskDfKey.equals("xj") || taskDfKey.equals("cxjj") || taskDfKey.equals("ndjxjj")
                || taskDfKey.equals("rkjj") || taskDfKey.equals("ckjj")) {
            roleCode = "peisongyuan";
        }
        else if (taskDfKey.equals("cwjs") || taskDfKey.equals("cwsp") || taskDfKey.equals("fpxxsh")) {
            roleCode = "diqucaiwu";
        }
        else if (taskDfKey.equals("hf") || taskDfKey.equals("bz")) {
            roleCode = "huifangyuan";
        }
        else if (taskDfKey.equals("xztx") || taskDfKey.equals("xfts")) {
            roleCode = "yewuyuan";
        }
        else if (taskDfKey.equals("zjlsp")) {
            roleCode = "zongjingli";
        }
        else if (taskDfKey.equals("dszsp")) {
            roleCode = "dongshizhang";
        }
        else if (taskDfKey.equals("qrsh")) {
            roleCode = "kuguan";
        }
        else if (taskDfKey.equals("dqjlsp")) {
            roleCode = "diqujingli";
        }
        else if (taskDfKey.equals("rwbl") || taskDfKey.equals("rwsh")) {
            roleCode = "";
        }
        System.out.println(taskDfKey + ":" + roleCode);
        String url = "https://www.fireservice.example/user/getUnclaimUserQueueByRole";
        Map params = new HashMap();
        // The role code is the only request parameter; for example key hf sends roleCode
        // huifangyuan.
        params.put("roleCode", roleCode);
        HttpUtil.enqueueRequest(((MyApplication) context.getApplicationContext()).getHttpClient(), url, params, (BaseActivity) context, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // When TextUtil.isJsonContainer rejects the result, nothing changes and the
                // spinner keeps its previous entries.
                if (TextUtil.isJsonContainer(result)) {
                    JSONObject resultObj = JSONObject.parseObject(result);
                    JSONArray datas = resultObj.getJSONArray("data");
                    // A response without a data array returns early, so the old entries stay
                    // rather than being cleared.
                    if (datas == null) {
                        return;
                    }
                    // Clearing before the loop replaces the entries, so repeated loads do not pile
                    // up duplicates.
                    taskUsers.clear();
                    JSONObject object;
                    for (int i = 0; i < datas.size(); i++) {
                        object = datas.getJSONObject(i);
                        // The first argument is the username; the label joins name and phone, so
                        // name A with mphone 123 gives "A(123)".
                        taskUsers.add(new SelectItem(object.getString("username"), object.getString("name") + "(" + object.getString("mphone") + ")"));
                    }
                    ((SelectItemAdapter2) userSpinner.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Returns whatever the spinner holds at its current position; while the list is still empty
     * this is null.
     */
    public SelectItem getSelectedItem() {
        return (SelectItem)userSpinner.getSelectedItem();
    }



    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置内容区域 */
        setContentView(R.layout.dialog_task_transfer);
        userSpinner = (Spinner) this.findViewById(R.id.spinner_task_transfer_user);
        // Created before the adapter and before loadUnclaimedUsers runs, since the response
        // callback writes into this list.
        taskUsers = new ArrayList();
        userSpinner.setAdapter(new SelectItemAdapter2(taskUsers, context));

        /** 给确定按钮注册点击事件 */
        okButton = (Button) this.findViewById(R.id.btn_ok);
        cancelButton = (Button) this.findViewById(R.id.btn_back_mini);
        ((TextView)this.findViewById(R.id.title)).setText("任务转让 - " + task.getTaskName());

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
                TaskTransferDialog.this.hide();
            }
        });
        // Runs last, after the adapter exists, because the response callback calls
        // notifyDataSetChanged on it.
        loadUnclaimedUsers();
    }

    public TaskTransferDialog(Context context, MyTask task) {
        super(context);
        this.context = context;
        this.task = task;
    }

}
