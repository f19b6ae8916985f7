/*
 * Startup screen driven by update and paint each frame: a logo on white for the first 25 frames,
 * then the splash image, and after frame 50 it frees both images, builds the menu and game screens
 * and asks the canvas to show the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {

    public Shooting shooting;
    public Image logoImage;
    public Image splashImage;
    public int frameCount;
    public int width = 640;
    public int height = 360;

    public SplashScreen(Shooting shooting) {
        this.shooting = shooting;
        try {
            logoImage = Image.createImage("/logo.png");
            splashImage = Image.createImage("/splash.png");
        } catch (Exception exception) {
        }
    }

    public void update() {
        frameCount++;
        // The switch happens on the 51st call to update.
        if (frameCount > 50) {
            logoImage = null;
            splashImage = null;
            System.gc();
            loadScreens();
            shooting.canvas.showMenu(false);
        }
    }

    public void handleKey(int key) {
    }

    public void paint(Graphics g) {
        try {
            if (frameCount < 25) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, width, height);
                g.drawImage(logoImage, (width >> 1), (height >> 1),
                        Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(splashImage, (width >> 1), (height >> 1),
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void loadScreens() {
        // The shooting size is set to 640x360 before MenuScreen is built, because its constructor
        // centres its layout on these values.
        shooting.screenHeight = this.height;
        shooting.screenWidth = this.width;
        shooting.canvas.menuScreen = new MenuScreen(shooting);
        shooting.canvas.gameScreen = new GameScreen(shooting);
        shooting.loadSettings();
    }
}
