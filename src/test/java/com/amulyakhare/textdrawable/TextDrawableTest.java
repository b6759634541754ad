/*
 * Draws a red circle with a "W" on a 100 by 100 bitmap using native graphics and checks three
 * things. The corner stays transparent, a point inside the circle near its top edge is red, and
 * the centre square holds some white text pixels.
 */
package com.amulyakhare.textdrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawableTest {

    @Test
    public void drawsItsTextInsideItsCircle() {
        TextDrawable drawable = TextDrawable.builder().circle().build("W", Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));

        // The pixel at (1,1) lies outside the circle of radius 50 centred at (50,50), so nothing
        // should be painted there.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(Color.RED, bitmap.getPixel(50, 8));
        int white = 0;
        for (int x = 25; x < 75; x++) {
            for (int y = 25; y < 75; y++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) white++;
            }
        }
        // More than 20 white pixels in the 50 by 50 centre only shows that text was drawn, not its
        // shape.
        assertTrue("text pixels: " + white, white > 20);
    }
}
