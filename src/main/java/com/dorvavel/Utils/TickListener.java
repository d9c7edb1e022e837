/*
 * Callback receiving the milliseconds remaining at each countdown interval.
 */
package com.dorvavel.Utils;

public interface TickListener {

    /**
     * 间隔时间的逻辑处理
     */
    void onTick(long millisUntilFinished);
}
