/*
 * Callback that PhotoDraweeView calls from a confirmed single tap inside the shown image.
 */
package com.norvero.view.photodraweeview;

import android.view.View;

/**
 * 点在图片上：x、y 为点击位置在图片宽高中的比例（0~1）。
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
