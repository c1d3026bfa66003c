package juegos.killingthemonsters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * Frames sit in a 4x4 sheet, where the column is the animation step and the row the facing
 * direction.
 */
public class SpriteWerewolf {

    private int x = 0;
    private int y = 0;
    private int width;
    private int height;
    private int currentFrame = 0;
    private Bitmap bmp;
    private static final int BMP_COLUMNS = 4;
    private static final int BMP_ROWS = 4;
    private int xSpeed;
    private int ySpeed;
    private GameView gameView;
    private int goX = 0;
    private int goY = 0;
    int[] DIRECTION_TO_ANIMATION_MAP = {3, 1, 0, 2};
    private int max_speed;
    private int monsterType;
    private int announced = 0;

    public SpriteWerewolf(GameView gameView, Bitmap bmp, int xBegin, int yBegin, int monsterType) {
        this.gameView = gameView;
        this.bmp = bmp;
        this.monsterType = monsterType;
        // One frame's size. If the sheet size is not divisible by 4, the remainder is dropped.
        this.width = bmp.getWidth() / BMP_COLUMNS;
        this.height = bmp.getHeight() / BMP_ROWS;
        Random rnd = new Random();

        switch (monsterType) {
            case 0: // Werewolf
                this.max_speed = 11;
                break;
            case 1: // Bossmonster
                this.max_speed = 3;
                break;
            case 2: // Invisible
                this.max_speed = 20;
                break;
        }

        // (0,0) marks a fresh spawn, so a clone created exactly at the origin is treated as a new
        // monster.
        if (xBegin == 0 && yBegin == 0) {
            //Asigno los límites de donde saldrán los monstruos, más allá del cuadro de la pantalla.
            if (rnd.nextInt(2) == 0) {
                // Spawns 100 px beyond the left or right edge so the monster walks in from
                // off-screen.
                this.x = -100;
            } else {
                this.x = gameView.getWidth() - width + 100;
            }

            // nextInt needs a positive bound, so the view must already be laid out and taller than
            // one frame.
            this.y = rnd.nextInt(gameView.getHeight() - height);

        /*
        Asigno la velocidad que tendrá el monstruo.
         */
            this.xSpeed = this.max_speed;
            this.ySpeed = this.max_speed;
        } else {
        /*
        Esto significa que el monstruo es una clonación, por lo que le asigno la posición donde se encuentra el
        monstruo padre.
         */
            this.x = xBegin;
            this.y = yBegin;
        /*
            Asigno velocidades aleatorias para que cada clon tenga velocidades distintas.
         */
            this.xSpeed = rnd.nextInt(this.max_speed * 2) + this.max_speed + 5 / this.max_speed;
            this.ySpeed = rnd.nextInt(this.max_speed * 2) + this.max_speed + 5 / this.max_speed;
        }
    }

    private void update() {

        double diferenceX = this.goX - this.x;
        double diferenceY = this.goY - this.y;

        /*
        Teorema de pitágoras
         */
        double modulo = Math.sqrt(diferenceY * diferenceY + diferenceX * diferenceX);

        double normalVectorX = diferenceX / modulo;
        double normalVectorY = diferenceY / modulo;

        // Speeds scale a unit vector toward the target, so unequal x and y speeds bend the path.
        this.x = this.x + (int) Math.round(this.xSpeed * normalVectorX);
        this.y = this.y + (int) Math.round(this.ySpeed * normalVectorY);

        // Cycles columns 0..3, one step per drawn frame.
        this.currentFrame = ++this.currentFrame % BMP_COLUMNS;
    }

    public void setNewDirection(int goX, int goY) {
        this.goX = goX;
        this.goY = goY;
    }

    public void onDraw(Canvas canvas) {
        // Position and frame advance once per draw call.
        update();
        int srcX = currentFrame * width;
        int srcY = getAnimationRow() * height;
        Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
        Rect dst = new Rect(this.x, this.y, this.x + this.width, this.y + this.height);
        if (monsterType == 2) {
            //Invisibles
            Paint borroso = new Paint();
            borroso.setAlpha(160);
            canvas.drawBitmap(this.bmp, src, dst, borroso);
        } else {
            canvas.drawBitmap(this.bmp, src, dst, null);
        }
    }

    /**
     * Animación del monstruo
     *
     * @return Devuelve el número de fila de la matriz que contiene los sprites.
     */
    private int getAnimationRow() {
        // atan2(dx, dy) measures the angle from the downward y axis. Dividing by a quarter turn
        // and adding 2 gives 0..4, and % 4 folds 4 back to 0. A target below gives 2 and row 0,
        // left gives 1 and row 1, right gives 3 and row 2, and above gives 4, then 0, and row 3.
        double dirDouble = (Math.atan2(goX - this.x, goY - this.y) / (Math.PI / 2) + 2);
        int direction = (int) Math.round(dirDouble) % BMP_ROWS;
        return DIRECTION_TO_ANIMATION_MAP[direction];
    }

