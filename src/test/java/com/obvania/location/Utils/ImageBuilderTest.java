/*
 * Renders a map with no data into a bitmap, with NATIVE graphics mode so real pixels are drawn,
 * and checks the canvas size, the white background and where the frame lies.
 */
package com.obvania.location.Utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBuilderTest {

    @Test
    public void mapIsAWhiteSquareFramedAroundTheArea() {
        // The canvas is square on the larger side plus the padding on both sides: 300 + 2·10 =
        // 320. The 200-high frame is centred, so its top is (320 − 200) / 2 = 60.
        Bitmap map = new ImageBuilder().CreateMap(null, null, 300, 200, 10);
        assertEquals(320, map.getWidth());
        assertEquals(320, map.getHeight());
        assertEquals(Color.WHITE, map.getPixel(0, 0));
        // The corner and the centre stay white, so nothing but the frame is drawn there.
        assertEquals(Color.WHITE, map.getPixel(160, 160));
        // The frame runs from (10,60) to (310,260).
        int frame = Color.parseColor("#5B7B68");
        assertEquals(frame, map.getPixel(10, 160));
        assertEquals(frame, map.getPixel(160, 60));
        assertEquals(frame, map.getPixel(310, 260));
    }
}
