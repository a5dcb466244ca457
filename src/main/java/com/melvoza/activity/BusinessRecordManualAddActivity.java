/*
 * Lets the user build a list of business record items by hand and submit them together for one
 * lease sub-form. Each item comes from the add dialog. It must have a positive quantity, a chosen
 * extinguisher type and a chosen business type, and it is refused if the same extinguisher type
 * and type id pair is already listed. The shared items list backs the list adapter, so every add
 * or delete is followed by notifyDataSetChanged. Submitting serialises the whole list to JSON
 * together with the sub-form id taken from the launching intent. On success the activity returns
 * RESULT_CHANGED and closes.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.melvoza.R;
import com.melvoza.dialog.ExtinguisherAbnormalAddDialog;
import com.melvoza.model.BusinessRecordItem;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AbnormalItemAdapter2;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * 手工添加业务记录
 */
public class BusinessRecordManualAddActivity extends BaseToolbarActivity {

    public ListViewForScrollView listView;

    /**
     * Backs the adapter directly; the adapter only shows changes to this list after
     * notifyDataSetChanged is called.
     */
    public List<BusinessRecordItem> items;

    public ExtinguisherAbnormalAddDialog dialog;

    /**
     * -1 means no sub-form id was passed in the intent extras; it is set at the end of onCreate
     * from leaseExtinguisherSubFormId.
     */
    public Integer          subFormId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_record_manual_submit);

        setToolbarTitle("\u6dfb\u52a0\u4e1a\u52a1\u8bb0\u5f55");

        items = new ArrayList<>();
        listView = (ListViewForScrollView) findViewById(R.id.lv_result);
        // The handler reads the row position from the clicked view's tag, so the adapter must tag
        // each button with its row index; only the delete button id leads to removal.
        AbnormalItemAdapter2 adapter = new AbnormalItemAdapter2(items, this, view -> {
            int position = (Integer) view.getTag();
            if (view.getId() == R.id.btn_delete) {
                confirmRemoveItem(items.get(position));
            }
        });
        listView.setAdapter(adapter);

        dialog = new ExtinguisherAbnormalAddDialog(BusinessRecordManualAddActivity.this);
        dialog.setConfirmListener(new ExtinguisherAbnormalAddDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The checks run in this order and stop at the first failure; an id of -1 on
                // either selection means nothing was chosen.
                if (dialog.getQuantity() <= 0) {
                    showErrorAlertRes(R.string.ERROR_QUANTITY_ZERO);
                    return;
                }

                if (dialog.getSelectedExtinguisherType().getId() == -1) {
                    showErrorAlertRes(R.string.ERROR_EMPTY_EXTINGUISHER_TYPE);
                    return;
                }

                if (dialog.getSelectedAbnormalType().getId() == -1) {
                    showErrorAlert("\u8bf7\u9009\u62e9\u4e1a\u52a1\u7c7b\u578b");
                    return;
                }

                ExtinguisherType extinguisherType = dialog.getSelectedExtinguisherType();
                SelectItem selectedAbnormal = dialog.getSelectedAbnormalType();

                // 检查选择的明细数据是否已存在
                for (BusinessRecordItem abnormalItem : items) {
                    // A duplicate is the same extinguisher type (compared with equals) and the
                    // same business type id; quantity is not compared, so adding 2 of a pair
                    // already listed with 1 is refused rather than merged.
                    if (abnormalItem.getExtinguisherType().equals(extinguisherType)
                        && abnormalItem.getAbnormalTypeId().equals(selectedAbnormal.getId())) {
                        showErrorAlert(extinguisherType.getName() + "\uff1a" + selectedAbnormal.getName() + " \u6761\u76ee\u5df2\u7ecf\u5b58\u5728\uff0c\u4e0d\u80fd\u91cd\u590d\u6dfb\u52a0\uff01");
                        return;
                    }
                }

                BusinessRecordItem item = new BusinessRecordItem();
                // Every hand-added item carries id -1, the same value sent as the record id on
                // submit.
                item.setId(-1);
                item.setExtinguisherType(extinguisherType);
                item.setAbnormalTypeId(selectedAbnormal.getId());
                item.setAbnormalTypeName(selectedAbnormal.getName());
                item.setQuantity(dialog.getQuantity());
                items.add(item);
                ((AbnormalItemAdapter2) listView.getAdapter()).notifyDataSetChanged();
                // hide keeps the same dialog instance for the next add; it is only dismissed in
                // onDestroy.
                dialog.hide();
            }
        });

        Button addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.showDialog();
            }
        });

        Button submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRecord();
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back_big);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // If the extra is absent, subFormId keeps its -1 default.
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("leaseExtinguisherSubFormId")) {
            subFormId = params.getInt("leaseExtinguisherSubFormId");
        }
    }

    private void submitRecord() {
        // An empty list is refused before any confirmation is asked.
        if (items.size() == 0) {
            showErrorAlert("\u6ca1\u6709\u6dfb\u52a0\u4e1a\u52a1\u6761\u76ee\uff0c\u4e0d\u80fd\u8fdb\u884c\u63d0\u4ea4\uff01");
            return;
        }

        String msg = "";
        // The confirmation text is only filled when a sub-form id exists, and the confirm handler
        // likewise only sends the request in that case.
        if (subFormId != -1) {
            msg += "\u786e\u8ba4\u63d0\u4ea4\u4e1a\u52a1\u8bb0\u5f55\uff1f";
        }

        showAskDialog(msg, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // 提交数据
                if (subFormId != -1) {
                    String memo = getEditTextValue(R.id.edt_memo);
                    showLoadingRes(R.string.MSG_SUBMIT);
                    Map<String, String> params = new HashMap<>();
                    // The record id is always sent as -1, and the memo field is left out entirely
                    // when blank.
                    params.put("id", "-1");
                    params.put("param_sub_form_id", subFormId+ "");
                    if (!TextUtil.isBlank(memo)) {
                        params.put("memo", memo);
                    }
                    // The whole items list, with each item's id, extinguisher type, type id, type
                    // name and quantity, goes into this single form field as Gson JSON.
                    params.put("param_modifiedData_business_record_item", new Gson().toJson(items));
                    HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/businessRecord/manualSubmit", params, BusinessRecordManualAddActivity.this, new HttpUtil.HttpCallback() {
                        @Override
                        public void onError() {
                            dismissLoading();
                            showSystemError();
                        }

                        @Override
                        public void onSuccess(String responseBody) {
                            dismissLoading();
                            JsonResult result = TextUtil.parseResult(responseBody);
                            if (result.getSuccess()) {
                                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // The caller is told the data changed only after the user
                                        // dismisses the success alert, and the screen closes then.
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
            }
        });
    }

    /**
     * Removal is by object rather than index, so the item captured when delete was tapped is the
     * one removed, even if positions shift before the user confirms.
     */
    public final void confirmRemoveItem(BusinessRecordItem item) {
        showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                items.remove(item);
                ((AbnormalItemAdapter2) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the reusable dialog so it is not left open when the activity is destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
