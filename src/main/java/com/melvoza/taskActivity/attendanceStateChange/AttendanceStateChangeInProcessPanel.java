/*
 * One screen that serves three flows for a single attendance record, chosen by the "action" extra
 * in onCreate. With "new" the user picks a replacement state and a reason and posts a change
 * request. With "task" a reviewer accepts or refuses, and with "viewTask" the record is only read.
 * Every flow first fetches the record through loadAttendance, which fills the shared attendance
 * field that the button handlers later read. Accepting or refusing makes two requests in order:
 * the review call, then submitTask to close the workflow task. Any success that changes data sets
 * RESULT_CHANGED and finishes.
 */
package com.melvoza.taskActivity.attendanceStateChange;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.model.AttendanceModule_Attendance;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.raphets.roundimageview.RoundImageView;

import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * The activity is driven entirely by its intent extras. Without a bundle or an "action" key, no
 * record is loaded and the submit, accept and refuse buttons stay as the layout defines them.
 */
public class AttendanceStateChangeInProcessPanel extends BaseToolbarActivity {
    public String action;  // new/task/viewTask
    public Integer attendanceId;   // 由前个页面传入，查询后刷新
    public Boolean isTask = false; // 是否是待办任务；此 panel 兼容“申请变更考勤”“审核考勤”（任务待办）以及“查看审核”

    /**
     * Stays null until the fetch in loadAttendance succeeds with a JSON body. The submit, accept
     * and refuse handlers all read its id, so they depend on that fetch having finished first.
     */
    public AttendanceModule_Attendance attendance;

    public RoundImageView headerImage;
    public TextView nameView;
    public TextView dateView;
    public TextView timeTypeView;
    public TextView stateView;
    public TextView timeView;
    public TextView memoView;
    /**
     * The container for the state spinner and reason input, hidden in both task modes so that only
     * a requester can edit.
     */
    public View changeApplyView;
    public Spinner stateSpinner;
    /**
     * A raw list of SelectItem. Index 0 is a placeholder whose id of -1 means nothing is chosen.
     */
    public List selectItems;
    public EditText memoEdit;

    public Button submitButton;    // 申请变更考勤
    public Button acceptButton;    // 通过（审核通过）
    public Button refuseButton;    // 不通过（审核不通过）
    public Button backBigButton;    // 返回

    /**
     * Set only for the "task" and "viewTask" actions. The accept and refuse handlers take its id
     * and taskDfKey to complete the workflow step.
     */
    public MyTask task;
    /**
     * True only for "viewTask". In that mode the accept and refuse buttons are hidden, so the
     * screen is read-only.
     */
    public Boolean isViewTask = false;

