/*
 * Checks the splash screen, the level menu and its sound switch on activities built by Robolectric
 * with native graphics. Level buttons sit in table rows of five, and their backgrounds are told
 * apart by one sample pixel. The Records and SoundPreferences shared preferences carry state from
 * one menu to the next menu and to the game. levelButton is static so GameTest opens levels the
 * same way.
 */
package juegos.killingthemonsters;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MyActivity menu() {
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    static Button levelButton(Activity menu, int level) {
        TableLayout table = menu.findViewById(R.id.tableForButtons);
        // Level n sits in row (n - 1) / 5 at column (n - 1) % 5, so level 7 is in row 1, column 1.
        return (Button) ((TableRow) table.getChildAt((level - 1) / 5)).getChildAt((level - 1) % 5);
    }

    private Button soundButton(Activity menu) {
        ViewGroup layout = menu.findViewById(R.id.activity_my);
        // The sound switch is expected to be the layout's last child.
        return (Button) layout.getChildAt(layout.getChildCount() - 1);
    }

    private int shows(Button button) {
        // Reads pixel (45, 41) of the background bitmap. colour reads the same pixel of a
        // drawable, so equal values mean the button shows that drawable.
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(45, 41);
    }

    private int colour(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(45, 41);
    }

    private void record(int level, int score, int stars) {
        // commit writes synchronously, so a menu built afterwards reads these records.
        app.getSharedPreferences("Records", 0).edit().putInt("level_" + level, score).putInt("stars_" + level, stars).commit();
    }

    @Test
    public void splashOpensTheMenuAfterFourSecondsUnlessLeftBefore() throws Exception {
        long start = System.currentTimeMillis();
        // The first splash is left and destroyed at once, so only the second may start the menu;
        // the final 300 ms sleep checks that no further start arrives.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TextView title = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
        Intent next = null;
        // Polls the started-activity queue every 50 ms for up to 10 s. The menu must not start
        // less than 4 s after start.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuOpensLevelsAfterARecordAndShowsTheirStars() {
        // Levels 1 to 3 get records with 3, 1 and 0 stars. Level 4 then opens even though it has
        // no record, and level 5 stays locked. Level 3, with 0 stars, shows the same image as the
        // unplayed level 4.
        record(1, 550, 3);
        record(2, 120, 1);
        record(3, 90, 0);
        MyActivity menu = menu();
        TableLayout table = menu.findViewById(R.id.tableForButtons);
        // Twenty levels make four rows of five.
        assertEquals(4, table.getChildCount());
        for (int level = 1; level <= 20; level++) {
            assertEquals(5, ((TableRow) table.getChildAt((level - 1) / 5)).getChildCount());
            assertEquals("" + level, levelButton(menu, level).getText().toString());
        }
        assertEquals(colour(R.drawable.levelbuttonsmall3), shows(levelButton(menu, 1)));
        assertEquals(colour(R.drawable.levelbuttonsmall1), shows(levelButton(menu, 2)));
        assertEquals(colour(R.drawable.levelbuttonsmall0), shows(levelButton(menu, 3)));
        assertEquals(colour(R.drawable.levelbuttonsmall0), shows(levelButton(menu, 4)));
        assertEquals(colour(R.drawable.levelbuttonlocked), shows(levelButton(menu, 5)));
        assertTrue(levelButton(menu, 1).getTypeface().isBold());

        // A locked level starts nothing.
        levelButton(menu, 5).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(menu.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void tappingAnOpenLevelStartsTheGameAndClosesTheMenu() {
        MyActivity menu = menu();
        // With no records only level 1 is open, so level 2 starts nothing.
        levelButton(menu, 2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        levelButton(menu, 1).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("level", 0));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void soundSwitchIsSavedAndReadByANewMenuAndTheGame() {
        // Sound is on when no preference is saved. Turning it off saves sound = false, and both a
        // new menu and a game built from its level intent read that value.
        Button sound = soundButton(menu());
        assertEquals("SOUND ON", sound.getText().toString());
        sound.performClick();
        assertEquals("SOUND OFF", sound.getText().toString());
        assertEquals(Color.parseColor("#FF9E25"), sound.getCurrentTextColor());
        assertTrue(!app.getSharedPreferences("SoundPreferences", 0).getBoolean("sound", true));

        MyActivity again = menu();
        assertEquals("SOUND OFF", soundButton(again).getText().toString());
        levelButton(again, 1).performClick();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(!game.mGameView.soundOn);

        soundButton(again).performClick();
        assertEquals("SOUND ON", soundButton(again).getText().toString());
        assertTrue(app.getSharedPreferences("SoundPreferences", 0).getBoolean("sound", false));
    }

    @Test
    public void backFromTheMenuGoesHomeAndEndsTheApp() {
        MyActivity menu = menu();
        final int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so other checks and the restoring of the old manager
        // go through. checkExit records the status and throws, so System.exit cannot end the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            menu.onBackPressed();
        } finally {
            System.setSecurityManager(before);
        }
        // Back must exit with status 0 after it starts the home screen and finishes the menu.
        assertEquals(0, exit[0]);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(menu.isFinishing());
    }
}
