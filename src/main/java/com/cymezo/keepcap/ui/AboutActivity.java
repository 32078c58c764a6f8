/*
 * Shows the about screen, where the close button finishes the activity and the start button opens
 * StartActivity with the "mode" extra.
 */
package com.cymezo.keepcap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymezo.keepcap.R;

/**
 * About activity with a close button and a start button.
 * no entity classes used in this Activity.
 * 
 */
public class AboutActivity extends BaseActivity
  implements View.OnClickListener{
  /**
   * Sent as the "mode" extra; nothing in this class changes it from 1.
   */
  private int mode = 1;

  public Button getCloseButton() { return (Button)findViewById(R.id.close_button); }

  public Button getStartButton() { return (Button)findViewById(R.id.btn_start); }

  public void onClick(View view)
  {
    Intent intent;
    switch (view.getId()) {
    case R.id.close_button:
      finish();
      break;
    case R.id.btn_start:
      intent = new Intent(this, StartActivity.class);
      intent.putExtra("mode", this.mode);
      startActivity(intent);
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    getCloseButton().setOnClickListener(this);
    getStartButton().setOnClickListener(this);
  }
}