    /**
     * Formats the attendance date for display.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");
    /**
     * Formats the clock-in time as 24-hour hours and minutes, so a time of 8:05 pm shows as
     * "20:05".
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Stamps the apply and review times inside the composed memo text.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners are wired before the extras are read. The load that follows runs
        // asynchronously, so the buttons are usable while it is still in flight.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_state_change_in_process_panel);

        headerImage = findViewById(R.id.img_header);
        nameView = findViewById(R.id.val_name);
        dateView = findViewById(R.id.val_attendacne_date);
        timeTypeView = findViewById(R.id.val_time_type);
        stateView = findViewById(R.id.val_state);
        timeView = findViewById(R.id.val_attendacne_time);
        memoView = findViewById(R.id.val_memo);

        changeApplyView = findViewById(R.id.view_change_apply);
        stateSpinner = findViewById(R.id.spinner_state_need_change);
        memoEdit = findViewById(R.id.edt_memo);
        submitButton = findViewById(R.id.btn_submit);
        acceptButton = findViewById(R.id.btn_accept);
        refuseButton = findViewById(R.id.btn_refuse);
        backBigButton = findViewById(R.id.btn_back_big);

        // Only states 1, 4, 5 and 6 can be requested. The late, unsigned and transfer states (2, 3
        // and 7) appear only when an existing record is displayed.
        selectItems = new ArrayList();
        selectItems.add(new SelectItem(-1, ""));
        selectItems.add(new SelectItem(1, "正常"));
        selectItems.add(new SelectItem(4, "请假"));
        selectItems.add(new SelectItem(5, "休假"));
        selectItems.add(new SelectItem(6, "出差"));
        stateSpinner.setAdapter(new SelectItemAdapter2(selectItems, this));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read at click time. The placeholder at index 0 is selected by
                // default, so a user who never touches the spinner gets the -1 error below.
                int statusId = ((SelectItem) stateSpinner.getSelectedItem()).getId();
                if (statusId == -1) {
                    showErrorAlert("请选择需要变更的考勤状态！");
                    return;
                }

                // The reason is trimmed before the blank check and sent trimmed, so input made
                // only of spaces is rejected.
                String memo = memoEdit.getText().toString().trim();
                if (TextUtil.isBlank(memo)) {
                    showErrorAlert("原因描述不能为空！");
                    return;
                }

                // Keeps an explicit reference to the activity, because inside the anonymous
                // callbacks "this" is the listener.
                AttendanceStateChangeInProcessPanel panel = AttendanceStateChangeInProcessPanel.this;
                panel.showAskDialog("确认提交审核？", new BaseActivity.ConfirmCallback() {
                    // 确认变更
                    @Override
                    public void onConfirm() {
                        // Every value is sent as a string, which is why the ids are concatenated
                        // onto "".
                        Map map = new HashMap<>();
                        map.put("id", "" + attendance.getId());
                        map.put("stateNeedChange", "" + statusId);
                        map.put("memo", memo);

                        // The loading indicator is dismissed in both callbacks, so a failed
                        // request does not leave the screen blocked.
                        showLoading();
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/attendance/changeApply", map, panel, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String body) {
                                dismissLoading();
                                // On success the user must acknowledge the alert. Only then are
                                // RESULT_CHANGED and finish applied, letting the calling screen
                                // know it should refresh.
                                JsonResult jsonResult = TextUtil.parseResult(body);
                                if (jsonResult.getSuccess()) {
                                    panel.showAlertThen("提交成功！", new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });


        // The accept flow is: confirm, post the review, then complete the task with result
        // "accept". The task is completed only if the review call reports success.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceStateChangeInProcessPanel panel =
                        AttendanceStateChangeInProcessPanel.this;
                panel.showAskDialog("确认通过？", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Only the record id goes to the review endpoint. The accept or refuse
                        // decision reaches the server through p_S_reviewresult in the later task
                        // completion.
                        Map map = new HashMap<>();
                        map.put("id" , "" + attendance.getId());

                        showLoading();
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/attendance/review", map, panel, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String body) {
                                dismissLoading();
                                JsonResult jsonResult = TextUtil.parseResult(body);
                                if (jsonResult.getSuccess()) {
                                    // 审核成功后，将审核结果 p_S_reviewresult 提交给待办任务以完成流程
                                    Map taskParams = new HashMap();
                                    // The id and taskDfKey identify which workflow task to
                                    // complete. Both come from the MyTask passed in through the
                                    // "myTask" extra.
                                    taskParams.put("id", task.getId());
                                    taskParams.put("taskDfKey", task.getTaskDfKey());
                                    taskParams.put("p_S_reviewresult", "accept");
                                    submitTask(task, taskParams);
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        // Mirrors the accept flow step for step. The only differences are the prompt text and the
        // "refuse" value sent as p_S_reviewresult.
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceStateChangeInProcessPanel panel =
                        AttendanceStateChangeInProcessPanel.this;
                panel.showAskDialog("确认不通过？", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map map = new HashMap<>();
                        map.put("id" , "" + attendance.getId());

                        showLoading();
                        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/attendance/review", map, panel, new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String body) {
                                dismissLoading();
                                System.out.println(body +"------------------------");
                                JsonResult jsonResult = TextUtil.parseResult(body);
                                if (jsonResult.getSuccess()) {
                                    Map taskParams = new HashMap();
                                    taskParams.put("id", task.getId());
                                    taskParams.put("taskDfKey", task.getTaskDfKey());
                                    // The literal "refuse" goes to the task engine as the review
                                    // result and selects the rejection branch of the workflow.
                                    taskParams.put("p_S_reviewresult", "refuse");
                                    submitTask(task, taskParams);
                                } else {
                                    showErrorAlert(jsonResult.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        });

        // Behaves exactly like the system back key, so it returns without setting a result.
        backBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any action value other than the three recognised ones leaves every button visible and
        // loads nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("action")) {
            action = bundle.getString("action");
            if (action.equals("new")) {
                setToolbarTitle("申请变更考勤");
                acceptButton.setVisibility(View.GONE);
                refuseButton.setVisibility(View.GONE);
                // Bundle.getInt returns 0 when the "id" key is absent, so loadAttendance would
                // then request record 0.
                attendanceId = bundle.getInt("id");
                loadAttendance(attendanceId);
            } else if (action.equals("task") || action.equals("viewTask")) {
                submitButton.setVisibility(View.GONE);
                changeApplyView.setVisibility(View.GONE);
                isTask = action.equals("task");
                isViewTask = action.equals("viewTask");
                this.task = (MyTask) bundle.get("myTask");
                // The title joins the workflow name and the task name with " - ".
                setToolbarTitle(task.getDfName() + " - " + task.getTaskName());
                loadAttendance(task.getBusinessObject().getId());

                // The buttons are set explicitly in both branches, so this code decides their
                // visibility rather than the layout.
                if (isTask) {
                    acceptButton.setVisibility(View.VISIBLE);
                    refuseButton.setVisibility(View.VISIBLE);
                } else {
                    acceptButton.setVisibility(View.GONE);
                    refuseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Completes the workflow task by posting programParams unchanged. Its task argument is not
     * read in the body, so callers must put the id and taskDfKey into the map themselves.
     */
    public final void submitTask(MyTask task, Map programParams) {
        AttendanceStateChangeInProcessPanel panel = this;
        // Shows the loading indicator with a string resource rather than the default used by the
        // other requests.
        panel.showLoadingRes(R.string.MSG_SUBMIT);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/mytask/complete", programParams, panel, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String body) {
                dismissLoading();
                JsonResult jsonResult = TextUtil.parseResult(body);
                // Success is acknowledged the same way as a change request: an alert, then
                // RESULT_CHANGED and finish inside the alert's callback.
                if (jsonResult.getSuccess()) {
                    panel.showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            setResult(ResultCode.RESULT_CHANGED);
                            finish();
                        }
                    });
                } else {
                    showErrorAlert(jsonResult.getMessage());
                }
            }
        });
    }

    /**
     * Fetches one record by id and fills every read-only view from it. A non-JSON body leaves the
     * form untouched and the attendance field unchanged, with no error shown.
     */
    public final void loadAttendance(Integer id) {
        showLoading();
        Map map = new HashMap<>();
        map.put("id", "" + id);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/attendance/get", map, this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String body) {
                dismissLoading();

                System.out.println(body);

                // Guards the parse, so a body such as an HTML error page is silently skipped
                // instead of being fed to the JSON parser.
                if (TextUtil.isJsonContainer(body)) {
                    attendance = JsonUtil.parseObject(body, AttendanceModule_Attendance.class);
                    // 显示到表单

                    AppUtils.loadUserHead(AttendanceStateChangeInProcessPanel.this, attendance.getUser(), headerImage);
                    // Assumes the record always carries a user, because both the avatar and the
                    // name read getUser() without a null check.
                    nameView.setText(attendance.getUser().getName());

                    // Each state code gets its own label and a matching text colour and border
                    // drawable. Codes 4 to 7 all share the blue styling.
                    switch (attendance.getState()) {
                        case 1:
                            stateView.setText("正常");
                            stateView.setTextColor(getResources().getColor(R.color.colorGreen, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_green, getTheme()));
                            break;

                        case 2:
                            stateView.setText("迟到");
                            stateView.setTextColor(getResources().getColor(R.color.colorOrange, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_orange, getTheme()));
                            break;

                        case 3:
                            stateView.setText("未签");
                            stateView.setTextColor(getResources().getColor(R.color.colorRed, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_red, getTheme()));
                            break;

                        case 4:
                            stateView.setText("请假");
                            stateView.setTextColor(getResources().getColor(R.color.colorBlue, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_blue, getTheme()));
                            break;

                        case 5:
                            stateView.setText("休假");
                            stateView.setTextColor(getResources().getColor(R.color.colorBlue, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_blue, getTheme()));
                            break;

                        case 6:
                            stateView.setText("出差");
                            stateView.setTextColor(getResources().getColor(R.color.colorBlue, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_blue, getTheme()));
                            break;

                        case 7:
                            stateView.setText("调动");
                            stateView.setTextColor(getResources().getColor(R.color.colorBlue, getTheme()));
                            stateView.setBackground(getResources().getDrawable(R.drawable.label_with_border_blue, getTheme()));
                            break;

                        // An unknown code only clears the label text. Any colour and background
                        // set earlier are left as they were.
                        default:
                            stateView.setText("");
                            break;
                    }

                    // The attendance date is formatted without a null check, unlike the clock-in
                    // time below.
                    dateView.setText(dateFormat.format(attendance.getAttendanceDate()));
                    // A timeType of 1 shows the morning label. Every other value, including 2 or
                    // any other code, shows the afternoon label.
                    timeTypeView.setText(attendance.getTimeType() == 1 ? "上午" : "下午");

                    // A record with no clock-in time, such as an unsigned one, shows an empty time
                    // field instead of failing to format.
                    if (attendance.getAttendanceTime() != null) {
                        timeView.setText(timeFormat.format(attendance.getAttendanceTime()));
                    } else {
                        timeView.setText("");
                    }

                    // A change-apply time marks that a change was requested. The memo then becomes
                    // a history line: apply time, old state → requested state, and the reason.
                    if (attendance.getChangeApplyTime() != null) {
                        String memo =
                                dateTimeFormat.format(attendance.getChangeApplyTime())
                                        + " 申请变更考勤状态："
                                        + AttendanceModule_Attendance.getStateDisplay(attendance.getStateOld())
                                        + " → "
                                        + AttendanceModule_Attendance.getStateDisplay(attendance.getStateNeedChange())
                                        + "，描述："
                                        + attendance.getMemo()
                                ;

                        // A reviewer is present only after review, and then the reviewer's name,
                        // the review time and the activity name are appended. The review time is
                        // assumed to be set whenever a reviewer is set.
                        if (attendance.getReviewer() != null) {
                            memo +=
                                    " " + attendance.getReviewer().getName() + " 在 "
                                    + dateTimeFormat.format(attendance.getReviewTime())
                                    + " 进行审核，审核结果："
                                    + attendance.getActName();
                        }
                        memoView.setText(memo);
                        memoView.setVisibility(View.VISIBLE);
                    } else {
                        // With no change request, a plain memo is shown only when it is not blank.
                        // Otherwise the row is hidden entirely.
                        if (TextUtil.isBlank(attendance.getMemo())) {
                            memoView.setVisibility(View.GONE);
                        } else {
                            memoView.setText(attendance.getMemo());
                            memoView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }
}
