/**
 * Kind 0 is the player's shot and rises; kind 1 is an enemy shot and kinds 2 and 3 are pickups,
 * which fall. speed is in pixels per update.
 */
public class Bullet extends ListNode {

    public int x;
    public int y;
    public int kind;
    public int speed;

    public Bullet(int x, int y, int kind, GameScreen game, NodeList list, int speed) {
        super(list);
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.speed = speed;
    }

    public void update() {
        // A bullet leaves its list once it has passed the edge it moves toward. A falling one
        // leaves below y 380, past the player's hit box (which ends at 373), so a bullet that hits
        // is still linked when the hit check reads its prev.
        if (kind == 0) {
            y -= speed;
            if (y < -10) {
                unlink();
            }
        } else {
            y += speed;
            if (y > 380) {
                unlink();
            }
        }
    }
}
