/*
 * Tests the fragment that shows an account barcode, under Robolectric. Each test attaches the
 * fragment to a freshly set-up activity, reads the ImageView it adds to its root view, and decodes
 * that bitmap as an Aztec code to see which token it carries. The main looper's clock moves only
 * when a test idles it, so redraws happen only at those points. Pausing through the kept activity
 * controller must stop the redraws. Enrolling a new token must change what is drawn, and logging
 * out must clear it.
 */
package com.belsavik.talrovo.sdk.ui.features.abt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.HybridBinarizer;
import com.talrovo.cordova.TalrovoTestSupport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BarcodeTokenFragmentTest extends TalrovoTestSupport {

    /**
     * Set by show so that a test can drive the host activity's lifecycle, for example pausing it,
     * after the fragment is attached.
     */
    private ActivityController<AppCompatActivity> app;

    private BarcodeTokenFragment show(BarcodeTokenFragment fragment) {
        // setup() takes the activity through create, start and resume, and commitNow attaches the
        // fragment at once, so getView is usable when show returns.
        app = Robolectric.buildActivity(AppCompatActivity.class).setup();
        app.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Drawable drawn(BarcodeTokenFragment fragment) {
        ViewGroup container = (ViewGroup) fragment.getView();
        // An empty root counts as nothing drawn and gives null. Otherwise only the first child is
        // read, and it must be an ImageView.
        return container.getChildCount() == 0 ? null : ((ImageView) container.getChildAt(0)).getDrawable();
    }

    private static String decode(Drawable drawable) throws Exception {
        // The drawable must be a BitmapDrawable; any other kind throws ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so the pixels are packed row by row, in the layout
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Throws a ZXing exception when no Aztec symbol can be read from the image.
        return new AztecReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Lets the main looper's clock run on, a second at a time, until the condition holds (at most a minute). */
    private static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so one that already holds costs no time; at
        // most 60 passes run, which is one looper minute.
        for (int second = 0; second < 60 && !condition.getAsBoolean(); second++) {
            // Lets a little real time pass as well, which idling the looper's clock does not do.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Checked once more after the loop, so a condition reached on the last idle still counts.
        return condition.getAsBoolean();
    }

    private String loggedInWithBarcodeToken() throws Exception {
        ok("init", INIT);
        login("ann");
        // The returned id is what the drawn barcode text must follow "ABT:" with.
        return okJson("enrolBarcodeTokenWithLabel", "[\"Phone\"]").getString("tokenId");
    }

    @Test
    public void showsTheAccountBarcodeRedrawnWhileResumed() throws Exception {
        String tokenId = loggedInWithBarcodeToken();
        BarcodeTokenFragment fragment = show(BarcodeTokenFragment.newInstance(sdk()));
        assertTrue(host.waitFor(() -> drawn(fragment) != null, 5000));
        Drawable first = drawn(fragment);
        assertTrue(decode(first).startsWith("ABT:" + tokenId + ":"));

        // A few real milliseconds and two looper seconds pass while the fragment is resumed; the
        // redrawn code must then encode different text.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(decode(first), decode(drawn(fragment)));

        app.pause();
        Drawable paused = drawn(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // assertSame checks the drawable object itself, so any redraw during the six paused
        // seconds would fail.
        assertSame(paused, drawn(fragment));
    }

    @Test
    public void eventsFetchTheGeneratorAgain() throws Exception {
        loggedInWithBarcodeToken();
        BarcodeTokenFragment fragment = show(BarcodeTokenFragment.newInstance(sdk()));
        // Enrolled after the fragment is shown, so the new id can only reach the screen through
        // the fragment reacting to the change.
        String newTokenId = okJson("enrolBarcodeTokenWithLabel", "[\"New phone\"]").getString("tokenId");
        assertTrue(idleUntil(() -> {
            try {
                return drawn(fragment) != null && decode(drawn(fragment)).startsWith("ABT:" + newTokenId + ":");
            } catch (Exception e) {
                // Any failure to decode counts as not yet, since the image may not hold a readable
                // code at that moment.
                return false;
            }
        }));

        ok("accountLogout", "[]");
        // After logout the fragment must leave its root with no children.
        assertTrue(idleUntil(() -> drawn(fragment) == null));
    }

    @Test
    public void withoutTheSdkTheScreenStaysEmpty() throws Exception {
        // Built without newInstance, so no SDK is handed to the fragment.
        BarcodeTokenFragment fragment = show(new BarcodeTokenFragment());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, ((ViewGroup) fragment.getView()).getChildCount());
        // Running the rest of the lifecycle checks that pause, stop and destroy go through on a
        // fragment that never had an SDK.
        app.pause().stop().destroy();
    }
}
