/*
 * Launches the app through AppRunner and waits until the same activity has stayed on top for 20
 * rounds in a row. It then prints the visible texts of that activity's window and renders the
 * window to a 1080 by 1920 PNG. collectTexts walks the view tree depth first and skips views that
 * are not shown.
 */
package com.xc.hdscreen.novicamkit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;

/**
 * The start run (README: mvn -q test -Dtest=StartApp): starts the cloud stand-in, launches the
 * manifest's launcher with the manifest's application, lets the app settle, then prints the screen
 * that shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer.start();
        AppRunner app = new AppRunner();
        app.launch();
        // Single-element arrays hold the state the lambda changes, since captured locals must be
        // effectively final.
        final Activity[] last = {null};
        final int[] stable = {0};
        app.waitFor(() -> {
            Activity top = app.top();
            // The counter resets whenever the top activity changes; 20 equal rounds, at least a
            // second with AppRunner's 50 ms sleep, count as settled. If that never happens,
            // waitFor gives up after 10 s and the run goes on with whatever activity is on top.
            stable[0] = top == last[0] ? stable[0] + 1 : 0;
            last[0] = top;
            return stable[0] >= 20;
        });
        Activity top = app.top();
        View root = top.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + top.getClass().getName());
        System.out.println("Texts: " + texts);

        // The window is measured and laid out again at a fixed size, so the picture has the same
        // dimensions on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
    }

    private static void collectTexts(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
