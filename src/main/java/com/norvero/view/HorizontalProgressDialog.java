/*
 * A dialog with a title, a determinate progress bar and an optional cancel button, whose texts are
 * stored by the setters and applied in onCreate. updateProgress moves the bar for values 1 to 99
 * and closes the dialog on -1 or at 100 or more, calling onProgressComplete first when it
 * completes. A cancel click goes to an empty hook that does not close the dialog.
 */
package com.norvero.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.norvero.R;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;
import com.norvero.view.font.Button;
import com.norvero.view.font.TextView;

public class HorizontalProgressDialog extends Dialog implements View.OnClickListener{
	private Context context;
	/**
	 * Assigned in onCreate, so updateProgress with 1 to 99 needs the dialog to have been created.
	 */
	private ProgressBar progressBar;
	private String title,cancleStr;
	public HorizontalProgressDialog(Context context) {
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
		ViewGroup root=(ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_horizontal_progress,null);
		TextView tvTitle=(TextView) root.findViewById(R.id.tvTitle);
		Button btnCancle=(Button) root.findViewById(R.id.btnCancle);
		progressBar=(ProgressBar) root.findViewById(R.id.progressbar);
		// The bar is set to determinate so that setProgress shows the percentage.
		progressBar.setIndeterminate(false);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(Utils.d2p(context,310),ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root,params);
		if(StringUtils.isNotEmpty(title)){
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
		// The cancel button is shown only when text was set before onCreate.
		if(StringUtils.isNotEmpty(cancleStr)){
			btnCancle.setText(cancleStr);
			btnCancle.setVisibility(View.VISIBLE);
		}
		btnCancle.setOnClickListener(this);
	}
	
	// -1 cancels the dialog, 100 or more completes it
	public void updateProgress(int percent){
		if(percent==-1)
			cancel();
		else if(percent>0 && percent<100){
			progressBar.setProgress(percent);
			progressBar.invalidate();
		}else if(percent>=100){
			// The hook runs before cancel, while the dialog is still showing.
			onProgressComplete();
			cancel();
		}
	}
	
	protected void onProgressComplete() {
	}

	protected void onCancleButtonClicked(HorizontalProgressDialog dialog) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnCancle:
				onCancleButtonClicked(this);
				break;
		}
	}

	public void setTitle(CharSequence title){
		// The title is only stored, so setting it after onCreate does not change the shown title.
		this.title=title.toString();
	}
	
	public void setTitle(int titleId){
		setTitle(context.getText(titleId));
	}
	
	public void setCancleButtonText(CharSequence cancleStr){
		this.cancleStr=cancleStr.toString();
	}
	
	public void setCancleButtonText(int cancleStrId){
		setCancleButtonText(context.getText(cancleStrId));
	}

}
