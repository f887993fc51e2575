/*
 * Shows a list of five app entry points and, when one is tapped, broadcasts a request to the
 * launcher to install a home-screen shortcut for it, then closes. Each row is a map whose "icon"
 * and "name" keys feed the list adapter, while "shortcut" (an activity class name) and the
 * optional "kind" are read back by the click handler to build the launch intent.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortcutList extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shortcut_list);
		ListView lvShortcutList = (ListView)findViewById(R.id.lv_shortcut_list);
		
		// Each map is one row, and insertion order here is both the display order and the position
		// the click handler receives.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> appItem = new HashMap<String, Object>();
		appItem.put("icon", R.drawable.icon);
		appItem.put("name", getResources().getString(R.string.app_name));
		appItem.put("shortcut", ".Main");
		data.add(appItem);
		
		HashMap<String, Object> expenseItem = new HashMap<String, Object>();
		expenseItem.put("icon", R.drawable.act_shortcut_list_expense);
		expenseItem.put("name", "增加支出");
		expenseItem.put("shortcut", ".BillEditor");
		// "kind" is the only thing that tells the two BillEditor rows apart, since both target the
		// same activity.
		expenseItem.put("kind", "expense");
		data.add(expenseItem);
		
		HashMap<String, Object> incomeItem = new HashMap<String, Object>();
		incomeItem.put("icon", R.drawable.act_shortcut_list_income);
		incomeItem.put("name", "增加收入");
		incomeItem.put("shortcut", ".BillEditor");
		incomeItem.put("kind", "income");
		data.add(incomeItem);
		
		HashMap<String, Object> billListItem = new HashMap<String, Object>();
		billListItem.put("icon", R.drawable.act_shortcut_list_billlist);
		billListItem.put("name", "流水账目");
		billListItem.put("shortcut", ".BillList");
		data.add(billListItem);
		
		HashMap<String, Object> analysisItem = new HashMap<String, Object>();
		analysisItem.put("icon", R.drawable.act_shortcut_list_analysis);
		analysisItem.put("name", "分析报表");
		analysisItem.put("shortcut", ".AnalyticsList");
		data.add(analysisItem);
		
		// Only "icon" and "name" are bound to views; the other keys stay in the map for the click
		// handler.
		SimpleAdapter listitemAdapter = new SimpleAdapter(this, data, R.layout.act_shortcut_list_item,
				new String[] {"icon", "name"},
				new int[] {R.id.iv_icon, R.id.tv_name}
		);
		lvShortcutList.setAdapter(listitemAdapter);
		
		//添加lv_shortcut_list每行的响应动作
		lvShortcutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
				// Setting this extra to false asks launchers that honour it not to add a second
				// shortcut with the same name.
				final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
				@SuppressWarnings("unchecked")
				HashMap<String, Object> shortcutItem = (HashMap<String, Object>)parent.getAdapter().getItem(position);
				String shortcutName = shortcutItem.get("name").toString();
				String shortcut = shortcutItem.get("shortcut").toString();
				int icon = (Integer)shortcutItem.get("icon");
				Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
	            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
	            shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
	            Intent launchIntent = new Intent();
	            launchIntent.setComponent(new ComponentName(getPackageName(), shortcut));
	            // Only BillEditor rows put "kind", so it is read only here; tapping "增加支出" puts
	            // kind "expense" on the launch intent.
	            if (shortcut.equals(".BillEditor")) {
	            	String kind = shortcutItem.get("kind").toString();
	            	launchIntent.putExtra("kind", kind);
	            }
	            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
	            // The icon is sent as a resource reference in this package rather than as a
	            // bitmap, so the launcher loads it itself.
	            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ShortcutList.this, icon));
	            sendBroadcast(shortcutIntent);
	            ShortcutList.this.finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the agent sees each foreground span of this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
