/*
 * Decodes vehicle status hex strings into one shared CarState and builds hex command frames.
 * decodeStatus and decodePepsStatus turn two-digit hex fields into bit strings and map single bits
 * or bit groups to text values on the same carState, so every call updates and returns that one
 * object. Each frame method passes fixed route, type, command and argument strings to buildFrame.
 * Once sourceId and targetId are both set, buildFrame swaps them in. It also adds a sequence
 * number and time code for 0801 frames and pads most frames to a fixed width. The instance comes
 * from the synchronized getInstance.
 */
package com.dorvavel.service;

import com.dorvavel.bean.CarState;
import com.dorvavel.Interface.CarDataStore;
import com.dorvavel.Utils.CommandUtils;

import java.util.Calendar;

public class CarStatusManager implements CarDataStore {
	//单例
	private static CarDataStore instance;
	/**
	 * Bit strings from the latest decodeStatus call, held in static fields; pepsinfo and pepsinfo1
	 * below hold the latest decodePepsStatus bits.
	 */
	private static String instate;
	private static String trunkStatusByte;
	private static String navWindowsByte;
	private static String windPowerAndAlarmByte;
	private static String instPowerConsum;
	private static String motorTemperature;
	/**
	 * Counter read by nextSequence; it starts at 0, so the first 0801 frame carries 0001.
	 */
	private int sequence = 0;
	
	private static String pepsinfo;
	private static String pepsinfo1;

	/**
	 * Both decoders write into and return this single instance, so earlier results change when a
	 * later decode runs.
	 */
	private CarState carState = new CarState();

	/**
	 * sourceId and targetId stay empty until their setters run, and buildFrame substitutes them
	 * only when both are non-empty.
	 */
	public String sourceId = "";
	public String targetId = "";
	public String extraCode = "";
	public String commandParam = "";
	public String auxCode = "";
	//0805指令附加的载荷
	public String payload = "";

	//同步方式获取单例
	public static synchronized CarDataStore getInstance() {
		if (instance == null)
			instance = new CarStatusManager();
		return instance;
	}

