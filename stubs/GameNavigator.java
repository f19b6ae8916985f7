/**
 * Stand-in for the ad service's callback interface: the screens it hands back to once an ad is
 * done.
 */
public interface GameNavigator {

    public void initDisplay();

    public void showCanvas();

    public void showReturnScreen();
}
