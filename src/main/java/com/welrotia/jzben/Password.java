/*
 * Lets the user set or change the password kept by LoginHelper. When no password is saved, the
 * current-password row is hidden and its check skipped. On OK, the saved password is read again,
 * the current entry is compared with it, and then the new entry is compared with its confirmation.
 * Only when both match is the new password saved and the screen closed. Cancel closes the screen
 * without saving.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.LoginHelper;

public class Password extends Activity {
	Boolean isEditing = false;
	String accountId = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password);
        //页面初始化
        
		String savedPassword = LoginHelper.getInstance(this).getPassword();
		// An empty saved password hides the current-password row, matching the click handler,
		// which skips that check on the same condition.
		if(savedPassword.length() == 0){
			TableRow trCurrentPassword = (TableRow)findViewById(R.id.tr_current_password);
			trCurrentPassword.setVisibility(View.GONE);
		}
		Button btnOK = (Button)findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The saved password is read again at click time rather than reusing the value
				// read in onCreate.
				String savedPassword = LoginHelper.getInstance(Password.this).getPassword();
				if(savedPassword.length()>0){
					EditText etCurrentPassword = (EditText)findViewById(R.id.et_current_password);
					String currentPassword = etCurrentPassword.getText().toString();
					if(!currentPassword.equals(savedPassword)){
						new MessageBox(Password.this).showAlert("错误","当前密码错误");
						return ;
					}
				}
				
				EditText etPassword = (EditText)findViewById(R.id.et_password);
				String password = etPassword.getText().toString();
				
				EditText etPassword2 = (EditText)findViewById(R.id.et_password2);
				String password2 = etPassword2.getText().toString();
				
				// Only equality of the two entries is checked, so two empty fields save an empty
				// password, after which the next visit hides the current-password row.
				if(!password.equals(password2)){
					new MessageBox(Password.this).showAlert("错误","密码和确认密码不一致");
				}else{
					// finish is reached only after savePassword; any mismatch leaves the screen
					// open with an alert.
					LoginHelper.getInstance(Password.this).savePassword(password);
					finish();
				}
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
