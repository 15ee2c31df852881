/*
 * Checks the bitmap and text helpers pixel by pixel. Native graphics mode makes Robolectric really
 * draw, so getPixel reads back painted colours. The tests build small solid squares with filled
 * and compare sizes and chosen pixels.
 */
package com.dortenia.vr.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;
import com.dortenia.vr.videoplayer.ui.MergeImages;
import com.dortenia.vr.videoplayer.ui.TBitmap;
import com.dortenia.vr.videoplayer.ui.TextView;
import com.dortenia.vr.videoplayer.ui.VRect;
import com.dortenia.vr.videoplayer.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 13: the bitmaps and the text material the screens are drawn with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A size×size ARGB_8888 bitmap with every pixel set to color.
     */
    private static Bitmap filled(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void tileScalesImageUnderCaptionStrip() {
        // A 40×40 source comes out as a 100×100 tile, and pixel (50, 10) near the top lies above
        // the caption strip, so it stays pure red.
        Bitmap tile = new TBitmap(context).getBitmap(filled(40, Color.RED), "A title");
        assertEquals(100, tile.getWidth());
        assertEquals(100, tile.getHeight());
        assertEquals(Color.RED, tile.getPixel(50, 10));
        // the half-see-through black strip darkens the bottom
        int strip = tile.getPixel(99, 98);
        // Red 255 under the strip must fall strictly between 60 and 160: darkened, but not to
        // black.
        assertTrue(Color.red(strip) > 60 && Color.red(strip) < 160);

        // The pressed form, selected by the extra true argument, is white at the middle of its
        // left edge.
        Bitmap pressed = new TBitmap(context).getBitmap(filled(40, Color.RED), "A title", true);
        assertEquals(Color.WHITE, pressed.getPixel(0, 50));
        // a tile draws on its own bitmap, whatever tiles were made after it
        TBitmap first = new TBitmap(context);
        new TBitmap(context);
        assertEquals(Color.RED, first.getBitmap(filled(40, Color.RED), "A title").getPixel(50, 10));
    }

    @Test
    public void textMaterialHoldsOneTextureOnceConfigured() {
        // a material hands its textures to the renderer the TextureManager serves
        TextureManager.getInstance().registerRenderer(new VideoListRenderer(context));
        TextView text = new TextView();
        text.updateTextString("2D");
        // Before setTextConfig, setting text adds no texture.
        assertEquals(0, text.getTextureList().size());

        text.setTextConfig(Color.WHITE, 28f, 100, 100);
        ATexture first = text.getTextureList().get(0);
        text.updateTextString("3D");
        // Changing the text replaces the single texture instead of adding one, so the count stays
        // 1 and the texture is a different object.
        assertEquals(1, text.getTextureList().size());
        assertNotEquals(first, text.getTextureList().get(0));

        Bitmap bitmap = ((Texture) text.getTextureList().get(0)).getBitmap();
        boolean white = false;
        // Scans row 50 across the 100 px width for any white pixel, that is, any drawn text.
        for (int x = 0; x < 100; x++) {
            white |= bitmap.getPixel(x, 50) == Color.WHITE;
        }
        assertTrue(white);
    }

    @Test
    public void rectIsTranslucentGrey() {
        Bitmap rect = new VRect(context).getBitmap();
        // The width is 200 sp converted to pixels at the current display density.
        assertEquals(DisplayUtils.sp2px(context, 200), rect.getWidth());
        assertEquals(Color.argb(180, 0x88, 0x88, 0x88), rect.getPixel(5, 5));
    }

    @Test
    public void mergeDrawsTopOverBottom() {
        Bitmap bottom = filled(10, Color.BLUE);
        // A 4×4 red square at (2, 2), drawn at alpha 255 over a 10×10 blue square, covers pixels 2
        // to 5. So (3, 3) is red while (0, 0) and (7, 7) stay blue, and the bottom bitmap itself
        // remains blue, so the merge draws on a new bitmap.
        Bitmap merged = new MergeImages(bottom, new float[][] {{0, 0}}, 255,
                filled(4, Color.RED), new float[][] {{2, 2}}, 255).getBitmap();
        assertEquals(Color.BLUE, merged.getPixel(0, 0));
        assertEquals(Color.RED, merged.getPixel(3, 3));
        assertEquals(Color.BLUE, merged.getPixel(7, 7));
        assertEquals(Color.BLUE, bottom.getPixel(3, 3));
    }
}
