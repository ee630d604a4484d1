import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SplashCanvas shows the logo for a few seconds and then hands over
 * to the title screen.
 */
public class SplashCanvas extends FullCanvas implements Runnable {
    private final KikiKaikai game;
    private int screenWidth, screenHeight;
    private int frames = 0;
    private Thread timer = null;
    private int tickCount = 0;
    /**
     * Sleeping continues while tickCount <= maxTicks. With 3, that gives 4 sleeps of one second
     * and 5 repaints before the title opens.
     */
    private int maxTicks = REPAINT_COUNT;
    private Sound sound = null;
    private boolean painted = false;

  
    private static final int REPAINT_COUNT = 3;
    private static final int SLEEP_MS = 1000;  // 1 sec
    /**
     * Static, so releaseSplashImage clears the logo for every instance.
     */
    private static Image logo;
    
    public SplashCanvas(KikiKaikai g) {
        game = g;
        screenWidth = getWidth();
        screenHeight = getHeight();

        // load logo
        try {
            logo = Image.createImage("/taito_s.png");
            System.gc();
        } catch (Exception e) {
        }
    }

    public final void releaseSplashImage() {
        logo = null;
        System.gc();
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logo, (screenWidth / 2), (screenHeight / 2),
                Graphics.VCENTER | Graphics.HCENTER);
        if (!painted) {
            painted = true;
        }
    }

    /**
     * Each call starts another thread, which would run its own countdown and open the title again.
     */
    final void startTimer() {
        timer = new Thread(this);
        timer.start();
    }

    public final void run() {
        boolean cond = true;
        while (cond) {
            repaint();
            // Forces the paint to finish before the thread sleeps.
            serviceRepaints();
            if (tickCount <= maxTicks) {
                tickCount++;
                try {
                    Thread.sleep(SLEEP_MS);
                } catch (Exception e) {
                    // The loop continues after this, so an interrupted sleep can open the title
                    // more than once.
                    game.closeSplash();
                }
            } else {
                cond = false;
            }
        }
        game.closeSplash();
    }
}
