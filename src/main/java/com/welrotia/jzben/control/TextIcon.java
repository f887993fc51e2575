/*
 * Lays out an image above a caption as one clickable vertical view, read from layout attributes
 * under a custom namespace. The icon attribute must name a resource, or construction fails. The
 * text attribute may be either a string resource or a literal value, and setText and setIcon
 * change either part later.
 */
package com.welrotia.jzben.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextIcon extends LinearLayout {
	
	String namespace = "http://www.jzben.com/";
	private ImageView mIcon;
	private TextView mText;
	
	public TextIcon(Context context,AttributeSet attrset) {
		super(context,attrset);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		//icon
		mIcon=new ImageView(context);
		// A missing or zero icon attribute gives 0 here and reaches the exception below.
		int resourceid = attrset.getAttributeResourceValue(namespace, "icon",0);
		if(resourceid>0){
			Drawable dr = this.getResources().getDrawable(resourceid);
			mIcon.setImageDrawable(dr);
			mIcon.setPadding(5, 2, 5, 2);
			addView(mIcon,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		}else
			throw new RuntimeException("图像资源为空");
		//text
		String text = "";
		resourceid = attrset.getAttributeResourceValue(namespace, "text",0);
		// A 0 result means the text is not a resource reference, so the raw attribute string is
		// used as it is.
		if (resourceid==0){
			text = attrset.getAttributeValue(namespace, "text");
		}else{
			text = this.getResources().getString(resourceid);
		}
			
		mText=new TextView(context);
		mText.setText(text);
		mText.setTextSize(17);
		mText.setPadding(5, 2, 2,0);
		addView(mText,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		this.setClickable(true);		
	}
	
	public void setText(String words) {
		mText.setText(words);
	}
	
	public void setIcon(int resId){
		mIcon.setImageResource(resId);
	}
}
