/*
 * Shows an update message, downloads a new APK and starts its installation. The update button's
 * label doubles as its state: UpdateNow starts a download, onFailure resets progress and retries,
 * and onSuccess installs the saved file again. Any other label means a download is running, so the
 * click is ignored. The download callback sets the label to onSuccess or onFailure and re-enables
 * both buttons. Cancel dismisses the dialog and then notifies the listener.
 */
package com.torderix.kr.car.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.utils.FileHelper;
import com.torderix.kr.car.utils.PackageUtil;
import com.cqzs.okhttp.OkHttpUtil;
import com.cqzs.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class UpdateDialog extends BaseDialog {
    @ViewInject(id = R.id.tv_update_content)
    private TextView contentText;
    @ViewInject(id = R.id.bt_update_id_now, click = true)
    private Button updateButton;
    @ViewInject(id = R.id.bt_update_id_cancel, click = true)
    private Button cancelButton;
    @ViewInject(id = R.id.progress_bar2)
    private ProgressBar progressBar;

    private View.OnClickListener cancelListener;
    private boolean showCancelButton;
    private String saveDir, message, downloadUrl;
    private File apkFile;
    private Context hostContext;

    /**
     * The download is always saved under this fixed name in saveDir, so each run replaces the
     * previous APK.
     */
    private final String apkFileName = "kr-user.apk";

    public UpdateDialog(Context context, String message, String downloadUrl, boolean showCancelButton, View.OnClickListener listener) {
        super(context);
        this.message = message;
        this.downloadUrl = downloadUrl;
        this.cancelListener = listener;
        this.showCancelButton = showCancelButton;
        this.hostContext = context;
    }

    private void setupViews() {
        contentText.setText(message);
        saveDir = FileHelper.getAppCachePath();
        if (showCancelButton) {
            // The flag only changes this button's label to an exit label.
            cancelButton.setText("退出");
        }
    }

    private void startDownload() {
        // Any earlier file at the target path is deleted before the download writes a new one.
        if (!FileHelper.isPathNotExists(saveDir + apkFileName)) {
            FileHelper.deleteFileByPath(saveDir + apkFileName);
        }
        OkHttpUtil.download(new FileCallBack(saveDir, apkFileName) {
            public void onSuccess(File response, int id) {
                updateButton.setText(R.string.onSuccess);
                // The file is kept so a later click, while the button shows the success label, can
                // install again without downloading.
                apkFile = response.getAbsoluteFile();
                cancelButton.setEnabled(true);
                updateButton.setEnabled(true);
                PackageUtil.installApk(getContext(), response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // progress is scaled by 100 for the bar, so 0.42 becomes 42.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                updateButton.setText(R.string.onFailure);
                cancelButton.setEnabled(true);
                updateButton.setEnabled(true);
            }

            @Override
            public void onResponse(Object response, int id) {
                // The generic response is cast to File and passed to onSuccess, so the success
                // path runs from here.
                onSuccess((File) response, id);
            }
        }, downloadUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.update_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_update_id_now:
                // Labels are compared case-insensitively with the resource strings. The label each
                // branch sets therefore decides what the next click does.
                if (updateButton.getText().toString().equalsIgnoreCase(App.getAppContext().getString(R.string.UpdateNow))) {
                    updateButton.setText(App.getResString(R.string.NowDownload));
                } else if (updateButton.getText().toString().equalsIgnoreCase(
                        App.getAppContext().getString(R.string.onFailure))) {
                    updateButton.setText(App.getResString(R.string.NowDownload));
                    progressBar.setProgress(0);
                } else if (updateButton.getText().toString().equalsIgnoreCase(
                        App.getAppContext().getString(R.string.onSuccess))) {
                    PackageUtil.installApk(getContext(), apkFile);
                    // This breaks before the disable-and-download steps below, so installing again
                    // starts no new download.
                    break;
                } else {
                    // 下载进行中, 不做处理
                    break;
                }
                // Both buttons stay disabled until the callback reaches onSuccess or onError.
                cancelButton.setEnabled(false);
                updateButton.setEnabled(false);
                startDownload();
                break;
            case R.id.bt_update_id_cancel:
                // The dialog is dismissed before the listener runs, and the view passed on is the
                // cancel button.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.inject(this);
        setupViews();
    }
}
