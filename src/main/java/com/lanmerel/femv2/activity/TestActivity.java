/*
 * Runs networking experiments from a test screen. On creation, a background task fetches a web
 * page with Jsoup and logs each list item's title, link and image as JSON. Buttons then drive a
 * raw socket over an Ethernet-only network request, a one-shot send over a cellular network
 * request, and reflective switching of mobile data. On the Ethernet path, createSocket stores the
 * target in ip and port and requests a network; callback.onAvailable then connects on the executor
 * and publishes the socket that send and onDisconnect use. Status messages go through log, which
 * writes to FLog and appends to the on-screen text view on the UI thread.
 */
package com.lanmerel.femv2.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.YhContextWrapper;
import com.lanmerel.log.FLog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * <b>功能：</b>用于测试的代码：Jsoup解析网页，以太网/手机网络下建立socket连接
 */
public class TestActivity extends BaseActivity {

	private static final String TAG = TestActivity.class.getSimpleName();

	/**
	 * Volatile because the UI thread and executor tasks share these fields; socket is set only
	 * after a connect succeeds and is cleared by onDisconnect and onDestroy.
	 */
	volatile Socket socket = null;
	volatile int port;
	volatile String ip;
	/**
	 * Set to 1 before a connect attempt and 2 once a socket exists, so further availability events
	 * return at once; reset to 0 on failure or disconnect.
	 */
	volatile int connecteState = 0;//0/1/2->未连接/创建中/已建立

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Jsoup's connect().get() does blocking network I/O, so the fetch and parsing run on the
		// shared executor rather than the main thread.
		AppContext.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				String url = "http://203.0.113.10:8090/CCDPWebServer/CCDP_Web/zh-cn/Business/static/" +
						"ATmatch/bmw/1.html";
				Document doc = null;
				try {
					doc = Jsoup.connect(url).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed fetch only prints the stack trace and leaves doc null, so the task ends
				// without logging anything.
				if (doc == null) {
					return;
				}
				log(doc.title());
				// Each element with this class becomes one JSON object; when a tag is missing
				// inside an item, html() and attr() give empty strings.
				Elements newsHeadlines = doc.getElementsByClass("module-list-ul-li");
				try {
					JSONArray jsonArray = new JSONArray();
					for (Element src : newsHeadlines) {
						String title = src.select("span").html();
						String link = src.select("a").attr("href");
						String img = src.select("img").attr("src");
						JSONObject obj = new JSONObject();
						obj.put("title", title);
						obj.put("link", link);
						obj.put("img", img);
						jsonArray.put(obj);
					}
					Log.e(TAG, jsonArray.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		AppFolderDef.init();


		setContentView(R.layout.activity_test);
		TextView log = (TextView) findViewById(R.id.tv_log);
		// Scrolling lets the view keep showing the lines that log keeps appending.
		log.setMovementMethod(new ScrollingMovementMethod());

	}

	/**
	 * Drops the Ethernet request first so the callback gets no further availability events, then
	 * nulls the field before closing, so other threads reading socket see null rather than a
	 * closed socket.
	 */
	@Override
	protected void onDestroy() {
		unregisterNetworkCallback();
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (291 == requestCode) {
				String ret = data.getStringExtra("ret_file_path");
				Log.e(TAG, ret);
			}
		}
	}

	/**
	 * Only starts the Ethernet path; the connect itself happens later in callback.onAvailable.
	 */
	public void onTestButton(View view) {
		createSocket("192.168.88.1", 6002);
	}

	/**
	 * Each shutdown and close step has its own try, so one failure doesn't skip the rest;
	 * resetting connecteState to 0 lets a later onAvailable connect again. send and the connect
	 * task also call this after errors, passing a null view.
	 */
	public void onDisconnect(View view) {
		try {
			socket.shutdownOutput();
			socket.shutdownInput();
		} catch (Exception e) {
			e.printStackTrace();
			log("关闭socket异常:" + e.getMessage());
		}
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			log("关闭socket异常:" + e.getMessage());
		}
		socket = null;
		connecteState = 0;
		unregisterNetworkCallback();
		log("断开以太网连接");
	}

