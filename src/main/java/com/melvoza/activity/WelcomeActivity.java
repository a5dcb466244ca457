/*
 * Runs the app's startup sequence: it checks permissions, then compares the installed version with
 * the server's, and after that either downloads and installs a new APK or restores the user
 * session. The chain runs in a fixed order: permissions, then checkVersion, then verifyAuthToken,
 * then loadSystemCache, then the main page. Each network step starts the next one from its success
 * callback, and any step can end at the login page or at an error alert that finishes the
 * activity. State is shared through AppUtils static fields, the MyApplication instance, stored
 * preferences and the updateDialog field, which the inner download task reads.
 */
package com.melvoza.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.ActImpDocs;
import com.melvoza.model.Department;
import com.melvoza.model.JsonResult;
import com.melvoza.model.SelectItem;
import com.melvoza.model.SystemCache;
import com.melvoza.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import app.util.AppUtils;
import app.util.HttpUtil;
import app.util.JsonUtil;
import app.util.PrefsUtil;
import app.util.ResultCode;
import app.util.TextUtil;

import com.melvoza.ui.UpdateProgressDialog;

/**
 * Acts as the entry point; it finishes itself on every branch once it hands control to another
 * screen or to the installer.
 */
public class WelcomeActivity extends BaseActivity implements
		EasyPermissions.PermissionCallbacks {
	public final String platformId = "1";
	public final String channelId = "2";
	/**
	 * The download task and installApk both build the same path from this name, so the installer
	 * opens the file that was just written.
	 */
	public final String apkFileName = "zgDataCenter.apk";
	/**
	 * Starts as null and is created in checkVersion before the download task runs; onPreExecute
	 * and onProgressUpdate dereference it without a null check.
	 */
	public UpdateProgressDialog updateDialog;
	/**
	 * The startup chain continues only when all of these are granted, both here and after
	 * returning from the settings screen.
	 */
	public String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, //
			Manifest.permission.READ_PHONE_STATE, //
			Manifest.permission.CAMERA, //
			Manifest.permission.VIBRATE, //
	};
	public String permissionRationale = "需要开启存储和设备权限，以便进行自动更新；需要开启相机权限以便进行扫码。";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// Finishing here skips the whole permission, version and login chain, so an existing task
		// resumes untouched.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 如果本Activity不是task中的第一个Activity，例如另一个task转到本task时。
			finish();
		} else {

			// The request is asynchronous; in that case checkVersion starts only from
			// onPermissionsGranted.
			if (!EasyPermissions.hasPermissions(this, this.permissions)) {
				EasyPermissions.requestPermissions(this, this.permissionRationale,
						ResultCode.REQUEST_PERMISSIONS, this.permissions);
			} else {
				checkVersion();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		this.showToast("用户授权成功");
		this.checkVersion();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		this.showToast("用户授权失败");
		// A permanently denied permission can only be granted in system settings, so the dialog
		// sends the user there and the return arrives in onActivityResult; otherwise the app
		// simply closes.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this).setTitle("授权说明")
					.setRationale(this.permissionRationale).build().show();
		} else {
			this.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从应用设置页返回（AppSettingsDialog的默认请求码）
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			// Checks the permissions again because the user may come back from settings without
			// enabling everything.
			if (!EasyPermissions.hasPermissions(this, this.permissions)) {
				this.finish();
			} else {
				this.checkVersion();
			}
		}
	}

	/**
	 * Returns null on success or a readable error message on failure, and onPostExecute branches
	 * on that value. Being an inner class, it uses the activity's updateDialog, apkFileName and
	 * getExternalFilesDir.
	 */
	public class DownloadApkTask extends AsyncTask<String, Integer, String> {
		public Context context;
		public PowerManager.WakeLock wakeLock;

		public DownloadApkTask(Context context) {
			this.context = context;
		}

		@Override
		public String doInBackground(String... url) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Only the first argument is used, and it passes through HttpUtil.serverUrl before
				// it is opened.
				URL remoteApk = new URL(HttpUtil.serverUrl(url[0]));
				connection = (HttpURLConnection) remoteApk.openConnection();

				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// 在Android/data/<packagename>/files/Download目录
				File apkFile = null;
				// Without mounted external storage there is nowhere to write, so the message
				// becomes the result, and onPostExecute shows it and closes the app.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					apkFile = new File(
							getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
							apkFileName);
				} else {
					return "sd卡未挂载";
				}
				// download the file
				input = connection.getInputStream();
				// Opening the stream overwrites any earlier download with the same name.
				output = new FileOutputStream(apkFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// If the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute,
				// so the null returned here never triggers an install.
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, whether network, URL or file I/O, collapses into one generic
				// message.
				e.printStackTrace();
				return "无法连接到服务器！";
			} finally {
				try {
					// Runs on every exit path; the output is closed first, which flushes the last
					// bytes to the APK file.
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			// A null result means the file was written completely.
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off; onPostExecute
			// releases it.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			wakeLock.acquire();
			// Runs on the UI thread before doInBackground, so updateDialog must already exist.
			updateDialog
					.setMessage("正在下载新版本：v" + updateDialog.getVersionName() + "…");
			updateDialog.setMax(100);
			updateDialog.show();
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The value is a percentage from 0 to 100, which matches setMax(100).
			updateDialog.setProgress(progress[0]);
		}

		@Override
		public void onPostExecute(String result) {
			// Released before branching, so the lock is freed on both the success and the error
			// path.
			wakeLock.release();
			// A non-null result is an error text; the activity closes without going on to login. A
			// null result hands the file to the installer.
			if (result != null) {
				updateDialog.dismiss();
				Toast.makeText(context, "结果：" + result, Toast.LENGTH_LONG)
						.show();
				WelcomeActivity.this.finish();
			} else
				launchApkInstall(WelcomeActivity.this);
		}
	}

	/**
	 * Saves the installed version in AppUtils.versionName, where loadSystemCache reads it later,
	 * and then asks the server for the current version, which comes back in the result's message.
	 */
	public void checkVersion() {
		final String versionName = AppUtils.versionName = AppUtils
				.getAppVersionName(this);
		String url = "https://www.app-server.example/api/getAndroidOaVersion";
		HttpUtil.enqueueRequest(this.getHttpClient(), url, null, this,
				new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(String result) {
						System.out.println(result);
						JsonResult rstObj = TextUtil.parseResult(result);
						if (rstObj.getSuccess()) {
							final String newVersion = rstObj.getMessage();
							// The comparison is plain string inequality, so any difference
							// triggers a download, including a server version that is lower.
							// Example: "1.2.0" against "1.2.1" downloads.
							if (!versionName.equals(newVersion)) {
								// Creates the dialog only once, so a second checkVersion (after
								// returning from settings, for example) reuses it.
								if (WelcomeActivity.this.updateDialog == null) {
									WelcomeActivity.this.updateDialog = new UpdateProgressDialog(
											WelcomeActivity.this, newVersion,
											"");
								}
								// 通过UrlConnection直接下载
								new DownloadApkTask(WelcomeActivity.this)
										.execute("https://www.app-server.example/download/zgDataCenter.apk");
							}
							else {
								WelcomeActivity.this.verifyAuthToken();
							}
						} else {
							// A reply with success false is handled like a network error: an
							// alert, then the activity closes.
							onError();
						}
					}

					@Override
					public void onError() {
						showAlertResThen(R.string.ERROR_SYS,
								new ConfirmCallback() {
									@Override
									public void onConfirm() {
										finish();
									}
								});
					}
				});
	}

	/**
	 * Tries to resume a saved session. It validates the stored token by fetching the user, then
	 * exchanges the token for a new one before the cache loads.
	 */
	public void verifyAuthToken() {
		String authToken = PrefsUtil.get(this, "authToken", "");
		System.out.println("authToken:***---------------------");
		// A missing or empty stored token goes straight to login without any request.
		if (authToken == null || authToken.equals("")) {
			System.out.println("authToken" + "不存在" + "转入登录:"
					+ "---------------------");
			this.openLoginActivity();
		} else {
			AppUtils.authToken = authToken;
			String url = "https://www.app-server.example/user/getJsonUser";
			HttpUtil.enqueueRequest(this.getHttpClient(), url, null, this,
					new HttpUtil.HttpCallback() {
						@Override
						public void onSuccess(String result) {
							Log.i("jsonUser1", result);
							JsonResult rstObj = TextUtil.parseResult(result);
							// getErrCode returns an object, so the null check must come first;
							// comparing with 401 unboxes it.
							if (rstObj.getErrCode() != null
									&& rstObj.getErrCode() == 401) {
								WelcomeActivity.launchLoginPage(WelcomeActivity.this);
							} else if (rstObj.getId() != null) {
								User user = JsonUtil.parseObject(result,
										User.class);
								((MyApplication) getApplication())
										.setUser(user);

								// The response body of this request is the new token, tagged with
								// the mobile type "android".
								String url = "https://www.app-server.example/user/updateNewAuthToken";
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("mobileType", "android");
								HttpUtil.enqueueRequest(
										WelcomeActivity.this.getHttpClient(),
										url, params, WelcomeActivity.this,
										new HttpUtil.HttpCallback() {
											@Override
											public void onSuccess(String result) {
												if (!TextUtil.isBlank(result)) {
													// The new token goes to preferences for later
													// launches and to AppUtils for the current run
													// before the cache load starts.
													PrefsUtil.put(
															WelcomeActivity.this,
															"authToken",
															result);
													AppUtils.authToken = result;
													System.out.println("更新authToken");

													WelcomeActivity.launchCacheLoad(WelcomeActivity.this);
												}
											}

											@Override
											public void onError() {
												// Hides the loading indicator before the alert so
												// both are not on screen together.
												WelcomeActivity.this.dismissLoading();
												showAlertResThen(
														R.string.ERROR_SYS,
														new ConfirmCallback() {
															@Override
															public void onConfirm() {
																finish();
															}
														});
											}
										});
							} else {
								// Any reply that has neither a 401 code nor an id is treated as a
								// lost session.
								WelcomeActivity.launchLoginPage(WelcomeActivity.this);
							}
						}

						@Override
						public void onError() {
							showAlertResThen(R.string.ERROR_SYS,
									new ConfirmCallback() {
										@Override
										public void onConfirm() {
											finish();
										}
									});
						}
					});
		}
	}

	/**
	 * CLEAR_TOP removes the activities above an existing LoginActivity, and finish drops this
	 * screen from the back stack.
	 */
	public final void openLoginActivity() {
		System.out.println("转入登录--------------------");
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	public final void openMainActivity() {
		Intent intent = new Intent(this, MainPageActivity.class);
		// 清除task中位于目标Activity之上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Returns without doing anything when no downloaded file exists. A FileProvider content URI is
	 * needed because file URIs cannot be passed to other apps on Android 7 and later.
	 */
	public final void installApk() {
		// 在Android/data/<packagename>/files/Download目录
		File apkFile = new File(
				getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				apkFileName);
		if (!apkFile.exists()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri apkUri = FileProvider.getUriForFile(this,
				"com.shifeng.fileprovider", apkFile);
		// 允许安装程序读取该Uri
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		startActivity(intent);
		// The dialog is dismissed before finishing so its window does not outlive the activity.
		if (this.updateDialog != null) {
			this.updateDialog.dismiss();
		}
		this.finish();
	}

	/**
	 * Fills the application's shared lookup lists from one server response and opens the main page
	 * only when all of them are filled.
	 */
	public final void loadSystemCache() {
		System.out.println("加载缓存--------------------------------");
		String url = "https://www.app-server.example/user/getSystemCache";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("versionName", AppUtils.versionName);
		HttpUtil.enqueueRequest(this.getHttpClient(), url, params, this,
				new HttpUtil.HttpCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String result) {
						// A reply that is not a JSON object or array is ignored.
						if (!TextUtil.isJsonContainer(result)) {
							return;
						}
						SystemCache systemCache = JsonUtil
								.parseObject(result, SystemCache.class);

						AppUtils.checkVersions = systemCache.getVersionMemoExist();
						MyApplication app = (MyApplication) WelcomeActivity.this
								.getApplication();
						System.out.println("Load global chche…");

						app.setContractTimeQuantum(systemCache.getContract_time_quantum());
						app.setAttendanceLimitDistance(systemCache.getAttendance_limit_distance());

						List<SelectItem> departmentItems = app.getDepartments();
						// Each shared list is cleared and then refilled, so loading again replaces
						// the entries instead of adding duplicates.
						departmentItems.clear();
						List<Department> departments = systemCache
								.getAllSubDepartment();
						for (Department department : departments) {
							// Departments become SelectItem entries keyed by id, with the name as
							// label.
							departmentItems.add(new SelectItem(department.getId(),
									department.getName()));
						}
						System.out.println("加载网点完成--------------------------------");

						// These lists are raw types, which is why onSuccess suppresses unchecked
						// warnings.
						List extinguisherTypes = app.getExtinguisherTypes();
						extinguisherTypes.clear();
						extinguisherTypes.addAll(systemCache.getExtinguisherTypes()
								.getData());
						System.out.println("加载灭火器类型完成--------------------------------");

						List extinguisherboxTypes = app.getExtinguisherboxTypes();
						extinguisherboxTypes.clear();
						extinguisherboxTypes.addAll(systemCache.getExtinguisherboxTypes()
								.getData());
						System.out.println("加载灭火器箱类型完成--------------------------------");

						List<SelectItem> leaseStages = app.getLeaseStages();
						leaseStages.clear();
						for (ActImpDocs item : systemCache
								.getLeaseExtinguisherActIds().getData()) {
							// Each process step becomes a SelectItem with its name as key and its
							// desc as label; the repair and custom-task blocks below work the same
							// way.
							leaseStages.add(new SelectItem(item.getName(), item
									.getDesc()));
						}
						System.out.println("加载流程：灭火器服务完成--------------------------------");

						List<SelectItem> repairStages = app.getRepairStages();
						repairStages.clear();
						for (ActImpDocs item : systemCache
								.getRepairExtinguisherActIds().getData()) {
							repairStages.add(new SelectItem(item.getName(), item
									.getDesc()));
						}
						System.out.println("加载流程：灭火器维修完成--------------------------------");

						List<SelectItem> customizeTaskStages = app.getCustomizeTaskStages();
						customizeTaskStages.clear();
						for (ActImpDocs item : systemCache
								.getCustomizeTaskActIds().getData()) {
							customizeTaskStages.add(new SelectItem(item.getName(), item
									.getDesc()));
						}
						System.out.println("加载流程：自定义任务完成--------------------------------");

						List reasons = app.getMenuNames();
						reasons.clear();
						// Skipping an empty string matters because "".split(",") returns one empty
						// element. Example: "a,b" gives ["a", "b"].
						if (!systemCache.getMenus().isEmpty()) {
							for (String reason : systemCache.getMenus().split(
									",")) {
								reasons.add(reason);
							}
						}
						System.out.println("加载菜单--------------------------------");

						// Called last, so the main page only opens after every list is in place.
						WelcomeActivity.launchMainPage(WelcomeActivity.this);
					}

					@Override
					public void onError() {
						dismissLoading();
						showAlertResThen(R.string.ERROR_SYS,
								new ConfirmCallback() {
									@Override
									public void onConfirm() {
										finish();
									}
								});
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * These static helpers only forward to instance methods, so anonymous callbacks can call them
	 * with an explicit activity.
	 */
	public static void launchMainPage(WelcomeActivity context) {
		context.openMainActivity();
	}

	public static void launchLoginPage(WelcomeActivity context) {
		context.openLoginActivity();
	}

	public static void launchCacheLoad(WelcomeActivity context) {
		context.loadSystemCache();
	}

	public static void launchApkInstall(WelcomeActivity context) {
		context.installApk();
	}
}
