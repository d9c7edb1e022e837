package com.dorvavel.Interface;

import com.dorvavel.bean.CarState;

public interface CarDataStore {

    public CarState findCarState(String macCode);

    public CarState loadCarState(String macCode);

    /**
     * 获取 token
     * @return token
     */
    public String getToken();

    /**
     * 获取 sessionid
     * @return sessionid
     */
    public String getSessionId();

    /**
     * 获取车机名称
     * @return 车机名称
     */
    public String getDeviceName();

    /** 自定义值的获取 */
    public String getDeviceField(String key);

    /**
     * 用户名
     * @return 用户名
     */
    public String getUserName();

    public void setUserName(String macCode);

    /**
     * 密码
     * @return 密码
     */
    public String getPassword();

    public void setPassword(String macCode);

    /**
     * 蓝牙地址
     * @return 蓝牙地址
     */
    public String getAddress();

    public void setAddress(String macCode);

    /**
     * 配对码
     * @return 配对码
     */
    public String getPin();

    public void setPin(String macCode);

    public  String getStatus();

    public String getVersion();

    public String getModel();
}
