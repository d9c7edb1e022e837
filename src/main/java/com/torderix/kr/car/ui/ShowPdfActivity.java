/*
 * Downloads a PDF from the URL in a SkipBean passed as "skip_url" into the system cache path and
 * shows it in a PDFView. Without a bean or URL only a toast appears and nothing downloads. The
 * file name is always show.pdf, so every opening writes to the same name, and a download error
 * shows an alert dialog instead of the document.
 */
package com.torderix.kr.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torderix.kr.car.R;
import com.torderix.kr.car.annotation.ViewHelper;
import com.torderix.kr.car.annotation.ViewInject;
import com.torderix.kr.car.bean.SkipBean;
import com.torderix.kr.car.dialog.DialogHelper;
import com.torderix.kr.car.utils.FileHelper;
import com.torderix.kr.car.utils.ToastUtil;
import com.torderix.kr.car.widget.ActionBar;
import com.cqzs.okhttp.OkHttpUtil;
import com.cqzs.okhttp.callback.FileCallBack;
import com.joanzapata.pdfview.PDFView;

import java.io.File;

import okhttp3.Call;

/**
 * 显示Pdf的类
 */

public class ShowPdfActivity extends Activity implements View.OnClickListener {
    @ViewInject(id = R.id.action_bar)
    private ActionBar actionBar;

    @ViewInject(id = R.id.pdfview)
    private PDFView pdfView;

    private SkipBean skipBean = null;

    private void initViews() {
        actionBar.addLeftImage(R.mipmap.ic_back);
        actionBar.setLeftViewListener(this);

        //获取传值
        Intent intent = getIntent();
        if (intent != null) {
            skipBean = intent.getParcelableExtra("skip_url");
        }

        // Both the bean and its URL must be present before the title is set and the download
        // starts.
        if (skipBean != null && skipBean.getUrl() != null) {
            actionBar.setTitleText(skipBean.getTitle() != null ? skipBean.getTitle() : "");
            if (skipBean == null || skipBean.getUrl() == null) {
                ToastUtil.showLongToast("网页加载失败");
                return;
            }
            downloadPdf(skipBean);
        } else {
            ToastUtil.showLongToast("未传入有效数据");
        }

    }

    private void downloadPdf(SkipBean skipBean) {
        // The callback is given the target directory and file name; the finished file reaches
        // handleFile through onResponse.
        OkHttpUtil.download(new FileCallBack(FileHelper.getSystemCachePath(this), "show.pdf") {
            public void handleFile(File response, int id) {
                // If the file is missing after the download, the view stays empty with no message.
                if (response.exists()) {
                    // Opens at page 0 with vertical swiping and no minimap.
                    pdfView.fromFile(response)
                            .defaultPage(0)
                            .showMinimap(false)
                            .enableSwipe(true)
                            .swipeVertical(true)
                            .load();

                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Any download error shows a dialog but leaves the activity open over an empty
                // view.
                DialogHelper.showAlertDialog(ShowPdfActivity.this, null, "数据更新失败");
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
            }

            @Override
            public void onResponse(Object o, int id) {
                handleFile((File) o, id);
            }

        }, skipBean.getUrl());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_view_click: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpdf);
        //初始化与注入
        ViewHelper.inject(this);
        initViews();
    }

}
