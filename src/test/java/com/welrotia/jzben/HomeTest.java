/*
 * Seeds expenses on dates relative to today, then checks that Main sums them per day, week and
 * month and that each row, entry and menu item opens the right screen. Each amount is a distinct
 * power of two, so a wrong total shows exactly which bill was counted or left out. The expected
 * totals follow the same date rules the screen must apply, so the test holds on whatever day it
 * runs.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Catelog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's totals and the screens it opens. */
public class HomeTest extends AppTest {

	/**
	 * Each bill goes to the first account and the first category of its kind, with kind and date
	 * joined as its title.
	 */
	static void addBill(Main main, String kind, LocalDate date, double amount) {
		Bill bill = new Bill(main);
		bill.setKind(kind);
		bill.setDate(date.toString());
		bill.setTitle(kind + date);
		bill.setAmount(amount);
		bill.setAccountId(Account.getAll(main).get(0).getAccountId());
		bill.setCatelogId(Catelog.getByKind(main, kind).get(0).getCatelogId());
		bill.create();
	}

	/** In a locale whose weeks start on Monday: this week is still Monday to Sunday. */
	@Test
	@Config(qualifiers = "en-rGB")
	public void showsExpenseTotalsAndOpensEachScreen() {
		Main main = installNewUser();
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		LocalDate[] dates = {today, today.minusDays(1), monday, today.withDayOfMonth(1), today.minusMonths(1)};
		double[] amounts = {10, 20, 40, 80, 160};
		double todayTotal = 0, yesterdayTotal = 0, weekTotal = 0, monthTotal = 0;
		for (int i = 0; i < dates.length; i++) {
			addBill(main, "expense", dates[i], amounts[i]);
			todayTotal += dates[i].equals(today) ? amounts[i] : 0;
			yesterdayTotal += dates[i].equals(today.minusDays(1)) ? amounts[i] : 0;
			// The week runs Monday to Sunday; on a Wednesday the 15th, for example, today 10,
			// yesterday 20 and Monday 40 give 70.0, the month adds the 1st's 80 for 150.0, and the
			// bill a month back counts in neither.
			weekTotal += !dates[i].isBefore(monday) && !dates[i].isAfter(monday.plusDays(6)) ? amounts[i] : 0;
			monthTotal += dates[i].getMonth() == today.getMonth() && dates[i].getYear() == today.getYear() ? amounts[i] : 0;
		}
		// Incomes are never counted in the expense totals.
		addBill(main, "income", today, 1000);

		Main home = start(Main.class);
		assertEquals(String.valueOf(todayTotal), text(home, R.id.tv_today_expense));
		assertEquals(String.valueOf(yesterdayTotal), text(home, R.id.tv_yesterday_expense));
		assertEquals(String.valueOf(weekTotal), text(home, R.id.tv_week_expense));
		assertEquals(String.valueOf(monthTotal), text(home, R.id.tv_month_expense));

		// Today's row opens BillList on today's bills only.
		click(home, R.id.ll_today_expense);
		BillList todayList = next(home, BillList.class);
		// Today's list shows every bill dated today, whatever its kind: the expense, the Monday
		// one when today is Monday, the first-of-month one on day 1, and the income.
		assertEquals(1 + (monday.equals(today) ? 1 : 0) + (today.getDayOfMonth() == 1 ? 1 : 0) + 1,
				((ListView) todayList.findViewById(R.id.lv_bill_list)).getAdapter().getCount());

		click(home, R.id.ll_yesterday_expense);
		// Conditions begin with a space and compare dates as yyyy-MM-dd text.
		assertEquals(" date='" + today.minusDays(1) + "'", nextIntent(home, BillList.class).getStringExtra("condition"));
		click(home, R.id.ll_week_expense);
		assertEquals(" date>='" + monday + "' and date<='" + monday.plusDays(6) + "'",
				nextIntent(home, BillList.class).getStringExtra("condition"));
		click(home, R.id.ll_header);
		// The month key drops the dash, so a date such as 2020-03-10 gives month='202003'.
		assertEquals(" month='" + today.toString().substring(0, 7).replace("-", "") + "'",
				nextIntent(home, BillList.class).getStringExtra("condition"));

		// The entry at each position must start the screen at the same position in screens.
		int[] entries = {R.id.ll_bill_list, R.id.ll_account_list, R.id.ll_analytics_list, R.id.ll_sync, R.id.ll_setting_list, R.id.btn};
		Class<?>[] screens = {BillList.class, AccountList.class, AnalyticsList.class, Sync.class, SettingList.class, BillEditor.class};
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			nextIntent(home, screens[i]);
		}

		home.onOptionsItemSelected(new RoboMenuItem(0));
		nextIntent(home, CatelogList.class);
		home.onOptionsItemSelected(new RoboMenuItem(1));
		nextIntent(home, BorrowerList.class);
		home.onOptionsItemSelected(new RoboMenuItem(2));
		// Item 2 starts a mail intent rather than one of the app's screens.
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// Exit only asks; its OK would end the process.
		home.onOptionsItemSelected(new RoboMenuItem(3));
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("退出程序", dialogText(R.id.tv_title));
	}
}
