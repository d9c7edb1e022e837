/*
 * Runs the startup chain behind the splash screen. It checks for an app update, then fetches the
 * config that gives the current web bundle version. When that version changed, or the unpacked
 * index.html is missing, it downloads the zipped bundle, verifies it and unpacks it into the temp
 * dir. It then shows an advert with a countdown before opening MainActivity. Each step starts the
 * next from its network callback, so the order is fixed. When offline, a previously downloaded
 * app.zip lets the chain continue; other failures stop at an alert dialog with the progress views
 * hidden.
 */
package com.torderix.kr.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.bean.AdsBean;
import com.torderix.kr.car.bean.ConfigBean;
import com.torderix.kr.car.bean.UpdateBean;
import com.torderix.kr.car.dialog.DialogHelper;
import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.network.NetStatusUtil;
import com.torderix.kr.car.poho.mqtt.PushMessageService;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.utils.DeviceInfo;
import com.torderix.kr.car.utils.FileHelper;
import com.torderix.kr.car.utils.ImageLoader;
import com.torderix.kr.car.utils.JsonUtils;
import com.torderix.kr.car.utils.PackageUtil;
import com.cqzs.okhttp.OkHttpUtil;
import com.cqzs.okhttp.callback.FileCallBack;
import com.cqzs.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FragmentSplash extends Fragment {

    @ViewInject(id = R.id.rl_progress)
    private RelativeLayout progressLayout;
    @ViewInject(id = R.id.rl_horizontal_progress)
    private RelativeLayout horizontalProgressLayout;
    @ViewInject(id = R.id.progress_bar)
    private ProgressBar progressBar;
    @ViewInject(id = R.id.tv_progress)
    private TextView progressText;

    @ViewInject(id = R.id.iv_splash_ad, click = true)
    private ImageView adImage;

    @ViewInject(id = R.id.btn_splash_jump)
    private TextView jumpButton;

    @ViewInject(id = R.id.iv_logo)
    private ImageView logoImage;

    /**
     * Created only when the advert gives a positive time; otherwise it stays null, which is why
     * jumpToMain and onDestroy check it.
     */
    private SplashCountDownTimer splashTimer;
    private boolean autoJumpEnabled = true;

    /**
     * Set when loadAds begins; from then on, onResume treats a return to this screen as a reason
     * to move on to MainActivity.
     */
    boolean adShown = false;


    /**
     * 0 shows the spinner, 1 the horizontal download bar and 2 the advert image; any other value,
     * such as -1, hides all three.
     */
    private void showProgressView(int type) {
        progressLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        horizontalProgressLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        adImage.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * With no exception the generic network_no text is shown. Hiding the progress views first
     * leaves only the dialog on screen.
     */
    private void showError(Exception exception) {

        showProgressView(-1);

        if (exception != null) {
            DialogHelper.showAlertDialog(getActivity(), null, exception.getMessage());
        } else {
            DialogHelper.showAlertDialog(getActivity(), null, getResources().getString(R.string.network_no));

        }
    }

    /**
     * An empty expected hash skips the check and returns true. Otherwise the file is hashed in 8
     * KB chunks and the digest is written as two lowercase hex digits per byte. That string is
     * compared, ignoring case, with the trimmed expected value. A null path, an unreadable file or
     * any exception gives false.
     */
    private static boolean matchesMd5(String path, String expected) {
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        if (path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        }
    }

    // Unpacks the downloaded bundle into the temp dir and points the local pages at it.
    private void prepareWebCache(String bodty) {
        App.getLogger().log("filePath:::::::::::::" + bodty);
        // The expected hash is the one saved under key 202 when the bundle was downloaded. On the
        // offline path, the stored zip is checked against the hash from its own download.
        if (!matchesMd5(bodty, PreferenceHelper.getString(202))) {
            showError(null);
            return;
        }
        String tempDir = FileHelper.getTempDirPath(getContext());
        // The temp dir is cleared before unpacking, so files from an older bundle do not mix with
        // the new one.
        FileHelper.deleteDirByPath(tempDir);
        ApiRequest.writeFileAsync(success -> {
            if (success) {
                // Key 204 gets the bundle's start page and key 205 the same page at its "#/warn"
                // route, which PushHanderActivity puts in its broadcast.
                PreferenceHelper.putString(204, "file://" + tempDir + "/index.html");
                PreferenceHelper.putString(205, "file://" + tempDir + "/index.html#/warn");
                loadAds();
            } else {
                showError(null);
            }

        }, bodty, tempDir);
    }

    private void setupSplash() {
        PreferenceHelper.putString("UserAPPVersion", PackageUtil.getVersionName());
        DeviceInfo.getDeviceId();


        jumpButton.setOnClickListener(v -> {
            // Disabling the button and autoJumpEnabled stops a second tap, or the timer's
            // onFinish, from starting MainActivity again.
            jumpButton.setClickable(false);
            autoJumpEnabled = false;
            jumpToMain();
        });

        checkUpdate();


        getContext().startService(new Intent(getContext(), PushMessageService.class));

    }

    /**
     * A reply that is missing, unsuccessful or has no result data stops the chain. The server's
     * errorMsg is shown when present; otherwise the generic network message is shown. An isUpdate
     * of 1 opens the update dialog, and any other value goes straight to loadAppConfig.
     */
    private void checkUpdate() {
        showProgressView(0);

        ApiRequest.queryAppUpdate(new StringCallback() {


            public void handleResponse(String body, int id) {
                UpdateBean beans = JsonUtils.fromJson(body, UpdateBean.class);
                if ((beans == null) || (beans.getBody() == null) || (!beans.getBody().isSuccessful() || beans.getBody().getResultData() == null)) {
                    if ((beans != null) && (beans.getBody() != null) && (!beans.getBody().isSuccessful()) && (!TextUtils.isEmpty(beans.getBody().getErrorMsg()))) {
                        showProgressView(-1);
                        DialogHelper.showAlertDialog(getActivity(), null, beans.getBody().getErrorMsg());
                    } else {
                        showError(null);
                    }
                    return;
                }

                int isUpdate = beans.getBody().getResultData().getIsUpdate();
                if (isUpdate == 1) {
                    showProgressView(-1);
                    DialogHelper.showUpdateDialog(getContext(), beans.getBody().getResultData().getDescribe(), beans.getBody().getResultData().getVersionUrl(), beans.getBody().getResultData().getConstraintUpdate() == 1, view -> {
                        int clickedId = view.getId();
                        // Only the cancel button is handled in this listener. When
                        // constraintUpdate is 1, cancelling closes the activity; otherwise the
                        // chain goes on to loadAppConfig.
                        if (clickedId == R.id.bt_update_id_cancel) {

                            if (beans.getBody().getResultData().getConstraintUpdate() == 1) {
                                getActivity().finish();
                            } else {
                                showProgressView(0);
                                loadAppConfig();

                            }
                        }
                    });


                } else {
                    loadAppConfig();
                }
            }

            @Override
            public void onFailure(Exception requestExp, Exception exceptionExp) {
                super.onFailure(requestExp, exceptionExp);
                // A failure while connected is shown as an error. While offline, an app.zip from
                // an earlier download lets startup go on, because loadAppConfig's own offline path
                // reuses that file.
                if (NetStatusUtil.isNetworkConnected(App.getAppContext())) {
                    showError(exceptionExp);
                } else {
                    File checkFile = new File(FileHelper.getSystemCachePath(getContext()), "app.zip");

                    if (FileHelper.isFile(checkFile)) {
                        loadAppConfig();

                    } else {
                        showError(null);
                    }
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }
        });
    }

    /**
     * Compares the server's bundle version with the one saved under key 201 after the last
     * successful download. Example: stored 3 and server 4 starts a download. Stored 4 and server
     * 4, with temp/index.html present, goes straight to loadAds with the new menu rows.
     */
    private void loadAppConfig() {
        ApiRequest.queryConfigFile(new StringCallback() {

            public void handleResponse(String body, int id) {
                App.getLogger().log("后台申请的东西" + body);
                final ConfigBean beans = JsonUtils.fromJson(body, ConfigBean.class);

                if ((beans == null) || (beans.getBody() == null) || (!beans.getBody().isSuccessful() || beans.getBody().getResultData() == null)) {
                    if ((beans != null) && (beans.getBody() != null) && (!beans.getBody().isSuccessful()) && (!TextUtils.isEmpty(beans.getBody().getErrorMsg()))) {
                        showProgressView(-1);
                        DialogHelper.showAlertDialog(getActivity(), null, beans.getBody().getErrorMsg());
                    } else {
                        showError(null);
                    }

                    return;
                }

                int newVersion = beans.getBody().getResultData().getVersion();
                int oldVersion = PreferenceHelper.getInt(201);
                File checkFile = new File(FileHelper.getTempDirPath(getContext()), "index.html");
                boolean isFileNotExists = FileHelper.isNotExists(checkFile);
                if (newVersion != oldVersion || isFileNotExists) {
                    showProgressView(1);
                    File appFile = new File(FileHelper.getSystemCachePath(getContext()), "app.zip");
                    // The old zip is deleted before the download starts, so app.zip no longer
                    // holds the previous bundle once a new one has been requested.
                    FileHelper.deleteFile(appFile);

                    OkHttpUtil.download(new FileCallBack(FileHelper.getSystemCachePath(getContext()), "app.zip") {
                        public void handleDownloaded(File file, int id) {

                            // Version, hash, menu rows as JSON and zip path are saved only after
                            // the download completes. A failed download leaves key 201 at the old
                            // version, so the next start tries again.
                            PreferenceHelper.putInt(201, beans.getBody().getResultData().getVersion());
                            PreferenceHelper.putString(202, beans.getBody().getResultData().getMd5());
                            PreferenceHelper.putString(203, JsonUtils.toJson(beans.getBody().getResultData().getRows()));
                            PreferenceHelper.putString(206, file.getAbsolutePath());

                            App.setMenuRows(beans.getBody().getResultData().getRows());
                            prepareWebCache(file.getAbsolutePath());
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            // progress is scaled from a fraction to a percentage; 0.42 sets the
                            // bar to 42 and shows 42 with "%" in the text.
                            progressBar.setProgress((int) (progress * 100));
                            progressText.setText(App.formatString(R.string.update_rogress, (int) (progress * 100), "%"));
                        }

                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            App.getLogger().log("数据更新失败：" + e.getMessage() + "   id:" + id);
                            // This failure only shows a dialog: the download bar stays visible and
                            // the chain does not continue.
                            DialogHelper.showAlertDialog(getActivity(), null, "网络不好，请检查网络！");
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleDownloaded((File) response, id);
                        }
                    }, beans.getBody().getResultData().getUrl());
                } else {
                    App.setMenuRows(beans.getBody().getResultData().getRows());
                    loadAds();
                }
            }

            @Override
            public void onFailure(Exception requestExp, Exception exceptionExp) {
                super.onFailure(requestExp, exceptionExp);
                if (NetStatusUtil.isNetworkConnected(App.getAppContext())) {
                    showError(exceptionExp);
                } else {
                    File checkFile = new File(FileHelper.getSystemCachePath(getContext()), "app.zip");
                    if (FileHelper.isFile(checkFile)) {
                        // Offline, the zip at the path saved under key 206 is verified and
                        // unpacked again, so the pages can be rebuilt without the network.
                        prepareWebCache(PreferenceHelper.getString(206));
                    } else {
                        showError(null);
                    }
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

        });
    }

    /**
     * The logo is hidden, adShown is set and the advert slot is shown before the request is made.
     * Only the first advert entry is used. Its image loads if it has an ImageID, and its time in
     * seconds starts the countdown. A zero or negative time, an empty list, a bad reply or a
     * network error opens MainActivity at once.
     */
    private void loadAds() {
        logoImage.setVisibility(View.GONE);
        adShown = true;
        showProgressView(2);
        ApiRequest.queryAdvertisementImage(new StringCallback() {

            public void handleResponse(String body, int id) {
                AdsBean r = JsonUtils.fromJson(body, AdsBean.class);
                if ((r == null) || (r.getBody() == null) || (!r.getBody().isSuccessful()) || (r.getBody().getResultData() == null)) {
                    jumpToMain();
                } else {

                    if (r.getBody().getResultData().getInfo().size() != 0 && r.getBody().getResultData().getInfo().get(0).getImageID() != null) {
                        String url = r.getBody().getResultData().getInfo().get(0).getImageID();
                        ImageLoader.getInstance().load(adImage, url);
                    }

                    if (r.getBody().getResultData().getInfo().size() > 0) {
                        int times = r.getBody().getResultData().getInfo().get(0).getTime();
                        if (times > 0) {
                            jumpButton.setVisibility(View.VISIBLE);
                            // One second is added to the advert time: times 3 gives a 4000 ms
                            // timer that ticks every 1000 ms.
                            splashTimer = new SplashCountDownTimer((times + 1) * 1000, 1000);
                            splashTimer.start();
                        } else {
                            jumpToMain();
                            return;
                        }
                    } else {
                        jumpToMain();
                    }
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                jumpToMain();
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }
        });


    }

    /**
     * Updates the skip label with whole seconds left on each tick. When the time runs out, it
     * opens MainActivity unless the user has already skipped.
     */
    class SplashCountDownTimer extends CountDownTimer {

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (autoJumpEnabled) {
                jumpToMain();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            jumpButton.setText("跳过 " + (millisUntilFinished / 1000) + "s");
        }
    }

    /**
     * Cancelling the countdown first means onFinish cannot fire again after this call. The host
     * activity is then finished, so the splash screen is not left in the back stack behind
     * MainActivity.
     */
    public void jumpToMain() {
        if (null != splashTimer) {
            splashTimer.cancel();
        }
        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        startActivity(mainIntent);
        getActivity().finish();

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has injected the views, so setupSplash can bind the skip
        // button and show the progress views.
        setupSplash();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        // The annotated view fields have no initialiser and are null until this injection runs, so
        // the other methods can use them only after onCreateView.
        ViewHelper.inject((Object) this, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != splashTimer) {
            // Cancelling here stops onFinish from calling jumpToMain for a fragment that has
            // already been destroyed.
            splashTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());

        // Once loadAds has run, any later resume opens MainActivity after one second, whether or
        // not the countdown is still running.
        if (adShown) {
            new Handler().postDelayed(this::jumpToMain, 1000);

        }
    }
}
