package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrotia.jzben.helper.AnalyticsHelper;
import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** AnalyticsList's filters open Analytics with totals and shares of the chosen bills. */
public class AnalyticsTest extends AppTest {
	Main main;
	String thisMonth = DateHelper.getMonth(), lastMonth = DateHelper.getMonth(-1);

	/**
	 * This month: expenses 30 (first category, day 1) and 10 (second category, day 2), income
	 * 100, a loan of 20 to 债务人 and a transfer of 1000 to a second account, all on day 1. Last
	 * month: an expense of 50 in the first category.
	 */
	void seed() {
		main = installNewUser();
		Account bank = new Account(main);
		bank.setName("银行卡");
		bank.setKind("bank");
		bank.create();
		List<Catelog> expense = Catelog.getByKind(main, "expense");
		String day1 = day(thisMonth, 1);
		bill(Bill.EXPENSE, day1, 30, expense.get(0).getCatelogId(), "", "");
		bill(Bill.EXPENSE, day(thisMonth, 2), 10, expense.get(1).getCatelogId(), "", "");
		bill(Bill.INCOME, day1, 100, Catelog.getByKind(main, "income").get(0).getCatelogId(), "", "");
		bill(Bill.LEND, day1, 20, "", "", Borrower.getAll(main).get(0).getBorrowerId());
		bill(Bill.TRANSFER, day1, 1000, "", Account.getAll(main).get(1).getAccountId(), "");
		bill(Bill.EXPENSE, day(lastMonth, 1), 50, expense.get(0).getCatelogId(), "", "");
	}

	void bill(String kind, String date, double amount, String catelog, String toAccount, String borrower) {
		Bill bill = new Bill(main);
		bill.setKind(kind);
		bill.setDate(date);
		bill.setTitle(kind);
		bill.setAmount(amount);
		bill.setAccountId(Account.getAll(main).get(0).getAccountId());
		bill.setCatelogId(catelog);
		bill.setToAccountId(toAccount);
		bill.setBorrowerId(borrower);
		bill.create();
	}

	static String day(String month, int day) {
		return month.substring(0, 4) + "-" + month.substring(4) + "-0" + day;
	}

	/** Opens AnalyticsList from Main, clicks the given child and returns the rows Analytics shows. */
	List<String> analytics(int group, int child) {
		click(main, R.id.ll_analytics_list);
		AnalyticsList list = next(main, AnalyticsList.class);
		ExpandableListView elv = (ExpandableListView) list.findViewById(R.id.elv_analytics_list);
		elv.expandGroup(group);
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		elv.performItemClick(null, flat, 0);
		Analytics analytics = next(list, Analytics.class);
		ListView lv = (ListView) analytics.findViewById(R.id.lv_analytics);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_amount) + " " + text(row, R.id.tv_percent));
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A row without its share. */
	static String amount(String row) {
		return row.substring(0, row.lastIndexOf(' '));
	}

	@Test
	public void expenseByCategoryThisMonthGivesTotalsAndPositiveShares() {
		seed();
		List<String> rows = analytics(0, 0);
		List<Catelog> expense = Catelog.getByKind(main, "expense");
		assertEquals(11, rows.size());
		assertEquals(expense.get(0).getName() + " -30.0 75.0%", rows.get(0));
		assertEquals(expense.get(1).getName() + " -10.0 25.0%", rows.get(1));
		assertEquals(expense.get(2).getName() + " 0 0.0%", rows.get(2));

		// With no period, only expenses still count: 80 of 90.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(expense.get(0).getCatelogId());
		assertEquals("88.89%", AnalyticsHelper.getData(main, "", Analytics.EXPENSE, "", ids).get(0).get("percent"));
	}

	@Test
	public void periodFiltersGroupByMonthDayAndYearWithoutTransfers() {
		seed();
		List<String> rows = analytics(0, 1);
		assertEquals(Catelog.getByKind(main, "expense").get(0).getName() + " -50.0 100.0%", rows.get(0));
		assertEquals(Catelog.getByKind(main, "expense").get(1).getName() + " 0 0.0%", rows.get(1));

		// Day 1 nets expense, income and loan; the transfer is left out.
		rows = analytics(4, 0);
		assertEquals(DateHelper.getMaxDayOfMonth(thisMonth), rows.size());
		assertEquals(thisMonth + "01 50.0", amount(rows.get(0)));
		assertEquals(thisMonth + "02 -10.0", amount(rows.get(1)));
		assertEquals(thisMonth + "03 0 0.0%", rows.get(2));

		boolean sameYear = lastMonth.startsWith(DateHelper.getYear());
		rows = analytics(5, 0);
		assertEquals(12, rows.size());
		int m = Integer.parseInt(thisMonth.substring(4)) - 1;
		assertEquals(thisMonth + " 40.0", amount(rows.get(m)));
		if (sameYear) {
			assertEquals(lastMonth + " -50.0", amount(rows.get(m - 1)));
		}

		rows = analytics(6, 0);
		int years = Integer.parseInt(DateHelper.getYear()) - 2005 + 1;
		assertEquals(years, rows.size());
		assertEquals(DateHelper.getYear() + (sameYear ? " -10.0" : " 40.0"),
				amount(rows.get(years - 1)));
	}

	@Test
	public void accountAndBorrowerRowsShowNamesAndSkipTransfers() {
		seed();
		List<String> rows = analytics(2, 0);
		assertEquals("我的钱包 40.0 100.0%", rows.get(0));
		assertEquals("银行卡 0 0.0%", rows.get(1));

		rows = analytics(3, 0);
		assertEquals("债务人 -20.0 100.0%", rows.get(0));
		assertEquals("债权人 0 0.0%", rows.get(1));
	}
}
