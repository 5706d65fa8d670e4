/*
 * Full-screen game canvas that drives its own frame loop: run() asks for a repaint and waits for
 * it, then paint() stores the Graphics and calls the subclass's runFrame. The loop then sleeps off
 * whatever remains of frameDelay. Key events go into one static KeyState, so every canvas feeds
 * the same key record. stop() clears the running flag, after which the loop ends and calls
 * GameMidlet.exit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas implements Runnable {
	
    public Graphics screen=null;
    /**
     * Checked once per loop pass, so stop() takes effect only after the current frame finishes.
     */
    private boolean running = true;
    
    public long frameDelay = 66L;
    /**
     * Static, so all canvases share one key record and other classes read it as BaseCanvas.keys.
     */
    public static KeyState keys = new KeyState(4);

    public BaseCanvas() {
        super.setFullScreenMode(true);
    }
    
    /**
     * Keeps the Graphics for update and fillBackground. Any Throwable from update is swallowed, so
     * a failed frame is just skipped.
     */
    public final void paint(Graphics g) {
        screen = g;
        
        try {
            this.runFrame();
        } catch (Throwable skip) {
            return;
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so run() times whole frames.
     */
    public final void repaintNow() {
        repaint();
        serviceRepaints();
    }

    public void keyPressed(int keyCode) {
        keys.pressKey(keyCode);
    }
    
    public void keyReleased(int keyCode) {
        keys.releaseKey(keyCode);
    }

    public final void stop() {
        running = false;
    }

    /**
     * Valid only after paint has stored graphics at least once.
     */
    public final void clearScreen(int color) {
        screen.setColor(color);
        // The filled area is a fixed 176x208, whatever the actual display size.
        screen.fillRect(0, 0, 176, 208);
    }

    public abstract void runFrame();

    public final void hideNotify() {
    }

    /**
     * MicroEmulator calls this before the canvas is current, when serviceRepaints would fail, so
     * the repaint is only requested.
     */
    public void showNotify() {
        repaint();
    }

    /**
     * Targets 66 ms per frame, about 15 per second. A 40 ms frame sleeps 26 ms; a slower frame
     * does not sleep at all.
     */
    public final void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            repaintNow();
            long endTime = System.currentTimeMillis();
            if (startTime + frameDelay > endTime) {
                Utils.sleep(startTime + frameDelay - endTime);
            }
        }
        // Reached only after stop(), and then the MIDlet exits.
        GameMidlet.exit();
    }
}
