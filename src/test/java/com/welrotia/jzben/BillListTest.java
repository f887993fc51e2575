/*
 * Tests BillList against bills written straight to the database by the bill helper, then reads the
 * rows back through the list's adapter. The static helpers act as user gestures: menu picks an
 * options item and then a dialog choice, pickDate confirms the newest date dialog, and longPress
 * feeds a context-menu choice for one row. BillFilterTest reuses them. Each helper drains the main
 * looper where the screen posts work, so results are read only after the screen settles.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Listing, showing, deleting and filtering bills in BillList. */
public class BillListTest extends AppTest {

	/** A bill stored the way BillEditor stores one: kind before amount, one link by kind. */
	static void bill(Context context, String kind, String date, String title, double amount, int account, String link) {
		Bill bill = new Bill(context);
		bill.setKind(kind);
		bill.setDate(date);
		bill.setTitle(title);
		bill.setAmount(amount);
		// account is a position in Account.getAll, so 0 is the first account.
		bill.setAccountId(Account.getAll(context).get(account).getAccountId());
		// link fills the field that matches the kind: a category for income and expense, the
		// target account for a transfer, and a borrower for every other kind.
		if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
			bill.setCatelogId(link);
		} else if (kind.equals(Bill.TRANSFER)) {
			bill.setToAccountId(link);
		} else {
			bill.setBorrowerId(link);
		}
		bill.create();
	}

	static String titles(BillList screen) {
		// Loading is posted to the main looper, so it is drained before the adapter is read; the
		// result joins every loaded title with a trailing comma, or is "" for an empty list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) screen.findViewById(R.id.lv_bill_list);
		String titles = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles += ((Bill) lv.getAdapter().getItem(i)).getTitle() + ",";
		}
		return titles;
	}

	static void menu(BillList screen, int item, int choice) {
		screen.onOptionsItemSelected(new RoboMenuItem(item));
		// The options item opens an alert with a choice list; clicking the entry at position
		// choice applies it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based as in DatePicker, so (2020, 0, 5) is 5 January.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long press on a row, then the context menu item (0 edit, 1 delete). */
	static void longPress(BillList screen, int position, int item) {
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is given: the target view is null and the row id is 0.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void listsNewestFirstWithHeadersShowsAndDeletes() {
		Main main = installNewUser();
		String food = Catelog.getByKind(main, "expense").get(0).getCatelogId();
		bill(main, "expense", "2020-03-05", "早饭", 5, 0, food);
		bill(main, "income", "2020-03-06", "工资", 100, 0, Catelog.getByKind(main, "income").get(0).getCatelogId());
		bill(main, "expense", "2020-03-06", "晚饭", 20, 0, food);
		click(main, R.id.ll_bill_list);
		BillList screen = next(main, BillList.class);

		// Newest date first; within one date bills keep the order they were created in, so 工资
		// precedes 晚饭.
		assertEquals("工资,晚饭,早饭,", titles(screen));
		ListView lv = (ListView) screen.findViewById(R.id.lv_bill_list);
		// A header with the day's sums shows only on the first row of each date, and expenses
		// print negative, so 20 becomes 支-20.0 元; row 1 shares its date with row 0, so its header
		// is hidden.
		String[] headers = {"收100.0 元, 支-20.0 元", null, "支-5.0 元"};
		for (int i = 0; i < 3; i++) {
			View header = lv.getChildAt(i).findViewById(R.id.ll_header);
			// Short titles keep the row's text size, on a screen of density 2 too.
			assertEquals(((TextView) lv.getChildAt(i).findViewById(R.id.tv_date)).getTextSize(),
					((TextView) lv.getChildAt(i).findViewById(R.id.tv_title)).getTextSize(), 0);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
			if (headers[i] != null) {
				assertEquals(headers[i], ((TextView) header.findViewById(R.id.tv_summary)).getText().toString());
			}
		}

		// Row 1 is 晚饭; a click opens its detail dialog, where the borrower row is hidden for an
		// expense.
		shadowOf(lv).performItemClick(1);
		assertEquals("账目详情", dialogText(R.id.tv_title));
		assertEquals("支出", dialogText(R.id.tv_kind));
		assertEquals("20.0", dialogText(R.id.tv_amount));
		assertEquals(Catelog.getById(main, food).getName(), dialogText(R.id.tv_catelog));
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tr_borrower).getVisibility());

		// Context item 1 deletes; the row goes both from the list and from the table.
		longPress(screen, 1, 1);
		assertEquals("工资,早饭,", titles(screen));
		assertEquals(2, Bill.getByCondition(main, "").size());
	}

	@Test
	public void menuFiltersNarrowTheList() {
		Main main = installNewUser();
		String bank = BillEditorTest.bank(main).getAccountId();
		String food = Catelog.getByKind(main, "expense").get(0).getCatelogId();
		String today = DateHelper.getDate();
		bill(main, "expense", today, "今天", 5, 0, food);
		bill(main, "expense", DateHelper.getNewDay(today, -7), "上周", 6, 0, food);
		bill(main, "transfer", "2020-01-10", "存钱", 100, 0, bank);
		bill(main, "income", "2020-01-20", "利息", 1, 1, Catelog.getByKind(main, "income").get(0).getCatelogId());
		bill(main, "lend", "2020-02-01", "借出", 30, 0, Borrower.getAll(main).get(1).getBorrowerId());
		click(main, R.id.ll_bill_list);
		BillList screen = next(main, BillList.class);

		RoboMenu options = new RoboMenu();
		screen.onCreateOptionsMenu(options);
		assertEquals("按种类", options.findItem(2).getTitle().toString());

		// Each pick replaces the last filter rather than narrowing it: the category pick shows
		// both expenses even though the account pick before it left only 利息.
		menu(screen, 2, 2);
		assertEquals("存钱,", titles(screen));
		menu(screen, 3, 1);
		assertEquals("利息,", titles(screen));
		// The category dialog lists every category, so the choice is the food category's position
		// in Catelog.getAll.
		menu(screen, 4, Catelog.getAll(main).indexOf(Catelog.getById(main, food)));
		assertEquals("今天,上周,", titles(screen));
		menu(screen, 5, 1);
		assertEquals("借出,", titles(screen));
		menu(screen, 1, 2);
		assertEquals("今天,", titles(screen));
		menu(screen, 1, 1);
		// Choice 1 of item 1 asks for a start date and then an end date; 5 to 31 January keeps 利息
		// on the 20th and 存钱 on the 10th, newest first.
		pickDate(2020, 0, 5);
		pickDate(2020, 0, 31);
		assertEquals("利息,存钱,", titles(screen));
		// Choice 0 lifts the date limit, so all five bills come back.
		menu(screen, 1, 0);
		assertEquals(5, ((ListView) screen.findViewById(R.id.lv_bill_list)).getAdapter().getCount());
	}

	@Test
	public void pagesFortyThenMoreOnScroll() {
		Main main = installNewUser();
		String food = Catelog.getByKind(main, "expense").get(0).getCatelogId();
		for (int i = 0; i < 45; i++) {
			bill(main, "expense", "2020-01-01", "账" + (100 + i), 1, 0, food);
		}
		click(main, R.id.ll_bill_list);
		BillList screen = next(main, BillList.class);
		ListView lv = (ListView) screen.findViewById(R.id.lv_bill_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first 40 of the 45 bills are loaded.
		assertEquals(40, lv.getAdapter().getCount());

		// Scrolling to the last loaded row, position 39, loads the rest; all 45 share one date and
		// keep creation order, so the last is 账144.
		lv.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45, lv.getAdapter().getCount());
		assertEquals("账144", ((Bill) lv.getAdapter().getItem(44)).getTitle());
	}
}
