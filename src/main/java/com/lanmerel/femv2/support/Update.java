/*
 * Checks a server for newer web resources or a newer app build, downloads them, and reports every
 * outcome by posting an update-info object on the default EventBus instead of returning it.
 * Resource zips are fetched one at a time by a chain of async callbacks, and each finished file
 * name goes onto a shared static queue. A single background task started by unzipFiles takes names
 * off that queue and extracts them into the web folder until it reads an end marker. The static
 * instance is the unzip callback: a failed extraction raises a static flag that stops the loop,
 * and each success stores the zip's base name as the resource version under versionKey, which
 * checkRes sets. A second path (checkAndUpdateRes, updateRes4, updateRes3) reads per-version
 * statement files to delete or fetch single files, and isInsideDir keeps every such path inside
 * its base folder.
 */
package com.lanmerel.femv2.support;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanmerel.femv2.R;
import com.lanmerel.femv2.acdp2tcp.ConstDefine;
import com.lanmerel.femv2.activity.MainActivity;
import com.lanmerel.femv2.common.AppContext;
import com.lanmerel.femv2.common.AppFolderDef;
import com.lanmerel.femv2.json.Json;
import com.lanmerel.femv2.net.HttpHelper;
import com.lanmerel.femv2.net.ServerConf;
import com.lanmerel.femv2.net.http.HttpUtils;
import com.lanmerel.femv2.ui.dlg.AlertDlg;
import com.lanmerel.femv2.ui.dlg.IDlgBtnSelCallback;
import com.lanmerel.femv2.utils.FileUtils;
import com.lanmerel.femv2.utils.LanguageUtil;
import com.lanmerel.femv2.utils.NetworkUtil;
import com.lanmerel.femv2.utils.SharedDataManager;
import com.lanmerel.femv2.utils.StringUtils;
import com.lanmerel.femv2.utils.ToastUtil;
import com.lanmerel.femv2.utils.Util;
import com.lanmerel.femv2.utils.ZipFiles;
import com.lanmerel.log.FLog;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Update implements ZipFiles.ZipCallback {
	/**
	 * Sentinel put on zipQueue after the last zip or on any failure. The unzip loop stops when it
	 * takes this value, and it reports success only if this was the last name taken.
	 */
	private static final String END_ZIP_FLAG = "end_zip_flag";
	private static final String TAG = "Update";
	/**
	 * Written by the unzip callbacks and read by the unzip loop before each take. error() raises
	 * it, while success() and unzipFiles clear it, so one failed zip stops extraction before the
	 * next name is taken.
	 */
	private static boolean isErrOccur = false;
	/**
	 * Key under which success() stores each extracted version, so checkRes must run before a
	 * resource update for the right key to be written.
	 */
	private static String versionKey = "";
	/**
	 * Unbounded, so put never waits for space. Download callbacks produce into it and the unzip
	 * task consumes from it, and it is cleared at the start of each resource update so stale names
	 * or end markers are not read.
	 */
	private static LinkedBlockingQueue<String> zipQueue = new LinkedBlockingQueue<>();
	/**
	 * Only used as the ZipFiles callback, so error() and success() below run for every zip
	 * extracted.
	 */
	private static Update instance = new Update();
	/**
	 * updateRes4逐版本处理更新资源期间为true
	 */
	public static boolean updateResources = false;

	/**
	 * Needs a stored version for the current language; without one it posts an error result and
	 * sends no request. The async response is posted as an UpdateCheckResInfo of type
	 * UPDATE_TYPE_RES_CHECK, with haveNewVersion and totalSize filled in only when Resault is 0.
	 */
	public static void checkRes(){
		String language = LanguageChange.getLanguage(); //获取应用当前语言，中文或英文或其他
		versionKey = Util.getVersionKey(AppContext.getInstance(),language);
		String version = Util.getVersion(versionKey);
		if(version==null){
			Log.e(TAG,"当前版本为空");
			UpdateCheckResInfo checkResInfo = new UpdateCheckResInfo(UpdateInfo.UPDATE_TYPE_RES_CHECK);
			checkResInfo.errorNumber = UpdateInfo.RESULT_ERROR;
			EventBus.getDefault().post(checkResInfo);
			return;
		}
		RequestParams params = new RequestParams();

		params.add("WebVersion",version);
		params.add("zip","zip");
		String lang = LanguageUtil.getServerUpdateResLang(language); //对应更新资源的服务器路径,可能是cn或en
		params.add("lang",lang);
		params.add("deviceId", "");
		params.add("deviceName", "");
		params.add("appVersion", "3.0.165");
		params.add("appType", "android");
		Log.e(TAG,"urlLang:"+lang);

		HttpHelper.getReqAsyn(ServerConf.getHttpServerChkUpdateResUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody, Charset.forName("UTF-8"));
				UpdateCheckResInfo checkResInfo = Json.get().toObject(json, UpdateCheckResInfo.class);
				if (checkResInfo != null) {
					checkResInfo.setUpdateType(UpdateInfo.UPDATE_TYPE_RES_CHECK);
					// Resault 0 means success and 1 means an error carrying a server message.
					// Resault 3 is posted unchanged with no error number set, and any other value
					// is marked RESULT_ERROR.
					switch (checkResInfo.Resault) {
						case 0:
							//获取当前apk调试模式下来自服务端的最大升级版本号,例如:1.0.56
							String dbgMaxUpdate = Util.getVersionDbgMaxUpdate();
							if(!StringUtils.isEmpty(dbgMaxUpdate)){
								//排除大于dbgMaxUpdate的更新资源
								for (int i = 0; i < checkResInfo.versions.size(); i++) {
									UpdateCheckResInfo.VersionsEntity verTxt = checkResInfo.versions.get(i);
									// The version is the file's base name, with the folder and
									// extension stripped, so "res/1.0.57.zip" compares as
									// "1.0.57".
									if(Util.compareVersion(FilenameUtils.getBaseName(verTxt.path), dbgMaxUpdate) > 0){
										checkResInfo.versions.remove(verTxt);
										i--;
									}
								}
							}
							checkResInfo.setHaveNewVersion(!(checkResInfo.versions.size() <= 0));
							break;
						case 1: //未找到对应的文件路径
							checkResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
							// The English message is used only when the server language path is
							// exactly "en"; every other language gets Message.
							String errMsg = lang.equals("en") ? checkResInfo.MessageEn : checkResInfo.Message;
							checkResInfo.setErrorMessage(errMsg);
							break;
						case 3: //传进来的请求参数有问题
							break;
						default:
							checkResInfo.errorNumber = UpdateInfo.RESULT_ERROR;
							break;
					}
				} else {
					// A body that does not map to the class is posted as a fresh error result of
					// the same update type.
					checkResInfo = new UpdateCheckResInfo(UpdateInfo.UPDATE_TYPE_RES_CHECK);
					checkResInfo.errorNumber = UpdateInfo.RESULT_ERROR;
				}
				// totalSize is filled only for a successful check, so error results carry no size.
				if(checkResInfo.Resault == 0){
					checkResInfo.totalSize = checkResInfo.getUpdateSize();
				}
				EventBus.getDefault().post(checkResInfo);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				UpdateCheckResInfo checkResInfo = new UpdateCheckResInfo(UpdateInfo.UPDATE_TYPE_RES_CHECK);
				checkResInfo.errorNumber = UpdateInfo.RESULT_ERROR;
				EventBus.getDefault().post(checkResInfo);
			}
		});
	}


	/**
	 * 下载服务器的maxVer.txt,本地资源版本较低时逐版本更新资源
	 * @return true表示本次调用查询当前版本的maxver.txt文件有结果了,false:没有结果。
	 */
	public static boolean checkAndUpdateRes(){
		// Works through boolean download results instead of callbacks and returns a plain flag. It
		// returns false when maxVer.txt cannot be fetched or parsed, and true once the local
		// version is current or updateRes4 has run.
		String language = LanguageChange.getLanguage(); //获取应用当前语言，中文或英文或其他
		String lang = LanguageUtil.getServerInitZipLang(language); //对应更新资源的服务器路径,可能是cn或en

		String usedWebVersionTxt = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"),lang,"version.txt");
		String maxVerTxtUrl = ServerConf.getUpdateStmtPath(lang,null);
		String maxVerTxtDir = FileUtils.combinePath(AppFolderDef.getPath("update"),lang,"maxVer.txt");

		// The local version comes from version.txt under CCDP_Web/<lang>, the same file updateRes4
		// rewrites after each version it applies.
		int resVersionNumber = Util.getResVersionNumber(usedWebVersionTxt);
		if (!HttpHelper.downloadFile(maxVerTxtUrl, maxVerTxtDir)) {
			return false;
		}

		String maxVerTxtStr = FileUtils.readTxtFile(maxVerTxtDir).trim();
		if (maxVerTxtStr == null)return false;
		int maxVerTxtVer;
		try {
			// maxVer.txt must read "key=number". For example "maxVer=45" gives 45, while a missing
			// "=" or a non-number throws, is caught, and makes the method return false.
			maxVerTxtVer = Integer.parseInt(maxVerTxtStr.split("=")[1].trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// For example, local 41 and server 45 apply versions 42 through 45. If the local version
		// is equal or higher, nothing changes and the method returns true.
		if (resVersionNumber < maxVerTxtVer) {
			return updateRes4(resVersionNumber,maxVerTxtVer,lang);
		}

		return true;
	}
	
	/**
	 * The same info object is filled and posted once on success or failure. Any missing JSON key
	 * or parse error sets RESULT_ERROR with the exception message instead of haveNewVersion.
	 */
	public static void checkApk(){
		final UpdateCheckApkInfo updateCheckApkInfo = new UpdateCheckApkInfo();
		HttpHelper.apkUpdateInfoAsyn(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String json;
				try {
					json = new String(responseBody, "utf-8");

					String ver = "3.0.165";
					// The "data" field is read as a string and then parsed again as its own JSON
					// object.
					json = new org.json.JSONObject(json).getString("data");
					org.json.JSONObject data = new org.json.JSONObject(json);
					updateCheckApkInfo.setBuildVersion(data.getString("buildVersion"));
					updateCheckApkInfo.setBuildVersionNo(data.getString("buildVersionNo"));
					updateCheckApkInfo.setBuildUpdateDescription(data.getString("buildUpdateDescription"));
					updateCheckApkInfo.setBuildShortcutUrl(data.getString("buildShortcutUrl"));
					updateCheckApkInfo.setDownloadUrl(data.getString("downloadURL"));

					// A new build is reported only when the server's buildVersion is strictly
					// greater than the version fixed here.
					boolean flag = Util.compareVersion(ver,updateCheckApkInfo.getBuildVersion()) < 0;

					updateCheckApkInfo.setHaveNewVersion(flag);
				} catch (Exception e) {
					e.printStackTrace();
					updateCheckApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					updateCheckApkInfo.setErrorMessage(e.getMessage());
				}

				EventBus.getDefault().post(updateCheckApkInfo);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				updateCheckApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
				updateCheckApkInfo.setErrorMessage("Net request failure");
				EventBus.getDefault().post(updateCheckApkInfo);

			}
		});

	}


	/**
	 * Downloads a plain-text version file into apk/ourServer.ver, reads its MainVersion and
	 * Description lines, and builds the apk URL from MainVersion on one of two hosts chosen by
	 * ConstDefine.isUpdateApkPath1. The result is posted as an UpdateCheckApkInfo.
	 */
	public static void checkApkOurServer() {
		FileUtils.makeDirs(AppFolderDef.getPath("apk"));
		// The folder is created before this check. An empty apk path returns without posting
		// anything, so listeners get no result.
		if (StringUtils.isEmpty(AppFolderDef.getPath("apk"))){
			return ;
		}
		File verFile = new File(FileUtils.combinePath(AppFolderDef.getPath("apk"), "ourServer.ver"));
		String url = "https://update-server.example/version/android.txt" ;
		if (ConstDefine.isUpdateApkPath1){
			url = "https://apk-store.example/software/android.txt" ;
		}

		final UpdateCheckApkInfo updateCheckApkInfo = new UpdateCheckApkInfo();
		HttpHelper.downloadFile(url, new FileAsyncHttpResponseHandler(verFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				updateCheckApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
				updateCheckApkInfo.setErrorMessage("Net request failure");
				EventBus.getDefault().post(updateCheckApkInfo);
			}

			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				String content = FileUtils.readTxtFile(file);
				// Lines are split on "\r\n" only, so the file is expected to use CRLF line
				// endings.
				String[] lineArr = content.split("\r\n");
				int len = lineArr.length;
				String mainVer = null;
				String descriptions = null;

				try {
					for (int j = 0; j < len; j++) {
						// Matching uses contains, and the value is the text between the first and
						// second "=". For example "MainVersion=3.0.170" gives "3.0.170", and a
						// matching line with no "=" throws and is reported as "File data error".
						if (lineArr[j].contains("MainVersion")) {
							mainVer = lineArr[j].trim().split("=")[1];
						}

						if (lineArr[j].contains("Description")) {
							descriptions = lineArr[j].trim().split("=")[1];
						}

						// The scan stops as soon as both values are found, so later lines are not
						// read.
						if (mainVer != null && descriptions != null) {
							break;
						}
					}
				} catch (Exception e) {
					updateCheckApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					updateCheckApkInfo.setErrorMessage("File data error");
					EventBus.getDefault().post(updateCheckApkInfo);
					return;
				}
				// For example, MainVersion 3.0.170 gives the file name "acdp-online-3.0.170.apk",
				// which is appended to the chosen host's folder.
				String fileName = String.format("acdp-online-%s.apk", mainVer);
				String url = String.format("https://apk-store.example/software/%s", fileName);
				if (!ConstDefine.isUpdateApkPath1){
					url = String.format("https://update-server.example/version/%s",fileName);
				}

				boolean flag = Util.compareVersion("3.0.165", mainVer) < 0;
				updateCheckApkInfo.setHaveNewVersion(flag);
				updateCheckApkInfo.setBuildVersion(mainVer);
				updateCheckApkInfo.setBuildVersionNo(mainVer);
				updateCheckApkInfo.setBuildUpdateDescription(descriptions);
				updateCheckApkInfo.setBuildShortcutUrl(url);
				updateCheckApkInfo.setDownloadUrl(url);

				EventBus.getDefault().post(updateCheckApkInfo);
			}
		});

	}


	/**
	 * Saves to apk/acdp_<buildVersion>.apk and posts a progress event on each progress callback. A
	 * final event with finished set is posted on success, and an error event on failure.
	 */
	public static void updateApk(final UpdateCheckApkInfo updateCheckApkInfo) {
		String apkPath = FileUtils.combinePath(AppFolderDef.getPath("apk"), String.format("acdp_%s.apk", updateCheckApkInfo.getBuildVersion()));

		final UpdateDownloadApkInfo updateDownloadApkInfo = new UpdateDownloadApkInfo(UpdateInfo.UPDATE_TYPE_APK_LOAD, apkPath);

		FileUtils.makeDirs(AppFolderDef.getPath("apk"));
		String chkApkFilePath = updateDownloadApkInfo.getSaveApkFilePath();
		File file = new File(chkApkFilePath);


		HttpHelper.downloadApkFile(updateCheckApkInfo.getDownloadUrl(), new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				updateDownloadApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
				EventBus.getDefault().post(updateDownloadApkInfo);
			}

			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				// RESULT_ERROR can only have been set in onProgress when the length was unknown.
				// In that case the saved body is read back as text and reported as the error
				// message, and finished is still set to true.
				if (UpdateInfo.RESULT_ERROR == updateDownloadApkInfo.getErrorNumber()) {
					String errMsg = FileUtils.readFromFile(file.getAbsolutePath());
					updateDownloadApkInfo.setErrorMessage(errMsg);
				}
				updateDownloadApkInfo.setFinished(true);

				EventBus.getDefault().post(updateDownloadApkInfo);
			}

			@Override
			public void onProgress(long current, long max) {
				// A max below 1 means the length is unknown. The download is then flagged as an
				// error, but the transfer still goes on to onSuccess or onFailure.
				if (max < 1) {
					updateDownloadApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					return;
				}
				// Rounds to the nearest percent: 1023 of 2048 gives 49.95 + 0.5 = 50.45, which
				// truncates to 50.
				int pecent = (int) (((float) current) * 100 / max + 0.5f);
				updateDownloadApkInfo.setPercent(pecent);
				EventBus.getDefault().post(updateDownloadApkInfo);
			}
		});
	}


	/**
	 * Downloads and reports exactly as updateApk does, with the same save path, progress rounding
	 * and error handling, using the download URL taken from the given info.
	 */
	public static void updateApkOurServer(final UpdateCheckApkInfo updateCheckApkInfo) {
		String apkPath = FileUtils.combinePath(AppFolderDef.getPath("apk"), String.format("acdp_%s.apk", updateCheckApkInfo.getBuildVersion()));

		final UpdateDownloadApkInfo updateDownloadApkInfo = new UpdateDownloadApkInfo(UpdateInfo.UPDATE_TYPE_APK_LOAD, apkPath);

		FileUtils.makeDirs(AppFolderDef.getPath("apk"));
		String chkApkFilePath = updateDownloadApkInfo.getSaveApkFilePath();
		File file = new File(chkApkFilePath);


		HttpHelper.downloadApkFile(updateCheckApkInfo.getDownloadUrl(), new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				updateDownloadApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
				EventBus.getDefault().post(updateDownloadApkInfo);
			}

			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				if (UpdateInfo.RESULT_ERROR == updateDownloadApkInfo.getErrorNumber()) {
					String errMsg = FileUtils.readFromFile(file.getAbsolutePath());
					updateDownloadApkInfo.setErrorMessage(errMsg);
				}
				updateDownloadApkInfo.setFinished(true);

				EventBus.getDefault().post(updateDownloadApkInfo);
			}

			@Override
			public void onProgress(long current, long max) {
				if (max < 1) {
					updateDownloadApkInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					return;
				}
				int pecent = (int) (((float) current) * 100 / max + 0.5f);
				updateDownloadApkInfo.setPercent(pecent);
				EventBus.getDefault().post(updateDownloadApkInfo);
			}
		});
	}


	/**
	 * Sorts the entries by the version in their file names so zips are extracted oldest first,
	 * which leaves the highest version recorded by success(). It then starts the download chain at
	 * index 0 and the unzip task, which run at the same time and are linked only through zipQueue.
	 */
	public static void updateRes(UpdateCheckResInfo updateCheckResInfo) {
		final String reqBaseUrl = ServerConf.getHttpServerUpdateResUrl();
		final UpdateDownloadResInfo updateDownloadResInfo = new UpdateDownloadResInfo();

		Collections.sort(updateCheckResInfo.versions, new Comparator<UpdateCheckResInfo.VersionsEntity>() {
			@Override
			public int compare(UpdateCheckResInfo.VersionsEntity o1, UpdateCheckResInfo.VersionsEntity o2) {
				String ver1 = FilenameUtils.getBaseName(o1.path);
				String ver2 = FilenameUtils.getBaseName(o2.path);
				return Util.compareVersion(ver1, ver2);
			}
		});

		updateDownloadResInfo.setTotalFileCount(updateCheckResInfo.versions.size());
		updateDownloadResInfo.setTotalSize(updateCheckResInfo.getUpdateSize());
		// Must come before the first download so the consumer cannot take an end marker or name
		// left over from an earlier run.
		zipQueue.clear();
		downloadResFile(updateDownloadResInfo, updateCheckResInfo.versions, 0, reqBaseUrl);
		try {
			// The download chain is async, so the unzip task starts right after it is launched.
			// The queue holds any names that arrive before the task takes them.
			unzipFiles(AppFolderDef.getPath("temp"), AppFolderDef.getPath("CCDP_Web"));
		} catch (Exception e) {
			e.printStackTrace();
			FLog.log(TAG,"初始化解压线程失败:"+e.getMessage());
			updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
			updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
			EventBus.getDefault().post(updateDownloadResInfo);
		}
	}

	/**
	 * Same flow as updateRes, but the caller supplies the entry list and total byte size. The raw
	 * list must hold only VersionsEntity objects for the comparator's casts to succeed during the
	 * sort.
	 */
	public static void updateRes2(List verEntityList, int totalSize) {
		final String reqBaseUrl = ServerConf.getHttpServerUpdateResUrl();
		final UpdateDownloadResInfo updateDownloadResInfo = new UpdateDownloadResInfo();

		Collections.sort(verEntityList, new Comparator<UpdateCheckResInfo.VersionsEntity>() {
			@Override
			public int compare(UpdateCheckResInfo.VersionsEntity o1, UpdateCheckResInfo.VersionsEntity o2) {
				String ver1 = FilenameUtils.getBaseName(o1.path);
				String ver2 = FilenameUtils.getBaseName(o2.path);
				return Util.compareVersion(ver1, ver2);
			}
		});

		updateDownloadResInfo.setTotalFileCount(verEntityList.size());
		updateDownloadResInfo.setTotalSize(totalSize);
		zipQueue.clear();
		downloadResFile(updateDownloadResInfo, verEntityList, 0, reqBaseUrl);
		try {
			unzipFiles(AppFolderDef.getPath("temp"), AppFolderDef.getPath("CCDP_Web"));
		} catch (Exception e) {
			e.printStackTrace();
			FLog.log(TAG,"初始化解压线程失败:"+e.getMessage());
			updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
			updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
			EventBus.getDefault().post(updateDownloadResInfo);
		}
	}

	/**
	 * 逐版本下载更新语句,删除本地对应的旧资源文件并写入新版本号
	 * @param curVer 本地正式服务更新资源版本号,例如:41
	 * @param newVer 服务器最新的更新资源版本号
	 * @param lang 更新资源的服务器语言路径
	 * @return 始终为true
	 */
	public static boolean updateRes4(int curVer,int newVer,String lang){
		// For each version from curVer+1 to newVer, it downloads <version>.txt, whose non-empty
		// CRLF lines name files under CCDP_Web/<lang> to delete. After each version it writes that
		// version to ver_down.txt and version.txt, so checkAndUpdateRes starts from the last
		// version fully processed.
		try{
			//本次目标版本号
			int targetVer;
		String oldDir = FileUtils.combinePath(AppFolderDef.getPath("CCDP_Web"),lang);
		String updateRootDir = FileUtils.combinePath(AppFolderDef.getPath("update"),lang);
		String resBaseDir = FileUtils.combinePath(ServerConf.getFullResBasePath(),lang);
			for (targetVer = curVer + 1; targetVer <= newVer; targetVer++) {
				// Set on every pass and cleared after the loop or on an exception, so it stays
				// true only while versions are being applied.
				updateResources = true;
				//1.目标版本的更新语句文件下载到对应路径
				String urlName = String.format(Locale.ENGLISH,"%d.txt",targetVer);
				String urlStr = ServerConf.getUpdateStmtPath(lang,urlName);
				String verTxtDir = FileUtils.combinePath(updateRootDir,urlName);
				// The first statement that fails to download ends the loop. Versions already
				// processed remain recorded.
				if (!HttpHelper.downloadFile(urlStr,verTxtDir)) break;
				if (new File(verTxtDir).exists()) {
					String verTxtStr = FileUtils.readTxtFile(verTxtDir).trim();
					if (verTxtStr != null){
						String[] deleteFileArr = verTxtStr.split("\r\n");
						if (deleteFileArr.length > 0){
							for (String delFile:deleteFileArr) {
								if (!StringUtils.isEmpty(delFile.trim())){
									String fileDir = FileUtils.combinePath(oldDir,delFile);
									File md = new File(fileDir);
									// This line is compared untrimmed. It names a list of firmware
									// file names to delete from the lanmerel_acdp folder rather
									// than a file to delete.
									if(delFile.equals("firmware/update.txt")){
										String urlStr2 = FileUtils.combinePath(resBaseDir,delFile);
										String verTxtDir2 = FileUtils.combinePath(updateRootDir,delFile);
										// If the firmware list cannot be fetched, only this line
										// is skipped and the old firmware files stay.
										if (!HttpHelper.downloadFile(urlStr2,verTxtDir2)) continue;
										String verTxtStr2 = FileUtils.readTxtFile(verTxtDir2).trim();
										if(verTxtStr2 != null){
											String[] deleteFileArr2 = verTxtStr2.split("\r\n");
											for (String delFile2:deleteFileArr2) {
												// Only names without a backslash are handled. They
												// are joined to the folder path by plain string
												// concatenation, not combinePath, so the folder path
												// alone supplies any separator.
												if(!delFile2.contains("\\")){ //只有一级目录
													delFile2 = AppFolderDef.getPath("lanmerel_acdp") + delFile2;
													File md2 = new File(delFile2);
													// The canonical-path check stops names such as
													// "../x" from deleting anything outside the firmware
													// folder.
													if(md2.exists() && isInsideDir(AppFolderDef.getPath("lanmerel_acdp"), md2)){
														md2.delete();
													}
												}

											}
										}
									} else {
//										继续删除dir有关的文件
										if (md.exists() && isInsideDir(oldDir, md)){
											// File.delete returns false without throwing for a
											// directory that still has contents, and the result is
											// not checked.
											md.delete();
										}
									}

								}
							}
						}
					}
				}
				// Written per version, so an interrupted run keeps every version before the one
				// that failed.
				FileUtils.writeFile(FileUtils.combinePath(updateRootDir,"ver_down.txt"),String.valueOf(targetVer));
				FileUtils.writeFile(FileUtils.combinePath(oldDir, "version.txt"), String.valueOf(targetVer));
			}
			updateResources = false;
		}catch (Exception ex){
			Log.e(TAG,"e:" + ex.getMessage());
			// Cleared here too so readers of updateResources do not see an update still running
			// after a failure.
			updateResources = false;
			return true;
		}

		return true;
	}

	/**
	 * 逐版本下载更新语句中指定的更新文件及固件bin文件
	 * @param curVer 本地正式服务更新资源版本号,例如:41
	 * @param newVer 服务器最新的更新资源版本号
	 * @param lang 更新资源的服务器语言路径
	 * @return 始终为true
	 */
	public static boolean updateRes3(int curVer,int newVer,String lang){
		//本次目标版本号
		int targetVer;
		// Unlike updateRes4, this downloads the files each statement lists into a per-version
		// folder under update/<lang> instead of deleting local copies.
		String updateRootDir = FileUtils.combinePath(AppFolderDef.getPath("update"),lang);
		String resBaseDir = FileUtils.combinePath(ServerConf.getFullResBasePath(),lang);
		for (targetVer = curVer + 1; targetVer <= newVer; targetVer++) {
			//1.目标版本的更新语句文件下载到对应路径
			String urlName = String.format(Locale.ENGLISH,"%d.txt",targetVer);
			String urlStr = ServerConf.getUpdateStmtPath(lang,urlName);
			String verTxtDir = FileUtils.combinePath(updateRootDir,urlName);
			if (!HttpHelper.downloadFile(urlStr,verTxtDir)) break;
			String verTxtStr = FileUtils.readTxtFile(verTxtDir).trim();
			if (verTxtStr != null){
				String[] downloadUnits = verTxtStr.split("\r\n");
				if (downloadUnits.length > 0){
					//下载目标版本中指定的更新文件
					String verFolderDir = FileUtils.combinePath(updateRootDir,Util.getUpdateResVerFolderName(targetVer)) + File.separator;
					FileUtils.makeDirs(verFolderDir);
					for (String unit:downloadUnits) {
						if (!StringUtils.isEmpty(unit.trim())){
							String writeDir = FileUtils.combinePath(verFolderDir,unit);
							// Entries that resolve outside the version folder, for example through
							// "..", are skipped rather than downloaded.
							if (!isInsideDir(verFolderDir, new File(writeDir))){
								continue;
							}
							String resDir = FileUtils.combinePath(resBaseDir,unit);
							// A failed file download returns at once, so ver_down.txt still holds
							// the previous version and this version is not marked done.
							if (!HttpHelper.downloadFile(resDir,writeDir)) return true;
							// This file lists local firmware bin paths. Each one is fetched from
							// its server path and saved under fw_bin in the same version folder.
							if(unit.equals("firmware/update.txt")){
								//下载文件内的内容
								String s = FileUtils.readTxtFile(writeDir).trim();
								if (s != null){
									String[] bz_array = s.split("\r\n");
									String fw_bin_dir = FileUtils.combinePath(verFolderDir,"fw_bin");
									//遍历fw_bin[]里的内容，下载对应的文件
									for(String bz:bz_array){
										// Strips 000<digit> segments. For example "fw/0002/x.bin"
										// becomes "fw/x.bin" on the server, while the file is
										// still saved under fw_bin/fw/0002/x.bin.
										String server_bin_path = localBinFilePath2ServerPath(bz);
										String download_bin_path = ServerConf.getDownloadBinPath(server_bin_path);
										String save_bin_path = FileUtils.combinePath(fw_bin_dir,bz);
										if (!isInsideDir(fw_bin_dir, new File(save_bin_path))){
											continue;
										}
										if (!HttpHelper.downloadFile(download_bin_path,save_bin_path)) return true;
									}
								}
							}
						}
					}

				}
			}
			FileUtils.writeFile(FileUtils.combinePath(updateRootDir,"ver_down.txt"),String.valueOf(targetVer));
		}
		return true;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator added to the
	 * prefix keeps "/data/web2" from counting as inside "/data/web", and the base folder itself
	 * counts as inside. An IOException returns false, so the caller skips the file.
	 */
	private static boolean isInsideDir(String baseDir, File target){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将本地bin文件路径转换为服务器路径:去掉形如000x(x为数字)的路径段。
	 * @param filePath 本地路径
	 * @return 初始路径或转换后路径
	 */
	private static String localBinFilePath2ServerPath(String filePath){
		if (StringUtils.isEmpty(filePath)){
			return filePath;
		}else {
			// File.separator is used as a regex, which works for "/". A leading "/" gives an empty
			// first segment, so "/a/0001/b" becomes "//a/b" and then "/a/b" after the first
			// character is cut.
			String[] arr = filePath.split(File.separator);
			StringBuilder builder = new StringBuilder();
			for (String s:arr) {
				// The whole segment must match, so "0003" is dropped but "00031" and "0010" are
				// kept.
				if(!Pattern.compile("000\\d").matcher(s).matches()){
					builder.append(File.separator).append(s);
				}
			}
			String newPath = builder.toString();
			// Removes the separator added before the first kept segment. If every segment was
			// dropped, the empty result is returned as is.
			if (newPath.length() > 1){
				return newPath.substring(1);
			}
			return newPath;
		}
	}
	
	/**
	 * 依次下载更新资源包,下载完成的文件放入解压队列
	 * @param updateDownloadResInfo 下载进度信息
	 * @param verEntityList 待下载的资源列表
	 * @param index 当前下载的序号
	 * @param reqBaseUrl 请求的基础地址
	 */
	private static void downloadResFile(
			final UpdateDownloadResInfo updateDownloadResInfo,
			final List<UpdateCheckResInfo.VersionsEntity> verEntityList, int index,
			String reqBaseUrl) {
		// Downloads the entry at index, and its onSuccess calls this method with index+1, so files
		// download strictly one after another. Once index passes the end, the end marker is queued
		// and STATUS_COMPLETED is posted. Every error path also queues the end marker so the unzip
		// task stops.
		try{
			if (verEntityList.size() <= index) {
				try {
					zipQueue.put(END_ZIP_FLAG);
				} catch (InterruptedException e) {
					FLog.log(TAG,END_ZIP_FLAG,"添加解压失败："+e.getMessage());
					e.printStackTrace();
					updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
					EventBus.getDefault().post(updateDownloadResInfo);
					return;
				}
				updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_COMPLETED);
				EventBus.getDefault().post(updateDownloadResInfo);
				return;
			}
			final UpdateCheckResInfo.VersionsEntity updateCheckResInfo = verEntityList.get(index);
			// The file is stored in temp under the last part of the entry path, and writePath
			// below resolves to the same file.
			updateDownloadResInfo.setLoadingFile(FileUtils.combinePath(AppFolderDef.getPath("temp"), FileUtils.getFileName(updateCheckResInfo.path)));

			// Entries for another app type are logged and skipped; the chain moves on to the next
			// index without downloading.
			if(updateCheckResInfo.appType.equals("android")){
				// The app must be at least the entry's required version. For example, 3.0.160 is
				// accepted, but 3.0.170 stops the chain with the "needUpdateApp" error.
				if (Util.compareVersion("3.0.165",updateCheckResInfo.appVersion)>=0){
					String reqStr = FileUtils.combinePath(reqBaseUrl, updateCheckResInfo.path);
					String writePath = FileUtils.combinePath(AppFolderDef.getPath("temp"), FileUtils.getFileName(updateDownloadResInfo.getLoadingFile()));
					HttpHelper.downloadFile(reqStr, new FileAsyncHttpResponseHandler(new File(writePath)) {
						@Override
						public void onStart() {
							updateDownloadResInfo.setLoadingFileIndex(index+1);
							updateDownloadResInfo.setLoadingPercent(0);
							updateDownloadResInfo.setLoadedSize(0);
							updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_SINGLE_START);
							EventBus.getDefault().post(updateDownloadResInfo);
							Log.e(TAG,updateCheckResInfo.toString());
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
							// The end marker lets the unzip task finish the zips already queued
							// and then stop. The guard below makes sure the error event is posted
							// only once.
							try {
								zipQueue.put(END_ZIP_FLAG);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (UpdateInfo.RESULT_ERROR != updateDownloadResInfo.getErrorNumber() && UpdateDownloadResInfo.STATUS_ERROR != updateDownloadResInfo.getStatus()) {
								updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
								updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
								EventBus.getDefault().post(updateDownloadResInfo);
							}
						}

						@Override
						public void onSuccess(int i, Header[] headers, File file) {
							// The next file is queued and fetched only if no error has been
							// recorded. Otherwise the end marker is queued and the chain ends.
							if (UpdateInfo.RESULT_ERROR != updateDownloadResInfo.getErrorNumber() && UpdateDownloadResInfo.STATUS_ERROR != updateDownloadResInfo.getStatus()) {
								try {
									zipQueue.put(file.getName());
								} catch (InterruptedException e) {
									e.printStackTrace();
									updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
									updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
									EventBus.getDefault().post(updateDownloadResInfo);
									return;
								}
								// Adds the finished file's last progress count to the running byte
								// total. For example, 300 bytes done and 100 bytes into the next
								// file, with a 1000-byte total, gives (400*100/1000 + 0.5) = 40
								// percent.
								updateDownloadResInfo.setLoadingFileTotalSize(updateDownloadResInfo.getLoadingFileTotalSize()+updateDownloadResInfo.getLoadedSize());
								updateDownloadResInfo.setLoadedSize(0);
								updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_LOADING);
								EventBus.getDefault().post(updateDownloadResInfo);
								downloadResFile(updateDownloadResInfo, verEntityList, index+1, reqBaseUrl);
							} else {
								try {
									zipQueue.put(END_ZIP_FLAG);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onProgress(long current, long max) {
							// A zero or unknown length is treated as a failure. The end marker is
							// queued, and the error is posted only if it was not already recorded.
							if (max < 1) {
								try {
									zipQueue.put(END_ZIP_FLAG);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (UpdateInfo.RESULT_ERROR == updateDownloadResInfo.getErrorNumber()) {
									return;
								} else {
									updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
									updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
									EventBus.getDefault().post(updateDownloadResInfo);
								}
								return;
							}
							updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_LOADING);
							updateDownloadResInfo.setLoadedSize(current);
							Log.e("TAG", "pecent:" + (int) (((float)(updateDownloadResInfo.getLoadingFileTotalSize() + updateDownloadResInfo.getLoadedSize())) * 100 / updateDownloadResInfo.getTotalSize() + 0.5f));
							updateDownloadResInfo.setTotalPercent((int) (((float)(updateDownloadResInfo.getLoadingFileTotalSize() + updateDownloadResInfo.getLoadedSize())) * 100 / updateDownloadResInfo.getTotalSize() + 0.5f));
							updateDownloadResInfo.setLoadingPercent((int) (((float)current) * 100 / max + 0.5f));
							EventBus.getDefault().post(updateDownloadResInfo);
						}
					});
				} else {
					updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
					updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
					updateDownloadResInfo.setErrorMessage("needUpdateApp");
					// offer cannot block or throw InterruptedException, and on this unbounded
					// queue it always adds the marker.
					zipQueue.offer(END_ZIP_FLAG);
					EventBus.getDefault().post(updateDownloadResInfo);
					return;
				}
			} else {
				//升级资源：androi请求返回含有iOS资源的错误包信息
				FLog.log("升级资源有错误，android请求返回含有iOS资源(已跳过)，以下是错误包信息：\n"+updateCheckResInfo.toString());
				downloadResFile(updateDownloadResInfo, verEntityList, index+1, reqBaseUrl);
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
			FLog.log("更新资源异常："+e.getMessage());
			// Any unexpected exception also ends the unzip task through the marker and posts one
			// error event.
			zipQueue.offer(END_ZIP_FLAG);
			updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
			updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_ERROR);
			EventBus.getDefault().post(updateDownloadResInfo);
		}
	}

	
	/**
	 * Clears the error flag and runs one extraction loop on the app's shared executor. take()
	 * blocks until a name arrives.
	 */
	private static void unzipFiles(final String inputDir, final String outputDir) {
		isErrOccur = false;
		AppContext.getExecutorService().execute(new Runnable() {
		
			@Override
			public void run() {
				ZipFiles zipFiles = new ZipFiles(1024);
				zipFiles.setCallback(instance);
				String zipName = "";
				try {
					while (true) {
						if (isErrOccur) {
							break;
						}
						zipName = zipQueue.take();
						if (zipName == null || END_ZIP_FLAG.equals(zipName)) {
							break;
						}
						zipFiles.unZip(FileUtils.combinePath(inputDir, zipName), outputDir);
						if(zipName.contains("1.0.21.13")){
							Log.e(TAG,"............");
						}

					}
					UpdateDownloadResInfo updateDownloadResInfo = new UpdateDownloadResInfo();
					String endZipName = FileUtils.getFileNameWithoutExtension(zipName);
					// The loop stops either on the end marker or on the error flag. Stopping on
					// the flag leaves zipName set to the last zip extracted, so the final event
					// reports STATUS_UNZIP_ERR. Names still queued stay there until the next
					// clear.
					boolean endZip = END_ZIP_FLAG.equals(endZipName);
					if (endZip) {
						updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_OK);
						updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_UNZIP_OK);
						Log.e(TAG, "结束解压，所有文件均被正确解压。");
					} else {
						updateDownloadResInfo.setErrorNumber(UpdateInfo.RESULT_ERROR);
						updateDownloadResInfo.setStatus(UpdateDownloadResInfo.STATUS_UNZIP_ERR);
						Log.e(TAG, "结束解压，有错误发生。");
					}
					
					EventBus.getDefault().post(updateDownloadResInfo);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	
	}

	@Override
	public void status(int speed, int percent, int filcnt, String name) {

	}

	@Override
	public void error(String fileName, String err) {
		// Takes effect at the top of the unzip loop, so the zip after the failed one is never
		// extracted.
		isErrOccur = true;
		Log.e(TAG,"解压文件失败："+err);
	}

	@Override
	public void success(String fileName) {
		// Clearing the flag here means only an error on the most recent zip stops the loop.
		isErrOccur = false;
		Log.e(TAG,"解压文件成功："+fileName);
		fileName = FileUtils.getFileNameWithoutExtension(fileName);
		Context context = AppContext.getInstance();
		String oldVersion = SharedDataManager.crop().getSharedData(context).get(versionKey, "1.0");
		Log.e(TAG,"旧版本："+oldVersion);
		// Stores the zip's base name as the version, so "1.0.57.zip" records "1.0.57". The old
		// value, defaulting to "1.0", is read only for the log.
		Util.setVersion(versionKey, fileName);
	}

	/**
	 * Returns early when the connection status is 0. The request's response is handled on the
	 * calling thread: a 200 body is saved as subDevice/<lang>/<deviceId>/info.txt and passed to
	 * auxiliaryAuthorizationTip, and any exception from either step, including the
	 * RuntimeException that wraps a JSON error, is caught and ignored here.
	 */
	public static void getDeviceType(String deviceId, Context context) {
		 int net = NetworkUtil.getConnectionStatus(context.getApplicationContext());
		 if(net == 0){
			return;
		 }
		 try{
			 String server = ServerConf.getServerPath();
			 final String url = "ccdp/financial.do";
			 final Map<String, String> headMap = new HashMap<>();
			 final Map<String, String> params = new HashMap<>();
			 params.put("fn", "findAuxiDeciveInfo");
			 params.put("deviceId",deviceId);

			 final HttpResponse response = HttpUtils.doGet(server,url,"POST",headMap,params);

			 if (response==null){
				 return;
			 }

			 if(response.getStatusLine().getStatusCode() == 200){
				 String text = EntityUtils.toString(response.getEntity());
				 String lang = LanguageUtil.getServerInitZipLang(LanguageChange.getLanguage());
				 FileUtils.writeFile(FileUtils.combinePath(AppFolderDef.getPath("subDevice"),lang,deviceId,"info.txt"), text);
				 auxiliaryAuthorizationTip(text,context);
			 }
		 }catch (Exception ex){
			 ex.getMessage();
		 }
	}

	/**
	 * Acts only when context is a MainActivity and type is 3. A validDay of 0 shows an expiry
	 * dialog; any other value up to 7, negatives included, shows a toast with the days left. A
	 * JSON error is rethrown unchecked.
	 */
	public static void auxiliaryAuthorizationTip(String text,Context context){
		if(context instanceof MainActivity){
			//  type为3的时候代表是辅助账户
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(text);
				int type = (int) jsonObject.get("type");
				if (type == 3){
					long currentTimeMillis = System.currentTimeMillis();
					long unixTimestamp = jsonObject.getLong("updateTime");
					int validDay = (int) jsonObject.get("validDay");
					if(validDay == 0){
						showDialogAuxiliaryDateTip(context,((MainActivity)context).getResources().getString(R.string.string_auxiliary_authorization_has_expired, (String) jsonObject.get("hostDeviceName")));

					}else if (validDay <= 7){
						ToastUtil.showLongMessageCenter(context, ((MainActivity)context).getResources().getString(R.string.string_auxiliary_authorization_remaining_time, validDay, (String) jsonObject.get("hostDeviceName")));
					}
				}
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}


	}

	/**
	 * The context must be a MainActivity because of the cast. The dialog is built on the UI thread
	 * since callers such as getDeviceType may run elsewhere, and any button press just closes it.
	 */
	public static void showDialogAuxiliaryDateTip(Context context,String msg) {
		((MainActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDlg alertDlg = new AlertDlg(context);
				alertDlg.setCallback(new IDlgBtnSelCallback() {
					@Override
					public void dlgTapBtn(long l, int type, int which, String... value) {
						alertDlg.dismiss();
					}
				});
				alertDlg.setMsg(msg).show();
			}
		});

	}


	/**
	 * Delegates the cache clearing to WebViewHelper, passing null as its second argument.
	 */
	public static void clearTheCacheRegularly(Context context){
		WebViewHelper.clearWebViewCache(context,null);
	}



}
