package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the settings screens: accounts, categories, borrowers and the password.
 */
public class SettingList extends Activity {
	int[] icons = {R.drawable.act_setting_list_account, R.drawable.act_setting_list_catelog,
			R.drawable.act_setting_list_borrower, R.drawable.act_setting_list_password};
	Class<?>[] screens = {AccountList.class, CatelogList.class, BorrowerList.class, Password.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_list);
		ListView lvSettingList = (ListView) findViewById(R.id.lv_setting_list);

		// The item texts are in the same order as icons and screens.
		String[] texts = getResources().getStringArray(R.array.setting_list_item_text);
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", icons[i]);
			item.put("name", texts[i]);
			data.add(item);
		}
		lvSettingList.setAdapter(new SimpleAdapter(this, data, R.layout.act_setting_list_item,
				new String[] {"icon", "name"}, new int[] {R.id.iv_icon, R.id.tv_name}));
		lvSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(SettingList.this, screens[position]));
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
