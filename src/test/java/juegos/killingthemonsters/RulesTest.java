/*
 * Tests GameView's rules one step at a time. A level 1 activity is set up without a surface, so no
 * loop thread runs; the tests call update and myDraw themselves on a canvas over an off-screen
 * bitmap the size of the view. Sprites are placed and lists swapped by reflection through
 * GameTest's static helpers, which keeps positions and speeds exact.
 */
package juegos.killingthemonsters;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static juegos.killingthemonsters.GameTest.field;
import static juegos.killingthemonsters.GameTest.monsters;
import static juegos.killingthemonsters.GameTest.victims;

/**
 * The rules that the jobs rest on, worked on a laid-out GameView whose loop is not started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameView view;
    private Canvas canvas;

    @Before
    public void openLevelOne() {
        Intent intent = new Intent(app, GameActivity.class).putExtra("level", 1);
        view = Robolectric.buildActivity(GameActivity.class, intent).setup().get().mGameView;
        canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // createSprites is called directly because no surface is created here.
        ReflectionHelpers.callInstanceMethod(view, "createSprites");
    }

    private Bitmap bitmap(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable);
    }

    private Sprite victimAt(int x, int y) {
        Sprite victim = new Sprite(view, bitmap(R.drawable.victim1));
        ReflectionHelpers.setField(victim, "x", x);
        ReflectionHelpers.setField(victim, "y", y);
        ReflectionHelpers.setField(victim, "xSpeed", 3);
        ReflectionHelpers.setField(victim, "ySpeed", 3);
        return victim;
    }

    private SpriteWerewolf werewolfAt(int x, int y) {
        SpriteWerewolf monster = new SpriteWerewolf(view, bitmap(R.drawable.werewolf3), x, y, 0);
        ReflectionHelpers.setField(monster, "xSpeed", 11);
        ReflectionHelpers.setField(monster, "ySpeed", 11);
        return monster;
    }

    /** Walks the monster's way on its own thread, so that a walk that never ends fails the test. */
    private boolean obstacleOnTheWay(SpriteWerewolf monster, SpriteObject object, int goX, int goY) throws Exception {
        // The walk runs on a daemon thread, and get waits at most 5 s. A walk that never reaches
        // its target throws TimeoutException and fails the test, and the stuck thread does not
        // keep the JVM alive.
        FutureTask<Boolean> walk = new FutureTask<>(() -> monster.hasObstacle(object, goX, goY));
        Thread thread = new Thread(walk);
        thread.setDaemon(true);
        thread.start();
        return walk.get(5, TimeUnit.SECONDS);
    }

    private void everyLevelBuildsAndDraws() {
        for (int level = 1; level <= 20; level++) {
            view.setLevel(level);
            // Victims from earlier levels stay in the list, so only the growth is compared with
            // the trimmed column 4 of the first configuration row. A value of " 4" expects 4 new
            // victims.
            int before = victims(view).size();
            ReflectionHelpers.callInstanceMethod(view, "createSprites");
            String[] waves = view.myLevelConfiguration[0];
            assertEquals("level " + level, Integer.parseInt(waves[4].trim()), victims(view).size() - before);
            view.myDraw(canvas);
        }
    }

    @Test
    public void everyLevelBuildsOnATablet() {
        everyLevelBuildsAndDraws();
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void everyLevelBuildsOnAPhone() {
        everyLevelBuildsAndDraws();
    }

    /** Ends the level as won with the given survivors of 7 and returns the saved record and stars. */
    private int[] win(int survivors, int score, int record) {
        // Sets up a won level with 7 possible survivors and lets myDraw settle it. It returns the
        // saved level_1 record and stars_1 from the Records preferences.
        ReflectionHelpers.setField(view, "gameOverFlag", true);
        ReflectionHelpers.setField(view, "gameOverScore", true);
        ReflectionHelpers.setField(view, "maxSurvivors", 7);
        ReflectionHelpers.setField(view, "countSurvivors", survivors);
        ReflectionHelpers.setField(view, "recordlevel", score);
        ReflectionHelpers.setField(view, "lastrecordlevel", record);
        view.myDraw(canvas);
        SharedPreferences records = app.getSharedPreferences(GameView.RECORDS_NAME, 0);
        return new int[]{records.getInt("level_1", 0), records.getInt("stars_1", 0)};
    }

    @Test
    public void starsFollowSurvivorThirdsAndAreSavedOnlyWhenTheRecordIsBeaten() {
        // Out of 7 survivors, 2 give 1 star, 3 give 2 and 5 give 3, and each is saved because its
        // score beats the last record. A score of 350 under a record of 400 keeps the saved 400
        // and the 3 stars from the call before, but still shows the won dialog with its score.
        assertEquals(1, win(2, 100, 0)[1]);
        assertEquals(2, win(3, 200, 100)[1]);
        assertEquals(3, win(5, 400, 300)[1]);
        int[] kept = win(1, 350, 400);
        assertEquals(400, kept[0]);
        assertEquals(3, kept[1]);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtScore));
    }

    @Test
    public void wavesSkipABlankCellAndTheLastOneGoneWinsAndTalliesSurvivors() {
        // Row 0 carries the victim count, and rows 1 and 2 are waves 1 and 2. Columns 1 to 3 count
        // monsters of types 0, 1 and 2, so row 2's values 2, 1, 1 give types 0, 0, 1, 2. Row 1
        // brings no monster.
        view.myLevelConfiguration = new String[][]{{"1", "1", "0", "0", "5"}, {"2", " ", "", "x", "0"}, {"3", "2", "1", "1", "0"}};
        view.waveMax = 2;
        monsters(view).clear();
        // With no monsters left and a wave still to come, the update moves to wave 1 and the level
        // is not won.
        view.update();
        assertEquals(1, view.wave);
        assertTrue(monsters(view).isEmpty());
        assertFalse((boolean) field(view, "gameOverScore"));

        view.update();
        assertEquals(2, view.wave);
        assertEquals(4, monsters(view).size());
        assertEquals(0, monsters(view).get(0).getMonsterType());
        assertEquals(1, monsters(view).get(2).getMonsterType());
        assertEquals(2, monsters(view).get(3).getMonsterType());

        // With the last wave's monsters gone, the level is won and 5 survivors are counted. The
        // next update brings the score to 100, and the four victims and the count of 5 stay.
        monsters(view).clear();
        view.update();
        assertTrue((boolean) field(view, "gameOverScore"));
        assertEquals(5, (int) field(view, "countSurvivors"));
        view.update();
        assertEquals(4, victims(view).size());
        assertEquals(100, (int) field(view, "recordlevel"));
        view.update();
        assertEquals(4, victims(view).size());
        assertEquals(5, (int) field(view, "countSurvivors"));
    }

    @Test
    public void noVictimLeftLosesEvenWithMonstersLeft() {
        // Losing needs only the victims to be gone. The failed dialog has no score view, and no
        // stars are saved.
        victims(view).clear();
        view.update();
        assertTrue((boolean) field(view, "gameOverFlag"));
        assertFalse((boolean) field(view, "gameOverScore"));
        view.myDraw(canvas);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNull(failed.findViewById(R.id.txtScore));
        assertEquals(0, app.getSharedPreferences(GameView.RECORDS_NAME, 0).getInt("stars_1", 0));
    }

    @Test
    public void collisionsCountTouchingEdgesButTapsNeedTheInside() {
        Sprite victim = victimAt(100, 100);
        // With the victim at (100, 100), a monster at x = 132 still collides and one at 133 does
        // not, so boxes that only touch count. A tap at x = 100 misses and one at 101 hits.
        assertTrue(victim.collide(werewolfAt(132, 100)));
        assertFalse(victim.collide(werewolfAt(133, 100)));
        assertFalse(victim.isCollision(100, 120));
        assertTrue(victim.isCollision(101, 120));

        SpriteObject object = new SpriteObject(view, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 400, 300);
        // The object's box spans 400 to 500 by 300 to 400. A victim at (500, 400) touches its
        // corner and collides, but one pixel further right it does not. A monster gets 1, 2, 3 or
        // 4 at the positions above, low, left and right of the box, and 0 when apart.
        assertTrue(victimAt(500, 400).collideObject(object));
        assertFalse(victimAt(501, 400).collideObject(object));
        assertEquals(1, werewolfAt(420, 250).collideObject(object));
        assertEquals(2, werewolfAt(420, 390).collideObject(object));
        assertEquals(3, werewolfAt(380, 320).collideObject(object));
        assertEquals(4, werewolfAt(460, 320).collideObject(object));
        assertEquals(0, werewolfAt(600, 600).collideObject(object));
    }

    @Test
    public void aMonsterSeesTheObjectOnItsWayAndItsWalkEndsAtTheTarget() throws Exception {
        SpriteObject object = new SpriteObject(view, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 400, 300);
        // Walks near y = 320 to 330, and the walk down x = 420, cross the box; the walk near y =
        // 600 to 610 passes below it.
        assertTrue(obstacleOnTheWay(werewolfAt(100, 320), object, 900, 330));
        assertTrue(obstacleOnTheWay(werewolfAt(420, 100), object, 420, 700));
        assertFalse(obstacleOnTheWay(werewolfAt(100, 600), object, 900, 610));
    }

    /** Runs one update with just this victim and monster and tells whether the victim turned. */
    private boolean turns(Sprite victim, SpriteWerewolf monster, SpriteObject object) {
        // Replaces every victim, monster and object with the given ones, so the single update can
        // react only to them.
        victims(view).clear();
        victims(view).add(victim);
        monsters(view).clear();
        monsters(view).add(monster);
        List<SpriteObject> objects = field(view, "spritesObject");
        objects.clear();
        if (object != null) {
            objects.add(object);
        }
        view.update();
        return (int) ReflectionHelpers.getField(victim, "xSpeed") == -3;
    }

    @Test
    public void victimRunsFromANearMonsterAndFromObjectsButNotAfterARecentObstacle() {
        Sprite near = victimAt(500, 400);
        // A monster 60 pixels right and 20 below makes the victim flip both speeds, and one 400
        // pixels away does not.
        assertTrue(turns(near, werewolfAt(560, 420), null));
        assertEquals(-3, (int) ReflectionHelpers.getField(near, "ySpeed"));
        assertFalse(turns(victimAt(500, 400), werewolfAt(900, 420), null));

        Sprite cornered = victimAt(500, 400);
        // After setXYObstacle(510, 410), the same near monster no longer turns the victim.
        cornered.setXYObstacle(510, 410);
        assertFalse(turns(cornered, werewolfAt(560, 420), null));

        Sprite byObject = victimAt(500, 400);
        SpriteObject object = new SpriteObject(view, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 520, 380);
        // A nearby object turns the victim even though the monster is far, and canRunaway is false
        // afterwards.
        assertTrue(turns(byObject, werewolfAt(1100, 700), object));
        assertFalse(byObject.canRunaway());
    }
}
