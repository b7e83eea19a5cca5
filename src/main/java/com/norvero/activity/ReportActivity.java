/*
 * Sends user feedback or a refund request, with the mode taken from the intent's "type": 0 is
 * text-only feedback, 1 is feedback with photos, and 2 is a refund request that hides the phone
 * field and needs at least one photo. Photos come from the camera or the gallery through a list
 * dialog. Each one is compressed and added to photoItems, which refreshList mirrors into the
 * adapter's list with a trailing add cell. submit validates the form and calls the FeedBackApi
 * method for the type. On success it shows a toast and finishes; on failure it shows the error.
 */
package com.norvero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belvinia.youkong.Result;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.adapter.PhotoAdapter;
import com.norvero.entity.PhotoItem;
import com.norvero.image.CacheConfig;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.FeedBackApi;
import com.norvero.oapi.OUserApi;
import com.norvero.util.BitmapUtils;
import com.norvero.util.IOUtils;
import com.norvero.util.PhotoUtils;
import com.norvero.util.ToastManager;
import com.norvero.view.ListDialog;
import com.norvero.view.font.EditText;
import com.norvero.view.itemdecoration.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements View.OnClickListener, PhotoAdapter.OnItemClickListener {

    private EditText et_write_evaluate, et_phone;
    private TextView tv_text_count;
    private ContentLoadingProgressBar progressBar;

    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * The adapter's backing list: photoItems plus a trailing placeholder (null file) while there
     * are fewer than three photos.
     */
    private ArrayList<PhotoItem> items = new ArrayList<>();
    /**
     * The photos actually chosen. Once there are three, the placeholder is dropped, so no more can
     * be added from the list.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();

    private FeedBackApi feedBackApi;

    /**
     * A missing extra gives -1. That value shows the photo area and the phone field but matches no
     * request branch in submit.
     */
    private int type;// 2 申请退款
    private String toUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        type = getIntent().getIntExtra("type", -1);
        toUserId = getIntent().getStringExtra("to_user_id");
        setupTitle();
        setupContent();
        setupList();
        // The API is created before progressBar is looked up. Its callbacks only fire after
        // submit, by which time progressBar is set.
        feedBackApi = new FeedBackApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                progressBar.hide();
                String msg = "反馈成功";
                if (2 == type) {
                    msg = "申请退款已提交";
                }
                ToastManager.showToast(getBaseContext(), msg);
                finish();
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                progressBar.hide();
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressBar);
        progressBar.hide();
    }

    private void setupTitle() {
        findViewById(R.id.back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        String title = "反馈";
        et_phone = (EditText) findViewById(R.id.et_phone);

        if (2 == type) {
            title = "申请退款";
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            et_phone.setVisibility(View.GONE);
        } else {
            // For non-refund modes the phone field is prefilled with the stored number and can
            // still be edited.
            et_phone.setText(OUserApi.getPhoneNum());
        }
        tv_title.setText(title);
    }

    private void setupContent() {
        tv_text_count = (TextView) findViewById(R.id.tv_text_count);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the characters left from 1000, counting trimmed text. For example, 12
                // characters show "988".
                String count = String.valueOf(1000 - et_write_evaluate.getText().toString().trim().length());
                tv_text_count.setText(count);
            }
        };
        et_write_evaluate = (EditText) findViewById(R.id.et_write_evaluate);
        et_write_evaluate.addTextChangedListener(textWatcher);
    }

    private void setupList() {
        if (type == 0) {
            findViewById(R.id.ll_photo).setVisibility(View.GONE);
        } else {
            // The list starts with only the add placeholder.
            items.add(new PhotoItem(null));
            photoAdapter = new PhotoAdapter(getBaseContext(), items, false);
            photoAdapter.setOnItemClickListener(this);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 34));
            recyclerView.setAdapter(photoAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping a real photo opens its detail view; tapping the placeholder opens the
        // camera/gallery chooser (dialog 0).
        PhotoItem item = items.get(position);
        if (item.isPhoto()) {
            showPhotoDetail(position);
        } else {
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                ListDialog listDialog = new ListDialog(mContext);
                // The chosen row's position goes to getPhoto: 0 takes a picture, 1 picks from the
                // gallery.
                listDialog.setData(getResources().getStringArray(R.array.getImgOption));
                listDialog.setItemClickListener(new ListDialog.OnItemClickListener() {

                    public void onItemClick(int position) {
                        getPhoto(position);
                    }
                });
                dialog = listDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void showPhotoDetail(int index) {
        Intent intent = new Intent();
        intent.putExtra("position", index);
        // The detail screen gets every photo URI and reports back under request code 3 with the
        // list that remains.
        intent.putExtra("photo_urls", getPhotoPaths());
        intent.putExtra("type", 2);
        intent.setClass(this, PhotoDetailActivity.class);
        startActivityForResult(intent, 3);
    }

    private File currentPhoto;

    private void getPhoto(int which) {
        // 图片缓存目录
        currentPhoto = new File(CacheConfig.getImgDir() + System.currentTimeMillis() + "_temp.jpg");
        switch (which) {
            case 0:
                // 拍照
                PhotoUtils.capturePhoto(this, 1,
                        currentPhoto);
                break;
            case 1:
                // 从相册获得
                PhotoUtils.getPhoto(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // For the camera, the image is already in currentPhoto, so there is nothing to
                // resolve and it drops through to compression.
                case 1:
                    break;
                case 0:
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = uri.toString();
                        if (path.toLowerCase().startsWith("content:")) {
                            path = IOUtils.getFilepathFromContentUri(this, uri);
                        } else if (path.toLowerCase().startsWith("file://")) {
                            // 去掉 file:// 前缀
                            if (path.length() > 7) {
                                path = path.substring(7, path.length());
                            }
                        }
                        currentPhoto = new File(path);
                    }
                    break;
                case 3:
                    // The list returned by the detail screen replaces all photos. The early return
                    // skips the compress-and-append steps below.
                    ArrayList<Uri> photoPathList = (ArrayList<Uri>) data.getSerializableExtra("result");
                    photoItems.clear();
                    for (int i = 0; i < photoPathList.size(); i++) {
                        photoItems.add(new PhotoItem(new File(photoPathList.get(i).getPath()), true));
                    }
                    refreshList();
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }

            CTLog.debug(currentPhoto);
            // The file BitmapUtils returns replaces currentPhoto, and that compressed file is what
            // gets listed and uploaded.
            currentPhoto = BitmapUtils.compressImage(currentPhoto, 720, 90, false);
            PhotoItem item = new PhotoItem(currentPhoto, true);

            photoItems.add(item);
            refreshList();
        }
        // Also reached when the result is not RESULT_OK, so cancelled picks still go to the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds items from photoItems. Two photos give three cells (two photos plus the add cell);
     * three photos give three cells with no add cell.
     */
    private void refreshList() {
        items.clear();
        items.addAll(photoItems);
        if (photoItems.size() < 3) {
            items.add(new PhotoItem(null));
        }
        photoAdapter.notifyDataSetChanged();
    }

    private ArrayList<Uri> getPhotoPaths() {
        ArrayList<Uri> photoPaths = new ArrayList<>();
        for (int i = 0; i < photoItems.size(); i++) {
            photoPaths.add(photoItems.get(i).getUri());
        }
        return photoPaths;
    }

    private TextWatcher textWatcher;

    /**
     * Checks run in order: description required, phone (only when visible) at least 11 characters,
     * and at least one photo for a refund. The first failure shows a toast and stops.
     */
    public void submit(View view) {
        String content = et_write_evaluate.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastManager.showToast(this, "请尽可能详细的描述遇到的问题");
            return;
        }

        String phone = "";
        if (et_phone.getVisibility() == View.VISIBLE) {
            phone = et_phone.getText().toString().trim();
            if (phone.length() < 11) {
                ToastManager.showToast(getBaseContext(), "请输入有效手机号码");
                return;
            }
        }

        // There are three fixed upload slots. Slots with no photo stay null, and type 0 sends
        // none.
        File[] photos = new File[3];
        if (type != 0) {
            int size = photoItems.size();
            if (2 == type) {
                if (size < 1) {
                    ToastManager.showToast(getBaseContext(), "至少上传一张图片");
                    return;
                }
            }
            for (int i = 0; i < size; i++) {
                photos[i] = photoItems.get(i).getFile();
            }
        }
        progressBar.show();
        // Each type goes to its own endpoint, always with request code -1. The refund call also
        // sends toUserId from the intent.
        if (type == 1) {
            feedBackApi.settingFeedBack(-1, phone, content, photos[0], photos[1], photos[2]);
        } else if (type == 0) {
            feedBackApi.feedBack(-1, phone, content);
        } else if (type == 2) {
            feedBackApi.askPayBackFeedBack(-1, toUserId, phone, content, photos[0], photos[1], photos[2]);
        }
    }
}
