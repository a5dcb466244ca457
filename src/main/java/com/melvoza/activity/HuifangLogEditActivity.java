/*
 * Edits one follow-up log. On start it fetches the log by the id in the intent extras, fills the
 * spinners and text fields from it, and then fetches the log's abnormal items into a list. The log
 * type decides which inputs are shown, and only type 1 shows and requires the three situation
 * spinners. Abnormal items are added locally through a dialog with id -1 and removed through
 * DeleteItemAction, and all of these share the abnormalItems list behind the list view's adapter.
 * Submitting checks the selections, asks for confirmation, and posts the form plus the serialized
 * items to the save endpoint.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.dialog.AbnormalItemAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherAbnormalItem;
import com.melvoza.model.LeaseExtinguisherHuifangLog;
import com.melvoza.model.PageList;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AbnormalItemAdapter;
import app.adapter.SelectItemAdapter2;

import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Keeps the form state in public fields so that DeleteItemAction and DeleteItemResponse can reach
 * the item list, the list view and the loading and alert helpers.
 */
public class HuifangLogEditActivity extends BaseToolbarActivity {
    public TextView lblSituationPushMsg;
    public TextView lblSituationLogistics;
    public TextView lblSituationServiceAttitude;
    public Spinner spinnerSituationPushMsg;
    public Spinner spinnerSituationLogistics;
    public Spinner spinnerSituationServiceAttitude;
    public EditText edtQuestionAndResult;
    public EditText edtCommentsAndSuggestions;
    public Spinner spinnerResult;

    /**
     * Each option list starts with a placeholder of id -1 at position 0, followed by ids 1 and 2
     * at positions 1 and 2, so a stored value can be used directly as a spinner position.
     */
    public List<SelectItem> situationPushMsgOptions;
    public List<SelectItem> situationLogisticsOptions;
    public List<SelectItem> serviceAttitudeOptions;
    public List<SelectItem> resultOptions;
    public Button btnAddAbnormalItem;
    public ListViewForScrollView lvAbnormalItem;
    /**
     * Backs the AbnormalItemAdapter. It is only changed in place (add, remove, clear, addAll) and
     * never reassigned, and each change is followed by notifyDataSetChanged so the list view
     * redraws.
     */
    public List<LeaseExtinguisherAbnormalItem> abnormalItems;

    /**
     * Created once and reused for every add. Its confirm handler hides it only after an item is
     * accepted, so a rejected entry leaves the dialog open.
     */
    public AbnormalItemAddDialog extinguisherDialog;

