/*
 * Search-condition dialog for extinguisher reports, with department and region spinners and text
 * fields for customer name, address, number and phone. The caller reads them through the getters
 * when SubmitListener fires. Departments come from the application cache behind a leading id -1
 * entry. Selecting any department, that entry included, fetches its regions on a background thread
 * and rebuilds the region list behind its own id -1 entry.
 */
package com.melvoza.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.activity.BaseActivity;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import app.adapter.SelectItemAdapter2;
import app.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtinguisherReportSearchDialog extends BaseDialog {
    private Context context;
    private Spinner departmentSpinner;
    private Spinner regionSpinner;
    private EditText customerNameEdit;
    private EditText addressEdit;
    private EditText numEdit;
    private EditText mphoneEdit;
    private Button okButton, backButton;
    private List departments, regions;
    private SubmitListener okListener;

    /**
     * Appends to departments without clearing first, so it runs once, from onCreate after the
     * adapter is attached. notifyDataSetChanged then shows the new entries.
     */
    private void loadDepartments(){
        List required = ((MyApplication) ((BaseActivity) context).getApplication()).getDepartments();
        departments.add(new SelectItem(-1,"全部网点"));
        departments.addAll(required);
        SelectItemAdapter2 adapter= (SelectItemAdapter2) departmentSpinner.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void loadRegions(final Integer departmentId){
        AsyncTask task=new AsyncTask<String,String,String>(){
            public String requestRegions(final String... param){
                // The body is a form-encoded string; department 5 gives "param_dep_id=5", and the
                // leading entry sends "-1".
                String parames="param_dep_id="+String.valueOf(departmentId);
                return HttpUtil.sendRequest("https://www.backend.example/departmentRegion/getList","POST",parames);
            }
            public void handleRegions(String result){
                super.onPostExecute(result);
                // An empty response leaves the region list unchanged.
                if(!result.equals("")){
                    //解析，一般就是json
                    JSONObject obj = null;
                    try {
                        obj =new JSONObject(result);
                        // A reply without totalRecord, or one that fails to parse, leaves the
                        // regions as they were; parse errors are only printed.
                        if(obj.has("totalRecord")){
                            org.json.JSONArray array=obj.getJSONArray("data");
                            // The list is cleared and rebuilt in place, so each fetch replaces the
                            // regions of the previous department.
                            regions.clear();
                            regions.add(new SelectItem(-1,"全部区块"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                SelectItem item=new SelectItem(object.getInt("id"),object.getString("name"));
                                regions.add(item);
                            }
                            SelectItemAdapter2 adapter= (SelectItemAdapter2) regionSpinner.getAdapter();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread, so the blocking sendRequest call stays off the UI
                // thread.
                return requestRegions(params);
            }
            @Override
            protected void onPostExecute(String result){
                // Runs back on the UI thread, which is where the list and its adapter can be
                // changed.
                handleRegions(result);
            }
        };
        // No parameters are passed; the department id comes from the captured final argument.
        task.execute(new String[0]);
    }
    public EditText getCustomerNameEdit(){
        return customerNameEdit;
    }
    public EditText getAddressEdit(){
        return addressEdit;
    }

    public EditText getNumEdit() {
        return numEdit;
    }

    public EditText getMphoneEdit() {
        return mphoneEdit;
    }

    public Spinner getDepartmentSpinner() {
        return departmentSpinner;
    }

    public Spinner getRegionSpinner() {
        return regionSpinner;
    }

    public void setOkListener(SubmitListener listener){
        okListener=listener;
    }

    public ExtinguisherReportSearchDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extinguisher_abnormal_report_search_condition);

        departments = new ArrayList();
        regions= new ArrayList();
        departmentSpinner =findViewById(R.id.spinner_department);
        regionSpinner=findViewById(R.id.spinner_department_region);

        SelectItemAdapter2 adapter=new SelectItemAdapter2(departments,context);
        departmentSpinner.setAdapter(adapter);
        departmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Every selection starts a new fetch, and each reply replaces the region list when
               // it arrives.
               loadRegions(((SelectItem) departments.get(position)).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SelectItemAdapter2 regionAdapter=new SelectItemAdapter2(regions,context);
        regionSpinner.setAdapter(regionAdapter);

        // Called after the listener and the region adapter exist, so a selection caused by filling
        // the list finds both ready.
        loadDepartments();

        customerNameEdit=findViewById(R.id.edt_customer_name);
        addressEdit=findViewById(R.id.edt_address);
        numEdit=findViewById(R.id.edt_num);
        mphoneEdit=findViewById(R.id.edt_mphone);

        okButton=findViewById(R.id.btn_ok);
        backButton=findViewById(R.id.btn_back_mini);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(okListener!=null) {
                    okListener.onSubmit();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the entered values for the next show.
                hide();
            }
        });
    }

    public interface SubmitListener {
        void onSubmit();
    }
}
