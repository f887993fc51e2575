/*
 * Shows a paged, date-grouped list of bills whose rows come from Bill queries filtered by a
 * condition string. setCondition resets paging and calls showItems, which grows the shown size by
 * one page, capped at the total count, then reloads billList through loadData and refreshes the
 * list. getView then reads only billList: it draws each row and puts a header with that day's
 * income and expense subtotals on the first bill of each run of equal dates.
 */
package com.welrotia.jzben.control;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotia.jzben.R;
import com.welrotia.jzben.helper.NumberHelper;
import com.welrotia.jzben.model.Bill;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter{
	
	Context context;
	List<Bill> billList;
	/**
	 * count is the total for the condition, displaySize is how many rows paging has reached, and
	 * pageIndex is how many pages have been loaded; setCondition resets the last two to 0.
	 */
	int count=0,displaySize=0,pageSize=40,pageIndex=1;
	String condition = "";
	float textSize = 0;
	
	private LayoutInflater inflater;
	public BillListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		billList = new ArrayList<Bill>();
	}
	
	public void setCondition(String condition){
		this.condition = condition;
		// The total must be known before showItems runs, because it both caps displaySize and
		// decides whether any load happens at all.
		this.count = Bill.getCountByCondition(context, condition);
		this.pageIndex = 0;
		displaySize=0;
		billList.clear();
		showItems();
	}
	
	public void loadData(){
		// billList is replaced, not appended to, so each load must return every row up to the
		// current page; the value passed grows by 40 per page (40, 80, 120).
		billList = Bill.getByCondition(context, condition, pageIndex*pageSize, 0);
	}
	
	public void showItems(){
		// With count 100 and pageSize 40, three calls set displaySize to 40, 80 and 100 and
		// pageIndex to 1, 2 and 3. A fourth call does nothing.
		if(displaySize<count){
			if(displaySize+pageSize<count)
				displaySize+=pageSize;
			else
				displaySize = count;
			pageIndex++;
			loadData();
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return billList.size();
	}

	@Override
	public Object getItem(int i) {
		return billList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.act_bill_list_item, null);
			holder.llHeader = (LinearLayout)view.findViewById(R.id.ll_header);
			holder.tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			holder.tvSummary = (TextView) view.findViewById(R.id.tv_summary);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			holder.tvCatelog = (TextView)view.findViewById(R.id.tv_catelog);
			holder.tvAmount = (TextView) view.findViewById(R.id.tv_amount);
			
			view.setTag(holder);
		} else {
			// get holder back
			holder = (ViewHolder) view.getTag();
		}
		// The base size is taken once from the first title view, before any scaling. Reading it
		// again from a recycled row could pick up a size that was already shrunk.
		if(textSize==0)
			textSize = holder.tvTitle.getTextSize();
		final float smallTextScale = 0.7f;
		final Bill bill = billList.get(position);
		//1.icon
		if(bill.getKind().equals(Bill.EXPENSE))
			holder.tvIcon.setBackgroundColor(Color.RED);
		else if(bill.getKind().equals(Bill.INCOME))
			holder.tvIcon.setBackgroundColor(Color.GREEN);
		else if(bill.getKind().equals(Bill.TRANSFER))
			holder.tvIcon.setBackgroundColor(Color.GRAY);
		else
			holder.tvIcon.setBackgroundColor(Color.YELLOW);
		//2.header,subtotal calculate and format, single line summary
		if(position==0||!billList.get(position-1).getDate().equals(bill.getDate())){
			if(position==0)
				holder.llHeader.setBackgroundResource(R.drawable.act_bill_list_subtotal_first_bg);
			else
				holder.llHeader.setBackgroundResource(0);
			holder.llHeader.setVisibility(View.VISIBLE);
			String date = bill.getDate();
			double income = 0,expense=0;
			// The subtotals add up every loaded bill of that date, not only the adjacent ones, and
			// count only expense and income kinds.
			for(Bill oneBill:billList){
				if(oneBill.getKind().equalsIgnoreCase(Bill.EXPENSE)&&oneBill.getDate().equals(date))
					expense+=oneBill.getAmount();
				else if(oneBill.getKind().equalsIgnoreCase(Bill.INCOME)&&oneBill.getDate().equals(date))
					income+=oneBill.getAmount();
			}
			// With income 50 and expense 0 only the income part is shown, and with both zero the
			// summary stays empty. The separator is added only when both are nonzero.
			String summary = "";
			if(income!=0)
				summary+="收"+NumberHelper.formatAmount(income)+" 元";
			if(income!=0&&expense!=0)
				summary+=", ";
			if(expense!=0)
				summary+="支"+NumberHelper.formatAmount(expense)+" 元";
			holder.tvSummary.setText(summary);
		}else
			holder.llHeader.setVisibility(View.GONE);
		
		//3.date,title
		holder.tvDate.setText(bill.getDate());
		holder.tvTitle.setText(bill.getTitle());
		if(bill.getTitle().length()>8)
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*smallTextScale);
		else
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		//4.catelog
		final String kind = bill.getKind();
		String catelog="";
		// Kinds not listed here leave the label empty. A null category, account or borrower does
		// too.
		if(kind.equals(Bill.EXPENSE)||kind.equals(Bill.INCOME)){
			if(bill.getCatelog()!=null)
				catelog = bill.getCatelog().getName();
		}
		else if(kind.equals(Bill.TRANSFER)){
			if(bill.getToAccount()!=null)
				catelog = bill.getToAccount().getName();
		}
		else if(kind.equals(Bill.LEND)||kind.equals(Bill.BORROW)||kind.equals(Bill.REPAYIN)||kind.equals(Bill.REPAYOUT)){
			if(bill.getBorrower()!=null)
				catelog = bill.getBorrower().getName();
		}
		if(catelog.length()>4)
			holder.tvCatelog.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*smallTextScale);
		else
			holder.tvCatelog.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.tvCatelog.setText(catelog);
		//5.amount
		if(String.valueOf(bill.getAmount()).length()>9)
			holder.tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*smallTextScale);
		else if(String.valueOf(bill.getAmount()).length()>7)
			holder.tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*0.9f);
		else
			holder.tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.tvAmount.setText(String.valueOf(bill.getAmount()));
		return view;
	}
	/**
	 * Caches one row's child views in the row's tag, so that a recycled row is not searched again
	 * with findViewById.
	 */
	public class ViewHolder{
		public LinearLayout llHeader;
		public TextView tvIcon,tvSummary,tvDate,tvTitle,tvCatelog,tvAmount;
	}
}
