package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Still scene object drawn at (x, y). Victims and monsters steer around its box.
 */
public class SpriteObject {
    private Bitmap bmp;
    private int x;
    private int y;

    public SpriteObject(GameView gameView, Bitmap bmp, int x, int y) {
        this.bmp = bmp;
        this.x = x;
        this.y = y;
    }

    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bmp, x, y, null);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getBmpWidth() {
        return bmp.getWidth();
    }

    public int getBmpHeight() {
        return bmp.getHeight();
    }
}
