/*
 * Shows one attendance rule that is fetched from the server by its id. onCreate first hides the
 * four time-window sections. If the launching intent carries extras, it then posts the id. On a
 * JSON reply it parses a rule, writes the rule name and reveals each section whose flag is set,
 * filling in that section's three times. A failed request shows a system error, while a non-JSON
 * reply only dismisses the loading indicator and leaves every section hidden.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;

import com.melvoza.R;
import com.melvoza.model.AttendanceModule_Rule;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only screen for a single rule: no state is kept in fields, and everything happens inside
 * onCreate and its request callback.
 */
public class AttendanceRuleActivity extends BaseToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_rule);
        setToolbarTitle("");

        // All four sections start hidden, so none of them shows when there are no extras, when the
        // request fails or when the reply is not JSON; only the success callback can reveal them.
        findViewById(R.id.view_sm_am).setVisibility(View.GONE);
        findViewById(R.id.view_sm_pm).setVisibility(View.GONE);
        findViewById(R.id.view_wt_am).setVisibility(View.GONE);
        findViewById(R.id.view_wt_pm).setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the "id" key is absent, so a bundle without it still
            // sends a request, with id "0".
            int id = bundle.getInt("id");
            //加载考勤规则
            showLoading();

            Map<String, String> mapParam = new HashMap<>();
            // The parameter map holds only strings, so the id is concatenated into text; for
            // example 42 becomes "42".
            mapParam.put("id", "" + id);

            showLoading();
            HttpUtil.enqueueRequest(getHttpClient(), "https://www.attendance.example/attendanceModule/rule/get", mapParam, this, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    dismissLoading();
                    // Only a JSON container is parsed; any other reply ends here with the loading
                    // indicator dismissed and no message shown.
                    if (TextUtil.isJsonContainer(json)) {
                        AttendanceModule_Rule rule = JsonUtil.parseObject(json, AttendanceModule_Rule.class);
                        // The name is written before any section, so it appears even when every
                        // flag is false.
                        setTextViewText(R.id.val_rule_name, rule.getName());

                        // Each of the four blocks follows the same pattern: a true flag shows its
                        // section and fills normal start, normal end and late end, and a false
                        // flag leaves it hidden.
                        if (rule.getSm_am_flag()) {
                            findViewById(R.id.view_sm_am).setVisibility(View.VISIBLE);
                            setTextViewText(R.id.val_sm_am_normal_time_start, rule.getSm_am_state_normal_time_start());
                            setTextViewText(R.id.val_sm_am_normal_time_end, rule.getSm_am_state_normal_time_end());
                            setTextViewText(R.id.val_sm_am_late_time_end, rule.getSm_am_state_late_time_end());
                        } else {
                            findViewById(R.id.view_sm_am).setVisibility(View.GONE);
                        }

                        if (rule.getSm_pm_flag()) {
                            findViewById(R.id.view_sm_pm).setVisibility(View.VISIBLE);
                            setTextViewText(R.id.val_sm_pm_normal_time_start, rule.getSm_pm_state_normal_time_start());
                            setTextViewText(R.id.val_sm_pm_normal_time_end, rule.getSm_pm_state_normal_time_end());
                            setTextViewText(R.id.val_sm_pm_late_time_end, rule.getSm_pm_state_late_time_end());
                        } else {
                            findViewById(R.id.view_sm_pm).setVisibility(View.GONE);
                        }

                        if (rule.getWt_am_flag()) {
                            findViewById(R.id.view_wt_am).setVisibility(View.VISIBLE);
                            setTextViewText(R.id.val_wt_am_normal_time_start, rule.getWt_am_state_normal_time_start());
                            setTextViewText(R.id.val_wt_am_normal_time_end, rule.getWt_am_state_normal_time_end());
                            setTextViewText(R.id.val_wt_am_late_time_end, rule.getWt_am_state_late_time_end());
                        } else {
                            findViewById(R.id.view_wt_am).setVisibility(View.GONE);
                        }

                        if (rule.getWt_pm_flag()) {
                            findViewById(R.id.view_wt_pm).setVisibility(View.VISIBLE);
                            setTextViewText(R.id.val_wt_pm_normal_time_start, rule.getWt_pm_state_normal_time_start());
                            setTextViewText(R.id.val_wt_pm_normal_time_end, rule.getWt_pm_state_normal_time_end());
                            setTextViewText(R.id.val_wt_pm_late_time_end, rule.getWt_pm_state_late_time_end());
                        } else {
                            findViewById(R.id.view_wt_pm).setVisibility(View.GONE);
                        }

                        // The memo is fixed text written only after a parsed reply. It explains
                        // which intervals between the displayed times count as normal, as late, or
                        // as not allowed to sign in.
                        setTextViewText(R.id.val_memo,
                                "● 绿色时间之前不允许签到。\n" +
                                        "● 绿色时间与黄色时间之间签到状态为：正常。\n" +
                                        "● 黄色时间与红色时间之前签到状态为：迟到。\n" +
                                        "● 红色时间之后不允许签到。");
                    }
                }

                @Override
                public void onError() {
                    // The loading indicator is dismissed on failure too, so it never stays on
                    // screen after the request ends.
                    dismissLoading();
                    showSystemError();
                }
            });
        }
    }

}
