/*
 * Lets the user write a custom task, choose who receives it and send it to the server. onCreate
 * wires the views and listeners, then loadAssignees fills the shared assignees list, which backs
 * the list adapter, with the users of the current user's department. Tapping a row flips that
 * item's selected flag, and updateSelectedCount recounts the flags into selectedCount and the
 * member radio label. submitTask checks selectedCount and the content field. After the user
 * confirms, it builds the save request from the edit fields, the checked radio option and the ids
 * of the selected items.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class CustomizeTaskEditActivity extends BaseToolbarActivity {
    private RadioGroup assigneeTypeGroup;
    private ListView assigneeList;
    private EditText expectTimeEdit;
    private Button submitButton;
    private Button backButton3;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Backs the adapter created in onCreate; loadAssignees refills this same instance in place so
     * the adapter keeps seeing it.
     */
    private List<SelectItem> assignees = new ArrayList<SelectItem>();
    /**
     * Holds the last result of updateSelectedCount; submitTask blocks a member-assigned task while
     * this is 0.
     */
    private Integer selectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customize_task_edit);

        setToolbarTitle("新建自定义任务");

        this.assigneeTypeGroup = (RadioGroup) findViewById(R.id.rg_assignee_type);
        this.assigneeList = (ListView) findViewById(R.id.lv_assignee);
        this.expectTimeEdit = (EditText) findViewById(R.id.dp_expect_time);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.backButton3 = (Button) findViewById(R.id.btn_back_big);

        // The adapter is attached while the list is still empty, so the asynchronous response only
        // has to refill the list and notify.
        SelectItemAdapter2 adapter = new SelectItemAdapter2(assignees, this);
        this.assigneeList.setAdapter(adapter);
        loadAssignees();

        //给我们的ListView设置OnItemClick事件监听器
        assigneeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                SelectItem item = assignees.get(position);
                // Toggling flips the flag each tap, so a second tap on the same row deselects it
                // before the count is redone.
                item.setSelected(!item.getSelected());

                ((SelectItemAdapter2) assigneeList.getAdapter()).notifyDataSetChanged();

                updateSelectedCount();
            }
        });

        this.assigneeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Choosing another option only hides the list; selections stay in assignees and
                // are still collected by submitTask.
                if (checkId==R.id.rb_member) {
                    assigneeList.setVisibility(View.VISIBLE);
                }
                else {
                    assigneeList.setVisibility(View.GONE);
                }
            }
        });

        this.expectTimeEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker writes the chosen date into this field, and its text is later sent as
                // param_expectTime.
                AppUtils.showDatePicker(CustomizeTaskEditActivity.this, expectTimeEdit);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitTask(v);
            }
        });
        backButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void loadAssignees() {
        Map<String, String> param = new HashMap<String, String>();
        // Filters the user query by the logged-in user's department id; the other two flags narrow
        // the result further on the server side.
        param.put("param_depId", "" + ((MyApplication) getApplication()).getCurrentUser().getDepartment().getId());
        param.put("param_withoutGhsFlag", "true");
        param.put("param_inServiceFlag", "true");
        HttpUtil.enqueueRequest(
                getHttpClient(), "https://app.example/user/getList",
                param, this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String content) {
                        // A body that is not a JSON container is dropped without any message,
                        // leaving the previous list in place.
                        if (TextUtil.isJsonContainer(content)) {

                            JSONObject result = JSON.parseObject(content);

                            // Only a body carrying totalRecord is read as a user page; any other
                            // JSON object leaves the list unchanged.
                            if (result.containsKey("totalRecord")) {

                                JSONArray userArray = result.getJSONArray("data");

                                // Clearing before the loop keeps a repeated load from duplicating
                                // rows.
                                assignees.clear();
                                for (int i = 0; i < userArray.size(); i++) {

                                    JSONObject userItem = userArray.getJSONObject(i);
                                    // The label joins name and phone, so a user named A with phone
                                    // 123 shows as "A(123)".
                                    SelectItem user = new SelectItem(
                                            userItem.getInteger("id"),
                                            userItem.getString("name") + "(" + userItem.getString("mphone") + ")"
                                    );
                                    assignees.add(user);
                                }
                                ((SelectItemAdapter2) assigneeList.getAdapter()).notifyDataSetChanged();

                                ((RadioButton) findViewById(R.id.rb_member)).setText("特定人员（" + selectedCount + "/" + assignees.size() + "）");
                            }
                        }
                    }
                });
    }

    /**
     * Recounts from scratch on every call instead of adjusting by one, so the count cannot drift
     * from the flags; with 2 of 5 items selected the label shows 2/5.
     */
    private void updateSelectedCount() {
        selectedCount = 0;
        int userNum = assignees.size();

        for (SelectItem user : assignees) {
            if (user.getSelected()) {
                this.selectedCount++;
            }
        }

        ((RadioButton) findViewById(R.id.rb_member)).setText("特定人员（" + selectedCount + "/" + userNum + "）");
    }

    /**
     * Checks run in order: empty or blank content first, then member assignment with nothing
     * selected; the confirm dialog appears only when both pass, and field values are read inside
     * onConfirm, so they reflect the screen at confirmation time.
     */
    private void submitTask(final View v) {

        String content = getEditTextValue(R.id.edt_content);
        if (content.trim().equals("")) {
            showErrorAlertRes(R.string.ERROR_EMPTY_CONTENT);
        }
        else if (assigneeTypeGroup.getCheckedRadioButtonId()==R.id.rb_member
                && selectedCount==0) {
            showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
        } else {

            getEditTextValue(R.id.edt_content);
            showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
                public void onConfirm() {

                    Map<String, String> param = new HashMap<String, String>();
                    // Sends id -1, the same value the list screen puts on a task it creates.
                    param.put("id", "-1");
                    param.put("content", getEditTextValue(R.id.edt_content));
                    param.put("param_expectTime", getEditTextValue(R.id.dp_expect_time));
                    // The queue flag is true only when the group option is checked; any other
                    // choice sends false.
                    param.put("param_queueFlag", (assigneeTypeGroup.getCheckedRadioButtonId()==R.id.rb_group) ? "true" : "false");
                    String assigneeUsers = "";
                    for (SelectItem item : assignees) {
                        if (item.getSelected()) {
                            // Ids are joined with a trailing comma that is then cut off: ids 3 and
                            // 7 give "3,7,", which becomes "3,7". With none selected the value is
                            // an empty string.
                            assigneeUsers += item.getId() + ",";
                        }
                    }
                    if (assigneeUsers.endsWith(",")) {
                        assigneeUsers = assigneeUsers.substring(0, assigneeUsers.length() - 1);
                    }
                    param.put("param_assigneeUserIds", assigneeUsers);

                    // The loading dialog shown here is dismissed at the start of both callbacks.
                    showLoadingRes(R.string.MSG_SUBMIT);
                    HttpUtil.enqueueRequest(
                            getHttpClient(), "https://app.example/customizeTask/save",
                            param, CustomizeTaskEditActivity.this, new HttpUtil.HttpCallback() {
                                @Override
                                public void onError() {
                                    dismissLoading();
                                    showSystemError();
                                }

                                @Override
                                public void onSuccess(String content) {
                                    dismissLoading();

                                    // A non-JSON reply only dismisses the loading dialog and shows
                                    // nothing else.
                                    if (TextUtil.isJsonContainer(content)) {
                                        Gson gson = new Gson();
                                        JsonResult result = gson.fromJson(content, new TypeToken<JsonResult>() {
                                        }.getType());

                                        // A missing success field falls back to the generic
                                        // failure text, while an explicit false shows the server's
                                        // own message.
                                        if (result.getSuccess() != null) {
                                            if (result.getSuccess()) {
                                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                                    public void onConfirm() {
                                                        // RESULT_CHANGED makes the list screen reload from
                                                        // page 1 when this screen finishes.
                                                        setResult(ResultCode.RESULT_CHANGED);
                                                        finish();
                                                    }
                                                });
                                            } else {

                                                showErrorAlert(result.getMessage());
                                            }
                                        } else {
                                            showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                                        }
                                    }
                                }
                            }
                    );
                }
            });
        }
    }



}
