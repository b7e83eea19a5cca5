/*
 * Shows PhotoItem entries in a grid, either as gallery cells or as photo slots where an item that
 * is not a photo becomes a placeholder. The constructors choose the cell layout once. The
 * four-argument constructor also builds square layout params, and onCreateViewHolder applies them
 * to every gallery cell. onBindViewHolder loads each item's small Uri or a placeholder and
 * forwards cell clicks to the listener registered with setOnItemClickListener.
 */
package com.norvero.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norvero.R;
import com.norvero.entity.PhotoItem;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private Context context;
    private List<PhotoItem> photoItems;
    private boolean isGallery;
    /**
     * Layout resource for every cell, chosen once in the constructor from isGallery.
     */
    private int resId;
    /**
     * Square cell size, built only by the four-argument constructor.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public PhotoAdapter(Context context, List<PhotoItem> photoItems, boolean isGallery) {
        this.context = context;
        this.photoItems = photoItems;
        this.isGallery = isGallery;
        if(isGallery) {
            resId = R.layout.grid_item_gallery;
        } else {
            resId = R.layout.grid_item_photo;
        }
    }

    /**
     * Delegates with the gallery layout and then makes each cell itemWidth by itemWidth pixels, so
     * 240 gives 240x240 cells.
     */
    public PhotoAdapter(Context context, List<PhotoItem> photoItems, boolean isGallery, int itemWidth) {
        this(context, photoItems, true);
        layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(resId, parent, false);
        if(isGallery) {
            itemView.setLayoutParams(layoutParams);
        }
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setPhotoRes(photoItems.get(position));
        // A new listener is set on every bind and captures the position at bind time. After
        // inserts or removals the rows must be rebound for clicks to report current positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before any listener is set are ignored.
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoItems.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_photo;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_photo = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
        }

        public void setPhotoRes(PhotoItem photoItem) {
            GenericDraweeHierarchy hierarchy = iv_photo.getHierarchy();
            // A non-photo item clears the image with a null Uri, so a recycled cell drops its old
            // photo. It then shows a camera placeholder in gallery mode and an add-photo
            // placeholder otherwise.
            if(photoItem.isPhoto()) {
                iv_photo.setImageURI(photoItem.getSmallUri());
            } else {
                iv_photo.setImageURI((Uri) null);
                if (isGallery) {
                    hierarchy.setPlaceholderImage(R.drawable.btn_imgb_11_camera_v3);
                } else {
                    hierarchy.setPlaceholderImage(R.drawable.icon_holder_add_photo);
                }
            }
            iv_photo.setHierarchy(hierarchy);
        }
    }
}
