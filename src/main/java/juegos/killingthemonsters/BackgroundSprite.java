/*
 * Animates a sprite that walks left and right at a fixed height near the top of the game view,
 * turning round at each side edge. Each onDraw call first runs update, which moves it and advances
 * the frame, then copies one cell of a 4 by 4 sprite sheet, where rows 1 and 2 hold the two
 * walking directions.
 */
package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class BackgroundSprite {

    private Bitmap bmp;
    private int x = 0;
    private int y = 0;
    private int xSpeed;

    private GameView gameView;
    private int width;
    private int height;
    private static final int BMP_ROWS = 4;
    private static final int BMP_COLUMNS = 4;
    private static final int MAX_SPEED = 10;
    private int currentFrame = 0;
    private int currentDirection = 2;


    public BackgroundSprite(GameView gameView, Bitmap bmp) {
        this.gameView = gameView;
        this.bmp = bmp;
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;

        Random rnd = new Random();
        // The view must be wider than one frame, otherwise nextInt gets a non-positive bound and
        // throws.
        x = rnd.nextInt(gameView.getWidth() - width);
        y = rnd.nextInt(45);
        // nextInt(20) + 5 - 10 gives -5 to 14, so the speed is 0 to 14, and the zero case becomes
        // 2 below.
        xSpeed = Math.abs(rnd.nextInt(MAX_SPEED * 2) + MAX_SPEED / 2 - MAX_SPEED);
        if (xSpeed == 0)
            xSpeed = 2;
    }

    private void update() {
        // Checks one step ahead so the sprite reverses before crossing either edge.
        if (x >= gameView.getWidth() - width - xSpeed || x + xSpeed <= 0) {
            xSpeed = -xSpeed;
            // Switch the sprite sheet row when bouncing off an edge
            if(currentDirection== 2){
                currentDirection=1;
            }
            else{
                currentDirection=2;
            }
        }
        x = x + xSpeed;
        currentFrame = ++currentFrame % BMP_COLUMNS;
    }

    public void onDraw(Canvas canvas) {
        update();
        int srcX = currentFrame * width;
        int srcY = currentDirection *height;
        Rect src = new Rect(srcX, srcY, srcX+width, srcY + height);
        Rect dst = new Rect(x, y, x+width, y + height);
        canvas.drawBitmap(bmp, src, dst, null);
    }

}
