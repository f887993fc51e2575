/*
 * Second step of first-run setup. It shows one of three panels according to the "kind" extra
 * ("new", "pc" or "web"; "new" when the intent has no extras) and, on Done, creates the database
 * through UpgradeHelper. New users then get default categories, an account and two borrowers,
 * seeded by the InitHelper background task, which shows a progress dialog and opens Main
 * afterwards. Users of kind pc or web go instead to SyncConfig in wizard mode to enter credentials
 * and sync.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.UpgradeHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

public class Wizard2 extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wizard2);
		
		String kind = "new";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			kind = bundle.getString("kind");
		}
		
		LinearLayout llNewUser = (LinearLayout) findViewById(R.id.ll_new_user);
		LinearLayout llPCUser =  (LinearLayout)findViewById(R.id.ll_pc_user);
		LinearLayout llWebUser = (LinearLayout)findViewById(R.id.ll_web_user);
		// A kind other than the three known values leaves every panel at its layout visibility and
		// makes Done only create the database.
		if (kind.equals("new")) {
			llNewUser.setVisibility(View.VISIBLE);
		} else if (kind.equals("pc")) {
			llPCUser.setVisibility(View.VISIBLE);
		} else if (kind.equals("web")) {
			llWebUser.setVisibility(View.VISIBLE);
		}
		
		Button btnDone = (Button) findViewById(R.id.btn_done);
		// The kind is copied into a final local so the anonymous listener can read it.
		final String chosenKind = kind;
		btnDone.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UpgradeHelper upgradeHelper = new UpgradeHelper(Wizard2.this);
				// The database is created before either branch, since seeding and syncing both
				// write into it.
				upgradeHelper.createDatabase();
				if (chosenKind.equals("new")) {
					InitHelper task = new InitHelper(Wizard2.this);
					task.execute();
				} else if (chosenKind.equals("pc") || chosenKind.equals("web")) {				
					Intent intent = new Intent(Wizard2.this, SyncConfig.class);
					intent.putExtra("wizard", "true");
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Seeds data off the UI thread: onPreExecute shows the dialog, doInBackground inserts rows and
	 * returns null, and onPostExecute dismisses the dialog, starts Main and finishes the wizard.
	 */
	public class InitHelper extends AsyncTask<String, Integer, String> {
		Context context;
	    ProgressDialog dialog;
	    
	    public InitHelper(Context context) {
	    	this.context = context;
	    	dialog = new ProgressDialog(context);
	    }
		
		@Override
		protected String doInBackground(String... params) {
			String[] expenseCatelogs = {
					"餐饮食品",
					"交通出行",
					"日常消费",
					"休闲娱乐",
					"文化教育",
					"房租房贷",
					"医疗卫生",
					"服装服饰",
					"家用电器",
					"人情交际",
					"其它支出"
					};
			String[] incomeCatelogs = {
					"工资",
					"奖金",
					"投资收益",
					"其它收入"
					};
			
			// Each name becomes one category with the matching kind, giving 11 expense and 4
			// income categories.
			for(int i = 0; i < expenseCatelogs.length; i++) {
				Catelog catelog = new Catelog(context);
				catelog.setKind("expense");
				catelog.setName(expenseCatelogs[i]);
				catelog.create();
			}
			
			for(int i = 0; i < incomeCatelogs.length; i++) {
				Catelog catelog = new Catelog(context);
				catelog.setKind("income");
				catelog.setName(incomeCatelogs[i]);
				catelog.create();
			}
			
			Account account = new Account(context);
			account.setKind("cash");
			account.setName("我的钱包");
			account.create();
			
			// Two separate Borrower objects are created, one per seeded name.
			Borrower borrower = new Borrower(context);
			borrower.setName("债务人");
			borrower.create();
			
			borrower = new Borrower(context);
			borrower.setName("债权人");
			borrower.create();
			
			return null;
		}
		
	    @Override  
	    protected void onCancelled() {  
	        super.onCancelled();  
	    }  

		@Override
		protected void onPostExecute(String result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached, for example after the activity was recreated. That case is swallowed, and
			// Main is opened all the same.
			try {
				dialog.dismiss();	 
			} catch (IllegalArgumentException ex) {}

			Intent intent = new Intent(Wizard2.this, Main.class);
			context.startActivity(intent);
			// Finishing removes Wizard2 from the back stack, so Back from Main does not return to
			// this setup step.
			Wizard2.this.finish();
		}

		@Override
		protected void onPreExecute() { 
			dialog.setTitle("请稍候");
			dialog.setMessage("正在处理，请稍候");
			dialog.show();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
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
