/*
 * Shows the splash layout for four seconds, then replaces itself with the MyActivity menu. A
 * java.util.Timer runs that switch on its own background thread, and onDestroy cancels the timer.
 */
package juegos.killingthemonsters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {

    /**
     * Wait in milliseconds before the menu opens.
     */
    long Delay = 4000;
    Timer RunSplash;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash_screen);

    RunSplash = new Timer();

    TimerTask ShowSplash = new TimerTask() {

        public void run() {

            // Runs on the timer thread; finishing the splash keeps it off the back stack, so back
            // from the menu does not return here.
            SplashScreenActivity.this.finish();
            Intent myIntent = new Intent(SplashScreenActivity.this,
                    MyActivity.class);
            startActivity(myIntent);
        }

    };

    RunSplash.schedule(ShowSplash, Delay);
}

    // Ends the timer's thread, and with it a menu still due when the splash is left early.
    @Override
    protected void onDestroy() {
        RunSplash.cancel();
        super.onDestroy();
    }
}
