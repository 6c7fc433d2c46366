/*
 * Turns push broadcasts into in-app events, but only for a logged-in user; with no stored
 * session_id every shown notification is cleared. Otherwise the custom JSON extra is parsed into a
 * PushEntity, stamped with its notification id and wrapped in an ACTION_JPUSH intent. A received
 * push is passed to the application's location call and then broadcast. An opened push first
 * brings the app to the front, either the top activity of its running task or MainActivity, and
 * then does the same location call and broadcast.
 */
package com.zalrevan.MeituDriver.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.zalrevan.MeituDriver.MainActivity;
import com.zalrevan.MeituDriver.app.MeituDriverApplication;
import com.zalrevan.MeituDriver.entity.PushEntity;
import com.zalrevan.MeituDriver.util.Tool;

import java.util.List;

/**
 * 用来接收推送消息的广播
 *
 * @ClassName: JPushReceiver
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Action string of the broadcast this receiver sends, carrying the parsed PushEntity under the
     * extra key "EXTRA_EXTRA".
     */
    public static final String ACTION_JPUSH = "action_jpush";

    @Override
    public void onReceive(Context context, Intent intent) {

        // An empty stored session_id counts as logged out, so nothing is parsed or forwarded.
        if (Tool.getValue("session_id").equals("")) {
            // 没登陆的时候，直接清除推送的消息
            JPushInterface.clearAllNotifications(context);
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                //获取到推送的自定义字段json
                String jsonExtra = bundle
                        .getString(JPushInterface.EXTRA_EXTRA);

                if (jsonExtra != null) {
                    PushEntity push = JSON.parseObject(jsonExtra, PushEntity.class);

                    // Stamps the push with the notification id from the same bundle; Bundle.getInt
                    // yields 0 when that id is absent.
                    push.setNotification_id(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

                    Intent data = new Intent(ACTION_JPUSH);
                    data.putExtra("EXTRA_EXTRA", push);

                    // Only the received and opened actions are handled; for any other action the
                    // intent is built but never sent.
                    if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                            .getAction())) {
                        MeituDriverApplication.getInstance().location(push);
                        context.sendBroadcast(data);
                    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                            .getAction())) {
                        //清除该id的通知
                        JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                        //pushReceiver动态获取当前Activity类名
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Looks for the first of up to 100 running tasks whose top activity
                        // belongs to this package, so the app reopens where the user left it.
                        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);
                        boolean isActivities = false;
                        for (ActivityManager.RunningTaskInfo info : rti) {

                            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                                isActivities = true;
                                // If this class cannot be loaded, isActivities is already true, so
                                // neither the broadcast here nor the MainActivity fallback below
                                // happens.
                                try {
                                    Class<?> cls = Class.forName(info.topActivity.getClassName());
                                    Intent launch = new Intent(context, cls);
                                    // NEW_TASK is required to start an activity from a receiver's
                                    // context; SINGLE_TOP reuses an instance already at the top
                                    // instead of stacking a copy.
                                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(launch);

                                    MeituDriverApplication.getInstance().location(push);
                                    context.sendBroadcast(data);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        //当程序在后台
                        if (isActivities == false) {
                            // No task of this app was found, so MainActivity is opened before the
                            // push is forwarded.
                            Intent launch = new Intent(context, MainActivity.class);
                            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(launch);

                            MeituDriverApplication.getInstance().location(push);
                            context.sendBroadcast(data);
                        }

                    }
                }
            }
        }

    }
}
