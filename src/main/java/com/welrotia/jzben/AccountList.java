/*
 * Lists every account with its kind and balance. Tapping a row shows a detail dialog, a long press
 * opens a menu to view the account's bills, edit it or delete it, and the new button opens
 * AccountEditor in add mode. bindData rebuilds the list on every onResume, so edits made in
 * AccountEditor show up on return. The tap handler and the context menu both map a row position to
 * Account.getAll(this).get(position), so they rely on getAll keeping the order bindData displayed.
 * Deletion is refused while the account has bills; otherwise a MessageBox asks for confirmation
 * first.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.MessageBox;
import com.welrotia.jzben.helper.NumberHelper;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Account;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountList extends Activity {

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_list);
        
        ListView lvAccountList = (ListView) findViewById(R.id.lv_account_list);
        ToastHelper.show(this, "长按条目可进行删除或修改");
        // Long-pressing a row leads to onCreateContextMenu and then onContextItemSelected below.
        registerForContextMenu(lvAccountList);
        lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        		// pos indexes the same getAll list that bindData used to build the rows.
        		Account account = Account.getAll(AccountList.this).get(pos);
        		
        		//创建账户详情界面
        		LayoutInflater li = LayoutInflater.from(AccountList.this);
        		// Inflated without a parent because it becomes the content of the MessageBox
        		// alert, not part of this screen's layout.
        		View dialogView = li.inflate(R.layout.act_account_list_account_view, null);
        		final TextView tvName = (TextView)dialogView.findViewById(R.id.tv_name);
                final TextView tvKind = (TextView)dialogView.findViewById(R.id.tv_kind);
                final TextView tvAmount = (TextView)dialogView.findViewById(R.id.tv_amount);
                final TextView tvIncome = (TextView)dialogView.findViewById(R.id.tv_income);
                final TextView tvExpense = (TextView)dialogView.findViewById(R.id.tv_expense);
                final TextView tvTransferIn = (TextView)dialogView.findViewById(R.id.tv_transfer_in);
                final TextView tvTransferOut = (TextView)dialogView.findViewById(R.id.tv_transfer_out);
                final TextView tvBorrow = (TextView)dialogView.findViewById(R.id.tv_borrow);
                final TextView tvLend = (TextView)dialogView.findViewById(R.id.tv_lend);
                final TextView tvRepayIn = (TextView)dialogView.findViewById(R.id.tv_repay_in);
                final TextView tvRepayOut = (TextView)dialogView.findViewById(R.id.tv_repay_out);
                final TextView tvBalance = (TextView)dialogView.findViewById(R.id.tv_balance);
                
                tvName.setText(account.getName());
                tvKind.setText(Account.getKindTextByValue(AccountList.this,account.getKind()));
                // Every figure goes through NumberHelper.formatAmount. The dialog shows the
                // opening amount, the per-type totals for income, expense, transfers, borrowing,
                // lending and repayments, and finally the balance.
                tvAmount.setText(String.valueOf(NumberHelper.formatAmount(account.getAmount())));
                tvIncome.setText(String.valueOf(NumberHelper.formatAmount(account.getIncome())));
                tvExpense.setText(String.valueOf(NumberHelper.formatAmount(account.getExpense())));
                tvTransferIn.setText(String.valueOf(NumberHelper.formatAmount(account.getTransferIn())));
                tvTransferOut.setText(String.valueOf(NumberHelper.formatAmount(account.getTransferOut())));
                tvBorrow.setText(String.valueOf(NumberHelper.formatAmount(account.getBorrow())));
                tvLend.setText(String.valueOf(NumberHelper.formatAmount(account.getLend())));
                tvRepayIn.setText(String.valueOf(NumberHelper.formatAmount(account.getRepayin())));
                tvRepayOut.setText(String.valueOf(NumberHelper.formatAmount(account.getRepayout())));
                tvBalance.setText(String.valueOf(NumberHelper.formatAmount(account.getBalance())));
                
                MessageBox msgbox = new MessageBox(AccountList.this);
        		msgbox.showAlert("账户详情", dialogView);
        	}
        });
        
        //新建按钮
        Button btnAdd = (Button) findViewById(R.id.btn_new);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	Intent intent =new Intent();
            	// No extras are added, so AccountEditor opens in add mode.
            	intent.setClass(AccountList.this, AccountEditor.class);
        		startActivity(intent);
            }
        });
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    
	    // onResume also runs right after onCreate, so this one call covers both the first display
	    // and the return from AccountEditor or BillList.
	    bindData();
	}
	
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操作");
        // Item ids 0, 1 and 2 are the cases switched on in onContextItemSelected.
        menu.add(0, 0, 0, "查看账目");
        menu.add(0, 1, 0, "修改");
        menu.add(0, 2, 0, "删除");
    } 
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the index of the long-pressed row.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
	    Account account = Account.getAll(this).get(info.position);
	    
	    switch (item.getItemId()) {
	    case 0:	//查看账目
	    	Intent intentShowAccountBills =new Intent(this, BillList.class);
	    	Bundle bundle = new Bundle();
	    	// BillList receives this filter text as its "condition" extra. It matches bills whose
	    	// account_id or to_account_id equals this account's id, so transfers into the account
	    	// are listed as well.
	    	bundle.putString("condition", "(account_id='"
    				+account.getAccountId()+"' or to_account_id='"+account.getAccountId()+"')");
	    	intentShowAccountBills.putExtras(bundle);
	    	startActivity(intentShowAccountBills);
	    	break;
	    case 1:	//编辑账户信息
	    	Intent intentAccountEditor =new Intent(this, AccountEditor.class);
	    	Bundle bundleAccountEditor = new Bundle();
	    	// A non-empty accountId puts AccountEditor into edit mode for this account.
	    	bundleAccountEditor.putString("accountId", account.getAccountId());
	    	intentAccountEditor.putExtras(bundleAccountEditor);
	    	startActivity(intentAccountEditor);
	    	break;
	    case 2:	//删除账户
	    	// An account that still has bills is kept, and the user is told to delete those bills
	    	// first.
	    	if(account.hasBills(this)) {
	    		ToastHelper.show(this, "删除失败！请先删除此账户关联的账目。");
	    		break;
	    	}
	    	//提示确认
	    	MessageBox message = new MessageBox(this);
			// The removal and the list refresh run only when OK is pressed in the confirmation
			// dialog.
			message.setOKClick(new View.OnClickListener(){
				public void onClick(View v) {
					//执行删除操作
					account.remove();
					bindData();
				}
			});
			message.showConfirm("确定删除？", "是否删除该记录？");
			break;
	    default:
	    	break;
	    }
	    return super.onContextItemSelected(item); 
	}
	
	void bindData() {
		ListView myListView = (ListView) findViewById(R.id.lv_account_list);
		TextView tvNoItem = (TextView) findViewById(R.id.tv_no_item);
		// With no accounts, the list is hidden, a placeholder text is shown, and the method
		// returns without setting an adapter.
		if(Account.getAll(this).size()==0) {
			myListView.setVisibility(View.GONE);
			tvNoItem.setVisibility(View.VISIBLE);
			return;
		}
		myListView.setVisibility(View.VISIBLE);
		tvNoItem.setVisibility(View.GONE);
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		Account.clear();
	    for(Account account : Account.getAll(this)) {
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	    	map.put("name", account.getName());
	    	map.put("kind", "("+Account.getKindTextByValue(this,account.getKind())+")");
	    	// The row's "amount" column shows the balance, not the opening amount stored on the
	    	// account.
	    	map.put("amount", account.getBalance());
	    	data.add(map);
	    }
	    
		// The keys and view ids pair up by position: name to tv_name, kind to tv_kind, amount to
		// tv_amount.
		SimpleAdapter listitemAdapter = new SimpleAdapter(this,
			    	data,      	//数据源
	                R.layout.act_account_list_item,	//ListItem的XML实现
	                //数据中对应的键
	                new String[] {"name", "kind", "amount"},
	                //列表项布局中对应的TextView ID
	                new int[] {R.id.tv_name, R.id.tv_kind, R.id.tv_amount}
	            );
	    //添加并且显示
	    myListView.setAdapter(listitemAdapter);
	}
}
