/*
 * A SurfaceView game in which seven objects fall in fixed columns and the player drags a ship to
 * catch them. onDraw does each frame's work: it moves the objects down by dY unless paused, ends
 * the game once one passes the bottom edge, counts a catch when one overlaps the ship and sends it
 * back above the screen, draws background, ship and objects, then calls invalidate. onTouchEvent
 * moves the ship and, after a game over, resets positions, score and speed. The surface callbacks
 * start and stop a Simulation thread.
 */
package dev.android.jamie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import dev.android.space.R;

import java.util.Random;

public class Scenario extends SurfaceView implements SurfaceHolder.Callback {

    OnScoreListener onScoreListener;
    private Simulation thread;
    private int x = 25;
    private int y = 25;
    /**
     * NBRSTEPS is the number of falling objects and of columns; xsteps is the pixel gap between
     * columns.
     */
    int NBRSTEPS,xsteps,badGuyHeight,badGuyWidth;
    /**
     * Top-left positions of the falling objects; entry i belongs to column i.
     */
    int[] x1,y1;
    Bitmap falling,falling2,falling3;
    boolean toastDisplayed;
    String heroName;
    Bitmap heroBitmap;
    Bitmap jamieright;
    Random random = new Random();
    int score;
    /**
     * gameOver holds play until the next touch; paused only stops the downward motion.
     */
    boolean gameOver,paused=false;
    Bitmap bitmap;
    /**
     * width and height are the display size and clamp touches; screenW and screenH come from
     * onSizeChanged and drive the bottom-edge test and the column rebuild on restart.
     */
    int width,height,screenH,screenW;
    /**
     * Pixels each object moves per frame; set to 0 at game over, which stops all objects.
     */
    float dY;
    /**
     * Ship centre used by the collision test, kept equal to x and y.
     */
    int heroYCoord;
    int heroXCoord;
    MainActivity activity;

    public Scenario(Context context, Bitmap bitmap,
                    int width, int height, MainActivity activity,
                    OnScoreListener onScoreListener) {
        super(context);

        this.width = width; this.height = height;
        this.bitmap  = bitmap;
        this.dY = 6;
        this.activity = activity;
        // Registers this view with the activity so its pause button and spinner can reach it.
        this.activity.scenario = this;

        NBRSTEPS = 7;
        heroName = "Purple";
        // The ship starts at the horizontal centre, 80% of the way down; a 1080x1920 display gives
        // (540, 1536).
        x = width/2;
        y = (int)(height*.8);
        heroXCoord = x; heroYCoord = y; // collisions start where the ship is first drawn

        x1 = new int[NBRSTEPS];
        y1 = new int[NBRSTEPS];

        for (int i=0; i<y1.length; i++) {
            // Each object starts 0 to 999 pixels above the top edge, so they enter the screen at
            // different times.
            y1[i] = -random.nextInt(1000);
        }

        falling = BitmapFactory.decodeResource(getResources(), R.drawable.object2_hdpi);
        falling2 = BitmapFactory.decodeResource(getResources(), R.drawable.object1_hdpi);
        falling3 = BitmapFactory.decodeResource(getResources(), R.drawable.object3_hdpi);
        heroBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_side_hdpi);
        jamieright = BitmapFactory.decodeResource(getResources(), R.drawable.right_side_hdpi);

        // The size of falling alone is used for all three object images in layout and collision
        // tests.
        badGuyWidth = falling.getWidth();
        badGuyHeight= falling.getHeight();

        // d is the middle column index, 3 for seven objects, so i-d runs from -3 to 3; with a 1080
        // px display xsteps is 154, object 3 is centred at 540 and object 0 at 540-462.
        int d = (NBRSTEPS-1)/2;
        xsteps = width/NBRSTEPS;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthScreen = size.x;

        this.onScoreListener = onScoreListener;

        // spread the falling objects in columns around the screen centre
        for (int i=0; i<x1.length; i++) {
            x1[i] = widthScreen/2 + xsteps*(i-d) - badGuyWidth/2;
        }

