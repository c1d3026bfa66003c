/*
 * Runs one level of the monster game on a SurfaceView. It builds scenery, victims and monster
 * waves from per-level string-array resources, advances the simulation in update(), renders a
 * frame in myDraw(), and turns taps into hits on sprites or on the pause, home and sound buttons.
 * onTouchEvent and update do their list scans inside a lock on the SurfaceHolder, which doClose
 * and playAgain also take. setLevel has to run before the surface is created, because
 * surfaceCreated calls createSprites (which reads level) and then starts a GameLoopThread built
 * with this view. A level ends when no victims remain, either lost or after survivors are drained
 * into bonus points once the last wave is cleared. myDraw then shows a result dialog whose buttons
 * stop the loop and leave through doClose or playAgain, which may first show an interstitial ad.
 */
package juegos.killingthemonsters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

public class GameView extends SurfaceView {
    /**
     * Name of the SharedPreferences file that holds per-level results under the keys "level_N"
     * (best score for level N) and "stars_N" (stars earned with that score); setLevel reads the
     * score key and myDraw writes both keys when a level is cleared with a new record.
     */
    public static final String RECORDS_NAME = "Records";

    /**
     * Victims the monsters chase and the player protects. A tap on one removes it without scoring,
     * a monster's touch turns it into a monster, and each one still alive when the last wave is
     * cleared is removed for 100 bonus points.
     */
    private List<Sprite> sprites = new ArrayList<Sprite>();
    /**
     * Every monster on the field, with the type stored in each sprite: createSprites and update
     * pair type 0 with the werewolf3 image, 1 with zombi1 and 2 with ghost. Type 2 gets dust
     * instead of blood when hit and skips obstacle steering. The list being empty is what advances
     * the wave.
     */
    private List<SpriteWerewolf> spritesWerewolf = new ArrayList<SpriteWerewolf>();
    /**
     * Short-lived sprites drawn above the monsters' layer order: the entry labels shown as
     * monsters come in and the light effect for bonus victims. Each TempSprite is handed this list
     * along with itself.
     */
    private List<TempSprite> temps = new ArrayList<TempSprite>();
    /**
     * Temporary sprites drawn after everything except the score text and buttons; level 1 puts its
     * tap hint here so it appears over the monsters and background sprites.
     */
    private List<TempSprite> tempsOver = new ArrayList<TempSprite>();
    /**
     * Floating score images (points10 for a monster hit, points100 for a bonus victim), each
     * created with a reference to this list.
     */
    private List<TempPoints> tempsPoints = new ArrayList<TempPoints>();
    /**
     * Static scenery for the level. Victims that touch one flee from it, and werewolves and
     * zombies steer around it. Objects are drawn after the victims, so they cover victims whatever
     * the y order.
     */
    private List<SpriteObject> spritesObject = new ArrayList<SpriteObject>();
    /**
     * Splash and transformation animations, drawn first after the ground so that every sprite
     * appears on top of them.
     */
    private List<AnimateSprite> tempsAnimate = new ArrayList<AnimateSprite>();
    /**
     * Background sprites built from the silverbat_back image; their count per level comes from
     * createSprites, and they are drawn after the monsters.
     */
    private List<BackgroundSprite> spritesBack = new ArrayList<BackgroundSprite>();
    /**
     * Set once the last wave has no monsters left. From then on update stops simulating victims
     * and instead removes one every 350 ms for 100 points, and myDraw uses it to choose the
     * cleared dialog over the failed one.
     */
    private boolean gameOverScore = false;
    /**
     * Set by update when the victim list becomes empty, which happens both on a loss and at the
     * end of the bonus drain. myDraw shows a result dialog while it is set, and surfaceCreated
     * returns at once.
     */
    private boolean gameOverFlag = false;

    /**
     * Backdrop layers: bgClouds0 is drawn once at the top-left, bgClouds is tiled to its right
     * along the top, and bgTile fills the rest of the view below the sky layer's height.
     */
    private Bitmap bgTile, bgClouds, bgClouds0;
    /**
     * Millisecond timestamps: lastTime paces the bonus drain (one victim per 350 ms), lastClick
     * throttles sprite hit tests to one per 100 ms, and lastClickPause throttles button checks to
     * one per 200 ms.
     */
    private long lastTime, lastClick, lastClickPause;
    /**
     * Display density from DisplayMetrics, used to turn the font sizes into pixels and to widen
     * the button spacing on dense screens.
     */
    private float scale;
    /**
     * recordlevel is the running score, lastrecordlevel the stored best for this level, and
     * maxrecordlevel a tally of 10 per monster spawned plus 100 per starting victim. maxSurvivors
     * is the starting victim count and countSurvivors the victims alive when the last wave was
     * cleared; the last two drive the star rating.
     */
    private int level = 1, recordlevel = 0, lastrecordlevel = 0, maxrecordlevel = 0, maxSurvivors = 0, countSurvivors = 0;

    private Paint yellowPaint, blackPaint;
    private GameLoopThread gameLoopThread; // esta clase hereda de Thread
    private SurfaceHolder holder;

    /**
     * Effect and label bitmaps decoded once in the constructor and shared by every effect sprite
     * that uses them; recycleBitmaps frees them, after which no sprite may draw them.
     */
    private Bitmap bmpBloodVictim, bmpBloodWerewolf, bmpDustGhost, bmpLight, bmpTransformation;
    private Bitmap textWerewolf, textWerewolf2, textZombie, textZombie2, textGhost, textGhost2, points10, points100, textTap;
    /**
     * Sound effects play only when loaded, soundPool != null and soundOn all hold. loaded turns
     * true on the first load-complete callback whatever its status and is not reset.
     */
    SoundPool soundPool;
    /**
     * Sample IDs returned by SoundPool.load, passed to play; they belong to the pool that loaded
     * them and are reassigned when sound is switched back on.
     */
    int idScream, idBlop, idMusic, idGhost, idWerewolf, idZombie;
    boolean soundOn, loaded = false;

    /**
     * Button bitmaps whose size variant depends on the screen's smallest width; soundButtonUp is
     * swapped between the on and off images whenever sound is toggled.
     */
    private Bitmap bmp, pauseButtonUp, homeButtonUp, soundButtonUp;
    private Context myContext;

    /**
     * wave indexes the current row of myLevelConfiguration; waveMax is the last row index, so a
     * level with three rows has waveMax 2 and ends after wave 2 is cleared.
     */
    public int waveMax, wave = 0;
    /**
     * One row per wave with five text columns split from the level's string array. Columns 1, 2
     * and 3 hold the werewolf, zombie and ghost counts, column 4 of the first row holds the victim
     * count, and column 0 is not read in this file.
     */
    public String[][] myLevelConfiguration;

    InterstitialAd mInterstitialAd;
    /**
     * Set by playAgain so that pause() does not also call doClose while the replay intent is being
     * started.
     */
    boolean controlPlayAgain = false;
    /**
     * Horizontal spacing for the top-right buttons. The same formula is used for drawing in myDraw
     * and for hit boxes in onTouchEvent, so a change here moves both together; it is 54, or 65
     * when density is above 1.5.
     */
    private int buttonMargin = 54;
    /**
     * The hosting activity, used to post result dialogs onto the UI thread from myDraw.
     */
    private GameActivity myActivity;

