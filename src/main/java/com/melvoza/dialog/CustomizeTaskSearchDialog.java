/*
 * Collects search conditions for customized tasks: a department, a process stage and free text.
 * onCreate builds both spinner lists with a leading placeholder, binds the adapters and wires OK
 * to the ConfirmListener and Back to hide(). It also preselects and locks a department when one
 * was passed in. Callers read the choices through getDepartmentSpinner, getProcessStageSpinner and
 * getContent once the dialog has been created.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SelectItemAdapter2;

public class CustomizeTaskSearchDialog extends BaseDialog {
    public Context context;
    public Spinner departmentSpinner;
    public Spinner processStageSpinner;
    public EditText contentInput;
    public Button okButton;
    public Button backButton;
    public ConfirmListener confirmListener;
    public List<SelectItem> departments;
    public List<SelectItem> processStages;
    public Integer departmentId;

    public CustomizeTaskSearchDialog(Context context, Integer deptId) {
        super(context);
        this.context = context;
        this.departmentId = deptId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customize_task_search_condition);

        departments = new ArrayList<>();
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        MyApplication application = (MyApplication) ((BaseActivity) this.context).getApplication();
        List<SelectItem> departments = application.getDepartments();
        // Index 0 holds a -1 placeholder, so the spinner's initial row means no department.
        this.departments.add(new SelectItem(-1, ""));
        this.departments.addAll(departments);

        processStages = new ArrayList<>();
        List<SelectItem> processStages = application.getCustomizeTaskStages();
        // The stage placeholder has an empty string key, while the department placeholder uses -1.
        // A caller checking for "nothing chosen" therefore looks for an empty key here and for -1
        // on departments.
        this.processStages.add(new SelectItem("", ""));
        this.processStages.addAll(processStages);

        this.departmentSpinner = (Spinner)findViewById(R.id.spinner_department);
        this.processStageSpinner = (Spinner)findViewById(R.id.spinner_lcjd);
        this.contentInput = (EditText)findViewById(R.id.edt_content);

        this.departmentSpinner.setAdapter(new SelectItemAdapter2(this.departments, this.context));
        this.processStageSpinner.setAdapter(new SelectItemAdapter2(this.processStages, this.context));

        this.okButton = (Button)findViewById(R.id.btn_ok);
        this.backButton = (Button)findViewById(R.id.btn_back_mini);

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK does not close the dialog; the listener decides what happens next.
                if(CustomizeTaskSearchDialog.this.confirmListener != null)
                    CustomizeTaskSearchDialog.this.confirmListener.onConfirm();
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomizeTaskSearchDialog.this.hide();
            }
        });

        // Runs after the adapter is bound, because selectDepartment moves the spinner's selection
        // by index.
        if(departmentId != null) {
            selectDepartment(departmentId);
        }
    }

    public Spinner getDepartmentSpinner() {
        return this.departmentSpinner;
    }

    public Spinner getProcessStageSpinner() { return this.processStageSpinner; }

    public String getContent() {
        // Raw text, empty when nothing was entered.
        return this.contentInput.getText().toString();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Finds the first department whose id equals deptId, selects it and disables the spinner;
     * without a match nothing changes.
     */
    private void selectDepartment(Integer deptId) {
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
