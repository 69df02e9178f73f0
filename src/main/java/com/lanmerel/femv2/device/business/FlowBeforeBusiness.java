/*
 * Drives the stage that runs before the main business flow. It connects to the device in one of
 * three connect modes, reads the device's identity, fetches the matching license from the server
 * and joins it with a local device program file. It then streams that image to the device in
 * chunks, asks the device to verify it and finally to run it. Request methods send a 0xA0 or 0xC0
 * command, and tcpReceive dispatches each reply by command and sub-command byte to a response
 * method, so every step starts the next from inside a device reply. Progress and errors go to the
 * page through sendAppDataToJavascript, and each fatal step opens a dialog whose button ends the
 * flow. The image buffer, offset and remaining count are shared fields: checkResAndContinue fills
 * them, and loadProgramData and req_CheckProgramData consume them.
 */
package com.lanmerel.femv2.device.business;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2serialport.SerialPortDataCilent;
import com.lanmerel.femv2.acdp2tcp.Controller;
import com.lanmerel.femv2.acdp2tcp.SendDataObject;
import com.lanmerel.femv2.activity.FlowControl;
import com.lanmerel.femv2.activity.HexEditorActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.device.DeviceManager;
import com.lanmerel.femv2.device.cmd.Cmd;
import com.lanmerel.femv2.device.mode.DeviceInfo;
import com.lanmerel.femv2.device.mode.LicModuleList;
import com.lanmerel.femv2.device.pkg.DevicePackage;
import com.lanmerel.femv2.device.pkg.DevicePackageParser;
import com.lanmerel.femv2.device.tcp.DeviceTcpHelper;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.support.DevAuthFileManager;
import com.lanmerel.femv2.support.LanguageChange;
import com.lanmerel.femv2.support.LocalResManager;
import com.lanmerel.femv2.support.Update;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.AppBuildUtils;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.StringConverter;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToolsHexString;
import com.lanmerel.log.FLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the TCP callback, so device replies arrive in tcpReceive, which is where every
 * response method below is reached.
 */
public class FlowBeforeBusiness extends com.lanmerel.femv2.device.business.Flow implements DeviceTcpHelper.TcpCallback 
{
	private final static String TAG = "FlowBeforeBusiness";
	
	// 第一次启动
	private boolean isAlreadyStart = false;
	
	/**
	 * Set while a license lookup or download is in progress; getAndSet in checkLoadLicenseFile
	 * makes a second overlapping call return at once. It is atomic because the download finishes
	 * on an executor thread, and that thread clears it.
	 */
	private AtomicBoolean mIsUpdatingLicense = new AtomicBoolean(false);

    /**
     * Result of checkAuxiDeviceValidDay: true unless the cached info file marks the device as type
     * 3 with validDay 0.
     */
    public boolean checkAuxiDeviceResult=false;
    /**
     * Host name read from the same info file in that expiry case; nothing in this class clears it,
     * so it stays set across later calls.
     */
    public String hostDeviceName="";
	/**
	 * old tag，暂未使用
	 */
	protected boolean tag = false;

	/**
	 * Gates the verbose log lines and log(); while it is false those messages are dropped.
	 */
	private boolean isLog = false;
	
	public FlowBeforeBusiness(Context context, IFlowStub stub) 
	{
		super(context, stub);
	}
	
	/**
	 * 启动业务
	 */
	@Override
	public void start()
	{
		// Resets base flow state before the flags are raised; stop() calls the matching
		// super.finalize().
		super.initialization();
		
		FLog.testLog(TAG, "启动业务-->start()");
		
		// Both this flag and the controller's copy are cleared again in stop().
		mIsInBeforeBusiness = true;
		
		Controller.getInstance().mIsBeforeBusiness = true;
		
		//关闭UDP
		DeviceManager.UDP().stop();

		// If either status string cannot be sent, the error text is reported and no connection is
		// attempted.
		try
		{
			sendAppDataToJavascript(1002, mContext.getString(R.string.workGetDeviceInfo), null);
			sendAppDataToJavascript(1001, mContext.getString(R.string.workConnectDevice), null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sendAppDataToJavascript(1007,e.getLocalizedMessage(), "");
			return;
		}
		// Mode 1 uses the plain TCP connect. Modes 21 and 22 first set the RTC time through the
		// UDP or serial-port client, then use their own connect calls. Any other mode value
		// connects nothing, so no callback follows.
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			//发起连接
			DeviceTcpHelper.getInstance().connect();
		}else if(Controller.getInstance().getCurrentConnectMode() == 21)
		{
			DeviceManager.UDP().setRTCTimeWhenLoadDev();
			DeviceTcpHelper.getInstance().connect_ACDP2_Net_6002();
		}else if(Controller.getInstance().getCurrentConnectMode() == 22)
		{
			SerialPortDataCilent.getInstance(AppContext.getInstance()).setRTCTimeWhenLoadDev();
			DeviceTcpHelper.getInstance().connect_ACDP2_SerialPort();
		}
	}
	
	// 停止业务
	@Override
	public void stop()
	{
		FLog.log(TAG, "停止-->stop()");
		
		super.finalize();
		
		// Back to 0 so that a later timeout or error is reported as a failed connect, not as a
		// fault on a live link.
		mTcpEvent = 0;

		mIsInBeforeBusiness = false;
		
		Controller.getInstance().mIsBeforeBusiness = false;
		
		isAlreadyStart = false;
		
		// 清除变量
		send2devFileData = null;
	}
	
