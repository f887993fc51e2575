/*
 * Presents a two-level menu of analyses: expense, income, account and borrower breakdowns, plus
 * day, month and year summaries. Picking a child entry builds a kind, a filter condition and a
 * list of row keys, then starts Analytics with them as extras. The group position picks the kind
 * and the rows, which are category, account or borrower ids, or consecutive numbers from
 * getDayRows. The child position picks the period. onResume checks login through LoginHelper, and
 * the back key returns to Main when the screen was opened with the "shortcut" extra.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.control.AnalyticsListAdapter;
import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.helper.LoginHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计分析列表
 */
public class AnalyticsList extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_analytics_list);
        
        ExpandableListView elvAnalyticsList = (ExpandableListView) findViewById(R.id.elv_analytics_list);
		elvAnalyticsList.setGroupIndicator(null);
		elvAnalyticsList.setDividerHeight(0);
		elvAnalyticsList.setIndicatorBounds(275,290);
		
		//生成parentData和childData结构用于创建Adapter
		List<Map<String,Object>> parentList = new ArrayList<Map<String,Object>>();
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("TITLE", "支出类别分析");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "收入类别分析");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "账户分析");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "借款人分析");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "按天汇总");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "按月汇总");
		parentList.add(data);
		
		data = new HashMap<String,Object>();
		data.put("TITLE", "按年汇总");
		parentList.add(data);
		
		
		//生成childData
		List<List<Map<String,Object>>> childDataList = new ArrayList<List<Map<String,Object>>>();
		// The first four groups share one child list instance because they offer the same period
		// choices.
		List<Map<String,Object>> childData;
		
		//第1~4项子项
		childData = getChildList(R.array.analytics_list_date_filter);
		// The adds must follow the parentList order, since group i uses childDataList.get(i).
		childDataList.add(childData);
		childDataList.add(childData);
		childDataList.add(childData);
		childDataList.add(childData);
		
		//第5项子项
		childData = getChildList(R.array.analytics_list_day_filter);
		childDataList.add(childData);
		
		//第6项子项
		childData = getChildList(R.array.analytics_list_month_filter);
		childDataList.add(childData);
		
		//第7项子项
		childData = getChildList(R.array.analytics_list_year_filter);
		childDataList.add(childData);
		
		
		AnalyticsListAdapter adapter = new AnalyticsListAdapter(this, parentList,
												R.layout.act_analytics_list_group, new String[] { "TITLE" },
												new int[] { R.id.name }, childDataList,
												R.layout.act_analytics_list_item, new String[] { "TITLE" },
												new int[] { R.id.name });
		elvAnalyticsList.setAdapter(adapter);
	
		// Only the expense and income groups start expanded.
		elvAnalyticsList.expandGroup(0);
		elvAnalyticsList.expandGroup(1);
		elvAnalyticsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				ArrayList<String> rows = new ArrayList<String>();
				String condition ="";
				String kind ="";
				// For groups 0 to 3, the group decides the kind and the id rows, and the child
				// decides the period filter.
				if(groupPosition<4) {
					
					switch(groupPosition) {
					case 0:
						kind = Analytics.EXPENSE;
						rows = getCatelogRows(Catelog.getByKind(AnalyticsList.this, "expense"));
						break;
					case 1:
						kind = Analytics.INCOME;
						rows = getCatelogRows(Catelog.getByKind(AnalyticsList.this, "income"));
						break;
					case 2:
						kind = Analytics.ACCOUNT;
						rows = getAccountRows(Account.getAll(AnalyticsList.this));
						break;
					case 3:
						kind = Analytics.BORROWER;
						rows = getBorrowerRows(Borrower.getAll(AnalyticsList.this));
						break;
					}
					
					String month;
					// A child position above 2 matches no case, so condition stays empty.
					switch(childPosition) {
					case 0: //本月
						month = DateHelper.getMonth();
						// The month is compared as a quoted string in the format
						// DateHelper.getMonth returns.
						condition = " month='"+month+"'";
						break;
					case 1: //上月
						month = DateHelper.getMonth(-1);
						condition = " month='"+month+"'";
						break;
					case 2: //本年
						String year = DateHelper.getYear();
						// The year bounds are the year text followed by 01 and by 12. They are
						// compared unquoted, as numbers, against the month column.
						condition = " (month>="+year+"01 and month<="+year+"12) ";
						break;
					}
				} else if(groupPosition == 4) {
					kind = Analytics.DAY;
					String month;
					switch(childPosition) {
					case 0: //本月
						month = DateHelper.getMonth();
						condition = " month='"+month+"'";
						// The rows run from the month followed by 01 to the month followed by its
						// last day. For a 30-day month that gives 30 values, ending in 01 through
						// 30.
						rows = getDayRows(month+"01", month+DateHelper.getMaxDayOfMonth(month));
						break;
					case 1: //上月
						month = DateHelper.getMonth(-1);
						condition = " month='"+month+"'";
						rows = getDayRows(month+"01", month+DateHelper.getMaxDayOfMonth(month));
						break;
					}
				} else if(groupPosition == 5) {
					kind = Analytics.MONTH;
					switch(childPosition) {
					case 0: //本年
						String year = DateHelper.getYear();
						condition = " (month>="+year+"01 and month<="+year+"12) ";
						// getDayRows is reused for months: the year followed by 01 up to the year
						// followed by 12 gives 12 consecutive values.
						rows = getDayRows(year+"01", year+"12");
						break;
					case 1: //去年
						// The previous year is computed as a number from the getYear text, then
						// concatenated the same way.
						int lastYear = Integer.valueOf(DateHelper.getYear())-1;
						condition = " (month>="+lastYear+"01 and month<="+lastYear+"12) ";
						rows = getDayRows(lastYear+"01", lastYear+"12");
						break;
					}
				} else if(groupPosition == 6) {
					kind = Analytics.YEAR;
					String thisYear = DateHelper.getYear();
					// Year rows run from the fixed start year in the code up to the current year
					// inclusive. No condition is set here, so it stays empty.
					rows = getDayRows("2005", thisYear);
				}
				
				Intent intent = new Intent();
                intent.setClass(AnalyticsList.this, Analytics.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", kind);
                bundle.putString("condition", condition);
                bundle.putStringArrayList("rows", rows);
                intent.putExtras(bundle);
                AnalyticsList.this.startActivity(intent);
				
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
			
		});
	}
	
	/**
	 * 返回键：从快捷方式进入时跳转到主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret becomes true only when the shortcut case is handled; every other key, including a
		// normal back press, falls through to the default handling.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = this.getIntent().getExtras();
	        if(bundle!=null) {
	        	// When launched from a shortcut, back starts Main and finishes this screen, so the
	        	// user lands on Main instead of leaving the app.
	        	if(bundle.getBoolean("shortcut", false)){
			        Intent intent = new Intent();
		            intent.setClass(AnalyticsList.this, Main.class);
		            startActivity(intent);
		            
		            AnalyticsList.this.finish();				        
		            ret = true;
	        	}
	        }
		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	@Override
    public void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
      
      // The login check runs every time the screen comes to the front, not only on creation.
      LoginHelper.getInstance(this).checkLogin();
    }
	
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
	
	/**
	 * Returns each integer from min to max inclusive as a string, and an empty list when max is
	 * below min. Both arguments must parse as int, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private ArrayList<String> getDayRows(String minStr, String maxStr) {
		int min = Integer.parseInt(minStr);
		int max = Integer.parseInt(maxStr);
		
		ArrayList<String> rows = new ArrayList<String>();
		for(int i=min; i<=max; i++) {
			rows.add(String.valueOf(i));
		}
		
		return rows;
	}
	
	/**
	 * Collects the category ids in list order; these become the rows of the expense or income
	 * breakdown.
	 */
	private ArrayList<String> getCatelogRows(List<Catelog> catelogs) {
		ArrayList<String> rows = new ArrayList<String>();
		for(Catelog catelog : catelogs) {
			rows.add(catelog.getCatelogId());
		}
		return rows;
	}
	
	/**
	 * Collects the account ids in the order Account.getAll returned them.
	 */
	private ArrayList<String> getAccountRows(List<Account> accounts) {
		ArrayList<String> rows = new ArrayList<String>();
		for(Account account : accounts) {
			rows.add(account.getAccountId());
		}
		return rows;
	}
	
	/**
	 * Collects the borrower ids in the order Borrower.getAll returned them.
	 */
	private ArrayList<String> getBorrowerRows(List<Borrower> borrowers) {
		ArrayList<String> rows = new ArrayList<String>();
		for(Borrower borrower : borrowers) {
			rows.add(borrower.getBorrowerId());
		}
		return rows;
	}
	
	/**
	 * 获得子项视图列表数据
	 * 
	 * @param arrayId 字串数组xml id
	 * @return List<Map<String, Object>>
	 */
	private List<Map<String, Object>> getChildList(int arrayId) {		
		// Builds one map per resource string under the "TITLE" key, which the adapter binds to
		// R.id.name for each child row.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> data;
		String strs[] = getResources().getStringArray(arrayId);
		for (int j = 0; j < strs.length; j++) {
			data = new HashMap<String, Object>();
			data.put("TITLE", strs[j]);
			list.add(data);
		}
		
		return list;
	}
}
