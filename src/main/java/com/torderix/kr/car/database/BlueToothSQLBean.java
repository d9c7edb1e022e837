/*
 * Bluetooth log row stored by DBFlow: vin, action, start and end time strings, an integer status
 * and an auto-increment id.
 */
package com.torderix.kr.car.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

//蓝牙日志表
public class BlueToothSQLBean extends BaseModel {

    public int id;

    public String vin;

    //动作
    public String action;

    //开始时间
    public String createTime;

    //状态
    public int status;

    //结束时间
    public String endTime;
}
