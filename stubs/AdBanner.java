import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the third-party ad service. It shows no ad and calls back at once: "start" sets up
 * the display and shows the canvas, "mid" shows the return screen and "end" ends the MIDlet.
 */
public class AdBanner {

    public AdBanner(MIDlet midlet, Hashtable settings) {
        GameNavigator navigator = (GameNavigator) midlet;
        String showAt = (String) settings.get("showAt");
        if ("start".equals(showAt)) {
            navigator.initDisplay();
            navigator.showCanvas();
        } else if ("mid".equals(showAt)) {
            navigator.showReturnScreen();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}
