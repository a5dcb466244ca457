/*
 * Shared base for the app's activities, providing alert, confirmation, toast and loading dialogs,
 * small view helpers, and access to the application's HTTP client and current user. onCreate fixes
 * the font scale, locks portrait orientation and makes the status and navigation bars transparent
 * before subclasses inflate their layouts. Most dialog helpers come in pairs: a String version
 * that builds the dialog, and a resource-id version that looks up the string and delegates to it.
 * The loadingDialog is created on first use, reused afterwards, and dismissed by dismissLoading
 * and onDestroy.
 */
package com.melvoza.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.User;

import com.melvoza.dialog.LoadingDialog;

import okhttp3.OkHttpClient;

public class BaseActivity extends AppCompatActivity {
  /**
   * Created lazily by showLoadingMessage, so it stays null until the first loading message is
   * shown.
   */
  public LoadingDialog loadingDialog;

  /**
   * Run when the user presses the positive button of an alert or ask dialog.
   */
  public interface ConfirmCallback {
    void onConfirm();
  }

  public interface CancelCallback {
    void cancel();
  }

  public void showToastRes(Integer resId) {
    showToast(getResources().getString(resId));
  }

  public void showLoading() {
    showLoadingRes(R.string.MSG_LOADING);
  }

  public void showLoadingMessage(String text) {
    // One LoadingDialog is kept per activity, so later calls reuse it and only set a new message
    // before showing it.
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }

    loadingDialog.setMessage(text).show();
  }

  public void showLoadingRes(Integer resId) {
    showLoadingMessage(getResources().getString(resId));
  }

  public void showAlert(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
    // Plain alert whose OK button does nothing beyond closing the dialog, which AlertDialog does
    // after any button press.
    AlertDialog dialog = builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_msg).setMessage(message)
      .setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // nothing to do
        }
      })
      .create();
    dialog.show();
  }

  public void showAlertThen(String message, ConfirmCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
    // Same as showAlert, but the callback runs only when OK is pressed. Closing the dialog another
    // way, such as with the back key, skips it.
    AlertDialog dialog = builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_msg).setMessage(message)
      .setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          callback.onConfirm();
        }
      })
      .create();
    dialog.show();
  }

  public void showAlertRes(Integer resId) {
    showAlert(getResources().getString(resId));
  }

  public void showAlertResThen(Integer resId, ConfirmCallback callback) {
    showAlertThen(getResources().getString(resId), callback);
  }

  public void showErrorAlert(String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
    // Differs from showAlert only in using the error icon.
    AlertDialog dialog = builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_error).setMessage(message)
      .setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // nothing to do
        }
      })
      .create();
    dialog.show();
  }

  public void showErrorAlertRes(Integer resId) {
    showErrorAlert(getResources().getString(resId));
  }

  public void showSystemError() {
    showErrorAlertRes(R.string.ERROR_SYS);
  }

  /**
   * button点击返回方法
   * @param view
   */
  public void goback(View view){
    onBackPressed();
  }

  public void showToast(String message) {
    Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    toast.show();
  }

  public void showAskDialog(String content, ConfirmCallback callback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
    // The null listener on the cancel button means cancelling just closes the dialog without
    // calling back.
    AlertDialog dialog = builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_ask)
      .setMessage(content).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          callback.onConfirm();
        }
      }).setNegativeButton(getResources().getString(R.string.BTN_CANCEL_TEXT), null).create();
    dialog.show();
  }

  public void showAskDialogWithCancel(String content, ConfirmCallback callback, CancelCallback cancelCallback) {
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyAlertDialog));
    AlertDialog dialog = builder.setTitle(getResources().getString(R.string.WARN_TITLE)).setIcon(R.mipmap.icon_ask)
      .setMessage(content).setPositiveButton(getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          callback.onConfirm();
        }
      }).setNegativeButton(getResources().getString(R.string.BTN_CANCEL_TEXT), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          cancelCallback.cancel();
        }
      }).create();
    dialog.show();
  }

  public void showAskDialogRes(Integer resId, ConfirmCallback callback) {
    showAskDialog(getResources().getString(resId), callback);
  }

  public void showAskDialogResWithCancel(Integer resId, ConfirmCallback callback, CancelCallback cancelCallback) {
    showAskDialogWithCancel(getResources().getString(resId), callback, cancelCallback);
  }

  public String getEditTextValue(Integer resId) {
    EditText et = (EditText)findViewById(resId);
    // The text is trimmed of leading and trailing whitespace, so input of only spaces reads as an
    // empty string.
    return et.getText().toString().trim();
  }

  public void setEditTextText(Integer resId, String text) {
    EditText et = (EditText)findViewById(resId);
    // A null text clears the field.
    et.setText(text == null ? "" : text);
  }
  public void setSwitchChecked(Integer resId, Boolean flag) {
    Switch switchCtr = (Switch)findViewById(resId);
    switchCtr.setChecked(flag);
  }

  public void setTextViewText(Integer resId, String text) {
    TextView tv = (TextView)findViewById(resId);
    tv.setText(text == null ? "" : text);
  }

  public void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public final void resetFontScale() {
    // 设置不受系统字体大小影响
    Configuration configuration = getResources().getConfiguration();
    // Forcing fontScale to 1 and deriving scaledDensity from density makes sp sizes equal dp
    // sizes. For example, with density 2.0 and a user font scale of 1.3, scaledDensity becomes 2.0
    // instead of 2.6.
    configuration.fontScale = (float) 1;
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    metrics.scaledDensity = configuration.fontScale * metrics.density;
    getBaseContext().getResources().updateConfiguration(configuration, metrics);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The loading dialog is dismissed on destroy so its window is not left attached to a finished
    // activity.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

  public OkHttpClient getHttpClient() {
    // The cast requires the app's Application class to be MyApplication, through which the client
    // and user are shared by all activities.
    return ((MyApplication) getApplication()).getHttpClient();
  }

  public User getCurrentUser() {
    return ((MyApplication) getApplication()).getCurrentUser();
  }

  public Boolean isSwitchChecked(Integer viewId) {
    Switch s = (Switch)findViewById(viewId);
    return s.isChecked();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs right after super.onCreate and before subclasses call setContentView, so their layouts
    // are inflated with the fixed font scale.
    resetFontScale();

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 设置竖屏显示

    // 状态栏设置
    Window window = getWindow();

    // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because the
    // window applies setStatusBarColor and setNavigationBarColor only under that flag and without
    // translucency.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    // The layout flags let content extend beneath the transparent system bars.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);

    // 状态栏图标设置为深色
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    // ADJUST_PAN shifts the window so the focused field stays in view instead of resizing the
    // layout.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 键盘覆盖页面
  }
}
