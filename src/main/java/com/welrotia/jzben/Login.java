package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.LoginHelper;

/**
 * Asks for the password that LoginHelper holds before the locked screen below may be used.
 */
public class Login extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		Button btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText etPassword = (EditText) findViewById(R.id.et_password);
				if (LoginHelper.getInstance(Login.this).login(etPassword.getText().toString())) {
					Login.this.finish();
				} else {
					new MessageBox(Login.this).showAlert("错误", "密码错误");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must not uncover the locked screen, so it leaves the app instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
