/*
 * Shows one user-state time-span record inside a workflow task and lets the reviewer accept or
 * refuse it. onCreate reads the launching intent's extras, stores the task and calls loadDetail,
 * which fetches the record and fills the views. Accept and refuse share one chain: a confirmation
 * dialog, then a review request for the loaded record, then completeTask with the reviewer's
 * choice, which ends the activity. The record field is written only by loadDetail and read by both
 * button handlers, so the review steps depend on the detail load having succeeded first.
 */
package com.melvoza.taskActivity.userStateTimequantum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.UserStateTimequantum;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.raphets.roundimageview.RoundImageView;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * The activity's views are filled only after the asynchronous detail request returns; until then
 * they keep whatever the layout defines.
 */
public class UserStateTimequantumInProcessPanel extends BaseToolbarActivity {

    /**
     * Set in loadDetail's success callback; the accept and refuse handlers read its id, so it must
     * be loaded before either review chain runs.
     */
    private UserStateTimequantum userStateTimequantum;

    private RoundImageView headerImage;
    private TextView nameText;
    private TextView releaseTimeText;
    private TextView dateStartText;
    private TextView dateEndText;
    private TextView stateText;
    private TextView memoText;
    private Button acceptButton;
    private Button refuseButton;
    private Button backButton12;

    /**
     * Comes from the "myTask" extra; its id and workflow key are what completeTask submits, and
     * its business object's id selects the record to load.
     */
    private MyTask task;
    /**
     * True only when the action extra is "task", which is the one case where the accept and refuse
     * buttons are made visible.
     */
    private Boolean taskMode = false;
    private Boolean viewTaskMode = false;

