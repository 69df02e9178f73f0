/*
 * Runs as a started foreground service. onCreate registers a notification channel, promotes the
 * service with a notification on Android O and later, and then plays the raw resource R.raw.silent
 * at zero volume. When the clip ends, the completion listener posts a restart five seconds later
 * on the handler, so playback repeats until onDestroy stops and releases the player and nulls the
 * field those restarts check. A start intent with action STOP_FOREGROUND_SERVICE removes the
 * notification and stops the service; any other start returns START_STICKY.
 */
package com.lanmerel.femv2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.lanmerel.femv2.R;

public class ForegroundService extends Service {

    private static final String CHANNEL_ID = "ForegroundServiceChannel";
    private static final long LOOP_INTERVAL = 5000; // 5 秒


    private MediaPlayer mediaPlayer;

    /**
     * Created in a field initializer, so it binds to the thread that constructs the service, which
     * for a Service is the main thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the channel at default importance; the O-and-later block below registers the
        // same id again at low importance before building the notification.
        createNotificationChannel();

        String id = CHANNEL_ID;
        String title = "ACDP";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating channel
            NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(getApplicationContext(), id).build();
            // The notification has no title or text set. startForeground rejects id 0, so the id
            // must stay non-zero, and below O the service is never promoted.
            startForeground(1, notification);
        }

        playSilentMusic();
    }

    public void stopForegroundService() {
        // 处理停止前台服务的逻辑
        stopForeground(true); // 移除通知
        stopSelf(); // 停止服务
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A START_STICKY restart can deliver a null intent, so null is checked before the action
        // is read.
        if (intent != null && "STOP_FOREGROUND_SERVICE".equals(intent.getAction())) {
            stopForegroundService();
            return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void playSilentMusic() {
        try {
            // If create returns null, the next call throws, the catch prints the trace, and no
            // playback starts.
            mediaPlayer = MediaPlayer.create(this, R.raw.silent);
            // 创建 AudioAttributes
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // 应用 AudioAttributes
            mediaPlayer.setAudioAttributes(audioAttributes);

            // 设置音量为最小值
            mediaPlayer.setVolume(0.0f, 0.0f);

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error unhandled, so the completion listener still
                    // runs and schedules a restart.
                    return false;
                }
            });

            // 循环播放主要通过 onCompletion 事件和 Handler 来实现
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each completion posts one restart, so one cycle lasts the clip length plus
                    // five seconds; for example, a 2 s clip starts again every 7 s.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A runnable posted before onDestroy still fires; the null check keeps
                            // it away from the released player.
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        }
                    }, LOOP_INTERVAL);
                }
            });

            // 立即开始播放
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
        stopSelf();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "ACDP",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);

            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

}
