/*
 * Lets the user build a list of abnormal items for a lease or repair sub-form and submit them as
 * one fault report. onCreate reads which sub-form it serves from the intent extras and wires the
 * add dialog, list adapter and buttons. The add dialog's confirm listener validates and appends
 * items, removeAbnormalItem deletes them, and confirmSubmit posts the whole list as JSON. Both
 * sub-form ids default to -1, meaning "not given", and the lease id takes precedence whenever both
 * are set. After a successful save the activity returns ResultCode.RESULT_CHANGED and finishes.
 */
package com.melvoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.melvoza.R;
import com.melvoza.dialog.AbnormalItemAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherAbnormalItem;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import app.adapter.AbnormalItemAdapter;
import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaozhangActivity extends BaseToolbarActivity {

  /**
   * -1 marks that the intent carried no repairExtinguisherSubFormId extra, and confirmSubmit tests
   * against it.
   */
  public Integer repairSubFormId = -1;
  public Integer leaseSubFormId = -1;
  public String num;
  public String customerUserNames;

  public ListViewForScrollView listView;
  /**
   * Raw list of LeaseExtinguisherAbnormalItem entries that the adapter, the duplicate check and
   * the submitted JSON all read.
   */
  public List abnormalItems;
  public com.melvoza.dialog.AbnormalItemAddDialog dialog;

  private void confirmSubmit() {
    // Nothing is sent for an empty list: the user gets an error alert and no confirmation dialog.
    if (abnormalItems.size() == 0) {
      showErrorAlertRes(R.string.ERROR_EMPTY_BAOZHANG_ABNORMAL_ITEM);
      return;
    }

    String message = "";

    // The lease check comes first, so when both ids were given the lease text and lease request
    // are used. If neither was given, the message stays empty and confirming sends nothing.
    if (leaseSubFormId != -1) {
      message = "确认为服务合同：" + num + " 提交报障？";
    } else if (repairSubFormId != -1) {
      message = "确认为维修订单：" + num + " 提交报障？";
    }

    showAskDialog(message, new ConfirmCallback() {
      @Override
      public void onConfirm() {
        Map<String, String> params;
        if (leaseSubFormId != -1) {
          // 提交报障
          showLoadingRes(R.string.MSG_SUBMIT);

          // The lease request also carries huifangType, which the repair request below omits. memo
          // is the trimmed text of edt_memo.
          params = new HashMap<>();
          params.put("id", "-1");
          params.put("param_baozhang_flag", "true");
          params.put("huifangType", "3");
          params.put("phoneNumber", customerUserNames);
          params.put("leaseExtinguisherSubFormId", leaseSubFormId + "");
          params.put("result", "2");
          params.put("memo", getEditTextValue(R.id.edt_memo));

          // Gson serializes every item in the list, including the id -1 given to each newly added
          // item.
          params.put("param_modifiedData_abnormal_item", new Gson().toJson(abnormalItems));

          HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/leaseExtinguisherHuifangLog/save", params, BaozhangActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String json) {
              // The loading dialog is closed before either outcome so that an alert can be shown
              // in its place.
              dismissLoading();

              JsonResult jr = TextUtil.parseResult(json);
              if (jr.getSuccess()) {
                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                  @Override
                  public void onConfirm() {

                    // The result code is set before finish so the launching activity receives it,
                    // and only after the user presses OK on the success alert.
                    BaozhangActivity.this.setResult(ResultCode.RESULT_CHANGED);

                    finish();
                  }
                });
              } else {
                // When the save fails, the server's message is shown and the activity stays open
                // with the list intact.
                showErrorAlert(jr.getMessage());
              }
            }

            @Override
            public void onError() {
              dismissLoading();
              showSystemError();
            }
          });
        } else if (repairSubFormId != -1) {
          // 提交报障
          showLoadingRes(R.string.MSG_SUBMIT);

          // Same request shape as the lease branch, keyed by repairExtinguisherSubFormId and
          // posted to the repair endpoint.
          params = new HashMap<>();
          params.put("id", "-1");
          params.put("param_baozhang_flag", "true");
          params.put("phoneNumber", customerUserNames);
          params.put("repairExtinguisherSubFormId", repairSubFormId + "");
          params.put("result", "2");
          params.put("memo", getEditTextValue(R.id.edt_memo));

          params.put("param_modifiedData_abnormal_item", new Gson().toJson(abnormalItems));

          HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/repairExtinguisherBaozhangForm/save", params, BaozhangActivity.this, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String json) {
              dismissLoading();

              JsonResult jr = TextUtil.parseResult(json);
              if (jr.getSuccess()) {
                showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                  @Override
                  public void onConfirm() {

                    BaozhangActivity.this.setResult(ResultCode.RESULT_CHANGED);

                    finish();
                  }
                });
              } else {
                showErrorAlert(jr.getMessage());
              }
            }

            @Override
            public void onError() {
              dismissLoading();
              showSystemError();
            }
          });
        }
      }
    });
  }

  public final void removeAbnormalItem(LeaseExtinguisherAbnormalItem item) {
    showAskDialogRes(R.string.WARN_CONFIRM_DELETE, new ConfirmCallback() {
      @Override
      public void onConfirm() {
        // List.remove drops the first element equal to item, and then the adapter is told to
        // redraw. Nothing is removed if the user cancels.
        abnormalItems.remove(item);

        AbnormalItemAdapter adapter = (AbnormalItemAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_baozhang);
    setToolbarTitle("报障");

    abnormalItems = new ArrayList();

    listView = (ListViewForScrollView)findViewById(R.id.lv_abnormal_item);

    AbnormalItemAdapter adapter = new AbnormalItemAdapter(abnormalItems, this, new AbnormalItemAdapter.OnItemClickListener() {
      @Override
      public void itemClick(View view) {
        // The row view's tag is read as the row's index in abnormalItems, and only the delete
        // button acts on it.
        final Integer pos = (Integer)view.getTag(); // 列表中的第几个元素

        if (view.getId() == R.id.btn_delete) {
          removeAbnormalItem((LeaseExtinguisherAbnormalItem)abnormalItems.get(pos));
        }
      }
    });
    listView.setAdapter(adapter);

    dialog = new com.melvoza.dialog.AbnormalItemAddDialog(this);
    dialog.setConfirmListener(new com.melvoza.dialog.AbnormalItemAddDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        // 验证
        Integer quantity = dialog.getQuantity();
        // Checks run in the order quantity, extinguisher type, abnormal type. Each failure shows
        // an error and returns with the dialog still open. An id of -1 means nothing was selected.
        if (quantity.intValue() <= 0) {
          showErrorAlertRes(R.string.ERROR_QUANTITY_ZERO);
          return;
        }

        if (dialog.getSelectedExtinguisherType().getId() == -1) {
          showErrorAlertRes(R.string.ERROR_EMPTY_EXTINGUISHER_TYPE);
          return;
        }

        if (dialog.getSelectedAbnormalType().getId() == -1) {
          showErrorAlertRes(R.string.ERROR_EMPTY_ABNORMAL_ITEM_TYPE);
          return;
        }

        ExtinguisherType extinguisherType = dialog.getSelectedExtinguisherType();
        SelectItem abnormalType = dialog.getSelectedAbnormalType();

        // 查询是否存在同名条目，存在则提示
        boolean exists = false;
        // An item counts as a duplicate when both its extinguisher type (by equals) and its
        // abnormal type id match. For example, adding type 4 with abnormal id 7 a second time is
        // rejected.
        for (LeaseExtinguisherAbnormalItem item : (List<LeaseExtinguisherAbnormalItem>) abnormalItems) {
          if (item.getExtinguisherType().equals(extinguisherType) && item.getAbnormalTypeId().equals(abnormalType.getId())) {
            exists = true;
            break;
          }
        }

        if (exists) {
          showErrorAlert(extinguisherType.getName() + "：" + abnormalType.getName() + " 条目已经存在，不能重复添加！");
        } else {
          LeaseExtinguisherAbnormalItem item = new LeaseExtinguisherAbnormalItem();
          item.setId(-1L);

          item.setExtinguisherType(extinguisherType);
          item.setExtinguisherTypeId(extinguisherType.getId());

          item.setAbnormalTypeId(abnormalType.getId());
          item.setAbnormalTypeName(abnormalType.getName());

          item.setQuantity(dialog.getQuantity());

          abnormalItems.add(item);
          AbnormalItemAdapter adapter = (AbnormalItemAdapter)listView.getAdapter();
          adapter.notifyDataSetChanged();

          // The dialog is hidden only after a successful add, so rejected input can be corrected
          // in place.
          dialog.hide();
        }
      }
    });

    Button btn = (Button)findViewById(R.id.btn_add_abnormal_item);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.open();
      }
    });

    btn = (Button)findViewById(R.id.btn_submit);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        confirmSubmit();
      }
    });

    btn = (Button)findViewById(R.id.btn_back_big);
    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // Extras are read after the views are wired. A missing key leaves that id at -1, and without a
    // bundle num and customerUserNames stay null.
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (null != bundle) {
      if (bundle.containsKey("leaseExtinguisherSubFormId")) {
        leaseSubFormId = bundle.getInt("leaseExtinguisherSubFormId");
      }

      if (bundle.containsKey("repairExtinguisherSubFormId")) {
        repairSubFormId = bundle.getInt("repairExtinguisherSubFormId");
      }

      num = bundle.getString("num");
      customerUserNames = bundle.getString("customerUserNames");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Dismissing the add dialog here keeps its window from outliving the activity.
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
