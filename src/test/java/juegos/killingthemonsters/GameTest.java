/*
 * Drives GameActivity end to end under Robolectric with native graphics, so drawn frames and
 * decoded drawables have real pixels to compare. A level is opened through the menu or a direct
 * intent, and it only plays once the test creates the surface through ShadowGameSurface's holder.
 * endSurface destroys that surface after each test. Because the background loop keeps changing the
 * game, checks go through waitFor, which polls under the holder's monitor and runs the main
 * looper's queued work between polls.
 */
package juegos.killingthemonsters;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each level is started as a player starts it: from the menu's button, through the intent that
 * the menu sends, with the surface delivered by ShadowGameSurface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = ShadowGameSurface.class)
public class GameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set again by each open call; surface is the view's shadow, whose holder starts and ends play
     * and whose frame bitmap frameShows reads.
     */
    private ActivityController<GameActivity> game;
    private GameView view;
    private ShadowGameSurface surface;

    /**
     * setup runs the activity's create, start and resume but creates no surface, so the game does
     * not draw until a test creates the holder.
     */
    private void open(Intent intent) {
        game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        view = game.get().mGameView;
        surface = Shadow.extract(view);
    }

    /** Taps the level on a new menu and opens the game screen that it starts. */
    private void open(int level) {
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();
        // levelButton is MenuTest's table lookup, and getNextStartedActivity takes the intent the
        // click sent off the started-activity queue.
        MenuTest.levelButton(menu, level).performClick();
        open(shadowOf(app).getNextStartedActivity());
    }

    private void play(int level) {
        open(level);
        surface.holder.create();
    }

    @After
    public void endSurface() {
        // surface is still null if open never got as far as extracting the shadow.
        if (surface != null) {
            surface.holder.destroy();
        }
    }

    /**
     * An unchecked generic read of a private GameView field, so a wrong expected type fails only
     * where the caller uses the value. It is static, like victims and monsters, so that RulesTest
     * can reuse it.
     */
    static <T> T field(GameView view, String name) {
        return ReflectionHelpers.getField(view, name);
    }

    /**
     * Returns the view's own list object, so callers see each change the loop makes and can clear
     * it or add to it.
     */
    static List<Sprite> victims(GameView view) {
        return field(view, "sprites");
    }

    static List<SpriteWerewolf> monsters(GameView view) {
        return field(view, "spritesWerewolf");
    }

    private GameLoopThread loop() {
        return field(view, "gameLoopThread");
    }

    /** Polls the condition under the holder's lock, running the UI thread's posts between polls. */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 30 seconds. Before each check, idle runs the main looper's
        // queued work, such as showing a dialog.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // GameLoopThread holds this monitor around update and myDraw, so the condition and any
            // tap it makes never land in the middle of a frame.
            synchronized (surface.holder) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
        }
        fail("timed out waiting for " + what);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, with equal down and event times and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Taps a HUD button drawn right-aligned at the given offset from the right edge. */
    private void tapButton(String bitmap, int offset) {
        Bitmap button = field(view, bitmap);
        // Taps the centre of a button whose top edge is at y = 10 and whose right edge is offset
        // pixels in from the view's right edge. In a 1280-pixel view, offset 20 and a 64-pixel
        // button give x = 1280 - 20 - 32 = 1228.
        tap(view.getWidth() - offset - button.getWidth() / 2, 10 + button.getHeight() / 2);
    }

    /** Taps the middle of a monster inside the view, away from the HUD and from every victim. */
    private boolean tapMonster() {
        for (SpriteWerewolf monster : monsters(view)) {
            int x = monster.getX() + monster.getBmpWidth() / 2;
            int y = monster.getY() + monster.getBmpHeight() / 2;
            // A monster qualifies only if it lies wholly inside the view horizontally, its centre
            // is below y = 80, and no victim is under the tap point, so the tap cannot reach a HUD
            // button or a victim instead. When none qualifies, false lets waitFor try again on a
            // later poll.
            if (monster.getX() >= 0 && monster.getX() + monster.getBmpWidth() <= view.getWidth() && y > 80
                    && victims(view).stream().noneMatch(v -> v.isCollision(x, y))) {
                tap(x, y);
                return true;
            }
        }
        return false;
    }

    /** Taps the middle of a victim away from every monster. */
    private boolean tapVictim() {
        for (Sprite victim : victims(view)) {
            // Taps 16 pixels right of and 24 below the victim's corner. Victims with a monster
            // under that point are skipped, so the tap reaches the victim.
            int x = victim.getX() + 16;
            int y = victim.getY() + 24;
            if (monsters(view).stream().noneMatch(m -> m.isCollision(x, y))) {
                tap(x, y);
                return true;
            }
        }
        return false;
    }

    /** Taps victims, a debounce apart, until the level is lost. */
    private void loseAllVictims() throws InterruptedException {
        waitFor("every victim tapped", () -> {
            if (victims(view).isEmpty()) {
                return true;
            }
            // Taps one victim per poll. The 110 ms sleep runs while waitFor holds the holder's
            // monitor, so the loop draws no frame between two taps.
            tapVictim();
            SystemClock.sleep(110);
            return false;
        });
    }

    private Dialog shownDialog() throws InterruptedException {
        // A dialog that exists but is not showing does not count.
        waitFor("an end dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private int colour(int drawable) {
        // Pixel (5, 5) of the decoded drawable serves as that image's sample colour.
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(5, 5);
    }

    private boolean frameShows(int colour) {
        // Samples every fourth pixel in each direction, so a colour is found only if it covers at
        // least one sampled point of the last posted frame.
        for (int x = 0; x < surface.frame.getWidth(); x += 4) {
            for (int y = 0; y < surface.frame.getHeight(); y += 4) {
                if (surface.frame.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void levelPlaysFrameAfterFrameUntilABitVictimTransforms() throws Exception {
        // This qualifier replaces the class's tablet size. The wait ends once a victim has left
        // the victims list and another monster has joined the monsters list.
        play(1);
        List<SpriteWerewolf> monsters = monsters(view);
        assertEquals(4, victims(view).size());
        assertEquals(1, monsters.size());
        SpriteWerewolf first = monsters.get(0);
        waitFor("a bitten victim to become a werewolf", () -> victims(view).size() < 4 && monsters.size() > 1);
        // Reads under the lock so the loop cannot change the frame or the first monster while the
        // asserts run.
        synchronized (surface.holder) {
            assertEquals(1, first.getAnnounced());
            assertTrue(frameShows(colour(R.drawable.graveyard_trees)));
            assertTrue(frameShows(colour(R.drawable.grassat)));
            assertTrue(frameShows(app.getResources().getColor(R.color.yellow)));
        }
    }

    @Test
    public void tappingAMonsterScoresTenAndTappingAVictimScoresNothing() throws Exception {
        play(1);
        // Retries until a tap actually removes a monster. The kill is expected to add 10 points,
        // one points popup and one animation.
        waitFor("a monster in reach", () -> {
            int before = monsters(view).size();
            return tapMonster() && monsters(view).size() == before - 1;
        });
        assertEquals(10, (int) field(view, "recordlevel"));
        assertEquals(1, ((List<?>) field(view, "tempsPoints")).size());
        assertEquals(1, ((List<?>) field(view, "tempsAnimate")).size());

        // Waits out the debounce that follows the monster tap. A tapped victim is removed, but the
        // score stays at 10.
        SystemClock.sleep(110);
        waitFor("a victim tapped", () -> {
            int before = victims(view).size();
            return tapVictim() && victims(view).size() == before - 1;
        });
        assertEquals(10, (int) field(view, "recordlevel"));
    }

    @Test
    public void pauseStopsTheLoopUntilTheDialogResumesIt() throws Exception {
        play(1);
        Sprite victim = victims(view).get(0);
        // The pause button's right edge is 2 * buttonMargin + 20 from the view's edge. While the
        // game is paused the loop neither updates nor draws, so the victim keeps its place through
        // the 300 ms sleep.
        tapButton("pauseButtonUp", 2 * (int) field(view, "buttonMargin") + 20);
        assertTrue(loop().getPaused());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        int x = victim.getX();
        int y = victim.getY();
        Thread.sleep(300);
        assertEquals(x, victim.getX());
        assertEquals(y, victim.getY());

        // Dismiss must unpause the game and close the popup, and the victim must then move before
        // waitFor's deadline.
        popup.findViewById(R.id.dismiss).performClick();
        assertFalse(loop().getPaused());
        assertFalse(popup.isShowing());
        waitFor("the victim to move again", () -> victim.getX() != x || victim.getY() != y);
    }

    @Test
    public void homeButtonReleasesTheSoundsAndOpensANewMenu() throws Exception {
        play(1);
        // The home button sits buttonMargin + 20 from the right edge. Its tap must release the
        // sound pool, start the menu with NEW_TASK and CLEAR_TASK, and finish the game.
        tapButton("homeButtonUp", (int) field(view, "buttonMargin") + 20);
        assertNull(view.soundPool);
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void soundButtonTurnsSoundOffAndOnAndSwapsItsIcon() throws Exception {
        play(1);
        // Marks a sound as loaded in the shadow SoundPool. The old pool is kept so the test can
        // check that turning sound back on builds a new one.
        shadowOf(view.soundPool).notifyResourceLoaded(R.raw.hmscream, true);
        Object pool = view.soundPool;
        tapButton("soundButtonUp", 20);
        assertFalse(view.soundOn);
        assertEquals(colour(R.drawable.nosound_orange), ((Bitmap) field(view, "soundButtonUp")).getPixel(5, 5));

        // Clears the last click time, so the debounce does not drop the second tap.
        ReflectionHelpers.setField(view, "lastClickPause", 0L);
        tapButton("soundButtonUp", 20);
        assertTrue(view.soundOn);
        assertNotSame(pool, view.soundPool);
        assertEquals(colour(R.drawable.sound_orange), ((Bitmap) field(view, "soundButtonUp")).getPixel(5, 5));
    }

    @Test
    public void losingShowsTheFailedDialogWhoseButtonsReplayOrLeave() throws Exception {
        play(1);
        loseAllVictims();
        // The failed dialog has no score view, and by this point the loop thread has ended.
        Dialog failed = shownDialog();
        assertNull(failed.findViewById(R.id.txtScore));
        assertFalse(loop().isAlive());
        failed.findViewById(R.id.again).performClick();
        Intent replay = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1, replay.getIntExtra("level", 0));

        // Destroys the old surface and resets dialogs, so getLatestDialog refers to the replayed
        // level; this time dismiss must lead to the menu.
        surface.holder.destroy();
        ShadowDialog.reset();
        open(replay);
        surface.holder.create();
        loseAllVictims();
        shownDialog().findViewById(R.id.dismiss).performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Loses level 2 and taps the end dialog's button until the interstitial shows; while it shows,
     * the game's surface goes and comes back. Returns the screen started after the ad.
     */
    private Intent endBehindTheInterstitial(int button) throws Exception {
        // A one-element array lets the anonymous InterstitialAd set the flag. Each round loses a
        // new level 2 and presses the button, and rounds repeat until the overridden show has run.
        // next keeps the intent started in that round.
        boolean[] shown = {false};
        Intent next = null;
        while (!shown[0]) {
            ShadowDialog.reset();
            open(new Intent(app, GameActivity.class).putExtra("level", 2));
            surface.holder.create();
            // show drops and recreates the surface before showing, as the ad covering the game
            // would.
            view.mInterstitialAd = new InterstitialAd(game.get()) {
                @Override
                public void show() {
                    shown[0] = true;
                    surface.holder.destroy();
                    surface.holder.create();
                    super.show();
                }
            };
            view.mInterstitialAd.loadAd(null);
            loseAllVictims();
            shownDialog().findViewById(button).performClick();
            next = shadowOf(app).getNextStartedActivity();
        }
        // After the surface comes back, the ended level's thread must not be alive.
        assertFalse(loop().isAlive());
        return next;
    }

    @Test
    public void anEndedLevelIsNotBuiltAgainBehindTheInterstitial() throws Exception {
        // After the ad, again must restart level 2 and dismiss must lead to the menu.
        assertEquals(2, endBehindTheInterstitial(R.id.again).getIntExtra("level", 0));
        assertEquals(MyActivity.class.getName(), endBehindTheInterstitial(R.id.dismiss).getComponent().getClassName());
    }

    @Test
    public void winningTalliesSurvivorsSavesTheRecordAndOpensTheNextLevel() throws Exception {
        play(1);
        int[] killed = {0};
        // Taps monsters until gameOverScore turns true. It counts only taps that removed one, and
        // sleeps 110 ms after each so the next tap passes the debounce.
        waitFor("every wave smashed", () -> {
            if ((boolean) field(view, "gameOverScore")) {
                return true;
            }
            int before = monsters(view).size();
            if (tapMonster() && monsters(view).size() < before) {
                killed[0]++;
                SystemClock.sleep(110);
            }
            return false;
        });
        Dialog cleared = shownDialog();
        int survivors = field(view, "countSurvivors");
        int score = field(view, "recordlevel");
        assertTrue(survivors > 0);
        // A kill is worth 10 and a survivor 100, so 12 kills and 3 survivors give 120 + 300 = 420.
        // The dialog shows that score after a space, and the Records preferences keep it as
        // level_1.
        assertEquals(10 * killed[0] + 100 * survivors, score);
        assertEquals(" " + score, ((TextView) cleared.findViewById(R.id.txtScore)).getText().toString());
        assertEquals(score, app.getSharedPreferences("Records", 0).getInt("level_1", 0));
        int stars = app.getSharedPreferences("Records", 0).getInt("stars_1", 0);
        assertTrue(stars >= 1 && stars <= 3);

        cleared.findViewById(R.id.dismiss).performClick();
        // A menu built from the dismiss intent must have level 2 opened by the record just saved.
        Intent next = shadowOf(app).getNextStartedActivity();
        MyActivity menu = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        MenuTest.levelButton(menu, 2).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("level", 0));
    }

    @Test
    public void leavingTheForegroundEndsTheLevelAndBackFinishesIt() throws Exception {
        play(1);
        // Pausing must start the menu and finish the game. The second game is opened without a
        // surface, and back must still finish it.
        game.pause();
        assertEquals(MyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.get().isFinishing());

        surface.holder.destroy();
        open(1);
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
    }
}
