/*
 * Lets the user create a new account or edit an existing one, looked up by the username passed in
 * the launching intent. onCreate binds the form views and adapters, then either requests the
 * stored user record or builds a fresh User with id -1. In create mode the rule and role lists are
 * requested at once; in edit mode they are requested only after the user record arrives. Each list
 * callback fills its list and, for an existing user, reselects that user's stored rule or roles,
 * so the two loads may finish in either order. submitForm validates the fields, asks for
 * confirmation and posts every value as a form field; a successful save returns RESULT_CHANGED and
 * closes the screen.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.AttendanceModule_Rule;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.model.User;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.RoleSelectAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEditActivity extends BaseToolbarActivity {
    public Spinner spinnerDepartment,spinnerSex,attendanceRuleSpinner;
    public Switch inServiceSwitch, dailyReportSwitch, attendanceModuleSwitch;
    public EditText nameEdit, userNameEdit, mphoneEdit, qqEdit, addressEdit, emailEdit;
    public ListViewForScrollView rolesListView;
    /**
     * Holds SelectItem entries and is replaced in onCreate by the list the application object
     * supplies, so spinner position i matches departmentItems.get(i) when selectDepartment
     * searches it.
     */
    public List departmentItems = new ArrayList();
    public List sexItems = new ArrayList();
    /**
     * Filled only by loadAttendanceRules, which puts a blank entry with id -1 first to stand for
     * no rule; each successful response appends to this list.
     */
    public List attendanceRuleItems = new ArrayList();
    public User editingUser;

    /**
     * Value of the "username" intent extra, sent as the lookup key by loadUserByName.
     */
    public String targetUsername;
    public Button btnBack;
    /**
     * SelectItem roles read by roleAdapter, toggled by row clicks, counted by
     * refreshSelectedRoleCount and read by submitForm; loadRoles clears and refills it in place
     * and then notifies roleAdapter, which was built from this list.
     */
    public List roleItems = new ArrayList();
    public RoleSelectAdapter roleAdapter;
    /**
     * Recomputed from scratch by refreshSelectedRoleCount instead of being adjusted on each click.
     */
    public Integer selectedRoleCount = 0;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        setToolbarTitle("用户信息");

        spinnerDepartment = (Spinner) findViewById(R.id.spinner_department);
        spinnerSex = (Spinner) findViewById(R.id.spinner_sex);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        userNameEdit = (EditText) findViewById(R.id.edt_userName);
        mphoneEdit = (EditText) findViewById(R.id.edt_mphone);
        qqEdit = (EditText) findViewById(R.id.edt_qq);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        emailEdit = (EditText) findViewById(R.id.edt_email);


        inServiceSwitch = (Switch) findViewById(R.id.switch_inServiceFlag);
        dailyReportSwitch = (Switch) findViewById(R.id.switch_dailyReportFlag);
        attendanceModuleSwitch = (Switch) findViewById(R.id.switch_attendanceModuleFlag);
        attendanceRuleSpinner = (Spinner) findViewById(R.id.spinner_attendance_rule);
        // Read synchronously from the application object, so the department spinner is ready
        // before loadUserByName calls selectDepartment.
        departmentItems = ((MyApplication) getApplication()).getDepartments();
        final SelectItemAdapter2 departmentAdapter = new SelectItemAdapter2
                (departmentItems, UserEditActivity.this);
        spinnerDepartment.setAdapter(departmentAdapter);

        // The order matters: loadUserByName maps sex 1 to position 0 and sex 0 to position 1,
        // matching these two entries.
        sexItems.add(new SelectItem(1, "男"));
        sexItems.add(new SelectItem(0, "女"));
        final SelectItemAdapter2 sexAdapter = new SelectItemAdapter2
                (sexItems, UserEditActivity.this);
        spinnerSex.setAdapter(sexAdapter);
        rolesListView = (ListViewForScrollView)findViewById(R.id.lv_roles);
        roleAdapter = new RoleSelectAdapter(roleItems, UserEditActivity.this);
        rolesListView.setAdapter(roleAdapter);
        rolesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the model item itself, then redraws and recounts so the
                // label stays in step; submitForm reads these flags, not the list view.
                SelectItem item = (SelectItem) roleItems.get(position);
                item.setSelected(!item.getSelected());
                roleAdapter.notifyDataSetChanged();
                refreshSelectedRoleCount();
            }
        });


        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm(v);
            }
        });

        btnBack = (Button) findViewById(R.id.btn_fallback);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the roles label fetches the roles again; loadRoles clears the list, so
        // selections come back only for an existing user, through selectUserRoles.
        findViewById(R.id.lbl_roles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRoles();
            }
        });

        ScrollView sv = (ScrollView)findViewById(R.id.sv);
        AppUtils.takeFocusOnTouch(sv);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Any extras bundle selects edit mode; if it lacks "username", targetUsername is null.
        if(bundle!=null)
        {
            targetUsername = bundle.getString("username");
            loadUserByName();
        }
        else
        {
            //创建新用户
            editingUser = new User();
            // The id -1 marks an unsaved user: it is posted as the id on save, and the load
            // callbacks skip reselecting a rule and roles for it.
            editingUser.setId(-1);
            loadAttendanceRules(); //加载规则，顺便加载所有角色
            loadRoles();
        }

    }

    private void submitForm(View v)
    {

        String name = nameEdit.getText().toString();
        String username = userNameEdit.getText().toString();
        String mphone = mphoneEdit.getText().toString();

        // The spinners return their SelectItem, so these ids come straight from the adapter lists;
        // sex is 1 or 0.
        Integer sex = ((SelectItem)spinnerSex.getSelectedItem()).getId();
        String email = emailEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        String address = addressEdit.getText().toString();

        boolean inServiceFlag = inServiceSwitch.isChecked();
        boolean attendanceModuleFlag = attendanceModuleSwitch.isChecked();
        boolean dailyReportFlag = dailyReportSwitch.isChecked();
        Integer department_id = ((SelectItem)spinnerDepartment.getSelectedItem()).getId();
        Object selectedRule = attendanceRuleSpinner.getSelectedItem();
        // A spinner with no adapter yet returns null, which is treated like the blank entry: both
        // give -1.
        Integer attendanceModule_Rule_id = selectedRule == null ? -1 : ((SelectItem)selectedRule).getId();
        String role_ids = "";
        for (Object roleItem : roleItems) {
            SelectItem role = (SelectItem) roleItem;
            if(role.getSelected()) //说明该角色被选中
            {
                role_ids += role.getId() + ",";
            }
        }

        // Drops the trailing comma: selecting roles 3 and 7 builds "3,7," and sends "3,7"; with no
        // role selected an empty string is sent.
        String selectedRoleIds = role_ids.isEmpty() ? "" : role_ids.substring(0, role_ids.length() - 1);
        //验证
        if (TextUtil.isBlank(name)) {
            showErrorAlert("姓名不能为空！");
            return;
        }
        if (TextUtil.isBlank(userNameEdit.getText().toString())) {
            showErrorAlert("用户名不能为空！");
            return;
        }
        if (TextUtil.isBlank(mphoneEdit.getText().toString())) {
            showErrorAlert("手机号不能为空！");
            return;
        }
        // Counting attendance requires a real rule; the blank entry or a rule spinner that never
        // got an adapter gives -1 and is rejected here.
        if (attendanceModuleFlag && attendanceModule_Rule_id == -1) {
            showErrorAlert("当计入考勤时需要关联签到规则！");
            return;
        }

        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                showLoadingRes(R.string.MSG_SUBMIT);

                Map<String, String> postData = new HashMap<>();
                // Every value is sent as a string; numbers and flags are converted by joining them
                // with "", so a new user posts id "-1" and a flag posts "true" or "false".
                postData.put("id", "" + editingUser.getId());
                postData.put("department.id", "" + department_id);
                postData.put("name", name);
                postData.put("username", username);

                postData.put("sex", "" + sex);
                postData.put("mphone", mphone);
                postData.put("qq", qq);
                postData.put("email", email);
                postData.put("address", address);
                postData.put("inServiceFlag", "" + inServiceFlag);
                postData.put("dailyReportFlag", "" + dailyReportFlag);
                postData.put("attendanceModuleFlag", "" + attendanceModuleFlag);

                // The rule key is left out entirely when no rule is chosen, rather than being sent
                // as -1.
                if (attendanceModule_Rule_id != -1) {
                    postData.put("attendanceModule_Rule.id", "" + attendanceModule_Rule_id);
                }

                postData.put("role_ids", selectedRoleIds);



                HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/user/save", postData,
                        UserEditActivity.this,
                        new HttpUtil.HttpCallback() {
                            @Override
                            public void onError() {
                                dismissLoading();
                                showSystemError();
                            }

                            @Override
                            public void onSuccess(String data) {
                                System.out.println("ret:" + data);
                                dismissLoading();
                                // When the reply reports failure, its own message is shown and the
                                // form stays open for correction.
                                JsonResult result = TextUtil.parseResult(data);
                                if (result.getSuccess()) {
                                    showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // RESULT_CHANGED tells the launching screen that data
                                            // changed; the screen closes only after the success
                                            // alert is confirmed.
                                            setResult(ResultCode.RESULT_CHANGED);
                                            finish();
                                        }
                                    });


                                } else {
                                    showErrorAlert(result.getMessage());
                                }
                            }
                        });
            }
        });
    }

    public final void loadAttendanceRules()
    {
        //加载考勤规则，用于填充考勤计入规则下拉控件
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/attendanceModule/rule/getList", null,
                UserEditActivity.this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Replies that are not JSON are ignored, leaving the rule spinner without
                        // an adapter, so submitForm then sees a null rule.
                        if (TextUtil.isJsonContainer(data)) {
                            JSONObject jObj = JSON.parseObject(data);
                            Long totalRecord = jObj.getLong("totalRecord");
                            Gson gson = new GsonBuilder()
                                    .setDateFormat("yyyy-MM-dd HH:mm")
                                    .create();
                            // The reply is an object whose "data" array holds the rules; Gson
                            // parses that array using the minute-precision date pattern set above.
                            String arrStr = jObj.getJSONArray("data").toString();
                            List<AttendanceModule_Rule> rules = gson.fromJson(arrStr, new TypeToken<List<AttendanceModule_Rule>>() {
                            }.getType());
                            // Putting the blank id -1 entry first makes position 0, the spinner's
                            // default, mean no rule.
                            attendanceRuleItems.add(new SelectItem(-1, ""));
                            for (AttendanceModule_Rule rule : rules) {
                                SelectItem item = new SelectItem(rule.getId(), rule.getName());
                                attendanceRuleItems.add(item);

                            }

                            attendanceRuleSpinner.setAdapter(new SelectItemAdapter2(attendanceRuleItems, UserEditActivity.this));
                            ((RoleSelectAdapter)rolesListView.getAdapter()).notifyDataSetChanged();
                            // Reselecting needs the adapter set just above, so it runs in this
                            // callback rather than right after the user record loads.
                            if (editingUser != null && editingUser.getId() != -1) {
                                selectAttendanceRule();

                            }
                        }



                    }
                });
    }

    public final void loadRoles() {
        // The loading indicator is dismissed in both callbacks, on error and on success.
        showLoading();
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/role/getAllSubRole", null,
                UserEditActivity.this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String data) {
                        dismissLoading();
                        System.out.println("list_roles初始size:" + roleItems.size());
                        if (TextUtil.isJsonContainer(data)) {
                            JSONArray jArray = JSON.parseArray(data);
                            System.out.println("共" + jArray.size() + "个角色");
                            // Clearing first makes repeated loads, such as a tap on the roles
                            // label, replace the entries rather than duplicate them.
                            roleItems.clear();
                            for (int i=0;i< jArray.size();i++) {
                                JSONObject timeItem = jArray.getJSONObject(i);
                                SelectItem role = new SelectItem(
                                        timeItem.getInteger("id"),
                                        timeItem.getString("name"));
                                // The ename is kept because selectUserRoles matches a user's roles
                                // by this string, not by id.
                                role.setEname(timeItem.getString("ename"));
                                System.out.println("添加" + role.getEname());
                                roleItems.add(role);
                            }
                            System.out.println("刷新数据");
                            roleAdapter.notifyDataSetChanged();
                            System.out.println("重置高度");
                            refreshSelectedRoleCount();
                            // For an existing user the stored roles are marked again after every
                            // reload, since the freshly built items start unselected.
                            if (editingUser != null && editingUser.getId() != -1) {
                                System.out.println("加载特殊用户角色");
                                selectUserRoles();

                            }
                        }
                        else
                        {
                            System.out.println("非角色json");
                        }
                    }
                });
    }


    /**
     * 根据用户名加载用户信息，编辑模式下
     */
    public final void loadUserByName()
    {
        Map<String ,String> postData = new HashMap<>();
        postData.put("username",targetUsername);
        HttpUtil.enqueueRequest(getHttpClient(), "https://www.company.example/user/getByUserName", postData,
                UserEditActivity.this,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String data) {
                        System.out.println(data);
                        if (TextUtil.isJsonContainer(data)) {
                            // The whole reply is mapped onto User; from here editingUser holds the
                            // stored id, which submitForm posts back.
                            editingUser = new Gson().fromJson(data, new TypeToken<User>(){}.getType());

                            // The departments are already in place from onCreate, so the
                            // department can be selected immediately, unlike the rule and roles.
                            selectDepartment();
                            nameEdit.setText(editingUser.getName());
                            userNameEdit.setText(editingUser.getUsername());
                            mphoneEdit.setText(editingUser.getMphone());
                            addressEdit.setText(editingUser.getAddress());
                            emailEdit.setText(editingUser.getEmail());
                            qqEdit.setText(editingUser.getQq());

                            //性别
                            if(editingUser.getSex() == 1)
                            {
                                // Sex 1 selects the first spinner entry and sex 0 the second; any
                                // other value leaves the spinner where it was.
                                spinnerSex.setSelection(0);
                            }
                            else if(editingUser.getSex() == 0)
                            {
                                spinnerSex.setSelection(1);
                            }

                            inServiceSwitch.setChecked(editingUser.getInServiceFlag());
                            dailyReportSwitch.setChecked(editingUser.getDailyReportFlag());
                            attendanceModuleSwitch.setChecked(editingUser.getAttendanceModuleFlag());
                            // Rules and roles are requested only now, so their callbacks find
                            // editingUser set and reselect its values.
                            loadAttendanceRules();
                            loadRoles();
                        }
                        else
                        {
                            showSystemError();
                        }
                    }
                });
    }

    public final void selectAttendanceRule()
    {
        // Selects the first entry whose id equals the user's rule id; with no match the spinner
        // stays on the blank entry at position 0.
        for (int i = 0; i< attendanceRuleItems.size();i++) {
            SelectItem item = (SelectItem) attendanceRuleItems.get(i);
            // Ids are compared with equals rather than ==, because boxed Integers outside the
            // small cached range are distinct objects even when their values are equal.
            if (item.getId().equals(editingUser.getAttendanceModule_Rule_id())) {
                attendanceRuleSpinner.setSelection(i);

                break;
            }
        }
    }

    public final void selectDepartment()
    {
        for (int i=0;i<departmentItems.size();i++) {
            SelectItem item = (SelectItem) departmentItems.get(i);

            // With no matching department the spinner keeps its current selection, the first entry
            // on a fresh adapter.
            if (item.getId().equals(editingUser.getDepartment().getId())) {
                spinnerDepartment.setSelection(i);

                break;
            }
        }
    }

    public final void selectUserRoles()
    {
        // Each list entry whose ename equals one of the user's role strings is marked; this loop
        // only sets flags and never clears one.
        for (String role : editingUser.getStr_roles()) {
            for (int i=0;i<roleItems.size();i++) {
                SelectItem item = (SelectItem) roleItems.get(i);
                if (role.equals(item.getEname())) {
                    item.setSelected(true);
                }
            }
        }
        roleAdapter.notifyDataSetChanged();
        refreshSelectedRoleCount();
    }
    public final void refreshSelectedRoleCount()
    {
        System.out.println("刷新角色选择");
        // Reset before counting, because the method is called after every toggle, load and
        // reselection.
        selectedRoleCount = 0;
        int totalRolesCount = roleItems.size();
        for (Object roleItem : roleItems) {
            SelectItem item = (SelectItem) roleItem;
            if (item.getSelected()) {
                selectedRoleCount++;
            }
        }
        // For two of five roles selected the label reads "（2/5）".
        setTextViewText(R.id.lbl_rolesQuantity, "（" + selectedRoleCount + "/" + totalRolesCount + "）");
    }
}