    /**
     * Set only when the extras contain "id". It is the log id sent to the get and save requests
     * and to the abnormal item list request.
     */
    public Long huifangLogId;
    /**
     * Stays null until the get request succeeds. validateAndSubmit does nothing while it is null,
     * and its type decides which fields are checked.
     */
    public LeaseExtinguisherHuifangLog huifangLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huifang_log_edit);
        setToolbarTitle("回访/报障/巡检/出巡");

        situationPushMsgOptions = new ArrayList<>();
        // The -1 placeholder lets validation detect a missing choice and lets submission leave the
        // parameter out.
        situationPushMsgOptions.add(new SelectItem(-1, ""));
        situationPushMsgOptions.add(new SelectItem(1, "收到"));
        situationPushMsgOptions.add(new SelectItem(2, "未收到"));

        situationLogisticsOptions = new ArrayList<>();
        situationLogisticsOptions.add(new SelectItem(-1, ""));
        situationLogisticsOptions.add(new SelectItem(1, "及时"));
        situationLogisticsOptions.add(new SelectItem(2, "不及时"));

        serviceAttitudeOptions = new ArrayList<>();
        serviceAttitudeOptions.add(new SelectItem(-1, ""));
        serviceAttitudeOptions.add(new SelectItem(1, "满意"));
        serviceAttitudeOptions.add(new SelectItem(2, "不满意"));

        resultOptions = new ArrayList<>();
        resultOptions.add(new SelectItem(-1, ""));
        resultOptions.add(new SelectItem(1, "正常"));
        resultOptions.add(new SelectItem(2, "异常"));

        btnAddAbnormalItem = findViewById(R.id.btn_add_abnormal_item);

        lblSituationPushMsg = findViewById(R.id.lbl_situation_push_msg);
        lblSituationLogistics = findViewById(R.id.lbl_situation_logistics);
        lblSituationServiceAttitude = findViewById(R.id.lbl_situation_service_attitude);

        spinnerSituationPushMsg = findViewById(R.id.spinner_situation_push_msg);
        spinnerSituationPushMsg.setAdapter(new SelectItemAdapter2(situationPushMsgOptions, HuifangLogEditActivity.this));

        spinnerSituationLogistics = findViewById(R.id.spinner_situation_logistics);
        spinnerSituationLogistics.setAdapter(new SelectItemAdapter2(situationLogisticsOptions, HuifangLogEditActivity.this));

        spinnerSituationServiceAttitude = findViewById(R.id.spinner_situation_service_attitude);
        spinnerSituationServiceAttitude.setAdapter(new SelectItemAdapter2(serviceAttitudeOptions, HuifangLogEditActivity.this));

        edtQuestionAndResult = findViewById(R.id.edt_question_and_result);
        edtCommentsAndSuggestions = findViewById(R.id.edt_comments_and_suggestions);

        spinnerResult = findViewById(R.id.spinner_result);
        spinnerResult.setAdapter(new SelectItemAdapter2(resultOptions, HuifangLogEditActivity.this));
        // Shows the add button and the abnormal item list only while the selected result has id 2.
        // Any other choice, including the placeholder, hides both.
        spinnerResult.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectItem item = resultOptions.get(position);
                btnAddAbnormalItem.setVisibility(item.getId() == 2 ? View.VISIBLE : View.GONE);
                lvAbnormalItem.setVisibility(item.getId() == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        abnormalItems = new ArrayList<>();
        lvAbnormalItem = findViewById(R.id.lv_abnormal_item);
        // The clicked view's tag carries the row position as an Integer. Only the delete button is
        // acted on, and it first asks for confirmation.
        lvAbnormalItem.setAdapter(new AbnormalItemAdapter(abnormalItems, HuifangLogEditActivity.this, new AbnormalItemAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View v) {
                int position = (Integer) v.getTag();
                if (v.getId() == R.id.btn_delete) {
                    confirmDeleteAbnormalItem(abnormalItems.get(position));
                }
            }
        }));

        extinguisherDialog = new AbnormalItemAddDialog(HuifangLogEditActivity.this);
        // Checks run in order: a positive quantity, a chosen extinguisher type, a chosen abnormal
        // type, and then no existing item with the same extinguisher type and abnormal type id.
        // The first failure shows an error and returns.
        extinguisherDialog.setConfirmListener(new AbnormalItemAddDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (extinguisherDialog.getQuantity() <= 0) {
                    showErrorAlertRes(R.string.ERROR_QUANTITY_ZERO);
                    return;
                }

                if (extinguisherDialog.getSelectedExtinguisherType().getId() == -1) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_EXTINGUISHER_TYPE);
                    return;
                }

                if (extinguisherDialog.getSelectedAbnormalType().getId() == -1) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_ABNORMAL_ITEM_TYPE);
                    return;
                }

                ExtinguisherType extinguisherType = extinguisherDialog.getSelectedExtinguisherType();
                SelectItem abnormalItemType = extinguisherDialog.getSelectedAbnormalType();
                for(LeaseExtinguisherAbnormalItem item : abnormalItems) {
                    // Example: an existing item with abnormal type id 3 for the same extinguisher
                    // type blocks adding another with id 3 even when the quantity differs, so
                    // quantities are never merged.
                    if (item.getExtinguisherType().equals(extinguisherType) && item.getAbnormalTypeId().equals(abnormalItemType.getId())) {
                        showErrorAlert(extinguisherType.getName() + "：" + abnormalItemType.getName() + " 条目已经存在，不能重复添加！");
                        return;
                    }
                }

                LeaseExtinguisherAbnormalItem item = new LeaseExtinguisherAbnormalItem();
                // Id -1 marks an item not yet saved on the server, and DeleteItemAction uses it to
                // remove such items locally without a request.
                item.setId(-1L);
                item.setExtinguisherType(extinguisherType);
                item.setExtinguisherTypeId(extinguisherType.getId());
                item.setAbnormalTypeId(abnormalItemType.getId());
                item.setAbnormalTypeName(abnormalItemType.getName());
                item.setQuantity(extinguisherDialog.getQuantity());

                abnormalItems.add(item);
                ((AbnormalItemAdapter)lvAbnormalItem.getAdapter()).notifyDataSetChanged();

                extinguisherDialog.hide();
            }
        });

        // Looks up the same view as btnAddAbnormalItem, so the button that the result spinner
        // hides is the one that opens the dialog.
        Button btnAdd = (Button)findViewById(R.id.btn_add_abnormal_item);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extinguisherDialog.showDialog();
            }
        });

        Button btnSubmit = (Button)findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        Button btnBack = (Button)findViewById(R.id.btn_back_big);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The log is loaded only when the intent carries extras. Without them the form stays empty
        // and huifangLog stays null, so submit does nothing.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                huifangLogId = bundle.getLong("id");
            }

            Log.i("Id:", "" + huifangLogId);
            loadHuifangLog();
        }
    }

    /**
     * Wraps the item in a DeleteItemAction, which runs only if the user confirms the dialog.
     */
    private void confirmDeleteAbnormalItem (LeaseExtinguisherAbnormalItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new DeleteItemAction(this, item));
    }

    private void validateAndSubmit() {
        // Selections are read before the null check and captured by the confirmation callback
        // below, so the values sent are the ones chosen when submit was tapped.
        SelectItem pushMsgItem = (SelectItem) spinnerSituationPushMsg.getSelectedItem();
        SelectItem logisticsItem = (SelectItem) spinnerSituationLogistics.getSelectedItem();
        SelectItem serviceItem = (SelectItem) spinnerSituationServiceAttitude.getSelectedItem();
        SelectItem resultItem = (SelectItem) spinnerResult.getSelectedItem();

        if (huifangLog == null) {
            return;
        }

        // Only type 1 logs show the three situation spinners, so only they must have a real choice
        // in each; the result is required for every type.
        if (huifangLog.getHuifangType() == 1) {
            if (pushMsgItem.getId() == -1) {
                showErrorAlert("请选择巡检推送情况！");
                return;
            }

            if (logisticsItem.getId() == -1) {
                showErrorAlert("请选择配送效率情况！");
                return;
            }

            if (serviceItem.getId() == -1) {
                showErrorAlert("请选择总体服务态度！");
                return;
            }
        }

        if (resultItem.getId() == -1) {
            showErrorAlertRes(R.string.ERROR_EMPTY_RESULT);
            return;
        }

        showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Sums the quantities of all items. For example, items of 3 and 2 give an
                // abnormalQuantity of 5, and an empty list gives 0.
                Integer quantity = 0;
                for(LeaseExtinguisherAbnormalItem item : abnormalItems) {
                    quantity += item.getQuantity();
                }

                showLoadingRes(R.string.MSG_SUBMIT);

                Map<String, String> params = new HashMap<>();
                params.put("id", huifangLogId + "");

                // Placeholder selections are left out, so the hidden spinners of logs other than
                // type 1 send no situation values.
                if (pushMsgItem.getId() != -1)
                    params.put("situationPushMsg", pushMsgItem.getId() + "");

                if (logisticsItem.getId() != -1)
                    params.put("situationLogistics", logisticsItem.getId() + "");

                if (serviceItem.getId() != -1)
                    params.put("situationServiceAttitude", serviceItem.getId() + "");

                // Text is read from the views at confirm time, not when submit was tapped, and it
                // is sent for every log type.
                params.put("questionsAndResults", getEditTextValue(R.id.edt_question_and_result));
                params.put("commentsAndSuggestions", getEditTextValue(R.id.edt_comments_and_suggestions));
                params.put("result", resultItem.getId() + "");
                params.put("abnormalQuantity", quantity + "");

                Gson gson = new GsonBuilder().create();

                // Sends the whole current list, including unsaved items whose id is -1.
                params.put("param_modifiedData_abnormal_item", gson.toJson(abnormalItems));

                HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/leaseExtinguisherHuifangLog/save", params, HuifangLogEditActivity.this, new HttpUtil.HttpCallback() {
                    @Override
                    public void onError() {
                        dismissLoading();
                        showSystemError();
                    }

                    @Override
                    public void onSuccess(String json) {
                        dismissLoading();
                        JsonResult result = TextUtil.parseResult(json);
                        if (result.getSuccess()) {
                            // The success alert must be dismissed before the result is set and the
                            // screen closes, so the caller receives RESULT_CHANGED only after the
                            // user acknowledges it.
                            showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    setResult(ResultCode.RESULT_CHANGED);
                                    finish();
                                }
                            });
                        }
                        else {
                            // After a rejected save the screen stays open with all input kept, so
                            // the user can correct it and submit again.
                            showErrorAlert(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the log, maps its fields onto the form and then requests its abnormal items. It
     * stops without any message if the response body is not a JSON container.
     */
    private void loadHuifangLog () {
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("id", huifangLogId + "");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/leaseExtinguisherHuifangLog/get", params, HuifangLogEditActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                dismissLoading();

                // A body that is not JSON leaves huifangLog null and skips loading the items, so
                // the form stays empty and submit does nothing.
                if (!TextUtil.isJsonContainer(json)) {
                    return;
                }

                // Date fields in the response are parsed with the pattern yyyy-MM-dd HH:mm.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                huifangLog = gson.fromJson(json, new TypeToken<LeaseExtinguisherHuifangLog>(){}.getType());

                String type = "";
                // Types 1 to 4 map to their labels; any other value leaves the label empty.
                switch(huifangLog.getHuifangType()) {
                    case 1:
                        type = "回访";
                        break;
                    case 2:
                        type = "巡检";
                        break;
                    case 3:
                        type = "报障";
                        break;
                    case 4:
                        type = "出巡";
                        break;
                }
                setTextViewText(R.id.val_log_type, type);

                // Logs other than type 1 hide the situation labels, spinners, arrow images and
                // both text fields. The text fields are still filled below and still submitted.
                if (huifangLog.getHuifangType() != 1) {
                    lblSituationPushMsg.setVisibility(View.GONE);
                    lblSituationLogistics.setVisibility(View.GONE);
                    lblSituationServiceAttitude.setVisibility(View.GONE);

                    spinnerSituationPushMsg.setVisibility(View.GONE);
                    findViewById(R.id.img_spinner_situation_push_msg_move_right).setVisibility(View.GONE);

                    spinnerSituationLogistics.setVisibility(View.GONE);
                    findViewById(R.id.img_spinner_situation_logistics_move_right).setVisibility(View.GONE);

                    spinnerSituationServiceAttitude.setVisibility(View.GONE);
                    findViewById(R.id.img_spinner_situation_service_attitude_move_right).setVisibility(View.GONE);

                    edtQuestionAndResult.setVisibility(View.GONE);
                    edtCommentsAndSuggestions.setVisibility(View.GONE);
                }

                // Stored values 1 and 2 equal their option positions, so they are passed straight
                // to setSelection. For example, a situationPushMsg of 2 selects position 2.
                if (huifangLog.getSituationPushMsg() != null) {
                    spinnerSituationPushMsg.setSelection(huifangLog.getSituationPushMsg());
                }

                if (huifangLog.getSituationLogistics() != null) {
                    spinnerSituationLogistics.setSelection(huifangLog.getSituationLogistics());
                }

                if (huifangLog.getSituationServiceAttitude() != null) {
                    spinnerSituationServiceAttitude.setSelection(huifangLog.getSituationServiceAttitude());
                }

                // Only results 1 and 2 are selected. Any other value leaves the placeholder at
                // position 0, which validation then rejects.
                if (huifangLog.getResult() != null) {
                    if (huifangLog.getResult() == 1) {
                        spinnerResult.setSelection(1);
                    }
                    else if (huifangLog.getResult() == 2) {
                        spinnerResult.setSelection(2);
                    }
                }

                // The item request is queued here, and the text fields below are filled without
                // waiting for its answer.
                loadAbnormalItems();

                if (huifangLog.getQuestionsAndResults() != null) {
                    setEditTextText(R.id.edt_question_and_result, huifangLog.getQuestionsAndResults());
                }

                if (huifangLog.getCommentsAndSuggestions() != null) {
                    setEditTextText(R.id.edt_comments_and_suggestions, huifangLog.getCommentsAndSuggestions());
                }
            }
        });
    }

    /**
     * Fetches the items for huifangLogId and replaces the list contents with the data of the
     * returned page.
     */
    public final void loadAbnormalItems() {
        dismissLoading();

        Map<String, String> params = new HashMap<>();
        // The log id goes under param_huifang_log_id, unlike the plain id key used by the get and
        // save requests.
        params.put("param_huifang_log_id", huifangLogId + "");

        HttpUtil.enqueueRequest(getHttpClient(), "https://www.app-server.example/leaseExtinguisherAbnormalItem/getList", params, HuifangLogEditActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onError() {
                dismissLoading();
                showSystemError();
            }

            @Override
            public void onSuccess(String json) {
                dismissLoading();

                if (!TextUtil.isJsonContainer(json)) {
                    return;
                }

                PageList<LeaseExtinguisherAbnormalItem> list = JsonUtil.parsePageList(json, LeaseExtinguisherAbnormalItem.class);

                // Clearing first drops any local entries, including unsaved ones with id -1, in
                // favour of the server's list. The adapter keeps the same list object, so a notify
                // is enough to redraw it.
                abnormalItems.clear();
                abnormalItems.addAll(list.getData());

                ((AbnormalItemAdapter)lvAbnormalItem.getAdapter()).notifyDataSetChanged();
            }
        });
    }
}
