/*
 * Draws the calendar icon with native graphics, so its pixels can be read, and checks that its
 * lower half contains at least one pure black pixel, which the test takes as the drawn date.
 */
package com.lge.simplehome;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lge.simplehome.util.LGCalendarIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarIconTest {

    @Test
    public void calendarIconDrawsTheDateOverItsBackground() {
        Bitmap icon = new LGCalendarIcon(RuntimeEnvironment.getApplication()).makeCalendarBitmap("");
        // The date is drawn in black in the lower part of the icon; the background has no black.
        int black = 0;
        // The scan starts at half the height. With a height of 100, it covers rows 50 to 99 across
        // the full width.
        for (int y = icon.getHeight() / 2; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                if (icon.getPixel(x, y) == Color.BLACK) {
                    black++;
                }
            }
        }
        assertNotEquals(0, black);
    }
}
