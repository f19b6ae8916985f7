/*
 * Menu system with four states on a 640x360 layout: 0 main menu, 1 options with sound and vibrate
 * toggles, 2 help and 3 about. Keys move selectedIndex or selectedOption and activate them;
 * touches go through the Button press/release pair, with handlePress recording which button was
 * hit and handleRelease acting on it. enter loads images and buttons when bgImage is null, then
 * returns to the main menu, and activateSelection hands control to the game canvas or the exit ad.
 * Toggles write shooting.settings, which are saved when options are left.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    public Shooting shooting;
    Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Relies on bigFont being initialised first, which holds because field initialisers run in
     * declaration order.
     */
    int fontHeight = bigFont.getHeight();
    public boolean inGame;
    public int state;
    public Thread thread;
    public Image bgImage;
    public Image spareImageA;
    public Image spareImageB;
    public Image aboutImage;
    public Image logoImage;
    public int screenWidth;
    public int screenHeight;
    public boolean exiting;
    public int offsetX;
    public int offsetY;
    /**
     * Main menu row: 0 continue, 1 new game, 2 options, 3 help, 4 about, 5 exit; row 0 is offered
     * only in game.
     */
    public int selectedIndex;
    /**
     * Options row: 0 sound, 1 vibrate; also used as the index into shooting.settings.
     */
    public int selectedOption;
    public int itemCount;
    public int menuY;
    Button newGameButton;
    Button continueButton;
    Button optionsButton;
    Button aboutButton;
    Button helpButton;
    Button soundOffButton;
    Button soundOnButton;
    Button vibrateOffButton;
    Button vibrateOnButton;
    Button exitButton;
    Button homeButton;
    Image bottomImage;
    Image topImage;
    Image middleImage;
    Image helpBgImage;
    Image helpTextImage;
    Image optionsTitleImage;
    Image aboutTitleImage;
    Image helpTitleImage;

    public MenuScreen(Shooting shooting) {
        selectedIndex = 0;
        selectedOption = 0;
        itemCount = 0;
        inGame = false;
        state = 0;
        screenWidth = 640;
        screenHeight = 360;
        exiting = false;
        this.shooting = shooting;
        // Centres the 640x360 layout on the shooting size; SplashScreen.loadScreens sets that size
        // to 640x360 before building this menu, which makes both offsets 0.
        offsetX = (shooting.screenWidth - screenWidth) >> 1;
        offsetY = (shooting.screenHeight - screenHeight) >> 1;
    }

    public void enter(boolean inGame) {
        this.inGame = inGame;
        try {
            // bgImage acts as the loaded flag: it is null on first entry and after
            // activateSelection or unloadImages drop it, and then every image and button is
            // created again.
            if (bgImage == null) {
                bgImage = Image.createImage("/menubg.png");
                logoImage = Image.createImage("/Menu/logo.png");
                aboutImage = Image.createImage("/Menu/about1.png");

                bottomImage = Image.createImage("/Menu/bottom.png");
                middleImage = Image.createImage("/Menu/middle.png");
                topImage = Image.createImage("/Menu/top.png");

                optionsTitleImage = Image.createImage("/Menu/options22.png");
                aboutTitleImage = Image.createImage("/Menu/about22.png");
                helpTitleImage = Image.createImage("/Menu/help22.png");
                helpBgImage = Image.createImage("/Menu/helpbg.png");
                helpTextImage = Image.createImage("/Menu/helptext.png");
                createButtons();
            }
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        setState(0);
    }

    public void createButtons() {
        newGameButton = new Button(0, 0, "/Menu/new0.png", "/Menu/new1.png");
        continueButton = new Button(0, 0, "/Menu/con0.png", "/Menu/con1.png");
        optionsButton = new Button(0, 0, "/Menu/opt0.png", "/Menu/opt1.png");
        aboutButton = new Button(0, 0, "/Menu/abo0.png", "/Menu/abo1.png");
        helpButton = new Button(0, 0, "/Menu/hel0.png", "/Menu/hel1.png");
        exitButton = new Button(0, 0, "/Menu/exi0.png", "/Menu/exi1.png");
        soundOffButton = new Button(0, 0, "/Menu/sof0.png", "/Menu/sof1.png");
        soundOnButton = new Button(0, 0, "/Menu/sou0.png", "/Menu/sou1.png");
        vibrateOffButton = new Button(0, 0, "/Menu/vibof0.png", "/Menu/vibof1.png");
        vibrateOnButton = new Button(0, 0, "/Menu/vibon0.png", "/Menu/vibon1.png");
        // The home button lists home1 first, so home1 is its unpressed image and home0 its pressed
        // one.
        homeButton = new Button(0, 0, "/Menu/home1.png", "/Menu/home0.png");
    }

    public void layoutButtons() {
        if (inGame) {
            // Rows are 54 pixels apart from menuY, with help one row above about; with menuY 15 in
            // game the exit row sits at 15 + 5 * 54 = 285.
            continueButton.setPosition(391, menuY);
            newGameButton.setPosition(391, menuY + 54);
            optionsButton.setPosition(391, menuY + 54 + 54);
            aboutButton.setPosition(391, menuY + 54 + 54 + 54 + 54);
            helpButton.setPosition(391, menuY + 54 + 54 + 54);
            exitButton.setPosition(391, menuY + 54 + 54 + 54 + 54 + 54);
        } else {
            newGameButton.setPosition(391, menuY);
            optionsButton.setPosition(391, menuY + 54);
            aboutButton.setPosition(391, menuY + 54 + 54 + 54);
            helpButton.setPosition(391, menuY + 54 + 54);
            exitButton.setPosition(391, menuY + 54 + 54 + 54 + 54);
        }

        // Each on/off pair shares one spot because paint and handlePress use only the one matching
        // the current setting.
        soundOffButton.setPosition(228, 145);
        soundOnButton.setPosition(228, 145);
        vibrateOffButton.setPosition(228, 218);
        vibrateOnButton.setPosition(228, 218);

        homeButton.setPosition(554, 31);
    }

    public void setState(int newState) {
        System.out.println("resetttttttttttttt");
        state = newState;
        switch (state) {
            case 0:
                // In game selectedIndex is left as it was.
                if (inGame) {
                    itemCount = 6;
                    // 360 - 345 = 15 leaves room for six rows; out of game 360 - 313 = 47 is used
                    // for five.
                    menuY = screenHeight - 345;
                    layoutButtons();
                } else {
                    itemCount = 5;
                    // Continue (0) is not listed out of game, so keys start on new game (1).
                    selectedIndex = 1;
                    menuY = screenHeight - 313;
                    layoutButtons();
                }
                break;

            case 1:
                itemCount = 2;
                // Options always open on the sound row; help and about (states 2 and 3) need no
                // setup.
                selectedOption = 0;
                break;
        }
    }

    public void onHide() {
    }

    public void handleKey(int key) {
        switch (key) {
            case -7:// right soft
                if (state == 0) {
                    exiting = true;
                    thread = null;
                    // Right soft from the main menu leaves through the exit ad, the same as the
                    // exit row.
                    shooting.showExitAd();
                } else if (state == 1) {   // options
                    shooting.saveSettings();
                    setState(0);
                } else // return to main menu
                {
                    setState(0);
                }
                break;
            case -5:  // select
            case 8:
            case 53:
                if (state == 0) {  // main menu, activate chosen menu item
                    activateSelection();
                } else if (state == 1) // options, change setting
                {
                    // 1 - value flips a 0/1 flag: 1 becomes 0 and 0 becomes 1.
                    shooting.settings[selectedOption] = (byte) (1 - shooting.settings[selectedOption]);
                }
                break;
            case -2:  // down
            case 6:
            case 56:
                if (state == 0)  // select next option
                {
                    // Rows run from 6 - itemCount to 5: from 0 in game and from 1 out of game.
                    selectedIndex = (selectedIndex - (6 - itemCount) + 1) % itemCount + (6 - itemCount);
                } else if (state == 1) // select next option
                {
                    // With itemCount 2 this alternates between sound (0) and vibrate (1).
                    selectedOption = (selectedOption + 1) % itemCount;
                }
                break;
            case -1:  // up
            case 1:
            case 50:
                if (state == 0) // select previous option
                {
                    // Adding itemCount before % keeps the value non-negative; out of game, up from
                    // row 1 gives ((1 - 1 - 1) + 5) % 5 + 1 = 5, wrapping to exit.
                    selectedIndex = ((selectedIndex - (6 - itemCount) - 1) + itemCount) % itemCount + (6 - itemCount);
                } else if (state == 1) // select previous option
                {
                    selectedOption = ((selectedOption - 1) + itemCount) % itemCount;
                }
                break;
        }
    }

    public void activateSelection() {
        switch (selectedIndex) {
            case 0:
                exiting = true;
                thread = null;
                // Continue drops bgImage and the spare images, so the next enter reloads every
                // image and button.
                bgImage = null;
                spareImageA = null;
                spareImageB = null;
                shooting.canvas.resumeGame();
                break;

            case 1:
                exiting = true;
                thread = null;
                System.gc();
                // unloadImages also clears the game screen when the menu was opened in game, so
                // the running game is cleared before a new one starts.
                unloadImages();
                shooting.canvas.startNewGame();
                break;

            case 2:
                setState(1);
                break;

            // Rows 3 and 4 map crosswise: row 4 (about) opens state 3, the about page, and row 3
            // (help) opens state 2, the help page.
            case 4:
                setState(3);
                break;
            case 3:
                setState(2);
                break;
            case 5:
                exiting = true;
                thread = null;
                shooting.showExitAd();
                break;
        }
    }

    protected void handlePress(int x, int y) {
        switch (state) {
            case 0:
                if (inGame) {
                    // Continue is tested on its own, outside the else-if chain, and only in game,
                    // since it is laid out and drawn only then.
                    if (continueButton.press(x, y)) {
                        selectedIndex = 0;
                    }
                }
                // A hit only records the row and shows the pressed image; the action waits for
                // handleRelease.
                if (newGameButton.press(x, y)) {//=1
                    selectedIndex = 1;
                } else if (optionsButton.press(x, y)) { //=2
                    selectedIndex = 2;
                } else if (helpButton.press(x, y)) {//=3
                    selectedIndex = 3;
                } else if (aboutButton.press(x, y)) {//=4
                    selectedIndex = 4;
                } else if (exitButton.press(x, y)) { //=5
                    selectedIndex = 5;
                }
                break;

            case 1:
                // Only the button drawn for the current setting can be pressed, so the off and on
                // twins at the same spot never both react.
                if (shooting.settings[0] == 1) {
                    if (soundOnButton.press(x, y)) {
                        selectedOption = 0;
                    }
                } else if (soundOffButton.press(x, y)) {
                    selectedOption = 0;
                }
                if (shooting.settings[1] == 1) {
                    if (vibrateOnButton.press(x, y)) {
                        selectedOption = 1;
                    }
                } else if (vibrateOffButton.press(x, y)) {
                    selectedOption = 1;
                }
                homeButton.press(x, y);
                break;
            case 2:
                homeButton.press(x, y);
                break;
            case 3:
                homeButton.press(x, y);
                break;
        }
    }

    protected void handleRelease(int x, int y) {
        switch (state) {
            case 0:
                // release returns true only for the button that was pressed and is released over,
                // so activateSelection acts on the row stored by handlePress.
                if (continueButton.release(x, y)) {
                    activateSelection();
                } else if (newGameButton.release(x, y)) {
                    activateSelection();
                } else if (optionsButton.release(x, y)) {
                    activateSelection();
                } else if (helpButton.release(x, y)) {
                    activateSelection();
                } else if (aboutButton.release(x, y)) {
                    activateSelection();
                } else if (exitButton.release(x, y)) {
                    activateSelection();
                }
                break;
            case 1:
                // || stops at the first true, so only the button that was pressed needs to report;
                // the setting is then flipped.
                if (soundOffButton.release(x, y) || soundOnButton.release(x, y)) {
                    if (shooting.settings[0] == 0) {
                        shooting.settings[0] = 1;
                    } else {
                        shooting.settings[0] = 0;
                    }
                }
                if (vibrateOffButton.release(x, y) || vibrateOnButton.release(x, y)) {
                    if (shooting.settings[1] == 0) {
                        shooting.settings[1] = 1;
                    } else {
                        shooting.settings[1] = 0;
                    }
                }
                // Leaves all four toggles unpressed after every release.
                soundOffButton.state = 0;
                soundOnButton.state = 0;
                vibrateOffButton.state = 0;
                vibrateOnButton.state = 0;
                if (homeButton.release(x, y)) {
                    // Leaving options by the home button saves the settings, as right soft does.
                    if (state == 1) {
                        shooting.saveSettings();
                    }
                    setState(0);
                }
                break;
            case 2:
                if (homeButton.release(x, y)) {
                    setState(0);
                }
                break;
            case 3:
                if (homeButton.release(x, y)) {
                    setState(0);
                }
                break;
        }

    }

    protected void handleDrag(int x, int y) {
    }

    public void paint(Graphics graphics) {
        switch (state) {
            case 0:
                // The background starts right of the logo, which fills the left edge from 0,0.
                graphics.drawImage(bgImage, logoImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                if (inGame) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT. In game the frame is a top at 36,
                    // four middle pieces at 73, 128, 183, 238 and a bottom at 288 around six rows;
                    // out of game three middles at 100 to 210 and a bottom at 263 frame five.
                    graphics.drawImage(topImage, 382, 36, 20);
                    graphics.drawImage(bottomImage, 382, 288, 20);
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(middleImage, 382, 73 + i * 55, 20);
                    }
                    continueButton.paint(graphics);
                    newGameButton.paint(graphics);
                    optionsButton.paint(graphics);
                    aboutButton.paint(graphics);
                    helpButton.paint(graphics);
                    exitButton.paint(graphics);

                } else {

                    graphics.drawImage(topImage, 382, 67, 20);
                    graphics.drawImage(bottomImage, 382, 263, 20);

                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(middleImage, 382, 100 + i * 55, 20);
                    }

                    newGameButton.paint(graphics);
                    optionsButton.paint(graphics);
                    aboutButton.paint(graphics);
                    helpButton.paint(graphics);
                    exitButton.paint(graphics);
                }
                break;

            case 1:
                graphics.drawImage(helpBgImage, 0, 0, 20);
                graphics.drawImage(optionsTitleImage, 267, 31, 20);
                // Resets the clip to the full 640x360 layout before the buttons are drawn.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (shooting.settings[0] == 0) {
                    soundOffButton.paint(graphics);
                } else {
                    soundOnButton.paint(graphics);
                }
                if (shooting.settings[1] == 0) {
                    vibrateOffButton.paint(graphics);
                } else {
                    vibrateOnButton.paint(graphics);
                }

                homeButton.paint(graphics);

                break;

            case 2:
                graphics.drawImage(helpBgImage, 0, 0, 20);
                graphics.drawImage(helpTitleImage, 285, 31, 20);
                graphics.drawImage(helpTextImage, 60, 89, 20);
                homeButton.paint(graphics);
                break;

            case 3:
                graphics.drawImage(helpBgImage, 0, 0, 20);
                graphics.drawImage(aboutTitleImage, 276, 31, 20);
                graphics.drawImage(aboutImage, 215, 82, 20);
                homeButton.paint(graphics);
                break;

        }
    }

    /**
     * Releases the large images; in game the game screen's contents are also cleared, followed by
     * a garbage collection request.
     */
    synchronized void unloadImages() {
        bgImage = null;
        spareImageA = null;
        spareImageB = null;
        if (inGame) {
            shooting.canvas.gameScreen.clearAll();
            System.gc();
        }
    }
}
