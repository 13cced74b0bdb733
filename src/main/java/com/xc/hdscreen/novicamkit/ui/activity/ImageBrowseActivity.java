/*
 * Shows one image at a time from the "images" extra, loading it with ImageLoader from a path or
 * URL, and moves to the neighbouring image on a horizontal fling. The title shows the position as
 * "n/total". show clamps every requested index into the list, so a fling past either end stays on
 * the first or last image.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

import java.util.ArrayList;

/**
 * 图片浏览：向左/向右滑动翻看"images"中的图片(本地路径或网址)，从"index"开始；index小于0(事件图片传-2)时从第一张开始
 */
public class ImageBrowseActivity extends BaseActivity {

    private TitleView titleView;
    private ImageView img;
    private ArrayList<String> images;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        images = getIntent().getStringArrayListExtra("images");
        // A missing or empty list closes the screen at once; the return keeps the rest of setup
        // from using images.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        titleView = (TitleView) findViewById(R.id.browse_title);
        img = (ImageView) findViewById(R.id.browse_img);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the rest of the gesture;
                // returning false would mean onFling is never called.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A negative X velocity is a leftward swipe and moves to the next image; a
                // positive one moves back.
                show(index + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        show(getIntent().getIntExtra("index", 0));
    }

    private void show(int i) {
        // With 5 images, show(7) gives min(7, 4) = 4, and show(-2) gives max(0, -2) = 0, titled
        // "1/5".
        index = Math.max(0, Math.min(i, images.size() - 1));
        titleView.setTitle((index + 1) + "/" + images.size());
        ImageLoader.getInstance().displayImage(images.get(index), img);
    }
}
