/*
 * Collects customer search conditions from a department spinner, a state spinner, a customer type
 * spinner and a name field, then notifies a ConfirmListener when OK is tapped. onCreate fills the
 * lists, binds one adapter per spinner and wires the buttons. If a department id was given, it
 * also preselects and locks that department. Callers read the conditions through the getters,
 * which work only after onCreate has run.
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

public class CustomerSearchDialog extends BaseDialog {
    public Context context;
    public Spinner departmentSpinner;
    public Spinner stateSpinner;
    public Spinner customerTypeSpinner;
    public EditText customerNameInput;
    public Button okButton;
    public Button backButton;
    public ConfirmListener confirmListener;
    public List<SelectItem> departments;
    public List<SelectItem> states;
    public List<SelectItem> customerTypes;
    /**
     * Department to preselect and lock; null leaves the spinner editable at the placeholder.
     */
    public Integer departmentId;

    public CustomerSearchDialog(Context context, Integer deptId) {
        super(context);
        this.context = context;
        this.departmentId = deptId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer_search_condition);

        states = new ArrayList<>();
        departments = new ArrayList<>();
        // The state list starts with an empty key and label, followed by the keys "true" and
        // "false".
        states.add(new SelectItem("", ""));
        states.add(new SelectItem("true", "白名单"));
        states.add(new SelectItem("false", "黑名单"));
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        MyApplication application = (MyApplication)((BaseActivity)this.context).getApplication();
        List<SelectItem> departments = application.getDepartments();
        // The -1 placeholder goes in first, so position 0 means no department. The local
        // departments list shadows this field.
        this.departments.add(new SelectItem(-1, ""));
        this.departments.addAll(departments);
        // The list returned by getSiteTypes is bound as is, with no placeholder added.
        this.customerTypes = application.getSiteTypes();

        this.departmentSpinner = (Spinner)findViewById(R.id.spinner_department);
        this.stateSpinner = (Spinner)findViewById(R.id.spinner_state);
        this.customerTypeSpinner = (Spinner)findViewById(R.id.spinner_customer_type);
        this.customerNameInput = (EditText)findViewById(R.id.edt_customer_name);

        SelectItemAdapter2 departmentAdapter = new SelectItemAdapter2(this.departments, this.context);
        this.departmentSpinner.setAdapter(departmentAdapter);
        SelectItemAdapter2 stateAdapter = new SelectItemAdapter2(states, this.context);
        this.stateSpinner.setAdapter(stateAdapter);
        SelectItemAdapter2 customerTypeAdapter = new SelectItemAdapter2(this.customerTypes, this.context);
        this.customerTypeSpinner.setAdapter(customerTypeAdapter);

        this.okButton = (Button)findViewById(R.id.btn_ok);
        this.backButton = (Button)findViewById(R.id.btn_back_mini);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CustomerSearchDialog.this.confirmListener != null)
                    CustomerSearchDialog.this.confirmListener.onConfirm();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only hides the dialog and never calls the listener.
                CustomerSearchDialog.this.hide();
            }
        });

        if(departmentId != null) {
            selectDepartment(departmentId);
        }
    }

    public Spinner getDepartmentSpinner() {
        return this.departmentSpinner;
    }

    public Spinner getCustomerTypeSpinner() {
        return this.customerTypeSpinner;
    }

    public Spinner getStateSpinner() {
        return this.stateSpinner;
    }

    public String getCustomerName() {
        // Returns the raw text, which is empty when nothing was typed; no trimming is done.
        return this.customerNameInput.getText().toString();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Linear search by id. A match selects the row and disables the spinner, while no match leaves
     * it unchanged and enabled.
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
