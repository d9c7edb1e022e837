/*
 * Progress callback: onStart when work begins, then onProgress with the current count.
 */
package com.dorvavel.Interface;

public interface ProgressListener {

    public void onProgress(int current);

    public void onStart();
}
