/*
 * Builds the main menu: a grid of twenty level buttons, a sound toggle and a banner ad. Each level
 * button's art and whether it responds come from records saved under GameView.RECORDS_NAME:
 * "level_N" marks a level as played and "stars_N" picks its star art. Tapping a playable button
 * starts GameActivity with that level and finishes the menu. The sound choice is kept as the
 * boolean "sound" in the "SoundPreferences" file.
 */
package juegos.killingthemonsters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MyActivity extends Activity {
    private static final int NUM_ROWS = 4;
    private static final int NUM_COLS = 5;
    /**
     * Application context stored by onCreate and returned by getContext; it is null until the
     * first onCreate runs.
     */
    private static Context myContext;
    private float scale;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = getApplicationContext();
        // To create density depending on phone option, we are going to use the function of the library DisplayMetrics
        scale = myContext.getResources().getDisplayMetrics().density;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my);
        // populateLevels must run after setContentView, because it looks up activity_my and
        // tableForButtons in that layout.
        populateLevels();
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Returns the context stored by onCreate, or null if no MyActivity has been created yet.
     */
    public static Context getContext() {
        return myContext;
    }

    public void populateLevels(){
        Button soundButton;
        // Replaces the density read in onCreate, so the sizes below are the plain constants in
        // pixels.
        scale = 1.0f;
        //Asignación dinámica del tamaño de los botones en función del tamaño de pantalla
        int widthButton,heightButton, fontButton;

        Configuration config = getResources().getConfiguration();

        // Sizes follow the smallest screen width in dp: below 600, 720 and up, or 600 to 719 in
        // between. With scale at 1.0f a phone gets 90 by 83 pixel buttons and text size 32.
        if(config.smallestScreenWidthDp < 600){
            // phone
            widthButton = (int) scale*90;
            heightButton = (int) scale*83;
            fontButton = (int) scale*32;
        } else if(config.smallestScreenWidthDp >= 720) {
            // 10" tablet
            widthButton = (int) scale*135;
            heightButton = (int) scale*124;
            fontButton = (int) scale*55;
        }
        else {
            // 7" tablet
            widthButton = (int) scale*110;
            heightButton = (int) scale*101;
            fontButton = (int) scale*45;
        }

        final Typeface tf;

        // One typeface is loaded here and shared by the sound button and every level button.
        tf= Typeface.createFromAsset(MyActivity.getContext().getAssets(), "fonts/santa_gravita.ttf");

        final RelativeLayout layout = findViewById(R.id.activity_my);


            soundButton = new Button(this);
            // Pins the sound button to the bottom right corner of the root layout.
            RelativeLayout.LayoutParams paramsSound = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsSound.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsSound.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A missing "sound" key counts as on, so the label starts from the saved state.
            SharedPreferences settings = myContext.getSharedPreferences("SoundPreferences", Context.MODE_PRIVATE);
            if(settings.getBoolean("sound",true)){
                soundButton.setTextColor(Color.parseColor("#ffffff"));
                soundButton.setText("SOUND ON");
            }
            else{
                soundButton.setTextColor(Color.parseColor("#FF9E25"));
                soundButton.setText("SOUND OFF");
            }
            soundButton.setLayoutParams(paramsSound);
            // The sound label is 20 smaller than the level digits, for example 12 on a phone where
            // digits are 32.
            soundButton.setTextSize(fontButton-20);
            soundButton.setTypeface(tf,Typeface.BOLD);
            soundButton.setBackgroundColor(Color.TRANSPARENT);
            layout.addView(soundButton);
            // Toggle the sound preference when the sound button is clicked
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(soundButton.getText()=="SOUND ON"){
                        soundButton.setTextColor(Color.parseColor("#FF9E25"));
                        soundButton.setText("SOUND OFF");
                        SharedPreferences settings = myContext.getSharedPreferences("SoundPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        // commit saves the change before onClick returns, so the next menu build
                        // reads the new value.
                        editor.putBoolean("sound", false);
                        editor.commit();
                    }
                    else{
                        soundButton.setTextColor(Color.parseColor("#FFFFFF"));
                        soundButton.setText("SOUND ON");
                        SharedPreferences settings = myContext.getSharedPreferences("SoundPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putBoolean("sound", true);
                        editor.commit();
                    }
                }
            });

            //Empezamos a definir los botones

            TableLayout table = findViewById(R.id.tableForButtons);

            // Incremented at the start of each row and after every column but the last, so the
            // rows hold levels 1 to 5, 6 to 10, 11 to 15 and 16 to 20.
            int level = 0;
            // Populate the table with one button per level
            for (int i = 0; i < NUM_ROWS; i++) {
                level ++;
                TableRow tableRow = new TableRow(this);
                // Weight 1.0 on every row lets the four rows share the table's height.
                TableLayout.LayoutParams tableRowParams =
                        new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);

                tableRow.setLayoutParams(tableRowParams);
                table.addView(tableRow);
                for (int j = 0; j < NUM_COLS ; j++) {

                    // Copy of the current level for the listener, which runs later after level has
                    // moved on.
                    final int levelListener = level;
                    final Button button = new Button(this);
                    button.setText(""+level);
                    button.setPadding(0,0,0,0);
                    button.setTextColor(Color.parseColor("#ffffff"));
                    button.setTextSize(fontButton);
                    button.setTypeface(tf,Typeface.BOLD);

                    // A missing record reads as 0, which means the level has not been played.
                    SharedPreferences prefs = myContext.getSharedPreferences(GameView.RECORDS_NAME, Context.MODE_PRIVATE);
                    // An unplayed level is locked only when it is not level 1 and the level before
                    // it is unplayed too. Example: with only level_3 saved, level 4 opens with the
                    // zero-star art while level 5 stays locked.
                    if(prefs.getInt("level_"+level, 0)==0 ) {
                        int levelaux = level-1;
                        if(levelaux != 0 &&  prefs.getInt("level_" + levelaux, 0)==0) {
                            Bitmap originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonlocked);
                            Bitmap scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                            Drawable drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                            // Locked buttons get no click listener, so tapping them does nothing.
                            button.setBackgroundDrawable(drawButton);
                        }
                        else {
                            // Unlocked but unplayed: zero-star art plus a listener.
                            Bitmap originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonsmall0);
                            Bitmap scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                            Drawable drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                            button.setBackgroundDrawable(drawButton);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marks the tapped label orange just before the menu hands
                                    // over to the game.
                                    button.setTextColor(Color.parseColor("#FF9E25"));
                                    levelClicked(levelListener);
                                }
                            });
                        }
                    }else{
                        // Played level: stars 1 to 3 pick the matching art, any other value shows
                        // the zero-star art, and the button is always clickable.
                        switch(prefs.getInt("stars_"+level, 0)){
                            case 1 :
                                Bitmap originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonsmall1);
                                Bitmap scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                                Drawable drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                                button.setBackgroundDrawable(drawButton);

                                break;
                            case 2 :
                                originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonsmall2);
                                scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                                drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                                button.setBackgroundDrawable(drawButton);
                                break;
                            case 3 :
                                originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonsmall3);
                                scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                                drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                                button.setBackgroundDrawable(drawButton);
                                break;
                            default:
                                originalButton =  BitmapFactory.decodeResource(MyActivity.this.getResources(), R.drawable.levelbuttonsmall0);
                                scaledButton = Bitmap.createScaledBitmap(originalButton, widthButton, heightButton, false);
                                drawButton = new BitmapDrawable(MyActivity.this.getResources(),scaledButton);
                                button.setBackgroundDrawable(drawButton);
                        }
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                button.setTextColor(Color.parseColor("#FF9E25"));
                                levelClicked(levelListener);
                            }
                        });
                    }
                    tableRow.addView(button);
                    // No increment after the last column, because the next row's start adds one.
                    if(j+1 != NUM_COLS){
                        level++;
                    }
                }
            }
    }

    /**
     * Opens the game at this level and finishes the menu, so the menu does not stay beneath the
     * game on the back stack.
     */
    public void levelClicked(int level){
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra("level", level );
        startActivity(i);
        finish();
    }

    /**
     * Sends a HOME intent, finishes this activity and ends the whole process with System.exit(0);
     * any exception along the way is swallowed and the back press then does nothing.
     */
    @Override
    public void onBackPressed(){
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            this.finish();
            System.exit(0);
        } catch (Exception e) {

        }
    }
}