    /**
     * The day-only pattern is used for the start and end dates, which get a half-day label
     * appended; the minute-precision pattern is used for the release time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_state_time_quantum_in_process_panel);

        headerImage = (RoundImageView) findViewById(R.id.img_header);
        nameText = (TextView) findViewById(R.id.val_name);
        releaseTimeText = (TextView) findViewById(R.id.val_release_time);
        dateStartText = (TextView) findViewById(R.id.val_date_start);
        dateEndText = (TextView) findViewById(R.id.val_date_end);
        stateText = (TextView) findViewById(R.id.val_state);
        memoText = (TextView) findViewById(R.id.val_memo);
        acceptButton = (Button) findViewById(R.id.btn_accept);
        refuseButton = (Button) findViewById(R.id.btn_refuse);
        backButton12 = (Button) findViewById(R.id.btn_back_big);

        // Accept and refuse differ only in the dialog text and in the review result value passed
        // to completeTask.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAskDialog("确认通过？", new BaseActivity.ConfirmCallback() {
                    public void onConfirm() {
                        // The review request carries just the record id; the accept-or-refuse
                        // decision is not sent here.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", userStateTimequantum.getId() + "");
                        showLoading();
                        // Completing the task waits for this review call to succeed, so a failed
                        // review leaves the task open.
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/userStateTimequantum/review", params, UserStateTimequantumInProcessPanel.this, new HttpUtil.HttpCallback() {
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            public void onSuccess(String resp) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(resp);
                                if (result.getSuccess()) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id", task.getId());
                                    params.put("taskDfKey", task.getTaskDfKey());
                                    // "accept" is the only value that tells the workflow this path
                                    // was taken, because the review request itself was the same
                                    // for both buttons.
                                    params.put("p_S_reviewresult", "accept");
                                    // Builds a fresh map rather than reusing the review
                                    // parameters, since the task endpoint expects the task's id
                                    // and key, not the record's id.
                                    completeTask(task, params);
                                } else {
                                    showErrorAlert(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        refuseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAskDialog("确认不通过？", new BaseActivity.ConfirmCallback() {
                    public void onConfirm() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Same single-id payload as the accept path.
                        params.put("id", userStateTimequantum.getId() + "");
                        showLoading();
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/userStateTimequantum/review", params, UserStateTimequantumInProcessPanel.this, new HttpUtil.HttpCallback() {
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            public void onSuccess(String resp) {
                                dismissLoading();
                                JsonResult result = TextUtil.parseResult(resp);
                                if (result.getSuccess()) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("id", task.getId());
                                    params.put("taskDfKey", task.getTaskDfKey());
                                    // The refuse counterpart of the accept branch, with "refuse"
                                    // as the review result.
                                    params.put("p_S_reviewresult", "refuse");
                                    completeTask(task, params);
                                } else {
                                    showErrorAlert(result.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        backButton12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        Bundle data = intent.getExtras();

        // With no extras or no action key, nothing is loaded and the title is left unset.
        if (data != null && data.containsKey("action")) {
            action = data.getString("action");
            // Any other action value is ignored entirely, as if the key were missing.
            if (action.equals("task") || action.equals("viewTask")) {
                taskMode = action.equals("task");
                viewTaskMode = action.equals("viewTask");
                // Casting the extra assumes the caller put a MyTask object under "myTask"; a
                // missing extra would make the next line fail.
                task = (MyTask) data.get("myTask");
                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());
                // The record id is taken from the task's business object, not from the task's own
                // id.
                loadDetail(task.getBusinessObject().getId());
                // In "viewTask" mode the buttons are hidden, so the page is read-only.
                if (taskMode) {
                    this.acceptButton.setVisibility(View.VISIBLE);
                    this.refuseButton.setVisibility(View.VISIBLE);
                } else {
                    this.acceptButton.setVisibility(View.GONE);
                    this.refuseButton.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the loading indicator, requests the record by id and, on a JSON response, parses it
     * and writes every detail view; a response that is not a JSON container only dismisses the
     * loader and changes nothing.
     */
    public final void loadDetail(Integer id) {
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // The Integer id is sent as text; a null id would become the string "null".
        params.put("id", id + "");
        HttpUtil.enqueueRequest(this.getHttpClient(), "https://www.server.example/userStateTimequantum/get", params, this, new HttpUtil.HttpCallback() {
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            public void onSuccess(String resp) {
                dismissLoading();
                System.out.println(resp);
                if (TextUtil.isJsonContainer(resp)) {
                    userStateTimequantum = JsonUtil.parseObject(resp, UserStateTimequantum.class);
                    AppUtils.loadUserHead(UserStateTimequantumInProcessPanel.this, userStateTimequantum.getUser(), headerImage);
                    nameText.setText(userStateTimequantum.getUser().getName());
                    releaseTimeText.setText(dateTimeFormat.format(userStateTimequantum.getReleaseTime()));
                    // Codes 1 through 7 each map to a fixed label; any other code, for example 0
                    // or 8, clears the field.
                    switch (userStateTimequantum.getState()) {
                        case 1:
                            stateText.setText("正常");
                            break;
                        case 2:
                            stateText.setText("迟到");
                            break;
                        case 3:
                            stateText.setText("未签");
                            break;
                        case 4:
                            stateText.setText("请假");
                            break;
                        case 5:
                            stateText.setText("休假");
                            break;
                        case 6:
                            stateText.setText("出差");
                            break;
                        case 7:
                            stateText.setText("调动");
                            break;
                        default:
                            stateText.setText("");
                    }
                    // Half-day type 1 is the morning, anything else the afternoon
                    dateStartText.setText(dateFormat.format(userStateTimequantum.getDateStart()) + " " + (userStateTimequantum.getDateStartType() == 1 ? "上午" : "下午"));
                    // Applies the same half-day rule as the start date: an end type of 1 gives the
                    // morning label, and 2 or any other value gives the afternoon label.
                    dateEndText.setText(dateFormat.format(userStateTimequantum.getDateEnd()) + " " + (userStateTimequantum.getDateEndType() == 1 ? "上午" : "下午"));
                    // A blank memo hides the field instead of showing an empty row.
                    if (!TextUtil.isBlank(userStateTimequantum.getMemo())) {
                        memoText.setText(userStateTimequantum.getMemo());
                        memoText.setVisibility(View.VISIBLE);
                    } else {
                        memoText.setVisibility(View.GONE);
                    }


                }
            }
        });
    }


    /**
     * Submits the given parameters to the task-complete endpoint under a submit message; the
     * myTask argument itself is not read, since everything needed is already in params.
     */
    private void completeTask(MyTask myTask, Map<String, String> params) {
        showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(this.getHttpClient(), "https://www.server.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            public void onSuccess(String resp) {
                dismissLoading();
                JsonResult result = TextUtil.parseResult(resp);
                // On success the activity finishes only after the user dismisses the success
                // alert.
                if (result.getSuccess()) {
                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback() {
                        public void onConfirm() {
                            // RESULT_CHANGED lets the launching screen know the task list changed
                            // and should refresh.
                            setResult(ResultCode.RESULT_CHANGED.intValue());
                            finish();
                        }
                    });

                } else {
                    // On failure the activity stays open with the server's message, so the user
                    // can retry; the earlier review request is not undone.
                    showErrorAlert(result.getMessage());
                }
            }
        });
    }

}
