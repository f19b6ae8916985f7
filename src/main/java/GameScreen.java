/*
 * Runs the playfield of a vertical shooter. It loads sprites and two WAV players once. Each update
 * call then advances a phase machine: 0 waiting to start, 1 playing, 2 player explosion, 3
 * time-to-score tally, 4 end screen. paint draws the matching view into a 640x360 area. During
 * play, update moves stars, ship, enemies and bullets in a fixed order, then resolves hits between
 * three NodeLists and a boss kept in plain fields. Key and pointer handlers only set flags and
 * positions that the next update consumes.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameScreen {

	/**
	 * Owner object: supplies screen size, the canvas menu, the settings flags, the display used
	 * for vibration and the return-screen slot set by showAd.
	 */
	public Shooting shooting;
	public Random random;

	private Player bomb1Player;
	private Player bombPlayer;

	/**
	 * phase selects what update and paint do (0 waiting, 1 playing, 2 dying, 3 tally, 4 end
	 * screen). Only weaponLevel has an explicit initializer; the rest start at 0 until newGame
	 * sets them. weaponLevel runs 0..3 and picks the volley in spawnBullets.
	 */
	public int lives, level, wave, phase, weaponLevel = 0;

	/**
	 * timer holds milliseconds since startTime during play, and 60000 ends the round. paint turns
	 * it into a bar width of timer / 375, so a full minute fills 160 pixels.
	 */
	public long timer, startTime;

	public Image bulletImage;
	public Image[] enemyImages, enemyHitImages;
	public Image panelImage, playerImage, lifeIcon, enemyBulletImage;
	public Image[] planeFrames, explosionFrames, bonus2Frames, bonus1Frames, deathFrames;
	public Image numberImage;

	public int offsetX, offsetY;

	/**
	 * Player centre point; paint draws the ship centred on it, and phase 0 puts x back to 292 on
	 * every frame.
	 */
	public int playerX = 292, playerY = 315;

	public int gameWidth, gameHeight;
	public int screenWidth, screenHeight;
	public int frameCount;

	public boolean hidden = false;

	/**
	 * Sixteen stars, each {x, y, twinkle phase 0..15}; newGame and nextRound place them on a
	 * shuffled 16x16 grid.
	 */
	public int[][] stars = new int[16][3];
	/**
	 * Horizontal step applied by onIdle on each play frame while a key is held: -4 left, 4 right.
	 */
	public int moveDirection = 0;

	/**
	 * Each list is walked from head.next until next is null, so head.next == null means the list
	 * is empty. Pickups travel in enemyBullets too and are told apart by Bullet.kind.
	 */
	public NodeList playerBullets, enemies, enemyBullets;

	/**
	 * inputPending is true between a key or pointer press and its release; onIdle moves the ship
	 * only while it is set.
	 */
	public boolean inputPending = false;
	public boolean paused = false;

	/**
	 * Stamped at the start of every update call, paused or not.
	 */
	public long lastFrameTime = 0;
	public long spareTime = 0;

	/**
	 * Grows by 4 on each moveEnemies call. At 0, and again when it equals patternLimits[wave],
	 * some enemies are given new timers.
	 */
	public int aimTimer = 0;
	public int score = 0;

	/**
	 * gameEnded turns true once the phase-4 screen has run 40 frames. showUpgrade scrolls the
	 * upgrade banner up from upgradeY.
	 */
	boolean gameEnded = false;
	boolean showUpgrade = false;

	/**
	 * Hit box {width, height} for each enemy kind 0..9. The same index picks enemyImages and
	 * enemyHitImages.
	 */
	public byte[][] enemySizes = new byte[][] {
			{51, 30},
			{30, 27},
			{52, 38},
			{44, 22},
			{40, 27},
			{53, 34},
			{52, 38},
			{51, 30},
			{40, 27},
			{44, 22}
	};

	/**
	 * Per-wave aimTimer value at which moveEnemies re-picks enemies. Each entry is a multiple of
	 * 4, so aimTimer (starting at 0, stepping by 4) lands on it exactly. wave indexes this
	 * ten-entry table, so it must be 0..9 while enemies move.
	 */
	public int[] patternLimits = new int[] {
			384,
			352,
			156,
			156,
			80,
			100,
			100,
			140,
			140,
			140,
	};

	/**
	 * Per-wave amount subtracted from patternLimits when drawing an enemy timer. For wave 2 the
	 * random part has 156 - 20 = 136 values, 0..135.
	 */
	public byte[] patternOffsets = new byte[] {
			0,
			0,
			20,
			20,
			16,
			16,
			16,
			16,
			16,
			16
	};

	InputStream bomb1Stream, bombStream;

	/**
	 * holdTicks and releaseTicks time the fire cycle in update, and lastPointerX/Y hold the last
	 * drag position. tick counts unpaused frames and lets dragging act on even ticks only.
	 */
	int playerFrame, explosionFrame, bonusFrame, lastPointerY, lastPointerX, tick, holdTicks, releaseTicks;
	/**
	 * Start height of the upgrade banner; update raises it 10 pixels a frame and puts it back to
	 * 180 once the banner ends.
	 */
	int upgradeY = 180;

	Image levelUpImage, loseImage, wonImage, gameOverImage, timeImage, bossImage, bossHitImage, upgradeImage;

	Button homeButton;
	/**
	 * fireRequested is set by a pointer release and makes spawnBullets fire; boostActive is the
	 * cooldown that follows.
	 */
	boolean fireRequested, boostActive;
	/**
	 * Passed to each new Enemy and compared with enemy lifetime when drawing. It starts at 1 and
	 * rises by one each time a positive multiple-of-9 wave is cleared.
	 */
	int bulletLevel;
	/**
	 * The boss is a 95x42 box at (bossX, bossY) with two hit points, a fall speed and an explosion
	 * frame counter bossFlash. bossY = -150 parks it above the playfield.
	 */
	int bossX, bossY = -150, bossTimer, bossSpeed, bossHealth = 2, bossFlash = 0, bossXPositions[] = {
			30, 150, 250, 400
	};

	/**
	 * bossExploding keeps the boss explosion running for 8 frames after it is destroyed.
	 */
	boolean bossAlive, bossExploding;

	/**
	 * Loads every resource in one try block, so an exception skips the remaining loads and leaves
	 * those fields null. The lists and geometry set after the block are still initialised.
	 */
	public GameScreen(Shooting shooting) {
		this.shooting = shooting;

		try {
			bulletImage = Image.createImage("/bullet.png");
			enemyBulletImage = Image.createImage("/bullet1.png");
			bossImage = Image.createImage("/boss.png");
			bossHitImage = Image.createImage("/bossh.png");
			enemyImages = new Image[10];
			enemyHitImages = new Image[10];

			for (int i = 0; i < 10; i++) {
				enemyImages[i] = Image.createImage("/enemy" + i + ".png");
				enemyHitImages[i] = Image.createImage("/enemyh" + i + ".png");
			}

			panelImage = Image.createImage("/panel.png");
			lifeIcon = Image.createImage("/life_icon.png");
			playerImage = Image.createImage("/player.png");
			gameOverImage = Image.createImage("/gameover.png");
			loseImage = Image.createImage("/lose.png");
			levelUpImage = Image.createImage("/levelup.png");
			wonImage = Image.createImage("/won.png");
			timeImage = Image.createImage("/time.png");
			upgradeImage = Image.createImage("/upgrade.png");
			homeButton = new Button(599, 5, "/home0.png", "/home1.png");
			planeFrames = new Image[9];
			deathFrames = new Image[10];
			explosionFrames = new Image[10];
			bonus2Frames = new Image[8];
			bonus1Frames = new Image[8];

			for (int i = 0; i < 9; i++) {
				planeFrames[i] = Image.createImage("/playerframe/plane" + i + ".png");
			}

			// explosionFrames has ten slots but only 0..8 are loaded; drawEnemies and the boss
			// explosion index at most 7.
			for (int i = 0; i < 10; i++) {
				deathFrames[i] = Image.createImage("/explosion2/" + i + ".png");

				if (i < 9) {
					explosionFrames[i] = Image.createImage("/explosion/" + i + ".png");
				}
			}

			for (int i = 0; i < 8; i++) {
				bonus2Frames[i] = Image.createImage("/bonus2/" + i + ".png");
				bonus1Frames[i] = Image.createImage("/bonus1/" + i + ".png");
			}

			numberImage = Image.createImage("/number.png");
			random = new Random();
			// Both sound players are created up front; playBombSound may later close and drop
			// bombPlayer, and playHitEffects rebuilds it when null.
			bomb1Stream = getClass().getResourceAsStream("/bomb1.wav");
			bombStream = getClass().getResourceAsStream("/bomb.wav");
			bomb1Player = Manager.createPlayer(bomb1Stream, "audio/X-wav");
			bombPlayer = Manager.createPlayer(bombStream, "audio/X-wav");
		} catch (Exception e) {
			e.printStackTrace();
		}

		playerBullets = new NodeList();
		enemyBullets = new NodeList();
		enemies = new NodeList();
		gameWidth = 640;
		gameHeight = 360;

		screenWidth = shooting.screenWidth;
		screenHeight = shooting.screenHeight;

		// Centres the 640x360 playfield: an 800x480 screen gives (800-640)>>1 = 80 and
		// (480-360)>>1 = 60.
		offsetX = (screenWidth - gameWidth) >> 1;
		offsetY = ((screenHeight - gameHeight) >> 1);
	}

	/**
	 * Resets all per-game state, including 3 lives, weaponLevel and bulletLevel. It then scatters
	 * the stars and restarts the clock.
	 */
	public void newGame() {
		bossY = -150;
		bossAlive = false;
		bulletLevel = 1;
		gameEnded = false;
		showUpgrade = false;
		playerFrame = 0;
		explosionFrame = 0;
		bonusFrame = 0;
		frameCount = 0;
		holdTicks = 0;
		releaseTicks = 0;
		tick = 0;
		aimTimer = 0;
		moveDirection = 0;
		score = 0;
		lives = 3;
		weaponLevel = 0;
		level = 1;
		phase = 0;
		wave = 0;
		inputPending = false;
		paused = false;

		int index = 0;
		int[] array = new int[] {
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
		};
		int temp = 0;

		// shuffle the star columns
		for (int x = 15; x > 0; --x) {
			// Fisher-Yates step. After the swap, temp is the value now fixed at array[x], so each
			// star gets a distinct column 0..15. The column times 40 (640 >> 4) gives its x, and
			// the column also seeds its twinkle phase.
			index = Math.abs(random.nextInt() % (x + 1));
			temp = array[index];
			array[index] = array[x];
			array[x] = temp;
			stars[x][0] = temp * (gameWidth >> 4);
			stars[x][2] = temp;
		}

		// The loop stops at x = 1, so star 0 takes the one value left in array[0].
		temp = array[0];

		stars[0][0] = temp * (gameWidth >> 4);
		stars[0][2] = temp;

		// shuffle the star rows
		for (int x = 15; x > 0; --x) {
			// The already permuted array is shuffled again for rows. Row r becomes y = r * 22 (360
			// >> 4), so y runs 0..330.
			index = Math.abs(random.nextInt() % (x + 1));
			temp = array[index];
			array[index] = array[x];
			array[x] = temp;
			stars[x][1] = temp * (gameHeight >> 4);
		}

		temp = array[0];
		stars[0][1] = temp * (gameHeight >> 4);
		resetTimer();
	}

	/**
	 * Same reset as newGame but keeps lives and weaponLevel and leaves bulletLevel to the caller.
	 * update calls it after clearing a positive multiple-of-9 wave, which returns wave and score
	 * to 0.
	 */
	public void nextRound() {
		bossY = -150;
		bossAlive = false;
		gameEnded = false;
		showUpgrade = false;
		playerFrame = 0;
		explosionFrame = 0;
		bonusFrame = 0;
		frameCount = 0;
		holdTicks = 0;
		releaseTicks = 0;
		tick = 0;
		aimTimer = 0;
		moveDirection = 0;
		score = 0;
		level = 1;
		phase = 0;
		wave = 0;
		inputPending = false;
		paused = false;

		int index = 0;
		int[] array = new int[] {
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
		};
		int temp = 0;

		for (int x = 15; x > 0; --x) {
			index = Math.abs(random.nextInt() % (x + 1));
			temp = array[index];
			array[index] = array[x];
			array[x] = temp;
			stars[x][0] = temp * (gameWidth >> 4);
			stars[x][2] = temp;
		}

		temp = array[0];

		stars[0][0] = temp * (gameWidth >> 4);
		stars[0][2] = temp;

		for (int x = 15; x > 0; --x) {
			index = Math.abs(random.nextInt() % (x + 1));
			temp = array[index];
			array[index] = array[x];
			array[x] = temp;
			stars[x][1] = temp * (gameHeight >> 4);
		}

		temp = array[0];
		stars[0][1] = temp * (gameHeight >> 4);
		resetTimer();
	}

	/**
	 * Returns min..max-1, so max must exceed min or the modulo divides by zero. randomInRange(1,
	 * 4) gives 1, 2 or 3, so bossX comes out as 150, 250 or 400.
	 */
	public int randomInRange(int min, int max) {
		return min + (Math.abs(random.nextInt()) % (max - min));
	}

	/**
	 * The canvas menu shows while paused; the next key press only clears paused.
	 */
	public void pause() {
		paused = true;
		shooting.canvas.showMenu(true);
	}

	/**
	 * Empties all three lists before the canvas shows its end-of-game menu.
	 */
	public void onGameOver() {
		clearAll();
		shooting.canvas.showMenu(false);
		System.out.println("gameover");
	}

	/**
	 * Sets the canvas as the screen to come back to, then hands a table of settings to a new
	 * AdBanner. update calls this when the tally raises wave to 3, 6 or 9.
	 */
	void showAd() {
		shooting.returnScreen = shooting.canvas;
		Hashtable adc = new Hashtable();
		adc.put("adTitle", "");
		adc.put("showAt", "mid");
		adc.put("appId", "YOUR_APP_ID");
		adc.put("categoryId ", "30");
		adc.put("viewMandatory", "true");
		new AdBanner(shooting, adc);
	}

	/**
	 * One game tick: while unpaused it runs the fire cooldown, then the upgrade banner, then the
	 * work of the current phase.
	 */
	public void update() {
		lastFrameTime = System.currentTimeMillis();

		if (!paused) {
			// A tap fires one volley. On frame 1, holdTicks becomes 1 and spawnBullets fires. On
			// frame 2, holdTicks becomes 2 and fireRequested is cleared. boostActive then counts
			// releaseTicks to 6 before holdTicks returns to 0 and a new tap is accepted.
			if (fireRequested) {
				++holdTicks;

				if (holdTicks > 1) {
					boostActive = true;
					fireRequested = false;
				}
			}

			if (boostActive) {
				++releaseTicks;

				if (releaseTicks > 5) {
					holdTicks = 0;
					releaseTicks = 0;
					boostActive = false;
				}
			}

			// The banner climbs 10 pixels a frame from 180 and is hidden once it passes -10, about
			// 20 frames.
			if (showUpgrade) {
				upgradeY -= 10;

				if (upgradeY < -10) {
					showUpgrade = false;
				}
			}

			if (!showUpgrade) {
				upgradeY = 180;
			}

			++tick;

			switch (phase) {
				case 0:
					playerX = 292;
					++frameCount;
					++playerFrame;
					bossY = -150;
					bossHealth = 2;
					bossAlive = false;

					if (playerFrame > 8)
						playerFrame = 0;

					// Phase 0 starts play by itself 15 frames after it is entered, as if the fire
					// key were pressed. onKeyPressed spawns the wave if the list is empty and
					// switches to phase 1.
					if (frameCount == 15)
						onKeyPressed(-5);

					updateStars();
					break;
				case 1:

					if (wave >= 7) {
						++bossTimer;

						// From wave 7 on, a boss may appear at each 100-frame mark when none is
						// alive. It falls randomInRange(9, 16), that is 9..15 pixels a frame.
						if (bossTimer % 100 == 0 && !bossAlive) {
							bossY = -150;
							bossX = bossXPositions[randomInRange(1, 4)];
							bossHealth = 2;
							bossAlive = true;
							bossSpeed = randomInRange(9, 16);
						}

						if (bossExploding) {
							++bossFlash;

							if (bossFlash > 7) {
								bossExploding = false;
								bossFlash = 0;
							}
						}

						if (bossAlive) {
							// When bossY reaches 370 the boss has left the 360-high playfield and
							// is parked until the next 100-frame mark.
							if (bossY < 370)
								bossY += bossSpeed;
							else if (bossY > 367) {
								bossY = -150;
								bossAlive = false;
							}
						}
					}

					++frameCount;
					++bonusFrame;

					if (bonusFrame >= 7)
						bonusFrame = 0;

					// Order matters. The ship moves and bullets spawn, enemies move and may ram,
					// enemy shots move and hit, then player bullets move and hit. Each hit path
					// can switch to phase 2 and clear lists.
					updateStars();
					onIdle();
					spawnBullets();
					moveEnemies();
					checkEnemyBulletHits();
					updatePlayerBullets();
					checkPlayerBulletHits();

					// Wave cleared: go to the phase-3 tally. After a positive multiple-of-9 wave,
					// bulletLevel rises and nextRound restarts at wave 0 in phase 0.
					if (enemies.head.next == null) {
						phase = 3;
						frameCount = 0;
						enemyBullets.clear();
						playerBullets.clear();
						enemies.clear();
						System.gc();

						if (wave > 0 && wave % 9 == 0) {
							++bulletLevel;
							nextRound();
						}
					}

					// Running out the 60-second clock kills the ship just as a hit does.
					timer = System.currentTimeMillis() - startTime;

					if (timer >= 60000L) {
						phase = 2;
						explosionFrame = 0;
						playHitEffects();
						weaponLevel = 0;
						frameCount = 0;
						enemyBullets.clear();
						playerBullets.clear();
						System.gc();
					}

					break;
				case 2:
					// explosionFrame advances every 4 frames and stops at 9, the last deathFrames
					// entry. After 40 frames a life is spent. With 3 lives, the first two deaths
					// leave 2 then 1 and return to phase 0 with enemies reset. The third death
					// goes to phase 4 with lives 0.
					++frameCount;

					if (frameCount % 4 == 0)
						++explosionFrame;

					if (explosionFrame > 9)
						explosionFrame = 9;

					updateStars();

					if (frameCount >= 40) {
						if (lives > 1) {
							--lives;
							frameCount = 0;
							weaponLevel = 0;
							resetEnemies();
							phase = 0;
						} else {
							lives = 0;
							frameCount = 0;
							phase = 4;
						}
					}

					break;
				case 3:
					// Turns remaining time into score: each frame adds 1000 ms and 100 points
					// until the clock reaches 60000. A wave cleared at 45000 ms tallies for 15
					// frames and earns 1500 points.
					timer += 1000L;
					score += 100;

					if (timer >= 60000L) {
						frameCount = 0;

						// wave advances in both branches; only below 9 is a new boss column picked
						// and an ad shown on every third wave.
						if (wave < 9) {
							++wave;
							phase = 0;
							bossX = bossXPositions[randomInRange(1, 4)];

							if (wave % 3 == 0)
								showAd();
						} else {
							++wave;
							phase = 0;
						}
					}

					break;
				case 4:
					// The end screen stays for 40 frames before onGameOver runs.
					++frameCount;
					updateStars();

					if (frameCount >= 40) {
						gameEnded = true;
						onGameOver();
					}

					break;
				default:
					break;
			}

			// keep the frame counter below 1024
			frameCount -= ((frameCount >> 10) << 10);
		}
	}

	/**
	 * Puts every enemy back at its start point after a lost life. aimTimer 0 makes moveEnemies
	 * re-pick enemies on the next play frame.
	 */
	public void resetEnemies() {
		aimTimer = 0;

		ListNode p = enemies.head;

		while (p.next != null) {
			p = p.next;
			Enemy e = (Enemy) p;
			e.x = e.startX;
			e.y = e.startY;
		}
	}

	public void spawnBullets() {
		if (fireRequested) {
			// weaponLevel 0 fires one centre shot, 1 fires two shots 8 pixels to either side, and
			// 2 or more fires all three.
			if (weaponLevel == 0) {
				playerBullets.add(new Bullet(playerX, playerY - 4, 0, this, playerBullets, 10));
			} else if (weaponLevel == 1) {
				playerBullets.add(new Bullet(playerX - 8, playerY, 0, this, playerBullets, 10));
				playerBullets.add(new Bullet(playerX + 8, playerY, 0, this, playerBullets, 10));
			} else {
				playerBullets.add(new Bullet(playerX, playerY - 4, 0, this, playerBullets, 10));
				playerBullets.add(new Bullet(playerX - 8, playerY, 0, this, playerBullets, 10));
				playerBullets.add(new Bullet(playerX + 8, playerY, 0, this, playerBullets, 10));
			}
		}

		// Enemies fire every (80 - level * 2) frames, 78 at level 1. The shooter count is level,
		// halved when above 3, so level 5 gives 2.
		if (frameCount % (80 - level * 2) == 0) {
			// Half the time, only enemies within 10 pixels of the player's x fire, from playerX +
			// 20. Otherwise each on-screen enemy has an even chance to fire from its own x + 20.
			// Shots get kind 0 or 1 and a last argument of 3..11.
			if (Math.abs(random.nextInt() % 2) == 0) {
				int count = level;

				if (count > 3)
					count >>= 1;

				ListNode p = enemies.head;

				while (p.next != null) {
					p = p.next;
					Enemy e = (Enemy) p;

					if (e == null)
						continue;

					if (Math.abs(e.x - playerX) < 10) {
						int rand = Math.abs(random.nextInt());
						enemyBullets.add(new Bullet(playerX + 20, e.y, rand % 2, this, playerBullets, randomInRange(3, 12)));

						if (--count <= 0)
							break;
					}
				}
			} else {
				int count = level;

				if (count > 3)
					count >>= 1;

				ListNode p = enemies.head;

				while (p.next != null) {
					p = p.next;
					Enemy e = (Enemy) p;

					if (e == null)
						continue;

					if (Math.abs(random.nextInt() % 2) == 0 && e.x > 0 && e.x < gameWidth) {
						enemyBullets.add(new Bullet(e.x + 20, e.y, Math.abs(random.nextInt()) % 2, this, playerBullets, randomInRange(3, 12)));

						if (--count <= 0)
							break;
					}
				}
			}
		}

		// Every 256 frames a pickup of kind 2 or 3 enters at y = -20 and a random x from 0 to 609.
		// 256 divides 1024, so this happens four times per frame-counter cycle.
		if (frameCount % 256 == 0) {
			int rand = Math.abs(random.nextInt());
			enemyBullets.add(new Bullet(rand % (gameWidth - 30), -20, 2 + rand % 2, this, playerBullets, randomInRange(3, 12)));
		}
	}

	/**
	 * Restarts the play clock; clearing inputPending stops onIdle from moving the ship until a new
	 * press.
	 */
	public void resetTimer() {
		inputPending = false;
		startTime = System.currentTimeMillis();
		timer = 0L;
	}

	/**
	 * Fills enemies with the formation for the given wave number; other numbers add nothing. Each
	 * formation starts some enemies off-screen at negative x or y.
	 */
	public void spawnWave(int pattern) {
		aimTimer = 0;

		switch (pattern) {
			// Three rows of 6, 5 and 6 enemies, 75 apart, with the middle row shifted right 30,
			// starting at x = -425: 17 enemies.
			case 0:
				for (int i = 0; i <= 2; ++i)
					for (int j = 0; j < 6 - (i % 2); ++j)
						enemies.add(
								new Enemy(
										-425 + j * 75 + (i % 2) * 30,
										32 + i * 30,
										pattern,
										this,
										enemies,
										bulletLevel));

				break;
			case 1:
				for (int i = 0; i <= 2; ++i)
					for (int j = 0; j < 7; ++j) {
						// Columns 2 and 4 are skipped, leaving 5 per row and 15 in all.
						if (j != 4 && j != 2)
							enemies.add(
									new Enemy(
											(-400 + j * 65),
											32 + i * 30,
											pattern,
											this,
											enemies,
											bulletLevel));
					}

				break;
			case 2:
				for (int i = 0; i <= 2; ++i)
					for (int j = 0; j < 5; ++j)
						enemies.add(
								new Enemy(
										90 + j * 90 - (i % 2) * 30,
										-50 + i * 40,
										pattern,
										this,
										enemies,
										bulletLevel));

				break;
			case 3:
				// Rows of 6, 5 and 4, each shifted 50 to the right, form a triangle of 15.
				for (int i = 0; i <= 2; ++i)
					for (int j = 0; j < 6 - i; ++j)
						enemies.add(
								new Enemy(
										90 + j * 90 + i * 50,
										-50 + i * 40,
										pattern,
										this,
										enemies,
										bulletLevel));

				break;
			case 4:
				for (int i = 0; i <= 2; ++i)
					for (int j = 0; j < 7; ++j)
						if (j != 4 && j != 2)
							enemies.add(
									new Enemy(
											(90 + j * 65),
											-50 + i * 50,
											pattern,
											this,
											enemies,
											bulletLevel));

				break;
			case 5:
				int count = 0;

				// Row 0 steps j by 2 (5 enemies) and row 1 by 1 (10 enemies), 15 in all.
				for (int i = 0; i < 2; ++i)
					for (int j = 0; j < 10; j += (2 - i)) {
						enemies.add(
								new Enemy(
										50 + j * 60 - (i % 2) * 38,
										-50 + i * 40,
										pattern,
										this,
										enemies,
										bulletLevel));
						++count;
					}

				break;
			case 6:
				for (int i = 0; i < 2; ++i)
					for (int j = 0; j < 10; ++j) {
						// j >> 1 of 1 or 3 skips j = 2, 3, 6 and 7, leaving six per row. The third
						// argument 1 + (j >> 2) gives 1, 2 and 3 for the three column pairs.
						if (j >> 1 != 1 && (j >> 1) != 3) {
							enemies.add(
									new Enemy(
											(-20) + j * 62,
											-50 + i * 65,
											1 + (j >> 2),
											this,
											enemies,
											bulletLevel));
						}
					}

				// Three more enemies at x = 15, 255 and 495 bring the total to 15.
				for (int i = 0; i < 3; ++i)
					enemies.add(
							new Enemy(
									(15) + i * 240,
									-23, i + 1, this, enemies, bulletLevel));

				break;
			case 7:
				// Patterns 7 to 9 are three groups of three in front and two behind, 15 enemies.
				// Each group has its own third argument.
				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(-10) + i * 60,
									-40, 1, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										10 + i * 60,
										0, 1, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									190 + i * 60,
									-40, 3, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										218 + i * 60,
										0, 3, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(380) + i * 60,
									-40, 5, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										398 + i * 60,
										0, 5, this, enemies, bulletLevel));
				}

				break;

			case 8:
				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(-40) + i * 60,
									-40, 3, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										-10 + i * 60,
										0, 3, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									190 + i * 60,
									-40, 1, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										218 + i * 60,
										0, 1, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(380) + i * 60,
									-40, 0, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										398 + i * 60,
										0, 0, this, enemies, bulletLevel));
				}

				break;
			case 9:
				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(-40) + i * 60,
									-40, 7, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										-20 + i * 60,
										0, 7, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									190 + i * 60,
									-40, 8, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										218 + i * 60,
										0, 8, this, enemies, bulletLevel));
				}

				for (int i = 0; i < 3; ++i) {
					enemies.add(
							new Enemy(
									(380) + i * 60,
									-40, 9, this, enemies, bulletLevel));

					if (i != 2)
						enemies.add(
								new Enemy(
										398 + i * 60,
										0, 9, this, enemies, bulletLevel));
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Only advances player bullets; their hits are tested in checkPlayerBulletHits.
	 */
	public void updatePlayerBullets() {
		ListNode p = playerBullets.head;

		while (p.next != null) {
			p = p.next;

			Bullet b = (Bullet) p;
			b.update();
		}
	}

	/**
	 * Advances each enemy shot and pickup, then tests it against the player. Kind 1 kills the
	 * ship; kinds 2 and 3 are pickups that raise weaponLevel. Exceptions are printed and end the
	 * walk.
	 */
	public void checkEnemyBulletHits() {
		try {
			ListNode p = enemyBullets.head;

			while (p.next != null) {
				p = p.next;
				Bullet b = (Bullet) p;
				b.update();

				if (b.kind == 1) {
					// Shot hit box around the player, all bounds open: x from playerX - 29 to
					// playerX + 33, y from playerY - 10 to playerY + 58.
					if (b.x > playerX - 29 && b.x < playerX + 33 && b.y > playerY - 10 && b.y < playerY + 58) {

						// n.next is the current shot, removed through its predecessor before the
						// lists are cleared and the method returns.
						ListNode n = p.prev;

						if (n.next != null)
							n.next.unlink();

						phase = 2;
						explosionFrame = 0;
						playHitEffects();
						weaponLevel = 0;
						frameCount = 0;
						aimTimer = 0;
						enemyBullets.clear();
						playerBullets.clear();
						System.gc();

						return;
					}
				} else if (b.kind == 2) {
					if (b.x + 38 > playerX && b.x < playerX + 30 && b.y + 31 > playerY && b.y < playerY + 10) {

						// p steps back to the predecessor, so the walk resumes at the node after
						// the removed pickup.
						p = p.prev;

						if (p.next != null)
							p.next.unlink();

						playerBullets.clear();

						// Each pickup raises the weapon by one, capped at 3; spawnBullets treats 2
						// and 3 alike.
						weaponLevel++;
						showUpgrade = true;

						if (weaponLevel > 2)
							weaponLevel = 3;
					}
				} else if (b.kind == 3) {
					if (b.x + 38 > playerX && b.x < playerX + 30 && b.y + 31 > playerY && b.y < playerY + 10) {

						ListNode n = p.prev;

						if (n.next != null)
							n.next.unlink();

						playerBullets.clear();

						weaponLevel++;
						showUpgrade = true;

						if (weaponLevel > 2)
							weaponLevel = 3;

						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void moveEnemies() {
		int[] values;

		// Picks level + 2 random list positions, repeats allowed, so enemies.size must be
		// positive. Each enemy at a chosen position gets timer = aimTimer + random 0..(limit -
		// offset - 1). On wave 0's first frame, aimTimer is already 4, so timers fall in 4..387.
		if (aimTimer == 0 || aimTimer == patternLimits[wave]) {
			values = new int[level + 2];

			for (int i = level + 1; i >= 0; --i) {
				values[i] = Math.abs(random.nextInt() % enemies.size);
			}

			int index = 0;
			aimTimer += 4;

			ListNode p = enemies.head;

			while (p.next != null) {
				p = p.next;
				Enemy e = (Enemy) p;
				e.update(wave);

				// Ram test: a 28x20 box centred on the player against the enemy's box from
				// enemySizes.
				if (playerX + 14 > e.x && playerX - 14 < e.x + enemySizes[e.kind][0] && playerY + 10 > e.y && playerY - 10 < e.y + enemySizes[e.kind][1]) {
					// p.prev.next is p itself, so the ramming enemy is removed before the death
					// phase starts.
					p.prev.next.unlink();
					playHitEffects();
					phase = 2;
					explosionFrame = 0;
					frameCount = 0;
					weaponLevel = 0;
					aimTimer = 0;
					enemyBullets.clear();
					playerBullets.clear();

					break;
				}

				for (int i = level + 1; i >= 0; --i) {
					if (index == values[i]) {
						e.timer = aimTimer + Math.abs(random.nextInt() % (patternLimits[wave] - patternOffsets[wave]));
					}
				}

				++index;
			}

		} else {
			aimTimer += 4;

			ListNode p = enemies.head;

			while (p.next != null) {
				p = p.next;
				Enemy e = (Enemy) p;
				e.update(wave);

				if (playerX + 14 > e.x && playerX - 14 < e.x + enemySizes[e.kind][0] && playerY + 10 > e.y && playerY - 10 < e.y + enemySizes[e.kind][1]) {
					p.prev.next.unlink();
					playHitEffects();
					phase = 2;
					explosionFrame = 0;
					frameCount = 0;
					weaponLevel = 0;
					aimTimer = 0;
					enemyBullets.clear();
					playerBullets.clear();

					break;
				}
			}
		}
	}

	public void checkPlayerBulletHits() {
		ListNode p = playerBullets.head;

		while (p.next != null) {
			p = p.next;

			Bullet b = (Bullet) p;
			ListNode e = enemies.head;

			while (e.next != null) {
				e = e.next;

				Enemy cEnemy = (Enemy) e;

				// A bullet counts only inside the enemy box widened 8 pixels upward and below y =
				// 0. It hits at most one target, is removed, and the walk resumes from its
				// predecessor.
				if (b.x > cEnemy.x && b.x < cEnemy.x + enemySizes[cEnemy.kind][0] && b.y >= cEnemy.y - 8 && b.y < cEnemy.y + enemySizes[cEnemy.kind][1] && b.y > 0) {
					if (cEnemy.lifetime > 1) {
						cEnemy.lifetime--;
						p = p.prev;
						p.next.unlink();
					} else {
						cEnemy.lifetime--;
						p = p.prev;
						p.next.unlink();

						// A kill scores 10 * (1 + wave), 30 points on wave 2. Setting counter to 1
						// starts the explosion in drawEnemies.
						if (cEnemy.lifetime == 0) {
							score += 10 * (1 + wave);
							playBombSound();
							cEnemy.counter = 1;
						}
					}

					break;
				}

				// The boss test sits inside the enemy loop. Two hits destroy the boss for 20 * (1
				// + wave) points, and health goes back to 2 for the next one.
				if (b.x > bossX && b.x < bossX + 95 && b.y > bossY && b.y < bossY + 42 && bossAlive) {
					if (bossHealth > 1) {
						bossHealth--;
					} else {
						score += 20 * (1 + wave);
						bossFlash = 0;
						bossExploding = true;
						bossHealth = 2;
						bossAlive = false;
					}

					p = p.prev;
					p.next.unlink();

					break;
				}
			}
		}

		// The boss touching a 55x55 box at the player's position kills the ship and parks the boss
		// above the screen.
		if (rectsIntersect(bossX, bossY, 95, 42, playerX, playerY, 55, 55) && bossAlive) {
			phase = 2;
			explosionFrame = 0;
			playHitEffects();
			weaponLevel = 0;
			frameCount = 0;
			aimTimer = 0;
			enemyBullets.clear();
			playerBullets.clear();
			System.gc();
			bossY = -150;
			bossHealth = 2;
			bossAlive = false;
		}
	}

	/**
	 * Open-interval overlap test, so rectangles that only share an edge do not intersect.
	 */
	public boolean rectsIntersect(int x, int y, int width, int height,
								  int rX, int rY, int rWidth, int rHeight) {
		return (x + width > rX && x < rX + rWidth && y + height > rY && y < rY + rHeight);
	}

	/**
	 * Called each play frame; moves the ship by moveDirection while a key is held.
	 */
	public void onIdle() {
		if (inputPending)
			movePlayer(moveDirection, 0);
	}

	/**
	 * A press while paused only resumes. Otherwise codes map to left, fire/start and right. 2, 5
	 * and 8 equal the Canvas LEFT, RIGHT and FIRE game actions, and 52, 53, 54 the '4', '5', '6'
	 * key codes.
	 */
	public void onKeyPressed(int keyCode) {
		if (paused) {
			paused = false;
			return;
		}

		inputPending = true;

		switch (keyCode) {
			case -3:
			case 2:
			case 52:
				moveDirection = -4;
				break;
			case -5:
			case 8:
			case 53:
				// Fire matters only in phase 0, where it starts play; in phase 1 shooting comes
				// from pointer releases.
				if (phase == 0) {
					if (enemies.head.next == null)
						spawnWave(wave);

					phase = 1;
					frameCount = 0;
					resetTimer();
				}

				break;
			case -4:
			case 5:
			case 54:
				moveDirection = 4;
			default:
		}
	}

	/**
	 * Advances each twinkle phase modulo 16 and moves each star down 12 pixels, wrapping to the
	 * top once it passes 360.
	 */
	public void updateStars() {
		for (int i = 15; i >= 0; --i) {
			++stars[i][2];
			stars[i][2] -= ((stars[i][2] >> 4) << 4);
			stars[i][1] += 12;

			if (stars[i][1] > gameHeight) {
				stars[i][1] = 0;
			}
		}
	}

	public void onKeyReleased(int keyCode) {
		inputPending = false;
	}

	public void onKeyHeld(int keyCode) {
		onKeyPressed(keyCode);
	}

	/**
	 * Records where the drag starts so onPointerDragged can compute deltas.
	 */
	protected void onPointerPressed(int x, int y) {
		homeButton.press(x, y);
		inputPending = true;
		lastPointerY = y;
		lastPointerX = x;
	}

	/**
	 * In phase 1, lifting the pointer requests one volley, but only once the previous fire cycle
	 * has finished and holdTicks is back at 0.
	 */
	protected void onPointerReleased(int x, int y) {
		inputPending = false;

		if (homeButton.release(x, y))
			pause();

		switch (phase) {
			case 1:
				if (holdTicks == 0)
					fireRequested = true;

				break;
			default:
				break;
		}
	}

	protected void onPointerDragged(int x, int y) {
		// Acts on even ticks only. lastPointerX is updated only when a move is made, so motion on
		// skipped ticks adds into the next delta.
		if (tick % 2 == 0) {
			if (phase == 1) {
				movePlayer(x - lastPointerX, y - lastPointerY);
				lastPointerX = x;
				lastPointerY = y;
			}
		}
	}

	/**
	 * Clamps before moving. x below 15 snaps to 15, and x past 589 (x + 51 > 640) snaps to 589.
	 * Only otherwise is dx applied, so a step can overshoot until the next call pulls it back.
	 */
	void movePlayer(int dx, int dy) {
		if (playerX < 15)
			playerX = 15;
		else if (playerX + 51 > gameWidth)
			playerX = 589;
		else
			playerX += dx;
	}

	public void paint(Graphics graphics) {
		graphics.setColor(0x000c28);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setClip(0, 0, gameWidth, gameHeight);

		if (!hidden) {
			for (int i = 15; i >= 0; --i) {
				// Brightness follows the distance of the twinkle phase from 8. Phase 3 gives 5 and
				// colour (155, 205, 220); phase 8 gives the darkest, (55, 130, 170).
				int index = Math.abs(stars[i][2] - 8);
				graphics.setColor(55 + index * 20, 130 + index * 15, 170 + index * 10);
				graphics.fillArc(stars[i][0], stars[i][1], 2, 2, 0, 360);
			}

			if (showUpgrade)
				graphics.drawImage(upgradeImage, 320 - (upgradeImage.getWidth() >> 1), upgradeY, Graphics.TOP | Graphics.LEFT);

			switch (phase) {
				case 0:
					graphics.drawImage(playerImage, playerX, playerY, Graphics.VCENTER | Graphics.HCENTER);

					// Clips to one 80x62 cell so only the current planeFrames image shows.
					graphics.setClip(playerX - 41, playerY - 39, 80, 62);
					graphics.drawImage(planeFrames[playerFrame], playerX - 41, playerY - 39, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					drawScore(score, graphics, gameWidth - 125 - 13, 11);

					break;
				case 1:
					drawPlayerBullets(graphics);
					drawEnemyBullets(graphics);
					drawEnemies(graphics);

					if (bossAlive) {
						if (bossHealth > 0) {
							if (bossHealth == 2) {
								graphics.drawImage(bossImage, bossX, bossY, Graphics.TOP | Graphics.LEFT);
							} else {
								graphics.drawImage(bossHitImage, bossX, bossY, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else if (bossExploding) {
						graphics.drawImage(explosionFrames[bossFlash], bossX + 15, bossY - 23, Graphics.TOP | Graphics.LEFT);
					}

					graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);

					graphics.drawImage(playerImage, playerX, playerY, Graphics.VCENTER | Graphics.HCENTER);

					graphics.setColor(0x7bc226);
					// The time bar is revealed left to right: after 30 s the clip is 30000 / 375 =
					// 80 pixels wide.
					graphics.setClip(257, 11, (int) (timer / 375L), 16);
					graphics.drawImage(timeImage, 257, 11, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					drawScore(score, graphics, gameWidth - 125 - 13, 11);

					break;
				case 2:
					if (frameCount < 6)
						graphics.drawImage(playerImage, playerX, playerY, Graphics.VCENTER | Graphics.HCENTER);

					graphics.drawImage(deathFrames[explosionFrame], playerX, playerY, Graphics.VCENTER | Graphics.HCENTER);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					drawScore(score, graphics, gameWidth - 125 - 13, 11);

					break;
				case 3:
					graphics.drawImage(playerImage, playerX, playerY, Graphics.VCENTER | Graphics.HCENTER);
					graphics.setColor(0x7bc226);
					graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(256, 11, (int) (timer / 375L), 16);
					graphics.drawImage(timeImage, 256, 11, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0x0000ff);
					graphics.setClip(0, 0, screenWidth, screenHeight);

					drawScore(score, graphics, gameWidth - 125 - 13, 11);

					break;
				case 4:
					graphics.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0xffffff);

					if (lives == 0) {
						graphics.drawImage(gameOverImage, (gameWidth - gameOverImage.getWidth()) >> 1, (gameHeight >> 1) - 30, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(loseImage, (gameWidth - loseImage.getWidth()) >> 1, (gameHeight >> 1) + 30, Graphics.TOP | Graphics.LEFT);
					} else {
						graphics.drawImage(wonImage, (gameWidth - wonImage.getWidth()) >> 1, (gameHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);

					drawScore(score, graphics, gameWidth - 125 - 13, 11);

					break;
				default:
					break;
			}

			if (paused) {
				graphics.setColor(0xffffff);

				graphics.drawString("Press any key to continue", gameWidth >> 1, gameHeight >> 1,
						Graphics.HCENTER | Graphics.BASELINE);
			}

			// Lives are drawn 30 pixels apart from x = 72.
			for (int i = 0; i < lives; ++i)
				graphics.drawImage(lifeIcon, 72 + i * 30, 12, Graphics.TOP | Graphics.LEFT);

			homeButton.paint(graphics);
		}
	}
	public void drawPlayerBullets(Graphics graphics) {
		ListNode p = playerBullets.head;

		while (p.next != null) {
			p = p.next;
			Bullet b = ((Bullet) p);

			graphics.drawImage(bulletImage, b.x, b.y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawEnemyBullets(Graphics graphics) {
		ListNode p = enemyBullets.head;

		while (p.next != null) {
			p = p.next;
			Bullet b = (Bullet) p;

			// Kind 1 uses the shot sprite. Kinds 2 and 3 animate with bonusFrame, which update
			// cycles through 0..6.
			if (b.kind == 1) {
				graphics.drawImage(enemyBulletImage, b.x, b.y, Graphics.TOP | Graphics.LEFT);
			} else if (b.kind == 2) {
				graphics.drawImage(bonus2Frames[bonusFrame], b.x, b.y, Graphics.TOP | Graphics.LEFT);
			} else if (b.kind == 3) {
				graphics.drawImage(bonus1Frames[bonusFrame], b.x, b.y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws digits from numberImage, a strip of 12-pixel glyphs with digit d at x = d * 12. Each
	 * digit clips a 12x17 window and shifts the strip left by d * 12.
	 */
	public void drawScore(int score, Graphics graphics, int scoreX, int scoreY) {
		int temp = score;

		// Zero or a negative score shows just the first glyph, the zero.
		if (score <= 0) {
			graphics.setClip(scoreX + 11, scoreY, 12, 20);
			graphics.drawImage(numberImage, scoreX + 12, scoreY, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);

			return;
		}

		int value;

		// move to the right end of the number, then draw digits right to left
		do {
			scoreX += 12;
			temp /= 10;
		}
		while (temp > 0);

		// For 305 the first loop moved scoreX right by 36, so 5 is drawn at +36, 0 at +24 and 3 at
		// +12.
		do {
			value = score % 10;
			graphics.setClip(scoreX, scoreY, 12, 17);
			graphics.drawImage(numberImage, scoreX - (value * 12), scoreY, Graphics.TOP | Graphics.LEFT);
			scoreX -= 12;
			score /= 10;
		}
		while (score != 0);

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * An enemy uses its normal sprite while lifetime equals bulletLevel and its hit sprite
	 * otherwise. Once counter is set, explosion frames 1..7 are drawn over it, and the sprite
	 * itself hides from counter 3.
	 */
	public void drawEnemies(Graphics graphics) {
		ListNode p = enemies.head;

		while (p.next != null) {
			p = p.next;

			Enemy e = (Enemy) p;

			if (e.counter < 3 && e.lifetime > 0) {
				if (e.lifetime == bulletLevel) {
					graphics.drawImage(enemyImages[e.kind], e.x, e.y, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(enemyHitImages[e.kind], e.x, e.y, Graphics.TOP | Graphics.LEFT);
				}
			}

			if (e.counter > 0 && e.counter < 8) {
				graphics.drawImage(explosionFrames[e.counter], e.x - 10, e.y - 15, Graphics.TOP | Graphics.LEFT);
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * Plays the kill sound only when settings[0] is 1, starting bomb1Player unless it is already
	 * playing. Exceptions are ignored.
	 */
	public void playBombSound() {
		if (shooting.settings[0] == 1) {
			try {
				if (bomb1Player == null) {
					bomb1Stream = getClass().getResourceAsStream("/bomb1.wav");
					bomb1Player = Manager.createPlayer(bomb1Stream, "audio/X-wav");
					bomb1Player.start();
				} else {
					if (bomb1Player.getState() != Player.STARTED) {
						bomb1Player.start();
					}
				}

				if (bombPlayer != null) {
					if (bombPlayer.getState() == Player.STARTED) {
						bombPlayer.stop();
					}
					bombPlayer.close();
				}

				// bombPlayer is closed and dropped after being stopped, so playHitEffects builds a
				// new one next time.
				bombStream = null;
				bombPlayer = null;

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Restarts bombPlayer from the start, rebuilding it when playBombSound has dropped it, then
	 * vibrates. Vibration runs even with sound off.
	 */
	public void playHitEffects() {
		if (shooting.settings[0] == 1) {
			try {
				if (bombPlayer == null) {
					bombStream = getClass().getResourceAsStream("/bomb.wav");
					bombPlayer = Manager.createPlayer(bombStream, "audio/X-wav");
				}

				if (bombPlayer.getState() == Player.STARTED) {
					bombPlayer.stop();
				}

				bombPlayer.start();
			} catch (Exception e) {
			}
		}

		vibrate();
	}

	/**
	 * Vibrates for 500 ms only when settings[1] is 1.
	 */
	public void vibrate() {
		if (shooting.settings[1] == 1) {
			shooting.display.vibrate(500);
		}
	}

	/**
	 * Empties all three lists; any exception is ignored.
	 */
	public void clearAll() {
		try {
			playerBullets.clear();
			enemies.clear();
			enemyBullets.clear();
			System.gc();
		} catch (Exception e) {
		}
	}

}
