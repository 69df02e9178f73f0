/*
 * Static helpers that each forward to one platform call and return its result unchanged. They
 * cover opening a ZipFile with a given charset, registering a broadcast receiver with a flags
 * argument on one of four activity types, and building a Notification.Builder or
 * NotificationChannel. No checks are added, so null or invalid arguments behave exactly as the
 * wrapped call does.
 */
package com.lanmerel.femv2.ui.dlg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmerel.femv2.activity.BindDevActivity;
import com.lanmerel.femv2.activity.ConnectBluetoothActivity;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.activity.tech.LoginActivity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

public final class LoadDlg$$ExternalSyntheticApiModelOutline0 {
    public static ZipFile m(String str, Charset charset) throws IOException {
        return new ZipFile(str, charset);
    }

    /**
     * The int is passed as the flags argument of registerReceiver. The returned Intent is whatever
     * that call yields, for example a matching sticky broadcast, or null.
     */
    public static Intent m(ConnectBluetoothActivity connectBluetoothActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return connectBluetoothActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static void m() {
    }

    public static void m$1() {
    }

    public static Intent m(BindDevActivity bindDevActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return bindDevActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * The String is passed as the notification channel id, so the builder posts to that channel.
     */
    public static Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static Intent m(LoginActivity loginActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return loginActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static Intent m(MainActivity mainActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return mainActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * The arguments are, in order, the channel id, its user-visible name and its importance level.
     */
    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
