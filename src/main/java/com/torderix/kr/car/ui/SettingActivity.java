/*
 * Shows and edits a local debug address stored with PreferenceHelper under key 303, displayed
 * together with the device id. The toolbar menu either clears the stored value or saves the
 * trimmed text from the edit field. initViews reads the value only once, so the displayed address
 * does not change after a save; the subtitle notes that changes take effect on restart.
 */
package com.torderix.kr.car.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.utils.DeviceInfo;

/**
 * Activity 设置界面
 */
public class SettingActivity extends AppCompatActivity {
    @ViewInject(id = R.id.tv_url)
    private TextView urlText;
    @ViewInject(id = R.id.et_custom)
    private EditText customEditText;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    private void initViews() {
        toolbar.setTitle(R.string.setting);
        toolbar.setSubtitle("重启生效");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing or empty stored value is shown as the default label instead of a blank.
        String url = TextUtils.isEmpty(PreferenceHelper.getString(303)) ? "默认"
                : PreferenceHelper.getString(303);
        urlText.setText("修改本地调试地址" + "\n当前调试地址：" + url + "\nANDROID_" + DeviceInfo.getDeviceId());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //初始化与注入
        ViewHelper.inject(this);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.action_default: {
                // Resetting stores an empty string, which initViews then shows as the default.
                PreferenceHelper.putString(303, "");
                break;
            }
            case R.id.action_save: {
                // Emptiness is checked on the untrimmed text, so input of only spaces passes and
                // stores an empty string, which also reads as the default.
                if (!TextUtils.isEmpty(customEditText.getText().toString())) {
                    PreferenceHelper.putString(303, customEditText.getText().toString().trim());
                    Toast.makeText(SettingActivity.this, "保存成功,多点多弹出，点多少次，弹出多少次，所以弹出的时候且行且珍惜", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Every case falls through to the superclass call, so the returned value comes from
        // AppCompatActivity rather than from these branches.
        return super.onOptionsItemSelected(item);
    }
}
