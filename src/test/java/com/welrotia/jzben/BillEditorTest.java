package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Recording bills in BillEditor. */
public class BillEditorTest extends AppTest {

	static void pick(BillEditor editor, int spinner, int position) {
		((Spinner) editor.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void fill(BillEditor editor, String title, String amount) {
		type(editor, R.id.et_title, title);
		type(editor, R.id.et_amount, amount);
	}

	/** Back to a stopped screen, and on to its next frame, where the spinners lay out their rows. */
	static void back(ActivityController<BillEditor> controller) {
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A second account, so that a transfer has somewhere to go. */
	static Account bank(Main main) {
		Account bank = new Account(main);
		bank.setName("银行卡");
		bank.setKind("bank");
		bank.create();
		return Account.getAll(main).get(1);
	}

	@Test
	public void recordsExpenseTransferAndLend() {
		Main main = installNewUser();
		Account bank = bank(main);
		click(main, R.id.btn);
		BillEditor editor = next(main, BillEditor.class);

		fill(editor, "午饭", "12.5");
		type(editor, R.id.et_description, "食堂");
		pick(editor, R.id.sp_catelog, 2);
		click(editor, R.id.btn_continue);
		assertEquals("保存完毕，您可以继续添加", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals("", text(editor, R.id.et_title) + text(editor, R.id.et_amount) + text(editor, R.id.et_description));

		click(editor, R.id.rb_transfer);
		fill(editor, "存钱", "100");
		pick(editor, R.id.sp_to_account, 1);
		click(editor, R.id.btn_continue);

		click(editor, R.id.rb_borrower);
		fill(editor, "借给朋友", "30");
		pick(editor, R.id.sp_borrower, 1);
		click(editor, R.id.btn_ok);
		assertTrue(editor.isFinishing());

		assertEquals(3, Bill.getByCondition(main, "").size());
		Bill expense = Bill.getByCondition(main, "kind='expense'").get(0);
		assertEquals(-12.5, expense.getAmount(), 0);
		assertEquals("午饭", expense.getTitle());
		assertEquals("食堂", expense.getDescription());
		assertEquals(DateHelper.getDate(), expense.getDate());
		assertEquals(Catelog.getByKind(main, "expense").get(2).getCatelogId(), expense.getCatelogId());
		assertEquals(Account.getAll(main).get(0).getAccountId(), expense.getAccountId());
		Bill transfer = Bill.getByCondition(main, "kind='transfer'").get(0);
		assertEquals(-100, transfer.getAmount(), 0);
		assertEquals(bank.getAccountId(), transfer.getToAccountId());
		assertEquals("", transfer.getCatelogId());
		Bill lend = Bill.getByCondition(main, "kind='lend'").get(0);
		assertEquals(-30, lend.getAmount(), 0);
		assertEquals(Borrower.getAll(main).get(1).getBorrowerId(), lend.getBorrowerId());
	}

	@Test
	public void emptyTitleEmptyAmountOrSameAccountSavesNothing() {
		Main main = installNewUser();
		bank(main);
		click(main, R.id.btn);
		BillEditor editor = next(main, BillEditor.class);

		type(editor, R.id.et_amount, "5");
		click(editor, R.id.btn_ok);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		fill(editor, "午饭", "");
		click(editor, R.id.btn_continue);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(editor, R.id.et_amount, ".");
		click(editor, R.id.btn_continue);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		click(editor, R.id.rb_transfer);
		fill(editor, "存钱", "100");
		click(editor, R.id.btn_ok);
		assertEquals("转入账户和转出账户不能相同", ShadowToast.getTextOfLatestToast());

		assertFalse(editor.isFinishing());
		assertEquals(0, Bill.getByCondition(main, "").size());
	}

	@Test
	public void choicesSurviveListsEditedElsewhere() {
		Main main = installNewUser();
		Account bank = bank(main);
		Account card = new Account(main);
		card.setName("信用卡");
		card.setKind("bank");
		card.create();
		click(main, R.id.btn);
		ActivityController<BillEditor> controller = Robolectric.buildActivity(BillEditor.class, nextIntent(main, BillEditor.class)).setup();
		BillEditor editor = controller.get();

		// Another screen deletes an account and a category that sit before the chosen ones.
		List<Catelog> expense = Catelog.getByKind(main, "expense");
		Catelog chosen = expense.get(2);
		pick(editor, R.id.sp_account, 2);
		pick(editor, R.id.sp_catelog, 2);
		controller.pause().stop();
		bank.remove();
		expense.get(0).remove();
		back(controller);
		fill(editor, "午饭", "12");
		click(editor, R.id.btn_continue);
		Bill lunch = Bill.getByCondition(main, "title='午饭'").get(0);
		assertEquals(Account.getAll(main).get(1).getAccountId(), lunch.getAccountId());
		assertEquals(chosen.getCatelogId(), lunch.getCatelogId());

		// The chosen borrower itself is deleted: the first one is taken.
		click(editor, R.id.rb_borrower);
		pick(editor, R.id.sp_borrower, 1);
		controller.pause().stop();
		Borrower.getAll(main).get(1).remove();
		back(controller);
		assertEquals(0, ((Spinner) editor.findViewById(R.id.sp_borrower)).getSelectedItemPosition());
		fill(editor, "借给朋友", "30");
		click(editor, R.id.btn_ok);
		assertEquals(Borrower.getAll(main).get(0).getBorrowerId(), Bill.getByCondition(main, "kind='lend'").get(0).getBorrowerId());
	}

	@Test
	public void editFromListUpdatesThatBill() {
		Main main = installNewUser();
		String food = Catelog.getByKind(main, "expense").get(3).getCatelogId();
		BillListTest.bill(main, "expense", "2020-03-05", "早饭", 5, 0, food);
		click(main, R.id.ll_bill_list);
		BillList list = next(main, BillList.class);
		BillListTest.longPress(list, 0, 0);
		BillEditor editor = next(list, BillEditor.class);

		assertEquals("早饭", text(editor, R.id.et_title));
		assertEquals("5.0", text(editor, R.id.et_amount));
		assertEquals("2020-03-05", text(editor, R.id.btn_date));
		assertEquals(3, ((Spinner) editor.findViewById(R.id.sp_catelog)).getSelectedItemPosition());
		assertEquals(View.GONE, editor.findViewById(R.id.btn_continue).getVisibility());
		fill(editor, "午饭", "8");
		click(editor, R.id.btn_ok);

		List<Bill> bills = Bill.getByCondition(main, "");
		assertEquals(1, bills.size());
		assertEquals("午饭", bills.get(0).getTitle());
		assertEquals(-8, bills.get(0).getAmount(), 0);
		assertEquals(food, bills.get(0).getCatelogId());
	}
}
