/*
 * Shows one repair order in five tabs and, when opened for a workflow task, lets the user transfer
 * or submit that task. onCreate picks the mode from the intent extras and builds the tab
 * fragments. loadRepairForm then fetches the form and hands the same parsed instance to every
 * fragment. In task mode it also wires the transfer and submit buttons. submitTask branches on the
 * task's definition key, runs that node's checks, and ends in doCompleteTask, except for the
 * "xfts" node, which posts to the renew endpoint instead. Fragments report their row counts
 * through handleAction, which rewrites the tab titles, and onActivityResult finishes the
 * location-picking path that submitTask starts for some nodes.
 */
package com.melvoza.taskActivity.repairExtinguisher;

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
import com.melvoza.activity.AMapSelectLocationActivity;
import com.melvoza.activity.BaseToolbarActivity;
import com.melvoza.activity.ViewPiActivity;
import com.melvoza.dialog.TaskTransferDialog;
import com.melvoza.fragments.RepairBaozhangFragment;
import com.melvoza.fragments.ExtinguisherFuyiFragment;
import com.melvoza.fragments.InOutLogFragment2;
import com.melvoza.fragments.RepairOrderItemFragment;
import com.melvoza.fragments.ExtinguisherListFragment;
import com.melvoza.model.JsonResult;
import com.melvoza.model.MyTask;
import com.melvoza.model.RepairExtinguisherBaozhangForm;
import com.melvoza.model.RepairExtinguisherBaseForm;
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
 * Hosts the five tab fragments and implements each fragment's listener interface, so the fragments
 * can call back into this activity.
 */
public class RepairExtinguisherBaseFormInProcessPanel extends BaseToolbarActivity implements RepairOrderItemFragment.ItemCountListener, ExtinguisherListFragment.OnExtinguisherCountListener, ExtinguisherFuyiFragment.FuyiInteractionListener, RepairBaozhangFragment.RepairFormListener, InOutLogFragment2.InOutLogInteractionListener
{
	
	/**
	 * Stays null until loadRepairForm parses a response. The submit, transfer and view buttons are
	 * wired only after that, so their handlers can read it without a null check.
	 */
	public RepairExtinguisherBaseForm form;
	/**
	 * True only for the "task" action; it decides whether the transfer and submit buttons are
	 * shown and wired.
	 */
	public boolean taskMode=false;
	/**
	 * True for the "viewTask" action; the task is still read from the extras, but the transfer and
	 * submit buttons stay hidden.
	 */
	public boolean viewTaskMode=false;
	
	/**
	 * Comes from the task's business object in task modes, or from the plain "id" extra otherwise;
	 * it is sent to the server as a string.
	 */
	public Integer formId;
	
	//定义变量
	public TabLayout tabLayout;
	public ViewPager viewPager;
	/**
	 * Index-aligned with tabFragments; handleAction rewrites entries 0 to 4 by position, so the
	 * order of adds below matters.
	 */
	public List tabTitles;
	public List tabFragments;
	
	public RepairOrderItemFragment itemsFragment;
	public ExtinguisherListFragment overhaulFragment;
	public ExtinguisherFuyiFragment serviceFragment;
	public RepairBaozhangFragment faultFragment;
	public InOutLogFragment2 inoutLogFragment;


	/**
	 * Only set when an action extra is present; with a plain id it stays null and is passed as
	 * such to faultFragment.bindData.
	 */
	public MyTask task;
	//任务转让用户选择对话框
	public TaskTransferDialog taskTransferDialog;
	
