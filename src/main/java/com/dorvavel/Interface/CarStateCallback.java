package com.dorvavel.Interface;

import com.dorvavel.bean.CarState;

/**
 * 获取车体状态
 */
public interface CarStateCallback {

    /**
     * 车状态
     */
    public void onCarState(CarState carState);
}
