/*
 * Collects percentage search conditions: a number field, a department, three flag spinners
 * (settlement, dispatch, receive) and an owner spinner. Choosing a real department POSTs its id in
 * the background and refills the owner list with that department's yewuyuan users. Choosing the
 * blank -1 entry empties the owner list without a request. With a user passed in, the user's
 * department is selected and locked, and once the owners load, that user is selected and locked
 * too. OK only notifies the listener, and callers read the values through the getters.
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
import com.melvoza.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SelectItemAdapter2;
import app.util.HttpUtil;

public class PercentageSearchDialog extends BaseDialog {

    public Context context;
    /**
     * When non-null, getDepartment() must return non-null, since onCreate reads its id.
     */
    public User user;

    //region Controls
    public EditText numberEdit;
    public Spinner departmentSpinner;
    public Spinner settlementSpinner;
    public Spinner dispatchSpinner;
    public Spinner receiveSpinner;
    public Spinner ownerSpinner;

    public Button backButton;
    public Button okButton;
    //endregion

    public OnOkListener listener;

    //region  数据
    public List departmentItems;
    public List settlementItems;
    public List dispatchItems;
    public List receiveItems;
    public List ownerItems;
    //endregion

    public PercentageSearchDialog(Context context, User user) {
        super(context);

        this.context = context;
        this.user = user;
    }

    public EditText getNumberEdit() {
        return numberEdit;
    }

    public Spinner getDepartmentSpinner() {
        return departmentSpinner;
    }

    public Spinner getDispatchSpinner() {
        return dispatchSpinner;
    }

    public Spinner getSettlementSpinner() {
        return settlementSpinner;
    }

    public Spinner getOwnerSpinner() {
        return ownerSpinner;
    }

    public Spinner getReceiveSpinner() {
        return receiveSpinner;
    }


    public interface OnOkListener {
        public void onOk();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_percentage_search_condition);

        departmentSpinner = (Spinner) findViewById(R.id.spinner_department);
        settlementSpinner = (Spinner) findViewById(R.id.spinner_jiesuan_flag);
        dispatchSpinner = (Spinner) findViewById(R.id.spinner_dispatch_flag);
        receiveSpinner = (Spinner) findViewById(R.id.spinner_receive_flag);
        ownerSpinner = (Spinner) findViewById(R.id.spinner_owner);
        numberEdit = (EditText) findViewById(R.id.edt_num);

        departmentItems = new ArrayList<>();
        settlementItems = new ArrayList<>();
        dispatchItems = new ArrayList<>();
        receiveItems = new ArrayList<>();
        ownerItems = new ArrayList<>();

        // The blank -1 entry at position 0 shifts each department one position later than in
        // getDepartments.
        departmentItems.add(new SelectItem(-1, ""));
        MyApplication app = (MyApplication) ((BaseActivity) context).getApplication();
        List tempItems = app.getDepartments();
        departmentItems.addAll(tempItems);
        departmentSpinner.setAdapter(new SelectItemAdapter2(departmentItems, context));

        // Each flag list puts the blank entry with id "" first, then "true" and "false", so
        // position 0 is the unset value.
        settlementItems.add(new SelectItem("", ""));
        settlementItems.add(new SelectItem("true", "已结算"));
        settlementItems.add(new SelectItem("false", "未结算"));
        settlementSpinner.setAdapter(new SelectItemAdapter2(settlementItems, context));

        dispatchItems.add(new SelectItem("", ""));
        dispatchItems.add(new SelectItem("true", "已发放"));
        dispatchItems.add(new SelectItem("false", "未发放"));
        dispatchSpinner.setAdapter(new SelectItemAdapter2(dispatchItems, context));

        receiveItems.add(new SelectItem("", ""));
        receiveItems.add(new SelectItem("true", "已领取"));
        receiveItems.add(new SelectItem("false", "未领取"));
        receiveSpinner.setAdapter(new SelectItemAdapter2(receiveItems, context));

        // Starts empty; only loadOwners fills it, and the blank department entry clears it.
        ownerSpinner.setAdapter(new SelectItemAdapter2(ownerItems, context));

        departmentSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        ((SelectItemAdapter2) ownerSpinner.getAdapter()).notifyDataSetChanged();
                        //region 当更改部门时，加载人员列表
                        SelectItem changedItem = (SelectItem) departmentItems.get(position);
                        Integer depId = changedItem.getId();

                        // The -1 blank entry never triggers a request; it clears the owners and
                        // notifies the adapter.
                        if (depId != -1) {
                            loadOwners(depId);
                        } else {
                            ownerItems.clear();
                            ((SelectItemAdapter2) ownerSpinner.getAdapter()).notifyDataSetChanged();
                        }
                        //endregion
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // The listener is registered before this call, so the programmatic selection also triggers
        // loadOwners for the user's department. If that id is not in the list, nothing is selected
        // or locked.
        if (user != null) {
            selectDepartment(user.getDepartment().getId(), true);
        }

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
                hide();
            }
        });

        //endregion
    }

    /**
     * POSTs in the background, e.g. departmentId 7 sends "roleCode=yewuyuan&param_depId=7". The
     * result is applied on the UI thread in onPostExecute.
     */
    public final void loadOwners(final Integer departmentId) {
        //加载所选部门下角色为 yewuyuan 的用户
        AsyncTask<String, String, String> getData = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String params2 = "roleCode=yewuyuan&param_depId=" + String.valueOf(departmentId);

                String responseStr = HttpUtil.sendRequest("https://www.fire-service.example/user/getUsersByDepartmentAndRole", "POST", params2);

                return responseStr;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A response for a department that is no longer selected is ignored.
                int selected = departmentSpinner.getSelectedItemPosition();
                if (selected < 0 || !departmentId.equals(((SelectItem) departmentItems.get(selected)).getId())) {
                    return;
                }

                System.out.println(result);
                if (!result.equals("")) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.has("totalRecord")) {
                            JSONArray ja = jo.getJSONArray("data");

                            // Rebuilt with a blank -1 entry first, so a reply with two users gives
                            // three entries and position 0 means no owner.
                            ownerItems.clear();

                            ownerItems.add(new SelectItem(-1, ""));
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsonObject = ja.getJSONObject(i);

                                SelectItem item = new SelectItem(jsonObject.getInt("id"), jsonObject.getString("name"));
                                ownerItems.add(item);
                            }
                            ((SelectItemAdapter2) ownerSpinner.getAdapter()).notifyDataSetChanged();

                            //region  选中传入的用户
                            if (user != null) {
                                for (int i = 0; i < ownerItems.size(); i++) {
                                    if (((SelectItem) ownerItems.get(i)).getId().equals(user.getId())) {
                                        ownerSpinner.setSelection(i);
                                        ownerSpinner.setEnabled(false);
                                        break;
                                    }
                                }
                            }
                            //endregion
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        getData.execute();
    }

    /**
     * Passing true locks the spinner and false leaves it enabled, because the flag is negated into
     * setEnabled. Only the first matching id is used; with no match, neither the selection nor the
     * enabled state changes.
     */
    public void selectDepartment(Integer selectedDepartmentId, Boolean enableAdapter) {
        for (int i = 0; i < departmentItems.size(); i++) {
            if (((SelectItem) departmentItems.get(i)).getId().equals(selectedDepartmentId)) {
                departmentSpinner.setSelection(i);
                departmentSpinner.setEnabled(!enableAdapter);
                break;
            }
        }
    }

    public void setListener(OnOkListener listener) {
        this.listener = listener;
    }
}
