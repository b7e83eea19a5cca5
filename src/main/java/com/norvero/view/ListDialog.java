/*
 * A bottom-anchored dialog listing the strings from setData, one row each, with a cancel button.
 * Tapping a row passes its position to the OnItemClickListener if one is set and then closes the
 * dialog; Cancel closes it without a callback. The adapter reads the data field whenever the list
 * asks, so setData belongs before show.
 */
package com.norvero.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norvero.R;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;
import com.norvero.view.font.TextView;

public class ListDialog extends Dialog{
	private Context context;
	/**
	 * Null means zero rows; see getCount.
	 */
	private String[] data;
	public ListDialog(Context context) {
		super(context, 2131231069);
		init(context);
	}
	
	private void init(Context context) {
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window=getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		ViewGroup root=(ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_list, null);
		ListView listView=(ListView) root.findViewById(R.id.listview);
		root.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// The adapter field is initialised when the object is constructed, so it already exists
		// when onCreate runs.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The listener is optional, and the dialog cancels after any row tap either way.
				if(itemClickListener!=null)
					itemClickListener.onItemClick(position);
				cancel();
			}
		});
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(Utils.getScreenSmallSize(context), ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(root, params);

	}
	
	private OnItemClickListener  itemClickListener;
	public void setItemClickListener(OnItemClickListener listener){
		this.itemClickListener=listener;
	}
	
	public void setData(String[] data){
		this.data=data;
	}
	
	/**
	 * An anonymous adapter that reads the enclosing dialog's data array directly.
	 */
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String data=getItem(position);
			ViewGroup root=null;
			// A recycled convertView is reused only for non-empty text; a null or empty item
			// always gets a fresh row.
			if(!StringUtils.isEmpty(data)){
				if(convertView==null)
					root=(ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_list_item, null);
				else
					root=(ViewGroup) convertView;
				TextView tvItem=(TextView) root.findViewById(R.id.tvText);
				tvItem.setText(data);
			}else{
				// An empty item is an empty row.
				root=(ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_list_item, null);
			}
			return root;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public String getItem(int position) {
			// Returns null when there is no data; a position inside 0 to length-1 is expected
			// otherwise.
			if(getCount()>0)
				return data[position];
			return null;
		}
		
		@Override
		public int getCount() {
			return data==null?0:data.length;
		}
	};
	
	/**
	 * The index is the position in the data array, and empty entries count too.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int index);
	}

}