    //const
    public GameView(Context context) {
        // Loads fonts, effect bitmaps, sounds and buttons, and registers the surface callbacks.
        // The level itself is not built here, but in surfaceCreated once the surface exists.
        super(context);


        myContext = context;

        // Ad setup errors are swallowed, so the view still works without ads. The ad is requested
        // once here and checked with isLoaded before any show.
        try {
            mInterstitialAd = new InterstitialAd(myContext);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            requestNewInterstitial();
        } catch (Exception e) {
        }
        // The context must be a GameActivity; any other context makes this cast throw, and doClose
        // and playAgain cast it again to finish it.
        myActivity = (GameActivity) context;

        //Get the scale
        scale = myContext.getResources().getDisplayMetrics().density;

        // Text size in dp is 30, or 27 on screens narrower than 600 dp, then multiplied by
        // density: at density 2.0 on a phone the HUD text is 27 × 2 = 54 px.
        int fontSize = 30;
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            fontSize = 27;
        }
        if (scale > 1.5) {
            buttonMargin = 65;
        }

        yellowPaint = new Paint(); // se crea el objeto Paint del texto
        yellowPaint.setAntiAlias(true);
        int myColor = context.getResources().getColor(R.color.yellow);
        yellowPaint.setColor(myColor);
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setTextAlign(Paint.Align.LEFT);
        yellowPaint.setTextSize(scale * fontSize);
        //Add font
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/santa_gravita.ttf");
        yellowPaint.setTypeface(tf);

        // blackPaint matches yellowPaint's size and font but strokes a 3 px outline; myDraw draws
        // the HUD text with it first, then with yellowPaint at the same spot, giving outlined
        // yellow text.
        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setTextAlign(Paint.Align.LEFT);
        blackPaint.setTextSize(scale * fontSize);
        blackPaint.setTypeface(tf);
        // This STROKE setting replaces the FILL set a few lines above, so only the outline is
        // drawn.
        blackPaint.setStyle(Paint.Style.STROKE);
        blackPaint.setStrokeWidth(3);

        // Created now but not started; surfaceCreated starts it, or a replacement if this one has
        // already finished.
        gameLoopThread = new GameLoopThread(this);

        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Keeps retrying until join returns normally, so the callback does not return
                // while the loop thread is still running. An InterruptedException on this thread
                // just repeats the stop, interrupt and join.
                boolean retry = true;
                while (retry) {
                    try {
                        gameLoopThread.setRunning(false);
                        // interrupt wakes the loop thread if it is sleeping or waiting, so join
                        // does not have to wait out that delay.
                        gameLoopThread.interrupt();
                        gameLoopThread.join();
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A level that has ended is left as it is when its surface comes back behind the
                // interstitial, as replay may already have freed its lists and bitmaps.
                if (gameOverFlag) {
                    return;
                }
                // A Thread can be started only once, so a thread that finished with an earlier
                // surface is replaced. One that was created but never started is in state NEW and
                // is reused as it is.
                if (gameLoopThread.getState() == Thread.State.TERMINATED) {
                    gameLoopThread = new GameLoopThread(GameView.this);
                }

                // createSprites appends to the sprite lists without clearing them, and it spawns
                // the monsters of the current wave row.
                createSprites();
                gameLoopThread.setRunning(true);
                gameLoopThread.start();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });


        // Decoded at the resource's own size, with no scaling beyond what BitmapFactory applies
        // for the device density.
        bmpBloodVictim = BitmapFactory.decodeResource(getResources(), R.drawable.blood_splash_victim);
        bmpBloodWerewolf = BitmapFactory.decodeResource(getResources(), R.drawable.blood_splash_small);
        bmpDustGhost = BitmapFactory.decodeResource(getResources(), R.drawable.dust_splash_small);

