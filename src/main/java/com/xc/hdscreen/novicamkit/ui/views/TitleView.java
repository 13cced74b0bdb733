/*
 * Title bar made by inflating title_view_layout into a vertical LinearLayout and keeping
 * references to its five children. When it is attached to an Activity whose decor view lays out
 * behind the status bar, it sizes the status spacer to the system status bar height. The right
 * side shows either text or an image: each of those setters shows its own view and hides the
 * other. The remaining setters pass straight through to the matching child.
 */
package com.xc.hdscreen.novicamkit.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

/**
 * 标题栏：左边按钮、标题、右边文字或图片。界面延伸到状态栏下时，顶部留出状态栏高度。
 */
public class TitleView extends LinearLayout {

    private final View status;
    private final ImageView left;
    private final TextView title;
    private final TextView rightText;
    private final ImageView rightImg;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the children, so the findViewById calls below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.title_view_layout, this);
        status = findViewById(R.id.title_status);
        left = (ImageView) findViewById(R.id.title_left);
        title = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.title_right_text);
        rightImg = (ImageView) findViewById(R.id.title_right_img);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked only once, at attach time. The context itself must be an Activity; a wrapped
        // context fails the instanceof test and leaves the spacer as the layout sized it.
        if (getContext() instanceof Activity && (((Activity) getContext()).getWindow().getDecorView()
                .getSystemUiVisibility() & SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
            // Looks up the framework status_bar_height dimension by name; an id of 0 means it was
            // not found, so the height becomes 0.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.LayoutParams lp = status.getLayoutParams();
            lp.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            // Setting the params again makes the new height take effect in the next layout.
            status.setLayoutParams(lp);
        }
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setStatus(int drawable) {
        status.setBackgroundResource(drawable);
    }

    public void setTitleLeftDrawable(int drawable) {
        left.setImageResource(drawable);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    /**
     * Showing text hides the image, so the two right-side views never show together through these
     * setters.
     */
    public void setTitleRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
        rightImg.setVisibility(GONE);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /**
     * Changes only the text view; the image keeps its current visibility.
     */
    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * Showing an image hides the text.
     */
    public void setRightImg(int drawable) {
        rightImg.setImageResource(drawable);
        rightImg.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
    }

    public void setRightImgVisibility(int visibility) {
        rightImg.setVisibility(visibility);
    }

    /**
     * Attaches only to the right image; the right text gets its listener from
     * setRightTextOnClickListener.
     */
    public void setRightOnClickListener(OnClickListener listener) {
        rightImg.setOnClickListener(listener);
    }
}
