/*
 * MIDlet entry point that owns the display, the lazily created GameCanvas and the two-byte
 * settings array shared with the menu. startApp and showExitAd each open an AdBanner with the same
 * parameters except showAt, start or end. loadSettings and saveSettings keep settings in record 1
 * of the SETTING record store, and every store error is swallowed.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Shooting extends MIDlet implements GameNavigator {

    public Display display = null;
    public GameCanvas canvas;
    public RecordStore recordStore;
    public int screenWidth=0;
    public int screenHeight=0;
    /**
     * settings[0] is sound and settings[1] vibrate, each 0 or 1, as the menu toggles use them.
     */
    public byte settings[] = new byte[2];
    public Displayable returnScreen;

    public Shooting() {

    }

    public void initDisplay() {
        try {
            display = Display.getDisplay(this);
        } catch (Exception ex) {
        }
    }

    public void showReturnScreen() {
        Display.getDisplay(this).setCurrent(returnScreen);
    }

    public void showCanvas() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        display.setCurrent(canvas);
    }

    public void startApp() {
        Hashtable adc;
        adc = new Hashtable();
        adc.put("adTitle", "");
        adc.put("appId", "YOUR_APP_ID");
        adc.put("categoryId", "30");
        adc.put("viewMandatory", "true");
        adc.put("showAt", "start");
        new AdBanner(this, adc);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void showExitAd() {

        Hashtable adc;
        //create and display an advertise banner at the end of game
        adc = new Hashtable();
        adc.put("adTitle", "");
        adc.put("appId", "YOUR_APP_ID");
        adc.put("categoryId", "30");
        adc.put("viewMandatory", "true");
        adc.put("showAt", "end");
        new AdBanner(this, adc);
    }

    public void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("SETTING", true);
            if (recordStore.getNumRecords() == 0) {

                // First run writes 1,1 (both on); the first record added to a new store gets ID 1,
                // which getRecord and setRecord later address.
                byte temp[] = {1,1};

                recordStore.addRecord(temp, 0, settings.length);

                settings[0]=1;
                settings[1]=1;
            } else {

                // Replaces the array with the stored bytes instead of copying into it.
                settings = recordStore.getRecord(1);
            }
        } catch (Exception ex) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    public void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("SETTING", true);
            // setRecord needs record 1 to exist, so loadSettings must have run first;
            // SplashScreen.loadScreens calls it.
            recordStore.setRecord(1, settings, 0, settings.length);
        } catch (Exception ex) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