        // The thread is only built here; surfaceCreated starts it once the surface exists.
        thread = new Simulation(getHolder(),this);
        getHolder().addCallback(this);

        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenW=w;this.screenH=h;
        // Recomputed from the view's own width; the restart in onTouchEvent uses this value.
        xsteps = screenW /NBRSTEPS; // x step size
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // surface holder is active; a thread that ran before can't start again, so a new one runs
        if (thread.getState() != Thread.State.NEW) thread = new Simulation(getHolder(), this);
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // surface holder is not active
        thread.setRunning(false);
    }

    @Override
    public void onDraw(Canvas canvas){

        super.onDraw(canvas);

        // The background is stretched to fill the whole canvas.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.app_bg1_xxxhdpi);
        Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF destRect = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
        canvas.drawBitmap(bitmap, srcRect, destRect, null);

        // The ship is drawn centred on x,y, the last touch point.
        canvas.drawBitmap(this.bitmap, x - this.bitmap.getWidth()/2,y-this.bitmap.getHeight()/2,null);

        int index=0;
        int heroHeight = heroBitmap.getHeight();
        int heroWidth = heroBitmap.getWidth();

        for (int i=0; i<y1.length; i++) {
            if (paused==false)
                y1[i] += (int)dY; // move down
            // Fires once per game, when an object's bottom edge passes the view's lower edge; this
            // check and the catch test still run while paused.
            if (y1[i]>screenH-badGuyHeight && gameOver==false) {
                dY = 0f; //velocity
                gameOver = true;
                activity.runOnUiThread(new Runnable()// toasts must be shown on the UI thread
                {
                    public void run()
                    {
                        // score is read when this Runnable runs on the UI thread.
                        final Toast toast  = Toast.makeText(activity.scenario.getContext(), "GAME OVER!\nScore: "+score, Toast.LENGTH_SHORT);
                        toast.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                                toastDisplayed = true;
                            }
                        }, 3000);

                     }
                });
            }

            // Overlap test per axis on the object's and the ship's centres: twice the distance must
            // be under the summed sizes, e.g. widths 100 and 120 hit when the gap is under 110.
            if( Math.abs(x1[i]+badGuyWidth/2-heroXCoord)*2 < (badGuyWidth+heroWidth) &&
                    Math.abs(y1[i]+badGuyHeight/2-heroYCoord)*2 < (badGuyHeight+heroHeight)) {

                // passed detection
                y1[i] = -random.nextInt(1000);
                // Each catch adds one and reports the new total; the caught object has just been
                // sent back above the screen, so it falls again.
                score++;
                onScoreListener.onScore(score);
            }
        }

        canvas.save();

        for (int i=0; i<y1.length; i++)
        {
            // Images rotate by index: i%3 of 0, 1 and 2 draws falling3, falling2 and falling.
            index = i%3;
            if (index==1)
                canvas.drawBitmap(falling2, x1[i], y1[i], null);
            else if (index==2)
                canvas.drawBitmap(falling, x1[i], y1[i], null);
            else if (index==0)
                canvas.drawBitmap(falling3, x1[i], y1[i], null);

        }
        canvas.restore();


        // Requests another onDraw, so frames keep coming while the view is shown.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch after game over restarts play: fresh arrays, new random heights, columns rebuilt
        // around screenW/2 with the current xsteps, score cleared and speed back to 6; the same
        // touch also moves the ship.
        if (gameOver==true) {
            gameOver = false;
            x1 = new int[NBRSTEPS];
            y1 = new int[NBRSTEPS];
            int d = (NBRSTEPS-1)/2;

            for (int i=0; i<y1.length; i++) {
                y1[i] = -random.nextInt(1000);
            }

            for (int i=0; i<x1.length; i++)
            {
                x1[i] = screenW/2 + xsteps*(i-d)-badGuyWidth/2;
            }

            score= 0;
            dY = 6f; // set dy velocity
        }

        this.x=(int) event.getX();
        this.y=(int) event.getY();

        // Keeps x between 25 and width and y between 25 and height, using the display size; a
        // touch at x=10 puts the ship at 25.
        if (this.x<25) this.x=25;
        if (this.x>this.width) this.x=this.width;
        if (this.y<25) this.y=25;
        if (this.y>this.height) this.y=this.height;

        // The collision centre follows the drawn ship position.
        heroXCoord = x;
        heroYCoord = y;

        // Returning true consumes the gesture so later move events arrive too, which lets dragging
        // move the ship.
        return true;
    }
}