	/**
	 * Reads the mode and form id, shows or hides the task buttons, builds the tabs, then starts
	 * the asynchronous load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_repair_extinguisher_base_form_in_process_panel);
		setToolbarTitle("维修订单明细");

		Bundle bundle = getIntent().getExtras();
		// With an action extra, only "task" and "viewTask" read the task and form id; any other
		// action sets neither.
		if(bundle.containsKey("action"))
		{
			String action = bundle.getString("action");
			if(action.equals("task") || action.equals("viewTask"))
			{
				this.taskMode = action.equals("task");
				this.viewTaskMode = action.equals("viewTask");
				task = (MyTask) bundle.get("myTask");
				this.formId = task.getBusinessObject().getId();
			}
		} else {
			this.formId = (Integer) bundle.get("id");
			System.out.println("id:" + formId);
		}
		// The buttons are only made visible here; their click handlers are attached later, once
		// the form has loaded.
		if(this.taskMode)
		{
			findViewById(R.id.btn_showTaskTransfer).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_taskSubmit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_showTaskTransfer).setVisibility(View.GONE);
			findViewById(R.id.btn_taskSubmit).setVisibility(View.GONE);
		}		
		// 获得TabLayout
		tabLayout = (TabLayout) findViewById(R.id.tab);
		//获得ViewPager
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		//创建装载tab标题的集合
		tabTitles = new ArrayList<>();
		// Titles at indexes 0 to 4 pair with the fragments added in the same order below, and with
		// the indexes used in handleAction.
		tabTitles.add("条目");
		tabTitles.add("检修");
		tabTitles.add("服役");
		tabTitles.add("报障");
		tabTitles.add("出入库");
		//创建装载fragment的集合
		tabFragments = new ArrayList<>();
		itemsFragment = new RepairOrderItemFragment();
		overhaulFragment = new ExtinguisherListFragment();
		serviceFragment = new ExtinguisherFuyiFragment();
		faultFragment = new RepairBaozhangFragment();
		inoutLogFragment = new InOutLogFragment2();
		tabFragments.add(itemsFragment);
		tabFragments.add(overhaulFragment);
		tabFragments.add(serviceFragment);
		tabFragments.add(faultFragment);
		tabFragments.add(inoutLogFragment);

		//给viewPager设置适配器
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return tabFragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return (CharSequence) tabTitles.get(position);
			}

			@Override
			public Fragment getItem(int position) {
				return (Fragment) tabFragments.get(position);
			}
		});
		// Keeps pages on either side alive; with five pages, every fragment stays attached after
		// its first creation.
		viewPager.setOffscreenPageLimit(5);

		//绑定
		tabLayout.setupWithViewPager(viewPager);

		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The load runs after the fragments are created, because its success callback pushes the
		// form into each fragment field.
		loadRepairForm();
		
    }
	
	/**
	 * Fetches the form by formId with a loading indicator and binds the parsed result to all tabs.
	 * In task mode it also attaches the task button handlers.
	 */
	private void loadRepairForm()
	{
		showLoading();
		System.out.println("加载：-------------------------");
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + this.formId);
		HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherBaseForm/get",
				params, this, new HttpUtil.HttpCallback() {
					@Override
					public void onError() {
						dismissLoading();
					}

					@Override
					public void onSuccess(String responseText) {
						System.out.println(responseText);
						dismissLoading();
						// Only a JSON object or array body is parsed; anything else just dismisses
						// the loading indicator and leaves the tabs unbound.
						if(TextUtil.isJsonContainer(responseText)) {
							//解析维修订单数据
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
							Type formType = new TypeToken<RepairExtinguisherBaseForm>(){}.getType();
							RepairExtinguisherBaseFormInProcessPanel.this.form = gson.fromJson(responseText, formType);
							// All five fragments receive the same form instance; the fault tab
							// also gets the task, which may be null outside task modes.
							itemsFragment.setForm(RepairExtinguisherBaseFormInProcessPanel.this.form);
							overhaulFragment.bindRepairForm(RepairExtinguisherBaseFormInProcessPanel.this.form);
							serviceFragment.setRepairForm(RepairExtinguisherBaseFormInProcessPanel.this.form);
							faultFragment.bindData(RepairExtinguisherBaseFormInProcessPanel.this.form, task);
							inoutLogFragment.setRepairForm(RepairExtinguisherBaseFormInProcessPanel.this.form);

							// Wired after parsing because the click reads the form's process
							// instance id.
							findViewById(R.id.btn_viewPi).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(RepairExtinguisherBaseFormInProcessPanel.this, ViewPiActivity.class);
									intent.putExtra("piId", form.getProcessInstanceId());
									startActivity(intent);
								}
							});

