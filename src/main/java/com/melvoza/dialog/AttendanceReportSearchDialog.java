/*
 * Builds a search form for attendance reports with a department spinner and a month spinner, and
 * notifies a ConfirmListener when OK is tapped. onCreate fills both lists, binds their adapters
 * and wires the buttons. When a department id was passed to the constructor, it also preselects
 * and locks that department. Callers read the selection through getDepartmentSpinner and
 * getMonthSpinner once the dialog has been created.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.adapter.SelectItemAdapter2;

public class AttendanceReportSearchDialog extends BaseDialog {

    public Context context;
    public Spinner departmentSpinner;
    public Spinner monthSpinner;
    public Button okButton;
    public Button backButton;
    public ConfirmListener confirmListener;

    /**
     * Department to preselect and lock; null leaves the spinner editable at the empty placeholder.
     */
    public Integer departmentId;
    public List<SelectItem> departments;
    public List<SelectItem> months;

    public AttendanceReportSearchDialog(Context context, Integer deptId) {
        super(context);
        this.context = context;
        this.departmentId = deptId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attendance_report_search_condition);
        // fmt gives the label shown and fmt1 the key. M is not zero-padded, so the seventh month
        // appears as 7 in both.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年M月");
        SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-M");
        departments = new ArrayList<>();
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        MyApplication application = (MyApplication) ((BaseActivity) context).getApplication();
        List<SelectItem> departments = application.getDepartments();
        // The local departments list shadows the field. The field gets the -1 placeholder first,
        // so index 0 means no department chosen.
        this.departments.add(new SelectItem(-1, ""));
        this.departments.addAll(departments);
        departmentSpinner = (Spinner) findViewById(R.id.spinner_department);
        departmentSpinner.setAdapter(new SelectItemAdapter2(this.departments, context));
        // Current month followed by the twelve months before it
        months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        months.add(new SelectItem(fmt1.format(date), fmt.format(date)));
        for(int i = 0; i < 12; ++i) {
            // Calendar.add pins the day to the last valid day of the shorter month instead of
            // rolling over. From day 31 the result is therefore still exactly one calendar month
            // back, and all thirteen entries stay consecutive.
            calendar.add(Calendar.MONTH, -1);
            date = calendar.getTime();
            months.add(new SelectItem(fmt1.format(date), fmt.format(date)));
        }
        monthSpinner = (Spinner)findViewById(R.id.spinner_month);
        monthSpinner.setAdapter(new SelectItemAdapter2(months, context));
        okButton = (Button)findViewById(R.id.btn_ok);
        backButton = (Button)findViewById(R.id.btn_back_mini);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AttendanceReportSearchDialog.this.confirmListener != null)
                    AttendanceReportSearchDialog.this.confirmListener.onConfirm();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceReportSearchDialog.this.hide();
            }
        });

        if(departmentId != null) {
            selectDepartment(departmentId);
        }
    }

    public Spinner getDepartmentSpinner() {
        return this.departmentSpinner;
    }

    public Spinner getMonthSpinner() {
        return this.monthSpinner;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Linear search by id. On a match it selects that row and disables the spinner so the user
     * cannot change it. With no match the spinner keeps its selection and stays enabled. It uses
     * departmentSpinner, so it works only after onCreate.
     */
    public final void selectDepartment(Integer deptId) {
        for(int i = 0; i < departments.size(); ++i) {
            SelectItem item = departments.get(i);
            if(item.getId().equals(deptId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(false);
                break;
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
