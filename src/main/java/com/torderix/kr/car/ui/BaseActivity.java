/*
 * Base for app activities. It hides the support action bar, keeps itself in activityContext and,
 * on every resume, offers any pending tapped push to PushHanderActivity.
 */
package com.torderix.kr.car.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.torderix.kr.car.push.PushHanderActivity;

public class BaseActivity extends AppCompatActivity {

    protected Context activityContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        activityContext = this;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name lets PushHanderActivity skip the splash pages, so a stored push is
        // sent by the first other page that resumes.
        PushHanderActivity.handlePushForPage(this.getClass().getSimpleName(), this);

    }
}
