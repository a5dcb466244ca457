/*
 * Adds a title bar to BaseActivity whose views are looked up on the first setToolbarTitle call.
 * Subclasses must therefore call setContentView first, with a layout holding btn_back_mini and
 * title. The back button then calls onBackPressed.
 */
package com.melvoza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvoza.R;

public class BaseToolbarActivity extends BaseActivity {

  public TextView titleView;
  public Boolean initialized = false;
  public View backButton;

  public void initToolbar() {
    initialized = true;

    backButton = this.findViewById(R.id.btn_back_mini);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    titleView = (TextView)this.findViewById(R.id.title);
  }

  public void setToolbarTitle(String title) {
    if (!initialized) {
      initToolbar();
    }

    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
