package dev.android.jamie;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game's drawing thread: while it runs, Scenario.onDraw draws frame after frame on the
 * holder's canvas.
 */
public class Simulation extends Thread {

    private SurfaceHolder surfaceHolder;
    private Scenario scenario;
    private volatile boolean run = false;

    public Simulation(SurfaceHolder surfaceHolder, Scenario scenario) {
        this.surfaceHolder = surfaceHolder;
        this.scenario = scenario;
    }

    public void setRunning(boolean run) {
        this.run = run;
    }

    @Override
    public void run() {
        while (run) {
            Canvas canvas = surfaceHolder.lockCanvas();
            // No canvas while the surface is not ready: no frame then.
            if (canvas == null)
                continue;
            try {
                scenario.onDraw(canvas);
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