        bmpLight = BitmapFactory.decodeResource(getResources(), R.drawable.rapture);
        bmpTransformation = BitmapFactory.decodeResource(getResources(), R.drawable.transformation);
        textWerewolf = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_werewolf_pointer);
        textWerewolf2 = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_werewolf_pointer2);
        textZombie = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_zombie_pointer);
        textZombie2 = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_zombie_pointer2);
        textGhost = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_ghost_pointer);
        textGhost2 = BitmapFactory.decodeResource(getResources(), R.drawable.ntext_ghost_pointer2);
        points10 = BitmapFactory.decodeResource(getResources(), R.drawable.points10);
        points100 = BitmapFactory.decodeResource(getResources(), R.drawable.points100);
        textTap = BitmapFactory.decodeResource(getResources(), R.drawable.tap_to_smash);

        /*SOUND*/
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        idScream = soundPool.load(context, R.raw.hmscream, 0);
        idBlop = soundPool.load(context, R.raw.blop, 0);
        idMusic = soundPool.load(context, R.raw.music, 0);
        idGhost = soundPool.load(context, R.raw.ghost, 0);
        idWerewolf = soundPool.load(context, R.raw.werewolf, 0);
        idZombie = soundPool.load(context, R.raw.zombie, 0);

        //sound onOff
        final SharedPreferences sp = myContext.getSharedPreferences("SoundPreferences", Context.MODE_PRIVATE);
        soundOn = sp.getBoolean("sound", true);

        /*BUTTONS*/
        Configuration config = getResources().getConfiguration();
        if (config.smallestScreenWidthDp < 600) {
            pauseButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.pause_orange_small);
            homeButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.home_orange_small);
            if (soundOn) {
                soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.sound_orange_small);
            } else {
                soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.nosound_orange_small);
            }
        } else { //normal
            pauseButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.pause_orange);
            homeButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.home_orange);
            if (soundOn) {
                soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.sound_orange);
            } else {
                soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.nosound_orange);
            }
        }
    }

    /**
     * Resolves a drawable resource ID from its name at runtime, so createSprites can load victim1,
     * victim2 and so on by index. getIdentifier returns 0 when no drawable has that name, and a
     * null context or name fails the assertions with an AssertionFailedError.
     */
    public int getDrawable(String name) {
        Assert.assertNotNull(myContext);
        Assert.assertNotNull(name);

        return myContext.getResources().getIdentifier(
                name, "drawable", myContext.getPackageName());
    }

    /**
     * Builds the current level: picks the wave array, backdrop bitmaps, obstacles and background
     * sprites for level and screen size, parses the wave rows, then spawns the current wave's
     * monsters and the victims. Levels outside 2 to 20 fall to the default branch, which builds
     * level 1.
     */
    private void createSprites() {
        // Reset here because the loops below add to it: 10 per monster and 100 per victim.
        maxrecordlevel = 0;
        String[] waveRows;
        // Screens under 600 dp use the *_small wave arrays and their own object images and
        // positions. The larger table below often adds extra objects, such as tents, for the same
        // level.
        Configuration config = getResources().getConfiguration();
        if (config.smallestScreenWidthDp < 600) {
            switch (level) {
                case 2:
                    waveRows = getResources().getStringArray(R.array.level_2_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow);
                    spritesObject.add(createSpriteObject(R.drawable.fire_pit_small, 350, 260));//wolf pit
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 3:
                    waveRows = getResources().getStringArray(R.array.level_3_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains);
                    //ghostaccident
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 450, 200));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 4:
                    waveRows = getResources().getStringArray(R.array.level_4_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.pit_dirt, 400, 300));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 5:
                    waveRows = getResources().getStringArray(R.array.level_5_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.beach0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.beach);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.rock, 280, 250));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 6:
                    waveRows = getResources().getStringArray(R.array.level_6_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 400, 200));
                    break;
                case 7:
                    waveRows = getResources().getStringArray(R.array.level_7_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 570, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 8:
                    waveRows = getResources().getStringArray(R.array.level_8_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.snowgrave_small, 450, 220));
                    break;
                case 9:
                    waveRows = getResources().getStringArray(R.array.level_9_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees);
                    //extra1
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.lake_small, 250, 200));
                    break;
                case 10:
                    waveRows = getResources().getStringArray(R.array.level_10_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.little_house_small, 400, 150));
                    break;
                case 11:
                    waveRows = getResources().getStringArray(R.array.level_11_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 470, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                // Scenery for levels 12 to 20 in this table repeats that of the level ten below
                // it, except that level 19 places its lake further right; otherwise only the wave
                // array differs.
                case 12:
                    waveRows = getResources().getStringArray(R.array.level_12_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.fire_pit_small, 350, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 13:
                    waveRows = getResources().getStringArray(R.array.level_13_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 450, 200));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 14:
                    waveRows = getResources().getStringArray(R.array.level_14_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.pit_dirt, 400, 300));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 15:
                    waveRows = getResources().getStringArray(R.array.level_15_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.beach0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.beach);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.rock, 280, 250));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 16:
                    waveRows = getResources().getStringArray(R.array.level_16_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 400, 200));
                    break;
                case 17:
                    waveRows = getResources().getStringArray(R.array.level_17_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 570, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 18:
                    waveRows = getResources().getStringArray(R.array.level_18_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.snowgrave_small, 450, 220));
                    break;
                case 19:
                    waveRows = getResources().getStringArray(R.array.level_19_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.lake_small, 400, 200));
                    break;
                case 20:
                    waveRows = getResources().getStringArray(R.array.level_20_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.little_house_small, 400, 150));
                    break;
                default:
                    // Level 1 on small screens draws graveyard_trees for both sky layers. It is
                    // also the only level that shows the tap hint.
                    waveRows = getResources().getStringArray(R.array.level_1_small);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees);
                    //worktable
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 470, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //text SCREEN TAP TO SMASH
                    TempSprite tapSprite = new TempSprite(tempsOver, this, getWidth() / 2, getHeight() / 2, textTap);
                    tapSprite.setLife(40);
                    tapSprite.setAlpha(255);
                    tempsOver.add(tapSprite);
                    break;
            }
        } else {
            // Large-screen table: same wave/backdrop pattern per level, with different array names
            // and object coordinates, and extra scenery objects on several levels.
            switch (level) {
                case 2:
                    waveRows = getResources().getStringArray(R.array.level_2);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow);
                    //tent,wolfpit
                    spritesObject.add(createSpriteObject(R.drawable.tent2, 620, 150));
                    spritesObject.add(createSpriteObject(R.drawable.fire_pit_small, 350, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 3:
                    waveRows = getResources().getStringArray(R.array.level_3);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains);
                    //ghostaccident
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 450, 300));
                    spritesObject.add(createSpriteObject(R.drawable.tent, 150, 150));
                    spritesObject.add(createSpriteObject(R.drawable.tent, 550, 50));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 4:
                    waveRows = getResources().getStringArray(R.array.level_4);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls);
                    //garden
                    spritesObject.add(createSpriteObject(R.drawable.garden, 250, 150));
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.pit_dirt, 700, 315));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 5:
                    waveRows = getResources().getStringArray(R.array.level_5);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.beach0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.beach);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.rock, 180, 170));
                    spritesObject.add(createSpriteObject(R.drawable.shipwreck, 472, 182));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 6:
                    waveRows = getResources().getStringArray(R.array.level_6);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 400, 300));
                    break;
                case 7:
                    waveRows = getResources().getStringArray(R.array.level_7);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay);
                    //woodhouse
                    spritesObject.add(createSpriteObject(R.drawable.woodhouse, 400, 150));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 770, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 8:
                    waveRows = getResources().getStringArray(R.array.level_8);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.snowgrave, 500, 250));
                    break;
                case 9:
                    waveRows = getResources().getStringArray(R.array.level_9);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees);
                    //extra1
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.lake, 400, 200));
                    break;
                case 10:
                    waveRows = getResources().getStringArray(R.array.level_10);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.little_house, 400, 150));
                    break;
                case 11:
                    waveRows = getResources().getStringArray(R.array.level_11);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees);
                    //tent
                    spritesObject.add(createSpriteObject(R.drawable.tent, 200, 140));
                    spritesObject.add(createSpriteObject(R.drawable.tree1, 550, 100));

                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 770, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                // As in the small-screen table, levels 12 to 20 here reuse the scenery of the
                // level ten below, with only the wave array changing.
                case 12:
                    waveRows = getResources().getStringArray(R.array.level_12);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.rocky_snow);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.tent2, 620, 150));
                    spritesObject.add(createSpriteObject(R.drawable.fire_pit_small, 350, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 13:
                    waveRows = getResources().getStringArray(R.array.level_13);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.bkuesky_mountains);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 450, 300));
                    spritesObject.add(createSpriteObject(R.drawable.tent, 150, 150));
                    spritesObject.add(createSpriteObject(R.drawable.tent, 550, 50));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 14:
                    waveRows = getResources().getStringArray(R.array.level_14);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.stone_walls);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.garden, 250, 150));
                    spritesObject.add(createSpriteObject(R.drawable.pit_dirt, 700, 315));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 15:
                    waveRows = getResources().getStringArray(R.array.level_15);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.beach0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.beach);
                    //obstacles
                    spritesObject.add(createSpriteObject(R.drawable.rock, 180, 170));
                    spritesObject.add(createSpriteObject(R.drawable.shipwreck, 472, 182));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 16:
                    waveRows = getResources().getStringArray(R.array.level_16);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.cloudysky_snow);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.ghost_accident, 400, 300));
                    break;
                case 17:
                    waveRows = getResources().getStringArray(R.array.level_17);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.desert_floor);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.darksky_hay);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.woodhouse, 400, 150));
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 770, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    break;
                case 18:
                    waveRows = getResources().getStringArray(R.array.level_18);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spooky_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra2
                    spritesObject.add(createSpriteObject(R.drawable.snowgrave, 500, 250));
                    break;
                case 19:
                    waveRows = getResources().getStringArray(R.array.level_19);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.spring_trees);
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.lake, 400, 200));
                    break;
                case 20:
                    waveRows = getResources().getStringArray(R.array.level_20);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.darksnow);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.dark_liana);
                    //extra1
                    spritesObject.add(createSpriteObject(R.drawable.little_house, 400, 150));
                    break;
                default:
                    waveRows = getResources().getStringArray(R.array.level_1);
                    bgTile = BitmapFactory.decodeResource(getResources(), R.drawable.grassat);
                    bgClouds0 = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees0);
                    bgClouds = BitmapFactory.decodeResource(getResources(), R.drawable.graveyard_trees);
                    //tent,tree,worktable
                    spritesObject.add(createSpriteObject(R.drawable.tent, 200, 140));
                    spritesObject.add(createSpriteObject(R.drawable.tree1, 550, 100));
                    spritesObject.add(createSpriteObject(R.drawable.worktable, 770, 260));
                    //back
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    spritesBack.add(createSpriteBackground(R.drawable.silverbat_back));
                    //text SCREEN TAP TO SMASH
                    TempSprite tapSprite = new TempSprite(tempsOver, this, getWidth() / 2, getHeight() / 2, textTap);
                    tapSprite.setLife(40);
                    tapSprite.setAlpha(255);
                    tempsOver.add(tapSprite);
                    break;
            }
        }

        // Each row is split on commas and must have at least five fields, or each[4] throws. A row
        // like "1, 3, 0, 2, 5" yields "1", " 3", " 0", " 2", " 5"; spaces are stripped when the
        // counts are parsed.
        myLevelConfiguration = new String[waveRows.length][5];

        // Index of the last wave row: three rows give waveMax 2.
        waveMax = waveRows.length - 1;

        int entero;
        for (int i = 0; i < waveRows.length; i++) {
            String[] each = waveRows[i].split(",");
            myLevelConfiguration[i][0] = each[0];
            myLevelConfiguration[i][1] = each[1];
            myLevelConfiguration[i][2] = each[2];
            myLevelConfiguration[i][3] = each[3];
            myLevelConfiguration[i][4] = each[4];
        }

        // Reads the current wave's counts (row 0 on a fresh level). Whitespace is removed and any
        // text that is not an integer counts as 0, so a blank column spawns nothing.
        String enteroString = myLevelConfiguration[wave][1];
        enteroString = enteroString.replaceAll("\\s+", "");
        entero = 0;
        try {
            entero = Integer.parseInt(enteroString);
        } catch (NumberFormatException nfe) {
        }

        // Monsters are created at (0, 0); any starting position is left to SpriteWerewolf's
        // constructor.
        for (int i = 1; i <= entero; i++) {
            spritesWerewolf.add(createSpriteWerewolf(R.drawable.werewolf3, 0, 0, 0));
        }
        // 10 points are added per monster: 3 werewolves, 2 zombies and 1 ghost add 30 + 20 + 10 =
        // 60.
        maxrecordlevel += entero * 10;

        enteroString = myLevelConfiguration[wave][2];
        enteroString = enteroString.replaceAll("\\s+", "");
        entero = 0;
        try {
            entero = Integer.parseInt(enteroString);
        } catch (NumberFormatException nfe) {
        }
        for (int i = 1; i <= entero; i++) {
            spritesWerewolf.add(createSpriteWerewolf(R.drawable.zombi1, 0, 0, 1));
        }
        maxrecordlevel += entero * 10;

        enteroString = myLevelConfiguration[wave][3];
        enteroString = enteroString.replaceAll("\\s+", "");
        entero = 0;
        try {
            entero = Integer.parseInt(enteroString);
        } catch (NumberFormatException nfe) {
        }
        for (int i = 1; i <= entero; i++) {
            spritesWerewolf.add(createSpriteWerewolf(R.drawable.ghost, 0, 0, 2));
        }
        maxrecordlevel += entero * 10;

        // The victim count comes from column 4 of the first row whatever the current wave, and is
        // spawned once here rather than per wave in update.
        enteroString = myLevelConfiguration[0][4];
        enteroString = enteroString.replaceAll("\\s+", "");
        entero = 0;
        try {
            entero = Integer.parseInt(enteroString);
        } catch (NumberFormatException nfe) {
        }
        for (int i = 1; i <= entero; i++) {
            // Victim images are found by name, so a count of 4 loads victim1 to victim4; each name
            // must exist as a drawable.
            String victim = "victim" + String.valueOf(i);
            int resImage = getDrawable(victim);
            sprites.add(createSprite(resImage));
        }
        // 100 per victim, matching the bonus each survivor earns in update. maxSurvivors keeps the
        // starting count for the star rating in myDraw.
        maxrecordlevel += entero * 100;
        maxSurvivors = entero;
    }

    /**
     * Each factory call decodes its own copy of the bitmap, so eight background sprites from the
     * same image decode it eight times; these copies are not freed by recycleBitmaps.
     */
    private Sprite createSprite(int resource) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        return new Sprite(this, bmp);
    }

    private SpriteWerewolf createSpriteWerewolf(int resource, int x, int y, int monsterType) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        return new SpriteWerewolf(this, bmp, x, y, monsterType);
    }

    private BackgroundSprite createSpriteBackground(int resource) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        return new BackgroundSprite(this, bmp);
    }

    private SpriteObject createSpriteObject(int resource, int x, int y) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        return new SpriteObject(this, bmp, x, y);
    }

    /**
     * Handles every touch event of any action type. The first block checks the three buttons at
     * most once per 200 ms; the second hit-tests victims and monsters at most once per 100 ms
     * while not paused. The two blocks are independent, so a tap on a button can also hit a sprite
     * under it. The method consumes every event by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // lastClickPause is updated on any event that passes the 200 ms check, hit or miss, so the
        // down and up of one tap cannot trigger a button twice.
        if (System.currentTimeMillis() - lastClickPause > 200) {
            lastClickPause = System.currentTimeMillis();
            // Pause hit box, mirroring where myDraw draws it: x from width − w − (2 × margin + 20)
            // to width − (2 × margin + 20), y from 10 to 10 + h. With width 1280, a 48 px button
            // and margin 54, x runs from 1104 to 1152.
            if (x > getWidth() - pauseButtonUp.getWidth() - (buttonMargin * 2 + 20) && x < (getWidth() - pauseButtonUp.getWidth() - (buttonMargin * 2 + 20) + pauseButtonUp.getWidth())
                    && y > 10 && y < (pauseButtonUp.getHeight() + 10)) {
                // A second tap while paused does nothing here, since the dialog cannot be closed
                // by back or outside touches and only its dismiss button resumes the loop.
                if (!gameLoopThread.getPaused()) {
                    gameLoopThread.setPaused(true);
                    final Dialog dialog = new Dialog(myContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup);
                    //plug animations
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    //drop shadow
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    //NO CANCEL WITH OUT
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    ImageButton dialogButton = dialog.findViewById(R.id.dismiss);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gameLoopThread.setPaused(false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else if (x > getWidth() - homeButtonUp.getWidth() - (buttonMargin + 20) && x < (getWidth() - homeButtonUp.getWidth() - (buttonMargin + 20) + homeButtonUp.getWidth())
                    && y > 10 && y < (homeButtonUp.getHeight() + 10)) {
                if (soundPool != null) {
                    soundPool.release();
                    soundPool = null;
                }
                doClose();
            } else if (x > getWidth() - soundButtonUp.getWidth() - 20 && x < (getWidth() - soundButtonUp.getWidth() - 20 + soundButtonUp.getWidth())
                    && y > 10 && y < (soundButtonUp.getHeight() + 10)) {
                Configuration config = getResources().getConfiguration();
                // Turning sound off releases the pool and keeps the field; the soundOn check then
                // keeps play from being called on it. Turning it on builds a new pool and reloads
                // every sample, so the sample IDs change.
                if (soundOn) {
                    //turn off
                    soundOn = false;
                    if (soundPool != null) {
                        soundPool.release();
                    }
                    if (config.smallestScreenWidthDp < 600) {
                        soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.nosound_orange_small);
                    } else { //normal
                        soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.nosound_orange);
                    }
                } else {
                    //turn on
                    soundOn = true;
                    /*SOUND*/
                    soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            loaded = true;
                        }
                    });
                    idScream = soundPool.load(myContext, R.raw.hmscream, 0);
                    idBlop = soundPool.load(myContext, R.raw.blop, 0);
                    idMusic = soundPool.load(myContext, R.raw.music, 0);
                    idGhost = soundPool.load(myContext, R.raw.ghost, 0);
                    idWerewolf = soundPool.load(myContext, R.raw.werewolf, 0);
                    idZombie = soundPool.load(myContext, R.raw.zombie, 0);

                    if (config.smallestScreenWidthDp < 600) {
                        soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.sound_orange_small);
                    } else { //normal
                        soundButtonUp = BitmapFactory.decodeResource(getResources(), R.drawable.sound_orange);
                    }
                }
            }
        }
        // Sprite hits use their own 100 ms throttle, separate from the button throttle above.
        if (System.currentTimeMillis() - lastClick > 100) {
            lastClick = System.currentTimeMillis();

            if (!gameLoopThread.getPaused()) {
                // Same lock as update, so the victim and monster lists are not changed by the loop
                // thread while they are scanned and edited here.
                synchronized (getHolder()) {
                    // Scanned from the end because myDraw sorts victims by y and draws them in
                    // list order, so the last one is drawn on top. break limits a tap to one
                    // victim; tapping a victim removes it and scores nothing.
                    for (int i = sprites.size() - 1; i >= 0; i--) {
                        Sprite sprite = sprites.get(i);

                        if (!sprite.isCollision(x, y))
                            continue;

                        sprites.remove(sprite);
                        if (loaded && (soundPool != null) && soundOn) {
                            soundPool.play(idScream, 1, 1, 1, 0, 1f);
                        }
                        int xaux = (int) x;
                        int yaux = (int) y;
                        tempsAnimate.add(new AnimateSprite(tempsAnimate, this, xaux, yaux, -50, -50, bmpBloodVictim, 6));
                        break;
                    }

                    // A tap can also hit one monster in the same event, since this loop runs after
                    // the victim loop. Each monster hit is worth 10 points and shows the points10
                    // popup where the tap landed.
                    for (int i = spritesWerewolf.size() - 1; i >= 0; i--) {
                        SpriteWerewolf spriteWerewolf = spritesWerewolf.get(i);

                        if (!spriteWerewolf.isCollision(x, y))
                            continue;
                        int monsterType = spriteWerewolf.getMonsterType();
                        spritesWerewolf.remove(spriteWerewolf);
                        recordlevel += 10;

                        if (loaded && (soundPool != null) && soundOn) {
                            soundPool.play(idScream, 1, 1, 1, 0, 1f);
                        }

                        /*ADD POINTS 10*/
                        tempsPoints.add(new TempPoints(tempsPoints, this, x, y, points10));

                        int xaux = (int) x;
                        int yaux = (int) y;
                        // Ghosts (type 2) leave dust; werewolves and zombies leave blood. The -50,
                        // -50 offsets are passed the same way as for the victim splash.
                        if (monsterType == 2) {
                            tempsAnimate.add(new AnimateSprite(tempsAnimate, this, xaux, yaux, -50, -50, bmpDustGhost, 6));
                        } else {
                            tempsAnimate.add(new AnimateSprite(tempsAnimate, this, xaux, yaux, -50, -50, bmpBloodWerewolf, 6));
                        }
                        break;
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Advances the game by one step. Inside the holder lock it handles each victim: bonus draining
     * after a win, conversion into a monster when its life reaches 0, fleeing from obstacles, and,
     * nested in that, the whole monster loop. After the lock it spawns the next wave when the
     * field is clear, then checks for loss and win.
     */
    protected void update() {
        synchronized (getHolder()) {
            for (int i = sprites.size() - 1; i >= 0; i--) {
                Sprite sprite = sprites.get(i);

                // After a win every victim is skipped, and at most one is removed per 350 ms for
                // 100 points with a light flash and popup. With 4 survivors the drain takes about
                // 1.4 s and adds 400, then the empty list sets gameOverFlag below.
                if (gameOverScore) {
                    if (System.currentTimeMillis() - lastTime > 350) {
                        recordlevel += 100;
                        lastTime = System.currentTimeMillis();
                        int x = sprite.getX();
                        int y = sprite.getY();
                        //add score
                        sprites.remove(sprite);
                        if (loaded && (soundPool != null) && soundOn) {
                            soundPool.play(idBlop, 1, 1, 1, 0, 1f);
                        }
                        temps.add(new TempSprite(temps, this, x, y, bmpLight));
                        tempsPoints.add(new TempPoints(tempsPoints, this, x, y, points100));
                    }
                    continue;
                }

                // A victim whose life has reached 0 is replaced by a monster of the type recorded
                // by setTransformation, at its position. Type 2 has no case here, so a victim
                // caught by a ghost is removed without a new monster appearing.
                if (sprite.getLife() == 0) {
                    switch (sprite.getTransformation()) {
                        case 1:
                            spritesWerewolf.add(createSpriteWerewolf(R.drawable.zombi1, sprite.getX(), sprite.getY(), 1));
                            break;
                        case 0:
                            spritesWerewolf.add(createSpriteWerewolf(R.drawable.werewolf3, sprite.getX(), sprite.getY(), 0));
                            break;
                    }
                    sprites.remove(sprite);
                    continue;
                }


                //foreach objects in scene
                for (int j = spritesObject.size() - 1; j >= 0; j--) {
                    SpriteObject spriteObject = spritesObject.get(j);
                    if (sprite.collideObject(spriteObject)) {
                        sprite.runAway(spriteObject.getX(), spriteObject.getY());
                        sprite.setXYObstacle(spriteObject.getX(), spriteObject.getY());
                        break;
                    }
                }

                // This loop is nested inside the victim loop, so it runs once per victim per
                // update. With 5 victims, each monster gets its announce check, collision test and
                // setNewDirection call 5 times per step, and the last pass is against the victim
                // at index 0.
                for (int i2 = spritesWerewolf.size() - 1; i2 >= 0; i2--) {

                    SpriteWerewolf spriteWerewolf = spritesWerewolf.get(i2);

                    // A monster is announced once while it sits within 25 px outside either side
                    // edge. Its label is placed 35 px inward, and the matching sound plays at
                    // volume 0.15. For example, x = −10 puts the label at x = 25; x = width + 10
                    // uses the right-side label image at width − 25.
                    if (((spriteWerewolf.getX() < 0 && spriteWerewolf.getX() > -25) || (spriteWerewolf.getX() > getWidth() && spriteWerewolf.getX() < getWidth() + 25)) && spriteWerewolf.getAnnounced() == 0) {
                        spriteWerewolf.setAnnounced();
                        switch (spriteWerewolf.getMonsterType()) {
                            case 2:
                                if (spriteWerewolf.getX() < 0) {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() + 35, spriteWerewolf.getY(), textGhost));
                                } else {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() - 35, spriteWerewolf.getY(), textGhost2));
                                }
                                if (loaded && (soundPool != null) && soundOn) {
                                    soundPool.play(idGhost, (float) 0.15, (float) 0.15, 1, 0, 1f);
                                }
                                break;
                            case 1:
                                if (spriteWerewolf.getX() < 0) {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() + 35, spriteWerewolf.getY(), textZombie));
                                } else {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() - 35, spriteWerewolf.getY(), textZombie2));
                                }
                                if (loaded && (soundPool != null) && soundOn) {
                                    soundPool.play(idZombie, (float) 0.15, (float) 0.15, 1, 0, 1f);
                                }
                                break;
                            case 0:
                                if (spriteWerewolf.getX() < 0) {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() + 35, spriteWerewolf.getY(), textWerewolf));
                                } else {
                                    temps.add(new TempSprite(temps, this, spriteWerewolf.getX() - 35, spriteWerewolf.getY(), textWerewolf2));
                                }
                                if (loaded && (soundPool != null) && soundOn) {
                                    soundPool.play(idWerewolf, (float) 0.15, (float) 0.15, 1, 0, 1f);
                                }
                                break;
                        }
                    }

                    // A victim already transforming cannot be caught again. Otherwise it starts
                    // transforming, stores the monster's type for the swap handled above, and gets
                    // a transformation animation and a blood splash at its position.
                    if (sprite.collide(spriteWerewolf) && sprite.getIsTransforming() == false) {
                        int x = sprite.getX();
                        int y = sprite.getY();
                        sprite.beginTransformation();

                        sprite.setTransformation(spriteWerewolf.getMonsterType());

                        tempsAnimate.add(new AnimateSprite(tempsAnimate, this, x, y, -20, 0, bmpTransformation, 14));
                        tempsAnimate.add(new AnimateSprite(tempsAnimate, this, x, y, -50, -50, bmpBloodVictim, 6));

                        if (loaded && (soundPool != null) && soundOn) {
                            soundPool.play(idScream, 1, 1, 1, 0, 1f);
                        }
                    } else {
                        // Finds the closest victim that is not transforming. small_length starts
                        // at 10000, so a victim 10000 px or more away is not picked, and with no
                        // candidate the target stays (0, 0) and nearest stays −1.
                        double deltaX, deltaY, length, small_length = 10000;
                        int setX = 0, setY = 0, nearest = -1, directionCollide;
                        //searching for next target: the nearest victim
                        for (int k = sprites.size() - 1; k >= 0; k--) {
                            Sprite nearestSprite = sprites.get(k);
                            if (nearestSprite.getIsTransforming() == false) {
                                deltaX = nearestSprite.getX() - spriteWerewolf.getX();
                                deltaY = nearestSprite.getY() - spriteWerewolf.getY();
                                length = Math.sqrt(deltaY * deltaY + deltaX * deltaX);
                                if (length < small_length) {
                                    small_length = length;
                                    setX = nearestSprite.getX();
                                    setY = nearestSprite.getY();
                                    nearest = k;
                                }
                            }
                        }
                        //IF MONSTER IS WEREWOLF OR ZOMBIE
                        if (spriteWerewolf.getMonsterType() != 2) {
                            for (int q = spritesObject.size() - 1; q >= 0; q--) {
                                SpriteObject spriteObject = spritesObject.get(q);
                                directionCollide = spriteWerewolf.collideObject(spriteObject);
                                if (directionCollide != 0) {
                                    switch (directionCollide) {
                                        // For sides 1 and 2, the monster nudges 5 px up or down
                                        // and aims 150 px past the object's far edge along x. For
                                        // an object at x 400 that is 100 wide, a monster at x 300
                                        // whose target is at x 600 aims for x 650; one right of
                                        // its target aims for x 250.
                                        case 1:
                                        case 2:
                                            if (directionCollide == 1) {
                                                setY = spriteWerewolf.getY() - 5;
                                            } else {
                                                setY = spriteWerewolf.getY() + 5;
                                            }
                                            if (spriteWerewolf.getX() <= setX) {
                                                setX = spriteObject.getX() + spriteObject.getBmpWidth() + 150;
                                            } else {
                                                setX = spriteObject.getX() - 150;
                                            }
                                            break;
                                        // For sides 3 and 4 the same is done on the other axis:
                                        // the monster nudges 5 px left or right and aims 150 px
                                        // beyond the object's top or bottom edge, depending on
                                        // which side of its target it is.
                                        case 3:
                                        case 4:
                                            if (directionCollide == 3) {
                                                setX = spriteWerewolf.getX() - 5;
                                            } else {
                                                setX = spriteWerewolf.getX() + 5;
                                            }
                                            if (spriteWerewolf.getY() <= setY) {
                                                setY = spriteObject.getY() + spriteObject.getBmpHeight() + 150;
                                            } else {
                                                setY = spriteObject.getY() - 150;
                                            }
                                            break;
                                    }
                                    break;
                                }
                            }
                        }
                        //end monster detection
                        //end werewolf obstacles
                        spriteWerewolf.setNewDirection(setX, setY);

                        // If the chosen victim is within 200 px and canRunaway allows it, it flees
                        // from this monster's position. nearest is still a valid index because
                        // nothing removes victims between the search and this use.
                        if (nearest != -1) {
                            if (small_length <= 200) {
                                if (sprites.get(nearest).canRunaway()) {
                                    sprites.get(nearest).runAway(spriteWerewolf.getX(), spriteWerewolf.getY());
                                }
                            }
                        }
                    }
                }
            }
        }
        // A new wave starts only when every monster, including those made from converted victims,
        // is gone. It spawns columns 1 to 3 of the next row, parsed like in createSprites, and
        // adds 10 points per monster to maxrecordlevel; no victims are added.
        if (spritesWerewolf.size() == 0) {
            if (wave < waveMax) {
                wave++;

                String enteroString = myLevelConfiguration[wave][1];
                enteroString = enteroString.replaceAll("\\s+", "");
                int entero = 0;
                try {
                    entero = Integer.parseInt(enteroString);
                } catch (NumberFormatException nfe) {
                }

                for (int i = 1; i <= entero; i++) {
                    spritesWerewolf.add(createSpriteWerewolf(R.drawable.werewolf3, 0, 0, 0));
                }

                maxrecordlevel += entero * 10;
                enteroString = myLevelConfiguration[wave][2];
                enteroString = enteroString.replaceAll("\\s+", "");
                entero = 0;
                try {
                    entero = Integer.parseInt(enteroString);
                } catch (NumberFormatException nfe) {
                }
                for (int i = 1; i <= entero; i++) {
                    spritesWerewolf.add(createSpriteWerewolf(R.drawable.zombi1, 0, 0, 1));
                }
                maxrecordlevel += entero * 10;
                enteroString = myLevelConfiguration[wave][3];
                enteroString = enteroString.replaceAll("\\s+", "");
                entero = 0;
                try {
                    entero = Integer.parseInt(enteroString);
                } catch (NumberFormatException nfe) {
                }
                for (int i = 1; i <= entero; i++) {
                    spritesWerewolf.add(createSpriteWerewolf(R.drawable.ghost, 0, 0, 2));
                }
                maxrecordlevel += entero * 10;
            }
        }
        //lose
        if (sprites.size() == 0) {
            gameLoopThread.setRunning(false);
            gameOverFlag = true;
        }
        //win
        if (spritesWerewolf.size() == 0 && wave == waveMax) {
            if (!gameOverScore) {
                countSurvivors = sprites.size();
            }
            gameOverScore = true;
        }
    }

    /**
     * Draws one frame in layers: sky, ground tiles, animations, victims by y, objects, score
     * popups, temps, monsters by y, background sprites, overlay temps, HUD text and buttons. When
     * the level has ended, it also posts the matching result dialog to the UI thread.
     */
    protected void myDraw(Canvas canvas) {
        float startX = 0f;
        float startY = 0f;
        // The second sky tile starts at bgClouds' width rather than bgClouds0's, so the two layers
        // are laid out as if they share a width.
        canvas.drawBitmap(bgClouds0, startX, startY, null);

        float layerWidth = bgClouds.getWidth();
        float skyHeight = bgClouds.getHeight();

        startX += layerWidth;

        while (startX < getWidth()) {
            canvas.drawBitmap(bgClouds, startX, startY, null);
            startX += layerWidth;
        }
        //***GRASS
        startX = 0f;
        startY = skyHeight;
        float layerPWidth = bgTile.getWidth();
        float layerPHeight = bgTile.getHeight();
        while (startX < this.getWidth()) {
            while (startY < this.getHeight()) {
                canvas.drawBitmap(bgTile, startX, startY, null);
                startY += layerPHeight;
            }
            startX += layerPWidth;
            startY = skyHeight;
        }
        for (int i = tempsAnimate.size() - 1; i >= 0; i--) {
            tempsAnimate.get(i).onDraw(canvas);
        }
        // Victims are sorted by ascending y so lower ones are drawn later and overlap those above.
        // The sort reorders the list in place, which changes the indices that onTouchEvent and
        // update scan.
        Collections.sort(sprites, new Comparator<Sprite>() {
            @Override
            public int compare(Sprite s1, Sprite s2) {
                return Integer.compare(s1.getY(), s2.getY());
            }
        });

        for (Sprite sprite : sprites) {
            sprite.onDraw(canvas);
        }
        for (SpriteObject spriteObject : spritesObject) {
            spriteObject.onDraw(canvas);
        }

        for (int i = tempsPoints.size() - 1; i >= 0; i--) {
            tempsPoints.get(i).onDraw(canvas);
        }

        for (int i = temps.size() - 1; i >= 0; i--) {
            temps.get(i).onDraw(canvas);
        }
        // Monsters are sorted by ascending y, the same as victims, so nearer ones overlap farther
        // ones.
        Collections.sort(spritesWerewolf, new Comparator<SpriteWerewolf>() {
            @Override
            public int compare(SpriteWerewolf sp1, SpriteWerewolf sp2) {
                return Integer.compare(sp1.getY(), sp2.getY());
            }
        });

        for (SpriteWerewolf spriteWerewolf : spritesWerewolf) {
            spriteWerewolf.onDraw(canvas);
        }
        for (BackgroundSprite spritesBackground : spritesBack) {
            spritesBackground.onDraw(canvas);
        }

        for (int i = tempsOver.size() - 1; i >= 0; i--) {
            tempsOver.get(i).onDraw(canvas);
        }
        // Black outline first, then yellow fill at the same baseline (text size + 5 px from the
        // top), giving outlined HUD text.
        canvas.drawText("LEVEL " + level + " | Record: " + lastrecordlevel + " | Score: " + recordlevel, 8, blackPaint.getTextSize() + 5, blackPaint);
        canvas.drawText("LEVEL " + level + " | Record: " + lastrecordlevel + " | Score: " + recordlevel, 8, yellowPaint.getTextSize() + 5, yellowPaint);

        // Button positions must match the hit boxes in onTouchEvent: pause, home and sound sit at
        // 2 × margin + 20, margin + 20 and 20 px from the right edge, all 10 px from the top.
        canvas.drawBitmap(pauseButtonUp, getWidth() - pauseButtonUp.getWidth() - (buttonMargin * 2 + 20), 10f, null);
        canvas.drawBitmap(homeButtonUp, getWidth() - homeButtonUp.getWidth() - (buttonMargin + 20), 10f, null);
        canvas.drawBitmap(soundButtonUp, getWidth() - soundButtonUp.getWidth() - 20, 10f, null);

        if (gameOverFlag) {
            // Failed only if no victims remain and the win was never reached; otherwise the
            // cleared dialog is shown, including the zero-survivor case where both flags were set
            // together.
            if (sprites.size() == 0 && !gameOverScore) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialogFailed = new Dialog(myContext);
                        dialogFailed.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogFailed.setContentView(R.layout.failed);
                        //plug animations
                        dialogFailed.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        //drop shadow
                        dialogFailed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialogFailed.setCanceledOnTouchOutside(false);
                        dialogFailed.setCancelable(false);

                        ImageButton dialogButton = dialogFailed.findViewById(R.id.dismiss);
                        dialogButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each dialog button stops the loop before leaving: unpause so it
                                // is not stuck paused, interrupt any sleep, join until it ends,
                                // then release sound. The next screen is opened only after that.
                                try {
                                    gameLoopThread.setPaused(false);
                                    gameLoopThread.interrupt();
                                    gameLoopThread.join();
                                    soundPool.release();
                                    soundPool = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dialogFailed.dismiss();
                                doClose();
                            }
                        });

                        // Replay goes through playAgain, which frees this view's lists and bitmaps
                        // and restarts GameActivity on the same level.
                        ImageButton dialogButtonAgain = dialogFailed.findViewById(R.id.again);
                        dialogButtonAgain.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    gameLoopThread.setPaused(false);
                                    gameLoopThread.interrupt();
                                    gameLoopThread.join();
                                    soundPool.release();
                                    soundPool = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dialogFailed.dismiss();
                                playAgain();
                            }
                        });
                        dialogFailed.show();
                    }
                });
            } else {
                // The star rating uses thirds of the starting victims with integer division. With
                // 7 victims, starscount is 2: 0 to 2 survivors earn 1 star, 3 or 4 earn 2, and 5
                // to 7 earn 3. With fewer than 3 victims starscount is 0, so 0 survivors give 1
                // star, and any more give 3.
                float starscount = (maxSurvivors / 3);
                int stars = 3;
                if (countSurvivors <= starscount) {
                    stars = 1;
                } else if (countSurvivors <= (2 * starscount)) {
                    stars = 2;
                }
                // Score and stars are saved only on a new best for this level; commit writes
                // synchronously before the dialog appears. A lower score leaves the stored stars
                // unchanged too.
                if (recordlevel > lastrecordlevel) {
                    SharedPreferences mPrefs = myContext.getSharedPreferences(RECORDS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putInt("level_" + level, recordlevel);
                    editor.putInt("stars_" + level, stars);
                    editor.commit();
                }
                final int starsaux = stars;

                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialogCleared = new Dialog(myContext);
                        dialogCleared.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogCleared.setContentView(R.layout.cleared);
                        //plug animations
                        dialogCleared.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        //drop shadow
                        dialogCleared.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogCleared.setCanceledOnTouchOutside(false);
                        dialogCleared.setCancelable(false);

                        TextView txtScore = dialogCleared.findViewById(R.id.txtScore);

                        ImageButton dialogButton = dialogCleared.findViewById(R.id.dismiss);
                        dialogButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    gameLoopThread.setPaused(false);
                                    gameLoopThread.interrupt();
                                    gameLoopThread.join();
                                    soundPool.release();
                                    soundPool = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dialogCleared.dismiss();
                                doClose();
                            }
                        });

                        ImageButton dialogButtonAgain = dialogCleared.findViewById(R.id.again);
                        dialogButtonAgain.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    gameLoopThread.setPaused(false);
                                    gameLoopThread.interrupt();
                                    gameLoopThread.join();
                                    soundPool.release();
                                    soundPool = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dialogCleared.dismiss();
                                playAgain();
                            }
                        });

                        LinearLayout lLayout = dialogCleared.findViewById(R.id.principal);
                        Resources res = getResources();
                        Drawable drawable;
                        // The dialog background shows the star count, with a record variant when
                        // this score beat the stored best.
                        if (recordlevel > lastrecordlevel) {
                            switch (starsaux) {
                                case 2:
                                    drawable = res.getDrawable(R.drawable.stars2_record);
                                    break;
                                case 3:
                                    drawable = res.getDrawable(R.drawable.stars3_record);
                                    break;
                                default:
                                    drawable = res.getDrawable(R.drawable.stars1_record);
                                    break;
                            }
                        } else {
                            switch (starsaux) {
                                case 2:
                                    drawable = res.getDrawable(R.drawable.stars2);
                                    break;
                                case 3:
                                    drawable = res.getDrawable(R.drawable.stars3);
                                    break;
                                default:
                                    drawable = res.getDrawable(R.drawable.stars1);
                                    break;
                            }
                        }
                        lLayout.setBackgroundDrawable(drawable);

                        dialogCleared.show();
                        // The font is loaded from assets again on each cleared dialog, and applied
                        // after show() along with the score text.
                        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/santa_gravita.ttf");
                        txtScore.setTypeface(tf);
                        txtScore.setText(" " + recordlevel);
                    }
                });
            }
        }
    }

    /**
     * Returns to MyActivity in a new task that clears this one. On levels above 1, the random draw
     * shows the interstitial first about half the time, and only if it has loaded; the activity
     * switch then waits for the ad to close. In the other cases it switches at once. It locks the
     * holder so it waits for an update step or tap scan in progress.
     */
    public void doClose() {
        synchronized (getHolder()) {
            final Intent i = new Intent(myContext, MyActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Random r = new Random();
            int n = r.nextInt(2); // [0..2)
            if (level > 1 && n > 0) {
                // If show() throws, the exception is ignored, and the switch is left to the
                // listener's onAdClosed.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            myContext.startActivity(i);
                            ((GameActivity) myContext).finish();
                        }
                    });
                    try {
                        mInterstitialAd.show();
                    } catch (Exception e) {

                    }
                } else {
                    myContext.startActivity(i);
                    ((GameActivity) myContext).finish();
                }
            } else {
                myContext.startActivity(i);
                ((GameActivity) myContext).finish();
            }
        }
    }

    //Interstitial AD
    private void requestNewInterstitial() {
        // Only the constructor calls this, so at most one ad is requested per GameView; load
        // errors are ignored.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Frees the view-wide bitmaps and clears the fields. Anything drawn afterwards with these
     * bitmaps would fail, so it must run only once the loop thread has stopped; the result dialogs
     * join the thread before calling playAgain. Bitmaps decoded per sprite by the create*
     * factories are not included.
     */
    private void recycleBitmaps() {
        // all images of GameView..
        bmpBloodVictim.recycle();
        bmpBloodWerewolf.recycle();
        bmpDustGhost.recycle();
        bmpLight.recycle();
        bmpTransformation.recycle();
        textWerewolf.recycle();
        textWerewolf2.recycle();
        textGhost.recycle();
        textGhost2.recycle();
        textZombie.recycle();
        textZombie2.recycle();
        textTap.recycle();
        points10.recycle();
        points100.recycle();
        bgTile.recycle();
        bgClouds.recycle();
        bgClouds0.recycle();
        pauseButtonUp.recycle();
        homeButtonUp.recycle();
        soundButtonUp.recycle();
        //set bmp
        bmpBloodVictim = null;
        bmpBloodWerewolf = null;
        bmpDustGhost = null;
        bmpLight = null;
        bmpTransformation = null;
        textWerewolf = null;
        textWerewolf2 = null;
        textGhost = null;
        textGhost2 = null;
        textZombie = null;
        textZombie2 = null;
        textTap = null;
        points10 = null;
        points100 = null;
        bgTile = null;
        bgClouds = null;
        bgClouds0 = null;
        pauseButtonUp = null;
        homeButtonUp = null;
        soundButtonUp = null;

    }

    /**
     * Restarts the same level: drops every sprite list, frees the shared bitmaps, and launches a
     * fresh GameActivity with the "level" extra, possibly after an interstitial under the same
     * odds as doClose. The lists are null from here on, so nothing may run update or myDraw on
     * this view afterwards.
     */
    public void playAgain() {
        /* FREE MEMORY*/
        //Set the sprites to null...
        sprites = null;
        spritesWerewolf = null;
        temps = null;
        tempsOver = null;
        tempsPoints = null;
        spritesObject = null;
        tempsAnimate = null;
        spritesBack = null;

        //free bitmaps
        recycleBitmaps();
        // Set before the new activity is started so that pause() skips doClose while this activity
        // is on its way out.
        controlPlayAgain = true;
        synchronized (getHolder()) {
            final Intent i = new Intent(myContext, GameActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("level", level);
            Random r = new Random();
            int n = r.nextInt(2); // [0..2)
            if (level > 1 && n > 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            myContext.startActivity(i);
                            ((GameActivity) myContext).finish();
                        }
                    });
                    try {
                        mInterstitialAd.show();
                    } catch (Exception e) {

                    }
                } else {
                    myContext.startActivity(i);
                    ((GameActivity) myContext).finish();
                }
            } else {
                myContext.startActivity(i);
                ((GameActivity) myContext).finish();
            }
        }
    }

    /**
     * Sets the level that createSprites will build and loads its stored best score for the HUD and
     * record check (0 if none). It has to be called before surfaceCreated runs.
     */
    public void setLevel(int level) {
        this.level = level;
        SharedPreferences prefs = myContext.getSharedPreferences(RECORDS_NAME, Context.MODE_PRIVATE);
        this.lastrecordlevel = prefs.getInt("level_" + level, 0);
    }

    /**
     * Leaving the game by any route other than replay sends the player back to MyActivity through
     * doClose, possibly via an ad.
     */
    public void pause() {
        if (!controlPlayAgain) {
            doClose();
        }
    }
}
