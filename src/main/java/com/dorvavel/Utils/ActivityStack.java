/*
 * Eager singleton whose exitApp finishes every Activity held in its list and then ends the
 * process.
 */
package com.dorvavel.Utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity的任务栈
 */
public class ActivityStack {

    private static ActivityStack instance = new ActivityStack();

    private List activities = new LinkedList();

    private ActivityStack(){}

    public static ActivityStack getInstance(){
        return instance;
    }

    /**
     * System.exit runs after the loop, so finish() is requested on each activity before the
     * process is killed.
     */
    public void exitApp() {
        // 退出所有activity
        for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
            Activity activity = (Activity) iterator.next();
            activity.finish();
        }
        // 退出进程
        System.exit(0);
    }
}
