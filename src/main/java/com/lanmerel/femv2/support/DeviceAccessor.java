/*
 * Sends a request to a device over UDP and blocks the caller until a reply arrives as a broadcast
 * or about twenty seconds pass. A static receiver stores the reply bytes in devRetInfo. A timer
 * checks that field every second and wakes the waiting thread through lock. getDevCaptcha sends a
 * MAC address and returns the start of the reply's second '#' field. getDevEncInfo sends a
 * '#'-joined request string and returns the reply as hex.
 */
package com.lanmerel.femv2.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.utils.ToolUtils;
import com.lanmerel.femv2.utils.ToolsHexString;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备访问器
 *
 * @classname DeviceAccessor.java
 *
 */
public class DeviceAccessor {
	private static byte[] devRetInfo;

	private static final Object lock = new Object();
	private static boolean isNotify;

	private static Timer timer;

	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if (action == null || !action.equals("udp_dev_get_code_event"))
				return;
			if (bundle == null)
				return;
			byte[] b = bundle.getByteArray("udp_dev_get_code_key");
			// Both branches leave devRetInfo equal to b, and a broadcast without the key stores
			// null, which the timer treats as no reply yet.
			if (devRetInfo != null) {
				if (!Arrays.equals(b, devRetInfo))
					devRetInfo = b;
			} else
				devRetInfo = b;
		}
	};

	public static String getDevCaptcha(Context context, String macAddress) {
		byte[] data = null;

		data = sendReqDataToDev(context, ToolsHexString.hexStringToByteArray(macAddress));
		if (data == null)
			return null;
		String str = new String(data);
		String[] array = str.split("#");
		if (array.length <= 1)
			return null;
		// For a reply "A#123456#X", the second field is "123456" and "1234" is returned; a field
		// shorter than four characters throws.
		String finger = array[1];

		// 取前面四个数
		return finger.substring(0, 4);
	}

	public static String getDevEncInfo(Context context, String devCode) {
		String data = getReqDevCodeSendStr(devCode);
		if (data == null)
			return null;
		data = ToolsHexString.byteArrayToHexString(sendReqDataToDev(context, data.getBytes()));

		return data;
	}

	private static String getReqDevCodeSendStr(String devCode) {
		StringBuilder sb = null;
		DeviceInfo devInfo = DeviceManager.getInstance().getDeviceInfo();
		if (devInfo == null)
			return null;
		String devId = devInfo.getDeviceID();
		long time = new Date().getTime();
		String macAddress = ToolUtils.getMacAddress();
		String devType = devInfo.getName();
		// Fields in order: device code, device id, epoch milliseconds, local MAC address and
		// device name.
		sb = new StringBuilder(String.format("%s#%s#%s#%s#%s", devCode, devId, time, macAddress, devType));

		return sb.toString();
	}

	/**
	 * synchronized because the reply field, flag and timer are static, so only one request can be
	 * in flight at a time.
	 */
	private static synchronized byte[] sendReqDataToDev(Context context, byte[] data) {
		if (data == null)
			return null;

		// Cleared before the receiver is registered, so a reply left over from an earlier call
		// cannot satisfy this one.
		devRetInfo = null;

		registerListener(context);

		DeviceManager.UDP().getDevCode(data);

		final long startTime = System.currentTimeMillis();

		isNotify = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 收到应答或超过20秒后结束等待
				long endTime = System.currentTimeMillis();
				long time = endTime - startTime;
				// Integer division means the wait ends once 21 whole seconds have passed; at one
				// check per second that is about 21 to 22 seconds.
				if (devRetInfo != null || time / 1000 > 20) {
					timer.cancel();
					// The flag is set before notify, and the wait loop checks it, so a wake-up
					// sent before wait() starts is not lost.
					isNotify = true;
					synchronized (lock) {
						lock.notify();
					}
				}
			}
		}, 0, 1000);

		synchronized (lock) {
			try {
				while (!isNotify) {
					lock.wait();
				}
				// On timeout devRetInfo is still null, so execution falls through to unregister
				// the receiver and return null.
				if (devRetInfo != null) {
					unRegisterListener(context);
					return devRetInfo;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
				timer.cancel();
				Thread.currentThread().interrupt();
			}
		}

		unRegisterListener(context);
		return null;
	}

	private static void registerListener(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("udp_dev_get_code_event");
		// API 31 and above use the registerReceiver overload that takes a flags argument.
		if(Build.VERSION.SDK_INT >= 31) {
			context.registerReceiver(receiver, intentFilter, 4);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	private static void unRegisterListener(Context context) {
		context.unregisterReceiver(receiver);
	}

}
