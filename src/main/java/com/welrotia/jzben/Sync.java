/*
 * Hub screen for syncing ledger data. On creation it may start a sync at once, either because the
 * launching intent carries a non-empty "sync" extra or because the saved "AutoSync" preference is
 * true, and only when the stored username and password are both non-empty. Its rows start a sync,
 * open SyncConfig, show an explanatory dialog or open the website in a browser. When credentials
 * are missing, the sync row first sends the user to SyncConfig for a result, and onActivityResult
 * starts the sync once that screen returns RESULT_OK.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.SyncHelper;
import com.welrotia.jzben.model.Setting;

public class Sync extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sync);	
		
		// A non-empty "sync" extra forces a sync whatever the stored preference says; without it,
		// the "AutoSync" value from the private "settings" preferences decides, defaulting to
		// false.
		Boolean autoSync = false;
		Bundle extras = getIntent().getExtras();
		if (	extras != null && 
				extras.getString("sync") != null && 
				extras.getString("sync").length() > 0
				) {
			autoSync = true;
		} else {
			SharedPreferences settings = 
				getSharedPreferences(
						"settings", 
						Activity.MODE_PRIVATE
						);
			autoSync = settings.getBoolean("AutoSync", false);
		}
		
		if (autoSync) {
			Setting setting = Setting.getInstance(this);
			// Both credentials must be non-null and non-empty, otherwise no background sync is
			// started and the screen just shows.
			if (setting.getSyncUsername() != null 
				&& setting.getSyncUsername().length() > 0 
				&& setting.getSyncPassword() != null 
				&& setting.getSyncPassword().length() > 0) {
				SyncHelper task = new SyncHelper(this);
				task.execute(SyncHelper.SYNC);	
			}
		}
		
		LinearLayout llSync = (LinearLayout) findViewById(R.id.ll_sync);
		llSync.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Setting setting = Setting.getInstance(Sync.this);
				// Missing credentials route through SyncConfig with the "sync" extra, which makes
				// that screen return RESULT_OK after saving so onActivityResult can run the sync.
				if (setting.getSyncUsername() == null || setting.getSyncUsername().equals("") || 
						setting.getSyncPassword() == null || setting.getSyncPassword().equals("")) {
					Intent intent = new Intent(Sync.this, SyncConfig.class);
					intent.putExtra("sync", "true");
					startActivityForResult(intent, 1);
				} else {
					SyncHelper task = new SyncHelper(Sync.this);
					task.execute(SyncHelper.SYNC);	
				}
			}
		});

		LinearLayout llSyncConfig = (LinearLayout) findViewById(R.id.ll_sync_config);
		llSyncConfig.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(Sync.this, SyncConfig.class);
				startActivity(intent);
			}
		});
		
		LinearLayout llAboutSync = (LinearLayout) findViewById(R.id.ll_about_sync);
		llAboutSync.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String title = "账户详情";
				String msg = "    同步是指软件和记账本网站进行双向数据同步，通过同步可以是您软件上的数据和网站上的数据保持一致。\r\n" +
						"    比如您在软件上新记一笔账，通过同步功能就可以把这笔新的账自动添加到网站上；反之，如果你在网站上新加一笔账，同步功能将把新的账目添加到您的软件上。\r\n" +
						"    同样，对于账目的修改和删除，同步功能也会实现类似的操作。";
				MessageBox box = new MessageBox(Sync.this);
				box.showAlert(title, msg);
			}
		});
		
		LinearLayout llOpenWebsite = (LinearLayout)findViewById(R.id.ll_open_website);
		llOpenWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "http://www.ledger-site.example";
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Only the result code is checked, not requestCode, so any child started for a result
	     // that returns RESULT_OK triggers a sync; leaving SyncConfig with Back gives
	     // RESULT_CANCELED and no sync.
	     switch (resultCode) {
	     case RESULT_OK:
	 		SyncHelper task = new SyncHelper(Sync.this);
			task.execute(SyncHelper.SYNC);	
	       break;
	     }
	}
	
	//umeng
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();	
	    MobclickAgent.onPause(this);
	}
}
