/*
 * Keeps one shared manager that links the app to a vehicle's Bluetooth LE module and to a backend
 * that issues keys and permissions. `init` registers the broadcast receivers, binds the GATT and
 * scan services, starts a heartbeat thread and takes a partial wake lock. `requestConnection` then
 * starts a scan. `onRssiSample` connects once enough strong samples arrive, and
 * `discoverCharacteristics` finds the write and notify channels. Incoming hex frames go through
 * `handleNotification`, `parseAuthFrame` and `handleCarStatus`, which decode car state, post
 * result codes to the current `replyHandler` or start follow-up server requests. Every signed
 * request reuses the `params` map: it is cleared and filled with an empty sign, signed with
 * `signSecret`, and sent with the body encrypted under the stored `checkCode`.
 */
package com.dorvavel.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dorvavel.Utils.BluetoothConnectActivityReceiver;
import com.dorvavel.Utils.BluetoothPairUtils;
import com.dorvavel.Utils.CommandUtils;
import com.dorvavel.Utils.CryptoUtils;
import com.dorvavel.Utils.FileUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.Utils.RequestBuilder;
import com.dorvavel.Utils.SdkContext;
import com.dorvavel.Utils.SignUtils;
import com.dorvavel.Utils.TeaCipher;
import com.dorvavel.Utils.ToastUtils;
import com.dorvavel.ble.GattUuids;
import com.dorvavel.bean.CarState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most fields are public and mutable because the receiver, task and callback objects below are
 * constructed with this instance and read or change its state from outside.
 */
