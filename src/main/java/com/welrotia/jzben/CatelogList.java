/*
 * Lists every category with its kind text, refilled from Catelog.getAll on each resume. A tap
 * shows a dialog with the category's name, kind, frequency, total and percentage. A long press
 * opens a menu to view the category's bills in BillList, edit it in CatelogEditor, or delete it
 * after a check and a confirmation. Both click paths turn the row position back into a category by
 * indexing a fresh getAll result, so the rows must keep the order that bindData used to build
 * them.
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
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.HashMap;

public class CatelogList extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_catelog_list);
		ToastHelper.show(this,"长按条目可进行删除或修改");
		ListView myListView = (ListView) findViewById(R.id.lv_catelog_list);
		myListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index from bindData's adapter. It is resolved against a new
				// getAll list, which must keep the same order.
				Catelog catelog = Catelog.getAll(CatelogList.this).get(position);
				View viewCatelog = LayoutInflater.from(CatelogList.this)
						.inflate(R.layout.act_catelog_list_catelog_view, null);
				TextView textViewName = (TextView) viewCatelog.findViewById(R.id.tv_name);
				TextView textViewKind = (TextView) viewCatelog.findViewById(R.id.tv_kind);
				TextView textViewFrequency = (TextView) viewCatelog.findViewById(R.id.tv_frequency);
				TextView textViewTotal = (TextView) viewCatelog.findViewById(R.id.tv_total);
				TextView textViewPercent = (TextView) viewCatelog.findViewById(R.id.tv_percent);
				textViewName.setText(catelog.getName());
				// The stored kind value is shown as its display text, in the same way as the list
				// rows.
				textViewKind.setText(Catelog.getKindTextByValue(CatelogList.this,catelog.getKind()));
				textViewFrequency.setText(String.valueOf(NumberHelper
						.formatAmount(catelog.getFrequency())));
				textViewTotal.setText(String.valueOf(NumberHelper
						.formatAmount(catelog.getTotal())));
				// getPercent is multiplied by 100 before formatting and a percent sign is
				// appended. For example, 0.25 becomes 25 and is then passed through formatAmount.
				textViewPercent.setText(String.valueOf(NumberHelper
						.formatAmount(catelog.getPercent()*100))+"%");
				MessageBox message = new MessageBox(CatelogList.this);
				message.showAlert("类别详情",viewCatelog);
				
			}
		});
		// Registering the list makes a long press call onCreateContextMenu, and the row position
		// reaches onContextItemSelected through the menu info.
		registerForContextMenu(myListView);
		Button addButton = (Button) findViewById(R.id.btn_new);
		addButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the editor without extras. It therefore runs in add mode, and the kind
				// spinner keeps its default selection.
				Intent intent = new Intent(CatelogList.this, CatelogEditor.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    // Rebinding on each resume shows changes made in CatelogEditor when the user returns.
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
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Catelog catelog = Catelog.getAll(CatelogList.this).get(menuInfo.position);
		switch (item.getItemId()) {
		case 0: {
			Intent intent = new Intent(CatelogList.this, BillList.class);
			Bundle bundle = new Bundle();
			// BillList receives a where-clause fragment. For example, category id 3 gives
			// catelog_id='3'.
			bundle.putString("condition", "catelog_id='" + catelog.getCatelogId() + "'");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(CatelogList.this, CatelogEditor.class);
			Bundle bundle = new Bundle();
			// Only catelogId is passed. It puts the editor into edit mode, where the kind comes
			// from the stored record.
			bundle.putString("catelogId", catelog.getCatelogId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case 2: {
			// A category that still has bills cannot be deleted, and only a toast is shown.
			if (catelog.hasBills(CatelogList.this)) {
				ToastHelper.show(CatelogList.this,
						"删除失败！请先删除此类别关联的账目。");
			} else {
				MessageBox message = new MessageBox(CatelogList.this);
				message.setOKClick(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This runs only after the user confirms. bindData then drops the deleted
						// row at once.
						catelog.remove();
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
		ListView myListView = (ListView) findViewById(R.id.lv_catelog_list);
		TextView textViewNoItem = (TextView) findViewById(R.id.tv_no_item);
		// With no categories, the list is hidden and the tv_no_item text is shown in its place.
		if (Catelog.getAll(CatelogList.this).size() != 0) {
			myListView.setVisibility(View.VISIBLE);
			textViewNoItem.setVisibility(View.GONE);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (Catelog catelog : Catelog.getAll(CatelogList.this)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", catelog.getName());
				// Each row stores the kind's display text, so the list shows the text rather than
				// the stored value.
				map.put("kind", Catelog.getKindTextByValue(CatelogList.this,catelog.getKind()));
				listItem.add(map);
			}
			// The keys "name" and "kind" fill tv_name and tv_kind in each act_catelog_list_item
			// row, matched by index.
			SimpleAdapter listitemAdapter = new SimpleAdapter(CatelogList.this,
					listItem, R.layout.act_catelog_list_item, new String[] {
							"name", "kind" }, new int[] {
							R.id.tv_name, R.id.tv_kind });
			myListView.setAdapter(listitemAdapter);
		} else {
			myListView.setVisibility(View.GONE);
			textViewNoItem.setVisibility(View.VISIBLE);
		}

	}
}
