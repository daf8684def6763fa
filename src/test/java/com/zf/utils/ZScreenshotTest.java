/*
 * Saves a small raw pixel buffer through ZScreenshot after starting the game, then checks where
 * the image lands and that it decodes back at 2 by 2. Inputs that fail give an empty path rather
 * than an exception.
 */
package com.zf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zf.TestGame;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZScreenshotTest {
    /**
     * 16 bytes, four for each pixel of the 2 by 2 image the tests ask for.
     */
    private final byte[] pixels = {
            (byte) 255, 0, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255,
            0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255};

    @Before
    public void setUp() {
        TestGame.start();
    }

    @Test
    public void screenshotIsWrittenToPictures() {
        String path = ZScreenshot.saveToFile("shot.jpg", pixels, 2, 2);

        // The file goes into the application's external Pictures directory under the given name,
        // and the returned value is its absolute path.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "shot.jpg").getAbsolutePath(), path);
        Bitmap written = BitmapFactory.decodeFile(path);
        assertEquals(2, written.getWidth());
        assertEquals(2, written.getHeight());
    }

    @Test
    public void failuresGiveAnEmptyPath() {
        assertEquals("no pixels", "", ZScreenshot.saveToFile("shot.jpg", null, 2, 2));
        // A name whose directories don't exist can't be opened, so the empty path comes back.
        assertEquals("file not opened", "", ZScreenshot.saveToFile("no/such/dir/shot.jpg", pixels, 2, 2));
    }
}
