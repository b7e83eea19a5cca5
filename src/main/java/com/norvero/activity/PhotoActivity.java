/*
 * Photo album screen in a 4-column grid. items mirrors the cached user's picture list plus an add
 * cell while there are fewer than 8 photos, and pics keeps the plain URLs. Profile loads use
 * UserApi with request code 1, uploads use OUserApi with code 2 and deletes code 3. Each OUserApi
 * success reloads the profile, and a profile success rebuilds the grid. A photo tap opens
 * PhotoDetailActivity for result code 3; the add cell offers camera or gallery, whose results
 * (codes 1 and 0) are compressed and uploaded.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvinia.youkong.Result;
import com.norvero.R;
import com.norvero.adapter.PhotoAdapter;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.PhotoItem;
import com.norvero.entity.User;
import com.norvero.image.CacheConfig;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.util.BitmapUtils;
import com.norvero.util.EventUtils;
import com.norvero.util.IOUtils;
import com.norvero.util.PhotoUtils;
import com.norvero.util.ToastManager;
import com.norvero.view.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册：最多 8 张。点照片进入大图（可删除），点加号拍照或从相册上传。
 */
public class PhotoActivity extends BaseActivity implements PhotoAdapter.OnItemClickListener {

    /**
     * At this count refreshList adds no add cell, so no further photo can be chosen.
     */
    private static final int MAX_PHOTO = 8;

    /**
     * Adapter's backing list, changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<PhotoItem> items = new ArrayList<>();
    private ArrayList<String> pics = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    private User user = new User();
    private UserApi userApi;
    private OUserApi oUserApi;
    /**
     * Camera target file; for a gallery result it is replaced by the picked file, and before
     * upload by the compressed file.
     */
    private File currentPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        UserApi.getCacheUserInfo(user);
        photoAdapter = new PhotoAdapter(mContext, items, false);
        photoAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.setAdapter(photoAdapter);
        // First grid built from the cached list, before the network reply.
        refreshList();

        // 1 获取个人资料（含照片列表）
        userApi = new UserApi(mContext);
        userApi.setReturnResultListener(new ApiReturnResultListener() {
            @Override
            public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> apiResult) {
                cancelCircleProgressDialog();
                refreshList();
            }

            @Override
            public <T> void onReturnFailResult(int requestCode, ApiResult<T> apiResult) {
                cancelCircleProgressDialog();
                showErrorToast(apiResult);
            }
        });
        // 2 上传照片，3 删除照片；成功后重新获取照片列表
        oUserApi = new OUserApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                if (requestCode == 2) {
                    EventUtils.uploadPhotoSuccess(getBaseContext());
                }
                // Reloads the profile after deletes too, so the grid follows the server's list;
                // the spinner stays until that reply.
                userApi.getUserInfo(1, user);
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                cancelCircleProgressDialog();
                ToastManager.showToast(mContext, errorMsg);
            }
        });
        showCircleProgressDialog();
        userApi.getUserInfo(1, user);
    }

    private void refreshList() {
        pics.clear();
        // A null list gives an empty grid with just the add cell.
        List<String> picList = user.getPicList();
        if (picList != null) {
            pics.addAll(picList);
        }
        items.clear();
        for (String url : pics) {
            items.add(new PhotoItem(url));
        }
        // 不足 8 张时最后一格是添加按钮
        if (pics.size() < MAX_PHOTO) {
            items.add(new PhotoItem(null));
        }
        photoAdapter.notifyDataSetChanged();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (items.get(position).isPhoto()) {
            ArrayList<Uri> urls = new ArrayList<>();
            for (String url : pics) {
                urls.add(Uri.parse(url));
            }
            Intent intent = new Intent(mContext, PhotoDetailActivity.class);
            // position equals the index in pics, because photo cells come first and in the same
            // order.
            intent.putExtra("position", position);
            intent.putExtra("photo_urls", urls);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 3);
        } else {
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) {
            return super.onCreateDialog(id);
        }
        ListDialog listDialog = new ListDialog(mContext);
        listDialog.setData(getResources().getStringArray(R.array.getImgOption));
        listDialog.setItemClickListener(new ListDialog.OnItemClickListener() {
            public void onItemClick(int position) {
                // A timestamped file under the image cache directory, made for both options though
                // only the camera writes to it.
                currentPhoto = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
                // Option 0 captures with request code 1; any other option picks from the gallery
                // with code 0.
                if (position == 0) {
                    PhotoUtils.capturePhoto(PhotoActivity.this, 1, currentPhoto);
                } else {
                    PhotoUtils.getPhoto(PhotoActivity.this, 0);
                }
            }
        });
        return listDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results end here and nothing is uploaded.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 0:
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String path = uri.toString();
                if (path.toLowerCase().startsWith("content:")) {
                    path = IOUtils.getFilepathFromContentUri(this, uri);
                } else if (path.toLowerCase().startsWith("file://")) {
                    path = uri.getPath();
                }
                currentPhoto = new File(path);
                break;
            case 1:
                // 拍照已写入 currentPhoto
                break;
            case 3:
                // 大图页返回保留的照片，其余的删除
                ArrayList<Uri> kept = (ArrayList<Uri>) data.getSerializableExtra("result");
                for (String url : pics) {
                    if (!kept.contains(Uri.parse(url))) {
                        showCircleProgressDialog();
                        oUserApi.deletePhoto(3, url);
                    }
                }
                // return skips the upload steps below.
                return;
            default:
                return;
        }
        // Only cases 0 and 1 reach this point, by break.
        EventUtils.uploadPhoto(getBaseContext());
        // Uploads the file returned by BitmapUtils.compressImage rather than the original.
        currentPhoto = BitmapUtils.compressImage(currentPhoto, 720, 90, false);
        showCircleProgressDialog();
        oUserApi.uploadPhoto(2, currentPhoto);
    }
}
