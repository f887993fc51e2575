/*
 * Lets the user build a bill filter and hands it back to the caller as an SQL-style condition
 * string. onCreate fills the kind, account, category and borrower spinners, each with
 * DEFAULT_VALUE at position 0 meaning "any". Choosing a kind updates the shared kind field and
 * shows or hides the category and borrower rows through changeSpinners. OK gathers every set field
 * into clauses joined with " and ", returns them under the "condition" extra with RESULT_OK, and
 * finishes.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.NumberHelper;
import com.welrotia.jzben.helper.StringHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BillFilter extends Activity {
	/**
	 * Stored kind value of the chosen bill kind, or "" when the placeholder is chosen; read by the
	 * OK handler and by changeSpinners, bindCatelogs and bindBorrowers.
	 */
	String kind = "";
	/**
	 * Placeholder label at index 0 of every spinner; a date button still showing it adds no date
	 * bound.
	 */
	String DEFAULT_VALUE = "-----";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bill_filter);

		String[] kinds = getResources().getStringArray(R.array.bill_kind_texts);
		// The kind list is shifted by one so position 0 can hold the placeholder, e.g. 6 kinds
		// give 7 entries and position 3 maps to kinds[2].
		String[] newKinds = new String[kinds.length + 1];
		newKinds[0] = DEFAULT_VALUE;
		for (int i = 0; i < kinds.length; i++) {
			newKinds[i + 1] = kinds[i];
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, newKinds);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spKind = (Spinner) findViewById(R.id.sp_kind);
		spKind.setAdapter(adapter);
		spKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Spinner spKind = (Spinner) findViewById(R.id.sp_kind);
				// Position 0 is the placeholder, so the kind filter is cleared rather than looked
				// up.
				if (spKind.getSelectedItemPosition() == 0) {
					kind = "";
				} else {
					// Turns the shown label back into the stored kind value used in the condition
					// and in the Bill constant comparisons.
					kind = Bill.getKindValueByText(BillFilter.this, spKind
							.getSelectedItem().toString());
				}
				changeSpinners();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button btnFromDate = (Button) findViewById(R.id.btn_from_date);
		btnFromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				// The dialog opens on today; Calendar.MONTH is zero-based, as DatePickerDialog
				// expects.
				DatePickerDialog dlg = new DatePickerDialog(BillFilter.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Button btnFromDate = (Button) findViewById(R.id.btn_from_date);
								// DatePicker months are zero-based, hence the +1. Month and day
								// are zero-padded like the stored yyyy-MM-dd dates.
								btnFromDate.setText(String.format("%d-%02d-%02d", year,
										monthOfYear + 1, dayOfMonth));
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DATE));
				dlg.show();
			}

		});

		Button btnToDate = (Button) findViewById(R.id.btn_to_date);
		btnToDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				// Same as the from-date picker, but writes the upper date bound onto its own
				// button.
				DatePickerDialog dlg = new DatePickerDialog(BillFilter.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Button btnToDate = (Button) findViewById(R.id.btn_to_date);
								btnToDate.setText(String.format("%d-%02d-%02d", year,
										monthOfYear + 1, dayOfMonth));
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DATE));
				dlg.show();
			}

		});

		// Bound while kind is still "", so the category list comes from Catelog.getAll, the same
		// list the OK handler indexes into.
		bindAccounts();
		bindCatelogs();
		bindBorrowers();

		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> conditions = new ArrayList<String>();
				Button btnFromDate = (Button) findViewById(R.id.btn_from_date);
				Button btnToDate = (Button) findViewById(R.id.btn_to_date);

				EditText etKeyword = (EditText) findViewById(R.id.et_keyword);
				EditText etFromAmount = (EditText) findViewById(R.id.et_from_amount);
				EditText etToAmount = (EditText) findViewById(R.id.et_to_amount);
				
				Spinner spAccount = (Spinner) findViewById(R.id.sp_account);
				Spinner spCatelog = (Spinner) findViewById(R.id.sp_catelog);
				Spinner spBorrower = (Spinner) findViewById(R.id.sp_borrower);

				String fromDate = btnFromDate.getText().toString().trim();
				String toDate = btnToDate.getText().toString().trim();
				String keyword = etKeyword.getText().toString().trim();
				String fromAmount = etFromAmount.getText().toString().trim();
				String toAmount = etToAmount.getText().toString().trim();

				// Each filled field adds one clause; fields left empty or on the placeholder add
				// nothing.
				if (!kind.equals("")) {
					conditions.add("kind='" + kind + "'");
				}
				if (fromDate.length() > 0 && !fromDate.equals(DEFAULT_VALUE)) {
					// Dates are compared as yyyy-MM-dd text, which the zero padding keeps in
					// calendar order.
					conditions.add("date>='" + fromDate + "'");
				}
				if (toDate.length() > 0 && !toDate.equals(DEFAULT_VALUE)) {
					conditions.add("date<='" + toDate + "'");
				}
				if (keyword.length() > 0) {
					// escape quotes so the keyword stays inside the SQL literal
					String safeKeyword = keyword.replace("'", "''");
					conditions.add("(title like '%" + safeKeyword
							+ "%' or description like '%" + safeKeyword + "%')");
				}
				// Text that is no number, such as "." or "-", sets no bound.
				if (NumberHelper.isNumber(fromAmount)) {
					// Amounts go in unquoted, so "10" and "50" give "amount >= 10 and amount <=
					// 50".
					conditions.add("amount >= " + fromAmount);
				}
				if (NumberHelper.isNumber(toAmount)) {
					conditions.add("amount <= " + toAmount);
				}
				
				if (spAccount.getSelectedItemPosition() > 0) {
					// Spinner position minus one indexes Account.getAll, so that list must be in
					// the same order as when the spinner was bound.
					Account account = Account.getAll(BillFilter.this)
							.get(spAccount.getSelectedItemPosition() - 1);
					// A transfer touches two accounts, so the chosen account may match either
					// side.
					if(kind.equals(Bill.TRANSFER)){
						conditions.add("(account_id = '"
								+ account.getAccountId() + "' or to_account_id = '"
								+ account.getAccountId() + "') ");
					}else{
						conditions.add("account_id = '"
								+ account.getAccountId() + "'");
					}
				}
				
				// A row hidden for the chosen kind adds no condition.
				if (spCatelog.getSelectedItemPosition() > 0 && spCatelog.isShown()) {
					Catelog catelog = Catelog.getAll(BillFilter.this)
							.get(spCatelog.getSelectedItemPosition() - 1);
					conditions.add("catelog_id = '" + catelog.getCatelogId()
							+ "'");
				}
				
				// As with categories, a hidden borrower row adds no condition, and position minus
				// one indexes Borrower.getAll.
				if (spBorrower.getSelectedItemPosition() > 0 && spBorrower.isShown()) {
					Borrower borrower = Borrower.getAll(BillFilter.this)
							.get(spBorrower.getSelectedItemPosition() - 1);
					conditions.add("borrower_id = '" + borrower.getBorrowerId()
							+ "'");
				}

				String condition = "";
				// With no clauses the condition stays "".
				if (conditions.size() > 0) {
					condition = StringHelper.join(conditions, " and ");
				}
				Intent intent = new Intent(BillFilter.this, BillList.class);
				Bundle extras = new Bundle();
				extras.putString("condition", condition);
				intent.putExtras(extras);
				// The caller receives the result through its activity-result callback and reads
				// the "condition" extra.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller gets no condition.
				finish();
			}

		});
	}

	/**
	 * Shows the category row for expense and income, hides both rows for transfers, and shows the
	 * borrower row for the four lending and repayment kinds. Any other kind value, including the
	 * "" left by the placeholder, matches no branch and leaves both rows as they were.
	 */
	private void changeSpinners() {
		TableRow trCatelog = (TableRow) findViewById(R.id.tr_catelog);
		TableRow trBorrowers = (TableRow) findViewById(R.id.tr_borrower);
		if (kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)) {
			trCatelog.setVisibility(View.VISIBLE);
			trBorrowers.setVisibility(View.GONE);
		} else if (kind.equals(Bill.TRANSFER)) {
			trCatelog.setVisibility(View.GONE);
			trBorrowers.setVisibility(View.GONE);
		} else if (kind.equals(Bill.LEND) || kind.equals(Bill.BORROW)
				|| kind.equals(Bill.REPAYIN) || kind.equals(Bill.REPAYOUT)) {
			trCatelog.setVisibility(View.GONE);
			trBorrowers.setVisibility(View.VISIBLE);
			// Rebinds the borrower list each time a lending or repayment kind is chosen.
			bindBorrowers();
		}
	}

	/**
	 * Fills the account spinner with the placeholder followed by every account name, in
	 * Account.getAll order.
	 */
	private void bindAccounts() {
		Spinner spAccount = (Spinner) findViewById(R.id.sp_account);
		List<String> accountNames = new ArrayList<String>();
		accountNames.add(DEFAULT_VALUE);
		for (Account account : Account.getAll(BillFilter.this)) {
			accountNames.add(account.getName());
		}
		ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNames);
		adapterAccount
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAccount.setAdapter(adapterAccount);
	}

	private void bindCatelogs() {
		Spinner spCatelog = (Spinner) findViewById(R.id.sp_catelog);
		List<String> catelogNames = new ArrayList<String>();
		List<Catelog> catelogs = new ArrayList<Catelog>();
		// With no kind chosen every category is listed; otherwise only those of that kind.
		if (kind.length() == 0) {
			catelogs = Catelog.getAll(BillFilter.this);
		} else {
			catelogs = Catelog.getByKind(BillFilter.this, kind);
		}
		catelogNames.add(DEFAULT_VALUE);
		for (Catelog catelog : catelogs) {
			catelogNames.add(catelog.getName());
		}
		ArrayAdapter<String> adapterCatelog = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, catelogNames);
		adapterCatelog
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCatelog.setAdapter(adapterCatelog);
	}

	/**
	 * Fills the borrower spinner with the placeholder followed by the borrower names from
	 * Borrower.getAll, the same list the OK handler indexes into.
	 */
	private void bindBorrowers() {
		Spinner spBorrower = (Spinner) findViewById(R.id.sp_borrower);
		List<Borrower> borrowers = new ArrayList<Borrower>();
		if (kind.length() == 0) {
			borrowers = Borrower.getAll(BillFilter.this);
		} else {
			borrowers = Borrower.getAll(BillFilter.this);
		}
		List<String> borrowerNames = new ArrayList<String>();
		borrowerNames.add(DEFAULT_VALUE);
		for (Borrower borrower : borrowers) {
			borrowerNames.add(borrower.getName());
		}
		ArrayAdapter<String> adapterBorrower = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, borrowerNames);
		adapterBorrower
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBorrower.setAdapter(adapterBorrower);
	}

	/**
	 * Reports each resume to MobclickAgent, paired with the report in onPause.
	 */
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