public class BleVehicleManager {
	public Context context;
	/**
	 * Filled lazily by `getInstance`; being public and non-final, it can also be replaced from
	 * outside.
	 */
	public static BleVehicleManager instance;
	public com.dorvavel.Interface.CarStateCallback carStateListener;
	public com.dorvavel.Interface.ConnectionListener statusListener;
	public BluetoothAdapter bluetoothAdapter;
	public com.dorvavel.Interface.ProgressListener listener;
	public BluetoothService bluetoothService;
	public ScanService scanService;
	public BluetoothGattService gattService;
	/**
	 * Set by `discoverCharacteristics` and nulled by `clearCharacteristics`; `sendBytes` writes
	 * nothing while `writeCharacteristic` is null.
	 */
	public BluetoothGattCharacteristic indicateCharacteristic, readCharacteristic,
			writeCharacteristic, notifyCharacteristic;
	/**
	 * Evaluated once when the class is loaded, before any instance exists.
	 */
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * Advanced by `genKeyWithHandler` through 0..14 and then back to 0, so it takes 15 distinct
	 * values.
	 */
	public int sequence;
	/**
	 * Last zone frame chosen by `checkRssiThresholds`; when non-empty it must be at least 22
	 * characters, because characters 20–22 are read as the zone code.
	 */
	public String currentCommand = "";
	public ArrayList deviceList = new ArrayList<>();
	public ArrayList recordList = new ArrayList<>();
	public SimpleDateFormat logDateFormat = new SimpleDateFormat("");
	public SimpleDateFormat timestampFormat = new SimpleDateFormat("");
	public boolean enabledFlag = false;
	/**
	 * Entries 2–7 and 11 are compared with `CarState.getArmingFailed()`, and entries 0 and 1 with
	 * `getAlarmMode()`, in `dispatchArmingState`; the array position decides which reply code is
	 * posted.
	 */
	public String[] armingFailedMessages = {"", "",
			"\u8bbe\u9632\u5931\u6548_\u5de6\u524d\u8f66\u95e8\u5f00",
			"\u8bbe\u9632\u5931\u6548_\u53f3\u524d\u8f66\u95e8\u5f00",
			"\u8bbe\u9632\u5931\u6548_\u5de6\u540e\u8f66\u95e8\u5f00",
			"\u8bbe\u9632\u5931\u6548_\u53f3\u540e\u8f66\u95e8\u5f00",
			"\u8bbe\u9632\u5931\u6548_\u540e\u5907\u95e8\u5f00", "\u8bbe\u9632\u5931\u6548_\u524d\u8231\u95e8\u5f00",
			"\u8bbe\u9632\u5931\u8d25_\u5f53\u524d\u8f66\u8f86\u4e3a\u89e3\u9632\u72b6\u6001",
			"", "",
			"\u8bbe\u9632\u5931\u6548_\u7535\u6e90\u4e0d\u5de5\u4f5c\u4e8eOFF"};
	public int stateCode = 0;
	public String bluetoothAddress = "";
	/**
	 * Starts as the lock-zone heartbeat frame; `checkRssiThresholds` and `beginConnection` replace
	 * it later.
	 */
	public String currentFrame = CarStatusManager.getInstance().lockZoneHeartbeatFrame();
	/**
	 * While non-zero, `checkRssiThresholds` leaves the zone frame alone; `beginConnection` sets it
	 * to 1.
	 */
	public int sendCount = 0;
	public int level1Count = 0;
	public int level2Count = 0;
	public int level3Count = 0;
	public int strongCount = 0;
	/**
	 * Number of net samples a band needs in `checkRssiThresholds` before its zone frame is chosen.
	 */
	public int level1Threshold = 5;
	public int level2Threshold = 5;
	public int level3Threshold = 5;
	public int strongThreshold = 5;
	public int strongRssi = -45;
	/**
	 * Band edges in dBm: a sample above -50 counts for band 1, from -50 down to just above -90 for
	 * band 2, and -90 or below for band 3.
	 */
	public int level1Rssi = -50;
	public int level3Rssi = -90;
	/**
	 * `onRssiSample` counts a sample as strong at -83 or above and connects after `lockThreshold`
	 * net strong samples.
	 */
	public int minRssi = -83;
	public int lockThreshold = 5;
	public String extraInfo = "";
	/**
	 * Set together by `updateStateFlags`, so at most one of them is true after any call to it.
	 */
	public boolean unlockPending = false;
	public boolean lockPending = false;
	public boolean trunkPending = false;
	public boolean deviceFound = false;
	public boolean scanning = false;
	public boolean autoReconnect = true;
	public boolean pairing = false;
	/**
	 * Registered in `init` for adapter state changes and pairing requests, at the highest filter
	 * priority.
	 */
	public BluetoothConnectActivityReceiver connectReceiver = new BluetoothConnectActivityReceiver();
	BluetoothDevice remoteDevice = null;
	public String randomStr = "";
	public String transactionId = "";
	public String timestamp = "";
	public String sign = "";
	public String phone = "";
	public String body = "";
	public String signSecret = "";
	public String appId = "";
	/**
	 * One map shared by every signed request; each builder clears it first so keys from an earlier
	 * request cannot enter the new signature.
	 */
	private Map params = new HashMap<>();
	/**
	 * `dispatchArmingState` reports an arm or disarm result only while the matching flag is set;
	 * `genKey` clears both.
	 */
	boolean awaitingArmAck = false;
	boolean awaitingDisarmAck = false;
	String pendingData = "";
	/**
	 * This and the other field `Handler`s are created with the no-argument constructor, so the
	 * first `getInstance` call has to run on a thread with a `Looper`. Several entry points
	 * replace `replyHandler`, and later asynchronous results go to whichever handler was set last.
	 */
	Handler replyHandler = new Handler();
	public Handler timeoutHandler = new Handler();
	/**
	 * A latch so the "cannot bind" result (code 12) is posted once per session; `disconnect`
	 * clears it.
	 */
	Boolean notBindable = false;
	public int authStep = 0;
	public boolean debugLog = false;
	public long retryDelay = 2000L;
	public Handler delayHandler = new Handler();
	/**
	 * Delay in ms before `ConnectTimeoutTask` runs after pairing is started in `connectDevice`.
	 */
	public long pairTimeout = 10000L;
	public boolean pairRequested = false;
	public boolean pairFinished = false;
	boolean reconnecting = false;
	/**
	 * These helpers all receive this manager, so they act on the same singleton state.
	 */
	private BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	private Runnable heartbeatTask = new HeartbeatTask(this);
	public ServiceConnection bluetoothServiceConnection = new BluetoothServiceConnection(this);
	public ServiceConnection scanServiceConnection = new BleServiceConnection(this);
	public BroadcastReceiver gattReceiver = new BluetoothEventReceiver(this);
	/**
	 * Guards `beginConnection` against restarting; it is cleared by `login`, `disconnect` and by
	 * `parseAuthFrame` when the three-frame set is incomplete.
	 */
	public boolean bindingInProgress = false;
	/**
	 * One-shot gate for `onRssiSample`: it goes false when a connect attempt starts, and only
	 * `disconnect` or `login` set it true again.
	 */
	public boolean readyToConnect = true;
	String addressList = "";
	Runnable armTimeoutTask = new ArmTimeoutTask(this);
	Runnable disarmTimeoutTask = new DisarmTimeoutTask(this);
	Runnable bindTimeoutTask = new BindTimeoutTask(this);
	/**
	 * Decrypted auth frames collected by `parseAuthFrame`; `lastFrame` keeps the last third frame
	 * handled so a repeated notification does not start the lookup twice.
	 */
	private String firstFrame = "";
	private String secondFrame = "";
	private String thirdFrame = "";
	String lastFrame = "";
	/**
	 * Casts each byte straight to a char, so only values 0–127 map to the matching ASCII
	 * character. For example {0x41, 0x42} gives "AB", while a negative byte such as 0x80 is
	 * sign-extended to char 0xFF80.
	 */
	public static String bytesToString(byte[] bytes)
	{
		String result = "";
		for (byte b : bytes)
		{
			result += (char) (b);
		}
		return result;
	}
    /**
     * Asks the server for a command for the given bind number and auth code. The reply goes to
     * `Cmd0805Callback` with `keyType` and `handler`. Any exception while building is only
     * printed, so the handler then gets no message.
     */
    final void requestGenCmd(String bindNo, final String authCode, final Handler handler, final int keyType)
    {
        try{
            JSONObject jsonObject = new JSONObject();
            String random = CommandUtils.randomAlphanumeric(32);
            String transId = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
            String time = timestampFormat.format(System.currentTimeMillis());
            String userPhone = PrefsUtils.getValue(context, "phone", "").toString();
            // The body is the tail of a JSON object that ends with the stored token and a closing
            // brace; it is signed in plain form and sent encrypted.
            String requestBody = "".concat(bindNo).concat("\",\"authCode\": \"").concat(authCode).concat("\",\"token\": \"")
                    .concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\"}");
            if (!params.isEmpty()){
                params.clear();
            }
            params.put("transationid", transId);
            params.put("timestamp", time);
            params.put("randomstr", random);
            params.put("appId", appId);
            // The sign slot is present but empty while the signature is computed, so the signature
            // covers every other field.
            params.put("sign","");
            params.put("phone", PrefsUtils.getValue(context, "phone", "").toString());
            params.put("body", requestBody);
            //拼接sign
            String signature = SignUtils.buildSignature(params,signSecret);
            jsonObject.put("transationid", transId);
            jsonObject.put("timestamp", time);
            jsonObject.put("randomstr", random);
            jsonObject.put("appId", appId);
            jsonObject.put("phone", userPhone);
            jsonObject.put("sign",signature);
            // The same plain body that was signed is encrypted with the stored `checkCode`; the
            // server receives only the ciphertext.
            jsonObject.put("body", CryptoUtils.encrypt(
                    PrefsUtils.getValue(context, "checkCode", "").toString(),
                    requestBody));
            CommandUtils.postJson(jsonObject.toJSONString(), PrefsUtils.getValue(context, "hostAddress", "").toString() + "/bt/permission/genCmd", new Cmd0805Callback(this, keyType, handler));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads two characters per output byte, so an odd final character is dropped. For example
     * "1A2F" gives {0x1A, 0x2F}. A non-hex character makes `Byte.decode` throw
     * `NumberFormatException`.
     */
    public static byte[] hexToBytes(String src){
        byte[] result = new byte[(src.length() / 2)];
        byte[] b2 = src.getBytes();
        for (int i = 0; i < result.length; i++)
        {
            // `i << 1` is the index of the high-nibble character for output byte i.
            int i2 = i << 1;
            result[i] = combineHexNibbles(b2[i2], b2[i2 + 1]);
        }
        return result;
    }

    /**
     * Decodes each ASCII hex digit to 0–15 and places the first in the high nibble. For example
     * 'A','F' gives 10 << 4 = 0xA0, and 0xA0 ^ 0x0F = 0xAF; XOR acts as OR here because the two
     * nibbles never overlap.
     */
    public static byte combineHexNibbles(byte val1, byte val2){
        byte b1 = (byte)(Byte.decode("0x"+new String(new byte[]{val1})).byteValue() << 4);
        byte b2 = Byte.decode("0x"+new String(new byte[]{val2})).byteValue();
        return (byte)(b1 ^ b2);
    }
    /**
     * Clears the stored vehicle list before the request so that stale entries are gone even if the
     * request fails. Unlike the builders that use locals, it writes the shared `randomStr`,
     * `transactionId`, `timestamp`, `body` and `sign` fields. `parseAuthFrame` calls it with the
     * bind number rebuilt from the three auth frames.
     */
    public void queryVehicleList(String bindNo,Handler handler){
        //设置储存车辆控车碟片实体对象集合   为空
        ArrayList list = new ArrayList<>();
        list.clear();
        PrefsUtils.saveList(context,"vehiclelist",list);
        try{
            JSONObject jsonObject = new JSONObject();
            randomStr = CommandUtils.randomAlphanumeric(32);
            transactionId = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
            timestamp = timestampFormat.format(System.currentTimeMillis());
            // The body carries the current `bluetoothAddress`, so that field must already hold the
            // connected device's address.
            body = "".concat(bindNo).concat("").concat(PrefsUtils.getValue(context, "", "").toString()).concat("\",\"token\": \"").concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\",\"btAddress\": \"").concat(bluetoothAddress).concat("\"}");
            if (!params.isEmpty()){
                params.clear();
            }
            params.put("transationid", transactionId);
            params.put("timestamp", timestamp);
            params.put("randomstr", randomStr);
            params.put("appId", appId);
            params.put("sign","");
            params.put("phone", phone);
            params.put("body", body);
            //拼接sign
            sign= SignUtils.buildSignature(params,signSecret);
            jsonObject.put("transationid", transactionId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("randomstr", randomStr);
            jsonObject.put("appId", appId);
            jsonObject.put("phone", phone);
            jsonObject.put("sign",sign);

            jsonObject.put("body", CryptoUtils.encrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), body));
            if (debugLog)
                FileUtils.writeLog("BindBleVehicle:参数:"+jsonObject.toJSONString()+":"+logDateFormat.format(new Date()));
            // The result is reported through `BindVehicleCallback` on the given handler.
            CommandUtils.postJson(jsonObject.toJSONString(), PrefsUtils.getValue(context, "hostAddress", "") + "", new BindVehicleCallback(this, handler));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Posts code 3 with an empty message and sends nothing when no token is stored.
     */
    public void queryBindList(String baseUrl, String searchKey, Handler handler) {
        if (PrefsUtils.getValue(context, "token", "").toString().equals("")) {
            postResult(handler, 3, "");
            return;
        }
        CommandUtils.postJson(RequestBuilder.buildRequest(phone, PrefsUtils.getValue(context, "token", "").toString(), PrefsUtils.getValue(context, "checkCode", "").toString()).toJSONString(), baseUrl.concat("/bt/key/queryBindLists"), new BindCheckCallback(this, searchKey, handler));
    }
    /**
     * Resets the scan, binding and frame-dedup state and clears the stored address list and host
     * before the login request, so later calls see empty values until new ones are stored.
     * `LoginCallback` receives the credentials, base URL, device id and app id to finish the work.
     */
    public void login(final String phoneStr, String passwordStr, String appIdStr, final String baseUrl, final Handler handler) {
        if (debugLog)
            FileUtils.writeLog("login:SDK登录开始登录"+logDateFormat.format(new Date()));
        authStep = 2;
        bindingInProgress = false;
        pairing = false;
        scanning = false;
        phone = phoneStr;
        firstFrame = "";
        secondFrame = "";
        thirdFrame = "";
        lastWriteResult = "";
        lastFrame = "";
        readyToConnect = true;
        PrefsUtils.putValue(context,"address_list", "", "String");
        PrefsUtils.putValue(context,"hostAddress", "", "String");
        String deviceId = CommandUtils.getDeviceId(context);
        if (debugLog)
            FileUtils.writeLog("".concat(RequestBuilder.buildRegisterRequest(phoneStr, deviceId, appIdStr, passwordStr).toJSONString()).concat("").concat(baseUrl).concat(":").concat(logDateFormat.format(new Date())));
        // The register request is built here again rather than reused from the log line above.
        CommandUtils.postJson(RequestBuilder.buildRegisterRequest(phoneStr, deviceId, appIdStr, passwordStr).toJSONString(), baseUrl.concat("/bt/user/sdkLogin"), new LoginCallback(this, passwordStr, phoneStr, baseUrl, deviceId, appIdStr, handler));
    }
	/**
	 * Wraps the code and text in a new `Message` and sends it to the handler's queue. The handler
	 * must be non-null.
	 */
	public void postResult(Handler handler, int what, String message)
	{
		Message msg = new Message();
		msg.obj = message;
		msg.what = what;
		handler.sendMessage(msg);
	}
    /**
     * Clears the stored binding, auth code, write-success flag and addresses, then disconnects.
     * Resetting `lastFrame` lets the same third auth frame be handled again on a later bind.
     */
    public void unbind() {
        if (debugLog)
            FileUtils.writeLog("unBind:h5解绑蓝牙:" + "bindNo:" + PrefsUtils.getValue(context, "bindNo", "").toString() + ":" + PrefsUtils.getValue(context, "btAddress", "").toString()+";"+logDateFormat.format(new Date()));
        PrefsUtils.putValue(context, "bindNo", "", "String");
        PrefsUtils.putValue(context, "authCode", "", "String");
        PrefsUtils.putValue(context, "isSucessWriteInfo", "", "String");
        PrefsUtils.putValue(context,"address_list", "", "String");
        PrefsUtils.putValue(context, "bluetoothaddress", "", "String");
        disconnect();
        this.lastFrame = "";
    }
    /**
     * An exception from the service's disconnect is printed and swallowed, so the flag resets
     * below still run.
     */
    public void disconnect() {
        if (debugLog)
            FileUtils.writeLog("disconnect():主动断开连接动作:"+logDateFormat.format(new Date()));
        try {
            if (bluetoothService != null) {
                bluetoothService.disconnect();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Turning off auto-reconnect and clearing `busy` and `scanning` lets `startScan` scan
        // again; `readyToConnect` re-arms `onRssiSample`.
        autoReconnect = false;
        notBindable = false;
        bindingInProgress = false;
        busy = false;
        readyToConnect = true;
        scanning = false;
        if (scanService != null) {
            scanService.scanLeDevice(false);
        }
    }
	// 每次最多写入19字节
	public void sendBytes(byte[] value, String key) throws InterruptedException
	{
		// A 45-byte value goes out as 19, 19 and 7 bytes, each written right after the previous
		// one without waiting for a write callback. An empty array writes nothing. If the
		// characteristic or service is null, the chunks are still cut but silently dropped.
		int i = value.length;
		int offset = 0;
		while (i > 0)
		{
			byte[] data;
			if (i > 19)
			{
				data = new byte[19];
				System.arraycopy(value, offset, data, 0, 19);
				i -= 19;
				offset += 19;
			}
			else
			{
				data = new byte[i];
				System.arraycopy(value, offset, data, 0, i);
				// Sets the remainder to zero, which ends the loop after this final chunk.
				i -= i;
			}
			if (writeCharacteristic != null && bluetoothService != null)
			{
				writeCharacteristic.setValue(data);
				bluetoothService.writeCharacteristic(writeCharacteristic);
			}
		}
	}
    /**
     * Grants a user access for a time window. With no stored token it posts code 3 and returns;
     * otherwise it sends a signed, encrypted request to `/bt/permission/grant` and
     * `ValidAuthCallback` reports through the handler.
     */
    public void grantPermission(String bindNo, String authCode, String phoneString,String userType, Long start, Long end, String baseUrl, Handler handler) {
        boolean noToken = PrefsUtils.getValue(context, "token", "").toString().equals("");
            if (noToken) {
                postResult(handler, 3, "");
                return;
            }
        try{
            JSONObject jsonObject = new JSONObject();
            String random = CommandUtils.randomAlphanumeric(32);
            String transId = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
            String time = timestampFormat.format(System.currentTimeMillis());
            String userPhone = PrefsUtils.getValue(context, "phone", "").toString();
            // `start` and `end` are written with string concatenation, so their decimal values (or
            // "null") go into the JSON text.
            String requestBody = "".concat(bindNo).concat("").concat(authCode).concat("\",\"userPhone\":\"").concat(phoneString).concat("\",\"userType\":\"").concat(userType).concat("\",\"startTime\":\"").concat(""+start).concat("\",\"expireTime\":\"").concat(""+end).concat("\",\"token\":\"").concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\"}");
            if (!params.isEmpty()){
                params.clear();
            }
            params.put("transationid", transId);
            params.put("timestamp", time);
            params.put("randomstr", random);
            params.put("appId", appId);
            params.put("sign", "");
            params.put("phone", PrefsUtils.getValue(context, "phone", "").toString());
            params.put("body", requestBody);
            //拼接sign
            String signature = SignUtils.buildSignature(params, signSecret);

            jsonObject.put("transationid", transId);
            jsonObject.put("timestamp", time);
            jsonObject.put("randomstr", random);
            jsonObject.put("appId", appId);
            jsonObject.put("phone", userPhone);
            jsonObject.put("sign", signature);
            jsonObject.put("body", CryptoUtils.encrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), requestBody));

            CommandUtils.postJson(jsonObject.toJSONString(), baseUrl + "/bt/permission/grant", new ValidAuthCallback(this, handler));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same token check and code 3 as `grantPermission`. It builds the body in the shared `body`
     * field while `phone` and `timestamp` here are locals that hide the fields. The request goes
     * to `/bt/permission/revoke` with `ReleaseAuthCallback`.
     */
    public void revokePermission(String bindNo, String authCode, String userPhone, String baseUrl, Handler handler) {
        if (PrefsUtils.getValue(context, "token", "").toString().equals("")) {
            postResult(handler, 3, "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            String random = CommandUtils.randomAlphanumeric(32);
            String transationid = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
            String timestamp = timestampFormat.format(System.currentTimeMillis());
            String phone = PrefsUtils.getValue(context, "phone", "").toString();
            body = "".concat(bindNo).concat("").concat(authCode).concat("\",\"userPhone\":\"").concat(userPhone).concat("\",\"token\":\"").concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\"}");
            if (!params.isEmpty()){
                params.clear();
            }
            params.put("transationid", transationid);
            params.put("timestamp", timestamp);
            params.put("randomstr", random);
            params.put("appId", appId);
            params.put("sign", "");
            params.put("phone", PrefsUtils.getValue(context, "phone", "").toString());
            params.put("body", body);
            //拼接sign
            String signature = SignUtils.buildSignature(params, signSecret);

            jsonObject.put("transationid", transationid);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("randomstr", random);
            jsonObject.put("appId", appId);
            jsonObject.put("phone", phone);
            jsonObject.put("sign", signature);
            jsonObject.put("body", CryptoUtils.encrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), body));

            if (debugLog)
                FileUtils.writeLog("releaseAuthBLE:参数:"+jsonObject.toJSONString()+":"+logDateFormat.format(new Date()));
            CommandUtils.postJson(jsonObject.toJSONString(), baseUrl + "/bt/permission/revoke", new ReleaseAuthCallback(this, handler));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
	/**
	 * Starts a scan only when none is running and no link is `busy`; `busy` is set once
	 * notifications are enabled and cleared by `disconnect`. `scanService` must already be set
	 * when this runs.
	 */
	public void startScan()
	{
		if (!scanning)
		{
			if (!busy)
			{
				scanning = true;
				scanService.scanLeDevice(true);
				if (debugLog)
					FileUtils.writeLog("connect(String bleAddress):开始扫描"+logDateFormat.format(new Date()));
			}
		}
		else
		{
			// A second request while a scan is running only shows a toast.
			Toast.makeText(context,
					"",
					Toast.LENGTH_SHORT).show();
		}
	}
    /**
     * Replaced by each decoded status frame; the listener and `dispatchArmingState` read it.
     */
    public CarState carState = new CarState();
	/**
	 * Clearing both await flags first means a late status frame from an earlier command cannot be
	 * reported as this command's result. The request uses only stored preferences, and
	 * `KeyRequestCallback` gets `keyType`.
	 */
	public void genKey(int keyType){
		awaitingArmAck = false;
		awaitingDisarmAck = false;
        CommandUtils.postJson(RequestBuilder.buildExtendedRequest(PrefsUtils.getValue(context, "phone", "").toString(), PrefsUtils.getValue(context, "checkCode", "").toString(), PrefsUtils.getValue(context, "token", "").toString(), PrefsUtils.getValue(context, "bindNo", "").toString(), PrefsUtils.getValue(context, "authCode", "").toString()).toJSONString(), PrefsUtils.getValue(context, "hostAddress", "").toString().concat("/bt/key/genKey"), new KeyRequestCallback(this, keyType));
	}
	/**
	 * Calls the same `genKey` endpoint from stored preferences but reports through
	 * `RequestKeyCallback` on the given handler, and leaves the await flags untouched.
	 */
	public void genKeyAsync(String bindNo,final Handler handler){
        CommandUtils.postJson(RequestBuilder.buildExtendedRequest(PrefsUtils.getValue(context, "phone","").toString(), PrefsUtils.getValue(context, "checkCode", "").toString(), PrefsUtils.getValue(context, "token", "").toString(), PrefsUtils.getValue(context, "bindNo", "").toString(), PrefsUtils.getValue(context, "authCode", "").toString()).toJSONString(), PrefsUtils.getValue(context, "hostAddress", "").toString().concat("/bt/key/genKey"), new RequestKeyCallback(this, handler));

	}
	/**
	 * Unlike `queryBindList`, it does not check for a token before posting.
	 */
	public void queryBindListsByHost(String urlStr,final Handler handler){
		if (debugLog)
			FileUtils.writeLog("".concat(RequestBuilder.buildRequest(phone, PrefsUtils.getValue(context, "token", "").toString(), PrefsUtils.getValue(context, "checkCode", "").toString()).toJSONString()).concat(":").concat(logDateFormat.format(new Date())));
		CommandUtils.postJson(RequestBuilder.buildRequest(phone, PrefsUtils.getValue(context, "token", "").toString(), PrefsUtils.getValue(context, "checkCode", "").toString()).toJSONString(), urlStr + "/bt/key/queryBindLists", new BindListCallback(this, urlStr, handler));
	}
    /**
     * `replyHandler` is replaced before the token check, so later asynchronous results go to this
     * handler even when this call returns early. A missing token is reported as code 9, not 3.
     */
    public void queryBtList(String bindNo,String btid,Handler handler){
		authStep = 2;
		// The handler is kept for results that arrive after the request, not just for this reply.
		replyHandler = handler;
		boolean noToken = PrefsUtils.getValue(context, "token", "").toString().equals("");
		if(noToken){
			postResult(handler,9, "");
			return;
		}
		try {
			randomStr = CommandUtils.randomAlphanumeric(32);
			transactionId = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
			timestamp = timestampFormat.format(System.currentTimeMillis());
			body = "".concat(bindNo).concat("\",\"token\": \"").concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\"}");
			if (!params.isEmpty()){
				params.clear();
			}
			params.put("transationid", transactionId);
			params.put("timestamp", timestamp);
			params.put("randomstr", randomStr);
			params.put("appId", appId);
			params.put("sign", "");
			params.put("phone", PrefsUtils.getValue(context, "phone", "").toString());
			params.put("body", body);
			//拼接sign
			sign = SignUtils.buildSignature(params,signSecret);
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("transationid", transactionId);
			jSONObject.put("timestamp", timestamp);
			jSONObject.put("randomstr", randomStr);
			jSONObject.put("appId", appId);
			jSONObject.put("phone", phone);
			jSONObject.put("sign", sign);
			jSONObject.put("body", CryptoUtils.encrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), body));
			CommandUtils.postJson(jSONObject.toJSONString(), PrefsUtils.getValue(context, "hostAddress", "") + "/bt/key/queryBtList", new DeviceInfoCallback(this, bindNo, handler));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * Must run before the other calls, because it sets `context` and binds both services that
	 * scanning, connecting and writing depend on. Each call registers the receivers again and
	 * starts another heartbeat thread.
	 */
	public void init(Context context,int rawId){
		SdkContext.getInstance().init(context);
		this.context = context;
		// `connectReceiver` listens for adapter on/off changes and pairing requests.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// The highest priority lets this receiver run before lower-priority receivers of an
		// ordered pairing broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(connectReceiver, filter);
		Intent gattServiceIntent = new Intent(context, BluetoothService.class);
		context.bindService(gattServiceIntent, bluetoothServiceConnection, Context.BIND_AUTO_CREATE);
		// The overload that takes an export flag exists from API 33; there the GATT receiver is
		// registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(gattReceiver, createGattFilter(), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(gattReceiver, createGattFilter());
		}
		Intent scanServiceIntent = new Intent(context, ScanService.class);
		context.bindService(scanServiceIntent, scanServiceConnection, Context.BIND_AUTO_CREATE);
		// The heartbeat runs on its own thread, not on the caller's looper.
		final Thread heartBeatThread = new Thread(heartbeatTask);
		heartBeatThread.start();
		// A `rawId` of 0 means no looping sound is played.
		if (rawId != 0)
		{
			mediaPlayer = MediaPlayer.create(context, rawId);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
		// The null check keeps repeated `init` calls from taking a second lock; the lock is
		// acquired without a timeout.
		if (wakeLock == null)
		{
			PowerManager powerManager = (PowerManager) this.context
					.getSystemService(Context.POWER_SERVICE);
			String tag = this.getClass().getCanonicalName();
			wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
			if (wakeLock != null){
				wakeLock.acquire();
			}
		}
	}
    /**
     * Stores the progress listener in `listener`, not `statusListener`.
     */
    public void setConnectionListener(com.dorvavel.Interface.ProgressListener listener) {
        this.listener = listener;
    }
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized BleVehicleManager getInstance() {
        if (instance == null) {
            instance = new BleVehicleManager();
        }
        return instance;
    }
	/**
	 * Converts with `CommandUtils.hexToBytes`, not the local `hexToBytes`, and then writes the
	 * bytes in 19-byte chunks.
	 */
	public void handleHexData(String hex)
	{
		try
		{
			sendBytes(CommandUtils.hexToBytes(hex), hex);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Checks the branches in order and acts only on the first match, posting one code per status
	 * frame. Arming failures at entries 2–7 map to codes 3–8 and entry 11 maps to code 13; alarm
	 * mode matching entry 0 gives code 1 and entry 1 gives code 2. For example, a failure equal to
	 * entry 4 posts code 5. Each report cancels the pending `timeoutHandler` message 0 and clears
	 * the await flag, so a repeated frame is not reported twice.
	 */
	public void dispatchArmingState(){
		if (armingFailedMessages[2].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
				replyHandler.sendEmptyMessage(3);
				awaitingArmAck = false;
                timeoutHandler.removeMessages(0);
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[2]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[3].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(4);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[3]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[4].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(5);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[4]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[5].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(6);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[5]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[6].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
				replyHandler.sendEmptyMessage(7);
                timeoutHandler.removeMessages(0);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[6]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[7].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(8);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog("getCarStatus1:"+armingFailedMessages[7]+":"+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[11].equals(carState.getArmingFailed()))
		{
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(13);
				awaitingArmAck = false;
			}
		}
		else if (armingFailedMessages[0].equals(carState.getAlarmMode()))
		{
			// An arm success also needs `awaitingArmAck`; the disarm branch below checks
			// `awaitingDisarmAck` instead.
			if (awaitingArmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(1);
				awaitingArmAck = false;
				if (debugLog)
					FileUtils.writeLog(""+logDateFormat.format(new Date()));
			}
		}
		else if (armingFailedMessages[1].equals(carState.getAlarmMode()))
		{
			if (awaitingDisarmAck)
			{
                timeoutHandler.removeMessages(0);
				replyHandler.sendEmptyMessage(2);
				awaitingDisarmAck = false;
				if (debugLog)
					FileUtils.writeLog(""+logDateFormat.format(new Date()));
			}
		}
	}
	/**
	 * Handles write-result frames and PEPS status frames arriving as hex strings from the notify
	 * channel. A frame has to be at least 18 characters long, or the substrings throw.
	 */
	public void handleNotification(String value){
		if (value.contains("0805")) {
			// The 16 hex characters just before the last two are the encrypted 8-byte block. For a
			// 32-character value that is characters 14–30.
			byte[] bAfterDecode = CommandUtils.hexToBytes(value.substring(value.length() - 18, value.length() - 2));
			// The block is TEA-decrypted in place, so `bAfterDecode` holds plaintext afterwards.
			TeaCipher.decrypt(bAfterDecode, 8, TeaCipher.keyOne);
			String resultStr = TeaCipher.bytesToHex(bAfterDecode);
			String resultStr1 = resultStr.replaceAll("", "").replaceAll("", "").replaceAll(" ", "");
			// Rebuilds the frame as the first 14 characters, then the decrypted block, then the
			// last 2 characters, so later checks see plaintext in the middle.
			String result = value.substring(0, 14).concat(resultStr1).concat(value.substring(value.length() - 2, value.length()));
			// A result equal to the previous one is ignored, so repeated notifications do not
			// report the server twice; `login` clears the stored value.
			if (!lastWriteResult.equals(result)) {
				lastWriteResult = result;
				if (result.contains("")) {
					// The success branch records the result in preferences so it outlasts this
					// session.
					PrefsUtils.putValue(context, "isSucessWriteInfo", "success", "String");
					if (debugLog)
						FileUtils.writeLog("validateisWrite:080501:"+logDateFormat.format(new Date()));
					Toast.makeText(context,
							"",
							Toast.LENGTH_SHORT).show();
					String bindNo = PrefsUtils.getValue(context, "bindNo", "").toString();
					String authCode = PrefsUtils.getValue(context, "authCode", "").toString();
					try {
						JSONObject jSONObject = new JSONObject();
						String random = CommandUtils.randomAlphanumeric(32);
						String transId = CommandUtils.joinStrings(appId, logDateFormat.format(System.currentTimeMillis()), CommandUtils.randomDigits(8));
						String time = timestampFormat.format(System.currentTimeMillis());
						String userPhone = PrefsUtils.getValue(context, "phone", "").toString();
						// Reports `learnStatus` SUCCESS with the stored bind number and auth code,
						// using the same signing and encryption steps as the other requests.
						String requestBody = "".concat(bindNo).concat("\",\"authCode\": \"").concat(authCode).concat("\",\"learnStatus\": \"").concat("SUCCESS").concat("\",\"token\": \"").concat(PrefsUtils.getValue(context, "token", "").toString()).concat("\"}");
						if (!params.isEmpty()){
							params.clear();
						}
						params.put("transationid", transId);
						params.put("timestamp", time);
						params.put("randomstr", random);
						params.put("appId", appId);
						params.put("sign","");
						params.put("phone", PrefsUtils.getValue(context, "phone", "").toString());
						params.put("body", requestBody);
						//拼接sign
						String signature = SignUtils.buildSignature(params,signSecret);
						jSONObject.put("transationid", transId);
						jSONObject.put("timestamp", time);
						jSONObject.put("randomstr", random);
						jSONObject.put("appId", appId);
						jSONObject.put("phone", userPhone);
						jSONObject.put("sign", signature);
						jSONObject.put("body", CryptoUtils.encrypt(PrefsUtils.getValue(context, "checkCode", "").toString(), requestBody));
						if (debugLog)
							FileUtils.writeLog("callWriteTSP参数:"+jSONObject.toJSONString()+":"+logDateFormat.format(new Date()));
						// `WriteTspCallback` gets no handler, so this report reaches no caller.
						CommandUtils.postJson(jSONObject.toJSONString(), PrefsUtils.getValue(context, "hostAddress", "").toString() + "/bt/permission/learnStatus", new WriteTspCallback(this));
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				} else {
					if (debugLog)
						FileUtils.writeLog("validateisWrite:写入phone信息failed:"+logDateFormat.format(new Date()));
					Toast.makeText(context,
							"",
							Toast.LENGTH_SHORT).show();
				}
				// Returns only after a new result; a duplicate falls through and does nothing
				// more.
				return;
			}
		}
		else if (value.substring(10, 14).equals("")){
			// An identical raw frame is skipped before it is decoded.
			if (lastRawData.equals(value))
				return;
			lastRawData = value;
			try {
				// Characters 14–30 (8 bytes as hex) are decoded as PEPS switch states.
				carState = CarStatusManager.getInstance().decodePepsStatus(value.substring(14, 30));
				// Any PEPS lock, unlock or start-button input reported as Active asks for a new
				// key with flag 3 on the current `replyHandler`.
				if(carState.getPEPS_FL_Lock().equals("Active") || carState.getPEPS_FR_Lock().equals("Active") || carState.getPEPS_FL_Unlock().equals("Active") || carState.getPEPS_FR_Unlock().equals("Active") || carState.getPEPS_SSBSwitchPress().equals("Active")){
					genKeyWithHandler(3,replyHandler);
					return;
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}
	/**
	 * Checks are made in order and each failure returns. A missing adapter shows a toast. A bad
	 * address shows a toast, but a null address returns silently. A disabled adapter also returns
	 * silently. Since `onRssiSample` has already cleared `readyToConnect`, these silent returns
	 * stop further attempts until `disconnect` or `login`.
	 */
	public void connectDevice(String addr){
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null)
		{
			Toast.makeText(context,
					"\u4e0d\u652f\u6301\u8be5\u8bbe\u5907\uff01",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(addr))
		{
			if (addr != null)
				Toast.makeText(context,
						"\u84dd\u7259\u8bbe\u5907\u5730\u5740\u65e0\u6548",
						Toast.LENGTH_SHORT).show();
			return;
		}
		if (!bluetoothAdapter.isEnabled())
		{
			return;
		}

		// A bonded device is connected at once; an unbonded one is sent into pairing first.
		remoteDevice = bluetoothAdapter.getRemoteDevice(addr);
		if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED)
        {
            if (debugLog)
                FileUtils.writeLog("isHavePin:已经配对开始连接:"+logDateFormat.format(new Date()));
            if (bluetoothAdapter.isEnabled())
            {
                // The scan is stopped before connecting. Any pending timeout message 0 is also
                // removed.
                scanService.scanLeDevice(false);
                timeoutHandler.removeMessages(0);
                // Connects to the `bluetoothAddress` field, which `onRssiSample` sets to the same
                // address just before calling this method.
                bluetoothService.connect(bluetoothAddress);
                ToastUtils.showToast(context,"" + bluetoothAddress);
            }
        }
		else if (remoteDevice != null)
		{
			try
			{
				scanService.scanLeDevice(false);
				// If pairing has not finished within `pairTimeout` (10 s), `ConnectTimeoutTask`
				// runs; `pairRequested` is reset so the new pairing attempt can be tracked.
				delayHandler.postDelayed(new ConnectTimeoutTask(this),pairTimeout);
				pairRequested = false;
				BluetoothPairUtils.pairDevice(BluetoothDevice.class,remoteDevice);
				if (debugLog)
					FileUtils.writeLog("isHavePin:未配对发起配对请求:"+logDateFormat.format(new Date()));
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}
	/**
	 * Last raw PEPS frame handled by `handleNotification`, used to drop exact repeats.
	 */
	public String lastRawData="";
	/**
	 * Entry point for connecting. A missing token posts code 9, and an empty stored address list
	 * posts code 10 without scanning. Otherwise it re-enables auto-reconnect, loads the stored
	 * list and last address, and starts a scan.
	 */
	public void requestConnection(final String baseUrl, final Handler handler){
		if (debugLog)
			FileUtils.writeLog("requestConn:开始请求连接:"+logDateFormat.format(new Date()));
		if (debugLog)
			FileUtils.createConfigFile();
		authStep = 2;
		replyHandler = handler;
		boolean noToken = PrefsUtils.getValue(context, "token", "").toString().equals("");
		if (noToken) {
			postResult(handler, 9, "");
			return;
		}
		String address_list = PrefsUtils.getValue(context,"address_list","").toString();
		if(!address_list.equals("")){
			autoReconnect = true;
			addressList = PrefsUtils.getValue(context,"address_list","").toString();
			if (debugLog)
				FileUtils.writeLog("address_list:"+addressList+":"+logDateFormat.format(new Date()));
			bluetoothAddress = PrefsUtils.getValue(context,"bluetoothaddress","").toString();
			reconnecting = false;
			startScan();
		}else{
			postResult(handler, 10, "");
		}
	}
	/**
	 * Builds a new JSON text on each call and neither reads nor changes the manager's threshold
	 * fields.
	 */
	public String getDefaultThresholds(){
		JSONObject object = new JSONObject();
		object.put("", 5);
		object.put("", 5);
		object.put("", 5);
		object.put("", 5);
		object.put("", -45);
		object.put("", -62);
		object.put("", -90);
		object.put("", -83);
		object.put("", 5);
		return object.toJSONString();
	}
	/**
	 * Collects the three encrypted auth frames that together carry the bind number, using the same
	 * decrypt and rebuild steps as the write-result frames in `handleNotification`.
	 */
	public void parseAuthFrame(String value){
		if (value.contains("0803"))
		{
			byte[] bAfterDecode = CommandUtils.hexToBytes(value
					.substring(value.length() - 18, value.length() - 2));
			TeaCipher.decrypt(bAfterDecode, 8, TeaCipher.keyOne);
			String resultStr = TeaCipher.bytesToHex(bAfterDecode);
			String resultStr1 = resultStr.replaceAll("", "").replaceAll("", "").replaceAll(" ", "");
			String result = value.substring(0, 14).concat(resultStr1).concat(value.substring(value.length() - 2, value.length()));
			// A decrypted block of all-FF bytes means the device cannot be bound; the latch below
			// posts code 12 once.
			if (result.contains("FFFFFFFFFFFF"))
			{
				if (!notBindable)
				{
					notBindable = true;
					postResult(replyHandler, 12, "请联系4S店服务人员诊断设备后才可绑定！");
					if (debugLog)
						FileUtils.writeLog("getInfo:请联系4S店服务人员诊断设备后才可绑定！:"+logDateFormat.format(new Date()));
				}
			}
			else if (result.contains(""))
			{
				firstFrame = result;
			}
			else if (result.contains(""))
			{
				secondFrame = result;
			}
			else if (result.contains(""))
			{
				// Only the third-frame branch starts assembly; the first two frames are just
				// stored.
				thirdFrame = result;
				if (!lastFrame.equals(thirdFrame))
				{
					lastFrame = thirdFrame;
					// If either earlier frame is missing, all buffers and the binding flag are
					// reset so that `beginConnection` can run the sequence again.
					if (firstFrame.length() == 0 || secondFrame.length() == 0 || thirdFrame.length() == 0)
					{
						lastFrame = "";
						firstFrame = "";
						secondFrame = "";
						thirdFrame = "";
						bindingInProgress = false;
						return;
					}
					// 三帧数据拼接后还原为绑定编号
					String data = firstFrame.substring(16, 28) + secondFrame.substring(16, 28) + thirdFrame.substring(16, 26);
					byte[] bytes = hexToBytes(data);
					String number = bytesToString(bytes);
					queryVehicleList(number, replyHandler);
				}
			}
		}
	}
	/**
	 * Starts the bind sequence once: `sendCount` = 1 freezes RSSI-driven frame changes, and the
	 * first bind query frame becomes current.
	 */
	public void beginConnection(){
		if(!bindingInProgress){
			if(debugLog)
				FileUtils.writeLog(""+logDateFormat.format(new Date()));
			bindingInProgress = true;
			sendCount = 1;
			currentFrame = CarStatusManager.getInstance().firstBindQueryFrame();
			// `new Handler()` binds to the calling thread's looper, so this must be called from a
			// thread that has one. The status query runs after 1 s and the device-info step after
			// 2 s.
			new Handler().postDelayed(new StatusQueryTask(this),1000);
			new Handler().postDelayed(new DeviceInfoRunnable(this), 2000);
		}
	}
	/**
	 * Acts only on frames whose characters 10–14 are "0394", and decodes characters 14–30. If
	 * decoding throws, `carState` keeps its previous value and no listener or dispatch runs.
	 */
	public void handleCarStatus(String value){
		if (value.substring(10, 14).equals("0394"))
		{
			if (carState == null)
				carState = new CarState();
			try
			{
				carState = CarStatusManager.getInstance().decodeStatus(value.substring(14, 30));
				if (carStateListener != null)
				{
					carStateListener.onCarState(carState);
				}
				dispatchArmingState();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			// Stored even when decoding failed, so it holds the last 0394 frame received, not the
			// last one decoded.
			this.lastCarFrame = value;
		}
	}
	/**
	 * Types 1 and 2 also clear `lockPending` after the switch. Type 3 sets lock and clears unlock
	 * but leaves `trunkPending` as it was. Type 4 clears all three, and any other value changes
	 * nothing.
	 */
	public void updateStateFlags(int type){
		switch (type)
		{
			case 1:
				unlockPending = true;
				trunkPending = false;
				break;
			case 2:
				trunkPending = true;
				unlockPending = false;
				break;
			case 3:
				lockPending = true;
				unlockPending = false;
				return;
			case 4:
				lockPending = false;
				unlockPending = false;
				trunkPending = false;
				return;
			default:
				return;
		}
		lockPending = false;
	}
	public void genKeyWithHandler(int flag,Handler handler){
		replyHandler = handler;
		// Wraps after 14: 13 becomes 14, and 14 becomes 0.
		sequence = sequence < 14 ? sequence + 1 : 0;
		genKey(flag);
	}
	/**
	 * Each sample falls in exactly one band. That band's counter goes up while the other two go
	 * down, never below zero, which filters out short RSSI swings. When a counter reaches its
	 * threshold it is reset, and the zone frame switches only if `sendCount` is 0 and the current
	 * command's zone code differs. For example, five samples at -40 give `level1Count` 5 and pick
	 * the unlock-zone frame (code "01").
	 */
	public void checkRssiThresholds(int rssi){
		if (rssi > level1Rssi)
		{
			level1Count = level1Count + 1;
			if (level1Count >= level1Threshold)
			{
				level1Count = 0;
				// Characters 20–22 of the current command hold its zone code; comparing them
				// avoids re-sending the zone that is already active.
				if (sendCount == 0 && ("".equals(currentCommand) || !currentCommand.substring(20, 22).equals("01")))
				{
					updateStateFlags(1);
					currentFrame = CarStatusManager.getInstance().unlockZoneHeartbeatFrame();
					currentCommand = currentFrame;
				}
			}
		}
		else
		{
			if (level1Count > 0)
			{
				level1Count = level1Count - 1;
			}
		}
		// A sample of exactly -50 falls here, and one of exactly -90 falls in band 3.
		if (rssi > level3Rssi && rssi <= level1Rssi)
		{
			level2Count = level2Count + 1;
			if (level2Count >= level2Threshold)
			{
				level2Count = 0;
				if (sendCount == 0 && ("".equals(currentCommand) || !currentCommand.substring(20, 22).equals("02")))
				{
					updateStateFlags(2);
					currentFrame = CarStatusManager.getInstance().trunkZoneHeartbeatFrame();
					currentCommand = currentFrame;
				}
			}
		}
		else
		{
			if (level2Count > 0)
			{
				level2Count = level2Count - 1;
			}
		}
		if (rssi <= level3Rssi)
		{
			level3Count = level3Count + 1;
			if (level3Count >= level3Threshold)
			{
				level3Count = 0;
				if (sendCount == 0 && ("".equals(currentCommand) || !currentCommand.substring(20, 22).equals("00")))
				{
					updateStateFlags(3);
					currentFrame = CarStatusManager.getInstance().lockZoneHeartbeatFrame();
					currentCommand = currentFrame;
				}
			}
		}
		else
		{
			if (level3Count > 0)
			{
				level3Count = level3Count - 1;
			}
		}
	}
	/**
	 * Net count of strong samples in `onRssiSample`, kept separate from the band counters.
	 */
	private int weakSignalCount = 0;
	/**
	 * Strong samples count up and weak ones count down, never below zero. For example, -80, -80,
	 * -90, -80, -80, -80, -80 gives 1, 2, 1, 2, 3, 4, 5, so the connect attempt starts on the
	 * seventh sample. If `bluetoothService` is null, the count keeps rising past the threshold.
	 */
	public void onRssiSample(int rssi,String mac){
		if (rssi >= minRssi)
		{
			int thresholdCount = weakSignalCount + 1;
			weakSignalCount = thresholdCount;
			if (thresholdCount >= lockThreshold && bluetoothService != null)
			{
				weakSignalCount = 0;
				if (readyToConnect)
				{
					// The chosen address is saved before connecting, so `requestConnection` can
					// reload it later.
					PrefsUtils.putValue(context,"bluetoothaddress", mac,"String");
					bluetoothAddress = mac;
					// Cleared before connecting, so further strong samples do not start a second
					// attempt.
					readyToConnect = false;
					connectDevice(bluetoothAddress);
				}
			}
		}
		else if (weakSignalCount > 0)
		{
			weakSignalCount = weakSignalCount - 1;
		}
	}
    /**
     * `gattReceiver` only gets broadcasts whose action is one of these strings; the unnamed data
     * action matches the one on `dataIntent`.
     */
    public IntentFilter createGattFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        intentFilter.addAction(ACTION_CHARATERISTIC_WROTE);
        intentFilter.addAction(ACTION_ERROR);
        intentFilter.addAction("com.example.bluetooth.receiverdate");
        intentFilter.addAction(ACTION_DISCONNECT);
        intentFilter.addAction(ACTION_BLUETOOTHSERVICE);
        return intentFilter;
    }

	/**
	 * Created in `init` only when a non-zero raw resource id is passed.
	 */
	private MediaPlayer mediaPlayer = null;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Called before each discovery so that references from an earlier connection are never reused;
	 * until rediscovery, `sendBytes` drops its writes.
	 */
	public void clearCharacteristics(){
		gattService = null;
		indicateCharacteristic = null;
		readCharacteristic = null;
		writeCharacteristic = null;
		notifyCharacteristic = null;
	}
	/**
	 * `bluetoothService` must be set, because `getServices` is called without a null check. The
	 * service and characteristics are matched by exact, case-sensitive string equality with
	 * `UUID.toString()`, which is lowercase, and the last matching service wins.
	 */
	public void discoverCharacteristics(){
		clearCharacteristics();
		List<BluetoothGattService> gattServices = bluetoothService
				.getServices();
		if (gattServices != null)
		{
			for (BluetoothGattService gattService : gattServices)
			{
				String serviceString = gattService.getUuid().toString();
				if (GattUuids.SERVICE_UUID.equals(serviceString))
				{
					this.gattService = gattService;
				}
			}
		}
		// Without the expected service, the characteristics stay null, and `busy` stays false so
		// scanning can go on.
		if (gattService == null)
			return;
		List<BluetoothGattCharacteristic> gattCharacteristics = gattService
				.getCharacteristics();
		for (BluetoothGattCharacteristic c : gattCharacteristics)
		{
			String uuidStr = c.getUuid().toString();
            System.out.println("BluetoothGattCharacteristic c.getUuid:  "+uuidStr);
			if (GattUuids.READ_UUID.equals(uuidStr))
			{
				readCharacteristic = c;
			}
			if (GattUuids.INDICATE_UUID.equals(uuidStr))
			{
				indicateCharacteristic = c;
			}
			if (GattUuids.WRITE_UUID.equals(uuidStr))
			{
				writeCharacteristic = c;
			}
			if (GattUuids.NOTIFY_UUID.equals(uuidStr))
			{
				notifyCharacteristic = c;
			}
		}
		// Notifications are enabled only when the notify characteristic exists. `busy` then blocks
		// `startScan` until `disconnect` clears it.
		if (notifyCharacteristic != null && bluetoothService != null)
		{
			bluetoothService.setNotification(notifyCharacteristic, true);
			busy = true;
		}
	}
	/**
	 * Action strings that `createGattFilter` lets `gattReceiver` receive.
	 */
	static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	static final String ACTION_ERROR = "com.example.bluetooth.le.ACTION_ERROR";
	static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	static final String ACTION_CHARATERISTIC_WROTE = "com.example.bluetooth.le.ACTION_CHARATERISTIC_WROTE";
	private static final String ACTION_RSSI = "com.example.bluetooth.getrssi";
	static final String ACTION_BLUETOOTHSERVICE = "action_bluttoothService";
	static final String ACTION_DISCONNECT = "com.example.bluetooth.le.ACTION_DISCONNECT";
	/**
	 * Set after notifications are enabled and cleared by `disconnect`; `startScan` refuses to scan
	 * while it is true.
	 */
	public boolean busy = false;
	public boolean disconnected = false;
	/**
	 * Last decrypted write-result frame, used to skip repeats; `login` clears it.
	 */
	String lastWriteResult = "";
	/**
	 * Intents prepared once with fixed actions and kept for reuse.
	 */
	public Intent rssiIntent = new Intent(ACTION_RSSI);
	public Intent dataIntent = new Intent("com.example.bluetooth.receiverdate");
    /**
     * Last frame `handleCarStatus` received with command "0394".
     */
    public String lastCarFrame = "";



}
