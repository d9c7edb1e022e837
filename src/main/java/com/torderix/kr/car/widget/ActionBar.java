/*
 * A title bar built in code as a RelativeLayout: construction sets the app name as a centered
 * title and the title color resource as background. Child views are made by the create helpers,
 * which set padding, image or text, and are placed by addViewAtRule at a parent-relative position.
 * Click listeners are attached by looking children up by id, so the view carrying that id must
 * already be added; addLeftImage, for example, gives the left icon the id that setLeftViewListener
 * looks for.
 */
package com.torderix.kr.car.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.utils.ScreenUtils;

public class ActionBar extends RelativeLayout {

    /**
     * Used by setTitle as the title's text size, 20 sp.
     */
    private int horizontalPadding = 20;
    private int largeTextSize = 18;
    private int smallTextSize = 15;

    private TextView leftText;
    private TextView leftView;
    private TextView titleView;
    private TextView rightText;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView titleImage;

    /**
     * Icons get 5 dp left and right and 12 dp top and bottom padding, converted to pixels for this
     * screen.
     */
    private ImageView createIconView(int id, int resourceId) {
        int padding = ScreenUtils.dpToPx(App.getContext(), 5.0F);
        int verticalPadding = ScreenUtils.dpToPx(App.getContext(), 12.0F);
        return createImageView(id, resourceId, padding, verticalPadding, padding, verticalPadding);
    }

    private ImageView createImageView(int id, int resourceId, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(id);
        imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        imageView.setImageResource(resourceId);
        return imageView;
    }

    private TextView createTextView(int id, int titleId, int size, int resourceId) {
        int padding = ScreenUtils.dpToPx(App.getContext(), 5.0F);
        ScreenUtils.dpToPx(App.getContext(), 12.0F);
        // With padding as 5 dp in pixels, text gets 20 dp on the left and 25 dp on the right, and
        // no vertical padding.
        return createTextView(id, titleId, padding * 4, 0, padding * 5, 0, size, resourceId);
    }

    private TextView createTextView(int id, int titleId, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int size, int resource) {
        TextView textView = new TextView(getContext());
        // An id of -1 leaves the view without an id, and a resource of -1 means no leading
        // drawable.
        if (-1 != id) {
            textView.setId(id);
        }
        if (-1 != resource) {
            Drawable drawable = getResources().getDrawable(resource);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is bounded
            // to its minimum size; with a drawable the left padding becomes 10 dp instead of
            // paddingLeft.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setPadding(ScreenUtils.dpToPx(App.getContext(), 10.0F), paddingTop, paddingRight, paddingBottom);
        } else {
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(titleId);
        textView.setTextSize(size);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void init() {
        setTitle(R.string.app_name);
        this.setBackgroundResource(R.color.title);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void addViewAtRule(View view, int rule) {
        // Full height of the bar, width of the content; the rule (e.g. CENTER_IN_PARENT,
        // ALIGN_PARENT_LEFT) places it.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(rule);
        addView(view, layoutParams);
    }

    public void setTitle(int titleId) {
        // The old title view is removed before a new one is created, so repeated calls keep one
        // title in the bar.
        removeView(titleView);
        titleView = createTextView(-1, titleId, horizontalPadding, -1);
        addViewAtRule(titleView, CENTER_IN_PARENT);
    }

    public void addLeftImage(int resourceId) {
        // Given the id that setLeftViewListener finds, so that listener only works after this
        // call.
        leftImage = createIconView(R.id.actionbar_left_view_click, resourceId);
        addViewAtRule(leftImage, ALIGN_PARENT_LEFT);
    }

    public String getLeftViewText() {
        return leftView.getText().toString();
    }

    public ImageView getRightImageView() {
        return rightImage;
    }


    public String getRightText() {
        return rightText.getText().toString();
    }


    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setBackground(int resourceId) {
        // Takes a color resource id, resolved to a color value, not a drawable.
        this.setBackgroundColor(getContext().getResources().getColor(resourceId));
    }


    public void setLeftImageDrawable(int resourceId) {
        leftImage.getDrawable();
        leftImage.setImageResource(resourceId);
    }

    public void setLeftImageVisibility(Boolean visible) {
        // visible is a Boolean unboxed here, so null throws NullPointerException.
        leftImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftTextListenner(OnClickListener listener) {
        findViewById(R.id.actionbar_left_text_click).setOnClickListener(listener);
    }

    public void setLeftTextVisibility(Boolean visible) {
        leftText.setVisibility(visible ? VISIBLE : GONE);
    }

    @SuppressWarnings("deprecation")
    public void setLeftViewChange(int leftViewTextId, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // Same bounding as in createTextView; without it the new icon would not be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftView.setCompoundDrawables(drawable, null, null, null);
        leftView.setText(leftViewTextId);
    }

    public void setLeftViewListener(OnClickListener l) {
        findViewById(R.id.actionbar_left_view_click).setOnClickListener(l);
    }

    public void setLeftViewText(int leftViewTextId) {
        leftView.setText(leftViewTextId);
    }

    public void setLeftViewVisibility(Boolean visible) {
        leftView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImageVisibility(Boolean visible) {
        rightImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightText(int rightViewTextId) {
        rightText.setText(rightViewTextId);
    }

    public void setRightText(String rightViewText) {
        rightText.setText(rightViewText);
    }

    public void setRightTextListener(OnClickListener listener) {
        findViewById(R.id.actionbar_right_text_click).setOnClickListener(listener);
    }

    public void setRightTextVisibility(Boolean visible) {
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightViewListener(OnClickListener listener) {
        findViewById(R.id.actionbar_right_view_click).setOnClickListener(listener);
    }

    public void setTitleText(int titleTextId) {
        titleView.setText(titleTextId);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    public void setTitleViewVisibility(Boolean visible) {
        // Exactly one of the two shows: true shows titleImage and hides the title text, false the
        // reverse.
        titleImage.setVisibility(visible ? VISIBLE : GONE);
        titleView.setVisibility(!visible ? VISIBLE : GONE);
    }
}
