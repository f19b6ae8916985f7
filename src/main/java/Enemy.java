/*
 * An enemy in a NodeList that moves along a per-level path driven by the shared game.aimTimer and
 * fires one bullet when that timer passes its own timer mark. update is called with the level each
 * tick; while counter is 0 the enemy moves and may shoot, and once counter is nonzero it counts up
 * to 5 and then unlinks itself from its list.
 */
import java.util.Random;

public class Enemy extends ListNode {

    public byte kind;
    public int startX;
    public int startY;
    public int x;
    public int y;
    public int timer = -1; // fire a shot once game.aimTimer passes this value, -1 when none is due
    public GameScreen game;
    public int counter = 0;
    int lifetime;
    Random random = new Random();

    public Enemy(int x, int y, int kind, GameScreen game, NodeList list, int lifetime) {
        super(list);
        this.kind = (byte) kind;
        this.x = x;
        this.y = y;

        startX = x;
        startY = y;

        this.lifetime = lifetime;

        this.game = game;
    }

    public void update(int level) {
        if (counter == 0) {
            switch (level) {
                case 0:
                    // Level 0 wraps the shared timer at 1020 and places the enemy that many pixels
                    // right of its start, e.g. timer 300 puts it at startX + 300.
                    game.aimTimer = game.aimTimer % (34 * 30);
                    x = startX + game.aimTimer;
                    y = startY;

                    break;

                case 1:
                    game.aimTimer = game.aimTimer % (33 * 30);
                    x = startX + game.aimTimer;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // Levels 2 to 9 loop a path: right 3 per tick below 80, down 4 until 100, left
                    // 3 until 180, down 4 until 200, then the timer resets. Leaving the right or
                    // bottom edge wraps the enemy to -360 or -50.
                    game.aimTimer = game.aimTimer % (26 * 20);

                    if (game.aimTimer < 80) {
                        x += 3;
                    } else if (game.aimTimer < 100) {
                        y += 4;
                    } else if (game.aimTimer < 180) {
                        x -= 3;
                    } else if (game.aimTimer < 200) {
                        y += 4;
                    } else {
                        game.aimTimer = 0;
                    }

                    if (x >= game.gameWidth) {
                        x = -360;
                    }

                    if (y >= game.gameHeight) {
                        y = -50;
                    }

                    break;

            }



            // check if shot is due
            if (timer != -1 && game.aimTimer > timer) {

                if (x > 0 && x < game.gameWidth) {
                    game.enemyBullets.add(new Bullet(x + 5,
                            y, 1, game, game.enemyBullets,
                            randomBetween(3, 12)));
                }

                // Cleared even when the enemy was off screen, so a missed shot is not retried.
                timer = -1;
            }
        } else if (counter < 5) {

            counter++;
        } else {

            // remove enemy from list
            unlink();
        }
    }

    public int randomBetween(int min, int max) {
        // The result runs from min to max - 1; randomBetween(3, 12) yields 3 to 11.
        return min + Math.abs(random.nextInt()) % (max - min);

    }
}
