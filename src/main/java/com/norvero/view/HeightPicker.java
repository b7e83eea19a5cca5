/*
 * A bottom-anchored dialog with one LoopView wheel over a list of strings supplied by the caller,
 * tracking the chosen position in curIndex. setValues and setCurIndex must be called before show,
 * because onCreate hands them to the wheel once and later calls don't reach it. The wheel's
 * listener keeps curIndex current, and getCurIndex returns it, for example from an override of
 * onOkButtonClicked. OK and Cancel call two hooks that are empty here.
 */
package com.norvero.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.norvero.R;
import com.norvero.util.Utils;

import java.util.ArrayList;

public class HeightPicker extends Dialog implements View.OnClickListener {

    private Context context;
    LoopView loopView;
    private ArrayList<String> dayValues = new ArrayList<String>();

    public HeightPicker(Context context) {
        super(context, 2131231069);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.ct_dialog_height_picker, null);
        root.findViewById(R.id.btnCancle).setOnClickListener(this);
        root.findViewById(R.id.btnOk).setOnClickListener(this);
        // The wheel is configured with the same scale and highlight colour as the date wheels.
        loopView = (LoopView) root.findViewById(R.id.heightloop);
        loopView.setScaleWidth(2.0f);
        int color = getContext().getResources().getColor(R.color.theme_blue);
        loopView.setCurrentColor(color);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utils.getScreenSmallSize(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root, params);
        initValues();
        setCanceledOnTouchOutside(true);
    }

    /**
     * The list is held by reference and passed to the wheel unchanged.
     */
    ArrayList<String> values = null;
    int curIndex;

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public void setCurIndex(int index) {
        // Only positive indexes are kept; 0 or a negative leaves curIndex unchanged, and it starts
        // at 0.
        if (index > 0) {
            this.curIndex = index;
        }
    }

    public int getCurIndex() {
        return this.curIndex;
    }

    /**
     * 初始化选项
     */
    private void initValues() {
        loopView.setValues(values);
        // The wheel opens at curIndex as it stands when onCreate runs.
        loopView.setInitIndex(curIndex);
        loopView.setOnChangeListener(new LoopView.OnChangeListener() {
            @Override
            public void onChange(int index, String item) {
                // Updated on every wheel change rather than only on OK, so after Cancel it still
                // holds the last scrolled position.
                curIndex = index;
                // Logs each change under the tag "test".
                Log.i("test", "curIndex=" + curIndex);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                onOkButtonClicked(this);
                break;
            case R.id.btnCancle:
                onCancleButtonClicked(this);
                break;
        }
    }

    /**
     * Neither hook closes the dialog by itself.
     */
    protected void onOkButtonClicked(HeightPicker ctDialog) {
    }

    protected void onCancleButtonClicked(HeightPicker ctDialog) {
    }
}
