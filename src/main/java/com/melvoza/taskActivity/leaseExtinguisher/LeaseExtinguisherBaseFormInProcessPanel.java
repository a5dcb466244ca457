/*
 * Opens a lease contract, given either directly by id or through a workflow task, and builds the
 * eight tab fragments in a fixed order. It then fetches the contract once and passes the parsed
 * object to every fragment, which then fill themselves. Tab titles live in tabTitles, indexed like
 * TAB_NAMES and fragments, and count reports from the fragments rewrite an entry and refresh the
 * pager. In task mode the transfer and submit buttons are shown and, after the contract arrives,
 * wired to the unclaim and complete requests. Both end by setting RESULT_CHANGED and finishing
 * once the user confirms the success message.
 */
package com.melvoza.taskActivity.leaseExtinguisher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melvoza.R;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.fragments.BusinessRecordFragment;
import com.melvoza.fragments.ChaobiaoModelFragment;
import com.melvoza.fragments.ContractAttachmentFragment;
import com.melvoza.fragments.ContractItemFragment;
import com.melvoza.fragments.DiushiFragment;
import com.melvoza.fragments.ExtinguisherFragment;
import com.melvoza.fragments.InOutLogFragment;
import com.melvoza.fragments.LeaseHuifangLogFragment;
import com.melvoza.model.JsonResult;
import com.melvoza.model.LeaseExtinguisherBaseForm;
import com.melvoza.model.LeaseExtinguisherHuifangLog;
import com.melvoza.model.MyTask;
import com.melvoza.model.SelectItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.HttpUtil;
import app.util.ResultCode;
import app.util.TextUtil;

/**
 * Shows one lease contract in eight tabs: items, attachments, business records, extinguishers in
 * service, lost extinguishers, in/out log, meter-reading models and follow-up logs. In task mode
 * it also transfers or submits the current workflow task.
 */
public class LeaseExtinguisherBaseFormInProcessPanel extends BaseToolbarActivity implements ContractItemFragment.OnContractItemInteractionListener, ContractAttachmentFragment.OnAttachmentCountListener, BusinessRecordFragment.BusinessRecordCountListener, ExtinguisherFragment.ExtinguisherCountListener, DiushiFragment.DiushiCountListener, InOutLogFragment.OnInOutLogInteractionListener, ChaobiaoModelFragment.ChaobiaoModelCountListener, LeaseHuifangLogFragment.OnHuifangLogInteractionListener
{

	/**
	 * Null until the contract request succeeds; every fragment receives this same object.
	 */
	public LeaseExtinguisherBaseForm form;
	/**
	 * Set from the action extra, taskMode for "task" and viewTaskMode for "viewTask"; both stay
	 * false when the activity is opened with a plain id.
	 */
	public boolean taskMode=false;
	public boolean viewTaskMode=false;

	public Integer formId;

	public TabLayout tabLayout;
	public ViewPager viewPager;
	/**
	 * Titles shown by the pager adapter, one per page in TAB_NAMES order; onAttachmentCountChanged
	 * replaces entries with titles that carry a count.
	 */
	public List tabTitles;
	public static final String[] TAB_NAMES = {"条目", "附件", "业务记录", "服役", "丢失", "出入库", "抄表", "回访"};
	/**
	 * BusinessRecordFragment reads index 0 as the ContractItemFragment.
	 */
	public List fragments;

	public ContractItemFragment contractItemFragment;
	public ContractAttachmentFragment attachmentFragment;
	public BusinessRecordFragment businessRecordFragment;
	public ExtinguisherFragment extinguisherFragment;
	public DiushiFragment diushiFragment;
	public InOutLogFragment inOutLogFragment;
	public ChaobiaoModelFragment chaobiaoModelFragment;
	public LeaseHuifangLogFragment huifangLogFragment;

