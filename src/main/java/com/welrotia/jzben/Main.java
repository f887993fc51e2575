/*
 * Shows the app's home screen of spending totals and routes taps to the other screens. onCreate
 * runs the database upgrade when UpgradeHelper.checkDataBase returns true, shows the version name
 * and wires each tile to an activity. The date-based tiles pass BillList a "condition" extra built
 * from DateHelper dates. onResume sends the user to Wizard when the same check fails; otherwise it
 * checks login and refills the totals from SumHelper, sizing the month total from the base size
 * captured in onCreate. The back key and the exit menu item both go through a confirmation dialog
 * that logs out and ends the process.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.helper.LoginHelper;
import com.welrotia.jzben.helper.SumHelper;
import com.welrotia.jzben.helper.UpgradeHelper;

import java.util.Calendar;
import java.util.Date;

public class Main extends Activity{
	/**
	 * Pixel text size of the month total as laid out, captured once in onCreate. onResume scales
	 * from this base rather than from the view's current size, because repeated setTextSize calls
	 * would otherwise compound, e.g. 1.2 × 1.2 after two resumes.
	 */
	float monthExpenseSize = 0f;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.act_main);
		
		TextView tvMonthExpense = (TextView)findViewById(R.id.tv_month_expense);
		monthExpenseSize = tvMonthExpense.getTextSize();
		
		// When checkDataBase returns true, Upgrade runs before any listener is wired; onResume
		// uses a false result from the same check to send the user to Wizard instead.
		UpgradeHelper uh = new UpgradeHelper(this);
		if(uh.checkDataBase()){
			uh.Upgrade();
		}
		
		TextView tvVersion = (TextView)findViewById(R.id.tv_version);
		String vname;
		// If the package lookup throws NameNotFoundException, the version label keeps its layout
		// text.
		try {
			vname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText("版本："+vname);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TextView tvAddBill = (TextView)findViewById(R.id.btn);
		tvAddBill.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, BillEditor.class);
				startActivity(intent);				
			}
		});
		
		LinearLayout llHeader =(LinearLayout)findViewById(R.id.ll_header);
		llHeader.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Each filter tile passes BillList a condition fragment with a leading space,
				// built by concatenating DateHelper's string into quotes, e.g. " month='...'"; the
				// plain bill-list tile passes no condition.
				String month = DateHelper.getMonth();
				String condition = " month='" + month + "'";
			 	Intent intent = new Intent(Main.this, BillList.class);
        		intent.putExtra("condition", condition);
				startActivity(intent);				
			}
		});
		
		LinearLayout llTodayExpense =(LinearLayout)findViewById(R.id.ll_today_expense);
		llTodayExpense.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String condition = " date='" + DateHelper.getDate() + "'";
			 	Intent intent = new Intent(Main.this, BillList.class);
        		intent.putExtra("condition", condition);
				startActivity(intent);
				
			}
		});
		
		LinearLayout llYesterdayExpense =(LinearLayout)findViewById(R.id.ll_yesterday_expense);
		llYesterdayExpense.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Yesterday is derived by shifting today's date string by -1 day through
				// DateHelper.getNewDay.
				String condition = " date='" + DateHelper.getNewDay(DateHelper.getDate(), -1) + "'";
			 	Intent intent = new Intent(Main.this, BillList.class);
        		intent.putExtra("condition", condition);
				startActivity(intent);				
			}
		});
		LinearLayout llWeekExpense =(LinearLayout)findViewById(R.id.ll_week_expense);
		llWeekExpense.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String startDate;
				String endDate;
				Calendar c = Calendar.getInstance();
				c.setTime(new Date(System.currentTimeMillis()));
				// Calendar numbers Sunday as 1, before Monday at 2, so on a Sunday the offsets
				// given to getDateOfLastWeekday are one lower (-1 and 0) than on other days (0 and
				// 1). The resulting range includes both ends through >= and <=.
				int wd = c.get(Calendar.DAY_OF_WEEK);
				if(wd==Calendar.SUNDAY){
					startDate = DateHelper.getDateOfLastWeekday(-1, Calendar.MONDAY);
					endDate = DateHelper.getDateOfLastWeekday(0, Calendar.SUNDAY);
				}else{
					startDate = DateHelper.getDateOfLastWeekday(0, Calendar.MONDAY);
					endDate = DateHelper.getDateOfLastWeekday(1, Calendar.SUNDAY);					
				}
				
				String condition = " date>='" + startDate + "' and date<='" + endDate + "'";
			 	Intent intent = new Intent(Main.this, BillList.class);
        		intent.putExtra("condition", condition);
				startActivity(intent);					
			}
		});
		
		LinearLayout llBillList =(LinearLayout)findViewById(R.id.ll_bill_list);
		llBillList.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			 	Intent intent = new Intent(Main.this, BillList.class);
				startActivity(intent);				
			}
		});
		
		LinearLayout llAccountList =(LinearLayout)findViewById(R.id.ll_account_list);
		llAccountList.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			 	Intent intent = new Intent(Main.this, AccountList.class);
				startActivity(intent);				
			}
		});

		LinearLayout llAnalyticsList =(LinearLayout)findViewById(R.id.ll_analytics_list);
		llAnalyticsList.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			 	Intent intent = new Intent(Main.this, AnalyticsList.class);
				startActivity(intent);				
			}
		});

		LinearLayout llSync =(LinearLayout)findViewById(R.id.ll_sync);
		llSync.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			 	Intent intent = new Intent(Main.this, Sync.class);
				startActivity(intent);				
			}
		});
		
		LinearLayout llSettingList =(LinearLayout)findViewById(R.id.ll_setting_list);
		llSettingList.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			 	Intent intent = new Intent(Main.this, SettingList.class);
				startActivity(intent);				
			}
		});
		
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		
		TextView tvTodayDate = (TextView)findViewById(R.id.tv_today_date);		
		tvTodayDate.setText(DateHelper.getDateWithWeekday());
		
		UpgradeHelper uh = new UpgradeHelper(this);
		// On a false check a launcher shortcut is requested and Wizard is started; login checking
		// and the totals are skipped on this pass.
		if(!uh.checkDataBase()){
			createShortcut();
			Intent intent = new Intent(this, Wizard.class);
			startActivity(intent);
		}else{		
			LoginHelper.getInstance(this).checkLogin();
			
			TextView tvMonthExpense = (TextView)findViewById(R.id.tv_month_expense);
			String monthExpense= SumHelper.getSummary(this, SumHelper.MONTH);
			tvMonthExpense.setText(monthExpense);
			// monthExpenseSize is in pixels, so scale it in pixels
			if(monthExpense.length()<=6){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize*1.2f);
			}else if(monthExpense.length()==7){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize);
			}else if(monthExpense.length()==8){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize*0.9f);
			}else if(monthExpense.length()==9){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize*0.85f);				
			}else if(monthExpense.length()==10){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize*0.78f);				
			}else if(monthExpense.length()>10){
				tvMonthExpense.setTextSize(TypedValue.COMPLEX_UNIT_PX, monthExpenseSize*0.6f);				
			}
	
			TextView tvTodayExpense = (TextView)findViewById(R.id.tv_today_expense);		
			tvTodayExpense.setText(SumHelper.getSummary(this, SumHelper.TODAY));

			TextView tvYesterdayExpense = (TextView)findViewById(R.id.tv_yesterday_expense);
			tvYesterdayExpense.setText(SumHelper.getSummary(this, SumHelper.YESTERDAY));

			TextView tvWeekExpense = (TextView)findViewById(R.id.tv_week_expense);
			tvWeekExpense.setText(SumHelper.getSummary(this, SumHelper.WEEK));
			
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item IDs 0 to 3 are the values onOptionsItemSelected switches on, so renumbering here
		// must be matched in that switch.
		menu.add(0, 0, 0, "类别");
		menu.add(0, 1, 0, "借款人");
		menu.add(0, 2, 0, "反馈");
		menu.add(0, 3, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0:
				Intent intent = new Intent(this, CatelogList.class);
				startActivity(intent);
				break;
			case 1:
				Intent intent2 = new Intent(this, BorrowerList.class);
				startActivity(intent2);
				break;
			case 2:
				// Feedback opens a send intent typed message/rfc822 so mail apps are offered, with
				// the recipient and subject prefilled.
				Intent it = new Intent(Intent.ACTION_SEND);  
				String[] tos = { "feedback@app.example"};  
				it.putExtra(Intent.EXTRA_EMAIL, tos);  
				it.putExtra(Intent.EXTRA_SUBJECT, "Android版反馈");  
				it.setType("message/rfc822");  
				startActivity(it); 
				break;
			case 3:	
				this.exit();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		
		// True is returned for every item, including those passed to the superclass in the default
		// branch.
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result;
		switch (keyCode) {
			// Back is consumed and routed to the exit confirmation, so the default finish-on-back
			// never runs; other keys go to the superclass.
			case KeyEvent.KEYCODE_BACK:
				this.exit();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				
		}
		return result;
		 
	} 
	
	/**
	 * Only the dialog's OK handler acts: it logs out through LoginHelper first, because
	 * System.exit(0) ends the whole process and nothing after it runs.
	 */
	private void exit(){
		MessageBox message = new MessageBox(this); 
		message.setOKClick(new View.OnClickListener() { 
                    public void onClick(View v) { 
                    	LoginHelper.getInstance(Main.this).Logout();
                    	System.exit(0);
                    } 
		
                }); 
		message.showConfirm("退出程序", "是否退出程序");
	}
	/**
	 * Broadcasts the launcher install-shortcut action with the app name, icon and a launch intent
	 * for this activity; onResume calls it only on the Wizard path.
	 */
	void createShortcut(){
		 final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";  
		 final String EXTRA_SHORTCUT_DUPLICATE="duplicate";
		    
	           Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);  
	             
	            // 快捷方式名称  
	          shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  
	                 getString(R.string.app_name));  
	          shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);  // 不允许重复创建  
	      
	           Intent launchIntent = new Intent();  
	          // The class name ".Main" is given relative to the package name passed alongside it.
	          launchIntent.setComponent(new ComponentName(getPackageName(), ".Main"));  
	          shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);  
	           // 快捷方式的图标  
	          Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(  
	                  Main.this, R.drawable.icon);  
	           shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);  
	           sendBroadcast(shortcut);  
	}

}
