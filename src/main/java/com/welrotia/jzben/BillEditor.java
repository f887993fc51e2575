/*
 * Runs the screen that creates or edits one bill: an expense, an income, a transfer, or one of the
 * lending kinds picked from a sub-spinner. onCreate reads the optional "kind" and "billId" extras
 * and checks the matching radio button and sub-kind. It binds the account, to-account, borrower
 * and category spinners from the model lists, then fills in the stored values when editing.
 * Changing the radio button rebinds every spinner and calls changeBillKind, which shows only the
 * rows that kind uses. saveBill validates the input, maps spinner positions back to model objects,
 * and creates or updates the bill. onRestart rebinds the spinners after the list screens opened
 * from the options menu, keeping the same selections where those objects still exist.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.DateHelper;
import com.welrotia.jzben.helper.NumberHelper;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Account;
import com.welrotia.jzben.model.Bill;
import com.welrotia.jzben.model.Borrower;
import com.welrotia.jzben.model.Catelog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillEditor extends Activity {

	/**
	 * Id from the "billId" extra; when non-empty, onCreate and saveBill both load the stored bill
	 * through Bill.getById.
	 */
	String billId;

	/**
	 * Set only in onCreate, and only when billId is non-empty; it hides the Continue button and
	 * makes saveBill update instead of create.
	 */
	Boolean isEditing = false;

	// The lists the spinners were last bound from: another screen may reload the models, and a
	// spinner position only names an object of the list it was bound from.
	List<Account> accounts, toAccounts;
	List<Catelog> catelogs;
	List<Borrower> borrowers;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bill_editor);

        // Replaced by the "kind" extra whenever a bundle exists, and then by the stored bill's
        // kind when editing; if the bundle has no "kind" entry this becomes null, nothing below
        // matches it, and the first radio button is chosen.
        String kind = "expense"; // 默认是expense
        
        // 译化收支类型
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.bill_borrower_kind_texts, R.layout.cmn_spinner_item);
		// The sub-kind spinner's item positions line up with bill_kind_values from index 3 on,
		// which the selection at kindIndex-3 below relies on.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spKind = (Spinner) findViewById(R.id.sp_kind);
		spKind.setAdapter(adapter);

        // 绑定日期选择框
		final Button btnDate = (Button) findViewById(R.id.btn_date);
		// Today's date as the default text; when editing, it is overwritten with the stored date
		// further down.
		btnDate.setText(DateHelper.getDate());
		btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button btnDate = (Button)findViewById(R.id.btn_date);
				// The dialog opens on the date already shown, so the button text must stay in the
				// format DateHelper.deFormatDate parses.
				String dtStr = btnDate.getText().toString();
				Date date = DateHelper.deFormatDate(dtStr);
 
                DatePickerDialog dlg = new DatePickerDialog(BillEditor.this,
                		new DatePickerDialog.OnDateSetListener(){

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Button btnDate = (Button)findViewById(R.id.btn_date);
						// The time of day stays the current one; only year, month and day come
						// from the picker.
						Date date = new Date();
						// Date stores years as an offset from 1900, while DatePicker's month is
						// zero-based like Date's, so only the year needs shifting.
						date.setYear(year-1900);
						date.setMonth(monthOfYear);
						date.setDate(dayOfMonth);
						btnDate.setText(DateHelper.formatDate(date));
					}
                }, date.getYear()+1900, date.getMonth(), date.getDate());
                dlg.show();
			}
		});

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			kind = bundle.getString("kind");
			billId = bundle.getString("billId");
			if(billId != null && billId.length() > 0){
				isEditing = true;
				
				// The stored bill's kind overrides any "kind" passed in the extras.
				Bill bill = Bill.getById(this, billId);
				kind = bill.getKind();
			}
		}
		
		// 设置收支类型
		
		int kindIndex = 0;
		String[] arrKind = this.getResources().getStringArray(R.array.bill_kind_values);
		// Finds the position of kind in bill_kind_values; with no match, kindIndex stays 0.
		for(int i=0; i<arrKind.length; i++){
			if(arrKind[i].equals(kind)){
				kindIndex = i;
				break;
			}
		}

		// 如果是借出 或 借入, 则进行特殊设置
		if(kindIndex >= 3){
			TableRow trKind = (TableRow)findViewById(R.id.tr_kind);
			spKind.setSelection(kindIndex-3, false);
			trKind.setVisibility(View.VISIBLE);
			
			kindIndex = 3;
		}

		// 设置按钮选中状态
		RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
		// Radio children 0 to 3 must be in the same order as the first four entries of
		// bill_kind_values.
		RadioButton rb = (RadioButton)rgKind.getChildAt(kindIndex);
		rb.setChecked(true);

		// 绑定账户
		bindAccounts();
		// 绑定到账户
		bindToAccounts();
		// 绑定借款人
		bindBorrowers();

		// 绑定类别
		bindCatelogs();
		
		// 如果是编辑已存在的，则必须设置为之前的值
		if(isEditing){
			// The spinners are bound above, so the setSelection calls below have adapters to act
			// on.
			Bill bill = Bill.getById(this, billId);
			
			EditText etTitle = (EditText)findViewById(R.id.et_title);
			EditText etAmount = (EditText)findViewById(R.id.et_amount);
			Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
			Spinner spCatelog = (Spinner)findViewById(R.id.sp_catelog);
			Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
			Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
			EditText etDescription = (EditText)findViewById(R.id.et_description);

			btnDate.setText(bill.getDate());
			etTitle.setText(bill.getTitle());
			// The amount is shown without its sign, and saveBill writes the parsed text back as
			// entered.
			etAmount.setText(String.valueOf(Math.abs(bill.getAmount())));
			// indexOf depends on the model's equality and on Account.getAll returning the same
			// order that bindAccounts used; an absent object gives -1.
			spAccount.setSelection(Account.getAll(this).indexOf(bill.getAccount()), false);
			// Categories come from Catelog.getByKind with the bill's kind, the same list
			// bindCatelogs bound for this kind.
			spCatelog.setSelection(Catelog.getByKind(this, kind).indexOf(bill.getCatelog()), false);
			spToAccount.setSelection(Account.getAll(this).indexOf(bill.getToAccount()), false);
			spBorrower.setSelection(Borrower.getAll(this).indexOf(bill.getBorrower()), false);
			etDescription.setText(bill.getDescription());
		}

        // 收支或借款 改变触发的事件
		rgKind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 根据收支或者借款显示或隐藏 收支或借款人的房
				TableRow trKind = (TableRow)findViewById(R.id.tr_kind);
		        // Only the borrowing tab shows the sub-kind row.
		        if (checkedId == R.id.rb_borrower){
		        	trKind.setVisibility(View.VISIBLE);
		        }else{
		        	trKind.setVisibility(View.GONE);
		        }

				// Categories depend on the kind, so all spinners are rebound before changeBillKind
				// toggles the rows for the new kind.
				bindCatelogs();
				bindBorrowers();
				bindAccounts();
				bindToAccounts();
	        	
	        	changeBillKind();
			}});
		
        // 借款人列表， 根据借款和还款来切换
		spKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				// A sub-kind change only calls changeBillKind; every lending kind uses the
				// borrower row, so no rebinding is needed.
				changeBillKind();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		// 保存
        Button btnOK = (Button)findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On failure saveBill has already shown a toast, and the screen stays open with
				// its input kept.
				if(saveBill()){
					// 保存成功，关闭窗口
					BillEditor.this.finish();
				}
			}
		});
        
        // 继续
        Button btnContinue = (Button)findViewById(R.id.btn_continue);
        // Continue only appears when adding a new bill.
        if(isEditing){
        	btnContinue.setVisibility(View.GONE);
        }else{
        	btnContinue.setVisibility(View.VISIBLE);
        }
        btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After a successful save only title, amount and description are cleared; date,
				// kind and spinner choices stay for the next entry.
				if(saveBill()){
					// 保存成功，但不关闭窗口，并清空输入字段
					ToastHelper.show(BillEditor.this, "保存完毕，您可以继续添加");
					EditText etTitle = (EditText)findViewById(R.id.et_title);
					etTitle.setText("");
					EditText etAmount = (EditText)findViewById(R.id.et_amount);
					etAmount.setText("");
					EditText etDescription = (EditText)findViewById(R.id.et_description);
					etDescription.setText("");
				}
			}
		});

        // 取消
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				BillEditor.this.finish();
			}});

        // 金额输入栏的消息处理器
		EditText etAmount = (EditText)this.findViewById(R.id.et_amount);
		// Treats zero as a placeholder: on focus "0", "0.0", "0." or ".0" is cleared, and on
		// leaving focus an empty or zero-like field becomes "0".
		etAmount.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
		        EditText etAmount = (EditText)findViewById(R.id.et_amount);
		        String amount = etAmount.getText().toString();
		        if(hasFocus){
		        	if(amount.equals("0") || amount.equals("0.0") || amount.equals("0.") || amount.equals(".0")){
	            		etAmount.setText("");
	            	}
		        }else{
            		if(amount.equals("") || amount.equals("0") || amount.equals("0.0") || amount.equals("0.") || amount.equals(".0")){
	            		etAmount.setText("0");
	            	}
		        }
			}
		});

        changeBillKind();
    }
	
	/*
	 * 保存方法，成功则保存后返回true，不成功则返回false
	 * 可以用在 “保存”按钮 和 “继续”按钮
	 */
	private Boolean saveBill(){
		// Validation uses the kind from getKindValue; kind is worked out again from the radio text
		// before the bill is filled in.
		String kind = getKindValue();
		
		// 获取基础字段
		Button btnDate = (Button)findViewById(R.id.btn_date);
		EditText etTitle = (EditText)findViewById(R.id.et_title);
		EditText etAmount = (EditText)findViewById(R.id.et_amount);
		Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
		Spinner spCatelog = (Spinner)findViewById(R.id.sp_catelog);
		Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
		Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
		EditText etDescription = (EditText)findViewById(R.id.et_description);

		
		// 验证字段
		// 标题验证
		String title = etTitle.getText().toString();
		// An empty title stops the save.
		if(title.length() == 0){
			ToastHelper.show(this, "请输入标题");
			return false;
		}
        // 金额验证
    	String amount = etAmount.getText().toString();
    	// This check guards the Double.parseDouble call further down.
    	if(!NumberHelper.isNumber(amount)){
    		ToastHelper.show(this, "请输入金额");
    		return false;
    	}
        // 账户验证
    	if(spAccount.getChildCount() == 0){
    		ToastHelper.show(this, "请新建一个账户");
    		return false;
    	}

    	if(kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)){
            // 类别验证
        	if(spCatelog.getChildCount() == 0){
        		ToastHelper.show(this, "请新建一个类别");
        		return false;
        	}
    	}else if(kind.equals(Bill.TRANSFER)){
    		// Both account spinners are bound from Account.getAll, so the same position means the
    		// same account.
    		int accountIndex = spAccount.getSelectedItemPosition();
    		int toAccountIndex = spToAccount.getSelectedItemPosition();
    		if(accountIndex == toAccountIndex){
    			ToastHelper.show(this, "转入账户和转出账户不能相同");
    			return false;
    		}
    	}else if(kind.equals(Bill.LEND) || kind.equals(Bill.REPAYIN)){
            // 债务验证
        	if(spBorrower.getChildCount() == 0){
        		ToastHelper.show(this, "请新建一个债务人");
        		return false;
        	}
    	}else if(kind.equals(Bill.BORROW) || kind.equals(Bill.REPAYOUT)){
            // 债权验证
        	if(spBorrower.getChildCount() == 0){
        		ToastHelper.show(this, "请新建一个债权人");
        		return false;
        	}
    	}
    	
    	// 创建对象
    	
		Bill bill;
		if(isEditing){
			// Editing starts from the stored bill, so fields not set below keep their stored
			// values.
			bill = Bill.getById(this, billId);
		}else{
			bill = new Bill(this);
		}
        
        // 根据选择的不同，赋值也有所不同
        
		RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
		RadioButton rbKind = (RadioButton)findViewById(rgKind.getCheckedRadioButtonId());
		kind = Bill.getKindValueByText(this, rbKind.getText().toString());
		
		Resources resources = this.getResources();
		String borrowKind = resources.getString(R.string.bill_editor_borrow_tab);
		// On the borrowing tab the radio text names no single kind, so the sub-kind spinner's text
		// is used instead.
		if(rbKind.getText().toString().equals(borrowKind)){
			// Kind使用spinner中的值
			Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
			kind = Bill.getKindValueByText(this, spKind.getSelectedItem().toString());
		}

		// 基本字段
		bill.setKind(kind);
        bill.setDate(btnDate.getText().toString());
        bill.setTitle(etTitle.getText().toString());
        bill.setAmount(Double.parseDouble(etAmount.getText().toString()));
        // The spinner position is mapped into a fresh Account.getAll list, which assumes the same
        // order as when the spinner was bound.
        Account account = Account.getAll(this).get(spAccount.getSelectedItemPosition());
        bill.setAccountId(account.getAccountId());

    	// Each kind sets its one link and blanks the other two with "", so a bill moved to another
    	// kind keeps no old link.
    	if(kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)){
    		// 分类
            Catelog catelog = Catelog.getByKind(this, kind).get(spCatelog.getSelectedItemPosition());
            bill.setCatelogId(catelog.getCatelogId());
            bill.setToAccountId("");
            bill.setBorrowerId("");
    	}

    	if(kind.equals(Bill.TRANSFER)){
    		// 到账户
        	Account toAccount = Account.getAll(this).get(spToAccount.getSelectedItemPosition());
            bill.setToAccountId(toAccount.getAccountId());
            bill.setCatelogId("");
            bill.setBorrowerId("");
    	}

    	if(kind.equals(Bill.LEND) || kind.equals(Bill.BORROW) || kind.equals(Bill.REPAYIN) || kind.equals(Bill.REPAYOUT)){

    		// 债务，债权人
        	Borrower borrower = Borrower.getAll(this).get(spBorrower.getSelectedItemPosition());
            bill.setBorrowerId(borrower.getBorrowerId());
            bill.setCatelogId("");
            bill.setToAccountId("");
    	}
    	
    	// 备注
        bill.setDescription(etDescription.getText().toString());

        // 保存数据
        if(isEditing){
        	// Update or create follows isEditing; the method returns true once either is called,
        	// and only a failed validation returns false.
        	bill.update();
        }else{
        	bill.create();
        }

        return true;
	}

	/*
	 * 本Activity隐藏又显示时触发，用于在全部Activity关闭后，查看现存的数据是否被删除
	 * 若被删除，则重新加载
	 */
	@Override
	protected void onRestart() {
		// Runs when returning from another screen, for example the list screens from the options
		// menu, where models may have been added, changed or removed.
		super.onRestart();
		// The kind decides which of the kind-specific spinners is restored; the account spinner is
		// always restored.
		String kind = getKindValue();
		
        // 记住现在的账户
		Account account = null;
        Spinner spAccount = (Spinner)findViewById(R.id.sp_account);
        int selectedIndex = spAccount.getSelectedItemPosition();
        if(selectedIndex > -1){
	        // The selected object must be read from the list the spinner was bound from, because
	        // the lists may have been edited in another screen since then.
	        account = accounts.get(selectedIndex);
        }

        // Rebinding gives the spinner a new adapter, so the selection has to be set again below.
        this.bindAccounts();
        
        // 重新绑定账户并设置为当前选中的项
        // 重新获取一次相关信息（因为加载已经新建了新的列表），这样使用其中的index可以定位到对象是不是存在，存在则选中
        if(selectedIndex > -1){
            // The position is looked up again in a fresh list, so the same account is still
            // selected if it moved or others were added; indexOf gives -1 if it was removed, and
            // the spinner then keeps the first one.
            selectedIndex = Account.getAll(this).indexOf(Account.getById(this, account.getAccountId()));
            if(selectedIndex > -1) spAccount.setSelection(selectedIndex, true);
        }

        // Only the category spinner for the current kind is restored; other spinners are rebound
        // when the radio button changes.
        if(kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)){
            // 记住现在的类别
    		Catelog catelog = null;
            Spinner spCatelog = (Spinner)findViewById(R.id.sp_catelog);
            selectedIndex = spCatelog.getSelectedItemPosition();
            if(selectedIndex > -1){
            	catelog = catelogs.get(selectedIndex);
            }
            
            // 重新设置分类
    		bindCatelogs();
            
            if(selectedIndex > -1){
                // The category is looked up again by id and then located in a fresh list for the
                // same kind.
                selectedIndex = Catelog.getByKind(this, kind).indexOf(Catelog.getById(this, catelog.getCatelogId()));
                if(selectedIndex > -1) spCatelog.setSelection(selectedIndex, true);
            }
    	}

        if(kind.equals(Bill.TRANSFER)){
            // 记住现在的到账户
    		Account toAccount = null;
            Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);
            selectedIndex = spToAccount.getSelectedItemPosition();
            if(selectedIndex > -1){
            	// The target account is read from toAccounts, the list the to-account spinner was
            	// bound from.
            	toAccount = toAccounts.get(selectedIndex);
            }
            
            // 重新设置到账户
            bindToAccounts();
            
            if(selectedIndex > -1){
                // The target account is located in a fresh Account.getAll list, the same way as
                // the source account.
                selectedIndex = Account.getAll(this).indexOf(Account.getById(this, toAccount.getAccountId()));
                if(selectedIndex > -1) spToAccount.setSelection(selectedIndex, true);
            }
    	}

        if(kind.equals(Bill.LEND) || kind.equals(Bill.BORROW) || kind.equals(Bill.REPAYIN) || kind.equals(Bill.REPAYOUT)){
            // 记住现在的借款人（债权人）
    		Borrower borrower = null;
            Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);
            selectedIndex = spBorrower.getSelectedItemPosition();
            if(selectedIndex > -1){
            	// The borrower is read from the list the spinner was bound from before the rebind.
            	borrower = borrowers.get(selectedIndex);
            }
            
            // 重新设置借款人
            bindBorrowers();
            
            if(selectedIndex > -1){
                // If the borrower was removed, indexOf gives -1 and no selection is set.
                selectedIndex = Borrower.getAll(this).indexOf(Borrower.getById(this, borrower.getBorrowerId()));
                if(selectedIndex > -1) spBorrower.setSelection(selectedIndex, true);
            }
    	}
	}
	
	/**
	 * Shows the rows for the current kind: category for expense and income, target account for
	 * transfer, and borrower for any other kind.
	 */
	private void changeBillKind(){
		// 收支或转账
		String kind = getKindValue();
    	
    	TextView tvAccount = (TextView)findViewById(R.id.tv_account);
    	TableRow trCatelog = (TableRow)findViewById(R.id.tr_catelog); // 类别
    	TableRow trToAccount = (TableRow)findViewById(R.id.tr_to_account); // 到账户
    	TableRow trBorrowers = (TableRow)findViewById(R.id.tr_borrower); // 债务或债权人
    	
    	if(kind.equals(Bill.EXPENSE) || kind.equals(Bill.INCOME)){
    		tvAccount.setText("账户");
            trCatelog.setVisibility(View.VISIBLE);
            trToAccount.setVisibility(View.GONE);
            trBorrowers.setVisibility(View.GONE);
    	}else if(kind.equals(Bill.TRANSFER)){
    		// For a transfer, the account row's label is changed to the outgoing-side text.
    		tvAccount.setText("转出");
            trCatelog.setVisibility(View.GONE);
            trToAccount.setVisibility(View.VISIBLE);
            trBorrowers.setVisibility(View.GONE);
    	}else{
    		tvAccount.setText("账户");
            trCatelog.setVisibility(View.GONE);
            trToAccount.setVisibility(View.GONE);
            trBorrowers.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * The category list depends on the kind, so it is fetched anew on each call and stored in
	 * catelogs for mapping positions.
	 */
	private void bindCatelogs(){
		String kind = getKindValue();
		
		Spinner spCatelog = (Spinner)findViewById(R.id.sp_catelog);

        List<String> catelogNames = new ArrayList<String>();  
        catelogs = Catelog.getByKind(this, kind);
        for (Catelog catelog : catelogs) {
        	catelogNames.add(catelog.getName());
		}
        
        ArrayAdapter<String> adapterCatelog = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, catelogNames);
        adapterCatelog.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCatelog.setAdapter(adapterCatelog);
	}
	
	/**
	 * Stores the fetched list in accounts, so positions can later be mapped to Account objects.
	 */
	private void bindAccounts(){
        Spinner spAccount = (Spinner)findViewById(R.id.sp_account);

        List<String> accountNames = new ArrayList<String>();  
        accounts = Account.getAll(this);
        for (Account account : accounts) {
        	accountNames.add(account.getName());
		}
        ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, accountNames);
        adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccount.setAdapter(adapterAccount);
	}
	
	/**
	 * Keeps its own list in toAccounts, so a to-account position is always read against the list
	 * that spinner was bound from.
	 */
	private void bindToAccounts(){
        Spinner spToAccount = (Spinner)findViewById(R.id.sp_to_account);

        List<String> accountNames = new ArrayList<String>();  
        toAccounts = Account.getAll(this);
        for (Account account : toAccounts) {
        	accountNames.add(account.getName());
		}
        ArrayAdapter<String> adapterAccount = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, accountNames);
        adapterAccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spToAccount.setAdapter(adapterAccount);
	}
	
	/**
	 * Stores the fetched list in borrowers for later position lookups.
	 */
	private void bindBorrowers(){
        Spinner spBorrower = (Spinner)findViewById(R.id.sp_borrower);

        List<String> borrowerNames = new ArrayList<String>();  
        borrowers = Borrower.getAll(this);
        for (Borrower borrower : borrowers) {
        	borrowerNames.add(borrower.getName());
		}
        ArrayAdapter<String> adapterBorrower = new ArrayAdapter<String>(this, R.layout.cmn_spinner_item, borrowerNames);
        adapterBorrower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBorrower.setAdapter(adapterBorrower);
	}

	/**
	 * 获取选中的收支类别的值
	 */
	private String getKindValue(){
		RadioGroup rgKind = (RadioGroup)findViewById(R.id.rg_kind);
		int checkedId = rgKind.getCheckedRadioButtonId();
		
		String kindText = "";
		
		// 选择的是 借款
        if (checkedId == R.id.rb_borrower){
        	Spinner spKind = (Spinner)findViewById(R.id.sp_kind);
        	if(spKind.getSelectedItem() == null){
        		// Before the sub-kind spinner has a selection, the text "lend" is used.
        		kindText = "lend";
        	}else{
        		kindText = spKind.getSelectedItem().toString();
        	}
        }else{
        	// 其它
        	RadioButton rbKind = (RadioButton)findViewById(checkedId);
    		kindText = rbKind.getText().toString();
        }
		// Turns the displayed kind text into the stored kind value compared against the Bill
		// constants.
		return Bill.getKindValueByText(this, kindText);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "账户");
		menu.add(0, 1, 0, "类别");
		menu.add(0, 2, 0, "借款人");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each item opens a list screen; coming back runs onRestart, which rebinds the spinners.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent = null;
		switch (item.getItemId()) {
		case 0:
			// 查看账户
			intent = new Intent(this, AccountList.class);
			startActivity(intent);
			break;
		case 1:
			// 查看分类
			intent = new Intent(this, CatelogList.class);
			startActivity(intent);
			break;
		case 2:
			// 查看借款人
			intent = new Intent(this, BorrowerList.class);
			startActivity(intent);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}  
		
		// Returns true for every item, including ids not handled here.
		return true;
	}

	public void onResume(){
		super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		// 友盟统计
        MobclickAgent.onPause(this);
	}

}
