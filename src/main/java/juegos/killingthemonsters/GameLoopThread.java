package juegos.killingthemonsters;

import android.graphics.Canvas;

/**
 * Game loop. While running and not paused, each frame locks the view's canvas, runs update() and
 * myDraw() under the holder's lock, posts the canvas and sleeps out the rest of the frame period.
 * An interrupt only cuts the sleep short.
 */
public class GameLoopThread extends Thread {
    // 25 frames a second: TempPoints' 15 draws last 0.6 s and the 350 ms survivor tally spans 9
    // frames.
    static final long FPS = 25;
    private GameView view;
    private volatile boolean running = false;
    private volatile boolean paused = false;

    public GameLoopThread(GameView view) {
        this.view = view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public void setPaused(boolean pause) {
        paused = pause;
    }

    public boolean getPaused() {
        return paused;
    }

    @Override
    public void run() {
        long ticksPS = 1000 / FPS;
        long startTime;
        long sleepTime;
        while (running) {
            startTime = System.currentTimeMillis();
            // Sprites move in their onDraw, so a paused frame neither updates nor draws.
            if (!paused) {
                Canvas c = view.getHolder().lockCanvas();
                if (c != null) {
                    try {
                        synchronized (view.getHolder()) {
                            view.update();
                            view.myDraw(c);
                        }
                    } finally {
                        view.getHolder().unlockCanvasAndPost(c);
                    }
                }
            }
            sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                sleep(Math.max(sleepTime, 10));
            } catch (InterruptedException e) {
            }
        }
    }
}
