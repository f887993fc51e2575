/*
 * Lets the user add a new account or edit an existing one. onCreate fills the kind spinner from a
 * string-array resource. When the launching intent carries a non-empty "accountId" extra, it
 * switches to edit mode and preloads the form from Account.getById. The OK and continue buttons
 * both go through saveAccount, which validates the fields and then calls update or create
 * according to isEditing. OK then closes the screen, while continue, shown only when adding,
 * clears the name, amount and description for the next entry.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.NumberHelper;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Account;

public class AccountEditor extends Activity {
	/**
	 * Set only in onCreate. It decides whether saveAccount updates the stored account or creates a
	 * new one, and whether the continue button is shown.
	 */
	Boolean isEditing = false;
	/**
	 * Null when adding. Otherwise it is the id of the edited account, which saveAccount also
	 * passes to Account.existByName together with the name.
	 */
	String accountId = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_editor);

        //初始化分类选择下拉选框
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        		R.array.account_kind_texts, R.layout.cmn_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerKind = (Spinner) findViewById(R.id.spinner_kind);
        spinnerKind.setAdapter(adapter);
        
        //获取传递的数据包
        Bundle bundle = this.getIntent().getExtras();
	                
    	if(bundle!=null) {
	        accountId = bundle.getString("accountId");
	        
	        // A missing or empty id leaves the screen in add mode, even when other extras are
	        // present.
	        if(accountId!=null && accountId.length()>0) {
	        	isEditing = true;
	        	EditText etName = (EditText) findViewById(R.id.edittext_name);
	            Spinner spnKind = (Spinner) findViewById(R.id.spinner_kind);
	            EditText etAmount = (EditText) findViewById(R.id.edittext_amount);
	            EditText etDescription = (EditText) findViewById(R.id.edittext_description);
	            
	            Account account = Account.getById(this, accountId);
	            
	        	etName.setText(account.getName());
	        	etAmount.setText(String.valueOf(account.getAmount()));
	        	etDescription.setText(account.getDescription());
	        	// The spinner is positioned by mapping the stored kind value back to its index in
	        	// the resource list.
	        	spnKind.setSelection(Account.getKindIndexByValue(this,account.getKind()));
	        }
    	}
        
        //确定按钮
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                if(saveAccount()) {
                	finish();
                }
            }
        });
        
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        // Continuing to add only makes sense in add mode, so edit mode hides the button.
        if(isEditing) {
        	btnContinue.setVisibility(View.GONE);
        }else{
        	btnContinue.setVisibility(View.VISIBLE);
        }
        
        btnContinue.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
        		// The fields are reset only after a successful save. The kind spinner keeps its
        		// current selection, and the amount is set to "0" rather than left empty.
        		if(saveAccount()) {
                	ToastHelper.show(AccountEditor.this, "保存完毕，您可以继续添加");
                	((EditText)findViewById(R.id.edittext_name)).setText("");
                	((EditText)findViewById(R.id.edittext_amount)).setText("0");
                	((EditText)findViewById(R.id.edittext_description)).setText("");
                }
        	}
        });
        
        //取消按钮
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view) {
        		AccountEditor.this.finish();
        	}
        });
    }
    
    /**
     * Stops at the first failed check, shows a toast and returns false without writing anything.
     * The checks run in this order: empty name, amount rejected by NumberHelper.isNumber, then
     * name already taken per Account.existByName. On success it copies the form into the stored or
     * new account and persists it.
     */
    private Boolean saveAccount(){
    	EditText etName = (EditText) findViewById(R.id.edittext_name);
        Spinner spnKind = (Spinner) findViewById(R.id.spinner_kind);
        EditText etAmount = (EditText) findViewById(R.id.edittext_amount);
        EditText etDescription = (EditText) findViewById(R.id.edittext_description);
        
        String name = etName.getText().toString();
        if(name.length()==0) {
     	   ToastHelper.show(AccountEditor.this, "请输入账户名称");
     	   return false;
        }
        
        String amount = etAmount.getText().toString();
        if(!NumberHelper.isNumber(amount)) {
     	   ToastHelper.show(AccountEditor.this, "请输入金额");
     	   return false;
        }
    	if(Account.existByName(this, name, accountId)) {
    		ToastHelper.show(AccountEditor.this, "账户名称已经存在");
    		return false;
    	}
    	
    	Account account;
    	if(isEditing) {
    		// In edit mode the account is loaded again by id, so the save starts from the stored
    		// record rather than from the object read in onCreate.
    		account = Account.getById(this, accountId);
    	}else{
    		account = new Account(this);
    	}
    	account.setName(etName.getText().toString());
    	// The kind is stored as the value mapped from the spinner's displayed text, not as the
    	// text itself.
    	account.setKind(Account.getKindValueByText(this, spnKind.getSelectedItem().toString()));
    	// Parsing follows the NumberHelper.isNumber check above, which is the only guard on this
    	// text.
    	account.setAmount(Double.parseDouble(etAmount.getText().toString()));
    	account.setDescription(etDescription.getText().toString());
    	
    	if(isEditing) {
    		account.update();
    	}else{
    		account.create();
    	}
    	
    	return true;
    }
    
    @Override
    public void onResume() {
      super.onResume();
      // Reports the session to the MobclickAgent analytics library; it pairs with the call in
      // onPause.
      MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
}
