/*
 * Gathers document search conditions: a start and end date, a keyword, a release user and a
 * department. onCreate fills the department spinner from the app's departments and wires both date
 * fields to showDatePicker, which writes a picked date back into the field as yyyy-MM-dd. OK only
 * notifies the listener, so callers read the fields through the getters. When a department id was
 * passed, that department is preselected and the spinner locked.
 */
package com.melvoza.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import app.util.TextUtil;

public class DocumentSearchDialog extends BaseDialog {

    public Context context;
    /**
     * When non-null at onCreate, the department with this id is selected and the spinner disabled.
     */
    public Integer selectedDepartmentId;

    //region Controls
    public EditText startDateEdit;
    public EditText endDateEdit;
    public EditText keywordEdit;
    public EditText releaseUserEdit;
    public Spinner departmentSpinner;

    public Button backButton;
    public Button okButton;
    //endregion

    public OnOkListener listener;

    //region  数据
    public List items;
    //endregion

    public DocumentSearchDialog(Context context, Integer selectedDepartmentId) {
        super(context);

        this.context = context;
        this.selectedDepartmentId = selectedDepartmentId;
    }

    public interface OnOkListener {
        public void onOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_office_document_search_condition);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-M");

        items = new ArrayList();
        MyApplication app = (MyApplication) ((BaseActivity) context).getApplication();
        List tempItems = app.getDepartments();
        // A blank entry with id -1 goes first so the spinner can mean "no department". Because of
        // it, each department sits one position later than in getDepartments.
        items.add(new SelectItem(-1, ""));
        items.addAll(tempItems);

        departmentSpinner = (Spinner) findViewById(R.id.spinner_department);
        departmentSpinner.setAdapter(new SelectItemAdapter2(items, context));

        //region 日期选框
        startDateEdit = (EditText) findViewById(R.id.dp_startDate);
        endDateEdit = (EditText) findViewById(R.id.dp_endDate);
        releaseUserEdit = (EditText) findViewById(R.id.edt_release_user_name);
        keywordEdit = (EditText) findViewById(R.id.edt_keyword);

        // Both date fields share showDatePicker, which seeds the picker from that field's own
        // text.
        startDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateEdit);
            }
        });

        endDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endDateEdit);
            }
        });
        //endregion

        //region  确定按钮事件
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back_mini);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        //endregion

        //region 返回按钮事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the entered conditions for the next show() of this instance.
                hide();
            }
        });

        //endregion

        if (selectedDepartmentId != null) {
            selectDepartment(selectedDepartmentId);
        }
    }

    public EditText getEndDateField() {
        return endDateEdit;
    }

    public EditText getStartDateField() {
        return startDateEdit;
    }

    public EditText getKeywordField() {
        return keywordEdit;
    }

    public EditText getReleaseUserField() {
        return releaseUserEdit;
    }

    public Spinner getDepartmentSpinner() {
        return departmentSpinner;
    }

    /**
     * Matches by id, not position, so the blank -1 entry at position 0 is taken into account. Only
     * the first match is selected and locked; with no match, the spinner stays on position 0 and
     * enabled.
     */
    private void selectDepartment(Integer selectedDepartmentId) {
        for (int i = 0; i < items.size(); i++) {
            if (((SelectItem) items.get(i)).getId().equals(selectedDepartmentId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(false);
                break;
            }
        }
    }


    /**
     * 显示datetimepicker控件
     *
     * @param et
     */
    public final void showDatePicker(final EditText et) {
        // Same pattern is used to parse the field and to write the picked date, so a value this
        // method wrote parses back next time.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = et.getText().toString();
        Date date = null;

        // Blank text, or text that does not parse, opens the picker on today's date.
        if (TextUtil.isBlank(dateStr)) {
            date = new Date();
        } else {
            try {
                date = sdf.parse(dateStr);
            } catch (Exception ex) {
                date = new Date();
            }
        }
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // The listener is null because the date is written only by the custom positive button
        // below, which reads the values from getDatePicker.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this.getContext(), null,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        // DatePicker months are zero-based like Calendar's, so they pass to c.set
                        // unchanged: the third month is 2 here and is formatted as "03".
                        int dayOfMonth = datePicker.getDayOfMonth();

                        // getInstance carries the current time of day, but the pattern formats
                        // only year, month and day.
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, dayOfMonth);

                        et.setText(sdf.format(c.getTime()));
                    }
                });

        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Cancel leaves the field unchanged; it only prints to standard output.
                        System.out.println("BUTTON_NEGATIVE~~");
                    }
                });
        datePickerDialog.show();
    }

    public void setListener(OnOkListener listener) {
        this.listener = listener;
    }
}
