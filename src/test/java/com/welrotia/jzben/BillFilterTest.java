/*
 * Drives BillFilter end to end from a BillList. openFilter starts the filter through the list's
 * menu, the test fills in the filter's fields, and answer hands the filter's result back to the
 * list. The returned "condition" extra is compared as SQL-like text, and the list's titles show
 * which stored bills that condition keeps. The same condition must survive an edit made through
 * BillEditor and a cancelled second filter.
 */
package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.welrotia.jzben.model.Catelog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** The combined filter of BillFilter, applied by BillList. */
public class BillFilterTest extends AppTest {

	/** Opens BillFilter from the list's "组合条件" menu item. */
	static BillFilter openFilter(BillList list) {
		// Menu item id 6 starts the filter for a result, so the next started-for-result request is
		// read and its intent is reused to start BillFilter.
		list.onOptionsItemSelected(new RoboMenuItem(6));
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(BillFilter.class.getName(), request.intent.getComponent().getClassName());
		return start(request.intent, BillFilter.class);
	}

	/**
	 * Replays the filter's result code and data into the list's result handling, as when the
	 * filter closes; call it only after the filter has pressed OK or cancel.
	 */
	static void answer(BillList list, BillFilter filter) {
		shadowOf(list).receiveResult(new Intent(list, BillFilter.class),
				shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	@Test
	public void combinedConditionIsAppliedAndKeptAfterEdit() {
		Main main = installNewUser();
		String salary = Catelog.getByKind(main, "income").get(0).getCatelogId();
		BillListTest.bill(main, "income", "2020-03-10", "年终奖金", 30, 0, salary);
		BillListTest.bill(main, "income", "2020-03-12", "奖金", 200, 0, salary);
		BillListTest.bill(main, "income", "2020-02-20", "奖金", 30, 0, salary);
		BillListTest.bill(main, "expense", "2020-03-10", "奖金餐", 30, 0, Catelog.getByKind(main, "expense").get(0).getCatelogId());
		BillListTest.bill(main, "income", "2020-03-11", "工资", 30, 0, salary);
		click(main, R.id.ll_bill_list);
		ActivityController<BillList> controller = Robolectric.buildActivity(BillList.class, nextIntent(main, BillList.class)).setup();
		BillList list = controller.get();

		BillFilter filter = openFilter(list);
		assertEquals("-----", text(filter, R.id.btn_from_date));
		assertEquals("-----", text(filter, R.id.btn_to_date));
		((Spinner) filter.findViewById(R.id.sp_kind)).setSelection(2);
		// A spinner reports its new selection through the main looper, so the queue is drained
		// before the next field is set.
		shadowOf(Looper.getMainLooper()).idle();
		click(filter, R.id.btn_from_date);
		// DatePicker months start at 0, so month 2 is March, giving date>='2020-03-05'.
		BillListTest.pickDate(2020, 2, 5);
		click(filter, R.id.btn_to_date);
		BillListTest.pickDate(2020, 2, 20);
		type(filter, R.id.et_keyword, "奖金");
		type(filter, R.id.et_from_amount, "10");
		type(filter, R.id.et_to_amount, "50");
		click(filter, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("kind='income' and date>='2020-03-05' and date<='2020-03-20'"
				+ " and (title like '%奖金%' or description like '%奖金%') and amount >= 10 and amount <= 50",
				shadowOf(filter).getResultIntent().getStringExtra("condition"));
		answer(list, filter);
		// Of the five bills only 年终奖金 passes every clause: the 200 one fails amount <= 50, the
		// February one fails the dates, 奖金餐 is an expense and 工资 lacks the keyword.
		assertEquals("年终奖金,", BillListTest.titles(list));

		BillListTest.longPress(list, 0, 0);
		// The list is stopped while the editor is in front and restarted after it saves, so the
		// check below shows the reload keeps the combined condition.
		controller.pause().stop();
		BillEditor editor = next(list, BillEditor.class);
		click(editor, R.id.btn_ok);
		controller.restart().start().resume();
		assertEquals("年终奖金,", BillListTest.titles(list));

		// A lone "." sets no amount bound.
		filter = openFilter(list);
		type(filter, R.id.et_from_amount, ".");
		click(filter, R.id.btn_ok);
		assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("condition"));

		filter = openFilter(list);
		// Cancel hands back no condition, and the list keeps the filter it already had.
		click(filter, R.id.btn_cancel);
		answer(list, filter);
		assertEquals("年终奖金,", BillListTest.titles(list));
	}
}
