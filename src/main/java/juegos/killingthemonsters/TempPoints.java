/*
 * Draws a bitmap that rises and fades over 15 draws, then removes itself from the shared list
 * passed in. Each onDraw ages it once before drawing.
 */
package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class TempPoints {
    private int life = 15;
    private float x, y;
    private Bitmap bmp;
    private List<TempPoints> temps;

    public TempPoints(List<TempPoints> temps, GameView gameView, float x, float y, Bitmap bmp) {
        // Centers the bitmap on the point and clamps it inside the view; y is then pushed 50
        // lower.
        this.x = Math.min(Math.max(x - bmp.getWidth() / 2, 0), gameView.getWidth() - bmp.getWidth());
        this.y = Math.min(Math.max(y - bmp.getHeight() / 2, 0), gameView.getHeight() - bmp.getHeight()) + 50;
        this.bmp = bmp;
        this.temps = temps;
    }

    public void onDraw(Canvas canvas) {
        update();
        Paint transp = new Paint();
        // After the update, life runs from 14 down to 0, so alpha goes from 238 to 0 and the rise
        // slows from 14 pixels to 0.
        transp.setAlpha(life * 17); // 255/15==17
        y-=life;
        canvas.drawBitmap(bmp, x, y, transp);
    }

    private void update() {
        --life;
        // On the 15th draw life reaches 0 and it leaves the list, but that draw still happens at
        // alpha 0.
        if (life < 1) {
            temps.remove(this);
        }
    }
}
