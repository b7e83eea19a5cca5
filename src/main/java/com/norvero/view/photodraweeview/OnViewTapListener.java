/*
 * Callback that PhotoDraweeView calls from a confirmed single tap outside the shown image.
 */
package com.norvero.view.photodraweeview;

import android.view.View;

/**
 * 点在图片以外的区域：x、y 为控件内的坐标。
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
