/*
 * Hosts the game screen: it reads the level number that the menu put in the launching intent,
 * passes it to a new GameView before showing that view, and forwards onPause to the view's pause.
 */
package juegos.killingthemonsters;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class GameActivity extends Activity {


    GameView mGameView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras();
        // A missing "level" extra reads as 0.
        int level = extras.getInt("level");

        mGameView = new GameView(this);
        mGameView.setLevel(level);
        setContentView(mGameView);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGameView.pause();
    }

}
