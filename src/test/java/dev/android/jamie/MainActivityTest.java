/*
 * Tests that build MainActivity through Robolectric, take its Scenario view and the control bar
 * above it, and drive the game as a user would: touches are dispatched straight to the view, bar
 * buttons are clicked, and frames come from real Simulation threads run over a bitmap-backed
 * holder. Robolectric's own holder gives no canvas, so BitmapHolder counts posted frames and stops
 * its loop after a set number. Scenario state is read and set through its fields. UI effects that
 * need the main thread, such as score text, toasts and spinner changes, are checked only after the
 * main looper is idled.
 */
package dev.android.jamie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The jobs of the game, through MainActivity as Robolectric builds it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private Scenario scenario;
    private LinearLayout bar;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so layout has run and the
        // scenario's surface callbacks exist before any test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scenario = activity.scenario;
        // The bar is the layout's first child: index 1 holds the pause button and index 2 the ship
        // spinner.
        bar = (LinearLayout) activity.mainLayout.getChildAt(0);
    }

    @Test
    public void launchShowsTheControlBarAboveTheGameView() {
        assertEquals("Score: 0", activity.textView.getText().toString());
        assertEquals("Pause", ((Button) bar.getChildAt(1)).getText().toString());
        Spinner spinner = (Spinner) bar.getChildAt(2);
        String[] ships = {"Ship", "Purple", "Orange", "Yellow"};
        for (int i = 0; i < ships.length; i++)
            assertEquals(ships[i], spinner.getAdapter().getItem(i));
        assertSame(scenario, activity.mainLayout.getChildAt(1));
        // A positive height shows the view was laid out, which the touch and frame tests rely on.
        assertTrue(scenario.getHeight() > 0);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void surfaceCreatedStartsTheLoopAndSurfaceDestroyedEndsIt() throws Exception {
        scenario.surfaceCreated(scenario.getHolder());
        // The loop is found by type among all live threads, as the activity keeps no reference the
        // test can reach.
        Thread loop = simulationThread();
        assertTrue(loop.isAlive());
        scenario.surfaceDestroyed(scenario.getHolder());
        // The timed join turns a loop that never stops into a failed assertion instead of a hung
        // test.
        loop.join(5000);
        assertFalse(loop.isAlive());
        // The surface comes back when the app returns to the front: a new loop runs.
        scenario.surfaceCreated(scenario.getHolder());
        loop = simulationThread();
        assertTrue(loop.isAlive());
        scenario.surfaceDestroyed(scenario.getHolder());
        loop.join(5000);
    }

    @Test
    public void framesDrawTheObjectsFallingDyEach() throws Exception {
        touch(scenario.getWidth() / 2, scenario.getHeight() / 2);
        // Every object starts far above the screen, so none is caught or passes the bottom during
        // these frames.
        Arrays.fill(scenario.y1, -900);
        BitmapHolder holder = drawFrames(3);
        for (int y : scenario.y1)
            assertEquals(-900 + 3 * 6, y);
        assertEquals(3, holder.frames);
        // The ship is drawn at the touch point on the holder's canvas.
        assertEquals(Color.rgb(128, 0, 192), holder.bitmap.getPixel(scenario.heroXCoord, scenario.heroYCoord));
    }

    @Test
    public void touchMovesTheShipWithinTheGivenSize() {
        touch(100, 120);
        assertEquals(100, scenario.heroXCoord);
        assertEquals(120, scenario.heroYCoord);
        // Out-of-range input is held to bounds: x of -40 gives 25, and y of 100000 gives the
        // view's height.
        touch(-40, 100000);
        assertEquals(25, scenario.heroXCoord);
        assertEquals(scenario.height, scenario.heroYCoord);
    }

    @Test
    public void catchingAnObjectScoresAndSendsItBackUp() throws Exception {
        Arrays.fill(scenario.y1, -900);
        // Before the first touch the ship stands where it is drawn, not at the top-left corner.
        scenario.y1[0] = -6;
        drawFrames(1);
        assertEquals(0, scenario.score);
        touch(scenario.x1[3], 200);
        // Object 3 sits 6 above the ship, so one frame's fall brings it to y 200, exactly on the
        // ship.
        scenario.y1[3] = 200 - 6;
        drawFrames(1);
        assertEquals(1, scenario.score);
        assertTrue(scenario.y1[3] <= 0);
        // The score text only changes once the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Score: 1", activity.textView.getText().toString());
    }

    @Test
    public void anObjectPastTheBottomEndsTheGame() throws Exception {
        Arrays.fill(scenario.y1, -900);
        scenario.score = 4;
        // Object 0 starts on the bottom edge, so this frame takes it past the bottom.
        scenario.y1[0] = scenario.getHeight();
        drawFrames(1);
        assertEquals(0f, scenario.dY, 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GAME OVER!\nScore: 4", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        assertFalse(shadowOf(toast).isCancelled());
        // Three seconds of main-looper time are enough for the game-over toast to be cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(toast).isCancelled());
    }

    @Test
    public void aTouchAfterGameOverRestarts() {
        // The game-over state is set directly, so no frames need to run before the restarting
        // touch.
        scenario.gameOver = true;
        scenario.score = 4;
        scenario.dY = 0;
        scenario.y1[0] = scenario.getHeight();
        touch(100, 100);
        assertEquals(0, scenario.score);
        assertEquals(6f, scenario.dY, 0f);
        for (int y : scenario.y1)
            assertTrue(y <= 0);
    }

    @Test
    public void pauseButtonFreezesAndUnfreezesTheFall() throws Exception {
        Arrays.fill(scenario.y1, -900);
        // The first click pauses and the second resumes, and each shows a toast naming the new
        // state.
        bar.getChildAt(1).performClick();
        assertEquals("Pause", ShadowToast.getTextOfLatestToast());
        drawFrames(2);
        for (int y : scenario.y1)
            assertEquals(-900, y);
        bar.getChildAt(1).performClick();
        assertEquals("Play", ShadowToast.getTextOfLatestToast());
        drawFrames(1);
        // One frame after resuming moves each object by the usual fall of 6.
        assertEquals(-900 + 6, scenario.y1[0]);
    }

    @Test
    public void spinnerColoursSwapTheShipAndShipChangesNothing() {
        Spinner spinner = (Spinner) bar.getChildAt(2);
        // The default ship bitmap is purple, checked at its corner pixel.
        assertEquals(Color.rgb(128, 0, 192), scenario.bitmap.getPixel(0, 0));
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap orange = scenario.bitmap;
        assertEquals(Color.rgb(255, 140, 0), orange.getPixel(0, 0));
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the "Ship" entry keeps the same bitmap object, so the orange ship stays.
        assertSame(orange, scenario.bitmap);
    }

    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with down and event times both set to now and no meta state.
        scenario.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static Thread simulationThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof Simulation)
                return thread;
        throw new AssertionError("no Simulation thread");
    }

    /** Runs Simulation over a holder that gives a canvas, and ends it after n frames. */
    private BitmapHolder drawFrames(int n) throws InterruptedException {
        BitmapHolder holder = new BitmapHolder();
        // The holder stops the loop itself once n frames have been posted.
        holder.limit = n;
        holder.simulation = new Simulation(holder, scenario);
        holder.simulation.setRunning(true);
        holder.simulation.start();
        holder.simulation.join(5000);
        // A thread still alive after five seconds means the frame limit was never reached.
        assertFalse(holder.simulation.isAlive());
        return holder;
    }

    /** The host's part: Robolectric's holder gives no canvas, this one draws on a bitmap. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * Each lockCanvas wraps this one bitmap, so every frame draws onto the same pixels the
         * tests read afterwards.
         */
        final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        Simulation simulation;
        int frames, limit;

        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Counts a frame on each post; with limit 3, the third post clears the running flag, and
         * the loop ends when it next checks the flag.
         */
        public void unlockCanvasAndPost(Canvas canvas) { if (++frames == limit) simulation.setRunning(false); }
        /**
         * Simulation only locks and posts, so the remaining methods do nothing or return null.
         */
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Surface getSurface() { return null; }
        public Rect getSurfaceFrame() { return null; }
    }
}
