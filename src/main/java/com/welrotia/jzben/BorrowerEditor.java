/*
 * Creates a new borrower or renames an existing one. A non-empty borrowerId extra switches the
 * screen to edit mode: it loads that borrower, fills the name field and hides the continue button.
 * Both the OK and continue buttons go through saveBorrower, which rejects an empty or already-used
 * name before updating or creating. OK closes the screen after a successful save, while continue
 * clears the field so another borrower can be added.
 */
package com.welrotia.jzben;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Borrower;

public class BorrowerEditor extends Activity {
	/**
	 * Set once in onCreate; it chooses update versus create in saveBorrower and whether the
	 * continue button is shown.
	 */
	Boolean isEditing = false;
	/**
	 * Stays null in create mode and is also passed to the duplicate-name check.
	 */
	String borrowerId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_borrower_editor);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
        	borrowerId = bundle.getString("borrowerId");
        	if(borrowerId != null && borrowerId.length()>0){
        		isEditing = true;
        		//填充界面
	        	EditText etName = (EditText)findViewById(R.id.edittext_name);
	        	Borrower borrower = Borrower.getById(this, borrowerId);
	        	etName.setText(borrower.getName());
        	}
        }
        
        
        //确定按钮
        Button btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The screen closes only when saving succeeds; a rejected name leaves it open with
				// a toast.
				if(saveBorrower()){
					finish();
				}
			}
        });
        
        //继续按钮
        Button btnContinue = (Button) findViewById(R.id.btn_continue);
        if(isEditing){
        	btnContinue.setVisibility(View.GONE);
        }else{
        	btnContinue.setVisibility(View.VISIBLE);
        }
        btnContinue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The continue button is visible only in create mode, so this path always creates
				// a borrower before clearing the name.
				if(saveBorrower()){
					ToastHelper.show(BorrowerEditor.this, "保存完毕，您可以继续添加");
					
					//清空各个输入域
		        	EditText etName = (EditText) findViewById(R.id.edittext_name);
		        	etName.setText("");
				}
			}
        });
        //取消按钮
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
    }	
	/**
	 * Returns true only after create or update has been called. An empty name and a name reported
	 * by existByName each show a toast and return false. The check is on length only, so a name of
	 * spaces, such as "  " (length 2), passes.
	 */
	private Boolean saveBorrower(){
		Boolean saved;
		EditText etName = (EditText)findViewById(R.id.edittext_name);

		String name = etName.getText().toString();
		if(name.length()==0){
			ToastHelper.show(this, "请输入借款人名称");
			saved = false;
		}else if(Borrower.existByName(this, name, borrowerId)){
			ToastHelper.show(this, "借款人名称已经存在");
			saved = false;
		}else{
			Borrower borrower;
			if(isEditing){
				// In edit mode the stored borrower is reloaded and only its name is replaced
				// before update.
				borrower = Borrower.getById(this, borrowerId);
			}else{
				borrower = new Borrower(this);
			}
			borrower.setName(etName.getText().toString());
			
			if(isEditing){
				borrower.update();
			}else{
				borrower.create();
			}
			saved = true;
		}
		return saved;
	}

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
