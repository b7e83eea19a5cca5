/*
 * Runs as a started, unbound background service that connects to instant messaging when a
 * non-empty access token is available. Starting it registers a state handler and a message handler
 * on the shared IM client and then hands over the token. Each incoming message is printed and
 * turned into a system notification that opens MainActivity. State changes are only printed, and
 * one state code also triggers a token reread for logging.
 */
package com.norvero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvinia.im.IMClient;
import com.belvinia.im.Message;
import com.belvinia.im.MessageHander;
import com.belvinia.im.StateHander;
import com.norvero.Log.CTLog;
import com.norvero.activity.MainActivity;
import com.norvero.oapi.OUserApi;

public class IMService extends Service {
    public IMService() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CTLog.debug("IMService onStartCommand");
        String token = OUserApi.getAccessToken();
        CTLog.debug("token : " + token);

        // With a null or empty token the IM client is left untouched, but the service still
        // returns START_STICKY.
        if (!TextUtils.isEmpty(token)) {
            startIM(token);
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    private void startIM(String token) {
        IMClient.setIsDebuge(true);
        IMClient client = IMClient.getInstance();
        // The handlers are registered before setToken, so they are already in place when the
        // client receives its token; M is bound under the key m1.
        client.addStateHander(new S());
        client.addMessageHander("m1", new M());
        client.setToken(token);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        CTLog.debug("IMService onDestroy");
    }

    class M implements MessageHander {
        Gson gson = new Gson();

        @Override
        public void handle(Message message) {
            System.out.println("M implements MessageHander ");
            System.out.println(gson.toJson(message));
            System.out.println("\n\n");
            showNotification(message);

        }

        public final int NOTIFICATION_ID = "NotificationActivityDemo".hashCode();

    }

    class S implements StateHander {

        @Override
        public void stateChage(int stateCode) {
            System.out.println("S implements StateHander ");
            System.out.println("state=" + stateCode);

            // Only state code 52 does more than print, and even then the token is only read and
            // logged, not passed back to the client.
            if (stateCode == 52) {
                String token = OUserApi.getAccessToken();
                CTLog.debug("token : " + token);
            }
        }

    }


    private void showNotification(Message message) {
        CTLog.debug("showNotification");

        int icon_ui = R.mipmap.icon_push;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon_ui = R.mipmap.icon_push;
        }


        Bitmap bm = BitmapFactory.decodeResource(
                getResources(), R.mipmap.ic_launcher);
        String info = message.getContent();
        Context context = App.getAppContext();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon_ui)
                        .setLargeIcon(bm)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(getString(R.string.youkong))
                        .setTicker(info)
                        .setContentText(info)
                        .setAutoCancel(true);


        // Tapping the notification opens MainActivity with extra key_push set to 2, on a back
        // stack built by TaskStackBuilder.
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("key_push", 2);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, whose extras are replaced by the latest ones.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The id is the creation time in milliseconds cast to int, which keeps only the low 32
            // bits, so messages with different times usually get separate notifications; for
            // example, 1,000 ms gives id 1000.
            mNotificationManager.notify((int) message.getCreate_time().getTime(), mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            // Handles any exception above, such as a null creation time, by posting under the
            // fixed id 1, so each such notification replaces the previous one.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

}