	/**
	 * First request after connecting: asks for the security card info with command 0xA0. The step
	 * is set before sending. Modes 21 and 22 share the send_foracdp2_6002 path, and other modes
	 * send nothing.
	 */
	private void req_QueryDeviceInformation()
	{
		FLog.testLog(TAG, "读安全卡（ID）信息");
		
		setStep(FlowStep.QUERY_DEVICE_REQ);
		
		if (isLog) FLog.log(TAG, "读安全卡（ID）信息");
		
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceTcpHelper.getInstance().send((byte) 0xA0, Cmd.getSCInfo());
		}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xA0, Cmd.getSCInfo());
		}
	}

	/**
	 * Reply layout used here: bytes 2–17 are the device ID, 18–23 the device version and 24–29 the
	 * security version, hence the 30-byte minimum. The copies go straight into the shared device
	 * record.
	 */
	private void rsp_QueryDeviceInformation(byte[] src)
	{
		FLog.testLog(TAG, "读安全卡（ID）信息(设备返回)");
		
		if (src == null || src.length < 30)
		{
			FLog.log(TAG, "设备返回数据错误");
			sendAppDataToJavascript(1007, mContext.getString(R.string.workDeviceDataError), "");
			return;
		}
		
		// 设备ID
		System.arraycopy(src, 2, DeviceManager.device().mDeviceID, 0, 16);
		System.arraycopy(src, 18, DeviceManager.device().mDeviceVersion, 0, 6);
		System.arraycopy(src, 24, DeviceManager.device().mSecurityVersion, 0, 6);
		// The ID string is the hex form with spaces stripped; later it names license folders and
		// keys the server lookup.
		DeviceManager.device().sDeviceID = ToolsHexString.ByteArrayToHexString4(DeviceManager.device().mDeviceID, 16).replace(" ", "").trim();
		DeviceManager.device().sDeviceVersion = ToolsHexString.ByteArrayToHexString4(DeviceManager.device().mDeviceVersion, 6);
		DeviceManager.device().sSecurityVersion = ToolsHexString.ByteArrayToHexString4(DeviceManager.device().mSecurityVersion, 6);
		// The flow moves on to the device ID query only when the first version byte is 0xb0 or
		// 0xb1. For any other value this method sends nothing further.
		byte byBIOS = src[18];
		if( byBIOS == (byte)0xb0 || byBIOS == (byte)0xb1 )
		{
			if (isLog) FLog.testLog(TAG, "rsp_QueryDeviceInformation 读取设备ID");
			req_QueryDeviceID();
		}
	}
	
	private void req_Change2BIOS()
	{
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceTcpHelper.getInstance().send((byte) 0xA0, Cmd.getChang2bios());
		}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xA0, Cmd.getChang2bios());
		}

	}
	
	/**
	 * The 0xA0/0x11 reply also leads to the device ID query; its payload is not read.
	 */
	protected void rsp_ChangeBIOS(byte[] src)
	{
		req_QueryDeviceID();
	}

	/**
	 * Local dev file path set in readAndSendDevFile. It is deleted when the device rejects the dev
	 * header or the checksum, or sends a short verify reply.
	 */
	private String mTmpDevFile;
	
	/**
	 * Chunk size in bytes for loadProgramData; a value of 0 or less makes it fall back to 1024.
	 */
	int mRequestBlockSize = 1024;
	
	/**
	 * 读设备信息
	 */
	private void req_QueryDeviceID()
	{
		FLog.testLog(TAG, "读设备（ID）信息");
		
		if (isLog) Log.i(TAG, "读取设备ID");
		
		// Sends command 0xC0 with the device-info payload. Unlike req_QueryDeviceInformation, the
		// step is set only after the send.
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getDevInfo());
		}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xC0, Cmd.getDevInfo());
		}

		setStep(FlowStep.QUERY_DEVICE_ID_REQ);
	}

	/**
	 * Handles the 0xC0/0x9B reply: bytes 2–17 are the ID and 18–23 the version, so 24 bytes is the
	 * minimum. It then takes the license name from the hosting screen and either stops on an
	 * expired auxiliary device or continues to the license download.
	 */
	private void rsp_QueryDeviceID(byte[] src)
	{
		FLog.testLog(TAG, "设备返回读设备（ID）信息");

		if (src == null || src.length < 24)
		{
			FLog.log(TAG, "设备返回数据错误");
			sendAppDataToJavascript(1007, mContext.getString(R.string.workDeviceDataError), "");
			return;
		}

		if (mStub != null)
		{
			mStub.sendAppDataToJavascript(1001, mContext.getString(R.string.workDeviceInfo), null);
		}
		
		String mFileName = null;
		
		// 设备ID
		System.arraycopy(src, 2, DeviceManager.device().mDeviceID, 0, 16);
		System.arraycopy(src, 18, DeviceManager.device().mDeviceVersion, 0, 6);
		DeviceManager.device().sDeviceVersion = ToolsHexString.ByteArrayToHexString4(DeviceManager.device().mDeviceVersion, 6);
		DeviceManager.device().sDeviceID = ToolsHexString.ByteArrayToHexString4(DeviceManager.device().mDeviceID, 16).replace(" ", "").trim();
		
		setStep(FlowStep.QUERY_DEVICE_ID_RSP);
		/**
		 * 获取授权文件名称
		 */
		if (mContext instanceof FlowControl)
		{
			// The license name comes from whichever screen owns this flow; with neither screen
			// type, mFileName stays null.
			FlowControl fc = (FlowControl) mContext;
			
			mFileName = fc.getLicArg();
		}
		else if (mContext instanceof HexEditorActivity)
		{
			HexEditorActivity fc = (HexEditorActivity) mContext;
			// A missing argument object on the hex editor screen ends the step silently, with no
			// message or dialog.
			if(fc.getHexCarArg() == null) return ;
			mFileName = fc.getHexCarArg().getLic();
		}

		// This can block the current thread while the device type file is fetched; see
		// checkAuxiDeviceValidDay.
		boolean isvalidauxiDevice = checkAuxiDeviceValidDay(DeviceManager.device().sDeviceID);

        // The expiry dialog needs a host name. An expired result with an empty name falls through
        // to the license download.
        if(!isvalidauxiDevice && !TextUtils.isEmpty(hostDeviceName)){
            showDlg(mContext.getString(R.string.string_auxiliary_authorization_has_expired, hostDeviceName));
        }
		else
        {

            checkLoadLicenseFile(com.lanmerel.femv2.device.DeviceManager.getInstance().getDeviceInfo(), mFileName);
        }
	}

	//如果是副机,则检测主机是否过期
    public boolean checkAuxiDeviceValidDay(String deviceID) {

	    FLog.log(TAG,"检测主副机是否到期");
        // Starts as valid; only the type 3, validDay 0 case below flips it.
        checkAuxiDeviceResult=true;
        // The info file sits at subDevice/<server language folder>/<deviceID>/info.txt.
        String infoFile = FileUtils.combinePath(new String[]
                {AppFolderDef.getPath("subDevice"),
                        LanguageUtil.getServerInitZipLang(LanguageChange
                                .getLanguage()), deviceID, "info.txt"});
        if (FileUtils.isFileExist(infoFile)) {
            FLog.log(TAG,"存在设备类型信息");
        }
        else
        {
            FLog.log(TAG,"不存在设备类型信息");

            // When the file is absent, Update.getDeviceType runs on a one-off single-thread
            // executor, and future.get() blocks the caller until it returns. Any failure is
            // printed, and the read below still runs.
            ExecutorService singleThreadPool = Executors
                    .newSingleThreadExecutor();
            try {

                Future future = singleThreadPool.submit(new Runnable() {
                    public void run() {
                        Update.getDeviceType(deviceID, mContext);
                    }
                });

                future.get();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Called in finally, so the pool's thread ends whether or not the fetch worked.
                singleThreadPool.shutdown();
            }
        }

        // Any exception here is swallowed and keeps the result true, for example an absent file or
        // a field not held as an Integer. Example: {"type":3,"validDay":0,"hostDeviceName":"H1"}
        // gives false with hostDeviceName H1, while type 3 with validDay 5 gives true.
        try {
            String infoFileContent = FileUtils.readTxtFile(infoFile);
            JSONObject infoJsonObject = new JSONObject(infoFileContent);
            int type= (int) infoJsonObject.get("type");
            FLog.log(TAG,"设备类型"+type);
            if(type == 3){
                int validday= (int) infoJsonObject.get("validDay");
                if(validday == 0)
                {
                    checkAuxiDeviceResult=false;
                    hostDeviceName= (String) infoJsonObject.get("hostDeviceName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return checkAuxiDeviceResult;
    }

    /**
	 * 下载必要的授权文件
	 */
	private void checkLoadLicenseFile(DeviceInfo di, String fileName)
	{
		// Checks the server's license list for this device, downloads the license on the shared
		// executor, then passes its bytes to readAndSendDevFile.
		FLog.testLog(TAG, "下载授权文件");
		
		sendAppDataToJavascript(1002, mContext.getString(R.string.string_obtaining_server_authorization), null);
		sendAppDataToJavascript(1001, mContext.getString(R.string.string_obtaining_server_authorization), null);
		
		// getAndSet returns the old value, so only the first caller proceeds. A repeat call
		// returns after the status messages without doing anything.
		if(mIsUpdatingLicense.getAndSet(true))
		{
			// 正在更新License
			return;
		}
		// loadLicensePath queries the server. Its returned path only decides whether a license
		// exists; the download itself uses loadLicensePathNew.
		if (loadLicensePath(fileName) == null)
		{
			FLog.log(TAG, "查找不到授权文件");
			// Cleared here because this branch ends without starting a download.
			mIsUpdatingLicense.set(false);
			
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo();
			
			if(deviceInfo == null)
			{
				sendAppDataToJavascript(1007, mContext.getString(R.string.workConnectDeviceFailed), "");
				return;
			}
			
			FLog.testLog(TAG, "下载授权文件失败，未知错误");
			
			// Refreshes the module list when none is held, so the name lookup below can find the
			// entry.
			if(!DevAuthFileManager.isHasModeList())
			{
				DevAuthFileManager.updateModuleList();
			}
			
			String licName = "";//授权功能名称
			//联网下载授权列表找不到对应的文件
			LicModuleList.ModuleInfo moduleInfo = LicModuleList
					.getInstance().getModuleInfo(fileName);
			if (moduleInfo != null)
			{
                // Language number 1 picks getLicNameCn and any other number picks getLicNameEn.
                // With no module entry the name stays empty in the dialog text.
                if(1 == LanguageChange.getLanguageNO())
                {
                    licName = moduleInfo.getLicNameCn();
                }
                else
                {
                    licName = moduleInfo.getLicNameEn();
                }
			}
			
			showDlg(mContext.getString(R.string.devNoLicense, fileName, licName));
			
			return;
		}
		else
		{
			// Relative server path built from the device ID; for example, fileName ABC gives
			// devFileTmp/license/<ID>/ABC.lic.
			final String downLoadFiles = loadLicensePathNew(fileName);
			
			AppContext.getExecutorService().execute(new Runnable()
			{
				@Override
				public void run()
				{
					byte[] file;
					
					try
					{
						file = DevAuthFileManager.downloadFile(downLoadFiles);
					}
					catch (Exception e)
					{
						FLog.testLog(TAG, "授权文件下载失败");
						
						showDlg(mContext.getString(R.string.downfileFailed));
						
						return;
					}
					
					// Cleared once the download call returns and before the null check, so a null
					// result also releases the guard.
					mIsUpdatingLicense.set(false);
					
					if (file == null)
					{
						FLog.testLog(TAG, "授权文件下载失败");
						
						showDlg(mContext.getString(R.string.downfileFailed));
						
						return;
					}
					
					// Runs on the executor thread; readAndSendDevFile moves the resource step onto
					// the main looper itself.
					readAndSendDevFile(file);
				}
			});
		}
	}

	private byte[] loadLicense(String fileName)
	{
		FLog.testLog(TAG, "下载授权文件");
		
		if (StringUtils.isEmpty(fileName))
			return null;

		File file = new File(AppFolderDef.getPath("license") + DeviceManager.device().sDeviceID.replace(" ", "") + File.separator
				+ fileName + ".lic");
		
		if(!file.exists())
		{
			file = new File(FileUtils.combinePath(new String[] { AppFolderDef
					.getPath("license"), (fileName + ".lic") }));
		}
		
		if (file.exists())
		{
			return FileUtils.getFileByte(file);
		}
		
		return null;
	}

	/**
	 * 通过License文件名获取到服务器的License文件路径信息
	 */
	private String loadLicensePath(String fileName)
	{
		FLog.log(TAG, "设备id:++>" + DeviceManager.device().sDeviceID);
		
		String deviceId = DeviceManager.device().sDeviceID;
		
		// Server list of license entries for this device; a null or empty list means no license is
		// available.
		JSONArray jsonArray = HttpHelper.getDevAuthFileLoadInfo(deviceId);
		
		if (jsonArray == null)
		{
			return null;
		}
		
		if (jsonArray.length() == 0)
		{
			return null;
		}
		
		// The first entry whose functionId equals fileName wins, and its path is returned with
		// spaces removed. A JSON error on any entry is rethrown as a RuntimeException rather than
		// skipped.
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				
				String functionId = jsonObject.getString("functionId");
				
				if (!TextUtils.isEmpty(functionId) && fileName.equals(functionId))
				{
					String paths = jsonObject.getString("path");

					return paths.replace(" ", "").trim();
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		
		return null;
	}

	/**
	 * 服务器上当前设备的License文件相对路径
	 */
	private String loadLicensePathNew(String fileName)
	{
		// Spaces are removed from the ID here too. File.separator is '/' on Android, so the result
		// is a forward-slash relative path.
		return "devFileTmp/license/" + DeviceManager.device().sDeviceID.replace(" ", "").trim() + File.separator
				+ fileName + ".lic";
	}

	/**
	 * ACDP2 模式下分包发送程序数据，每次调用只发送一包
	 */
	private void loadProgramDataACDP2()
	{
		try
		{
			if (mRemain > 0)
			{
				//1.得到一个长度
				countforsend ++;
				if(currentPacketDataSize == -1)
				{
					currentPacketDataSize = mRequestBlockSize;
					dataMaxSize = mRequestBlockSize;
					starttime = System.currentTimeMillis();
				}

				if(mRemain / dataMaxSize == 0)
				{
					currentPacketDataSize = (short)(mRemain % dataMaxSize);
				}
				byte[] data = new byte[currentPacketDataSize];

				System.arraycopy(send2devFileData, mOffset, data, 0, currentPacketDataSize);
				if(send2devFileData.length < (mOffset + currentPacketDataSize) )
				{
					sendAppDataToJavascript(1007, mContext.getString(R.string.workDeviceDataError), "");
					return;
				}

				if (Controller.getInstance().getCurrentConnectMode() == 1) {
					DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getExeLoadDevFile(mOffset, data), false);
				} else if (Controller.getInstance().getCurrentConnectMode() == 21
						|| (Controller.getInstance().getCurrentConnectMode() == 22)) {
					DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xC0, Cmd.getExeLoadDevFile(mOffset, data), false);
				}

				//注意这里重新+上了偏移量
				mOffset += currentPacketDataSize;

				mRemain -= currentPacketDataSize;

				int spead = (mOffset * 100) / send2devFileData.length;
				mStub.sendAppDataToJavascript(1002,
						mContext.getString(R.string.workLoadHardwareProgram, spead), null);
			}

			if(mRemain == 0)
			{
				mRemain = -1;
				endtime = System.currentTimeMillis();

				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				sendAppDataToJavascript(1002, mContext.getString(R.string.string_check_program_data), null);
				sendAppDataToJavascript(1001, mContext.getString(R.string.string_check_program_data), null);
				
				FLog.testLog(TAG, "下发完dev");
				
				req_CheckProgramData();
				
				if (AppContext.getNetWorkStatus() > 0)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// 联网更新
							LocalResManager.getInstance().checkResSynnew(
									relationPathfordevdownload);
						}
					}).start();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			showDlg(mContext.getString(R.string.loadDevFileErr));
		}
	}

	/**
	 * Sends the whole image in one loop, one 0xC0 load command per chunk carrying its offset, then
	 * asks the device to verify it. Example: 2500 bytes with 1024-byte chunks go as 1024 at offset
	 * 0, 1024 at 1024 and 452 at 2048, reporting 40, 81 and 100 percent.
	 */
	private void loadProgramData()
	{
		try
		{
			while (mRemain > 0)
			{
				int len = (mRequestBlockSize > 0 ? mRequestBlockSize : 1024);

				// Once fewer than len bytes remain, mRemain / len is 0 and mRemain % len equals
				// mRemain, so the last chunk is exactly the rest of the image.
				if(mRemain / len == 0)
				{
					len = (short)(mRemain % len);
				}
				
				byte[] data = new byte[len];

				System.arraycopy(send2devFileData, mOffset, data, 0, len);

				if(send2devFileData.length < (mOffset + len) )
				{
					sendAppDataToJavascript(1007, mContext.getString(R.string.workDeviceDataError), "");
					return;
				}
				
				// Every chunk is sent with a third argument of false on both send paths; other
				// connect modes send nothing here.
				if(Controller.getInstance().getCurrentConnectMode() == 1)
				{
					DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getExeLoadDevFile(mOffset, data), false);
				}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
				{
					DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xC0, Cmd.getExeLoadDevFile(mOffset, data), false);
				}

				// Offset and remaining count move by the same amount, so mOffset + mRemain equals
				// the image length on each pass.
				mOffset += len;
				mRemain -= len;

				int spead = (mOffset * 100) / send2devFileData.length;
				if (mStub != null)
					mStub.sendAppDataToJavascript(1002, mContext.getString(R.string.workLoadHardwareProgram, spead), null);
			}

			// Short pause after the last chunk, before the verify request.
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			sendAppDataToJavascript(1002, mContext.getString(R.string.string_check_program_data), null);
			sendAppDataToJavascript(1001, mContext.getString(R.string.string_check_program_data), null);
			
			req_CheckProgramData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			showDlg(mContext.getString(R.string.loadDevFileErr));
		}
	}

	/**
	 * Asks the device to verify the loaded image, passing its total length (license plus dev file)
	 * and 0.
	 */
	private void req_CheckProgramData()
	{
		FLog.testLog(TAG, "程序校验完整性");
		
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{

			DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getCheckLoadDevFile(send2devFileData.length, 0));
		}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xC0, Cmd.getCheckLoadDevFile(send2devFileData.length, 0));
		}

		setStep(FlowStep.CHECK_PROGRAM_DATA_REQ);
	}

	/**
	 * Handles the 0xC0/0x31 reply, whose byte 2 is the result code. Code 0 moves on to running the
	 * program; codes 1 to 5 and any other code open a dialog that ends the flow. Codes 2 and 5,
	 * and a reply shorter than 10 bytes, also delete the local dev file.
	 */
	private void rsp_CheckProgramData(byte[] data)
	{
		FLog.log(TAG, "req_CheckProgramData == data :" + StringConverter.toHexString(data, 0, data.length));
		
		FLog.testLog(TAG, "文件完整性校验-->data" + StringConverter.toHexString(data, 0, data.length));
		
		if (data == null || data.length < 10)
		{
			showDlg(mContext.getString(R.string.string_check_program_exception));
			FLog.log(TAG, "设备返回数据错误");
			FLog.testLog(TAG, "设备返回数据错误");
			FileUtils.deleteFile(mTmpDevFile);
			return;
		}

		setStep(FlowStep.CHECK_PROGRAM_DATA_RSP);

		switch (data[2])
		{
		case 0:
			sendAppDataToJavascript(1002, mContext.getString(R.string.workLoadHdwProgramSuccess), null);
			sendAppDataToJavascript(1001, mContext.getString(R.string.workLoadHdwProgramSuccess), null);
			req_RunProgramData();
			FLog.log(TAG, "rsp_CheckProgramData():0 校验成功");
			break;
		case 1:
			FLog.log(TAG, "1=lic校验失败");
			showDlg(mContext.getString(R.string.licCheckErr));
			break;
		case 2:
			FLog.log(TAG, "2=dev头校验失败");
			showDlg(mContext.getString(R.string.devHeadCheckErr));
			FileUtils.deleteFile(mTmpDevFile);
			break;
		case 3:
			FLog.log(TAG, "3=lic不是本机的文件");
			showDlg(mContext.getString(R.string.licFileNotLocalHost));
			break;
		case 4:
			FLog.log(TAG, "4=lic模块号跟dev不一致");
			showDlg(mContext.getString(R.string.licDevActionIdNotTheSame));
			break;
		case 5:
			FLog.log(TAG, "5=bin文件MD5校验失败");
			showDlg(mContext.getString(R.string.binCheckErr));
			FileUtils.deleteFile(mTmpDevFile);
			break;
		default:
			FLog.log(TAG, "def=未知错误");
			showDlg(mContext.getString(R.string.unknownError));
			break;
		}

	}

	/**
	 * Builds the dialog on the flow's handler thread; any button dismisses it and switches the
	 * stub to FINISH. The instance is kept in dlg so rsp_RunProgramData can close one that is
	 * still showing.
	 */
	private void showDlg(final String msg)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				dlg = new AlertDlg(mContext);
				dlg.setCallback(new IDlgBtnSelCallback()
				{

					@Override
					public void dlgTapBtn(long id, int what, int arg1, final String... params)
					{
						// 结束业务
						dlg.dismiss();
						mStub.changeFlow(FlowStep.FINISH);
					}
				});
				dlg.setMsg(msg).show();
			}
		});
	}

	/**
	 * Sends the run command 0xC0 with argument 0. Modes 1, 21 and 22 show the same status text,
	 * and nothing is sent for other modes.
	 */
	public void req_RunProgramData()
	{
		FLog.testLog(TAG, "启动程序");
		
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			sendAppDataToJavascript(1002, mContext.getString(R.string.string_run_program_data), null);
			sendAppDataToJavascript(1001, mContext.getString(R.string.string_run_program_data), null);
			DeviceTcpHelper.getInstance().send((byte) 0xC0, Cmd.getRunProgram(0), false);
		}else if((Controller.getInstance().getCurrentConnectMode() == 21) || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			sendAppDataToJavascript(1002, mContext.getString(R.string.string_run_program_data), null);
			sendAppDataToJavascript(1001, mContext.getString(R.string.string_run_program_data), null);
			DeviceTcpHelper.getInstance().send_foracdp2_6002((byte) 0xC0, Cmd.getRunProgram(0), false);
		}

	}

	/**
	 * Handles the 0xC0/0x11 reply without reading its payload. The step and the stub's flow both
	 * become RUN_PROGRAM_DATA_RSP, and an open dialog is closed. Without a stub, the dialog is
	 * left as it is.
	 */
	private void rsp_RunProgramData(byte[] data)
	{
		FLog.testLog(TAG, "返回启动程序结果，开始业务");
		
		setStep(FlowStep.RUN_PROGRAM_DATA_RSP);

		/**
		 * 第二次连接
		 */
		sendAppDataToJavascript(1002, mContext.getString(R.string.workReconnectDevice), null);
		sendAppDataToJavascript(1001, mContext.getString(R.string.workReconnectDevice), null);


		if (mStub != null)
		{
			mStub.changeFlow(FlowStep.RUN_PROGRAM_DATA_RSP);

			if (dlg != null)
			{
				if (dlg.isShowing())
				{
					dlg.dismiss();
				}
			}
		}
	}

	/**
	 * Last dialog created by showDlg; null until one has been shown.
	 */
	private AlertDlg dlg;

	/**
	 * Index in send2devFileData of the next byte to send.
	 */
	private int mOffset;

	/**
	 * Bytes of send2devFileData still to send; set to the full length before loading starts.
	 */
	private int mRemain;

	/**
	 * License bytes followed by dev file bytes, built in checkResAndContinue and released in
	 * stop().
	 */
	private byte[] send2devFileData;

	// 文件大小
	int mFileSize;

	long starttime;
	long endtime;

	int currentPacketDataSize = -1;

	int dataMaxSize = -1;

	int countforsend = 0;

	/**
	 * Takes the downloaded license bytes, locates the local dev file named by the hosting screen,
	 * and hands both to checkResAndContinue on the main looper.
	 */
	private void readAndSendDevFile(byte[] file)
	{
		FLog.testLog(TAG, "发送dev文件-->readAndSendDevFile()");
		
		String devFileName = null;
		
		sendAppDataToJavascript(1001, mContext.getString(R.string.loadingDevFile), null);
		sendAppDataToJavascript(1001, mContext.getString(R.string.workDownLoadFileSuccess), null);
		sendAppDataToJavascript(1001, mContext.getString(R.string.workLoadHdwProgram), null);
		sendAppDataToJavascript(1002, mContext.getString(R.string.workLoadHardwareProgramStr), null);

		if( mContext instanceof FlowControl )
		{
			FlowControl fc = (FlowControl) mContext;
			devFileName = fc.getDevArg();
		}
		else if (mContext instanceof HexEditorActivity)
		{
			HexEditorActivity fc = (HexEditorActivity) mContext;
			devFileName = fc.getHexCarArg().getDev();
		}

		if( StringUtils.isEmpty(devFileName) )
		{
			showDlg(mContext.getString(R.string.argumentDevFileNameError));

			return;
		}

		// A name without the .dev suffix gets it added, so ABC becomes ABC.dev.
		if (!devFileName.endsWith(".dev"))
		{
			devFileName += (".dev");
		}

		String textPathLangTmp;
		// Mode 1, and any mode other than 21 or 22, reads from the Mini-ACDP folder; modes 21 and
		// 22 read from ACDP-II.
		String filedir = "Mini-ACDP";
		if(Controller.getInstance().getCurrentConnectMode() == 21 || (Controller.getInstance().getCurrentConnectMode() == 22))
		{
			filedir = "ACDP-II";
		}
		textPathLangTmp= FileUtils.combinePath(new String[] { AppFolderDef.getPath(filedir),devFileName });
		
		final String relationPath = LocalResManager.getRelationPath(textPathLangTmp);

		// Recorded before the null check, so a later verify failure can delete this path.
		mTmpDevFile = textPathLangTmp;
		
		if (relationPath == null)
		{
			showDlg(mContext.getString(R.string.noResNeedUpdate));
			return;
		}

		// Called directly when already on the main looper. Otherwise it is posted to
		// AppContext.mHandler with final copies of the path and the license bytes.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			checkResAndContinue(relationPath, textPathLangTmp, file);
		}
		else
		{
			final String filePath = textPathLangTmp;
			final byte[] licenseData = file;

			AppContext.mHandler.post(new Runnable()
			{
				public void run()
				{
					checkResAndContinue(relationPath, filePath, licenseData);
				}
			});
		}
	}

	/**
	 * Resource path with ".using" removed; it is set once the image has been built and sent.
	 */
	String relationPathfordevdownload = "";

	/**
	 * 发送设备文件
	 * @param relationPath 资源地址
	 * @param filePath 本地地址
	 * @param designicData 授权码
	 */
	private void checkResAndContinue(final String relationPath, final String filePath, final byte[] designicData)
	{
		FLog.testLog(TAG, "下载资源-->checkResAndContinue()");
		
		// checkLocalResource reports back through this handler. Only onResult continues the load;
		// onError ends with a dialog and removes the local file.
		LocalResManager.getInstance().checkLocalResource(relationPath, new LocalResManager.Handler()
		{

			@Override
			public void onProgress(int progress)
			{
			}

			@Override
			public void onResult()
			{
				byte[] fileData = null;
				
				File file = new File(filePath);
				
				fileData = null;
				
				fileData = FileUtils.getFileByte(file);

				if( fileData==null )
				{
					showDlg(mContext.getString(R.string.noResNeedUpdate));
				}
				else
				{
					// License bytes come first and the dev file follows. Example: 256 license
					// bytes and a 10000-byte dev file give 10256 bytes, with the dev data starting
					// at offset 256.
					send2devFileData = new byte[designicData.length + fileData.length];
					System.arraycopy(designicData, 0, send2devFileData, 0, designicData.length);


					System.arraycopy(fileData, 0, send2devFileData, designicData.length, fileData.length);

					// Both counters are reset here, before loadProgramData reads them.
					mOffset = 0;
					mRemain = send2devFileData.length;


					// Modes 1, 21 and 22 all use loadProgramData; other modes build the image but
					// send nothing.
					if(Controller.getInstance().getCurrentConnectMode() == 21 || (Controller.getInstance().getCurrentConnectMode() == 22))
					{
						loadProgramData();
					}else if(Controller.getInstance().getCurrentConnectMode() == 1)
					{
						loadProgramData();
					}

					relationPathfordevdownload = relationPath;

					// Strips the marker from the path, so a/b.dev.using becomes a/b.dev.
					if(relationPath.contains(".using"))
					{
						relationPathfordevdownload = relationPath.replace(".using", "");
					}

					// The background resource sync runs only for modes 1 and 21 and only when the
					// network status is above 0. It starts after loadProgramData has already sent
					// the image and requested verification.
					if(Controller.getInstance().getCurrentConnectMode() == 1 || Controller.getInstance().getCurrentConnectMode() == 21) {
						if (AppContext.getNetWorkStatus() > 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									String checkrespath = relationPath;
									if (relationPath.contains(".using")) {
										checkrespath = relationPath.replace(".using", "");
									}
									LocalResManager.getInstance().checkResSynnew(checkrespath);
								}
							}).start();
						}
					}

				}
			}

			@Override
			public void onError(String errMsg)
			{
				// 下载失败
				showDlg(mContext.getString(R.string. noResNeedUpdate));

				// Removes the local dev file after the failed check; any deletion error is printed
				// and otherwise ignored.
				File file = new File(filePath);
				try
				{
					if (file.exists())
					{
						FileUtils.deleteFile(file.getPath());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 0 before a connect succeeds and 1 after. tcpTimeout and tcpError use it to tell a failed
	 * connect from a fault on a live link, and stop() resets it.
	 */
	private int mTcpEvent;
	
	/**
	 * Starts the device query chain after a connection. Hardware-debug builds skip every device
	 * step and jump straight to the RUN_PROGRAM_DATA_RSP flow.
	 */
	@Override
	public void tcpConnected() 
	{
		mTcpEvent = 1;
		
		FLog.log(TAG, "连接设备成功");

		sendAppDataToJavascript(1001, mContext.getString(R.string.workConnectDeviceSuccess), null);

		sendAppDataToJavascript(1001, mContext.getString(R.string.workGetDeviceInfo), null);
		
		if(AppBuildUtils.isHardWareDbg())
		{
			mStub.changeFlow(FlowStep.RUN_PROGRAM_DATA_RSP);
			return;
		}
		
		req_QueryDeviceInformation();
	}

	/**
	 * Restarts UDP on any disconnect, whatever the connect mode.
	 */
	@Override
	public void tcpDisconnected() 
	{
		FLog.log(TAG, "设备连接断开");
		
		if(isLog)
			FLog.log(TAG, "tcpDisconnected");
		
		// 节省资源，开启
		DeviceManager.UDP().start();
	}

	/**
	 * Unpacks each reply and routes it by command byte (0xA0 or 0xC0) and by the sub-command in
	 * buffer byte 1. Only A0/9B, A0/11, C0/9B, C0/11 and C0/31 advance the flow; the rest at most
	 * log, and log() prints only when isLog is true.
	 */
	@Override
	public void tcpReceive(byte[] data, int len)
	{	
		DevicePackage dp = DevicePackageParser.parse( data );
		if( dp == null || null==dp.buffer || dp.buffer.length<=0 ) return;

		// A first byte of 0x7F is reported as a data analysis error, and handling stops.
		if( 0x7F == (dp.buffer[0]&0xFF) )
		{
			sendAppDataToJavascript(1007, mContext.getString(R.string.errorAnalysisOfData), "");
			return;
		}

		data = dp.buffer;
		if (data.length < 2)
		{
			log("错误指令(default)");
			return;
		}
		byte cmdId1 = data[1];

		switch( dp.command )
		{
			case (byte)0xA0:
			{
				if ((byte)0x9B == cmdId1)
				{
					log("获取设备信息");
					// 字节->数值
					rsp_QueryDeviceInformation(data);
				}
				else if ((byte)0x11 == cmdId1)
				{
					log( "重置设备状态");
					rsp_ChangeBIOS(data);
				}
				else if( (byte)0x27==cmdId1 && data.length > 2)
				{
					switch((data[2]&0xff))
					{
						case 6:
							log("获取设备RSA");
							break;
						case 8:
							log("获取设备AES");
							break;
						default:
							log("错误指令(A0/27)");
					}
				}
				else if ((byte)0x86 == cmdId1 && data.length > 3)
				{
					// ORs bytes 2 and 3, so 00 01 and 01 00 both count as 1.
					if ((data[2]|data[3]) == 0x01)
						log("获取设备扣点");
					else if ((data[2]|data[3]) == 0x02)
						log("清除标志正响应");
					else
						log("错误指令(A0/86)");
				}
				else
				{
					log("错误指令(A0/default)");
				}
				break;
			}
			case (byte)0xC0:
			{
				if ((byte)0x9B == cmdId1)
				{
					log("请求设备id");
					rsp_QueryDeviceID(data);
				}
				else if ((byte)0x11 == cmdId1)
				{
					log("启动业务");
					rsp_RunProgramData(data);
				}
				else if ((byte)0x31 == cmdId1)
				{
					log("校验文件");
					rsp_CheckProgramData(data);
				}
				else if ((byte)0x85 == cmdId1)
				{
					log("应用文件");
				}
				else if ((byte)0x2E == cmdId1)
				{
					// 无需处理
				}
				else
				{
					log("错误指令(C0/default)");
				}
				break;
			}
			default:
				log("错误指令(default)");
		}
	}

	/**
	 * Writes to Log.e only when isLog is set; otherwise it does nothing.
	 */
	private void log(String msg)
	{
		if(isLog)
			Log.e(TAG, msg);
	}

	/**
	 * Restarts UDP for mode 1 only. It then reports a link timeout if a connection had been made,
	 * or a connect timeout otherwise.
	 */
	@Override
	public void tcpTimeout()
	{
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceManager.UDP().start();
		}
		
		if( mTcpEvent != 0 )
		{
			if(isLog)
				FLog.log(TAG, "tcpTimeoutTcp超时");
			
			sendAppDataToJavascript(1007, mContext.getString(R.string.devConnectTimeout), "");
		}
		else 
		{
			if(isLog)
				FLog.log(TAG, "tcpTimeout连接设备超时");
			
			sendAppDataToJavascript(1007, mContext.getString(R.string.connectDeviceTimeout), "");
		}
	}

	/**
	 * Restarts UDP for mode 1 only. After a connection, the error is reported to the page only in
	 * mode 1; before a connection, a connect failure is reported in every mode.
	 */
	@Override
	public void tcpError(int errno, String msg)
	{
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceManager.UDP().start();
		}
		
		if(mTcpEvent != 0)
		{
			if(isLog)
				FLog.log(TAG, "tcpError Tcp异常：" + msg);
			
			if(Controller.getInstance().getCurrentConnectMode() == 1)
			{
				sendAppDataToJavascript(1007, mContext.getString(R.string.devConnectError), "");
			}
		}
		else{
			if(isLog)
				FLog.log(TAG, "tcpError连接设备失败");
			
			sendAppDataToJavascript(1007, mContext.getString(R.string.workConnectDeviceFail), "");
		}
	}

	/**
	 * Restarts UDP on idle only in mode 1.
	 */
	@Override
	public void idle() 
	{
		if(isLog)
			FLog.log(TAG, "idleTcp空闲启动UDP可以发送心跳");
		
		if(Controller.getInstance().getCurrentConnectMode() == 1)
		{
			DeviceManager.UDP().start();
		}
	}

	@Override
	public void resendcountnull(SendDataObject packet) {

	}


	@Override
	public void tcpSendOk() {

	}
}