	/**
	 * Set only when an action extra of task or viewTask is given; the transfer and submit handlers
	 * that use it are bound only in task mode.
	 */
	public MyTask task;
	//任务转让用户选择对话框
	public TaskTransferDialog taskTransferDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contract_detail);
		setToolbarTitle("服务合同明细");

		Bundle bundle = getIntent().getExtras();
		// With an action extra ("task" or "viewTask") the form id comes from the task's business
		// object. Without one, the "id" extra holds the base form id as an Integer.
		if(bundle.containsKey("action"))
		{
			String action = bundle.getString("action");
			// Any other action value leaves formId null, and the contract request then sends the
			// text null as its id, since "" + null gives "null".
			if(action.equals("task") || action.equals("viewTask"))
			{
				this.taskMode = action.equals("task");
				this.viewTaskMode = action.equals("viewTask");
				task = (MyTask) bundle.get("myTask");
				this.formId = task.getBusinessObject().getId();
			}
		} else {
			this.formId = (Integer) bundle.get("id");
		}
		// The buttons are only made visible here; their click handlers are attached after the
		// contract loads.
		if(this.taskMode)
		{
			findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
			findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
		}
		tabLayout = (TabLayout) findViewById(R.id.tab);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// A mutable copy of TAB_NAMES, so count suffixes can be written without touching the
		// constant.
		tabTitles = new ArrayList<>();
		for(String name : TAB_NAMES) {
			tabTitles.add(name);
		}
		fragments = new ArrayList<>();
		contractItemFragment = new ContractItemFragment();
		attachmentFragment = new ContractAttachmentFragment();
		businessRecordFragment = new BusinessRecordFragment();
		extinguisherFragment = new ExtinguisherFragment();
		diushiFragment = new DiushiFragment();
		inOutLogFragment = new InOutLogFragment();
		chaobiaoModelFragment = new ChaobiaoModelFragment();
		huifangLogFragment = new LeaseHuifangLogFragment();
		// The add order must match TAB_NAMES and the index mapping in onAttachmentCountChanged,
		// since both address pages by position.
		fragments.add(contractItemFragment);
		fragments.add(attachmentFragment);
		fragments.add(businessRecordFragment);
		fragments.add(extinguisherFragment);
		fragments.add(diushiFragment);
		fragments.add(inOutLogFragment);
		fragments.add(chaobiaoModelFragment);
		fragments.add(huifangLogFragment);

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return (CharSequence) tabTitles.get(position);
			}

			@Override
			public Fragment getItem(int position) {
				return (Fragment) fragments.get(position);
			}
		});
		// Every page stays alive, so all fragment views exist when loadLeaseForm feeds them.
		viewPager.setOffscreenPageLimit(8);

		tabLayout.setupWithViewPager(viewPager);

		loadLeaseForm();
	}

	/**
	 * Fetches the contract by formId and hands the one parsed object to every tab, each of which
	 * then loads its own list. The button handlers are bound only after a successful response.
	 */
	private void loadLeaseForm()
	{
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + this.formId);
		HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/leaseExtinguisherBaseForm/get",
				params, this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
						showSystemError();
					}

					@Override
					public void onSuccess(String responseText) {
						dismissLoading();
						// A response that fails this check, like a request error, shows the system
						// error and leaves form null and the buttons unbound.
						if(TextUtil.isJsonContainer(responseText)) {
							// Any java.util.Date fields of the contract are parsed with this
							// minute-precision pattern; Gson fills the other fields from matching
							// JSON names.
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
							Type formType = new TypeToken<LeaseExtinguisherBaseForm>(){}.getType();
							form = gson.fromJson(responseText, formType);

							// Each fragment's field is assigned before its bind, load or init
							// call, so that call already sees the contract.
							contractItemFragment.baseForm = form;
							contractItemFragment.bindDetail();
							attachmentFragment.leaseForm = form;
							attachmentFragment.loadAttachments();
							businessRecordFragment.leaseForm = form;
							businessRecordFragment.initViews();
							extinguisherFragment.leaseForm = form;
							extinguisherFragment.loadExtinguishers();
							diushiFragment.leaseForm = form;
							diushiFragment.loadRecords();
							inOutLogFragment.baseForm = form;
							inOutLogFragment.initViews();
							chaobiaoModelFragment.leaseForm = form;
							chaobiaoModelFragment.loadChaobiaoModels();
							huifangLogFragment.baseForm = form;
							// Only a task being handled offers the complete button on the logs.
							huifangLogFragment.task = taskMode ? task : null;
							huifangLogFragment.initViews();

							// Bound in every mode; it opens the process view with the contract's
							// process instance id.
							findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(LeaseExtinguisherBaseFormInProcessPanel.this, ViewPiActivity.class);
									intent.putExtra("piId", form.getProcessInstanceId());
									startActivity(intent);
								}
							});

							if(taskMode){
								//转让
								findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog is built once with its confirm listener and
										// reopened on later clicks.
										if(taskTransferDialog == null) {
											openTaskTransferDialog();
										}
										taskTransferDialog.open();
									}
								});
								//提交
								findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										submitTask();
									}
								});
							}
						} else {
							showSystemError();
						}
					}
				});
	}

	/**
	 * Public accessors for three of the tab fragments; the same objects are also reachable through
	 * the public fields.
	 */
	public ChaobiaoModelFragment getChaobiaoModelFragment()
	{
		return chaobiaoModelFragment;
	}

	public InOutLogFragment getInOutLogFragment()
	{
		return inOutLogFragment;
	}

	public DiushiFragment getDiushiFragment()
	{
		return diushiFragment;
	}

	/**
	 * Builds the transfer dialog for the current task. Confirming with no user selected shows an
	 * error; otherwise the user confirms again, and the task id and the chosen user's ename are
	 * posted to the unclaim request.
	 */
	private void openTaskTransferDialog() {
		this.taskTransferDialog = new TaskTransferDialog(this, this.task);
		this.taskTransferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				final SelectItem toUser = taskTransferDialog.getSelectedItem();
				if(toUser == null) {
					showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
				} else {
					showAskDialog("确认将任务：" + task.getDfName() + " - " + task.getTaskName() + " 转让给：" + toUser.getName() + "？", new ConfirmCallback() {
						@Override
						public void onConfirm() {
							showLoadingRes(R.string.MSG_SUBMIT);
							Map<String, String> params = new HashMap<String, String>();
							params.put("taskId", task.getId());
							params.put("username", toUser.getEname());
							HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/mytask/unclaim", params, LeaseExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
								@Override
								public void onError() {
									dismissLoading();
									showSystemError();
								}

								@Override
								public void onSuccess(String result) {
									dismissLoading();
									JsonResult res = TextUtil.parseResult(result);
									if(res.getSuccess()) {
										showAlertResThen(R.string.MSG_TRANSFER_TASK_SUCCESS, new ConfirmCallback() {
											@Override
											public void onConfirm() {
												// RESULT_CHANGED is handed back to the activity that
												// started this one, which then closes.
												setResult(ResultCode.RESULT_CHANGED);
												finish();
											}
										});
									} else {
										// A failed transfer keeps the activity open with the
										// server message shown.
										showErrorAlert(res.getMessage());
									}
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * The follow-up, fault and patrol steps (hf, bz, cxjj) are done through the complete button
	 * of the newest log, so they submit only once that log has a complete time; bz also passes
	 * the log's result. Every other step completes directly.
	 */
	private void submitTask() {
		showAskDialog("确认要提交任务：“" + task.getTaskName() + "”？", new ConfirmCallback() {
			@Override
			public void onConfirm() {
				String taskDfKey = task.getTaskDfKey();
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", task.getId());
				params.put("taskDfKey", taskDfKey);
				if(taskDfKey.equals("hf") || taskDfKey.equals("bz") || taskDfKey.equals("cxjj")) {
					List logs = huifangLogFragment.getItems();
					// The list is treated as newest first, so index 0 is the log checked; a null
					// or empty list gives null and takes the error branch.
					LeaseExtinguisherHuifangLog log = (logs == null || logs.isEmpty()) ? null : (LeaseExtinguisherHuifangLog) logs.get(0);
					if(log == null || TextUtil.isBlank(log.getCompleteTime())) {
						showErrorAlert("本节点需要先完成记录的填写。");
						return;
					}
					if(taskDfKey.equals("bz")) {
						// Only a result of exactly 1 maps to normal; a null result or any other
						// number, for example 2, sends abnormal.
						if(log.getResult() != null && log.getResult() == 1) {
							params.put("p_S_bzresult", "normal");
						} else {
							params.put("p_S_bzresult", "abnormal");
						}
					}
				}
				// Reached only when no check above returned early; the id and taskDfKey are always
				// sent.
				completeTask(params);
			}
		});
	}

	/**
	 * Posts params to the task-complete request. On success the user confirms a message, then the
	 * activity sets its result and finishes.
	 */
	private void completeTask(Map<String, String> params)
	{
		showLoadingRes(R.string.MSG_SUBMIT);
		HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/mytask/complete", params, this, new HttpUtil.HttpCallback() {
			@Override
			public void onError() {
				dismissLoading();
				showSystemError();
			}

			@Override
			public void onSuccess(String responseText)
			{
				dismissLoading();
				JsonResult res = TextUtil.parseResult(responseText);
				if(res.getSuccess())
				{
					showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
						@Override
						public void onConfirm() {
							setResult(ResultCode.RESULT_CHANGED);
							finish();
						}
					});
				} else {
					// On failure the activity stays open and shows the server's message, with the
					// submit button still bound.
					showErrorAlert(res.getMessage());
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog exists only if transfer was clicked; dismissing it keeps it from outliving
		// the activity.
		if(taskTransferDialog != null)
		{
			taskTransferDialog.dismiss();
		}
	}

	/**
	 * Every tab reports its count here as "<scheme>://<count>"; the count is shown in the tab's
	 * title.
	 */
	@Override
	public void onAttachmentCountChanged(Uri uri) {
		String scheme = uri.getScheme();
		int index = -1;
		if(scheme.equals("setItemCount")) {
			index = 0;
		} else if(scheme.equals("setAttachmentCount")) {
			index = 1;
		} else if(scheme.equals("setBusinessRecordCount")) {
			index = 2;
		} else if(scheme.equals("setExtinguisherCount")) {
			index = 3;
		} else if(scheme.equals("setDiushiCount")) {
			index = 4;
		} else if(scheme.equals("setInoutLogCount")) {
			index = 5;
		} else if(scheme.equals("setChaobiaoModelCount")) {
			index = 6;
		} else if(scheme.equals("setHuifangLogCount")) {
			index = 7;
		}
		if(index == -1) {
			return;
		}
		// The adapter's getPageTitle reads tabTitles, so the list is changed first.
		tabTitles.set(index, TAB_NAMES[index] + "(" + uri.getAuthority() + ")");
		FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
		// A TabLayout set up with this pager rebuilds its tabs from getPageTitle when the adapter
		// reports a change.
		pageAdapter.notifyDataSetChanged();
	}
}
