/*
 * Creates a new category or edits an existing one, chosen by the extras in the starting intent. A
 * non-empty catelogId switches to edit mode: the name and kind are filled in, the kind spinner is
 * locked and the Continue button is hidden. Otherwise the spinner is preset from the "kind" extra
 * when a bundle is present. saveCatelog validates the input and then calls create or update. OK
 * finishes the activity after a successful save, while Continue clears the name so the next
 * category can be entered.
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
import com.welrotia.jzben.helper.ToastHelper;
import com.welrotia.jzben.model.Catelog;

public class CatelogEditor extends Activity {
	/**
	 * Set only when a non-empty catelogId extra arrives. It decides between update and create and
	 * whether Continue is shown.
	 */
	Boolean isEditing = false;
	String catelogId = null;
	/**
	 * Replaced by the "kind" extra whenever a bundle exists, and read only when presetting the
	 * spinner in add mode.
	 */
	String defaultKind = "expense";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_catelog_editor);
		// The spinner shows the display texts from catelog_kind_texts. saveCatelog maps the chosen
		// text back to a stored kind value.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.catelog_kind_texts, R.layout.cmn_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spKind = (Spinner) findViewById(R.id.spinner_kind);
		// 将adapter 添加到spinner中
		spKind.setAdapter(adapter);	
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			catelogId = bundle.getString("catelogId");
			defaultKind = bundle.getString("kind");
			if (catelogId != null && catelogId.length() > 0) {
				isEditing = true;
				EditText edittextName = (EditText) findViewById(R.id.edittext_name);
				Catelog catelog = Catelog.getById(CatelogEditor.this, catelogId);
				edittextName.setText(catelog.getName());
				// The stored kind value is turned into a spinner index. The spinner is then
				// disabled, so an edit cannot change a category's kind.
				spKind.setSelection(Catelog.getKindIndexByValue(CatelogEditor.this, catelog.getKind()));
				spKind.setEnabled(false);
			}
			else {
				spKind.setSelection(Catelog.getKindIndexByValue(CatelogEditor.this, defaultKind));
			}
		}
		Button buttonOK = (Button) findViewById(R.id.btn_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveCatelog()) {
					CatelogEditor.this.finish();
				}
			}

		});
		Button buttonContinue = (Button) findViewById(R.id.btn_continue);
		// Continue keeps the editor open for another new entry, so it is hidden in edit mode.
		if(isEditing) {
			buttonContinue.setVisibility(View.GONE);	
		}
		else {
			buttonContinue.setVisibility(View.VISIBLE);	
		}
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveCatelog()) {
					// The activity stays open here. Only the name is cleared, and the selected
					// kind is kept for the next entry.
					ToastHelper.show(CatelogEditor.this, "保存完毕，您可以继续添加");
					EditText edittextName = (EditText) findViewById(R.id.edittext_name);
					edittextName.setText("");
				}
			}

		});
		Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatelogEditor.this.finish();
			}
		});
	}
	
	private Boolean saveCatelog() {
		Boolean result = false;
		EditText edittextName = (EditText) findViewById(R.id.edittext_name);
		Spinner spnKind = (Spinner) findViewById(R.id.spinner_kind);
		String name =  edittextName.getText().toString();
		// The selected display text is converted to the kind value that gets stored.
		String kind = Catelog.getKindValueByText(CatelogEditor.this, spnKind.getSelectedItem().toString());
		if(name.length() == 0) {
			ToastHelper.show(CatelogEditor.this, "请输入类别名称");
		}
		else if(Catelog.existByName(CatelogEditor.this,name, catelogId, kind)){
			ToastHelper.show(CatelogEditor.this, "类别名称已经存在");
		}
		else {
			Catelog catelog;
			if(isEditing) {
				// In edit mode the stored record is reloaded, and its name and kind are
				// overwritten before update is called.
				catelog = Catelog.getById(CatelogEditor.this, catelogId);
			} else {
				catelog = new Catelog(CatelogEditor.this);
			}
			catelog.setName(name);
			catelog.setKind(kind);
			if(isEditing) {
				catelog.update();
			}
			else {
				catelog.create();
			}
			result = true;
		}
		// Returns true only after a record was created or updated. Both button handlers act only
		// on true.
		return result;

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
