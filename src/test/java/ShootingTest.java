/*
 * Starts the MIDlet once for every test in a headless emulator inside this JVM, with record stores
 * held in memory. It then checks menus, settings, movement, shots, pickups, lives, waves and pause
 * by sending the emulator's key and pointer events and by changing game fields directly. All tests
 * share one running instance, so each begins from mainMenu or play to reach a known state. Direct
 * changes and game calls are made inside synchronized (canvas), so the frame loop cannot update
 * between the steps. The exit test runs main in a child JVM and expects it to end with status 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Runs the MIDlet as MicroEmulator starts it (Headless, in this JVM) and drives it through the
 * emulator's input. Game rules are stepped under the canvas lock, which holds the frame loop.
 */
public class ShootingTest {

    static GameCanvas canvas;
    static GameScreen game;
    /**
     * Taken right after start, before any test changes the settings; the first test compares both
     * snapshots with the defaults.
     */
    static byte[] startSettings;
    static byte[] startRecord;

    /**
     * quit holds extra emulator arguments placed before the MIDlet class name; main passes
     * "--quit".
     */
    static void start(String... quit) throws Exception {
        // The system class loader makes the emulator load Shooting from the test classpath, so the
        // cast and instanceof below see the same class.
        Vector args = new Vector(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
        args.addAll(Arrays.asList(quit));
        args.add("Shooting");
        Headless.main((String[]) args.toArray(new String[0]));
        // Polls for up to 1000 × 10 ms = 10 s until the current MIDlet is a Shooting whose canvas
        // is set.
        for (int i = 0; i < 1000 && !(canvas instanceof GameCanvas); i++) {
            Thread.sleep(10);
            canvas = MIDletBridge.getCurrentMIDlet() instanceof Shooting
                    ? ((Shooting) MIDletBridge.getCurrentMIDlet()).canvas : null;
        }
        // Start is complete once the splash has handed over to the menu.
        waitFor(() -> canvas.screen == 1);
    }

    @BeforeClass
    public static void startOnce() throws Exception {
        start();
        game = canvas.gameScreen;
        // Cloned so that later in-place changes to the array cannot alter the snapshot.
        startSettings = canvas.shooting.settings.clone();
        // Passing false means the store is not created here, so the SETTING store must already
        // exist with record 1 written during startup.
        startRecord = RecordStore.openRecordStore("SETTING", false).getRecord(1);
    }

    /** The exit test's own process: starts the game, taps Exit, and fails by timing out. */
    public static void main(String[] args) throws Exception {
        start(args);
        tap(400, 275);
        // If Exit works, the process ends during this sleep; otherwise status 3 makes
        // exitButtonEndsMidlet fail.
        Thread.sleep(20000);
        System.exit(3);
    }

    static DisplayAccess input() {
        // Input goes through the emulator's display, as device events would.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void tap(int x, int y) {
        input().pointerPressed(x, y);
        input().pointerReleased(x, y);
    }

    /**
     * The condition is checked under the canvas lock, so it never sees a half-finished frame;
     * after 10 s it throws.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (canvas) {
                if (condition.call()) {
                    return;
                }
            }
            // The sleep happens outside the lock, so the frame loop and the input handlers can
            // run.
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    /** The main list, reached as after a game over. */
    static void mainMenu() throws Exception {
        synchronized (canvas) {
            // Calling onGameOver directly is a quick way to reach the main list with inGame off,
            // as a real game over does.
            game.onGameOver();
        }
    }

    /** A new game from the main menu, in play, with the enemies moved far above the screen. */
    static void play() throws Exception {
        mainMenu();
        // Taps New game at the top of the main list.
        tap(400, 60);
        waitFor(() -> canvas.screen == 2 && game.phase == 1);
        synchronized (canvas) {
            // Starts after the head node; startY is moved along with y because a lost life puts
            // enemies back at their start positions.
            for (ListNode p = game.enemies.head.next; p != null; p = p.next) {
                ((Enemy) p).startY = ((Enemy) p).y = -2000;
            }
            // Enemy shots already fired are removed so that none hits the player while the test
            // runs.
            game.enemyBullets.clear();
        }
    }

    static Bullet shot(NodeList list, int x, int y, int kind) {
        Bullet b = new Bullet(x, y, kind, game, list, 3);
        list.add(b);
        return b;
    }

    @Test
    public void startHandsOverToSplashThenMainMenu() {
        assertSame(canvas, canvas.shooting.display.getCurrent());
        assertEquals(51, canvas.splashScreen.frameCount);
        assertEquals(0, canvas.menuScreen.state);
        assertFalse(canvas.menuScreen.inGame);
        assertArrayEquals(new byte[] {1, 1}, startSettings);
        assertArrayEquals(new byte[] {1, 1}, startRecord);
    }

    @Test
    public void menuButtonActsOnReleaseOnTheButton() throws Exception {
        mainMenu();
        // A press on Options released elsewhere must do nothing; the 200 ms sleep lets a few
        // frames pass before the state is checked.
        input().pointerPressed(400, 110);
        input().pointerReleased(10, 10);
        Thread.sleep(200);
        assertEquals(0, canvas.menuScreen.state);
        tap(400, 110);
        waitFor(() -> canvas.menuScreen.state == 1);
    }

    @Test
    public void optionsToggleAndSaveSettings() throws Exception {
        mainMenu();
        // Set to a known {1, 1}, since earlier tests may have changed it.
        canvas.shooting.settings = new byte[] {1, 1};
        tap(400, 110);
        // Each of these taps turns one of the two settings off.
        tap(300, 170);
        tap(300, 240);
        waitFor(() -> canvas.shooting.settings[1] == 0);
        assertEquals(0, canvas.shooting.settings[0]);
        // Back to the main list. Overwriting the array and then reading {0, 0} back with
        // loadSettings shows that the toggles were written to the record store.
        tap(580, 60);
        waitFor(() -> canvas.menuScreen.state == 0);
        canvas.shooting.settings = new byte[] {1, 1};
        canvas.shooting.loadSettings();
        assertArrayEquals(new byte[] {0, 0}, canvas.shooting.settings);
        // Restores {1, 1} in memory and in the store for the tests that follow.
        canvas.shooting.settings = new byte[] {1, 1};
        canvas.shooting.saveSettings();
    }

    @Test
    public void helpAndAboutReturnToMainList() throws Exception {
        mainMenu();
        // Help returns to the list through the back button, About through a key.
        tap(400, 165);
        waitFor(() -> canvas.menuScreen.state == 2);
        tap(580, 60);
        waitFor(() -> canvas.menuScreen.state == 0);
        tap(400, 220);
        waitFor(() -> canvas.menuScreen.state == 3);
        input().keyPressed(-7);
        waitFor(() -> canvas.menuScreen.state == 0);
    }

    @Test
    public void newGameSpawnsWaveAndStartsPlay() throws Exception {
        mainMenu();
        // Values differ from the start values, so the asserts show that New game resets them to 3
        // and 0.
        game.lives = 1;
        game.wave = 4;
        // by keys: up wraps from new game to exit, down comes back, select starts
        input().keyPressed(-1);
        waitFor(() -> canvas.menuScreen.selectedIndex == 5);
        input().keyPressed(-2);
        input().keyPressed(-5);
        waitFor(() -> canvas.screen == 2);
        assertEquals(3, game.lives);
        assertEquals(0, game.wave);
        waitFor(() -> game.phase == 1);
        // Wave 0 spawns 17 enemies, while wave 3 spawns 15.
        assertEquals(17, game.enemies.size);
    }

    @Test
    public void dragAndKeysMovePlayer() throws Exception {
        play();
        int x0 = game.playerX;
        input().pointerPressed(100, 200);
        // Drags right in 10 px steps until the player moves or x reaches 400; the sleeps give the
        // frame loop time to run.
        for (int x = 110; x < 400 && game.playerX <= x0; x += 10) {
            input().pointerDragged(x, 200);
            Thread.sleep(30);
        }
        input().pointerReleased(400, 200);
        waitFor(() -> game.playerX > x0);

        int x1 = game.playerX;
        input().keyPressed(-4);
        waitFor(() -> game.playerX > x1 + 8);
        input().keyReleased(-4);
        // After 100 ms for the last frame to settle, 200 ms with no change shows that movement
        // stops on release.
        Thread.sleep(100);
        int x2 = game.playerX;
        Thread.sleep(200);
        assertEquals(x2, game.playerX);
        input().keyPressed(-3);
        waitFor(() -> game.playerX < x2 - 8);
        input().keyReleased(-3);

        synchronized (canvas) {
            // Starting 4 px left of 589 and waiting for exactly 589 shows that movement to the
            // right stops at 589.
            game.playerX = 585;
        }
        input().keyPressed(-4);
        waitFor(() -> game.playerX == 589);
        input().keyReleased(-4);
    }

    @Test
    public void tapFiresShotThatHitsAndScores() throws Exception {
        play();
        tap(300, 200);
        waitFor(() -> game.playerBullets.head.next != null);
        Bullet b = (Bullet) game.playerBullets.head.next;
        int y0 = b.y;
        // The tapped shot's y falling shows that it rises.
        waitFor(() -> b.y < y0);

        synchronized (canvas) {
            game.playerBullets.clear();
            game.wave = 4;
            game.score = 0;
            Enemy e = (Enemy) game.enemies.head.next;
            e.x = 100;
            e.y = 100;
            // Lifetime 2: the first hit takes it to 1 with no points, and the second kills it for
            // 50 at wave 4 (30 at wave 2 in the wave test) and removes the bullet.
            e.lifetime = 2;
            shot(game.playerBullets, 110, 110, 0);
            game.checkPlayerBulletHits();
            assertEquals(1, e.lifetime);
            assertEquals(0, game.score);
            shot(game.playerBullets, 110, 110, 0);
            game.checkPlayerBulletHits();
            assertEquals(50, game.score);
            assertNull(game.playerBullets.head.next);
            // A killed enemy is still linked; five more updates unlink it.
            for (int i = 0; i < 5; i++) {
                e.update(game.wave);
            }
            assertNull(e.prev);

            // the boss takes two hits
            game.wave = 7;
            game.bossAlive = true;
            // At wave 7 the boss takes two hits, and killing it adds 160.
            game.bossHealth = 2;
            game.bossX = 300;
            game.bossY = 100;
            shot(game.playerBullets, 320, 110, 0);
            game.checkPlayerBulletHits();
            assertTrue(game.bossAlive);
            shot(game.playerBullets, 320, 110, 0);
            game.checkPlayerBulletHits();
            assertFalse(game.bossAlive);
            assertEquals(50 + 160, game.score);

            // shots leave their list past the edge they move toward, not before
            Bullet up = shot(game.playerBullets, 300, -8, 0);
            // -8 - 3 = -11 is past -10, so one update unlinks it.
            game.updatePlayerBullets();
            assertNull(up.prev);
            Bullet above = shot(game.enemyBullets, 10, -60, 1);
            Bullet down = shot(game.enemyBullets, 10, 378, 1);
            // This call also moves enemy shots: 378 + 3 = 381 is past 380 and unlinks, while -60 +
            // 3 = -57 stays.
            game.checkEnemyBulletHits();
            assertNull(down.prev);
            assertSame(above, game.enemyBullets.head.next);
        }
    }

    @Test
    public void pickupsRaiseWeaponAndEnemyShotCostsLife() throws Exception {
        play();
        int lives = game.lives;
        synchronized (canvas) {
            for (int i = 0; i < 4; i++) {
                // Kinds 2 and 3 alternate, each raising weaponLevel by 1 up to 3, and at level 3
                // one spawn fires 3 shots.
                shot(game.enemyBullets, game.playerX - 5, game.playerY - 8, 2 + i % 2);
                game.checkEnemyBulletHits();
                assertEquals(Math.min(i + 1, 3), game.weaponLevel);
            }
            game.fireRequested = true;
            game.spawnBullets();
            assertEquals(3, count(game.playerBullets));

            // the player's hit box reaches below the bottom edge
            shot(game.enemyBullets, game.playerX, 358, 1);
            // 358 + 3 = 361 still lies in the player's hit box; the hit moves to phase 2 and
            // resets weaponLevel to 0.
            game.checkEnemyBulletHits();
            assertEquals(2, game.phase);
            assertEquals(0, game.weaponLevel);
        }
        // After phase 2 the game returns to phase 0 with one life fewer and every enemy back at
        // its startX.
        waitFor(() -> game.phase == 0);
        synchronized (canvas) {
            assertEquals(lives - 1, game.lives);
            for (ListNode p = game.enemies.head.next; p != null; p = p.next) {
                assertEquals(((Enemy) p).startX, ((Enemy) p).x);
            }

            // the 60 s limit costs a life too
            game.phase = 1;
            // 61 s since the wave started is over the limit, so a single update ends the life.
            game.startTime = System.currentTimeMillis() - 61000;
            game.update();
            assertEquals(2, game.phase);
        }
    }

    static int count(NodeList list) {
        int n = 0;
        for (ListNode p = list.head.next; p != null; p = p.next) {
            n++;
        }
        return n;
    }

    @Test
    public void hitVibratesOnlyWithVibrateOn() throws Exception {
        play();
        Vector vibrations = new Vector();
        Device device = DeviceFactory.getDevice();
        synchronized (canvas) {
            // The proxy records each vibrate argument and passes every call on to the real device;
            // the finally block restores the device and the settings.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, (proxy, method, args) -> {
                        if (method.getName().equals("vibrate")) {
                            vibrations.addElement(args[0]);
                        }
                        return method.invoke(device, args);
                    }));
            try {
                // With settings[1] at 1 a hit vibrates for 500; at 0 it does not.
                canvas.shooting.settings = new byte[] {0, 1};
                shot(game.enemyBullets, game.playerX, game.playerY, 1);
                game.checkEnemyBulletHits();
                assertEquals(1, vibrations.size());
                assertEquals(500, vibrations.elementAt(0));
                canvas.shooting.settings = new byte[] {0, 0};
                shot(game.enemyBullets, game.playerX, game.playerY, 1);
                game.checkEnemyBulletHits();
                assertEquals(1, vibrations.size());
            } finally {
                DeviceFactory.setDevice(device);
                canvas.shooting.settings = new byte[] {1, 1};
            }
        }
    }

    @Test
    public void waveClearScoresTimeAndShowsMidAdAtWave3() throws Exception {
        play();
        synchronized (canvas) {
            // Only one enemy is left, so killing it clears the wave.
            Enemy e = lastEnemy();
            e.x = 100;
            e.y = 100;
            e.lifetime = 1;
            game.wave = 2;
            game.score = 0;
            // Null beforehand, so the later assertSame proves returnScreen was set by this wave
            // clear.
            canvas.shooting.returnScreen = null;
            shot(game.playerBullets, 110, 110, 0);
            game.checkPlayerBulletHits();
            assertEquals(30, game.score);
            // 50.5 s have passed; the loops run updates until play ends and the clear phase ends,
            // which here adds 1000 and moves to wave 3.
            game.startTime = System.currentTimeMillis() - 50500;
            while (game.phase == 1) {
                game.update();
            }
            while (game.phase == 3) {
                game.update();
            }
            assertEquals(30 + 1000, game.score);
            assertEquals(3, game.wave);
            assertSame(canvas, canvas.shooting.returnScreen);
        }
        waitFor(() -> game.phase == 1 && game.enemies.size == 15);
        // After the wave 3 break the canvas is current again.
        assertSame(canvas, input().getCurrent());

        synchronized (canvas) {
            // From wave 9, with the last enemy's counter at 5, one update wraps wave to 0 in phase
            // 0, and the new wave's enemies have lifetime 2.
            game.wave = 9;
            lastEnemy().counter = 5;
            game.update();
            assertEquals(0, game.wave);
            assertEquals(0, game.phase);
        }
        waitFor(() -> game.phase == 1);
        assertEquals(2, ((Enemy) game.enemies.head.next).lifetime);
    }

    static Enemy lastEnemy() {
        // Unlinks the first enemy until one remains, which leaves the last one.
        while (game.enemies.head.next.next != null) {
            game.enemies.head.next.unlink();
        }
        return (Enemy) game.enemies.head.next;
    }

    @Test
    public void pauseContinueAndNewGameFromPause() throws Exception {
        play();
        // The pause button opens the six-item in-game menu, and Continue returns paused, with
        // frameCount frozen until a key is pressed.
        tap(615, 20);
        waitFor(() -> canvas.screen == 1);
        assertTrue(canvas.menuScreen.inGame);
        assertEquals(6, canvas.menuScreen.itemCount);
        tap(400, 30);
        waitFor(() -> canvas.screen == 2);
        int frame = game.frameCount;
        Thread.sleep(200);
        assertTrue(game.paused);
        assertEquals(frame, game.frameCount);
        input().keyPressed(-1);
        input().keyReleased(-1);
        waitFor(() -> game.frameCount != frame);

        ListNode old = game.enemies.head.next;
        synchronized (canvas) {
            game.lives = 1;
        }
        tap(615, 20);
        waitFor(() -> canvas.screen == 1);
        // New game from pause unlinks the old wave and resets lives to 3.
        tap(400, 80);
        waitFor(() -> canvas.screen == 2);
        assertNull(old.prev);
        assertEquals(3, game.lives);
    }

    @Test
    public void lastLifeLostEndsInMainMenu() throws Exception {
        play();
        synchronized (canvas) {
            // With one life left, a single hit ends the game in phase 4, then the main list
            // appears with inGame off and no enemies.
            game.lives = 1;
            shot(game.enemyBullets, game.playerX, game.playerY, 1);
            game.checkEnemyBulletHits();
        }
        waitFor(() -> game.phase == 4);
        waitFor(() -> canvas.screen == 1);
        assertFalse(canvas.menuScreen.inGame);
        assertNull(game.enemies.head.next);
    }

    @Test
    public void exitButtonEndsMidlet() throws Exception {
        // A child JVM runs main with "--quit" on the same classpath and writes its output to a
        // log; status 0 within 60 s is required, while 3 would mean Exit did not end the MIDlet.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "ShootingTest", "--quit")
                .redirectErrorStream(true).redirectOutput(new File("target/exit-test.log")).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}
