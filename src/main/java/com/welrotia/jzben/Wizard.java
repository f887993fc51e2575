package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mobclick.android.MobclickAgent;

/**
 * First wizard step: the user says whether they are new, or already keep their books on the PC
 * or web version, and Wizard2 goes on with that kind.
 */
public class Wizard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wizard);

		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioGroup rgUser = (RadioGroup) findViewById(R.id.rg_user);
				String kind = "new";
				if (rgUser.getCheckedRadioButtonId() == R.id.rb_pc_user) {
					kind = "pc";
				} else if (rgUser.getCheckedRadioButtonId() == R.id.rb_web_user) {
					kind = "web";
				}
				Intent intent = new Intent(Wizard.this, Wizard2.class);
				intent.putExtra("kind", kind);
				startActivity(intent);
				Wizard.this.finish();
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
