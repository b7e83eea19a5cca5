/*
 * Sets pixel gaps between RecyclerView items by filling outRect in getItemOffsets, which the
 * RecyclerView calls for each child.
 */
package com.norvero.view.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距（像素）：verticalSpace 加在每项下方，horizontalSpace 加在除最后一项外的每项右侧。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalSpace;
    private final int horizontalSpace;

    public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.bottom = verticalSpace;
        // With 5 items, position 4 gets right = 0 and positions 0 to 3 get horizontalSpace; the
        // bottom gap applies to every item.
        outRect.right = position == state.getItemCount() - 1 ? 0 : horizontalSpace;
    }
}
