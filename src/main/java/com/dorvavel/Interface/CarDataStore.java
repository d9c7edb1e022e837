/*
 * Contract for a vehicle message codec: two decode methods turn status strings (ordinary and PEPS)
 * into CarState objects, and the frame methods return command or heartbeat frames as strings, with
 * writeInfoFrame appending a caller payload. The setters hand the implementation its source id,
 * target id, key and phone info; nothing here states whether the frames depend on them.
 */
package com.dorvavel.Interface;

import com.dorvavel.bean.CarState;

public interface CarDataStore {

    public CarState decodeStatus(String status);

    public CarState decodePepsStatus(String status);

    /**
     * 设防指令（04F2/01）
     */
    public String armFrame();

    /**
     * 解防指令（04F2/02）
     */
    public String disarmFrame();

    /**
     * 解锁区心跳（0801/01）
     */
    public String unlockZoneHeartbeatFrame();

    /** 写入信息指令（0805），附加给定的载荷 */
    public String writeInfoFrame(String payload);

    /**
     * 后备箱区心跳（0801/02）
     */
    public String trunkZoneHeartbeatFrame();

    public void setSourceId(String sourceId);

    /**
     * 心跳（0801/03）
     */
    public String heartbeatFrame03();

    public void setTargetId(String targetId);

    /**
     * 上锁区心跳（0801/00）
     */
    public String lockZoneHeartbeatFrame();

    public void setKey(String key);

    /**
     * 绑定编号查询（0803/01）
     */
    public String firstBindQueryFrame();

    public void setPhoneInfo(String phoneInfo);

    public  String secondBindQueryFrame();

    public String thirdBindQueryFrame();

    public String keyPressFrame();
}
