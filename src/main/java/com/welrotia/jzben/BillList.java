/*
 * Shows a filterable list of bills and lets the user view one in detail, edit or delete it, or add
 * a new one. One query condition string, kept in the condition field, is passed to the
 * BillListAdapter through changeCondition, and the list is reloaded through refreshData. Every
 * filter path follows that same set-then-reload order: date, kind, account, catelog, borrower, and
 * the combined filter screen. Tapping a row opens a detail dialog whose rows depend on the bill
 * kind, and a long press opens an edit/delete menu. Returning to the screen reapplies the current
 * condition and reloads.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.BillListAdapter;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.BillListHelper;
import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.helper.LoginHelper;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.Calendar;
import java.util.Date;

public class BillList extends Activity{
    ListView lvBillList;
    BillListAdapter adapter;
    BillListHelper billListHelper;
    /**
     * Current filter shared by every menu path and by onRestart. It starts empty, and the "all"
     * date choice resets it to empty.
     */
    String condition = "";
    /**
     * The start and end dates are fields because the first date picker's choice must survive until
     * the second picker's callback builds the range condition.
     */
    String startDate;
    String endDate;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bill_list);

		// The launching intent may carry a "condition" extra. It replaces the default only when
		// present, so a plain launch keeps the empty condition.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getString("condition")!=null) {
			condition = bundle.getString("condition");
		}
		
		ToastHelper.show(this, "长按条目可进行删除或修改");
		
		lvBillList = (ListView) findViewById(R.id.lv_bill_list);
		lvBillList.setDividerHeight(0);
		adapter = new BillListAdapter(this);
		lvBillList.setAdapter(adapter);
		changeCondition(condition);
		lvBillList.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is true whenever the last visible position reaches the end of the list, so
				// the adapter is asked to show more items. For example, first=10, visible=8,
				// total=18 gives 18>=18. It also holds for an empty list (0+0>=0) and can fire
				// many times during one scroll.
				if((firstVisibleItem+visibleItemCount)>=totalItemCount){
					adapter.showItems();
				}
			}
		});
		
		// Enables long press, which calls onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(lvBillList);
		lvBillList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final Bill bill = (Bill) parent.getAdapter().getItem(position);

				LayoutInflater inflater = LayoutInflater.from(BillList.this);
				View billView = inflater.inflate(R.layout.act_bill_list_bill_view, null);
				
				TextView tvKind = (TextView) billView.findViewById(R.id.tv_kind);
	            TextView tvDate = (TextView) billView.findViewById(R.id.tv_date);
	            TextView tvTitle = (TextView) billView.findViewById(R.id.tv_title);
	            TextView tvAmount = (TextView) billView.findViewById(R.id.tv_amount);
	            TextView tvAccount = (TextView) billView.findViewById(R.id.tv_account);
	            TextView tvCatelog = (TextView) billView.findViewById(R.id.tv_catelog);
	            TextView tvToAccount = (TextView) billView.findViewById(R.id.tv_to_account);
	            TextView tvBorrower = (TextView) billView.findViewById(R.id.tv_borrower);
	            TextView tvDescription = (TextView) billView.findViewById(R.id.tv_description);
	            
	            tvKind.setText(Bill.getKindTextByValue(BillList.this, bill.getKind()));
	            tvDate.setText(bill.getDate());
	            tvTitle.setText(bill.getTitle());
	            
	            // The amount may be stored as a negative number, so the detail view shows its
	            // absolute value; -30 is shown as 30.
	            tvAmount.setText(String.valueOf(Math.abs(bill.getAmount()))); //保证显示为正数
	            // The linked account, catelog, target account and borrower can each be null. Their
	            // text views then keep whatever the layout gives them.
	            if(bill.getAccount()!=null){
	            	tvAccount.setText(bill.getAccount().getName());
	            }
	            if(bill.getCatelog()!=null){
	            	tvCatelog.setText(bill.getCatelog().getName());
	            }
	            if(bill.getToAccount()!=null){
	            	tvToAccount.setText(bill.getToAccount().getName());
	            }
	            if(bill.getBorrower()!=null){
	            	tvBorrower.setText(bill.getBorrower().getName());
	            }	            
	            tvDescription.setText(bill.getDescription());
	            
	            String kind = bill.getKind();
	            TableRow trCatelog = (TableRow)billView.findViewById(R.id.tr_catelog);
	            TableRow trToAccount = (TableRow)billView.findViewById(R.id.tr_to_account);
	            TableRow trBorrowers = (TableRow)billView.findViewById(R.id.tr_borrower);
	            
	            // Only one optional row is shown per kind: category for expense or income, target
	            // account for transfer, borrower for lend, borrow and the two repay kinds. A kind
	            // matching none of these leaves the rows as inflated.
	            if(kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)){
	            	//如果是支出或是收入则显示类别
	            	trCatelog.setVisibility(View.VISIBLE);
	            	trToAccount.setVisibility(View.GONE);
	            	trBorrowers.setVisibility(View.GONE);
	            }else if(kind.equals(Bill.TRANSFER)){
	            	trCatelog.setVisibility(View.GONE);
	            	trToAccount.setVisibility(View.VISIBLE);
	            	trBorrowers.setVisibility(View.GONE);
	            }else if(kind.equals(Bill.LEND) || kind.equals(Bill.BORROW) || kind.equals(Bill.REPAYIN) || kind.equals(Bill.REPAYOUT)){
	            	trCatelog.setVisibility(View.GONE);
	            	trToAccount.setVisibility(View.GONE);
	            	trBorrowers.setVisibility(View.VISIBLE);
	            }
				MessageBox msgbox = new MessageBox(BillList.this);
				msgbox.showAlert("账目详情", billView);
			}
		});
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // The login check runs on every resume, including each return from the editor or filter
	    // screens.
	    LoginHelper.getInstance(this).checkLogin();
 	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean ret = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				Bundle bundle = getIntent().getExtras();
				// When launched with shortcut=true, the back key opens Main and finishes this
				// screen instead of the default back handling, and ret stays true so the key is
				// consumed.
				if(bundle!=null && (bundle.getBoolean("shortcut", false))){
					//从Shortcut部件打开的BillList返回后应该返回至Main
					Intent intent = new Intent(this, Main.class);
					startActivity(intent);
					finish();
				}else{
					ret = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Runs when coming back from another activity, such as BillEditor after an edit, so the
	    // list is re-filtered and reloaded to show the changes.
	    changeCondition(condition);
	    refreshData();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		menu.setHeaderTitle("操作");
		// Item ids 0 (modify) and 1 (delete) are the cases matched in onContextItemSelected.
		menu.add(0, 0, 0, "修改");
		menu.add(0, 1, 0, "删除");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	// The position from the long-pressed row indexes this activity's adapter directly.
	Bill bill = (Bill) adapter.getItem(menuInfo.position);
		switch(item.getItemId()){
			case 0:
				// The editor gets only the billId. The list is reloaded in onRestart once the
				// editor closes.
				Intent intent = new Intent(this, BillEditor.class);
				Bundle bundle = new Bundle();
				bundle.putString("billId", bill.getBillId());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				// Delete has no confirmation; the row disappears as soon as refreshData reloads.
				bill.remove();
				refreshData();
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Ids 0 to 6 are matched by the switch in onOptionsItemSelected; any other id falls to the
		// default case.
		menu.add(0, 0, 0, "记一笔账");
		menu.add(0, 1, 0, "按日期");
		menu.add(0, 2, 0, "按种类");
		menu.add(0, 3, 0, "按账户");
		menu.add(0, 4, 0, "按类别");
		menu.add(0, 5, 0, "按借款人");
		menu.add(0, 6, 0, "组合条件");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
	        case 0:
	        	//记一笔账
	        	Intent intent = new Intent(this, BillEditor.class);
				this.startActivity(intent);
	        break;
	        case 1:
	        	//按日期
	        	new AlertDialog.Builder(this)
	    		.setTitle("请选择")
	    		.setItems(R.array.bill_list_date_filter, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		    	switch(which){
	    		    	case 0:
	    		    		//全部
	    		    		condition = "";
	    		    		changeCondition(condition);
	    		    		refreshData();
	    		    		break;
	    		    	case 1:
	    		    		//选择日期段
	    		    		//选择开始时间
	    				    Calendar d = Calendar.getInstance();
	    				    Date myDate = new Date();
	    				    d.setTime(myDate);
	    				    int year = d.get(Calendar.YEAR);
	    				    int month = d.get(Calendar.MONTH);
	    				    int day = d.get(Calendar.DAY_OF_MONTH);
							DatePickerDialog startDlg = new DatePickerDialog(
							      BillList.this, 
							      new DatePickerDialog.OnDateSetListener() {									
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,
											int dayOfMonth) {
										Date date = new Date();
										// java.util.Date counts years from 1900 and months from
										// zero, like DatePicker, so a picked year Y becomes Y-1900
										// and the month is passed unchanged.
										date.setYear(year-1900);
										date.setMonth(monthOfYear);
										date.setDate(dayOfMonth);
										// The end-date picker is opened only from inside this
										// callback. If the start picker is dismissed without a
										// date, no range is built and the condition stays as it
										// was.
										startDate = DateHelper.formatDate(date);
										
										//选择结束时间
									    Calendar d = Calendar.getInstance();
									    Date myDate = new Date();
									    d.setTime(myDate);
									    int endYear = d.get(Calendar.YEAR);
									    int month = d.get(Calendar.MONTH);
									    int day = d.get(Calendar.DAY_OF_MONTH);									    
										DatePickerDialog endDlg = new DatePickerDialog(
										      BillList.this, 
										      new DatePickerDialog.OnDateSetListener() {									
												@Override
												public void onDateSet(DatePicker view, int year, int monthOfYear,
														int dayOfMonth) {
													Date date = new Date();
													date.setYear(year-1900);
													date.setMonth(monthOfYear);
													date.setDate(dayOfMonth);
													endDate = DateHelper.formatDate(date);	
													// Builds an inclusive range on the date column from
													// two strings produced by DateHelper.formatDate.
													condition = " date>='"+startDate+"' and date<='"+endDate+"'";
													changeCondition(condition);
													refreshData();
												}
										    }, endYear, month, day);
										endDlg.setTitle("选择结束日期");
										endDlg.show();
									}
							    }, year, month, day);
							startDlg.setTitle("选择开始日期");
							startDlg.show();
	    		    		break;
	    		    	case 2:
	    		    		//本周，取周一至周日
							Calendar c = Calendar.getInstance();
							c.setTime(new Date(System.currentTimeMillis()));
							// The week runs Monday to Sunday, so a Sunday uses different offsets
							// for getDateOfLastWeekday to stay the last day of the current week
							// rather than start the next one.
							if(c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
								startDate = DateHelper.getDateOfLastWeekday(-1, Calendar.MONDAY);
								endDate = DateHelper.getDateOfLastWeekday(0, Calendar.SUNDAY);
							}else{
								startDate = DateHelper.getDateOfLastWeekday(0, Calendar.MONDAY);
								endDate = DateHelper.getDateOfLastWeekday(1, Calendar.SUNDAY);
							}
	    		    		condition = " date>='"+startDate+"' and date<='"+endDate+"'";
	    		    		changeCondition(condition);
	    		    		refreshData();
	    		    		break;
	    		    	case 3:
	    		    		//上一月
	    		    		String lastMonth = DateHelper.getMonth(-1);
	    		    		condition = " month='"+lastMonth+"'";
	    		    		changeCondition(condition);
	    		    		refreshData();
	    		    		break;
	    		    	}
	    		    }
	    		})
	    		.show();
	        break;
	        case 2:
	        	//按种类
	        	new AlertDialog.Builder(this)
	    		.setTitle("请选择")
	    		.setItems(R.array.bill_kind_texts, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        Resources resource = getResources();
	    		        // The value is read from bill_kind_values at the index picked in
	    		        // bill_kind_texts, so the two arrays must keep the same order and length.
	    		        String kind = resource.getStringArray(R.array.bill_kind_values)[which];
	    		        condition = " kind='"+kind+"'";
	    		        changeCondition(condition);
	    		        refreshData();
	    		    }
	    		})
	    		.show();
	        break;
	        case 3:
	        	//按账户
	        	String[] accountNames = new String[Account.getAll(this).size()];
	        	for(int i = 0; i < Account.getAll(this).size(); i++){
        			Account account = Account.getAll(this).get(i);
        			accountNames[i] = account.getName();
	        	}
	        	new AlertDialog.Builder(this)
	    		.setTitle("请选择")
	    		.setItems(accountNames, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        Account account = Account.getAll(BillList.this).get(which);
	    		        condition = " account_id='"+account.getAccountId()+"'";
	    		        changeCondition(condition);
	    		        refreshData();
	    		    }
	    		})
	    		.show();
	        break;
	        case 4:
	        	//按类别
	        	String[] catelogNames = new String[Catelog.getAll(this).size()];
	        	for(int i = 0; i < Catelog.getAll(this).size(); i++){
        			Catelog catelog = Catelog.getAll(this).get(i);
        			catelogNames[i] = catelog.getName();
	        	}
	        	new AlertDialog.Builder(this)
	    		.setTitle("请选择")
	    		.setItems(catelogNames, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        Catelog catelog = Catelog.getAll(BillList.this).get(which);
	    		        condition = " catelog_id='"+catelog.getCatelogId()+"'";
	    		        changeCondition(condition);
	    		        refreshData();
	    		    }
	    		})
	    		.show();
	        break;
	        case 5:
	        	//按借款人
	        	String[] borrowerNames = new String[Borrower.getAll(this).size()];
	        	for(int i = 0; i < Borrower.getAll(this).size(); i++){
        			Borrower borrower = Borrower.getAll(this).get(i);
        			borrowerNames[i] = borrower.getName();
	        	}
	        	new AlertDialog.Builder(this)
	    		.setTitle("请选择")
	    		.setItems(borrowerNames, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		        Borrower borrower = Borrower.getAll(BillList.this).get(which);
	    		        condition = " borrower_id='"+borrower.getBorrowerId()+"'";
	    		        changeCondition(condition);
	    		        refreshData();
	    		    }
	    		})
	    		.show();
	        	break;
	        case 6:
	        	//组合条件
	        	Intent intent2 = new Intent(this, BillFilter.class);
	            // Request code 1 is not checked later; onActivityResult acts only on the result
	            // code.
	            startActivityForResult(intent2, 1);
	        break;
	        default:
	        	super.onOptionsItemSelected(item);
        }
		return true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK applies a new filter, and the returned intent must carry a "condition"
        // extra. Any other result, such as a cancel, leaves the current condition and list as they
        // were.
        switch (resultCode) {
        case Activity.RESULT_OK:
        	condition = data.getExtras().getString("condition");
        	Log.e("g",condition);
        	changeCondition(condition);
        	refreshData();
            break;
        default:
            break;
        }
    }
	void refreshData(){
		// Data must be reloaded before notifying, or the list view redraws the old rows.
		adapter.loadData();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Only forwards the condition to the adapter. Callers follow it with refreshData for the list
	 * to change.
	 */
	private void changeCondition(String condition) {
		adapter.setCondition(condition);
	}
}
