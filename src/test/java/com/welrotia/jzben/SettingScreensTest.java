/*
 * Tests the account, category and borrower lists reached from the settings screen, each with an
 * editor that reports by toast and a detail dialog opened by tapping a row. Lists are driven
 * through ActivityControllers so that pause and resume make them reread the database after an
 * editor saves. The bill helper writes bills straight to the table with a fixed date, and the
 * static helpers read rows, tap them and choose context-menu items by position. save returns the
 * toast a button produced, so null means the button showed no toast.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Accounts, categories and borrowers kept from the settings list. */
public class SettingScreensTest extends AppTest {

	@Test
	public void accountsShowTheirFiguresAndBalance() {
		Main main = installNewUser();
		click(main, R.id.ll_account_list);
		ActivityController<AccountList> screen = open(main, AccountList.class);
		AccountList list = screen.get();
		// Kind 0 is a cash account and kind 1 a bank card, as the row and dialog texts show.
		save(editor(list, AccountEditor.class, "现金", 0, "100"), R.id.btn_ok);
		save(editor(list, AccountEditor.class, "工行", 1, "1000"), R.id.btn_ok);
		// Rows are reread on resume, so the new accounts can be found.
		screen.pause().resume();
		// account looks up by name, since the seeded wallet also sits in the list.
		String cash = account(list, "现金").getAccountId(), bank = account(list, "工行").getAccountId();
		bill(list, Bill.EXPENSE, 30, cash, "", "");
		bill(list, Bill.INCOME, 50, bank, "", "");
		// The transfer moves 200 from the bank account to the cash account.
		bill(list, Bill.TRANSFER, 200, bank, cash, "");
		bill(list, Bill.LEND, 20, cash, "", Borrower.getAll(list).get(0).getBorrowerId());
		screen.pause().resume();

		int row = Account.getAll(list).indexOf(account(list, "现金"));
		assertEquals("(现金)", rowText(list, R.id.lv_account_list, row, R.id.tv_kind));
		// Cash balance: 100 opening, minus 30 spent, plus 200 transferred in, minus 20 lent, gives
		// 250.0; outgoing figures print negative in the dialog.
		assertEquals("250.0", rowText(list, R.id.lv_account_list, row, R.id.tv_amount));
		tap(list, R.id.lv_account_list, row);
		assertEquals("100.0|-30.0|200.0|0.0|-20.0|250.0", dialogText(R.id.tv_amount) + "|" + dialogText(R.id.tv_expense)
				+ "|" + dialogText(R.id.tv_transfer_in) + "|" + dialogText(R.id.tv_transfer_out) + "|"
				+ dialogText(R.id.tv_lend) + "|" + dialogText(R.id.tv_balance));
		row = Account.getAll(list).indexOf(account(list, "工行"));
		tap(list, R.id.lv_account_list, row);
		// Bank balance: 1000 plus 50 income minus 200 transferred out gives 850.0.
		assertEquals("银行卡|50.0|0.0|-200.0|850.0", dialogText(R.id.tv_kind) + "|" + dialogText(R.id.tv_income) + "|"
				+ dialogText(R.id.tv_transfer_in) + "|" + dialogText(R.id.tv_transfer_out) + "|"
				+ dialogText(R.id.tv_balance));

		// Context item 0 opens BillList on every bill that leaves or reaches the account.
		menu(list, R.id.lv_account_list, row, 0);
		assertEquals("(account_id='" + bank + "' or to_account_id='" + bank + "')",
				next(list, BillList.class).getIntent().getStringExtra("condition"));
		menu(list, R.id.lv_account_list, row, 1);
		AccountEditor edit = next(list, AccountEditor.class);
		assertEquals("工行|1000.0", text(edit, R.id.edittext_name) + "|" + text(edit, R.id.edittext_amount));
		type(edit, R.id.edittext_amount, "2000");
		// Its own name is no duplicate.
		assertEquals(null, save(edit, R.id.btn_ok));
		menu(list, R.id.lv_account_list, row, 1);
		edit = next(list, AccountEditor.class);
		type(edit, R.id.edittext_name, "建行");
		save(edit, R.id.btn_ok);
		screen.pause().resume();
		// The new opening 2000 plus 50 minus 200 gives 1850.0 under the new name.
		assertEquals("建行|(银行卡)|1850.0", rowText(list, R.id.lv_account_list, row, R.id.tv_name) + "|"
				+ rowText(list, R.id.lv_account_list, row, R.id.tv_kind) + "|"
				+ rowText(list, R.id.lv_account_list, row, R.id.tv_amount));
	}

