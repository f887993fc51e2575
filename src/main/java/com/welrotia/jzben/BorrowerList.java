/*
 * Lists every borrower, refilled from Borrower.getAll on each resume, and lets the user open, edit
 * or delete them. A tap shows a dialog with the borrower's name and formatted borrow, repay and
 * balance amounts. A long press opens a menu to view the borrower's bills in BillList, edit the
 * borrower in BorrowerEditor, or delete it after a check and a confirmation. Both click paths turn
 * the row position back into a borrower by indexing a fresh getAll result, so the rows must keep
 * the order that bindData used to build them.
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
import com.welrotia.jzben.model.Borrower;

import java.util.ArrayList;
import java.util.HashMap;

public class BorrowerList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_borrower_list);
		// The hint says that a long press on a row allows deleting or editing it, and it appears
		// each time the activity is created.
		ToastHelper.show(this,"长按条目可进行删除或修改");
		ListView myListView = (ListView) findViewById(R.id.lv_borrower_list);
		myListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index from the adapter that bindData built. A fresh getAll
				// list is indexed here, so it must return borrowers in the same order.
				Borrower borrower = Borrower.getAll(BorrowerList.this).get(position);
				// The detail layout is inflated without a parent because it only serves as the
				// content of the dialog below.
				View viewBorrower = LayoutInflater.from(BorrowerList.this)
						.inflate(R.layout.act_borrower_list_borrower_view, null);
				TextView textViewName = (TextView) viewBorrower.findViewById(R.id.tv_name);
				TextView textViewBorrow = (TextView) viewBorrower.findViewById(R.id.tv_borrow);
				TextView textViewRepay = (TextView) viewBorrower.findViewById(R.id.tv_repay);
				TextView textViewBalance = (TextView) viewBorrower.findViewById(R.id.tv_balance);
				textViewName.setText(borrower.getName());
				textViewBorrow.setText(String.valueOf(NumberHelper
						.formatAmount(borrower.getBorrow())));
				textViewRepay.setText(String.valueOf(NumberHelper
						.formatAmount(borrower.getRepay())));
				textViewBalance.setText(String.valueOf(NumberHelper
						.formatAmount(borrower.getBalance())));
				MessageBox message = new MessageBox(BorrowerList.this);
				message.showAlert("借款人详情",viewBorrower);
				
			}
		});
		// Registering the list makes a long press on a row call onCreateContextMenu, and the menu
		// info carries that row's position.
		registerForContextMenu(myListView);
		Button addButton = (Button) findViewById(R.id.btn_new);
		addButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts BorrowerEditor without extras. The edit case in onContextItemSelected
				// passes a borrowerId instead.
				Intent intent = new Intent(BorrowerList.this, BorrowerEditor.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // The analytics call here is paired with MobclickAgent.onPause in onPause.
	    MobclickAgent.onResume(this);
	    // Rebinding on every resume shows borrowers that were added or edited in BorrowerEditor
	    // once the user comes back.
	    bindData();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		// The item ids 0, 1 and 2 are the values the switch in onContextItemSelected matches.
		menu.add(0, 0, 0, "查看账目");
		menu.add(0, 1, 0, "修改");
		menu.add(0, 2, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// menuInfo.position is the index of the long-pressed row, resolved against getAll in the
		// same way as in onItemClick.
		final Borrower borrower = Borrower.getAll(BorrowerList.this).get(menuInfo.position);
		switch (item.getItemId()) {
		case 0: {
			Intent intent = new Intent(BorrowerList.this, BillList.class);
			Bundle bundle = new Bundle();
			// BillList receives a where-clause fragment. For example, borrower id 7 gives
			// borrower_id='7'.
			bundle.putString("condition", "borrower_id='" + borrower.getBorrowerId() + "'");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(BorrowerList.this, BorrowerEditor.class);
			Bundle bundle = new Bundle();
			bundle.putString("borrowerId", borrower.getBorrowerId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case 2: {
			// Deleting is refused while any bill still refers to this borrower, and only a toast
			// is shown.
			if (borrower.hasBills(BorrowerList.this)) {
				ToastHelper.show(BorrowerList.this, "删除失败！请先删除此借款人关联的账目。");
			}
			else {
				MessageBox message = new MessageBox(BorrowerList.this);
				// remove and bindData run only when the user confirms the dialog.
				message.setOKClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						borrower.remove();
						// Rebinding right away drops the deleted row from the list.
						bindData();
					}
				});
				message.showConfirm("确定删除？", "是否删除该记录？");
			}
			break;
		}
		}
		return super.onContextItemSelected(item);
	}
	
	@SuppressWarnings("unchecked")
	void bindData() {
		ListView myListView = (ListView) findViewById(R.id.lv_borrower_list);
		TextView textViewNoItem = (TextView) findViewById(R.id.tv_no_item);
		// With no borrowers, the list is hidden and the tv_no_item text is shown in its place.
		if (Borrower.getAll(BorrowerList.this).size() != 0) {
			myListView.setVisibility(View.VISIBLE);
			textViewNoItem.setVisibility(View.GONE);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (Borrower borrower : Borrower.getAll(BorrowerList.this)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", borrower.getName());
				listItem.add(map);
			}
			// SimpleAdapter copies each map value into the row view whose id sits at the same
			// index as its key.
			SimpleAdapter listitemAdapter = new SimpleAdapter(BorrowerList.this,
					listItem, R.layout.act_borrower_list_item, new String[] {"name", "kind" }, new int[] {
					R.id.tv_name, R.id.tv_kind });
			myListView.setAdapter(listitemAdapter);
		} else {
			myListView.setVisibility(View.GONE);
			textViewNoItem.setVisibility(View.VISIBLE);
		}

	}
}
