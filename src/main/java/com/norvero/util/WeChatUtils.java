/*
 * Shows a dialog with a WeChat user's icon, nickname and id. The go button copies the id to the
 * clipboard and opens the WeChat app. The other button only closes the dialog. The copy and open
 * helpers can also be called on their own.
 */
package com.norvero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvero.R;

public class WeChatUtils {
    public static void showCopyWeChatDialog(final Activity activity, String weChatIconUrl, String weChatNick, final String weChatId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.dialog_copy_wechat, null);
        builder.setView(view);
        // The dialog is created before the listeners so they can capture it and dismiss it.
        final AlertDialog dialog = builder.create();
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_icon);
        // With a null or empty URL, the view keeps its default image.
        if (!TextUtils.isEmpty(weChatIconUrl)) {
            simpleDraweeView.setImageURI(Uri.parse(weChatIconUrl));
        }
        TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick);
        tv_nick.setText(weChatNick);
        TextView tv_we_chat_id = (TextView) view.findViewById(R.id.tv_we_chat_id);
        tv_we_chat_id.setText("微信号：" + weChatId);
        view.findViewById(R.id.tv_go_to_we_chat).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is copied before WeChat is launched, so it is already on the clipboard
                // when WeChat opens.
                copyWeChatNameAndOpenWeChat(activity, weChatId);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void copyWeChatNameAndOpenWeChat(Activity activity, String strToCopy) {
        copyWeChatName(activity, strToCopy);
        openWeChat(activity);
    }

    public static void copyWeChatName(Activity activity, String strToCopy) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", strToCopy);
        clipboardManager.setPrimaryClip(clipData);
        // The Activity overload of showToast is used, so the toast appears only while the activity
        // is in the foreground.
        ToastManager.showToast(activity, "已复制:" + strToCopy);
    }

    public static void openWeChat(Activity activity) {
        try {
            // The launch targets WeChat's launcher activity by package and class name. If WeChat
            // is missing, startActivity throws, and the catch below shows a message instead.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK opens WeChat in its own task rather than on top of this app's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } catch (Exception exception) {
            ToastManager.showToast(activity, "亲，你还没有安装微信呃!");
            exception.printStackTrace();
        }
    }


}