	@Override
	public CarState decodeStatus(String status) {
		// status needs at least 16 hex digits or substring throws, and each converted field must
		// be eight characters for the bit indexing below.
		instate = CommandUtils.hexToBinary(status.substring(0, 2));
		trunkStatusByte = CommandUtils.hexToBinary(status.substring(2, 4));
		navWindowsByte = CommandUtils.hexToBinary(status.substring(4, 6));
		windPowerAndAlarmByte = CommandUtils.hexToBinary(status.substring(6, 8));
		// The fifth and sixth fields are converted, but the results are not kept.
		CommandUtils.hexToBinary(status.substring(8, 10));
		CommandUtils.hexToBinary(status.substring(10, 12));
		instPowerConsum = CommandUtils.hexToBinary(status.substring(12, 14));
		motorTemperature = CommandUtils.hexToBinary(status.substring(14, 16));

		// In each pair below, "1" in the bit maps to the first value and anything else maps to the
		// second.
		if (instate.substring(0, 1).equals("1"))
			carState.setRHRDoorLockSts("解锁");
		else
			carState.setRHRDoorLockSts("上锁");
		if (instate.substring(1, 2).equals("1"))
			carState.setLHRDoorLockSts("解锁");
		else
			carState.setLHRDoorLockSts("上锁");
		if (instate.substring(2, 3).equals("1"))
			carState.setPsngrDoorLockSts("解锁");
		else
			carState.setPsngrDoorLockSts("上锁");
		if (instate.substring(3, 4).equals("1"))
			carState.setDriverDoorLockSts("解锁");
		else
			carState.setDriverDoorLockSts("上锁");
		if (instate.substring(4, 5).equals("1"))
			carState.setONRelaySts("ONRelaySts_Active");
		else
			carState.setONRelaySts("ONRelaySts_Off");
		if (instate.substring(5, 6).equals("1"))
			carState.setACCStatus("ACCRelaySts_Active");
		else
			carState.setACCStatus("ACCRelaySts_Off");
		// Two bits give the key status, and all four combinations are matched.
		if (instate.substring(6, 8).equals("00"))
			carState.setKeyStatus("Off");
		else if (instate.substring(6, 8).equals("01"))
			carState.setKeyStatus("ACC");
		else if (instate.substring(6, 8).equals("10"))
			carState.setKeyStatus("ON");
		else if (instate.substring(6, 8).equals("11"))
			carState.setKeyStatus("START");
		// decodePepsStatus also writes the key position from its own bit, so whichever decode runs
		// last decides it.
		if (trunkStatusByte.substring(0, 1).equals("1"))
			carState.setKeyPosition("inside");
		else
			carState.setKeyPosition("outside");
		if (trunkStatusByte.substring(1, 2).equals("1"))
			carState.setTrunkSts("打开");
		else
			carState.setTrunkSts("关闭");
		if (trunkStatusByte.substring(2, 3).equals("1"))
			carState.setHoodSts("打开");
		else
			carState.setHoodSts("关闭");
		if (trunkStatusByte.substring(3, 4).equals("1"))
			carState.setLHRDoorSts("打开");
		else
			carState.setLHRDoorSts("关闭");
		if (trunkStatusByte.substring(4, 5).equals("1"))
			carState.setRHRDoorSts("打开");
		else
			carState.setRHRDoorSts("关闭");
		if (trunkStatusByte.substring(5, 6).equals("1"))
			carState.setPsngrDoorSts("打开");
		else
			carState.setPsngrDoorSts("关闭");
		if (trunkStatusByte.substring(6, 7).equals("1"))
			carState.setDriverDoorSts("打开");
		else
			carState.setDriverDoorSts("关闭");
		if (trunkStatusByte.substring(7, 8).equals("1"))
			carState.setTrunkLockSts("解锁");
		else
			carState.setTrunkLockSts("上锁");
		// Each window uses two bits, and any pair other than "00" counts as open.
		if (navWindowsByte.substring(0, 2).equals("00"))
			carState.setRR_WIN_Postion("关闭");
		else
			carState.setRR_WIN_Postion("开启");
		if (navWindowsByte.substring(2, 4).equals("00"))
			carState.setRL_WIN_Postion("关闭");
		else
			carState.setRL_WIN_Postion("开启");
		if (navWindowsByte.substring(4, 6).equals("00"))
			carState.setFR_WIN_Postion("关闭");
		else
			carState.setFR_WIN_Postion("开启");
		if (navWindowsByte.substring(6, 8).equals("00"))
			carState.setFL_WIN_Postion("关闭");
		else
			carState.setFL_WIN_Postion("开启");
		// Bits 4 to 6 of the fourth field give the arming failure reason. Every three-bit value is
		// listed, so the final else only runs for non-binary text.
		if (windPowerAndAlarmByte.substring(4, 7).equals("000"))
			carState.setArmingFailed("设防失效_不工作");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("001"))
			carState.setArmingFailed("设防失效_左前车门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("010"))
			carState.setArmingFailed("设防失效_右前车门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("011"))
			carState.setArmingFailed("设防失效_左后车门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("100"))
			carState.setArmingFailed("设防失效_右后车门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("101"))
			carState.setArmingFailed("设防失效_后备门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("110"))
			carState.setArmingFailed("设防失效_前舱门开");
		else if (windPowerAndAlarmByte.substring(4, 7).equals("111"))
			carState.setArmingFailed("设防失效_电源不工作于OFF");
		else
			carState.setArmingFailed("设防失效_不工作");
		// Bits 1 to 3 select the alarm mode, and only four patterns are named. For example,
		// "0001xxxx" gives "001", which is arm mode, while "011" falls through to the no-feedback
		// value.
		if (windPowerAndAlarmByte.substring(1, 4).equals("000"))
			carState.setAlarmMode("解防模式");
		else if (windPowerAndAlarmByte.substring(1, 4).equals("001"))
			carState.setAlarmMode("设防模式");
		else if (windPowerAndAlarmByte.substring(1, 4).equals("101"))
			carState.setAlarmMode("后备箱释放模式");
		else if (windPowerAndAlarmByte.substring(1, 4).equals("100"))
			carState.setAlarmMode("设防失效模式");
		else
			carState.setAlarmMode("未反馈");
		// Power consumption and motor temperature are stored as raw bit strings, not numbers.
		carState.setInstPowerConsum(instPowerConsum);
		carState.setMotorTemperature(motorTemperature);
		return carState;
	}

	@Override
	public String armFrame() {
		// Arm and disarm both use command 04F2 and differ only in the argument, 01 versus 02.
		return buildFrame("00000000", "02", "04F2", "01");
	}

	////////////////////////////////////////////////////////////////////////
	// 以下是功能函数
	public String buildFrame(String route, String frame_type, String command,
			String arg) {
		// 0801指令附加序号和时间码
		String timeCode = "";
		// For 0801, the first four characters of arg become the sequence. For example, "000001"
		// becomes "0001" + "00" + "01" = "00010001" on the first call.
		if ("0801".equals(command)) {
			arg = this.nextSequence() + "00" + arg.substring(4);
			timeCode = this.currentTimeCode();
		}

		// 构建帧
		String data = "";
		// targetId must be a decimal number up to 255. Integer.valueOf throws on non-digits, and
		// "00".substring throws once the hex text exceeds two digits. For example, "10" becomes
		// "a" and then "0a", which replaces frame_type, while sourceId replaces the route.
		if (!sourceId.equals("") && !targetId.equals("")) {
			int target_id = Integer.valueOf(targetId);
			String target_tenminal = Integer.toHexString(target_id);
			// 补齐为两位十六进制
			frame_type = "00".substring(target_tenminal.length())
					+ Integer.toHexString(target_id);
			route = sourceId;
		}

		if ("0801".equals(command)) {
			// 添加上时间码.
			data = route + frame_type + command + arg + timeCode;
			// The padding string has 18 zeros. For 0801, the 4-character command plus 8-character
			// arg plus 6-character time code fill all 18, so no zeros are added before the
			// trailing "00".
			data = data
					+ "000000000000000000".substring(command.length()
							+ arg.length() + timeCode.length());
			data += "00";
		} else if ("0805".equals(command)) {
			// For 0805, the body is the payload field rather than arg, with no padding and no
			// trailing "00".
			data = route + frame_type + command;
			// 附加载荷.
			data = data.concat(payload);
		} else if ("0804".equals(command)) {
			// 添加 0C 及指令参数.
			data = route + frame_type + command + "0C" + commandParam;
			data = data
					+ "000000000000000000".substring(command.length()
							+ arg.length());
			data += "00";
		} else {
			// 添加上操作指令的参数
			data = route + frame_type + command + arg;
			// Example: the arm frame with no ids set gives "00000000" + "02" + "04F2" + "01" +
			// twelve zeros + "00", 30 characters in all. Any arg longer than 14 characters makes
			// substring throw.
			data = data
					+ "000000000000000000".substring(command.length()
							+ arg.length());
			data += "00";
		}

		return data;
	}

	@Override
	public CarState decodePepsStatus(String status) {
		// status needs at least four hex digits. The bits are read from the last character of each
		// field backwards.
		pepsinfo = CommandUtils.hexToBinary(status.substring(0, 2));
		pepsinfo1 = CommandUtils.hexToBinary(status.substring(2, 4));
		// These decoding traces go to standard output, not to the log file.
		System.out.println("fadongji" + pepsinfo +"--" + pepsinfo1);
		if(pepsinfo.substring(7, 8).equals("1")){
			carState.setKeyPosition("inside");
			System.out.println("fadongji1111更新setKeyPosition状态inside");
		}else{
			System.out.println("fadongji1111更新setKeyPosition状态outside");
			carState.setKeyPosition("outside");
		}
		
		if(pepsinfo.substring(6,7).equals("1")){
			System.out.println("fadongji2222更新PEPS_FL_Lock状态Active");
			carState.setPEPS_FL_Lock("Active");
		}else{
			System.out.println("fadongji2222更新PEPS_FL_Lock状态Default");
			carState.setPEPS_FL_Lock("Default");
		}
		
		if(pepsinfo.substring(5,6).equals("1")){
			System.out.println("fadongji3333更新PEPS_FR_Lock状态Active");
			carState.setPEPS_FR_Lock("Active");
		}else{
			System.out.println("fadongji3333更新PEPS_FR_Lock状态Default");
			carState.setPEPS_FR_Lock("Default");
		}
		
		if(pepsinfo.substring(4,5).equals("1")){
			System.out.println("fadongji4444更新PEPS_FL_Unlock状态Active");
			carState.setPEPS_FL_Unlock("Active");
		}else{
			System.out.println("fadongji4444更新PEPS_FL_Unlock状态Default");
			carState.setPEPS_FL_Unlock("Default");
		}
		
		if(pepsinfo.substring(3,4).equals("1")){
			System.out.println("fadongji5555更新PEPS_FR_Unlock状态Active");
			carState.setPEPS_FR_Unlock("Active");
		}else{
			System.out.println("fadongji5555更新PEPS_FR_Unlock状态Default");
			carState.setPEPS_FR_Unlock("Default");
		}
		
		if(pepsinfo.substring(2,3).equals("1")){
			System.out.println("fadongji6666更新PEPS_SSBSwitchPress状态Active");
			carState.setPEPS_SSBSwitchPress("Active");
		}else{
			System.out.println("fadongji6666更新PEPS_SSBSwitchPress状态Default");
			carState.setPEPS_SSBSwitchPress("Default");
		}
		
		// Only the last bit of the second field is used, for the brake pedal.
		if(pepsinfo1.substring(7,8).equals("1")){
			System.out.println("fadongji7777更新BrakePedalSts状态Active");
			carState.setBrakePedalSts("Active");
		}else{
			System.out.println("fadongji7777更新BrakePedalSts状态Default");
			carState.setBrakePedalSts("Default");
		}
		
		return carState;
	}

	@Override
	public String disarmFrame() {
		return buildFrame("00000000", "02", "04F2", "02");
	}

	@Override
	public String unlockZoneHeartbeatFrame() {
		// The four heartbeat frames use command 0801 with args ending 00 to 03. buildFrame keeps
		// only the last two characters of each and prefixes the sequence.
		return buildFrame("00000000", "02", "0801", "000001");
	}

	@Override
	public String writeInfoFrame(String payload) {
		// The field is set first because the 0805 branch of buildFrame reads this.payload, not the
		// arg passed in.
		this.payload = payload;
		return buildFrame("00000000", "02", "0805", "".concat(payload));
	}

	@Override
	public String trunkZoneHeartbeatFrame() {
		return buildFrame("00000000", "02", "0801", "000002");
	}

	@Override
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	@Override
	public String heartbeatFrame03() {
		return buildFrame("00000000", "02", "0801", "000003");
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	@Override
	public String lockZoneHeartbeatFrame() {
		return buildFrame("00000000", "02", "0801", "000000");
	}

	/**
	 * The key is not stored, and the phone info setter below is likewise empty.
	 */
	@Override
	public void setKey(String key) {
	}

	@Override
	public String firstBindQueryFrame() {
		// The three bind queries share command 0803 and differ only in the argument, 01 to 03.
		return buildFrame("00000000", "02", "0803", "01");
	}

	@Override
	public void setPhoneInfo(String phoneInfo) {
	}

	@Override
	public String secondBindQueryFrame() {
		return buildFrame("00000000", "02", "0803", "02");
	}

	@Override
	public String thirdBindQueryFrame() {
		return buildFrame("00000000", "02", "0803", "03");
	}

	@Override
	public String keyPressFrame() {
		// The six-character argument leaves eight zeros of padding, so the frame is again 30
		// characters before any id substitution.
		return buildFrame("00000000", "02", "04F2", "000000");
	}

	/**
	 * Returns the next sequence as four characters, so the first call gives "0001". On reaching
	 * 65535 it resets to 0 and returns "0000" for that frame.
	 */
	public String nextSequence() {
		sequence++;
		if (sequence >= 65535) {
			sequence = 0;
			return "0000";
		}

		// 补齐为四位
		if (CommandUtils.toHexByte(sequence).length() == 1)
			return "000" + CommandUtils.toHexByte(sequence);
		else 
			if (CommandUtils.toHexByte(sequence).length() == 2)
			return "00" + CommandUtils.toHexByte(sequence);
		else
			if (CommandUtils.toHexByte(sequence).length() == 3)
			return "0" + CommandUtils.toHexByte(sequence);
		else
			if (CommandUtils.toHexByte(sequence).length() == 4)
			return CommandUtils.toHexByte(sequence);

		// Reached only if the hex text is empty or longer than four characters.
		return "0000";
	}

	/**
	 * Packs the local month, day, hour and minute into hex, two digits each. For example, 15 March
	 * 14:05: la = "1111"+"0011" gives "f3", lb = "1110"+"0" gives "1c", minute gives "05", so the
	 * result is "f31c05".
	 */
	public String currentTimeCode() {
		Calendar c = Calendar.getInstance();

		String month = Integer.toBinaryString(c.get(Calendar.MONTH) + 1);
		String date = Integer.toBinaryString(c.get(Calendar.DATE));
		String hour = Integer.toBinaryString(c.get(Calendar.HOUR_OF_DAY));
		String minute = Integer.toBinaryString(c.get(Calendar.MINUTE));

		// Day and month are padded to eight bits so the fixed substring indexes below always work.
		if (date.length() < 8)
			date = "00000000".substring(0, 8 - date.length()) + date;
		if (month.length() < 8)
			month = "00000000".substring(0, 8 - month.length()) + month;

		// Month is at most 12, so four bits hold it. Day can reach 31 and needs five bits, so its
		// fifth bit moves into lb.
		String la = date.substring(4, 8) + month.substring(4); // 日的低4位 + 月的低4位
		// hour is not padded, so lb has a variable width. The largest value, hour 23 "10111" plus
		// one bit, gives 47, which still fits two hex digits.
		String lb = hour + date.substring(3, 4);// 小时 + 日的第4位
		String submit = String.format("%02x%02x%02x", Integer.parseInt(la, 2),
				Integer.parseInt(lb, 2), Integer.parseInt(minute, 2));

		// 返回当前时间.
		return submit;
	}

}
