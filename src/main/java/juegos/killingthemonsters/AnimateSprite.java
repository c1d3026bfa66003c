/*
 * Plays a horizontal strip of equal-width frames once at a fixed spot. Each onDraw copies the
 * current frame's cell to an unscaled box at (x, y), moves to the next frame, and removes the
 * sprite from its shared list after the last frame.
 */
package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * Plays a one-row strip of frames once, one frame a draw, at (x + offsetX, y + offsetY), then
 * takes itself off its list.
 */
public class AnimateSprite {
    private int x, y;
    private int width;
    private int height;
    private int frames;
    private int currentFrame = 0;
    private Bitmap bmp;
    private List<AnimateSprite> animates;

    public AnimateSprite(List<AnimateSprite> animates, GameView gameView, int x, int y, int offsetX, int offsetY, Bitmap bmp, int frames) {
        this.animates = animates;
        this.bmp = bmp;
        this.frames = frames;
        this.x = x + offsetX;
        this.y = y + offsetY;
        // Integer division: a 250-pixel strip with 4 frames gives 62-pixel cells, and its last 2
        // columns are never drawn.
        this.width = bmp.getWidth() / frames;
        this.height = bmp.getHeight();
    }

    public void onDraw(Canvas canvas) {
        int srcX = currentFrame * width;
        Rect src = new Rect(srcX, 0, srcX + width, height);
        Rect dst = new Rect(x, y, x + width, y + height);
        canvas.drawBitmap(bmp, src, dst, null);
        if (++currentFrame >= frames) {
            animates.remove(this);
        }
    }
}
