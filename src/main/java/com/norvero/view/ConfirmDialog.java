/*
 * A confirmation dialog with an optional title, a scrolling message and up to two buttons. The
 * setters store texts in fields, and onCreate reads them once to build the view, showing only the
 * parts that have non-empty text. setTitle and setText also update the views once they exist, but
 * the button-text setters only take effect at the next onCreate. Button clicks go to two hooks
 * that are empty here, so a subclass overrides them to act, and neither hook dismisses the dialog.
 */
package com.norvero.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvero.R;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;
import com.norvero.view.font.Button;
import com.norvero.view.font.TextView;

public class ConfirmDialog extends Dialog implements View.OnClickListener{
	/**
	 * Kept so the int overloads can resolve resource IDs and onCreate can size the window.
	 */
	private Context context;
	/**
	 * Null until onCreate runs, which is why setTitle and setText check them before writing.
	 */
	TextView tvTitle,tvText;
	private String title,text,okStr,cancleStr;
	public ConfirmDialog(Context context) {
		super(context, 2131231068);
		init(context);
	}
	
	private void init(Context context) {
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Inflated without a parent, so the width and height come from the params passed to
		// setContentView below.
		ViewGroup root=(ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_confirm,null);
		tvTitle=(TextView) root.findViewById(R.id.tvTitle);
		tvText=(TextView) root.findViewById(R.id.tvText);
		ScrollView svText=(ScrollView) root.findViewById(R.id.svText);
		LinearLayout layoutBtn=(LinearLayout) root.findViewById(R.id.layoutBtn);
		Button btnOk=(Button) root.findViewById(R.id.btnOk);
		Button btnCancle=(Button) root.findViewById(R.id.btnCancle);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(Utils.d2p(context,310),ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root,params);
		// The title view is shown only for a non-empty title set before onCreate; otherwise it
		// keeps the visibility the layout gives it.
		if(StringUtils.isNotEmpty(title)){
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		if(StringUtils.isNotEmpty(text)){
			tvText.setText(text);
			svText.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams svParams=svText.getLayoutParams();
			if(svParams!=null){
				// roughly 15 characters per line, between 1 and 8 lines high
				int textLength=tvText.getText().length();
				// For example, 40 characters give (40+15)/15 = 3 lines, 10 characters give 1, and
				// 130 characters give 9, which is capped to 8.
				int height=(textLength+15)/15;
				if(height>8){
					height=8;
				}else if(height==0){
					height=1;
				}
				// Each line counts as Utils.d2p(context, 20), so 3 lines are three times that
				// value.
				svParams.height=Utils.d2p(context, 20)*height;
				svText.setLayoutParams(svParams);
			}
		}
		// The whole button row is hidden only when both texts are empty. With OK text alone, the
		// divider is hidden as well.
		if(StringUtils.isEmpty(okStr) && StringUtils.isEmpty(cancleStr)){
			layoutBtn.setVisibility(View.GONE);
		}else{
			if(StringUtils.isNotEmpty(okStr)){
				btnOk.setText(okStr);
				btnOk.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isNotEmpty(cancleStr)){
				btnCancle.setText(cancleStr);
				btnCancle.setVisibility(View.VISIBLE);
			}else{
				root.findViewById(R.id.divider).setVisibility(View.GONE);
			}
		}
		// Both listeners are attached even to hidden buttons, which is harmless because hidden
		// buttons receive no clicks.
		btnOk.setOnClickListener(this);
		btnCancle.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnOk:
				onOkButtonClicked(this);
				break;
			case R.id.btnCancle:
				onCancleButtonClicked(this);
				break;
		}
	}

	protected void onOkButtonClicked(ConfirmDialog ctDialog) {
	}
	protected void onCancleButtonClicked(ConfirmDialog ctDialog) {
	}

	public void setTitle(CharSequence title){
		// The text is stored for onCreate, and if the views already exist it is also written
		// straight to the title view.
		this.title=title.toString();
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}
	
	public void setTitle(int titleId){
		setTitle(context.getText(titleId));
	}

	public void setText(CharSequence text){
		// The text is trimmed before storing, so text made only of whitespace becomes empty and
		// onCreate then hides the message.
		this.text=text.toString();
		if(this.text!=null){
			this.text=this.text.trim();
		}
		if(tvText!=null){
			tvText.setText(this.text);
		}
	}
	
	public void setText(int textId){
		setText(context.getText(textId));
	}
	
	public void setOkButtonText(CharSequence okStr){
		// The text is only stored and no view is updated, so it matters only if set before
		// onCreate.
		this.okStr=okStr.toString();
	}
	
	public void setOkButtonText(int okStrId){
		setOkButtonText(context.getText(okStrId));
	}
	
	public void setCancleButtonText(CharSequence cancleStr){
		this.cancleStr=cancleStr.toString();
	}
	
	public void setCancleButtonText(int cancleStrId){
		setCancleButtonText(context.getText(cancleStrId));
	}
	
}