	@Test
	public void accountDeleteWaitsForItsBillsAndEditorRefusesBadInput() {
		Main main = installNewUser();
		click(main, R.id.ll_account_list);
		ActivityController<AccountList> screen = open(main, AccountList.class);
		AccountList list = screen.get();
		AccountEditor editor = editor(list, AccountEditor.class, "", 0, "5");
		// The name is checked before the amount, and an empty amount or a lone "-" both count as
		// missing.
		assertEquals("请输入账户名称", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_name, "现金");
		type(editor, R.id.edittext_amount, "");
		assertEquals("请输入金额", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_amount, "-");
		assertEquals("请输入金额", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_name, "我的钱包");
		type(editor, R.id.edittext_amount, "5");
		// 我的钱包 is the seeded account, so the name clashes.
		assertEquals("账户名称已经存在", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_name, "现金");
		// The continue button saves and keeps the editor open for another entry.
		assertEquals("保存完毕，您可以继续添加", save(editor, R.id.btn_continue));
		screen.pause().resume();

		// The cash account is only the target of a transfer, and still may not go.
		String wallet = account(list, "我的钱包").getAccountId(), cash = account(list, "现金").getAccountId();
		bill(list, Bill.TRANSFER, 10, wallet, cash, "");
		int row = Account.getAll(list).indexOf(account(list, "现金"));
		// Context item 2 refuses with a toast while any bill names the account, even only as a
		// transfer target.
		menu(list, R.id.lv_account_list, row, 2);
		assertEquals("删除失败！请先删除此账户关联的账目。", ShadowToast.getTextOfLatestToast());
		// That transfer is the only bill, so removing the first bill clears the way; the next
		// delete asks for confirmation.
		Bill.getByCondition(list, "").get(0).remove();
		menu(list, R.id.lv_account_list, row, 2);
		assertEquals("确定删除？", dialogText(R.id.tv_title));
		clickDialog(R.id.btn_ok);
		assertEquals(null, Account.getById(list, cash));
		// Deleting the remaining wallet, now row 0, empties the list, which then gives way to its
		// empty text.
		menu(list, R.id.lv_account_list, 0, 2);
		clickDialog(R.id.btn_ok);
		assertEquals(View.GONE, list.findViewById(R.id.lv_account_list).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_item).getVisibility());
	}

	@Test
	public void categoriesKeepTheirKindAndShare() {
		Main main = installNewUser();
		SettingList settings = next(click(main, R.id.ll_setting_list), SettingList.class);
		tap(settings, R.id.lv_setting_list, 1);
		ActivityController<CatelogList> screen = open(settings, CatelogList.class);
		CatelogList list = screen.get();
		// Categories have no amount field; kind 0 is expense.
		CatelogEditor editor = editor(list, CatelogEditor.class, "书籍", 0, null);
		assertEquals("保存完毕，您可以继续添加", save(editor, R.id.btn_continue));
		type(editor, R.id.edittext_name, "书籍");
		// The same name in the same kind is refused.
		assertEquals("类别名称已经存在", save(editor, R.id.btn_continue));
		((Spinner) editor.findViewById(R.id.spinner_kind)).setSelection(1);
		// With the spinner at kind 1 the same name is accepted, so names need only be unique
		// within a kind; OK then closes the editor.
		type(editor, R.id.edittext_name, "书籍");
		save(editor, R.id.btn_ok);
		assertTrue(editor.isFinishing());
		screen.pause().resume();

		List<Catelog> expenses = Catelog.getByKind(list, "expense");
		// A new category joins the end of its kind, so the last expense is 书籍 and the first is an
		// older one.
		Catelog books = expenses.get(expenses.size() - 1), other = expenses.get(0);
		assertEquals("书籍", books.getName());
		String wallet = Account.getAll(list).get(0).getAccountId();
		bill(list, Bill.EXPENSE, 30, wallet, "", books.getCatelogId());
		bill(list, Bill.EXPENSE, 10, wallet, "", books.getCatelogId());
		bill(list, Bill.EXPENSE, 60, wallet, "", other.getCatelogId());
		bill(list, Bill.INCOME, 500, wallet, "", Catelog.getByKind(list, "income").get(0).getCatelogId());
		int row = Catelog.getAll(list).indexOf(books);
		assertEquals("支出", rowText(list, R.id.lv_catelog_list, row, R.id.tv_kind));
		tap(list, R.id.lv_catelog_list, row);
		// Bills of 30 and 10 make frequency 2.0 and total -40.0; the share is 40 of all expenses,
		// 40 plus 60, so 40.0%, and the income of 500 is left out.
		assertEquals("支出|2.0|-40.0|40.0%", dialogText(R.id.tv_kind) + "|" + dialogText(R.id.tv_frequency) + "|"
				+ dialogText(R.id.tv_total) + "|" + dialogText(R.id.tv_percent));

		menu(list, R.id.lv_catelog_list, row, 1);
		CatelogEditor edit = next(list, CatelogEditor.class);
		// The kind is locked when editing, so renaming keeps the category an expense.
		assertFalse(edit.findViewById(R.id.spinner_kind).isEnabled());
		type(edit, R.id.edittext_name, "图书");
		save(edit, R.id.btn_ok);
		assertEquals("expense", Catelog.getById(list, books.getCatelogId()).getKind());
		assertEquals("图书", Catelog.getById(list, books.getCatelogId()).getName());
		menu(list, R.id.lv_catelog_list, row, 2);
		// Deleting a category still in use fails with a toast.
		assertEquals("删除失败！请先删除此类别关联的账目。", ShadowToast.getTextOfLatestToast());

		for (Bill bill : Bill.getByCondition(list, "")) {
			bill.remove();
		}
		// Bills go first; then row 0 is deleted once per category until none is left.
		for (int i = Catelog.getAll(list).size(); i > 0; i--) {
			menu(list, R.id.lv_catelog_list, 0, 2);
			clickDialog(R.id.btn_ok);
		}
		assertEquals(View.GONE, list.findViewById(R.id.lv_catelog_list).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_item).getVisibility());
	}

	@Test
	public void borrowersShowLentRepaidAndBalance() {
		Main main = installNewUser();
		SettingList settings = next(click(main, R.id.ll_setting_list), SettingList.class);
		tap(settings, R.id.lv_setting_list, 2);
		ActivityController<BorrowerList> screen = open(settings, BorrowerList.class);
		BorrowerList list = screen.get();
		// Borrowers have no kind spinner, so -1 leaves it alone.
		BorrowerEditor editor = editor(list, BorrowerEditor.class, "", -1, null);
		assertEquals("请输入借款人名称", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_name, "债务人");
		// 债务人 is one of the two seeded borrowers.
		assertEquals("借款人名称已经存在", save(editor, R.id.btn_ok));
		type(editor, R.id.edittext_name, "老王");
		save(editor, R.id.btn_ok);
		screen.pause().resume();

		// The two seeded borrowers come first, so the new one is row 2.
		int row = 2;
		assertEquals("老王", rowText(list, R.id.lv_borrower_list, row, R.id.tv_name));
		String wang = Borrower.getAll(list).get(row).getBorrowerId();
		String wallet = Account.getAll(list).get(0).getAccountId();
		bill(list, Bill.LEND, 100, wallet, "", wang);
		bill(list, Bill.REPAYIN, 40, wallet, "", wang);
		bill(list, Bill.BORROW, 300, wallet, "", Borrower.getAll(list).get(1).getBorrowerId());
		tap(list, R.id.lv_borrower_list, row);
		// Lent 100 shows as -100.0 and 40 repaid as 40.0, netting -60.0; the borrow of 300 belongs
		// to another borrower and is left out.
		assertEquals("老王|-100.0|40.0|-60.0", dialogText(R.id.tv_name) + "|" + dialogText(R.id.tv_borrow) + "|"
				+ dialogText(R.id.tv_repay) + "|" + dialogText(R.id.tv_balance));

		menu(list, R.id.lv_borrower_list, row, 1);
		BorrowerEditor edit = next(list, BorrowerEditor.class);
		type(edit, R.id.edittext_name, "老李");
		save(edit, R.id.btn_ok);
		screen.pause().resume();
		assertEquals("老李", rowText(list, R.id.lv_borrower_list, row, R.id.tv_name));
		menu(list, R.id.lv_borrower_list, row, 2);
		assertEquals("删除失败！请先删除此借款人关联的账目。", ShadowToast.getTextOfLatestToast());

		// Without bills every borrower goes, and the list gives way to its empty text.
		for (Bill bill : Bill.getByCondition(list, "")) {
			bill.remove();
		}
		// Three borrowers exist: the two seeded ones and this one.
		for (int i = 0; i < 3; i++) {
			menu(list, R.id.lv_borrower_list, 0, 2);
			clickDialog(R.id.btn_ok);
		}
		assertEquals(View.GONE, list.findViewById(R.id.lv_borrower_list).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_item).getVisibility());
	}

	@Test
	public void settingListOpensItsFourScreens() {
		Main main = installNewUser();
		SettingList settings = next(click(main, R.id.ll_setting_list), SettingList.class);
		Class<?>[] screens = {AccountList.class, CatelogList.class, BorrowerList.class, Password.class};
		String[] names = {"账户", "类别", "借款人", "密码"};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], rowText(settings, R.id.lv_setting_list, i, R.id.tv_name));
			tap(settings, R.id.lv_setting_list, i);
			// Starting each screen from the intent its row produced checks that it comes up with
			// that intent.
			start(nextIntent(settings, screens[i]), screens[i].asSubclass(Activity.class));
		}
	}

	/**
	 * Returns the same Main so the click can be chained into next.
	 */
	static Main click(Main main, int id) {
		AppTest.click(main, id);
		return main;
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// Builds the screen from the intent that from just started and keeps the controller, so
		// the test can pause and resume it.
		return Robolectric.buildActivity(screen, nextIntent(from, screen)).setup();
	}

	/** Opens the list's editor by its new button and fills name, kind (-1 leaves it) and amount. */
	static <T extends Activity> T editor(Activity list, Class<T> screen, String name, int kind, String amount) {
		AppTest.click(list, R.id.btn_new);
		T editor = next(list, screen);
		type(editor, R.id.edittext_name, name);
		if (kind >= 0) {
			((Spinner) editor.findViewById(R.id.spinner_kind)).setSelection(kind);
		}
		if (amount != null) {
			type(editor, R.id.edittext_amount, amount);
		}
		return editor;
	}

	/** Clicks a save button and returns the toast it showed, if any. */
	static String save(Activity editor, int button) {
		// Old toasts are cleared first, so null means this click raised none.
		ShadowToast.reset();
		AppTest.click(editor, button);
		return ShadowToast.getTextOfLatestToast();
	}

	static Account account(Activity screen, String name) {
		for (Account account : Account.getAll(screen)) {
			if (account.getName().equals(name)) {
				return account;
			}
		}
		// null when no account has that name.
		return null;
	}

	/** A bill stored as BillEditor stores it; link is the catelog of income and expense, else the borrower. */
	static void bill(Activity screen, String kind, double amount, String account, String to, String link) {
		Bill bill = new Bill(screen);
		bill.setKind(kind);
		// Every bill gets the same date and its kind as title; only kinds, amounts and links
		// matter here.
		bill.setDate("2024-05-01");
		bill.setTitle(kind);
		bill.setAmount(amount);
		bill.setAccountId(account);
		// to is stored for every kind and is "" where unused.
		bill.setToAccountId(to);
		// Any kind other than income and expense stores link as its borrower, so a transfer's
		// empty link goes there too.
		if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
			bill.setCatelogId(link);
		} else {
			bill.setBorrowerId(link);
		}
		bill.create();
	}

	static ListView list(Activity screen, int id) {
		// Idle first so rows posted by the screen are in the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) screen.findViewById(id);
	}

	static String rowText(Activity screen, int listId, int row, int id) {
		ListView list = list(screen, listId);
		// The row is built afresh from the adapter, so rows beyond the visible ones can be read
		// too.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void tap(Activity screen, int listId, int row) {
		shadowOf(list(screen, listId)).performItemClick(row);
		// Idle so the dialog the click opens is showing when it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(Activity screen, int listId, int row, int item) {
		ListView list = list(screen, listId);
		// Position and id are both set to row.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, row, row);
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
