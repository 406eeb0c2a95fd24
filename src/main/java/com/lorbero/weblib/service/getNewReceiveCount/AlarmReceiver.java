package com.lorbero.weblib.service.getNewReceiveCount;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.lorbero.weblib.R;
import com.lorbero.weblib.bean.response.GetMyNewReceiveCountResponse;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.remote.MyNewReceiveCountRepository;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "AlarmReceiver get service at "+new Date().toString());

        MyNewReceiveCountRepository.getINSTANCE().getData(new MyNewReceiveCountRepository.GetDataCallback() {
            @Override
            public void onLoaded(GetMyNewReceiveCountResponse response) {
                if(response!= null){

                    int num =  response.getCount();
                    Log.d(TAG, "you have "+num+" new messages.");

                    //创建一个点击后打开主界面的通知
                    Intent mainIntent =  new Intent(context, MainActivity.class);
                    mainIntent.putExtra("MsgType", 1);
                    PendingIntent pIntent = PendingIntent.getActivity(context,0,mainIntent, 0);

                    Notification.Builder builder = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_ext_campus_portal)
                            .setContentTitle("你有新的接收信息了！")
                            .setContentText("你有"+num+"条新接收。")
                            .setContentIntent(pIntent)
                            .setAutoCancel(true);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(manager != null){
                        // from Android 8 a notification shows only in a channel
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            manager.createNotificationChannel(new NotificationChannel(TAG, "新接收", NotificationManager.IMPORTANCE_DEFAULT));
                            builder.setChannelId(TAG);
                        }
                        manager.notify(0,builder.build());
                    }
                    MainActivity.setBadgeNum(context,num);
                }
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, String.valueOf(message));
            }
        });

    }

}
