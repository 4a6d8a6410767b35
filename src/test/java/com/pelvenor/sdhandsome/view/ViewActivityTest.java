/*
 * Robolectric tests of ViewActivity, the picture generation screen, reached from MainActivity's
 * buttons, from DrawingActivity or by a direct intent. Each run checks the JSON the StandInServer
 * received at sdapi/v1/txt2img or img2img, the bitmap shown, the status text and the
 * admobFullCount counter. ViewActivity keeps its result, the drawing to send and a busy flag in
 * static fields that tests also read and write. setUp clears them, and await polls the busy flag
 * to know a request has ended. Other tests cover the drawing canvas, saving into the
 * beautyHandsome picture folder and what a busy, failing or empty server leaves on screen.
 */
package com.pelvenor.sdhandsome.view;

import static com.pelvenor.sdhandsome.AppSupport.open;
import static com.pelvenor.sdhandsome.AppSupport.prefs;
import static com.pelvenor.sdhandsome.AppSupport.start;
import static com.pelvenor.sdhandsome.AppSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.sdhandsome.MainActivity;
import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
    @Rule
    public StandInServer server = new StandInServer();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A flag left true would make the next screen skip its request, as the busy test shows, and a
     * leftover bitmap could pass for a new result.
     */
    @Before
    public void setUp() {
        ViewActivity.mBitmap = null;
        ViewActivity.inpaintBitmap = null;
        ViewActivity.isCallingAPI = false;
    }

    /**
     * MainActivity from start(server), with the prompt typed in before a button is clicked.
     */
    private MainActivity main(String prompt) {
        MainActivity main = start(server);
        ((EditText) main.findViewById(R.id.etPrompt)).setText(prompt);
        return main;
    }

    /**
     * Takes the intent that from started next, checks that it targets the expected screen, and
     * opens that screen with that very intent, extras included.
     */
    private <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return open(to, next);
    }

    /**
     * Returns once isCallingAPI is false, taken as the request having ended, so later asserts see
     * the finished screen.
     */
    private static <T extends Activity> T await(T activity) throws InterruptedException {
        waitFor(() -> !ViewActivity.isCallingAPI);
        return activity;
    }

    /**
     * A direct text-to-image request for "red car" without MainActivity; callers then read the
     * txt2img body.
     */
    private ViewActivity view() {
        Intent i = new Intent(app, ViewActivity.class).putExtra("sketchId", -3).putExtra("cnMode", "txt")
                .putExtra("prompt", "red car");
        return open(ViewActivity.class, i);
    }

    /**
     * Null when the image view has no drawable, so tests can assert that nothing is shown.
     */
    private static Bitmap shown(Activity activity, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static String status(ViewActivity view) {
        return ((TextView) view.findViewById(R.id.txtSdStatus)).getText().toString();
    }

    /**
     * 0 when the counter has never been stored.
     */
    private int count() {
        return prefs("admobFullCount").getInt("admobFullCount", 0);
    }

    @Test
    public void generateFromMainShowsThePictureAndCountsIt() throws Exception {
        MainActivity main = main("blue sky");
        int before = count();
        main.findViewById(R.id.btnGenerate).performClick();
        ViewActivity view = await(follow(main, ViewActivity.class));

        JSONObject body = new JSONObject(server.lastBody("sdapi/v1/txt2img"));
        assertTrue(body.getString("prompt").contains("blue sky"));
        assertEquals(prefs("picker").getString("negativePrompt", null),
                body.getString("negative_prompt"));
        // Width, height and steps are joined in one string so a failure shows all three; the
        // defaults are 512x768 at 30 steps.
        assertEquals("512x768 30", body.getInt("width") + "x" + body.getInt("height") + " " + body.getInt("steps"));
        Bitmap picture = shown(view, R.id.sd_image);
        // The screen shows the same Bitmap object it keeps in mBitmap, not a copy.
        assertSame(ViewActivity.mBitmap, picture);
        assertEquals("512x768", picture.getWidth() + "x" + picture.getHeight());
        assertEquals(1f, view.findViewById(R.id.sd_image).getScaleX(), 0f);
        assertEquals(app.getString(R.string.completed), status(view));
        // One completed picture adds exactly 1 to the counter.
        assertEquals(before + 1, count());
    }

    @Test
    public void ratioQualityAndPrivacyReachTheRequestAndTheScreen() throws Exception {
        prefs("ratios").edit().putString("ratios", "landscape").commit();
        prefs("quality").edit().putString("quality", "low").commit();
        prefs("privacy").edit().putBoolean("privacy", true).commit();
        ViewActivity view = await(view());

        JSONObject body = new JSONObject(server.lastBody("sdapi/v1/txt2img"));
        // Landscape swaps the default to 768x512, and low quality gives 10 steps instead of 30.
        assertEquals("768x512 10", body.getInt("width") + "x" + body.getInt("height") + " " + body.getInt("steps"));
        Bitmap picture = shown(view, R.id.sd_image);
        assertEquals("768x512", picture.getWidth() + "x" + picture.getHeight());
        // With these settings the picture is drawn shrunk in x, unlike the scale of 1 in the
        // default run.
        assertTrue(view.findViewById(R.id.sd_image).getScaleX() < 1f);
    }

    @Test
    public void img2imgFromADrawing() throws Exception {
        MainActivity main = main("green hat");
        main.findViewById(R.id.btnGenerateImg).performClick();
        DrawingActivity drawing = follow(main, DrawingActivity.class);
        // No picture at bitmapPath: a blank canvas.
        Bitmap canvas = shown(drawing, R.id.drawing_view);
        assertEquals("512x768", canvas.getWidth() + "x" + canvas.getHeight());
        View drawingView = drawing.findViewById(R.id.drawing_view);
        // A press at (10,10), then a move to the view's centre 9 ms later, draws one line.
        drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE,
                drawingView.getWidth() / 2f, drawingView.getHeight() / 2f, 0));
        // A line drawn on the canvas, ending at its centre where the view's centre was touched.
        Matcher end = Pattern.compile("Point\\(([-.\\d]+),([-.\\d]+),LINE_TO")
                .matcher(shadowOf(canvas).getDescription());
        assertTrue(end.find());
        // 256 and 384 are half of 512 and 768, within 1: the view's centre lands on the bitmap's
        // centre, so touches are mapped into bitmap coordinates.
        assertEquals(256, Float.parseFloat(end.group(1)), 1);
        assertEquals(384, Float.parseFloat(end.group(2)), 1);

        drawing.findViewById(R.id.fab_stable_diffusion).performClick();
        // The drawing button hands this very canvas to ViewActivity through the static
        // inpaintBitmap.
        assertSame(canvas, ViewActivity.inpaintBitmap);
        ViewActivity view = await(follow(drawing, ViewActivity.class));
        JSONObject body = new JSONObject(server.lastBody("sdapi/v1/img2img"));
        assertTrue(body.getString("prompt").contains("green hat"));
        byte[] init = Base64.getDecoder().decode(body.getJSONArray("init_images").getString(0));
        // Bytes 1 to 3 of every PNG file spell PNG, so the init image sent is a PNG.
        assertEquals("PNG", new String(init, 1, 3));
        assertEquals(512, shown(view, R.id.sd_image).getWidth());
        assertEquals(app.getString(R.string.completed), status(view));
    }

    @Test
    public void drawingShowsThePictureAtBitmapPath() throws Exception {
        File png = new File(server.folder(), "sketch.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent i = new Intent(app, DrawingActivity.class).putExtra("bitmapPath", png.getPath());
        Bitmap canvas = shown(open(DrawingActivity.class, i), R.id.drawing_view);
        // The canvas takes the file's 300x200 size instead of the blank 512x768. It must also be
        // mutable to be drawn on, since decoded bitmaps are immutable by default.
        assertEquals("300x200", canvas.getWidth() + "x" + canvas.getHeight());
        assertTrue(canvas.isMutable());
    }

    @Test
    public void saveWritesAJpegIntoBeautyHandsome() throws Exception {
        await(view()).findViewById(R.id.buttonSave).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "beautyHandsome").listFiles();
        assertEquals(1, saved.length);
        // The name is picker_, then twelve digits, then .jpg.
        assertTrue(saved[0].getName().matches("picker_\\d{12}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The first two bytes must be the JPEG start marker FF D8: masked to 255 and 216 and
        // joined, they make 0xFFD8.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
    }

    @Test
    public void busyFailingOrEmptyServerShowsNoPicture() throws Exception {
        ViewActivity.isCallingAPI = true;
        // With the flag already set, opening the screen sends no request and shows the loading
        // text.
        ViewActivity busy = view();
        assertEquals(0, server.requests("sdapi/v1/txt2img"));
        assertEquals(app.getString(R.string.loading), status(busy));
        // Cleared so the runs below can call the server.
        ViewActivity.isCallingAPI = false;

        String base = Utils.SECURE_DOMAIN;
        // Under empty/, the server answers txt2img with this file: a reply with no images.
        File empty = new File(server.folder(), "empty/sdapi/v1/txt2img");
        empty.getParentFile().mkdirs();
        Files.writeString(empty.toPath(), "{\"images\":[]}");
        // down/ has nothing behind it in the server folder, and empty/ has the empty reply; both
        // runs must end with no picture and the save button hidden.
        for (String domain : new String[] {base + "down/", base + "empty/"}) {
            Utils.SECURE_DOMAIN = domain;
            ViewActivity view = await(view());
            assertFalse(ViewActivity.isCallingAPI);
            assertNull(shown(view, R.id.sd_image));
            assertNull(ViewActivity.mBitmap);
            // The status ends on neither the loading text nor the completed text.
            assertNotEquals(app.getString(R.string.loading), status(view));
            assertNotEquals(app.getString(R.string.completed), status(view));
            assertEquals(View.GONE, view.findViewById(R.id.buttonSave).getVisibility());
        }
        // No run, whether busy, failing or empty, added to the counter.
        assertEquals(0, count());
    }
}
