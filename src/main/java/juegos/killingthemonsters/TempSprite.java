package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * Short-lived image centred on (x, y) and kept inside the view. Each draw spends one life, and it
 * takes itself off its list when none is left. Unless an alpha is set, it fades out like
 * TempPoints.
 */
public class TempSprite {
    private int life = 15;
    private int alpha = -1;
    private float x, y;
    private Bitmap bmp;
    private List<TempSprite> temps;

    public TempSprite(List<TempSprite> temps, GameView gameView, int x, int y, Bitmap bmp) {
        this.x = Math.min(Math.max(x - bmp.getWidth() / 2, 0), gameView.getWidth() - bmp.getWidth());
        this.y = Math.min(Math.max(y - bmp.getHeight() / 2, 0), gameView.getHeight() - bmp.getHeight());
        this.bmp = bmp;
        this.temps = temps;
    }

    public void setLife(int life) {
        this.life = life;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void onDraw(Canvas canvas) {
        update();
        Paint transp = new Paint();
        transp.setAlpha(alpha < 0 ? life * 17 : alpha); // 255/15==17
        canvas.drawBitmap(bmp, x, y, transp);
    }

    private void update() {
        --life;
        if (life < 1) {
            temps.remove(this);
        }
    }
}
