/*
 * Builds a dialog of about nine-tenths of the screen width, with a title, a content area and OK
 * and Cancel buttons, and opens it as an alert, a confirm or a progress box. Each show method adds
 * its views to llContent and then calls show. The OK and Cancel handlers read okBtnListener and
 * cancelBtnListener when clicked, so setOKClick and setCancelClick only need to be called before
 * the user clicks.
 */
package com.welrotia.jzben.control;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrotia.jzben.R;

public class MessageBox extends Dialog{
	Context context;
	TextView tvTitle,tvContent;
	LinearLayout llContent,llBtnBar;
	Button btnOK,btnCancel;
	View.OnClickListener okBtnListener,cancelBtnListener;
	public MessageBox(Context context)
    {
        super(context,R.style.dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.cmn_dialog, null);
        setContentView(view);

        llContent = (LinearLayout)view.findViewById(R.id.ll_content);
        tvTitle = (TextView)view.findViewById(R.id.tv_title);
        btnOK = (Button)view.findViewById(R.id.btn_ok);
        btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        llBtnBar = (LinearLayout)view.findViewById(R.id.ll_btn_bar);
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();  		
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is set on the window's attributes after setContentView. The inflated layout
        // alone does not fix the dialog's width.
        p.width = (int) (display.getWidth()*0.9);
        this.getWindow().setAttributes(p);  
    }
    
    public void showAlert(String title,String content){
    	setContent(content);
    	showAlert(title);
    }
    
    public void showAlert(String title,View content){
    	// Content views are appended, so the same instance shown twice shows both contents.
    	llContent.addView(content);
    	showAlert(title);
    }
    
    void setContent(String content){
    	TextView tvContent = new TextView(context);
    	tvContent.setTextAppearance(context, R.style.dialog_content_text);
    	tvContent.setSingleLine(false); 
    	tvContent.setTextSize(20);
    	tvContent.setText(content);
    	
    	// Long text stays within ten lines and scrolls inside the dialog instead of growing it.
    	tvContent.setMaxLines(10);
    	tvContent.setVerticalScrollBarEnabled(true);
    	tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    	
        llContent.addView(tvContent);
    }
    
    void showAlert(String title){
    	btnCancel.setVisibility(View.GONE);
        tvTitle.setText(title);
        btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons dismiss the dialog after their listener, if one is set, has run.
				if(okBtnListener!=null)
					okBtnListener.onClick(v);
				MessageBox.this.dismiss();
			}
		});
		try {
			this.show();
		} catch (WindowManager.BadTokenException e) {
			Log.e("BadTokenException", "BadTokenException");
		}
    }
    
    public void showProgress(String title,String content){
    	tvTitle.setText(title);
    	// The whole button bar is hidden, so the user cannot close this box and the caller has to
    	// dismiss it.
    	llBtnBar.setVisibility(View.GONE);
    	ProgressBar pbProgress = new ProgressBar(context);
        llContent.addView(pbProgress);
    	TextView tvContent = new TextView(context);
    	tvContent.setTextAppearance(context, R.style.dialog_content_text);
    	tvContent.setSingleLine(false);
    	tvContent.setText(content);
        llContent.addView(tvContent);
        
        this.show();
    }
    
    public void setOKClick(View.OnClickListener listener){
    	okBtnListener = listener;
    }
    
    public void setCancelClick(View.OnClickListener listener){
    	cancelBtnListener = listener;
    }
    
    public void showConfirm(String title,String content){
    	tvTitle.setText(title);
    	this.setContent(content);
    	btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(okBtnListener!=null)
					okBtnListener.onClick(v);
				MessageBox.this.dismiss();
			}
		});
    	// Cancel stays visible here, unlike in showAlert, which hides it.
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cancelBtnListener!=null)
					cancelBtnListener.onClick(v);
				MessageBox.this.dismiss();
			}
		});
        this.show();
    }
    
}
