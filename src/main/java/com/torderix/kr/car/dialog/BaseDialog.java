/*
 * Base for the app's dialogs that plays an enter animation each time one is shown. Subclasses
 * supply a layout id, onCreate inflates it and prepares the animation and target view, and onStart
 * runs the animation. Clicks are passed to clickListener when it is set, though subclasses
 * override onClick.
 */
package com.torderix.kr.car.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.torderix.kr.car.R;

/**
 * 用于生成Dialog的基类, 主要是为了实现进入动画
 */

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private AnimationSet enterAnimation;
    private View.OnClickListener clickListener;
    private View contentView;

    public BaseDialog(Context context) {
        super(context, R.style.alert_dialog);
    }

    public abstract int getLayoutId();

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The cast needs the modal_in resource's root to be an animation set; any other root
        // throws ClassCastException here.
        enterAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        contentView = getWindow().getDecorView()
                .findViewById(android.R.id.content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // contentView and enterAnimation are set in onCreate, which the framework runs before the
        // first onStart, so the animation replays on every show.
        contentView.startAnimation(enterAnimation);
    }

    @Override
    public void show() {
        super.show();
    }
}
