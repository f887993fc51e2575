/*
 * Shows one analysis result as a list of rows, each with a name, an amount and a percent.
 * AnalyticsList puts the kind, the filter condition and the row keys in the intent extras, and all
 * three go to AnalyticsHelper.getData. The static strings are the values callers place in the
 * "kind" extra.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计分析结果列表
 */
public class Analytics extends Activity {

	/**
	 * Kinds that break totals down by expense category, income category, account or borrower.
	 */
	public static String EXPENSE = "expense";
	public static String INCOME = "income";
	public static String ACCOUNT = "account";
	public static String BORROWER = "borrower";
	
	/**
	 * Kinds that sum totals per day, per month or per year.
	 */
	public static String DAY = "day";
	public static String MONTH = "month";
	public static String YEAR = "year";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_analytics);
        
        Bundle bundle = this.getIntent().getExtras();
        String kind = bundle.getString("kind");
        String condition = bundle.getString("condition");
        ArrayList<String> rows = bundle.getStringArrayList("rows");
        
        ListView lvAnalytics = (ListView) findViewById(R.id.lv_analytics);
        
        ArrayList<HashMap<String, Object>> data = AnalyticsHelper.getData(this,"",kind,condition,rows);
        // The name, amount and percent entries of each returned map fill the three text views in
        // each row.
        SimpleAdapter listitemAdapter = new SimpleAdapter(this,
    	    	data,      	//数据源
                R.layout.act_analytics_item,	//ListItem的XML实现
                //数据中对应的键
                new String[] {"name", "amount", "percent"},
                //列表项布局中对应的TextView ID
                new int[] {R.id.tv_name, R.id.tv_amount, R.id.tv_percent}
            );
        
        
        //添加并且显示
        lvAnalytics.setAdapter(listitemAdapter);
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
