/*
 * Applies a new filter condition to the bill list adapter in an AsyncTask while a modal progress
 * dialog shows. onPreExecute shows the dialog. doInBackground hands the condition to the adapter,
 * then publishes progress so that notifyDataSetChanged runs on the UI thread. onPostExecute
 * dismisses the dialog.
 */
package com.welrotia.jzben.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrotia.jzben.control.BillListAdapter;

public class BillListHelper extends AsyncTask<String, Integer, String>{
	ProgressDialog dialog ;
	Context context;
	BillListAdapter adapter;
	public BillListHelper (Context context, BillListAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		dialog = new ProgressDialog(context);
  }
  protected String doInBackground(String... conditions) {
	  Log.e("setCondition","before");
	  // Only the first argument is read, so execute must be given at least one.
	  String condition = conditions[0];
	  adapter.setCondition(condition);
	  // No values are passed; onProgressUpdate only needs the UI-thread callback.
	  this.publishProgress();
    return null;
  }
  
  protected void onProgressUpdate(Integer... progress) {
	adapter.notifyDataSetChanged();
	Log.e("notifyDataSetChanged","after");
  }
  
  protected void onCancelled(){
	  super.onCancelled(); 
  }
  
  protected void onPostExecute(String result) {
	  dialog.dismiss();
  }
  
  protected void onPreExecute() {
	  Log.e("onPreExecute", "onPreExecuteonPreExecuteonPreExecuteonPreExecuteonPreExecute");
	  dialog.setTitle("请稍候");
	  dialog.setMessage("正在加载，请稍候");
	  dialog.show();
  }

}
