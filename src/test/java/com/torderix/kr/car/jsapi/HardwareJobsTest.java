/*
 * Tests the page's APP_HardWare type 0 picture pick with real JPEG files. setUp writes three large
 * photos, and each test calls the page. The test then walks each activity MainActivity starts for
 * a result, first the chooser and then the cropper, and hands its result back to MainActivity by
 * hand. The page's answer must list JPEG files whose longer side is at most 1280. Native graphics
 * mode makes bitmaps really encode and decode, which the size checks depend on.
 */
package com.torderix.kr.car.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import com.soundcloud.android.crop.CropImageActivity;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.utils.ImageFileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The page's APP_HardWare picture jobs, with real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HardwareJobsTest {
    private MainActivity main;
    private Page page;

    @Before
    public void setUp() throws Exception {
        Host.startPortal();
        Host.startKeyServer();
        Host.provideServices(false);
        main = Host.launchMain();
        page = new Page(main);
        File photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        photos.mkdirs();
        for (int i = 1; i <= 3; i++) {
            // 2000 by 1500 is above the 1280 limit checked later, so the app must scale these
            // down. The red channel (40, 80, 120) makes the three files differ.
            Bitmap photo = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(40 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(new File(photos, "car" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private String pick(int count) {
        // As the first test shows, imageCount 0 leads to one picture that goes through the
        // cropper, while 2 allows several pictures without cropping.
        return page.call("{\"apiCode\":\"APP_HardWare\",\"apiData\":{\"type\":0,\"obj\":{\"imageCount\":" + count + "}}}");
    }

    /** The activity the main screen started for a result, shown for the user's turn. */
    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Host.follow(main, type);
    }

    private void returnResult(Activity from) {
        // Delivers the child's result code and data to main as the result for the intent that
        // started it.
        shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void assertCompressedPictures(JSONObject answer, int count) throws Exception {
        assertEquals(1, answer.getInt("status"));
        assertEquals("选择图片成功", answer.getJSONObject("apiData").getString("str"));
        JSONArray pictures = answer.getJSONObject("apiData").getJSONArray("arr");
        assertEquals(count, pictures.length());
        for (int i = 0; i < count; i++) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Each entry's key is a file path. inJustDecodeBounds reads only the size and type,
            // without loading pixels.
            BitmapFactory.decodeFile(pictures.getJSONObject(i).getString("key"), bounds);
            assertEquals("image/jpeg", bounds.outMimeType);
            // Passes only if the 2000-pixel source was scaled down on its longer side.
            assertTrue(Math.max(bounds.outWidth, bounds.outHeight) <= 1280);
        }
    }

    @Test
    public void oneCroppedPictureOrSeveralComeBackCompressed() throws Exception {
        allowCamera();
        String single = pick(0);
        MultiImageSelectorActivity chooser = open(MultiImageSelectorActivity.class).get();
        shadowOf(findList(chooser)).performItemClick(0);
        returnResult(chooser);

        CropImageActivity cropper = open(CropImageActivity.class).get();
        // Gives the cropper 500 ms of run time before Done is pressed.
        Host.run(500);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // Waits until the cropper is finishing, that is, after Done has been handled, before its
        // result is handed back.
        Host.waitFor("the crop to be saved", cropper::isFinishing);
        returnResult(cropper);
        JSONObject cropped = page.answer(single);
        assertCompressedPictures(cropped, 1);
        // The helper must name a new image file ending in .jpg.
        assertTrue(ImageFileHelper.createImageFile(main, "/sdcard/DCIM/car").getName().endsWith(".jpg"));

        // Without obj, the call goes through the chooser and then opens the cropper, just like
        // imageCount 0. The cropper is only opened here, so this call gets no answer.
        page.call("{\"apiCode\":\"APP_HardWare\",\"apiData\":{\"type\":0}}");
        MultiImageSelectorActivity plain = open(MultiImageSelectorActivity.class).get();
        shadowOf(findList(plain)).performItemClick(0);
        returnResult(plain);
        open(CropImageActivity.class);

        String several = pick(2);
        MultiImageSelectorActivity multi = open(MultiImageSelectorActivity.class).get();
        ListView pictures = findList(multi);
        // Three items are clicked with a limit of two, and Done must still return exactly two
        // pictures.
        shadowOf(pictures).performItemClick(0);
        shadowOf(pictures).performItemClick(2);
        shadowOf(pictures).performItemClick(1);
        findDone(multi).performClick();
        returnResult(multi);
        assertCompressedPictures(page.answer(several), 2);
    }

    @Test
    public void aCancelledPickAndAMissingPermissionAreReported() throws Exception {
        pick(1);
        // Without camera permission, the pick only asks for it, with request code 4370. No picker
        // is opened.
        Host.waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        assertEquals(4370, shadowOf(main).getLastRequestedPermission().requestCode);

        allowCamera();
        String cancelled = pick(1);
        ActivityController<MultiImageSelectorActivity> picker = open(MultiImageSelectorActivity.class);
        MultiImageSelectorActivity chooser = picker.get();
        // The chooser is destroyed without a choice, so its result stays cancelled, the Activity
        // default. Main reports this as a failed pick with status 0.
        picker.pause().stop().destroy();
        returnResult(chooser);
        JSONObject answer = page.answer(cancelled);
        assertEquals(0, answer.getInt("status"));
        assertEquals("选择图片失败", answer.getJSONObject("apiData").getString("str"));
    }

    private static ListView findList(Activity activity) {
        // The first child of content is the layout root, and only its direct children are
        // searched.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) {
                return (ListView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no picture list");
    }

    private static Button findDone(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on Done being the first child of that root.
        return (Button) root.getChildAt(0);
    }
}
