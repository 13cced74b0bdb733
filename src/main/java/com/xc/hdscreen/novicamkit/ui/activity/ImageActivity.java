/*
 * Hosts ImageFragment as its only content. showFragment displays it by tag, while the overrides
 * tell BaseActivity that this screen has fragments, place any tag in R.id.image_content and
 * register ImageFragment under the tag.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.fragment.ImageFragment;

/**
 * 相册界面(从"我的"打开)：内容就是ImageFragment
 */
public class ImageActivity extends BaseActivity {

    private static final String IMAGE_FRAGMENT_TAG = "imageac_image_fg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        showFragment(IMAGE_FRAGMENT_TAG);
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public int getFramentLayoutID(String tag) {
        return R.id.image_content;
    }

    @Override
    public void addFragment() {
        addFragment(IMAGE_FRAGMENT_TAG, ImageFragment.class);
    }
}
