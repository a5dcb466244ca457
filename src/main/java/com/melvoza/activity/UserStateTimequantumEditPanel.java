/*
 * Form for applying an attendance state over a date range: start and end dates come from date
 * dialogs, each with a morning or afternoon type, plus a state and a reason. The submit handler
 * checks the fields in order and stops at the first failure with an alert. If all checks pass, it
 * asks for confirmation and posts the values. On success it sets RESULT_CHANGED and finishes,
 * which a caller checking that code, as UserListActivity does for REQUEST_CHILD, treats as a
 * reason to reload.
 */
package com.melvoza.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvoza.R;
import com.melvoza.core.MyApplication;
import com.melvoza.model.SelectItem;

import app.adapter.SelectItemAdapter2;
import app.util.ResultCode;
import app.util.HttpUtil;
import app.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserStateTimequantumEditPanel extends BaseToolbarActivity {

  public EditText dateStartInput, dateEndInput;
  public EditText memoInput;
  public Spinner stateSpinner, dateStartTypeSpinner, dateEndTypeSpinner;
  public Button submitButton,backButton5;
  public List startTypes, endTypes, states;

  /**
   * Opens the dialog at the date already in the field, written as yyyy-MM-dd. A blank or
   * unparsable field falls back to today.
   */
  private void showDatePicker(final EditText input) {
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    String dateStr = input.getText().toString();

    Date date = null;
    try {
      date = sdf.parse(dateStr);
    } catch (Exception e) {
      date = new Date();
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    // The dialog gets no date-set listener, so the field is written only by the custom positive
    // button below. Calendar months are zero-based like the picker's, so no conversion is needed.
    DatePickerDialog dpDialog = new DatePickerDialog(this,null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
    //确定按钮
    dpDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.BTN_OK_TEXT), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        DatePicker picker = dpDialog.getDatePicker();
        int year = picker.getYear();
        int month = picker.getMonth();
        int dayOfMonth = picker.getDayOfMonth();
        Calendar newDate = Calendar.getInstance();
        // The picker's zero-based month is passed straight to Calendar.set, and the formatter
        // prints it one-based. Only the date part reaches the text.
        newDate.set(year, month, dayOfMonth);
        input.setText(sdf.format(newDate.getTime()));
      }
    });
    //取消按钮
    dpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.BTN_CANCEL_TEXT),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling leaves the field unchanged.
                System.out.println("BUTTON_NEGATIVE~~");
              }
            });
    dpDialog.show();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_state_timequantum_edit);
    setToolbarTitle("考勤时间段申请");

    dateStartInput = (EditText)findViewById(R.id.dp_dateStart);
    dateEndInput = (EditText)findViewById(R.id.dp_dateEnd);
    memoInput = (EditText)findViewById(R.id.edt_memo);
    dateStartTypeSpinner = (Spinner) findViewById(R.id.spinner_dateStartType);
    dateEndTypeSpinner = (Spinner) findViewById(R.id.spinner_dateEndType);
    stateSpinner = (Spinner) findViewById(R.id.spinner_state);
    submitButton = (Button) findViewById(R.id.btn_submit);
    backButton5 = (Button) findViewById(R.id.btn_back_big);

    //===start===类型和状态下拉框
    startTypes = new ArrayList<SelectItem>();
    // A blank entry with id -1 sits first, so nothing real is preselected and submit rejects -1 as
    // "not chosen".
    startTypes.add(new SelectItem(-1, ""));
    startTypes.add(new SelectItem(1, "上午"));
    startTypes.add(new SelectItem(2, "下午"));
    SelectItemAdapter2 itemAdapter = new SelectItemAdapter2(startTypes, this);
    dateStartTypeSpinner.setAdapter(itemAdapter);

    endTypes = new ArrayList<SelectItem>();
    endTypes.add(new SelectItem(-1, ""));
    endTypes.add(new SelectItem(1, "上午"));
    endTypes.add(new SelectItem(2, "下午"));
    dateEndTypeSpinner.setAdapter(new SelectItemAdapter2(endTypes, this));

    MyApplication myApp =  (MyApplication)this.getApplication();
    states = new ArrayList<SelectItem>();
    states.add(new SelectItem(-1, ""));
    // State ids are not contiguous (1, 4, 5, 6) and are sent to the server exactly as listed.
    states.add(new SelectItem(1, "正常"));
    states.add(new SelectItem(4, "请假"));
    states.add(new SelectItem(5, "休假"));
    states.add(new SelectItem(6, "出差"));
    SelectItemAdapter2 stateItemAdapter = new SelectItemAdapter2(states, this);
    stateSpinner.setAdapter(stateItemAdapter);
    //===end===

    // 绑定点击事件
    dateStartInput.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDatePicker(dateStartInput);
      }
    });
    dateEndInput.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDatePicker(dateEndInput);
      }
    });

    // 绑定点击事件
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        String dateStart = dateStartInput.getText().toString();
        if(TextUtil.isBlank(dateStart)) {
          showErrorAlert("请选择开始日期！");
          return;
        }
        // The selected item is cast to SelectItem because each adapter holds only SelectItem
        // entries.
        SelectItem itemDs = (SelectItem)dateStartTypeSpinner.getSelectedItem();
        int dateStartType = itemDs.getId();
        if (dateStartType == -1) {
          showErrorAlert("请选择开始日期类型！");
          return;
        }

        String dateEnd = dateEndInput.getText().toString();
        if(TextUtil.isBlank(dateEnd)) {
          showErrorAlert("请选择结束日期！");
          return;
        }
        SelectItem itemDe = (SelectItem)dateEndTypeSpinner.getSelectedItem();
        int dateEndType = itemDe.getId();
        if (dateEndType == -1) {
          showErrorAlert("请选择结束日期类型！");
          return;
        }

        // Comparing the strings gives date order because the picker writes zero-padded yyyy-MM-dd
        // text.
        if(dateStart.compareTo(dateEnd)>0){
          showErrorAlert("起始日期不能大于结束日期！");
          return;
        }
        // On a single day the start type may not exceed the end type. Afternoon (2) to morning (1)
        // is rejected, while 1 to 2 or equal types pass.
        if(dateStart.equals(dateEnd)&&dateStartType>dateEndType){
          showErrorAlert("日期类型不合法！");
          return;
        }

        SelectItem item = (SelectItem)stateSpinner.getSelectedItem();
        int state = item.getId();
        if (state==-1) {
          showErrorAlert("请选择考勤状态！");
          return;
        }

        String memo = memoInput.getText().toString();
        if(TextUtil.isBlank(memo)){
          showErrorAlert("请填写原因！");
          return;
        }

        // The parameters are built before the confirmation dialog and captured by its callback.
        // Numeric ids are sent as decimal strings.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("param_date_start", dateStart);
        params.put("dateStartType", dateStartType+"");
        params.put("param_date_end", dateEnd);
        params.put("dateEndType", dateEndType+"");
        params.put("state", state+"");
        params.put("memo", memo);

        showAskDialog("确认提交审核？", new ConfirmCallback(){
          @Override
          public void onConfirm() {
            showLoadingRes(R.string.MSG_SUBMIT);
            HttpUtil.enqueueRequest(getHttpClient(), "https://server.example/userStateTimequantum/submit", params, UserStateTimequantumEditPanel.this,new HttpUtil.HttpCallback(){

              @Override
              public void onError() {
                dismissLoading();
                showSystemError();
              }

              public void onSuccess(String response) {
                dismissLoading();
                // On failure an alert is shown and the screen stays open with its input, so the
                // user can submit again.
                if(TextUtil.parseResult(response).getSuccess()){
                  showAlertResThen(R.string.MSG_SUBMIT_SUCCESS, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                      // RESULT_CHANGED serves as the success result code, and UserListActivity
                      // reloads its list when it receives it.
                      setResult(ResultCode.RESULT_CHANGED);
                      finish();
                    }
                  });
                } else {
                  showErrorAlertRes(R.string.ERROR_SUBMIT_FAILURE);
                }
              }

            });
          }
        });
      }
    });

    backButton5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Behaves like the system back key. No result is set, so the caller does not receive
        // RESULT_CHANGED and does not reload.
        onBackPressed();
      }
    });

  }

}
