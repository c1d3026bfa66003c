/*
 * Models one walking monster: it bounces inside the view below a top margin, takes its animation
 * row from its velocity, and can be told to flee a point or to transform. Each onDraw call runs
 * update first, then draws one cell of a 3-column, 4-row sprite sheet. It remembers where it last
 * hit a wall so canRunaway can hold back fleeing near that spot, and box tests report contact with
 * SpriteWerewolf and SpriteObject instances.
 */
package juegos.killingthemonsters;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class Sprite {

    private Bitmap bmp;
    private int x = 0;
    private int y = 0;
    private int xSpeed;
    private int ySpeed;

    private GameView gameView;
    private int width;
    private int height;
    private static final int BMP_ROWS = 4;
    private static final int BMP_COLUMNS = 3;
    private static final int MAX_SPEED = 5;
    private int currentFrame = 0;
    // down, left, right, up
    int[] DIRECTION_TO_ANIMATION_MAP = { 3, 1, 0, 2 };
    /**
     * Starts at 6 and is lowered only by the transforming branch of update, so it reaches 0 after
     * six draws once transformation begins.
     */
    private int life =6;
    private int turnInto;
    private boolean beginTransformation = false;
    /**
     * Position of the last wall bounce; 0 on both axes means none is recorded.
     */
    private int lastObstacleX=0;
    private int lastObstacleY=0;
    /**
     * Top margin the sprite stays below; the constructor raises it to 80 on phones.
     */
    private int topHorizont = 50;



    public Sprite(GameView gameView, Bitmap bmp) {
        this.gameView = gameView;
        this.bmp = bmp;
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;

        Random rnd = new Random();
        Configuration config = gameView.getResources().getConfiguration();
        if(config.smallestScreenWidthDp < 600){
            topHorizont = 80;
            // On phones x falls between 50 and W - width - 51, keeping a 50 pixel gap from both
            // sides; elsewhere the gap is 25.
            x = rnd.nextInt(gameView.getWidth() - width - 100)+50;

        } else {
            x = rnd.nextInt(gameView.getWidth() - width - 50)+25;
        }
        // y is drawn from topHorizont up to H - height - 1, so the sprite starts below the margin
        // and inside the view.
        y = rnd.nextInt((gameView.getHeight() - height - topHorizont))+topHorizont;
        // nextInt(10) + 2 - 5 gives -3 to 6 on each axis; zero becomes 2 below so each axis keeps
        // moving.
        xSpeed = rnd.nextInt(MAX_SPEED *2)+2-MAX_SPEED;
        ySpeed = rnd.nextInt(MAX_SPEED *2)+2-MAX_SPEED;
        if (xSpeed == 0)
            xSpeed = 2;
        if (ySpeed == 0)
            ySpeed = 2;
    }

    private void update() {
        if (beginTransformation) {
            //While transforming, lose life and shake in place
            life--;
            // x and y are not moved in this branch, so the flip only changes the facing row from
            // frame to frame.
            xSpeed=-xSpeed;
            ySpeed=-ySpeed;
        } else {

            // Tests one step ahead so the sprite turns before leaving the view, and saves the
            // bounce spot for canRunaway.
            if (x >= gameView.getWidth() - width - xSpeed || x + xSpeed <= 0) {
                xSpeed = -xSpeed;
                lastObstacleX = x;
            }
            x = x + xSpeed;
            if (y >= gameView.getHeight() - height - ySpeed || y + ySpeed <= topHorizont ) {
                ySpeed = -ySpeed;
                lastObstacleY = y;
            }
            y = y + ySpeed;
            // Forgets a bounce once the sprite is more than 200 pixels from it on that axis.
            if(Math.abs(lastObstacleX-x)>200){
                lastObstacleX=0;
            }
            if(Math.abs(lastObstacleY-y)>200){
                lastObstacleY=0;
            }
        }
        currentFrame = ++currentFrame % BMP_COLUMNS;

    }

    public void onDraw(Canvas canvas) {
        update();
        int srcX = currentFrame * width;
        int srcY = getAnimationRow() * height;
        Rect src = new Rect(srcX, srcY, srcX+width, srcY + height);
        Rect dst = new Rect(x, y, x+width, y + height);
        canvas.drawBitmap(bmp, src, dst, null);
    }

    private int getAnimationRow() {
        // atan2(xSpeed, ySpeed) over a quarter turn, plus 2, maps down to 2, right to 3, up to 4
        // and left to 1; modulo 4 turns 4 into 0 for the table. Example: speeds 3 and 3 give 0.5 +
        // 2 = 2.5, rounded to 3, which reads row 2.
        double dirDouble = (Math.atan2(xSpeed, ySpeed) / (Math.PI / 2) + 2);
        int direction = (int) Math.round(dirDouble)  % BMP_ROWS;
        return DIRECTION_TO_ANIMATION_MAP[direction];
    }

    public boolean isCollision(float x2, float y2) {
        // Strict comparisons, so a point on the border is not a hit.
        return x2 > x && x2 < x + width && y2 > y && y2 < y + height;
    }

    /**
     * Box overlap test using strict comparisons, so boxes whose edges only touch still count as
     * colliding.
     */
    public boolean collide(SpriteWerewolf entity)
    {
        double left = this.x;
        double entity_left = entity.getX();
        double right = this.x + this.width;
        double entity_right = entity.getX() + entity.getBmpWidth();
        double top = this.y;
        double entity_top = entity.getY();
        double bottom = this.y + this.height;
        double entity_bottom = entity.getY() + entity.getBmpHeight();

        if (bottom < entity_top)
        {
            return false;
        }
        if (top > entity_bottom)
        {
            return false;
        }
        if (right < entity_left) {
            return false;
        }
        if (left > entity_right) {
            return false;
        }

        return true;
    }

    /**
     * Same box test as collide, against a SpriteObject.
     */
    public boolean collideObject(SpriteObject entity)
    {
        double left = this.x;
        double entity_left = entity.getX();
        double right = this.x + this.width;
        double entity_right = entity.getX() + entity.getBmpWidth();
        double top = this.y;
        double entity_top = entity.getY();
        double bottom = this.y + this.height;
        double entity_bottom = entity.getY() + entity.getBmpHeight();

        if (bottom < entity_top)
        {
            return false;
        }
        if (top > entity_bottom)
        {
            return false;
        }
        if (right < entity_left) {
            return false;
        }
        if (left > entity_right) {
            return false;
        }

        return true;
    }

    /**
     * Lets a caller record an obstacle position directly.
     */
    public void setXYObstacle(int ObstX, int ObstY){
        lastObstacleX=ObstX;
        lastObstacleY=ObstY;
    }

    /**
     * True when the sprite is more than 200 pixels from the last obstacle on either axis, or when
     * no obstacle is recorded.
     */
    public boolean canRunaway(){
       return Math.abs(x-lastObstacleX)>200 || Math.abs(y-lastObstacleY)>200 || (lastObstacleX==0 && lastObstacleY==0);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLife(){
        return life;
    }


    public void beginTransformation() {
        beginTransformation = true;

    }
    public void setTransformation(int monsterType){
        turnInto=monsterType;
    }
    public int getTransformation(){
        return turnInto;
    }
    public boolean getIsTransforming(){
        return beginTransformation;
    }
    /**
     * Reverses each speed component that points toward (x2, y2), so the sprite then heads away on
     * both axes; an equal coordinate leaves that axis unchanged.
     */
    public void runAway(float x2, float y2) {
        if ((x < x2 && xSpeed > 0) || (x > x2 && xSpeed < 0)) {
            xSpeed = -xSpeed;
        }
        if ((y < y2 && ySpeed > 0) || (y > y2 && ySpeed < 0)) {
            ySpeed = -ySpeed;
        }
    }
}
