/*
 * Edits one extinguisher fault-report form. The form id arrives as an intent extra, then the form
 * and its saved items are fetched one after the other. The user picks a result and adds or deletes
 * abnormal items before saving. The items list is shared with the list adapter and with
 * DeleteItemConfirm and DeleteItemCallback, so each change to it is followed by
 * notifyDataSetChanged. New items carry id -1 until saved. Saving sends the whole list as JSON
 * with the total quantity, and the activity finishes with RESULT_CHANGED once the user
 * acknowledges success.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.dialog.AbnormalItemAddDialog;
import com.melvoza.model.ExtinguisherType;
import com.melvoza.model.JsonResult;
import com.melvoza.model.RepairExtinguisherBaozhangForm;
import com.melvoza.model.RepairExtinguisherBaozhangItem;
import com.melvoza.model.SelectItem;
import com.melvoza.plugins.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.AbnormalItemAdapter3;
import app.adapter.SelectItemAdapter2;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

public class RepairExtinguisherBaozhangFormEditActivity extends BaseToolbarActivity {

	/**
	 * Set from the "id" extra; without that extra it stays null and is sent to the server as the
	 * text "null".
	 */
	public Long formId;
	
	/**
	 * Filled by loadForm from the server reply; only its result is read on this screen.
	 */
	public RepairExtinguisherBaozhangForm form;

	/**
	 * The list index of each option equals its id: 0 is the empty placeholder, 1 normal, 2
	 * abnormal, which lets loadForm select by id.
	 */
	public List<SelectItem> resultOptions;
	public Spinner resultSpinner;
	public Button addItemButton;
	
	public ListViewForScrollView itemListView;
	
	public AbnormalItemAddDialog itemDialog;
	/**
	 * Backing list of itemListView's adapter; it is only changed in place, never reassigned, so
	 * the adapter keeps showing this same list.
	 */
	public List<RepairExtinguisherBaozhangItem> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_extinguisher_baozhang_form_edit);

		setToolbarTitle("报障");
		
		resultOptions = new ArrayList<SelectItem>();
		resultOptions.add(new SelectItem(0, ""));
		resultOptions.add(new SelectItem(1, "正常"));
		resultOptions.add(new SelectItem(2, "异常"));
		
		addItemButton = (Button) this.findViewById(R.id.btn_add_baozhang_item);
		resultSpinner = (Spinner) this.findViewById(R.id.spinner_result);
		resultSpinner.setAdapter(new SelectItemAdapter2(resultOptions, this));
		// Only the abnormal option (id 2) shows the add button and item list; other choices hide
		// them but leave items untouched, so hidden items are still submitted.
		resultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				final SelectItem result = resultOptions.get(position);
				addItemButton.setVisibility(result.getId() == 2 ? View.VISIBLE
						: View.GONE);
				itemListView.setVisibility(result.getId() == 2 ? View.VISIBLE
						: View.GONE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// 异常记录
		items = new ArrayList<RepairExtinguisherBaozhangItem>();
		itemListView = (ListViewForScrollView) this.findViewById(R.id.lv_baozhang_item);
		itemListView.setAdapter(new AbnormalItemAdapter3(items, this, new AbnormalItemAdapter3.AbnormalItemListener() {
			@Override
			public void itemClick(View view) {

				// The clicked view's tag is read as the row position; only the delete button is
				// handled.
				int position = (Integer) view.getTag();
				switch (view.getId()) {
				case R.id.btn_delete:
					requestDeleteItem(items.get(position));
					break;
				}
			}
		}));
				
		itemDialog = new AbnormalItemAddDialog(this);
		itemDialog.setConfirmListener(new AbnormalItemAddDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				
				// Checks run in order: quantity must be positive, then neither type may be the -1
				// placeholder. The first failure shows its message and returns with the dialog
				// still open.
				if (itemDialog.getQuantity() <= 0) {
					showErrorAlertRes(R.string.ERROR_QUANTITY_ZERO);
					return;
				}
				if (itemDialog.getSelectedExtinguisherType().getId() == -1) {
					showErrorAlertRes(R.string.ERROR_EMPTY_EXTINGUISHER_TYPE);
					return;
				}
				if (itemDialog.getSelectedAbnormalType().getId() == -1) {
					showErrorAlertRes(R.string.ERROR_EMPTY_ABNORMAL_ITEM_TYPE);
					return;
				}
				
				ExtinguisherType extinguisherType = itemDialog.getSelectedExtinguisherType();
				SelectItem selectedAbnormal = itemDialog.getSelectedAbnormalType();
				// An entry with an equal extinguisher type and the same abnormal type id, saved or
				// not, blocks the add, so each pair appears at most once.
				for (RepairExtinguisherBaozhangItem existing : items) {
					if (existing.getExtinguisherType().equals(extinguisherType)
							&& existing.getAbnormalTypeId().equals(selectedAbnormal.getId())) {
						showErrorAlert(extinguisherType.getName() + "：" + selectedAbnormal.getName() + " 条目已经存在，不能重复添加！");
						return;
					}
				}
				
				RepairExtinguisherBaozhangItem item = new RepairExtinguisherBaozhangItem();
				// -1 marks the item as unsaved; DeleteItemConfirm and reloadItemList both test for
				// this value.
				item.setId(-1L);
				item.setExtinguisherType(extinguisherType);
				item.setExtinguisherTypeId(extinguisherType.getId());
				item.setAbnormalTypeId(selectedAbnormal.getId());
				item.setAbnormalTypeName(selectedAbnormal.getName());
				item.setQuantity(itemDialog.getQuantity());
				items.add(item);
				
				AbnormalItemAdapter3 adapter = (AbnormalItemAdapter3) itemListView.getAdapter();
				adapter.notifyDataSetChanged();
				
				// The dialog closes only after a successful add; every rejected case above returns
				// with it open.
				itemDialog.hide();
			}
		});
		
		// Finds the same button already held in addItemButton.
		final Button addItemBtn = (Button) this.findViewById(R.id.btn_add_baozhang_item);
		addItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				itemDialog.open();
			}
		});
		
		// 提交按钮
		final Button submitBtn = (Button) this.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitForm();
			}
		});
		
		final Button backBigBtn = (Button) this.findViewById(R.id.btn_back_big);
		backBigBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// Without extras nothing is loaded and the form starts empty.
		final Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey("id")) {
				this.formId = bd.getLong("id");
			}
			Log.i("Id:", "" + this.formId);
			this.loadForm();
		}
	}
	
	/**
	 * Deletion waits for the confirmation dialog; DeleteItemConfirm then handles both local and
	 * server removal.
	 */
	public final void requestDeleteItem(RepairExtinguisherBaozhangItem item) {
		
		final DeleteItemConfirm confirm = new DeleteItemConfirm(RepairExtinguisherBaozhangFormEditActivity.this, item);
		showAskDialogRes(R.string.WARN_CONFIRM_DELETE, confirm);
	}
	
	private void submitForm() {
		
		// The placeholder option (id 0) means no result was chosen, so saving is refused.
		final SelectItem selectedResult = (SelectItem) resultSpinner.getSelectedItem();
		if (selectedResult.getId() == 0) {
			showErrorAlertRes(R.string.ERROR_EMPTY_RESULT);
			return;
		}
		
		showAskDialogRes(R.string.WARN_CONFIRM_SUBMIT, new BaseActivity.ConfirmCallback() {
			@Override
			public void onConfirm() {
				
				// Example: items with quantities 2 and 3 give abnormalQuantity "5"; an empty list
				// gives "0".
				Integer sum = 0;
				for (RepairExtinguisherBaozhangItem entry : items) {
					sum += entry.getQuantity();
				}
				
				showLoadingRes(R.string.MSG_SUBMIT);
				
				final Map<String, String> params = new HashMap<String, String>();
				params.put("id", "" + formId);
				params.put("memo", getEditTextValue(R.id.edt_memo));
				params.put("result", "" + selectedResult.getId());
				params.put("abnormalQuantity", "" + sum);
				
				Gson gson = new GsonBuilder().create();
				// Every item is serialized, saved ones with their server ids and unsaved ones with
				// id -1.
				String json = gson.toJson(items);
				params.put("param_modifiedData_abnormal_item", json);
				
				HttpUtil.enqueueRequest(getHttpClient(), "https://www.app.example/repairExtinguisherBaozhangForm/save", params,
						RepairExtinguisherBaozhangFormEditActivity.this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
						showSystemError();
					}
					@Override
					public void onSuccess(String resposneText) {
		                dismissLoading();
		                JsonResult result = TextUtil.parseResult(resposneText);
		                if (result.getSuccess()) {
		                	// The result is set and the activity closed only after the user
		                	// dismisses the success alert.
		                	showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new BaseActivity.ConfirmCallback() {
								@Override
								public void onConfirm() {
									setResult(ResultCode.RESULT_CHANGED);
									finish();
								}
							});
		                }
		                else {
		                	showErrorAlert(result.getMessage());
		                }
					}
				});
			}
		});
	}
	
	/**
	 * First step of loading: fetches the form, and reloadItemList then fetches its items, but only
	 * when this reply is a JSON container; otherwise the loading indicator just closes.
	 */
	private void loadForm() {
		showLoading();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + this.formId);
		
		String url = "https://www.app.example/repairExtinguisherBaozhangForm/get";
		HttpUtil.enqueueRequest(getHttpClient(), url, params, this, new HttpUtil.HttpCallback() {
			@Override
			public void onError() {
				dismissLoading();
				showSystemError();
			}
			@Override
			public void onSuccess(String resposneText) {
				dismissLoading();
				
				if (TextUtil.isJsonContainer(resposneText)) {
					
					// Dates in the reply use the "yyyy-MM-dd HH:mm" pattern. Results 1 and 2
					// select the spinner positions of the same number; null or other values leave
					// the placeholder.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					form = gson.fromJson(resposneText, new TypeToken<RepairExtinguisherBaozhangForm>(){}.getType());
					
					if (form.getResult() != null) {
						if (form.getResult().intValue() == 1) {
							resultSpinner.setSelection(1);
						}
						else if (form.getResult().intValue() == 2) {
							resultSpinner.setSelection(2);
						}
					}
					reloadItemList();
				}
			}
		});
	}
	
	public final void reloadItemList() {
		
		// Closes the indicator left by loadForm; the item request itself runs without one.
		this.dismissLoading();
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("param_baozhang_form_id", "" + this.formId);

		String url = "https://www.app.example/repairExtinguisherBaozhangItem/getList";
		HttpUtil.enqueueRequest(getHttpClient(), url, params, this, new HttpUtil.HttpCallback() {
			@Override
			public void onError() {
				dismissLoading();
				showSystemError();
			}
			@Override
			public void onSuccess(String resposneText) {
				dismissLoading();
				if (TextUtil.isJsonContainer(resposneText)) {
					// The items sit under "data" in the reply; fastjson extracts that array and
					// Gson parses it with the same date pattern.
					JSONObject jo = JSON.parseObject(resposneText);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
					List<RepairExtinguisherBaozhangItem> res = gson.fromJson(jo.getJSONArray("data").toString(), 
							new TypeToken<List<RepairExtinguisherBaozhangItem>>(){}.getType());
					// Saved items are replaced by the response; items added on this screen and
					// not yet saved (id -1) are kept.
					List<RepairExtinguisherBaozhangItem> unsaved = new ArrayList<RepairExtinguisherBaozhangItem>();
					for (RepairExtinguisherBaozhangItem existing : items) {
						if (Long.valueOf(-1L).equals(existing.getId())) {
							unsaved.add(existing);
						}
					}
					// The list is refilled in place so the adapter's reference stays valid.
					// Example: two unsaved items and a reply of three give five rows, server rows
					// first.
					items.clear();
					items.addAll(res);
					items.addAll(unsaved);
					AbnormalItemAdapter3 adapter = (AbnormalItemAdapter3) itemListView.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