							/*** 任务模式时 ***/
							if(taskMode){
								//转让
								findViewById(R.id.btn_showTaskTransfer).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog is built on first click only and then reused,
										// so its listener is attached exactly once.
										if(getTaskTransferDialog() == null) {
											openTaskTransferDialog();
										}
										getTaskTransferDialog().open(); //对话框显示
									}
								});
								//提交
								findViewById(R.id.btn_taskSubmit).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//提交任务
										submitTask();
									}
								});
								//续费审批节点时重新加载条目
								if(getTask().getTaskDfKey().equals("xfts")) {
									// At the "xfts" node the items tab reloads and shows its
									// result group; submitTask reads the radio choice from that
									// group.
									itemsFragment.loadRepairItems();
									itemsFragment.showResultGroup();
								}
							}
						}
					}
				});
	}

	
	
	private TaskTransferDialog getTaskTransferDialog()
	{
		return taskTransferDialog;
	}
	
	private MyTask getTask()
	{
		return task;
	}
	
	private RepairOrderItemFragment getItemsFragment()
	{
		return itemsFragment;
	}
	
	private ExtinguisherListFragment getOverhaulFragment()
	{
		return overhaulFragment;
	}
	
	private RepairBaozhangFragment getFaultFragment()
	{
		return faultFragment;
	}

	/**
	 * Creates the transfer dialog and its confirm listener. Confirming with no user selected shows
	 * an error; otherwise the user confirms again, then the task is unclaimed in favour of the
	 * chosen user.
	 */
	private void openTaskTransferDialog() {
		this.taskTransferDialog = new TaskTransferDialog(this, this.task);
		this.taskTransferDialog.setListener(new TaskTransferDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				final SelectItem toUser = getTaskTransferDialog().getSelectedItem();
				if(toUser == null) {
					showErrorAlertRes(R.string.ERROR_EMPTY_TASK_TRANSFER_USER);
				} else {
					showAskDialog("确认将任务：" + getTask().getDfName() + " - " + getTask().getTaskName() + " 转让给：" + toUser.getName() + "？", new ConfirmCallback() {
						@Override
						public void onConfirm() {
							showLoadingRes(R.string.MSG_SUBMIT);
							Map<String, String> params = new HashMap<String, String>();
							params.put("taskId", getTask().getId());
							// The selected item's getEname value is sent as the username, while
							// getName is only used in the confirmation text.
							params.put("username", toUser.getEname());
							HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/mytask/unclaim", params, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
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
												// After a transfer this activity no longer owns the
												// task, so it reports RESULT_CHANGED and closes.
												setResult(ResultCode.RESULT_CHANGED);
												finish(); //结束本Active
											}
										});
									} else {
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
	 * Asks for confirmation, then dispatches on the task definition key. Every path that completes
	 * the task sends at least the task id and the key. Nodes not listed go straight to completion.
	 */
	private void submitTask() {
		showAskDialog("确认要提交任务：“" + getTask().getTaskName() + "”？", new ConfirmCallback() {

			@Override
			public void onConfirm() {
				String taskDfKey = getTask().getTaskDfKey();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("id", getTask().getId());
				params.put("taskDfKey", getTask().getTaskDfKey());
				// For "rkjj" and "ckjj" the user may pick a location. Confirming launches the
				// picker, and completion then continues in onActivityResult. Cancelling completes
				// right away without a location.
				if(taskDfKey.equals("rkjj") || taskDfKey.equals("ckjj"))
				{
					showAskDialogResWithCancel(R.string.WARN_CHOOSE_LOCATION, new ConfirmCallback() {
						@Override
						public void onConfirm() {
							Intent data = new Intent(RepairExtinguisherBaseFormInProcessPanel.this, AMapSelectLocationActivity.class);
							data.putExtra("ignoreSelectAddress", true);
							startActivityForResult(data, ResultCode.REQUEST_SELECT_LOCATION);
						}
					}, new CancelCallback() {
						@Override
						public void cancel() {
							completeTaskWithParams(task, params);
						}
					});
				} else if(taskDfKey.equals("rksjcj")) {
					// At "rksjcj", a form flagged to rebuild repair items must already list
					// extinguishers. Otherwise the server checks the items, and a failed check
					// only warns: the user can still confirm and complete.
					if(form.getRepairExtinguisherSubForm().getRebuildRepairItemFlag() && getOverhaulFragment().getExtinguisherList().size() == 0) {
						showErrorAlert("未检测到灭火器数据，不能进行提交！");
					} else {
						showLoadingMessage("正在验证条目…");
						Map<String, String> map1 = new HashMap<>();
						map1.put("subFormId", form.getRepairExtinguisherSubForm().getId() + "");
						HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherSubForm/checkRepairItems", map1, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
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
									completeTaskWithParams(getTask(), params);
								} else {
									showAskDialog(res.getMessage(), new ConfirmCallback() {
										@Override
										public void onConfirm() {
											completeTaskWithParams(getTask(), params);
										}
									});
								}
							}
						});
					}
				} else if(taskDfKey.equals("jxck")) {
					// At "jxck", any extinguisher still listed in the overhaul tab blocks
					// submission. Unlike "rksjcj", a failed server check here is a hard error.
					if(getOverhaulFragment().getExtinguisherList().size() > 0) {
						showErrorAlert("检修库内存在未出库的灭火器，不允许提交！");
					} else {
						showLoadingMessage("正在验证…");
						Map<String, String> map1 = new HashMap<>();
						map1.put("subFormId", form.getRepairExtinguisherSubForm().getId() + "");
						HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherSubForm/checkJianxiu", map1, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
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
									completeTaskWithParams(getTask(), params);
								} else {
									showErrorAlert(res.getMessage());
								}
							}
						});
					}
				} else if(taskDfKey.equals("bz")) {
					// At "bz", only the first form in the fault tab is checked. A result of 0 or
					// -1 counts as not yet updated.
					if(getFaultFragment().getForms().isEmpty()) {
						showErrorAlert("本节点需要完成报障的状态更新。");
					} else {
						// This local form shadows the field within the branch; it is the fault
						// form, not the repair form.
						final RepairExtinguisherBaozhangForm form = (RepairExtinguisherBaozhangForm) getFaultFragment().getForms().get(0);
						if(form.getResult() == 0 || form.getResult() == -1) {
							showErrorAlert("本节点需要完成报障的状态更新。");
						} else {
							showLoadingRes(R.string.MSG_SUBMIT);
							Map<String, String> map1 = new HashMap<>();
							map1.put("id", "" + form.getId());
							// The completion time is recorded first, and the task is completed
							// only if that call succeeds.
							HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherBaozhangForm/updateCompleteTime", map1, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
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
										//设置流程变量
										if(form.getResult() == 1) {
											params.put("p_S_bzresult", "normal");
										} else if(form.getResult() == 2) {
											params.put("p_S_bzresult", "abnormal");
										} else {
											showErrorAlert("本节点需要完成报障的状态更新。");
											return;
										}
										completeTaskWithParams(getTask(), params);
									} else {
										showErrorAlert(res.getMessage());
									}
								}
							});
						}
					}
				} else if(taskDfKey.equals("xfts")) {
					// Returns -1 when no radio button is checked, which blocks submission.
					int radioChecked = getItemsFragment().getCheckedResultId();
					if(radioChecked == -1) {
						showErrorAlert("请选择续费结果！");
					} else {
						String xszz = "";
						// Choosing rb_xufei sends the edited repair items as JSON plus the form's
						// total price. Like the other choices, it posts to the renew endpoint
						// rather than the complete endpoint, then finishes with RESULT_CHANGED.
						if (radioChecked == R.id.rb_xufei) {
							Gson gson = new Gson();
							showLoadingRes(R.string.MSG_SUBMIT);
							Map<String, String> map1 = new HashMap<>();
							map1.put("id", "" + form.getId());
							map1.put("repairExtinguisherSubForm.param_modifiedData_extinguisher", gson.toJson(getItemsFragment().getRepairItems()));
							map1.put("repairExtinguisherSubForm.priceTotalAll", "" + form.getRepairExtinguisherSubForm().getPriceTotalAll());
							map1.put("taskId", getTask().getId());
							map1.put("xftsresult", "xufei");
							HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherBaseForm/renew", map1, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
								@Override
								public void onError() {
									dismissLoading();
									showSystemError();
								}

								@Override
								public void onSuccess(String result) {
									dismissLoading();
									JsonResult res = TextUtil.parseResult(result);
									if (res.getSuccess()) {
										showAlertThen("操作成功！", new ConfirmCallback() {
											@Override
											public void onConfirm() {
												setResult(ResultCode.RESULT_CHANGED);
												finish();
											}
										});
									} else {
										showErrorAlert(res.getMessage());
									}
								}
							});
						} else {
							// Maps the other two radio ids to their result strings. Any other
							// checked id leaves xszz empty, and that empty value is still sent.
							if (radioChecked == R.id.rb_buxufei) {
								xszz = "buxufei";
							} else if(radioChecked == R.id.rb_shilian) {
								xszz = "bnlxdkh";
							}
							showLoadingRes(R.string.MSG_SUBMIT);
							Map<String, String> map1 = new HashMap<>();
							map1.put("id", "" + form.getId());
							map1.put("taskId", getTask().getId());
							map1.put("xftsresult", xszz);
							HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherBaseForm/renew", map1, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {
								@Override
								public void onError() {
									dismissLoading();
									showSystemError();
								}

								@Override
								public void onSuccess(String result) {
									dismissLoading();
									JsonResult res = TextUtil.parseResult(result);
									if (res.getSuccess()) {
										showAlertThen("操作成功！", new ConfirmCallback() {
											@Override
											public void onConfirm() {
												setResult(ResultCode.RESULT_CHANGED);
												finish();
											}
										});
									} else {
										showErrorAlert(res.getMessage());
									}
								}
							});
						}
					}
				} else {
					//直接完成任务
					completeTaskWithParams(getTask(), params);
				}
			}
		});
	}

	/**
	 * Shows the submit indicator, which doCompleteTask's callbacks dismiss; the task argument
	 * itself is not read.
	 */
	private void completeTaskWithParams(MyTask myTask, Map<String, String> params) {
		showLoadingRes(R.string.MSG_SUBMIT);
		doCompleteTask(params);
	}

	/**
	 * Posts the given params to the task-complete endpoint. On success it confirms, reports
	 * RESULT_CHANGED and closes; on failure it shows the server message and stays open.
	 */
	private void doCompleteTask(Map<String, String> params)
	{
		HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/mytask/complete", params, RepairExtinguisherBaseFormInProcessPanel.this, new HttpUtil.HttpCallback() {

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
							finish(); //结束本Active
						}
					});
				} else {
					showErrorAlert(res.getMessage());
				}
			}
		});
	}

	/**
	 * Dismissing the dialog here stops it from outliving its activity window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(taskTransferDialog != null)
		{
			taskTransferDialog.dismiss();
		}
	}

	@Override
	public void handleAction(Uri uri) {
		if(uri.getScheme().equals("setItemCount")) {
			tabTitles.set(0, "条目(" + uri.getAuthority() + ")");
			FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
			pageAdapter.notifyDataSetChanged();
		}else if(uri.getScheme().equals("setExtinguisherJianxiuCount")) {
			tabTitles.set(1, "检修(" + uri.getAuthority() + ")");
			FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
			pageAdapter.notifyDataSetChanged();
		}else if(uri.getScheme().equals("setExtinguisherFuyiCount")) {
			tabTitles.set(2, "服役(" + uri.getAuthority() + ")");
			FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
			pageAdapter.notifyDataSetChanged();
		} else if(uri.getScheme().equals("setBaozhangFormCount")) {
			tabTitles.set(3, "报障(" + uri.getAuthority() + ")");
			FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
			pageAdapter.notifyDataSetChanged();
		} else if(uri.getScheme().equals("setInoutLogCount")) {
			tabTitles.set(4, "出入库(" + uri.getAuthority() + ")");
			FragmentPagerAdapter pageAdapter = (FragmentPagerAdapter) viewPager.getAdapter();
			pageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles only the location picker started from submitTask. Result code 1 with a "lat" extra
	 * uploads the point and then completes the task. Any other outcome asks whether to complete
	 * without a location.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ResultCode.REQUEST_SELECT_LOCATION) {
			if(resultCode == 1) {
				Bundle bundle = data.getExtras();
				if(bundle != null && bundle.containsKey("lat")) {
					Map<String, String> params = new HashMap<>();
					params.put("subFormId", form.getRepairExtinguisherSubForm().getId() + "");
					// Tells the server the picked coordinates are in the GCJ-02 system.
					params.put("locationType", "gcj02");
					params.put("latitude", bundle.getDouble("lat") + "");
					params.put("longitude", bundle.getDouble("lng") + "");
					HttpUtil.enqueueRequest(getHttpClient(), "https://www.server.example/repairExtinguisherSubForm/uploadLocation", params, this, new HttpUtil.HttpCallback() {
						@Override
						public void onError() {
							// No loading indicator was shown for this upload, so the error path
							// only reports.
							showSystemError();
						}

						@Override
						public void onSuccess(String result) {
							JsonResult res = TextUtil.parseResult(result);
							if(res.getSuccess()) {
								showAlertResThen(R.string.MSG_UPLOAD_LOCATION_SUCCESS, new ConfirmCallback() {
									@Override
									public void onConfirm() {
										// The map built in submitTask does not survive the
										// activity result, so the same id and key are rebuilt here
										// before completing.
										Map<String, String> params = new HashMap<>();
										params.put("id", getTask().getId());
										params.put("taskDfKey", getTask().getTaskDfKey());
										completeTaskWithParams(getTask(), params);
									}
								});
							} else {
								showErrorAlert(res.getMessage());
							}
						}
					});
				} else {
					showAskDialogRes(R.string.WARN_NO_LOCATION_INFO, new ConfirmCallback() {
						@Override
						public void onConfirm() {
							Map<String, String> params = new HashMap<>();
							params.put("id", getTask().getId());
							params.put("taskDfKey", getTask().getTaskDfKey());
							completeTaskWithParams(getTask(), params);
						}
					});
				}
			} else {
				showAskDialogRes(R.string.WARN_NO_LOCATION_INFO, new ConfirmCallback() {
					@Override
					public void onConfirm() {
						Map<String, String> params = new HashMap<>();
						params.put("id", getTask().getId());
						params.put("taskDfKey", getTask().getTaskDfKey());
						completeTaskWithParams(getTask(), params);
					}
				});
			}
		}
	}
}
