/*
 * Client for a firmware update service. initialize builds the executor, file data store and HTTP
 * client, and it must run before any other call, because every method uses those fields. connect
 * posts the device description, lets deviceData check the reply and returns the update result
 * through ICallBack. downloadFirmware then streams the firmware URL held by deviceData into a file
 * after a free-space check. Only one of these sessions can run at a time through currentSession,
 * which stopSession cancels, while reportCollectedData posts collected data on the executor
 * through its own reportSession.
 */
package com.valvivia.gota.update;

import android.content.Context;
import android.os.StatFs;

import com.sdk.event.SessionEvent;
import com.sdk.event.SessionListener;
import com.sdk.http.HttpSession;
import com.sdk.http.HttpSession.HttpSessionEvent;
import com.sdk.util.CodecUtils;
import com.sdk.util.Logger;
import com.sdk.core.DataStore;
import com.sdk.core.DownloadTaskFactory;
import com.sdk.core.FileDataStore;
import com.sdk.core.HttpClient;
import com.sdk.core.TaskExecutor;
import com.sdk.core.ThreadExecutor;
import com.valvivia.gota.ICallBack;
import android.azw.azw.azw.azw_2.lqe_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public final class FirmwareUpdater {
	
	/**
	 * The base address can be replaced through the update.server system property; each endpoint
	 * path is appended to it.
	 */
	private static final String SERVER = System.getProperty("update.server", "http://api.iot.update-server.example");

	private Context context;
	
	TaskExecutor executor = null;
	DataStore dataStore = null;
	
	/**
	 * Source of the device description, firmware details, report state and collected data used to
	 * build every request; it is created in initialize.
	 */
	DeviceInfo2 deviceData = null;
	
	private HttpClient downloadManager = null;
	/**
	 * Non-null while a connect or a download runs. Both entry points refuse with error 1 while it
	 * is set, and the connect listener treats a null value at completion as a cancel.
	 */
	HttpSession currentSession = null;
	/**
	 * Tracked apart from currentSession, so a report can run alongside a connect or a download.
	 */
	HttpSession reportSession = null;
	
	
	public final void initialize(final Context context) {
		Logger.debug("rock impl create");

		this.context = context;
		
		executor = new ThreadExecutor();
		executor.init();
		dataStore = new FileDataStore();
		dataStore.init();

		downloadManager = new DownloadTaskFactory(null, dataStore, executor);
		downloadManager.init();
		
		deviceData = new DeviceInfo2(context);
	}
	
	/*	设置设备信息
	 * */
	public final void updateDeviceInfo(String id, String model, String swVers, String strLang, String tz) {
		deviceData.updateDeviceInfo(id, model, swVers, strLang, tz);
	}
	
	/**
	 * 添加额外的属性
	 */
	public final void addExtraInfo(HashMap<String, String> props) {
		if (props == null || props.isEmpty()) {
			return;
		}
		deviceData.addExtraInfo(props);
	}
	
	/*	向服务器请求固件更新信息
	 * */
	public final void connect(final ICallBack callBack) {
		if (currentSession != null) {
			Logger.debug("http session is running");
			callBack.onError(1);
			return;
		}
		
		currentSession = sendRequest(SERVER + "/api/iot/connect", deviceData.toJson().toString());
		currentSession.start();
		currentSession.getEvents().addListener(new SessionListener() {
			
			@Override
			public final void onEvent(Object body, SessionEvent event) {
				HttpSessionEvent e = (HttpSessionEvent)event;
				Logger.debug("State:" + e.getState());
				
				HttpSession session = e.getSession();
				// Every state other than done is forwarded to onDownloading as progress.
				if (e.getState() == HttpSession.STATE_DONE) {
					if (currentSession==null) {
						// user cancel the session
						Logger.debug("user cancel the session, do nothing");
						return;
					}
					// Cleared before the callbacks run, so a callback can start the next session
					// without getting error 1.
					currentSession = null;
					// Status 206 also counts as success. If checkFirmware accepts the parsed
					// reply, a report with reason 1 is queued before the result is delivered.
					if (session.getStatusCode() == 200 || session.getStatusCode() == 206) {
						if (deviceData.checkFirmware(parseResponse(session))){
							reportCollectedData(1);
						}
						callBack.onSuccess(deviceData.getUpdateResult(null));
					} else {
						Logger.warn("Status code : " + session.getStatusCode());
						// Integer division groups the codes: 404/100 = 4 gives onSuccess(null),
						// which means no result, while 302/100 = 3 gives error 2.
						if (session.getStatusCode()/100>3 ) {
							callBack.onSuccess(null);
						}else {
							callBack.onError(2);
						}
					}
				} else {
					callBack.onDownloading(session.getProgress());
				}
			}
		});
	}
	
	public final void stopSession(final boolean reportCollectedData) {
		// This does nothing when no session runs. Setting currentSession to null makes the connect
		// listener ignore any done event that follows the cancel.
		if (currentSession != null) {
			if(reportCollectedData) {
				reportCollectedData(2);
			}
			currentSession.cancel();
			currentSession = null;
		}
	}
	
	public final void downloadFirmware(final File file, final ICallBack callBack) {
		
		if (currentSession != null) {
			Logger.debug("http session is running");
			callBack.onError(1);
			return;
		}
		
		// Reason 3 is recorded and a report queued before the checks below, so the report is sent
		// even when the download is then refused.
		reportCollectedData(3);
		
		Logger.debug("start fw download");
		
		if (!deviceData.hasFirmwareInfo()) {
			Logger.warn("can not found frimware infomation");
			callBack.onError(1);
			return;
		}
		
		// Error 5 means the storage is too small; hasEnoughSpace keeps a 1 MiB margin.
		if ( !hasEnoughSpace(file, deviceData.getFirmwareSize()) ) {
			Logger.debug("not enough space for download");
			callBack.onError(5);
			return;
		}
		
		try {
			currentSession = downloadManager.download(deviceData.getFirmwareUrl(), file);
			currentSession.start();
			currentSession.getEvents().addListener(new DownloadListener(this, callBack));
		} catch (Exception e) {
			Logger.error(e);
			// Reset so that a failed start does not block later connect or download calls with
			// error 1.
			currentSession = null;
			callBack.onError(1);
			return;
		}
		
	}
	
	/**
	 * report collected data
	 */
	public final void reportCollectedData(final int reason) {

		// Reason 0 keeps the stored report state; it is used for the follow-up pass after a
		// successful upload.
		if(reason != 0){
			deviceData.setReportState(reason);
		}
	
		executor.execute(new Runnable() {
			
			@Override
			public void run() {

				// Runs on the executor; while one report is running, a new pass returns without
				// sending anything.
				if (reportSession != null) {
					Logger.debug("data report is running, do nothing");
					return;
				}
				
				Logger.debug("start report collected data");
				
				// usedKeys is passed to buildReport and later to clearCollectedData, so clearing
				// covers only what this pass recorded there.
				ArrayList<String> usedKeys = new ArrayList<String>();
				
				try {
					JSONObject reportData = deviceData.buildReport(usedKeys);
					// A null report means there is nothing to send.
					if (reportData == null) {
						reportSession = null;
						return;
					}
					HttpSession session = sendRequest(SERVER + "/api/iot/data", reportData.toString());
					if (reportSession != null) {
						Logger.debug("data report is running, do nothing");
						return;
					}
					reportSession = session;
					reportSession.setBackground(true);
					if (reportSession.getStatusCode() == 200) {
						JSONObject response = parseResponse(reportSession);
						// Data is cleared only when the reply parses and its status equals "ok";
						// any other reply keeps the data for the next report.
						if (response!=null && "ok".equals(response.get("status"))) {
							Logger.info("Clear collected data");
							deviceData.clearCollectedData(usedKeys);
						}
						
						reportSession = null;

						// After a successful upload another pass starts, and this repeats until
						// buildReport returns null or an upload does not return 200.
						reportCollectedData(0);
					} else {
						reportSession = null;
					}
					
				} catch (Exception e) {
					Logger.error(e);
					
					reportSession = null;
				}
			
			}
			
		});
		
	}
	
	public final void setSalesData(Object content) {

		if (content == null) {
			Logger.warn("init error");
			return;
		}
		
		JSONObject data = null;
		// Accepts either a string, passed through lqe_2.c, or a ready JSONObject; any other type
		// leaves data null and is rejected.
		if (content instanceof String) {
			data = lqe_2.c((String) content);
		} else if (content instanceof JSONObject) {
			data = (JSONObject) content;
		}
		
		if (data == null) {
			Logger.warn("sales data is invalid");
			return;
		}
		deviceData.setSalesData(data);
	}
	
	
	final HttpSession sendRequest(String url, String body) {
		ByteArrayEntity postBody = null;
		try {
			// The body is encoded with CodecUtils.StringCodec before posting, and the log shows
			// the raw byte length next to the encoded length.
			postBody = new ByteArrayEntity(CodecUtils.StringCodec.encode(body));
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.info(url+"("+body.getBytes().length+" ==> "+postBody.getContentLength()+")");
		return downloadManager.post(url, 
				new Header[]{new BasicHeader("Content-Type", "application/cj")}, 
				postBody);
	}
	
	
	static JSONObject parseResponse(HttpSession session) {
		JSONObject json = null;
		try {
			// The decoding matches the encoding in sendRequest. Any failure is logged and gives
			// null, which checkFirmware and the report check receive as is.
			String strJson = CodecUtils.StringCodec.decode(session.getBody());
			Logger.debug(strJson);
			json = lqe_2.c(strJson);
		} catch (Exception e) {
			Logger.error(e);
		} 		
		return json;
	}
	
	
	final boolean hasEnoughSpace(final File file, final long size) {
		// A null file skips the check and counts as enough space.
		if (file == null) return true;
		
		String pathStr = file.getParent();  
		StatFs statFs = new StatFs(pathStr );  
		long blockSize = statFs.getBlockSize();  
		long availableBlocks = statFs.getAvailableBlocks();  
		long availableSpace = (availableBlocks * blockSize);  
		Logger.debug(pathStr+"::"+"Free Package Storage Size(byte):" + availableSpace);
  
		// The file needs its size plus 1 MiB of room. For example, 50 MiB free and a 49 MiB
		// firmware gives 50 - 49 - 1 = 0, which is rejected.
		if( (availableSpace - size - 1024 * 1024) <= 0 ){  
			return false;  
		}
		
		return true;
	}
	
	
	/**
     * 计算传进去的文件的MD5
     */
    public static String computeMd5(File file){
    	try{
    	MessageDigest digest = MessageDigest.getInstance("MD5");
    	InputStream inputStream = new FileInputStream(file);
    	// The file is read in 1 KB chunks into the digest, and the stream closes in finally even
    	// when a read throws.
    	try{
    	byte[] buffer = new byte[1024];
    	int len = 0;
    	while((len = inputStream.read(buffer)) > 0){
	    	//该对象通过使用 update（）方法处理数据
    		digest.update(buffer, 0, len);
    	}
    	}finally{
    	//关闭流
    	inputStream.close();
    	}
    	//完成哈希计算，得到result
    	byte[] result = digest.digest();
	    	//拼装MD5值
    	String sb = new String();
	    	for(int i =0;i<result.length;i++){
	    		// Masking turns the signed byte into 0..255, and values up to 0x0F get a leading
	    		// zero. For example, 0x0A becomes "0A" after upper-casing, so the result always
	    		// has 32 characters.
	    		int num = result[i] & 0xff;
		    	if(num <= 0x0F){
		    		sb += "0";
		    	}
		    	sb += Integer.toHexString(num);
	    	}
	    	//返回转换为大写形式
	    	return sb.toUpperCase();
    	} catch (FileNotFoundException e) {
    	e.printStackTrace();
    	} catch (IOException e) {
    	e.printStackTrace();
    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	// Any missing-file, I/O or algorithm failure is printed and returns an empty string
    	// instead of throwing.
    	return "";
    }
	
	
}
