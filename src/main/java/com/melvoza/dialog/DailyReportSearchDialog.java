/*
 * Search-condition dialog for daily reports, with department, month, user and keyword fields. It
 * only collects input; the caller reads the widgets through the getters when OkListener or
 * CountListener fires. Departments come from the application's cached list, with a blank id -1
 * entry first, and months are built locally. Users are fetched from the backend, filtered by
 * department, whenever a real department is picked. A department id passed to the constructor
 * preselects that department and locks its spinner.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import app.adapter.SelectItemAdapter2;
import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportSearchDialog extends BaseDialog {
    private Context context;
    /**
     * Null means no department is fixed. Otherwise onCreate tries to preselect and lock this
     * department.
     */
    private Integer departmentId;
    private Spinner monthSpinner, userSpinner, departmentSpinner;
    private EditText keywordEdit;
    private Button okButton, countButton, backButton;
    /**
     * Raw lists that back the spinner adapters. users is refilled in place so its adapter keeps
     * the same reference.
     */
    private List months, users, departments;
    private DailyReportSearchDialog.OkListener okListener;
    private DailyReportSearchDialog.CountListener countListener;
    /**
     * Linear search by id. A match selects that department and disables the spinner, and onCreate
     * reads that disabled state afterwards. With no match, the spinner stays enabled at its
     * current position.
     */
    private void selectDepartment(Integer depId){
        for (int i = 0; i < departments.size(); i++) {
            SelectItem item= (SelectItem)departments.get(i);
            if (item.getId().equals(depId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(false);
                break;
            }
        }
    }
    public EditText getKeywordEdit(){
        return keywordEdit;
    }

    public Spinner getDepartmentSpinner() {
        return departmentSpinner;
    }

    public Spinner getMonthSpinner() {
        return monthSpinner;
    }

    public Spinner getUserSpinner() {
        return userSpinner;
    }

    /**
     * If no department is selected, or the blank id -1 entry is, depId is left out and users from
     * every department are requested. The other two parameters are always sent.
     */
    private void loadUsers(){
        Map<String,String> requestParam=new HashMap<>();
        SelectItem department= (SelectItem) departmentSpinner.getSelectedItem();
        if(department!=null && !department.getId().equals(-1)){
            requestParam.put("param_depId",""+department.getId());
        }
        requestParam.put("param_dailyReportFlag","true");
        requestParam.put("param_inServiceFlag","true");
        HttpUtil.enqueueRequest(AppUtils.getHttpClient(context),"https://www.backend.example/user/getList", requestParam, (BaseActivity) context, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // A response that is not JSON, or that has no totalRecord, leaves the user list as
                // it was.
                if(TextUtil.isJsonContainer(data)) {
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(data);
                    if (obj.containsKey("totalRecord")) {
                        JSONArray array = obj.getJSONArray("data");
                        users.clear();
                        // The rebuilt list starts with a blank id -1 entry, matching the blank
                        // department entry.
                        users.add(new SelectItem(-1, " "));
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // The label is the name followed by the phone in parentheses; for
                            // example, name A with mphone 123 shows as "A(123)".
                            SelectItem item = new SelectItem(object.getInteger("id"), object.getString("name") + "(" + object.getString("mphone") + ")");
                            users.add(item);
                        }
                        SelectItemAdapter2 adapter= (SelectItemAdapter2) userSpinner.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    public void setOkListener(DailyReportSearchDialog.OkListener listener){
        okListener=listener;
    }

    public void setCountListener(DailyReportSearchDialog.CountListener listener){
        countListener=listener;
    }

    public DailyReportSearchDialog(Context context,Integer depId) {
        super(context);
        this.context=context;
        this.departmentId=depId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_report_search_condition);

        // In each month item the short form is the id and the full form is the shown label.
        SimpleDateFormat monthFormatFull=new SimpleDateFormat("yyyy年M月");
        SimpleDateFormat monthFormatShort=new SimpleDateFormat("yyyy-M");

        departments = new ArrayList();
        // The cast requires the context to be a BaseActivity whose application is MyApplication.
        List<SelectItem> required= ((MyApplication) ((BaseActivity) context).getApplication()).getDepartments();
        // The blank id -1 entry sits at index 0, so the spinner starts with no department chosen.
        departments.add(new SelectItem(-1,""));
        departments.addAll(required);
        departmentSpinner =findViewById(R.id.spinner_department);
        departmentSpinner.setAdapter(new SelectItemAdapter2(departments,context));
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectItem item= (SelectItem) departments.get(position);
                // Choosing the blank entry does not reload users, so the list keeps whatever was
                // loaded for the previous choice.
                if(!item.getId().equals(-1)){
                    loadUsers();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        months = new ArrayList();
        // The first month entry is blank with an empty id, so no month is picked at first.
        months.add(new SelectItem("", " "));
        Calendar c = Calendar.getInstance();
        Date d=new Date();
        months.add(new SelectItem(monthFormatShort.format(d), monthFormatFull.format(d)));
        // This gives 13 real months, newest first: the current month, then the 12 before it.
        // Calendar.add rolls the year over, so one month before January is December of the
        // previous year.
        for (int i = 0; i < 12; i++) {
            c.add(Calendar.MONTH, -1);
            d = c.getTime();
            months.add(new SelectItem(monthFormatShort.format(d), monthFormatFull.format(d)));
        }

        monthSpinner =findViewById(R.id.spinner_month);
        monthSpinner.setAdapter(new SelectItemAdapter2(months,context));

        //人员
        users=new ArrayList();
        userSpinner =findViewById(R.id.spinner_user);
        userSpinner.setAdapter(new SelectItemAdapter2(users,context));

        keywordEdit=findViewById(R.id.edt_keyword);
        okButton=findViewById(R.id.btn_ok);
        backButton=findViewById(R.id.btn_back_mini);
        countButton=findViewById(R.id.btn_count);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okListener!=null) {
                    okListener.onSubmit();
                }
            }
        });
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countListener!=null) {
                    countListener.onSubmit();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the chosen values, so reopening the dialog shows the last conditions.
                hide();
            }
        });
        // With a department id, users load through the selection listener once setSelection takes
        // effect. Without one, or when it matches no department, all users load directly.
        if(departmentId!=null){
            selectDepartment(departmentId);
            if(departmentSpinner.isEnabled()){
                loadUsers();
            }
        }else{
            loadUsers();
        }
    }

    public interface OkListener {
        void onSubmit();
    }

    public interface CountListener {
        void onSubmit();
    }
}