    public boolean isCollision(float x2, float y2) {
        // Strict bounds mean a point exactly on an edge does not hit.
        return x2 > this.x && x2 < this.x + this.width && y2 > this.y && y2 < this.y + this.height;
    }

    /**
     * Revisar si el monstruo colisiona con un objeto antes de llegar al Castillo.
     *
     * @param spriteObject Objeto dentro de la lista de objetos que tendremos que revisar si colisiona o no.
     * @return true si el monstruo ha colisionado y no podrá llegar al Castillo.
     */
    public boolean hasObstacle(SpriteObject spriteObject, int goX, int goY) {
        double obj_rlft = spriteObject.getX();
        double obj_rght = spriteObject.getX() + spriteObject.getBmpWidth();
        double obj_rtop = spriteObject.getY();
        double obj_rbot = spriteObject.getY() + spriteObject.getBmpHeight();

        double rlft = this.x;
        double rght = this.x + this.width;
        double rtop = this.y;
        double rbot = this.y + this.height;
        boolean hasCollision = false;

        /*
        Las variables xaux e yaux almacenan las coordenadas (x, y) del monstruo, van irán cambiando con cada iteración.
         */
        int xaux = this.x;
        int yaux = this.y;

        // Steps a copy of the position toward (goX, goY) with the current speeds. The walk ends
        // on the target or on the first overlap.
        while ((xaux != goX || yaux != goY) && !hasCollision) {

            hasCollision = true;
            if (rbot < obj_rtop) {
                hasCollision = false;
            }
            if (rtop > obj_rbot) {
                hasCollision = false;
            }
            if (rght < obj_rlft) {
                hasCollision = false;
            }
            if (rlft > obj_rght) {
                hasCollision = false;
            }

            /*
         *
         * Teorema de pitágoras
         */
            double diferenceX = goX - xaux;
            double diferenceY = goY - yaux;
            double modulo = Math.sqrt(diferenceY * diferenceY + diferenceX * diferenceX);
            double normalVectorX = diferenceX / modulo;
            double normalVectorY = diferenceY / modulo;
            xaux = xaux + (int) Math.round(this.xSpeed * normalVectorX);
            yaux = yaux + (int) Math.round(this.ySpeed * normalVectorY);
            // A target nearer than a step is reached on this one, as a full step would pass it.
            if (modulo <= Math.max(this.xSpeed, this.ySpeed)) {
                xaux = goX;
                yaux = goY;
            }
            rlft = xaux;
            rght = xaux + this.width;
            rtop = yaux;
            rbot = yaux + this.height;
        }

        return hasCollision;
    }

    public int collideObject(SpriteObject spriteObject) {

        double rlft = this.x;
        double obj_rlft = spriteObject.getX();
        double rght = this.x + this.width;
        double obj_rght = spriteObject.getX() + spriteObject.getBmpWidth();
        double rtop = this.y;
        double obj_rtop = spriteObject.getY();
        double rbot = this.y + this.height;
        double obj_rbot = spriteObject.getY() + spriteObject.getBmpHeight();

        /*
        Es posible que el monstruo se encuentre en la latitud pero no en la longitud
        Si es así, el monstruo sigue fuera.
         */
        if (
                rbot < obj_rtop
                        || rtop > obj_rbot
                        || rght < obj_rlft
                        || rlft > obj_rght
        ) {
            // Edges that merely touch count as overlapping, since only a strict gap returns 0.
            return 0; //No hay colisión
        } else {
            /*
        La función devuelve un entero para determinar por qué lado colisiona el monstruo.

         Arriba: 1.
         Abajo: 2.
         Izquierda: 3.
         Derecha: 4.
         SIN Colisión: 0.
         */
            // Each value is how far the monster reaches past one side of the object, and the
            // smallest names the side it came through.
            double ret1 = Math.abs(rbot - obj_rtop);
            double ret2 = Math.abs(rtop - obj_rbot);
            double ret3 = Math.abs(rght - obj_rlft);
            double ret4 = Math.abs(rlft - obj_rght);


            double minimo = 10000;
            int indCol = 0;
            double valCol[] = {ret1, ret2, ret3, ret4};
            for (int ind = 0; ind < valCol.length; ind++) {
                // Strict > keeps the first of equal distances, so ties prefer top, bottom, left,
                // right in that order. A distance of 10000 or more leaves 0.
                if (minimo > valCol[ind]) {
                    minimo = valCol[ind];
                    indCol = ind + 1;
                }
            }
            return indCol;
        }
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getAnnounced() {
        return this.announced;
    }

    /**
     * A one-way flag: nothing resets it to 0.
     */
    public void setAnnounced() {
        this.announced = 1;
    }

    public int getMonsterType() {
        return this.monsterType;
    }

    public int getBmpWidth() {
        return width;
    }

    public int getBmpHeight() {
        return height;
    }
}
