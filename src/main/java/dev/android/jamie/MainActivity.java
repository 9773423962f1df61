/*
 * Builds the game screen in code: a white top bar with a score label, a pause button and a
 * ship-image spinner, stacked above a Scenario game view. The Scenario constructor stores itself
 * in this activity's scenario field, and the pause toggle and spinner handler write straight to
 * that view, so both rely on onCreate having built it. Score changes come back through
 * onScoreListener, which updates the label on the UI thread.
 */
package dev.android.jamie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dev.android.space.R;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public LinearLayout mainLayout;
    public TextView textView;
    /**
     * Set by the Scenario constructor; the same-named local in onCreate is only used for addView.
     */
    Scenario scenario;
    OnScoreListener onScoreListener = new OnScoreListener() {
        @Override
        public void onScore(final int score) {
            // Scenario calls onScore from its drawing code, so the label update is posted with
            // runOnUiThread because views may only be changed on the UI thread; score is final so
            // the Runnable can capture it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText("Score: " + score);
                }
            });
        }
    };

    /**
     * Maps the chosen spinner text to a ship image by assigning scenario.bitmap, which
     * Scenario.onDraw draws centred on the ship position. Of the spinner's values only Purple,
     * Orange and Yellow match a branch; Ship leaves the current image unchanged.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        String termAtPos = parent.getItemAtPosition(position).toString();

        if (termAtPos.equals("Rookie"))
        {
            Log.d("game", "Started Advanced game");
        }
        else if (termAtPos.equals("Expert"))
        {
            Log.d("game", "Started Advanced game");
        }
        else if (termAtPos.equals("Master"))
        {
            Log.d("game", "Started Advanced game");
        }
        else if (termAtPos.equals("Orange"))
        {
            scenario.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship3_hdpi);
        }
        else if (termAtPos.equals("Yellow"))
        {
            scenario.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship2_hdpi);
        }
        else if (termAtPos.equals("Purple"))
        {
            scenario.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_side_hdpi);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The array order sets spinner positions, so Ship at position 0 is the entry shown first.
     */
    String [] spinnerValues = {"Ship", "Purple", "Orange", "Yellow"};

    /**
     * The toast names the state being entered, read before the flip: while paused it says Play.
     * While paused is true, Scenario.onDraw stops moving the falling objects.
     */
    private void togglePausePlay()
    {
        if (scenario.paused)
        {
            Toast.makeText(this, "Play", Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, "Pause", Toast.LENGTH_SHORT).show();

        scenario.paused = !scenario.paused;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display size in pixels, passed to Scenario where it clamps the ship's touch position and
        // spaces the falling objects' columns.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Initial ship image, the same drawable that the Purple choice selects.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_side_hdpi);

        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        textView = new TextView(this);
        textView.setVisibility(TextView.VISIBLE);
        textView.setText("Score: 0");
        layout.addView(textView);

        Button pauseButton = new Button(this);
        pauseButton.setText("Pause");
        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                togglePausePlay();
            }
        });

        layout.addView(pauseButton);

        Spinner spinner = new Spinner(this);
        spinner.setOnItemSelectedListener(this);

        //Creating the ArrayAdapter instance having the ship colour list
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,spinnerValues);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(adapter);

        layout.addView(spinner);

        mainLayout.addView(layout);

        // Besides creating the view, this constructor sets this.scenario, which the pause button
        // and spinner need.
        Scenario scenario = new Scenario(this, bitmap, width,
                height, this, onScoreListener);

        mainLayout.addView(scenario);

        // Window features must be requested before setContentView, so the content is attached
        // last.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(mainLayout);
    }
}
