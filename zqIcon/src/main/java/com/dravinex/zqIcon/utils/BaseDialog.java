/*
 * Base for dialogs whose content is a LinearLayout inflated by setLinearLayout, which a subclass
 * must call before the dialog is first shown. onCreate sets that layout as content, then calls
 * preView and then exec, so views can be looked up in preView. Each constructor picks the window
 * animation style by API level.
 */
package com.dravinex.zqIcon.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dravinex.zqIcon.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	private int type = -1;
	protected LinearLayout layout;
	protected Context context;
	private Window mWindow;

	
	public BaseDialog(Context context) {
		super(context);
		this.context = context;
		initDialog();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initDialog();
	}

	public BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initDialog();
	}
	
	/**
	 * Runs in every constructor, so the animation style is set before any show.
	 */
	private void initDialog(){
		mWindow = this.getWindow(); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWindow.setWindowAnimations(R.style.dialog_anim_style_v14);
		}else{
			mWindow.setWindowAnimations(R.style.dialog_anim_style);
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLinearLayout returns what setLinearLayout inflated; ShareImgDialog calls it in its
		// constructor so a view exists here.
		setContentView(getLinearLayout());
		preView();
		exec();
	}
	
	public void setLinearLayout(int layoutId) {
		// Inflated without a parent and stored for onCreate.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(layoutId,null);
	}
	
	public LinearLayout getLinearLayout() {
		return layout;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public interface Dialogcallback{
		public void dialogExec(String result);
	}
	
	protected Dialogcallback dialogcallback;
	
	public abstract void preView();
	
	public abstract boolean isListen();
	
	public abstract void exec();
	
	@Override
	public void onClick(View v) {
	}
	
	public void setDialogCallback(Dialogcallback dialogcallback){
		this.dialogcallback = dialogcallback;
	}
}
