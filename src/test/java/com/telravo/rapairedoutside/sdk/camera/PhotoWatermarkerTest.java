/*
 * Runs PhotoWatermarker on JPEGs written to the cache directory, with locate setting the
 * BaiduLocationManager singleton's fields directly to control the recorded location. The tests
 * check processPhoto's size cap, 960-pixel width, EXIF fields and cached location record, then the
 * three right-aligned watermark lines on a black frame, then saveCroppedPhoto's upright crop
 * between two bars. processPhoto returns an empty string on success and a message on failure.
 */
package com.telravo.rapairedoutside.sdk.camera;

import static com.telravo.rapairedoutside.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telravo.base.util.DensityUtil;
import com.telravo.rapairedoutside.sdk.base.location.BaiduLocationManager;
import com.telravo.rapairedoutside.sdk.photos.image.ImageItem;
import com.telravo.rapairedoutside.sdk.web.WebConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWatermarkerTest {
    /**
     * Each test writes its result to the same out.jpg in the cache directory.
     */
    private final PhotoWatermarker marker = new PhotoWatermarker(app());
    private final File out = new File(app().getCacheDir(), "out.jpg");

    /**
     * Writes the fields of the shared singleton that processPhoto's output is checked against.
     */
    private static void locate(String latitude, String longitude, String address) {
        BaiduLocationManager location = BaiduLocationManager.getInstance();
        location.latitude = latitude;
        location.longitude = longitude;
        location.address = address;
    }

    @Test
    public void processedPhotoIsCappedAt300KbAndCarriesExifAndTheLocationRecord() throws Exception {
        // Random noise compresses poorly, so a 1920 by 2560 frame actually puts the 300 KB cap to
        // the test.
        File shot = writeJpeg(new File(app().getCacheDir(), "shot.jpg"), noise(1920, 2560), 0);
        ExifInterface source = new ExifInterface(shot.getPath());
        // Orientation 6 is set on the source and must be carried over to the output.
        source.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        source.saveAttributes();
        locate("31.2304", "121.4737", "上海市黄浦区");

        assertEquals("", marker.processPhoto(shot, out.getPath()));
        assertTrue(out.length() <= 300 * 1024);
        assertEquals(960, BitmapFactory.decodeFile(out.getPath()).getWidth());
        ExifInterface exif = new ExifInterface(out.getPath());
        // Make holds "longitude,latitude,time", and its third part equals TAG_DATETIME.
        String[] make = exif.getAttribute("Make").split(",");
        assertEquals("121.4737", make[0]);
        assertEquals("31.2304", make[1]);
        assertEquals(make[2], exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(31.2304, latLong[0], 1e-4);
        assertEquals(121.4737, latLong[1], 1e-4);

        // The cached record maps latitude to title, longitude to path and the address to url.
        marker.cacheAddressForImage(out.getPath());
        ImageItem record = marker.getAddressForImage(out.getPath());
        assertEquals("31.2304", record.getTitle());
        assertEquals("121.4737", record.getPath());
        assertEquals("上海市黄浦区", record.getUrl());
        // An unknown path yields a record with a null title rather than a null record. Processing
        // a missing file returns the empty-photo message instead of an empty string.
        assertNull(marker.getAddressForImage("/no/such.jpg").getTitle());
        assertEquals("照片为空，请重新拍照", marker.processPhoto(new File("/no/such.jpg"), out.getPath()));
    }

    /** Left edge of the light (watermark) pixels in the rows just above a text baseline. */
    private static int leftEdge(Bitmap bitmap, int baseline) {
        // Scans columns left to right and returns the first x where any of the eight rows from
        // baseline-10 to baseline-3 has red above 128, or -1 if there is none.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = baseline - 10; y < baseline - 2; y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 128) return x;
            }
        }
        return -1;
    }

    @Test
    public void watermarkDrawsIdThenTagAndDataThenAddressRightAlignedFromTheBottom() throws Exception {
        // A 1920 by 1440 frame comes out 960 by 720, so line k from the bottom sits near y = 720
        // minus k line heights.
        Bitmap black = Bitmap.createBitmap(1920, 1440, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        File shot = writeJpeg(new File(app().getCacheDir(), "black.jpg"), black, 0);
        WebConfig.getInstance().setTag("JOB");
        WebConfig.getInstance().setData("A1234");
        // With no location set, the address line shows the no-location text.
        locate("", "", "");

        assertEquals("", marker.processPhoto(shot, out.getPath()));
        Bitmap marked = BitmapFactory.decodeFile(out.getPath());
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
        // A 20-pixel bold face is used only to measure the expected widths and line height.
        paint.setTextSize(20);
        float lineHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        // From the bottom up: the id of 21 zeros, then tag and data, then the address line.
        String[] lines = {"000000000000000000000", "JOB A1234", "无法定位"};
        for (int k = 1; k <= 3; k++) {
            // Lines are right-aligned with a 10-pixel margin, so each left edge is expected at 960
            // minus the text width minus 10, within 3 pixels.
            int expected = Math.round(960 - paint.measureText(lines[k - 1]) - 10);
            assertEquals(lines[k - 1], expected, leftEdge(marked, (int) (720 - lineHeight * k)), 3);
        }
    }

    @Test
    public void croppedPhotoIsTurnedUprightAndCutToTheBandBetweenTheBars() throws Exception {
        // The frame is a 1280 by 960 landscape noise image, placed between a top bar 50 pixels
        // high and a bottom bar 120 pixels high.
        File shot = writeJpeg(new File(app().getCacheDir(), "frame.jpg"), noise(1280, 960), 0);
        RelativeLayout top = new RelativeLayout(app());
        top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        RelativeLayout bottom = new RelativeLayout(app());
        bottom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));

        // The crop overwrites the source file, which is why the result is read back from shot's
        // path.
        marker.saveCroppedPhoto(shot.getPath(), true, false, top, bottom);
        Bitmap cropped = BitmapFactory.decodeFile(shot.getPath());
        int screen = DensityUtil.getScreenHeight(app());
        assertEquals(960, cropped.getWidth());
        // The frame is turned upright to 960 wide, and its height keeps the screen's share between
        // the bars. On an 800-pixel screen, for example, that is 1280 * 630 / 800 = 1008.
        assertEquals(1280 * (screen - 170) / screen, cropped.getHeight());
    }
}
