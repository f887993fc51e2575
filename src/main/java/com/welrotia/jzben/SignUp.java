package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.SyncHelper;
import com.welrotia.jzben.helper.ToastHelper;

/**
 * Registers a sync account with the server; SyncHelper shows the server's answer.
 */
public class SignUp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_up);

		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = ((EditText) findViewById(R.id.et_username)).getText().toString().trim();
				String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
				String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
				String password2 = ((EditText) findViewById(R.id.et_password2)).getText().toString();
				if (username.length() == 0) {
					ToastHelper.show(SignUp.this, "请输入用户名");
				} else if (email.length() == 0) {
					ToastHelper.show(SignUp.this, "请输入邮箱");
				} else if (password.length() == 0) {
					ToastHelper.show(SignUp.this, "请输入密码");
				} else if (!password.equals(password2)) {
					ToastHelper.show(SignUp.this, "密码和确认密码不一致");
				} else {
					SyncHelper task = new SyncHelper(SignUp.this);
					task.execute(SyncHelper.SIGNUP, username, email, password);
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SignUp.this.finish();
			}
		});
	}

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
