/*
 * Edits the stored sync username and password and the "AutoSync" preference, and can also check
 * credentials or open sign-up. The fields are prefilled from the Setting singleton. The launching
 * intent's extras pick the mode: with a non-empty "wizard" extra the auto-sync checkbox is hidden
 * and saving runs a sync that opens Main when done; with a non-empty "sync" extra saving returns
 * RESULT_OK to the caller, which Sync uses to start its sync; otherwise saving just closes the
 * screen.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.SyncHelper;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Setting;

public class SyncConfig extends Activity {	
	String billId;
	String kind;
	Boolean isEditing = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sync_config);	
		
		EditText etUsername = (EditText)findViewById(R.id.et_username);
		EditText etPassword = (EditText)findViewById(R.id.et_password);
		
		Setting setting = Setting.getInstance(this);
		etUsername.setText(setting.getSyncUsername());
		etPassword.setText(setting.getSyncPassword());
		
		CheckBox cbAutoSync = (CheckBox)findViewById(R.id.cb_auto_sync);
		// The checkbox is loaded from the preference only outside the wizard; in wizard mode it
		// stays hidden with its layout default, and that state is still written to "AutoSync" on
		// save.
		Bundle extras = getIntent().getExtras();
		if (	extras != null && 
				extras.getString("wizard") != null && 
				extras.getString("wizard").length() > 0
				) {
			cbAutoSync.setVisibility(View.GONE);
		} else {
			SharedPreferences settings = 
				getSharedPreferences(
						"settings", 
						Activity.MODE_PRIVATE
						);
			Boolean autoSync = settings.getBoolean("AutoSync", false);
			cbAutoSync.setChecked(autoSync);
		}

		Button btnDone = (Button) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new Button.OnClickListener() {			
			public void onClick(View v) {
				EditText etUsername = (EditText)findViewById(R.id.et_username);
				// The username is trimmed but the password is taken as typed, so spaces in or
				// around a password are kept.
				String username = etUsername.getText().toString().trim();
				
				EditText etPassword = (EditText)findViewById(R.id.et_password);
				String password = etPassword.getText().toString();
				
				// Only a username without a password is rejected; an empty username with any
				// password, or both fields empty, is saved, so blank fields clear the stored
				// credentials.
				if (username.length() > 0 && password.length() == 0) {
					ToastHelper.show(SyncConfig.this, "请输入密码");
				} else {
					Setting setting = Setting.getInstance(SyncConfig.this);
					setting.setSyncUsername(username);
					setting.setSyncPassword(password);
					// Credentials are stored before the preference write and before any sync is
					// started below.
					setting.update();
					
					CheckBox cbAutoSync = (CheckBox)findViewById(R.id.cb_auto_sync);
					SharedPreferences settings = 
						getSharedPreferences(
								"settings", 
								Activity.MODE_PRIVATE
								);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("AutoSync", cbAutoSync.isChecked());
					editor.commit();
					
					Bundle extras = getIntent().getExtras();
					// The wizard check comes first, so an intent carrying both extras takes the
					// wizard path.
					if (		extras != null && 
								extras.getString("wizard") != null && 
								extras.getString("wizard").length() > 0
					) {
						SyncHelper task = new SyncHelper(SyncConfig.this);
						task.setOnCompleted(new SyncHelper.Callback() {
							@Override
							public void onAction() {
								Intent intent = new Intent(SyncConfig.this, Main.class);
								startActivity(intent);
							}
						});
						task.execute(SyncHelper.SYNC);	
					} else if (extras != null && 
								extras.getString("sync") != null && 
								extras.getString("sync").length() > 0
					){
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						SyncConfig.this.finish();
					} else {
						SyncConfig.this.finish();
					}
				}
			}
		});
		
		Button btnVerify = (Button)findViewById(R.id.btn_verify);
		btnVerify.setOnClickListener(new Button.OnClickListener() {			
			public void onClick(View v) {
				EditText etUsername = (EditText)findViewById(R.id.et_username);
				String username = etUsername.getText().toString().trim();
				if(username.length() == 0) {
					ToastHelper.show(SyncConfig.this, "请输入用户名");
					return;
				}
				
				EditText etPassword = (EditText)findViewById(R.id.et_password);
				String password = etPassword.getText().toString();
				if(password.length() == 0) {
					ToastHelper.show(SyncConfig.this, "请输入密码");
					return;
				}

				SyncHelper task = new SyncHelper(SyncConfig.this);
				// Unlike saving, verification needs both fields non-empty and passes the typed
				// values straight to the CHECK task without storing them.
				task.execute(SyncHelper.CHECK, username, password, "true");
			}
		});
		
		Button btnSignUp = (Button)findViewById(R.id.btn_signup);
		btnSignUp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SyncConfig.this, SignUp.class);
				startActivity(intent);
			}
		});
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
