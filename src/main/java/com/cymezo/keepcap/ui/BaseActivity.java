/*
 * Base for the app's activities: each lifecycle callback logs the concrete subclass name, and
 * onCreate, onPause and onResume report to the Umeng analytics agent. Subclasses keep a running
 * task in asyncTask and a dialog in alertDialog so that onDestroy can release them.
 */
package com.cymezo.keepcap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cymezo.keepcap.util.AppLog;
import com.umeng.analytics.MobclickAgent;

/**
 * BaseActivity is a basic class which every activity must be inherent.
 * It logs the lifecycle calls, reports them to the analytics SDK and
 * cleans up the running task and the dialog when destroyed.
 * 
 */
public class BaseActivity extends Activity {

  /**
   * Cancelled with mayInterruptIfRunning false on destroy, so background work already running is
   * not interrupted, but onCancelled runs instead of onPostExecute.
   */
  protected AsyncTask asyncTask; 
  protected AlertDialog alertDialog;

  protected void onCreate(Bundle savedInstance) {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onCreate() invoked!!");
    super.onCreate(savedInstance);
    MobclickAgent.onError(this);
  }

  protected void onDestroy() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onDestroy() invoked!!");
    super.onDestroy();
    if(asyncTask != null && (!asyncTask.isCancelled())){
        asyncTask.cancel(false);
        asyncTask = null;
    }
    // Dismissing here keeps a dialog from outliving the activity's window.
    if(alertDialog != null){
        alertDialog.dismiss();
        alertDialog = null;
    }
  }

  protected void onPause() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onPause() invoked!!");
    super.onPause();
    MobclickAgent.onPause(this);
  }

  protected void onRestart() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onRestart() invoked!!");
    super.onRestart();
  }

  protected void onResume() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onResume() invoked!!");
    super.onResume();
    MobclickAgent.onResume(this);
  }

  protected void onStart() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onStart() invoked!!");
    super.onStart();
  }

  protected void onStop() {
    AppLog.log("BaseActivity", getClass().getSimpleName()+" onStop() invoked!!");
    super.onStop();
  }
  
}