	/**
	 * With repeat true, send loops until a write or sleep throws, so it runs on the executor
	 * instead of the UI thread.
	 */
	public void onSendButton(View view) {
		AppContext.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				send("test".getBytes(), true);
			}
		});
	}

	/**
	 * Requests a cellular network and, once it is available, opens one socket through that
	 * network's socket factory so the traffic is tied to cellular. It writes one payload, closes
	 * the stream and socket, and unregisters itself.
	 */
	public void onCreateSocketWiFiOr4G(View view) {
		log("手机网络,连接外网");
		final ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		//TRANSPORT_CELLULAR 对应的是mobile(蜂窝网络)
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		NetworkRequest request = builder.build();

		ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
			//在找到能够提供所请求功能的网络时被调用。可能会比最后使用的NetworkCallback具有更长的生存期。
			@Override
			public void onAvailable(Network network) {
				super.onAvailable(network);
				log("手机网络可用");
				Log.i("test", "已根据功能和传输类型找到合适的网络");
				try {
					log("===========开始连接远程服务器===========");
					Socket socket = null;
					OutputStream oos = null;
					try {
						socket = network.getSocketFactory().createSocket("203.0.113.20", 6002);
						log("连接远程服务器成功.");
						oos = socket.getOutputStream();
						oos.write("123456789".getBytes());
						oos.flush();
						log("发送数据到连接远程服务器成功.");
					} catch (Exception e) {
						e.printStackTrace();
						log("连接连接远程服务器失败:" + e.getMessage());
					} finally {
						if (oos != null) {
							try {
								oos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					log("===========断开远程服务器的连接===========");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Unregistering makes the request one-shot; each button press builds a fresh
				// callback.
				cm.unregisterNetworkCallback(this);
			}

			//在找不到满足此请求的网络时被调用。
			@Override
			public void onUnavailable() {
				super.onUnavailable();
				log("手机网络不可用");
			}

			//网络可能不再满足此请求的标志时被调用。
			@Override
			public void onLosing(Network network, int maxMsToLive) {
				super.onLosing(network, maxMsToLive);
			}

			@Override
			public void onLost(Network network) {
				super.onLost(network);
			}

			@Override
			public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				super.onCapabilitiesChanged(network, networkCapabilities);
			}

			@Override
			public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
				super.onLinkPropertiesChanged(network, linkProperties);
			}
		};
		cm.requestNetwork(request, callback);
	}

	/**
	 * Walks every interface and address, keeping non-loopback IPv4 addresses as "name, address"
	 * strings. Returns null, not an empty array, when nothing qualifies.
	 */
	public static String[] getAllNetInterface() {
		List<String> list = new ArrayList<>();
		try {
			Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaceEnumeration.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();

				Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
				while (inetAddressEnumeration.hasMoreElements()) {
					InetAddress inetAddress = inetAddressEnumeration.nextElement();
					boolean isIpv6 = (inetAddress instanceof Inet6Address);
					if (!isIpv6) {
						String currentIpAddress = inetAddress.getHostAddress();
						Log.d(TAG, "getAllNetInterface,available interface:" + networkInterface.getName() + ",address:" + currentIpAddress);
						if (!"127.0.0.1".equals(currentIpAddress)) {
							list.add(networkInterface.getName() + ", " + currentIpAddress);
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "all interface:" + list.toString());
		String[] arr = null;
		int size = list.size();
		if (size > 0) {
			arr = new String[size];
			for (int i = 0; i < size; i++) {
				arr[i] = list.get(i);
			}
		}
		return arr;
	}


	@TargetApi(21)
	private void createSocket(String ip, int port) {
		this.ip = ip;
		this.port = port;

		log("以太网开始");
		if (connectivityManager != null) {
			unregisterNetworkCallback();
			registerNetworkCallback();
			return;
		}
		connectivityManager = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
		request = builder.build();

		registerNetworkCallback();
	}

	/**
	 * Writes the buffer once a second while repeat is true; with false, nothing is written. Any
	 * failure, including a null socket, is logged and ends in onDisconnect.
	 */
	private void send(byte[] buffer, boolean repeat) {
		try {
			while (repeat) {
				socket.getOutputStream().write(buffer);
				socket.getOutputStream().flush();
				log("发送以太网OK");
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log("发送以太网ERR:" + e.getMessage());
			onDisconnect(null);
		}
	}

	NetworkRequest request;

	/**
	 * A single shared instance, so unregisterNetworkCallback can remove the exact object that
	 * requestNetwork registered.
	 */
	ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {

		@Override
		public void onUnavailable() {
			super.onUnavailable();
			log("以太网不可用");
		}

		@Override
		public void onAvailable(final Network network) {
			super.onAvailable(network);

			// The connect can block for up to 10000 ms, so it runs on the executor instead of
			// inside the callback.
			AppContext.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// A state above 0 means a connect is in progress or done, so repeated
					// availability events are ignored.
					if (connecteState > 0) {
						return;
					}
					connecteState = 1;
					log("以太网可用");
					try {
						log("以太网新建立SOCKET 开始");
						// If the fixed local address can't be resolved, the UnknownHostException
						// falls to the outer catch before any socket is built.
						InetAddress.getByName("192.168.88.88");

						// A new socket is built when none exists or the old one is unconnected or
						// closed; otherwise the existing one is kept and only the state moves to
						// 2.
						boolean isBackCreate = (socket == null || !socket.isConnected() || socket.isClosed());
						if (isBackCreate) {
							log("以太网新建立SOCKET...");
							Socket socket = new Socket();
							try {
								// Address reuse must be set before bind so the fixed local address
								// and port can be bound again while an earlier socket on them
								// lingers; binding to that address makes the connection leave from
								// the interface that owns it.
								socket.setReuseAddress(true);

								InetSocketAddress endpoint = new InetSocketAddress("192.168.88.88", 6002);
								InetSocketAddress remoteAddr = new InetSocketAddress(ip, port);
								socket.bind(endpoint);
								// Connect times out after 10000 ms; on any IOException the
								// half-built socket is closed before rethrowing, so it isn't left
								// open.
								socket.connect(remoteAddr, 10000);
							} catch (IOException e) {
								socket.close();
								throw e;
							}
							log("以太网新建立SOCKET OK");
							connecteState = 2;
							// The field is published only after a successful connect, so send
							// never gets an unconnected socket from this path.
							TestActivity.this.socket = socket;
						} else {
							connecteState = 2;
							log("以太网SOCKET 已经建立过");
						}
					} catch (Exception e) {
						e.printStackTrace();
						log("以太网建立SOCKET失败:" + e.getMessage());
						// After a failure, onDisconnect also unregisters the callback, so a retry
						// needs another createSocket call.
						connecteState = 0;
						onDisconnect(null);
					}
				}
			});
		}
	};

	@TargetApi(21)
	private void registerNetworkCallback() {
		connectivityManager.requestNetwork(request, callback);
	}


	/**
	 * Does nothing until createSocket has created the manager. The IllegalArgumentException thrown
	 * for a callback that isn't registered is swallowed, so calls from both onDisconnect and
	 * onDestroy are harmless.
	 */
	@TargetApi(21)
	private void unregisterNetworkCallback() {
		if (connectivityManager == null) {
			return;
		}
		try {
			connectivityManager.unregisterNetworkCallback(callback);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callable from any thread: it writes to FLog at once and posts the append to the UI thread,
	 * because views may only be touched there.
	 */
	private void log(final String text) {
		FLog.log(TAG, text);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView log = (TextView) findViewById(R.id.tv_log);
				log.append("\n" + text);
			}
		});
	}

	ConnectivityManager connectivityManager;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the language from LanguageChange so this screen's resources
		// follow that setting.
		String lan = LanguageChange.getLanguage();
		super.attachBaseContext(YhContextWrapper.wrap(newBase, lan));
	}

	public void onStart4G(View view) {
		try {
			// Slot 0 is the first SIM slot.
			setDataEnabled(0, true, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop4G(View view) {
		// Switches mobile data off through the hidden service call, then reads the state back so
		// the result appears in the log.
		setMobileData(this, false);
		getMobileDataState(this, null);
	}

	/**
	 * Looks up the active subscription in the given slot and calls TelephonyManager's hidden
	 * setDataEnabled(int, boolean) by reflection with its id. A missing subscription, a missing
	 * method or a missing permission all end in the catch and are only logged.
	 */
	public void setDataEnabled(int slotID, boolean enable, Context context) throws Exception {
		try {
			SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
			SubscriptionInfo mSubscriptionInfo = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotID);
			int subId = mSubscriptionInfo.getSubscriptionId();
			TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method setDataEnabledMethod = mTelephonyManager.getClass().getDeclaredMethod("setDataEnabled", int.class, boolean.class);
			if (null != setDataEnabledMethod) {
				setDataEnabledMethod.invoke(mTelephonyManager, subId, enable);
			}
			log("setDataEnabled suc:" + setDataEnabledMethod);
		} catch (Exception e) {
			e.printStackTrace();
			log("setDataEnabled exception:" + e.getMessage());
		}
	}


	/**
	 * enabled：启用移动网络（互联网连接到移动网络，2/3 / 4G）
	 */
	public void setMobileData(Context cxt, boolean enabled) {
		// Logs every public ConnectivityManager method, then reads the private mService field and
		// invokes its setMobileDataEnabled(String, boolean) with this package name. Any reflection
		// or permission failure is caught and logged.
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			final Method[] methods = cm.getClass().getMethods();
			for (Method method : methods) {
				Log.e("Android数据连接管理", method.toGenericString());
			}
			final Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get(cm);
			final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", String.class, boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, getPackageName(), enabled);
			log("移动数据设置成功:" + enabled);
		} catch (Exception e) {
			e.printStackTrace();
			log("移动数据设置错误: " + e.toString());
		}
	}

	/**
	 * 读取移动数据当前状态
	 */
	public boolean getMobileDataState(Context cxt, Object[] arg) {
		try {
			ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With arg null, this finds the no-argument getMobileDataEnabled and invoke passes no
			// arguments. A false result therefore means either that data is off or that reading
			// the state failed.
			Method method = cm.getClass().getMethod("getMobileDataEnabled", (arg == null) ? null : new Class[]{arg.getClass()});
			Boolean isOpen = (Boolean) method.invoke(cm, arg);
			log("读取移动数据状态成功:" + isOpen);
			return isOpen;
		} catch (Exception e) {
			log("读取移动数据状态出错:" + e.getMessage());
			return false;
		}
	}

}
