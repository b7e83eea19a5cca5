/*
 * Shows images from a list of Uris, one PhotoDraweeView per item. Each bind first loads a smaller
 * version of the image through a Fresco controller and resizes the view to the decoded size when
 * it arrives. Half a second later it swaps in the original Uri. The type decides whether the
 * smaller version is used, and type 2 loads the given Uri in both steps. Photo taps and view taps
 * both go to a single OnTapListener set on the adapter.
 */
package com.norvero.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.view.photodraweeview.OnPhotoTapListener;
import com.norvero.view.photodraweeview.OnViewTapListener;
import com.norvero.view.photodraweeview.PhotoDraweeView;

import java.util.concurrent.CopyOnWriteArrayList;

public class PhotoDetailAdapter extends RecyclerView.Adapter<PhotoDetailAdapter.ViewHolder> {
    private Context context;
    /**
     * As a CopyOnWriteArrayList, the list can be changed by other threads while each get and size
     * call here reads a consistent snapshot.
     */
    private CopyOnWriteArrayList<Uri> urls;
    private int type;

    public PhotoDetailAdapter(Context context, CopyOnWriteArrayList<Uri> urls, int type) {
        this.context = context;
        this.urls = urls;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params declared on the XML root are not
        // applied to the item view.
        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_item_photo_detail, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri uri = urls.get(position);
        holder.setUri(uri);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final PhotoDraweeView mPhotoDraweeView;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhotoDraweeView = (PhotoDraweeView) itemView.findViewById(R.id.photo_drawee_view);
        }

        public void setUri(final Uri uri) {
            Uri smallUri = uri;
            // except for type 2, load a 300x300 thumbnail first by inserting "=300x300" before the extension
            if (2 != type) {
                String url = uri.toString();
                int index = url.lastIndexOf(".");
                // Example: ".../a.jpg" becomes ".../a=300x300.jpg". The split is at the last dot
                // of the file name; a name without a dot is loaded as it is.
                String smallUrl = index > url.lastIndexOf("/") ? url.substring(0, index) + String.format("=%sx%s", 300, 300) + url.substring(index) : url;
                CTLog.debug("url : " + url);
                CTLog.debug("smallUrl : " + smallUrl);
                smallUri = Uri.parse(smallUrl);
            }
            final PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(smallUri);
            // Passing the current controller lets Fresco reuse it for this recycled view instead
            // of building a new one.
            controller.setOldController(mPhotoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Once the image is decoded, update receives its width and height, and the
                    // method returns early when no image info arrived.
                    if (imageInfo == null || mPhotoDraweeView == null) {
                        return;
                    }
                    mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            mPhotoDraweeView.setController(controller.build());

            // After 500 ms the view is pointed at the original uri, replacing the controller that
            // loaded the smaller image. For type 2 this loads the same Uri again.
            mPhotoDraweeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPhotoDraweeView.setImageURI(uri);
                }
            }, 500);

            mPhotoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    onTap();
                }
            });
            mPhotoDraweeView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    onTap();
                }
            });
        }

        /**
         * Both tap listeners end here and forward to the adapter-level listener only when one has
         * been set.
         */
        private void onTap() {
            if (tapListener != null) {
                tapListener.onTap();
            }
        }
    }

    private OnTapListener tapListener;

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface OnTapListener {
        public void onTap();
    }
}
