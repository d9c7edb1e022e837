/*
 * Constants for the local database name and its schema version, 1.
 */
package com.torderix.kr.car.database;

public class DBFlowDataBase {
    public static final String NAME = "BlueToothSQL";
    public static final int VERSION = 1;
}
