/*
 * Dumps a window for a human reader. The view tree is walked depth first, printing visible text,
 * image ids and web page URLs under the title. The same root is then drawn into a bitmap and
 * written as a numbered PNG, so files sort in call order.
 */
package com.torderix.kr.car.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Prints what a screen shows and saves it as a PNG under target/screens/. */
public final class Screens {
    /**
     * Shared by all calls in the JVM and never reset, so numbers keep rising across tests. The
     * %02d format pads to two digits and widens past 99.
     */
    private static int count;

    private Screens() {
    }

    public static void show(String title, Activity activity) {
        show(title, activity.getWindow().getDecorView());
    }

    public static void show(String title, Dialog dialog) {
        show(title, dialog.getWindow().getDecorView());
    }

    private static void show(String title, View root) {
        StringBuilder text = new StringBuilder();
        describe(root, text);
        System.out.println("=== " + title + " ===" + text);
        save(title, root);
    }

    private static void describe(View view, StringBuilder out) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id reports a non-positive id, and the check skips the resource-name
        // lookup for it.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof WebView) {
            out.append("\n  [web page] ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ImageView && id != null) {
            out.append("\n  [image ").append(id).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void save(String title, View root) {
        // A view that has not been laid out reports size 0. The fallback of 320 by 480 gives
        // createBitmap positive dimensions.
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each run of non-alphanumerics becomes one dash. For example, the third call titled "Lock
        // / unlock" writes 03-Lock-unlock.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, title.replaceAll("[^A-Za-z0-9]+", "-")));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
