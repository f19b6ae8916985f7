/*
 * Runs a fixed 50 ms frame loop on its own thread and routes updates, painting and input to the
 * screen that the screen field selects. Each frame updates the splash or the game while holding
 * the canvas lock, then repaints and waits for that paint, and sleeps for whatever is left of the
 * slot. Paint and every input handler are synchronized, so none of them runs in the middle of an
 * update. The constructor creates only the splash, so menuScreen and gameScreen must be set before
 * screen becomes 1 or 2, since they are called without a null check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas. Its thread runs one frame every 50 ms: the current screen is updated, then
 * repainted. Screen 0 is the splash, 1 the menu and 2 the game. Updates and input events run
 * locked on the canvas.
 */
public class GameCanvas extends Canvas implements Runnable {

    public Shooting shooting;
    public SplashScreen splashScreen;
    public MenuScreen menuScreen;
    public GameScreen gameScreen;
    /**
     * Starts at 0, so the first frames, paints and key presses go to the splash.
     */
    public int screen = 0;
    public Thread thread;

    public GameCanvas(Shooting shooting) {
        this.shooting = shooting;
        setFullScreenMode(true);
        splashScreen = new SplashScreen(shooting);
    }

    // The thread starts on the first show, when shooting.canvas is already set.
    protected void showNotify() {
        // The null check stops a second show, after the canvas was hidden, from starting a second
        // loop.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (screen == 0) {
                    splashScreen.update();
                } else if (screen == 2) {
                    gameScreen.update();
                }
            }
            // The lock is released before this point because serviceRepaints blocks until paint
            // has run, and paint needs the same lock; holding it here would deadlock.
            repaint();
            serviceRepaints();
            try {
                // Sleeps for the rest of the slot: a frame that took 20 ms sleeps 30 ms, and one
                // that took 70 ms gives -20, which is raised to 1.
                Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    public void showMenu(boolean inGame) {
        // The menu is entered before the switch so that the first menu paint sees its new state.
        menuScreen.enter(inGame);
        screen = 1;
    }

    public void resumeGame() {
        screen = 2;
    }

    public void startNewGame() {
        // The game is reset first, so the next update already sees the fresh state.
        gameScreen.newGame();
        screen = 2;
    }

    protected synchronized void paint(Graphics g) {
        if (screen == 0) {
            splashScreen.paint(g);
        } else if (screen == 1) {
            menuScreen.paint(g);
        } else {
            gameScreen.paint(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (screen == 0) {
            splashScreen.handleKey(keyCode);
        } else if (screen == 1) {
            menuScreen.handleKey(keyCode);
        } else {
            gameScreen.onKeyPressed(keyCode);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // Only the game handles releases and repeats; the splash and the menu react to presses
        // alone.
        if (screen == 2) {
            gameScreen.onKeyReleased(keyCode);
        }
    }

    protected synchronized void keyRepeated(int keyCode) {
        if (screen == 2) {
            gameScreen.onKeyHeld(keyCode);
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        // The splash ignores the pointer.
        if (screen == 1) {
            menuScreen.handlePress(x, y);
        } else if (screen == 2) {
            gameScreen.onPointerPressed(x, y);
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (screen == 1) {
            menuScreen.handleRelease(x, y);
        } else if (screen == 2) {
            gameScreen.onPointerReleased(x, y);
        }
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (screen == 1) {
            menuScreen.handleDrag(x, y);
        } else if (screen == 2) {
            gameScreen.onPointerDragged(x, y);
        }
    }
}
