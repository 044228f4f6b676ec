/*
 * Runs a "more games" browser inside the GameStore host. It lists games and categories taken from
 * a bundled resource table and from descriptor attributes, and draws them on a fixed 320x240
 * layout. The constructor and loadCommonData fill the shared games table and navigationMatrix.
 * initActive starts a HelperThread and queues its INIT_MODULE task, while loadResources loads
 * images and fonts and advances currentStep for the progress bar. Key handlers change the
 * navigation indices and call initState, which lays out each screen into fields that paint and
 * drawMenu read every frame. cycle moves the animation counters forward and counts down the
 * helper's operation timer.
 */
package com.cyreria.gamestore.moregames;

import com.cyreria.gamestore.common.GameStore;
import com.cyreria.gamestore.common.Module;
import com.cyreria.gamestore.common.Params;
import com.cyreria.gamestore.common.Resources;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MoreGamesModule extends Module implements Resources, Params {

    /**
     * Outcome code of the last SMS send. It starts at -1, initState sets it to 0 just before
     * handing off to the sender, and smsSenderCallback overwrites it. STATE_SMS_SENT shows a
     * message only for 1 or 2 and returns to prevState for any other value.
     */
    private int smsSentStatus = -1;

    /**
     * Padding drawn around button backgrounds. loadResources derives it from lineHeightBig: a
     * quarter of the height when the height is above 10, otherwise half. For example, 16 gives 4
     * and 8 gives 4.
     */
    private int buttonGap;

    /**
     * Colour indices passed to GameStore.drawString. White is used for titles and the selected
     * item, black for every other text.
     */
    public static final byte INDEX_BLACK = 0,  INDEX_WHITE = 1;
    /**
     * Fonts
     */
    private byte fontBig = 0;

    /**
     * Font handle returned by loadFont. The value 0 means not loaded, so loadResources loads the
     * font only while the handle is 0, and destroy resets it to 0 after cleanFonts.
     */
    private byte fontSmall = 0;

    private int smsTimer;

    /**
     * Monitor held by destroy while it clears the helper's queue and running flag; the notify on
     * it wakes any thread waiting on this object.
     */
    private final Object lock = new Object();

    /**
     * navigationIndexX selects a row of navigationMatrix and starts at -1, so the first
     * navigateNext lands on row 0. navigationIndexY is 0 for a row that is a single game, and 1 or
     * more for a game inside a category row.
     */
    private int navigationIndexX = -1,  // the current category
            navigationIndexY = 0;   // the current game index;

    // 0 = no more games,only a category
    private boolean navigateNext = true,  navigatePrev = false;
    /**
     * Content
     */
    public Hashtable games;

    /**
     * Link captured when OK is pressed on a category link item or a game, and handed to goToUrl
     * once the exit is confirmed.
     */
    private String currentLink;

    /**
     * Created once in loadResources, attached to editBox, and matched by identity in
     * commandAction.
     */
    private Command commandOk,  commandBack;

    public boolean networkEnabled = false;

    /**
     * Thread
     */
    private HelperThread helperThread;

    /**
     * Flags
     */
    private boolean screenshotLoaded;
    /**
     * Loading
     */
    private int loadingSteps,  currentStep;

    /**
     * Content
     */
    private String[][] navigationMatrix;
    /**
     * Textbox
     */
    private final byte MAX_NUMBER_LENGTH = 12;



    /**
     * Phone-number entry box, created on first use in STATE_ENTER_PHONENUMBER with a 13-character
     * limit and then reused. Its getString value becomes the SMS destination in STATE_SENDING_SMS.
     */
    public TextBox editBox;
    /**
     * Flags
     */
    private boolean tafEnabled = true;

    /**
     * SMS Sending
     */   
    private int smsStep;

    /**
     * Sending text
     */
    private int pointWidth,  strSendingOffset,  strSendingWidth;

    /**
     * Sending caption, loaded on the first STATE_SENDING_SMS together with its cached width in
     * fontBig.
     */
    private String strSending;

    /**
     * TAF draw metrics
     */
    private int tafY,  tafW,  tafH;

    /**
     * Left x of each TAF line, chosen so that each line is centred on x = 160.
     */
    private int tafX[];

    /**
     * TAF prompt wrapped into lines. It is built once, the first time the game screen is laid out
     * with TAF enabled, and destroy clears it.
     */
    private String tafMessage[];

    /**
     * Flags
     */
    private boolean dialogIsShown = false;

    /**
     * Menu content
     */
    private String mainCategory;
    /**
     * When true, the category menu gets an extra item placed before the link item. keyPressed uses
     * this flag to tell which index maps to which action, and initState sets it false for each
     * category layout.
     */
    private boolean drawGmgMenuItem;
    
        
    /**
     * True when the current category has a non-null link. Its text is then appended as the last
     * menu item, and OK on that item opens the link.
     */
    private boolean drawLinkMenuItem;

    /**
     * Press5 content
     */
    private String[] press5Message;

    /**
     * Press5 draw metrics
     */
    private int press5Y,  press5W,  press5H;

    /**
     * Left x of each press-5 line, chosen to centre the line on x = 160.
     */
    private int press5X[];

    /**
     * Flags
     */
    private boolean drawPress5Message;
    /**
     * Blink phase for the press-5 box, which paint draws only while this is true. cycle flips it
     * every 9 ticks, and initState sets it true so the box shows as soon as a screen opens.
     */
    private boolean rectangleFlag = false;

    private int rectangleCycleCount = 0;
    /**
     * Menu draw metrics
     */
    private String[][] menuItems;

    /**
     * Icon per menu item, parallel to menuItems; a null entry means that item has no icon.
     */
    private Image[] menuIcons;

    /**
     * Text x and total height of each menu item. menuItemsH.length is the item count that the
     * scrolling code tests against.
     */
    private int[] menuItemsX,  menuItemsH;

    /**
     * currentItem is the highlighted item and firstVisibleItemIndex the item drawn first.
     * menuYBegin and menuYEnd bound the vertical band where items may be drawn.
     */
    private int currentItem,  firstVisibleItemIndex,  menuYEnd,  menuYBegin;

    /**
     * Centred x for each title line. On the game screen only the first titleTextX.length lines of
     * text are drawn centred; later lines start at textXBegin.
     */
    private int[] titleTextX;

    /**
     * Wrapped lines of whatever the current screen shows: a menu title, game text or a message. It
     * is replaced by initState and initMessage, and its entries are nulled first.
     */
    private String[] text;

    private int textWidth;

    /**
     * Geometry of the game-screen text box. currentLine is the first line drawn, and the up and
     * down keys move it.
     */
    private int boxWidth,  // border

            textYBegin,
            textYEnd,
            textXBegin,
            currentLine; // first visible text line

    /**
     * visibleLines is how many lines fit between textYBegin and textYEnd. textY is where the first
     * visible line is drawn.
     */
    private int visibleLines,  // number of lines showing in one "page"
            textY;  // current y to draw string

    /**
     * Vertical spacing and menu geometry, all derived from font line heights in initState.
     */
    private int itemGap,  // de deixar a distancia defenida igual para todos
            lineGap,  // de deixar a distancia definida em fun do tamanho da linha
            menuTitleY,
            menuTitleH,
            lineHeightBig,
            lineHeightSmall,
            menuX,
            iconsX,
            iconsW,
            iconsH;
    /**
     * Scroll-arrow flags. In menus they follow menuScrollingActive and the selection; in text
     * views they follow currentLine against text.length - visibleLines.
     */
    private boolean drawScrollUp,
            drawScrollDown,
            menuScrollingActive;

    /**
     * prevState is the state that cancel, the landscape return and failed sends go back to.
     * nextState is set before asking to confirm network use.
     */
    public byte prevState,
            nextState = -1,
            lastHelperOperation = -1,
            lastHelperResult = -1;

    /**
     * Images
     */
    private Image imgArrowsH,
            imgSoftkeyOk,
            imgSoftkeyBack,
            imgArrowsV;

    /**
     * Bounce phase for the scroll arrows. cycle flips it every 5 ticks, and while it is true the
     * arrows are shifted by one eighth of their size.
     */
    private boolean arrowsFlag = false;
    private int arrowsCycleCount = 0;

    /**
     * imgArrowsH holds two frames side by side, so H_ARROW_WIDTH is half its width. imgArrowsV
     * holds two frames stacked, so V_ARROW_HEIGHT is half its height. TEXT_ARROW_HEIGHT sizes the
     * triangles drawn beside the game text.
     */
    private int H_ARROW_WIDTH,
            H_ARROW_HEIGHT,
            TEXT_ARROW_HEIGHT,
            V_ARROW_WIDTH,
            V_ARROW_HEIGHT;

    public Image imgTextCorners,
            imgProgressBar,
            imgBroken,
            imgLightCorners,
            imgDarkCorners;

    /**
     * Corner images hold four quadrants, so each corner size is half the image width. The progress
     * strip holds seven equal tiles side by side, so progressBarTileW is its width divided by 7.
     */
    private int textCornerSize,
            buttonCornerSize,
            progressBarTileW,
            PROGRESSBAR_H;
    /**
     * Screenshots
     */
    private Image currentScreenshot;

    /**
     * SCREENSHOT_W and SCREENSHOT_H come from a "WxH" resource string. The screenshot area is
     * centred horizontally and starts 10 pixels from the top.
     */
    private int imageX,
            imageY,
            SCREENSHOT_X,
            SCREENSHOT_Y,
            SCREENSHOT_W,
            SCREENSHOT_H;

    private boolean currentScreenshotIsLoading,
            addedToQueue;

    /**
     * Softkeys
     */
    private int softkeyOkX,  softkeyBackX,  softkeysY,  softkeysWidth,  hArrowsY,  textArrowsX;
    /**
     * Holds "wap", "static" or "off" once the constructor has normalised it. "off" disables the
     * module, and "static" replaces opening a link with a go-to message.
     */
    private String mgImplementation;
    private static final char CHAR_DELIMITER = ',';

    /**
     * Moregames States
     */
    public static final byte STATE_INIT_MODULE = 0,  STATE_SELECT_LANGUAGE = 1,  STATE_CATEGORY_SCREEN = 2,  STATE_GAME_SCREEN = 3,  STATE_CONFIRM_EXIT = 4,  STATE_SHOW_GOTO_MESSAGE = 5,  STATE_SHOW_FLIP_MESSAGE = 6,  STATE_REQUEST_ALL_DATA = 7,  STATE_REQUEST_GAME_DATA = 8,  STATE_CONFIRM_NETWORK = 9,  STATE_ENTER_PHONENUMBER = 10,  STATE_SENDING_SMS = 11,  STATE_SMS_SENT = 12,  STATE_SHOW_SMS_MESSAGE = 13,  STATE_SHOW_SETTINGS_MESSAGE = 14;

    /**
     * Game fields
     */
    public static final byte INDEX_CODE = 0,  INDEX_TITLE = 1,  INDEX_DESCRIPTION = 2,  INDEX_LINK = 3,  INDEX_ICON = 4,  INDEX_SCREENSHOT = 5,  INDEX_GAME = 6,  INDEX_PRELOADED = 7;

    /**
     * Colour values for drawButton: three bottom shadow lines and two six-step palettes. The light
     * palette is used for the title and TAF buttons, the dark palette for the selected item. Each
     * palette is passed in the order butColor1 to butColor6.
     */
    private static final int shadowColor1 = 0xadadad,  shadowColor2 = 0xc2c2c2,  shadowColor3 = 0xe0e0e0,  shadowColor4 = 0xe2e2e2,  butLightColor1 = 0xAA2411,  butLightColor2 = 0xFB6200,  butLightColor3 = 0xCF3D00,  butLightColor4 = 0xDC3A00,  butLightColor5 = 0xBF2600,  butLightColor6 = 0x560606,  butDarkColor1 = 0x7A0A08,  butDarkColor2 = 0xAE1308,  butDarkColor3 = 0xB64F42,  butDarkColor4 = 0xA7341A,  butDarkColor5 = 0xBF2600,  butDarkColor6 = 0x6C0D0D;


    /**
     * Builds the games table and navigationMatrix, each only while it is null, so repeated calls
     * do nothing once both exist. Rows from resource table 1 are stored first and rows from table
     * 2 after them, each row an Object[] read through the INDEX_ constants. Codes name both games
     * and categories in one Hashtable, so a later row with the same code replaces the earlier one.
     * destroy nulls both structures and calls this again to rebuild them.
     */
    public void loadCommonData() {
        // Load game and category data


        if (games == null) {
            games = new Hashtable();
            Object[] entries = (Object[]) GameStore.getResource(1, "/gs_moregames.bin", "common");
            for (int i = 0; i < entries.length; i++) {
                Object[] game = (Object[]) entries[i];
                // An empty description becomes null, so later code only has to test for null.
                if ("".equals(game[INDEX_DESCRIPTION])) {
                    game[INDEX_DESCRIPTION] = null;
                }
                // The link column holds a descriptor key. It is replaced by the attribute value
                // that getFromJad returns for that key.
                game[INDEX_LINK] = GameStore.instance.getFromJad(game[INDEX_LINK]);
                games.put(game[INDEX_CODE], game);
            }

            entries = (Object[]) GameStore.getResource(2, "/gs_moregames.bin", "common");
            for (int i = 0; i < entries.length; i++) {
                Object[] category = (Object[]) entries[i];
                if ("".equals(category[INDEX_DESCRIPTION])) {
                    category[INDEX_DESCRIPTION] = null;
                }
                category[INDEX_LINK] = GameStore.instance.getFromJad(category[INDEX_LINK]);
                // The attribute that lists a category's games is named by a prefix resource
                // followed by the category code. Its value is a comma-separated list of game
                // codes.
                String gamesKeyPrefix = (String) GameStore.getResource(31, true);
                String gameList = GameStore.instance.getFromJad(gamesKeyPrefix + category[INDEX_CODE]);
                Vector categoryGames = new Vector();
                // Filter subcategory games
                if (gameList != null) {
                    // Keeps only codes already present in games. For example, "g1,gx,g2" with gx
                    // unknown gives [g1, g2].
                    Vector codes = GameStore.splitByString(gameList, CHAR_DELIMITER);
                    for (int j = 0; j < codes.size(); j++) {
                        if (games.containsKey(codes.elementAt(j))) {
                            categoryGames.addElement(codes.elementAt(j));
                        }
                    }
                }
                // A category enters the table only if it is the main category or has at least one
                // known game.
                if (category[INDEX_CODE].equals(mainCategory) || categoryGames.size() > 0) {
                    games.put(category[INDEX_CODE], category);
                }
            }
        }

        // Load navigation data
        if (navigationMatrix == null) {
            // Row order comes from a descriptor attribute. If the attribute is absent,
            // navigationMatrix stays null and isEnabled returns false.
            String navList = GameStore.instance.getFromJad(GameStore.getResource(47, true));
            if (navList != null) {
                Vector categories = GameStore.splitByString(navList, CHAR_DELIMITER);
                // Removes codes with no entry. The i-- makes the element that shifted into slot i
                // get checked too. For example, with [a, x, y, b] and x and y unknown, removing x
                // at i = 1 rechecks slot 1 and then removes y.
                for (int i = 0; i < categories.size(); i++) {
                    if (!games.containsKey(categories.elementAt(i))) {
                        categories.removeElementAt(i);
                        i--;
                    }
                }
                for (int i = 0; i < categories.size(); i++) {
                    if (!games.containsKey(categories.elementAt(i))) {
                        categories.removeElementAt(i);
                    }
                }
                // A game row has one element, its code. A category row holds the category code at
                // index 0 followed by its games, so the row length minus 1 is the number of games.
                navigationMatrix = new String[categories.size()][];
                for (int i = 0; i < categories.size(); i++) {
                    String category = (String) categories.elementAt(i);
                    Object[] cat = (Object[]) games.get(category);
                    // INDEX_GAME equal to "1" marks a top-level entry that is a single game rather
                    // than a category.
                    if ("1".equals(cat[INDEX_GAME])) { // It's a game
                        navigationMatrix[i] = new String[1];
                        navigationMatrix[i][0] = category;
                    } else { // It's a category
                        String gamesKeyPrefix = (String) GameStore.getResource(31, true);
                        String gameList = GameStore.instance.getFromJad(gamesKeyPrefix + category);
                        Vector categoryGames = new Vector();
                        // Filter subcategory games
                        if (gameList != null) {
                            Vector codes = GameStore.splitByString(gameList, CHAR_DELIMITER);
                            for (int j = 0; j < codes.size(); j++) {
                                if (games.containsKey(codes.elementAt(j))) {
                                    categoryGames.addElement(codes.elementAt(j));
                                }
                            }
                        }
                        // INDEX_CODE is 0, so here it simply addresses the category slot at the
                        // head of the row.
                        navigationMatrix[i] = new String[categoryGames.size() + 1];
                        navigationMatrix[i][INDEX_CODE] = category;
                        for (int j = 0; j < categoryGames.size(); j++) {
                            navigationMatrix[i][j + 1] = (String) categoryGames.elementAt(j);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reads the implementation mode from a descriptor attribute, then builds the data tables,
     * turns TAF off and reads gotoLink from the descriptor. isEnabled therefore works before
     * initActive is ever called.
     */
    public MoreGamesModule() {
        // Get MG_IMPLEMENTATION
        String mgImplKey = (String) GameStore.getResource(34, true);
        mgImplementation = GameStore.instance.parent.getJadAttribute(mgImplKey);
        if (mgImplementation == null || mgImplementation.length() == 0) {
            mgImplementation = "off";
        } else {
            // Matching is case-insensitive, so "WAP" and "Static" are accepted. Any other value,
            // like a missing or empty one, becomes "off".
            if ("wap".toLowerCase().equals(mgImplementation.toLowerCase())) {
                mgImplementation = "wap";
            } else if ("static".toLowerCase().equals(mgImplementation.toLowerCase())) {
                mgImplementation = "static";
            } else {
                mgImplementation = "off";
            }
        }
        loadCommonData();

        // With TAF off, the TAF box, phone entry, SMS states and commandAction all stay inactive.
        tafEnabled = false;

        // Get TAF_TXT
        gotoLink = GameStore.instance.getFromJad(GameStore.getResource(49, true));

    }

    /**
     * False when the mode is "off" or no navigation rows survived filtering. initActive returns at
     * once in that case.
     */
    public boolean isEnabled() {
        return !"off".equals(mgImplementation) && (navigationMatrix != null) && (navigationMatrix.length > 0);
    }

    /**
     * Counts currentStep up thirteen times, matching the loadingSteps of 13 set in initActive, so
     * the progress bar reaches full width at the end. Images are fetched only while null, so this
     * also restores what destroy released. Any exception is swallowed; because the language step
     * and navigateNext are then never reached, the module stays in its current state.
     */
    public void loadResources() {
        loadCommonData();
        currentStep++;
        try {
            String screenshotSize = (String) GameStore.getResource(35, true);
            try {
                // Parses the "WxH" size string, so "120x90" gives 120 and 90. A malformed string
                // leaves the previous values, which start at 0.
                SCREENSHOT_W = Integer.parseInt(screenshotSize.substring(0, screenshotSize.indexOf('x')));
                SCREENSHOT_H = Integer.parseInt(screenshotSize.substring(screenshotSize.indexOf('x') + 1, screenshotSize.length()));
            } catch (Exception e) {
            }
            currentStep++;

            // Arrows
            if (imgArrowsH == null) {
                imgArrowsH = (Image) GameStore.getResource(39, true);
            }
            // The horizontal arrow image has two frames side by side, so each frame is half its
            // width.
            H_ARROW_WIDTH = imgArrowsH.getWidth() / 2;
            H_ARROW_HEIGHT = imgArrowsH.getHeight();
            currentStep++;

            if (imgArrowsV == null) {
                imgArrowsV = (Image) GameStore.getResource(38, true);
            }
            V_ARROW_WIDTH = imgArrowsV.getWidth();
            // The vertical arrow image has two frames stacked, so each frame is half its height.
            V_ARROW_HEIGHT = imgArrowsV.getHeight() / 2;
            currentStep++;

            // Softkeys
            if (imgSoftkeyOk == null) {
                imgSoftkeyOk = (Image) GameStore.getResource(36, true);
            }
            currentStep++;

            if (imgSoftkeyBack == null) {
                imgSoftkeyBack = (Image) GameStore.getResource(41, true);
            }
            currentStep++;

            // Corners
            if (imgLightCorners == null) {
                imgLightCorners = (Image) GameStore.getResource(33, true);
                // The corner size is computed only when the image is freshly loaded. This works
                // because destroy nulls the image, forcing both to be refreshed together.
                buttonCornerSize = imgLightCorners.getWidth() / 2;
            }
            currentStep++;

            if (imgDarkCorners == null) {
                imgDarkCorners = (Image) GameStore.getResource(42, true);
            }
            currentStep++;

            if (imgTextCorners == null) {
                imgTextCorners = (Image) GameStore.getResource(26, true);
                textCornerSize = imgTextCorners.getWidth() / 2;
            }
            currentStep++;

            // Softkeys
            int softkeysH = (imgSoftkeyOk.getHeight() > imgSoftkeyBack.getHeight() ? imgSoftkeyOk.getHeight() : imgSoftkeyBack.getHeight());
            softkeysWidth = (imgSoftkeyOk.getWidth() > imgSoftkeyBack.getWidth() ? imgSoftkeyOk.getWidth() : imgSoftkeyBack.getWidth());
            softkeysY = 240 - softkeysH;
            softkeyOkX = 0;
            softkeyBackX = 320 - imgSoftkeyBack.getWidth();
            currentStep++;

            // Fonts
            if (fontSmall == 0) {
                fontSmall = GameStore.instance.loadFont(new int[]{13, 5}, 7);
            }

            currentStep++;
            if (fontBig == 0) {
                fontBig = GameStore.instance.loadFont(new int[]{23, 16}, 11);
            }
            currentStep++;
            lineHeightSmall = GameStore.instance.fontsHeights[fontSmall];
            lineHeightBig = GameStore.instance.fontsHeights[fontBig];


            // Example: a big line height of 16 gives buttonGap 4, and a height of 8 gives
            // buttonGap 4.
            if (lineHeightBig > 10) {
                buttonGap = lineHeightBig / 4;
            } else {
                buttonGap = lineHeightBig / 2;
            }
            // Example: a small line height of 12 gives text arrows 5 pixels tall.
            TEXT_ARROW_HEIGHT = lineHeightSmall / 2 - 1;

            if (commandOk == null) {
                commandOk = new Command("Ok", Command.SCREEN, 1);
            }
            if (commandBack == null) {
                commandBack = new Command("Back", Command.BACK, 1);
            }
            currentStep++;

            // Change language
            String currentLanguage = GameStore.lang;
            String gameLanguage = GameStore.instance.parent.getLanguage();

            if (gameLanguage == null) {
                if (currentLanguage != null) { // App has language, but no choice in progress, so begins init
                    loadLocaleData();
                    navigateNext();
                } else { // Starts language selection
                    prevState = STATE_SELECT_LANGUAGE;
                    initState(STATE_SELECT_LANGUAGE);
                }
            } else {
                if (!gameLanguage.equals(currentLanguage)) { // Has file but not the right

                    Object[] locales = GameStore.vectorToArray(GameStore.splitByString("pt,en,fr,it,de,es", CHAR_DELIMITER));
                    int index = -1;
                    // Setting i to locales.length ends the loop at the first match.
                    for (int i = 0; i < locales.length; i++) {
                        if (locales[i].equals(gameLanguage)) {
                            index = i;
                            i = locales.length;
                        }
                    }
                    if (index == -1) {
                        prevState = STATE_SELECT_LANGUAGE;
                        initState(STATE_SELECT_LANGUAGE);
                    } else {
                        GameStore.lang = (String) locales[index];
                        loadLocaleData();
                        navigateNext();
                    }
                } else { // Has the right language, go ahead
                    loadLocaleData();
                    navigateNext();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The progress strip is loaded once and split into seven tiles. The helper thread is started
     * before the INIT_MODULE task is queued to it. The step counter is reset so the bar starts
     * empty.
     */
    public void initActive(Object[] params) {
        if (!isEnabled()) {
            return;
        }
        System.gc();
        if (imgProgressBar == null) {
            imgProgressBar = (Image) GameStore.getResource(46, true);
            progressBarTileW = imgProgressBar.getWidth() / 7;
            PROGRESSBAR_H = imgProgressBar.getHeight();
        }
        // Ligar thread
        helperThread = new HelperThread(this);
        helperThread.start();

        // Inicializa barra de progresso
        loadingSteps = 13;
        currentStep = 0;
        helperThread.addNewTask(HelperThread.INIT_MODULE, null);
        state = STATE_INIT_MODULE;
    }

    /**
     * Stops the helper under lock before aborting its tasks, then releases images, text and fonts.
     * Font handles go back to 0 so loadResources reloads them. navigationIndexX returns to -1 so
     * the next navigateNext starts at row 0.
     */
    public void destroy() {
        synchronized (lock) {
            helperThread.tasksQueue = null;
            helperThread.isRunning = false;
            lock.notify();
        }
        dialogIsShown = false;
        helperThread.abortAllTasks();
        helperThread = null;
        if (games != null) {
            games.clear();
            games = null;
        }

        if (navigationMatrix != null) {
            for (int i = 0; i < navigationMatrix.length; i++) {
                for (int j = 0; j < navigationMatrix[i].length; j++) {
                    navigationMatrix[i][j] = null;
                }
            }
            navigationMatrix = null;
        }
        // games and navigationMatrix were just set to null, so this reloads the common table and
        // rebuilds the matrix from the resource.
        loadCommonData();

        if (menuIcons != null) {
            for (int i = 0; i < menuIcons.length; i++) {
                menuIcons[i] = null;
            }
            menuIcons = null;
        }
        menuItemsH = null;
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                text[i] = null;
            }
            text = null;
        }
        imgArrowsV = null;
        imgArrowsH = null;
        imgDarkCorners = null;
        imgLightCorners = null;
        imgTextCorners = null;
        imgSoftkeyBack = null;
        imgSoftkeyOk = null;
        imgProgressBar = null;
        imgBroken = null;
        currentScreenshot = null;
        if (tafMessage != null) {
            for (int i = 0; i < tafMessage.length; i++) {
                tafMessage[i] = null;
            }
            tafMessage = null;
        }
        if (press5Message != null) {
            for (int i = 0; i < press5Message.length; i++) {
                press5Message[i] = null;
            }
            press5Message = null;
        }
        press5X = null;
        GameStore.instance.cleanFonts();
        fontSmall = 0;
        fontBig = 0;
        navigationIndexX = -1;
        System.gc();
    }

    /**
     * Runs once per tick. The first test holds when realScreenH exceeds realScreenW: the state is
     * then saved and the flip message shown, and turning back restores it. While a helper
     * operation is active its timer loses 100 per tick and is marked aborted once below 0. The
     * arrow phase flips every 5 ticks and the press-5 blink every 9.
     */
    public void cycle() {
        if (-80 * (GameStore.instance.realScreenH - GameStore.instance.realScreenW) < 0) { // Device held in portrait
            if (state != STATE_SHOW_FLIP_MESSAGE) {
                prevState = state;
                initState(STATE_SHOW_FLIP_MESSAGE);
            }
        } else {
            if (state == STATE_SHOW_FLIP_MESSAGE) {
                initState(prevState);
            }
        }
        if (helperThread.currentOperation >= 0) {
            helperThread.timer -= 100;
            if (helperThread.timer < 0) {
                helperThread.currentOperationAborted = true;
            }
        }
        arrowsCycleCount++;
        if (arrowsCycleCount > 4) {
            arrowsFlag = !arrowsFlag;
            arrowsCycleCount = 0;
        }
        rectangleCycleCount++;
        if (rectangleCycleCount > 8) {
            rectangleFlag = !rectangleFlag;
            rectangleCycleCount = 0;
        }
    }


    /**
     * Routes each key by the current state. OK confirms the highlighted choice, cancel steps back
     * or leaves the module, left and right change rows or games, and up and down move the
     * selection or scroll text.
     */
    public void keyPressed(int key) {

        switch (key) {
            case GameStore.SK_OK:
                // confirm
                switch (state) {
                    // The menu order matches the locale list, so the highlighted index picks the
                    // language code directly.
                    case MoreGamesModule.STATE_SELECT_LANGUAGE: // Select system language
                        Object[] locales = GameStore.vectorToArray(GameStore.splitByString("pt,en,fr,it,de,es", MoreGamesModule.CHAR_DELIMITER));
                        GameStore.lang = (String) locales[currentItem];
                        loadLocaleData();
                        navigateNext();
                        break;
                    case MoreGamesModule.STATE_CATEGORY_SCREEN: // Confirm GS or custom link
                        prevState = MoreGamesModule.STATE_CATEGORY_SCREEN;
                        // Extra items follow the games. With both extras, the first-mentioned
                        // extra is second-to-last and the link is last; with only that extra, it
                        // is last. For example, 3 games plus a link gives 4 items, and index 3
                        // opens the link.
                        if ((drawGmgMenuItem && drawLinkMenuItem && currentItem == menuItems.length - 2) || (drawGmgMenuItem && !drawLinkMenuItem && currentItem == menuItems.length - 1)) {
                            initState(MoreGamesModule.STATE_REQUEST_ALL_DATA);
                        } else if (drawLinkMenuItem && currentItem == menuItems.length - 1) { // custom link
                            Object[] currentCategory = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);
                            currentLink = (String) currentCategory[MoreGamesModule.INDEX_LINK];
                            if (mgImplementation != null && "static".toLowerCase().equals(mgImplementation.toLowerCase())) {
                                // Go to
                                initState(MoreGamesModule.STATE_SHOW_GOTO_MESSAGE);
                            } else {
                                initState(MoreGamesModule.STATE_CONFIRM_EXIT);
                            }
                        } else { // no category option, only games.
                            // Menu index i is the game at row position i + 1. Clearing both
                            // navigation flags tells the game screen it was entered from the menu,
                            // so cancel returns to the category and left and right cycle within
                            // the category.
                            navigationIndexY = currentItem + 1;
                            navigatePrev = false;
                            navigateNext = false;
                            initState(MoreGamesModule.STATE_GAME_SCREEN);
                            break;
                        }
                        break;
                    case MoreGamesModule.STATE_GAME_SCREEN: // Confirm exit
                        // OK has an effect only when the press-5 prompt is shown, which requires
                        // the game to have a link.
                        if (drawPress5Message) {
                            prevState = MoreGamesModule.STATE_GAME_SCREEN;
                            Object[] currentGame = (Object[]) games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
                            currentLink = (String) currentGame[MoreGamesModule.INDEX_LINK];
                            if (mgImplementation != null && "static".toLowerCase().equals(mgImplementation.toLowerCase())) {
                                initState(STATE_SHOW_GOTO_MESSAGE);
                            } else {
                                initState(MoreGamesModule.STATE_CONFIRM_EXIT);
                            }
                        }
                        break;
                    case MoreGamesModule.STATE_CONFIRM_EXIT: // Direct exit
                        // If goToUrl throws anything, the go-to message is shown as a fallback.
                        try {
                            GameStore.instance.goToUrl(currentLink);
                        } catch (Throwable t) {
                            initState(STATE_SHOW_GOTO_MESSAGE);
                        }
                        break;
                }
                break;
            case GameStore.SK_CANCEL:
                // exit module and continue gameplay
                if (state != MoreGamesModule.STATE_SELECT_LANGUAGE && state != MoreGamesModule.STATE_CATEGORY_SCREEN && (state != MoreGamesModule.STATE_GAME_SCREEN || (!navigateNext && !navigatePrev))) {
                    if (state == MoreGamesModule.STATE_GAME_SCREEN) { // From game screen
                        // initState recomputes currentItem from navigationIndexY, scrolling the
                        // menu so the game just viewed is highlighted again.
                        currentItem = navigationIndexY - 1;
                        initState(MoreGamesModule.STATE_CATEGORY_SCREEN);
                    } else if (state == MoreGamesModule.STATE_CONFIRM_NETWORK) { // From confirm
                        // network
                        if (navigateNext) {
                            navigateNext();
                        } else if (navigatePrev) {
                            navigatePrev();
                        } else {
                            initState(prevState);
                        }
                    } else if (state == MoreGamesModule.STATE_SHOW_SETTINGS_MESSAGE) { // From show
                        // settings
                        if (navigateNext) {
                            navigateNext();
                        } else if (navigatePrev) {
                            navigatePrev();
                        } else {
                            initState(prevState);
                        }
                    } else if (state != STATE_SHOW_FLIP_MESSAGE) {
                        initState(prevState);
                    }
                } else {
                    GameStore.instance.destroyModule(0);
                }
                break;
            case GameStore.KEY_RIGHT:
                // scroll next
                if (state != MoreGamesModule.STATE_CATEGORY_SCREEN && (state != MoreGamesModule.STATE_GAME_SCREEN || (!navigateNext && !navigatePrev))) {
                    if (state == MoreGamesModule.STATE_GAME_SCREEN) {
                        // Cycles within the category row and wraps from the last game back to
                        // position 1. For example, a row of length 4 holding 3 games goes from 3
                        // to 1.
                        if (navigationIndexY < navigationMatrix[navigationIndexX].length - 1) {
                            navigationIndexY++;
                        } else {
                            navigationIndexY = 1;
                        }
                        currentItem = navigationIndexY - 1;
                        initState(MoreGamesModule.STATE_GAME_SCREEN);
                    }
                } else {
                    navigateNext();
                }
                break;
            case GameStore.KEY_LEFT:
                // scroll back
                if (state != MoreGamesModule.STATE_CATEGORY_SCREEN && (state != MoreGamesModule.STATE_GAME_SCREEN || (!navigateNext && !navigatePrev))) {
                    if (state == MoreGamesModule.STATE_GAME_SCREEN) {
                        if (navigationIndexY > 1) {
                            navigationIndexY--;
                        } else {
                            navigationIndexY = navigationMatrix[navigationIndexX].length - 1;
                        }
                        currentItem = navigationIndexY - 1;
                        initState(MoreGamesModule.STATE_GAME_SCREEN);
                    }
                } else {
                    navigatePrev();
                }
                break;
            case GameStore.KEY_UP:

                // Moving above the first visible item shifts the window up by exactly one item.
                if (state == MoreGamesModule.STATE_CATEGORY_SCREEN || state == STATE_SELECT_LANGUAGE) {
                    if (currentItem > 0) {
                        if (currentItem == firstVisibleItemIndex) {
                            firstVisibleItemIndex--;
                        }
                        currentItem--;
                        // Decide to draw arrows
                        drawScrollUp = menuScrollingActive && currentItem > 0;
                        drawScrollDown = menuScrollingActive && currentItem < menuItemsH.length;
                    }
                } else if (drawScrollUp) { // Scroll text
                    // Text scrolls only while drawScrollUp is set, so currentLine never goes below
                    // 0.
                    currentLine--;
                    drawScrollUp = currentLine > 0;
                    drawScrollDown = currentLine < text.length - visibleLines;
                }
                break;
            case GameStore.KEY_DOWN:
                if (state == MoreGamesModule.STATE_CATEGORY_SCREEN || state == STATE_SELECT_LANGUAGE) {
                    scrollDown();
                } else if (drawScrollDown) {
                    currentLine++;
                    drawScrollDown = currentLine < text.length - visibleLines;
                    drawScrollUp = currentLine > 0;
                }
                break;
        }
    }

    /**
     * GUI
     *
     */
    final private void drawButton(Graphics g, int x, int y, int width, int height, int butColor1, int butColor2, int butColor3, int butColor4, int butColor5, int butColor6, Image buttonCorners) {
        // Draws a rounded, bevelled button. Four corners are clipped from a quadrant image, and
        // then the edges and body are filled in horizontal bands split at the vertical midpoint.
        // The whole shape is shifted down one pixel. The clip is reset to the full layout at the
        // end, so callers do not inherit it.
        y = y + 1;

        // Draw corners
        g.setClip(x, y, buttonCornerSize, buttonCornerSize);
        g.drawImage(buttonCorners, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y + height - buttonCornerSize, buttonCornerSize, buttonCornerSize);
        // Drawing the image 2 * buttonCornerSize up or left brings the matching quadrant under the
        // corner clip.
        g.drawImage(buttonCorners, x, y + height - 2 * buttonCornerSize, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + width - buttonCornerSize, y, buttonCornerSize, buttonCornerSize);
        g.drawImage(buttonCorners, x + width - 2 * buttonCornerSize, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + width - buttonCornerSize, y + height - buttonCornerSize, buttonCornerSize, buttonCornerSize);
        g.drawImage(buttonCorners, x + width - 2 * buttonCornerSize, y + height - 2 * buttonCornerSize, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y, width, height);


        // Draw lateral borders
        int y1 = y + buttonCornerSize;
        int y2 = y + height - buttonCornerSize;
        int yMiddle = y + height / 2;
        // Side strips and body are filled only when the height exceeds two corner sizes; otherwise
        // only the corners are drawn.
        if (y1 < y2) {
            g.setColor(shadowColor4);
            g.drawLine(x, y1, x, y2);
            g.setColor(butColor1);
            g.drawLine(x + 1, y1, x + 1, yMiddle);
            g.drawLine(x + width - 1, y1, x + width - 1, yMiddle);
            g.setColor(butColor6);
            g.drawLine(x + 1, y2, x + 1, yMiddle);
            g.drawLine(x + width - 1, y2, x + width - 1, yMiddle);

            g.setColor(butColor2);
            g.fillRect(x + 2, y1, width - 3, yMiddle - y1);
            g.setColor(butColor3);
            g.fillRect(x + 2, yMiddle, width - 3, 2);
            g.setColor(butColor4);
            g.fillRect(x + 2, yMiddle + 2, width - 3, y2 - yMiddle - 2);
        }


        // Draw top and bottom borders
        int x1 = x + buttonCornerSize;
        int x2 = x + width - buttonCornerSize;
        // The top and bottom rows run between the corners. The last three lines use the shadow
        // colours, so the button appears raised.
        if (x2 > x1) {

            g.setColor(butColor1);
            g.drawLine(x1, y, x2, y);
            g.setColor(butColor2);
            g.fillRect(x1, y + 1, x2 - x1, yMiddle - y - 1);
            g.setColor(butColor3);
            g.fillRect(x1, yMiddle, x2 - x1, 2);
            g.setColor(butColor4);
            g.fillRect(x1, yMiddle + 2, x2 - x1, y + height - yMiddle - 6);
            g.setColor(butColor5);
            g.drawLine(x1, y + height - 5, x2, y + height - 5);
            g.setColor(butColor6);
            g.drawLine(x1, y + height - 4, x2, y + height - 4);
            g.setColor(shadowColor1);
            g.drawLine(x1, y + height - 3, x2, y + height - 3);
            g.setColor(shadowColor2);
            g.drawLine(x1, y + height - 2, x2, y + height - 2);
            g.setColor(shadowColor3);
            g.drawLine(x1, y + height - 1, x2, y + height - 1);
        }
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Draws the bouncing scroll arrows, the title button and lines, then items from
     * firstVisibleItemIndex. Drawing stops at the first item that would pass menuYEnd. The
     * selected item gets the dark button and white text; the others get black text.
     */
    private void drawMenu(Graphics g) {
        g.setClip(0, 0, 320, 240);
        // Draw arrows
        int moveY = V_ARROW_HEIGHT / 8;
        if (!arrowsFlag) {
            moveY = 0;
        }
        if (menuScrollingActive && currentItem < menuItems.length - 1) {
            g.setClip(160 - V_ARROW_WIDTH / 2, 240 - 9 * V_ARROW_HEIGHT / 8 - moveY, V_ARROW_WIDTH, V_ARROW_HEIGHT);
            // The image is raised by one frame height so the clip shows the lower, down-pointing
            // frame.
            g.drawImage(imgArrowsV, 160 - V_ARROW_WIDTH / 2, 240 - 9 * V_ARROW_HEIGHT / 8 - moveY - V_ARROW_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
        if (menuScrollingActive && currentItem > 0) {
            g.setClip(160 - V_ARROW_WIDTH / 2, menuYBegin - 9 * V_ARROW_HEIGHT / 8 - lineHeightBig / 2 + moveY, V_ARROW_WIDTH, V_ARROW_HEIGHT);
            g.drawImage(imgArrowsV, 160 - V_ARROW_WIDTH / 2, menuYBegin - 9 * V_ARROW_HEIGHT / 8 - lineHeightBig / 2 + moveY, Graphics.TOP | Graphics.LEFT);
        }

        // Menu Title
        g.setClip(0, 0, 320, 240);

        drawButton(g, menuX - 2 * buttonGap, menuTitleY - buttonGap, 320 - 2 * menuX + 2 * buttonGap, menuTitleH + 2 * buttonGap, butLightColor1, butLightColor2, butLightColor3, butLightColor4, butLightColor5, butLightColor6, imgLightCorners);

        g.setColor(0xfcfcfc);
        int iY = menuTitleY;
        for (int i = 0; i < text.length; i++) {
            GameStore.instance.drawString(g, fontBig, INDEX_WHITE, text[i], titleTextX[i], iY, Graphics.TOP, 0, 0, 320, 240);
            iY += lineHeightBig + lineGap;
        }

        // Menu items
        iY = menuYBegin;
        for (int i = firstVisibleItemIndex; i < menuItemsH.length; i++) {
            if (iY + menuItemsH[i] > menuYEnd) {
                break;
            }
            // Centres the item's lines in its height. For example, a height of 40 with 2 lines,
            // line height 16 and gap 4 gives a 36-pixel block, so textY = iY + 20 - 18 = iY + 2.
            textY = iY + (menuItemsH[i] / 2) - ((menuItems[i].length * (lineHeightBig + lineGap) - lineGap) / 2);
            g.setClip(0, 0, 320, 240);
            byte imageIndex;
            if (i == currentItem) {
                drawButton(g, menuX - 2 * buttonGap, iY - buttonGap, 320 - 2 * menuX + 4 * buttonGap, menuItemsH[i] + 2 * buttonGap, butDarkColor1, butDarkColor2, butDarkColor3, butDarkColor4, butDarkColor5, butDarkColor6, imgDarkCorners);

                g.setColor(0xfcfcfc);

                imageIndex = INDEX_WHITE;
            } else {
                g.setColor(0x000000);

                imageIndex = INDEX_BLACK;
            }
            for (int j = 0; j < menuItems[i].length; j++) {
                GameStore.instance.drawString(g, fontBig, imageIndex, menuItems[i][j], menuItemsX[i], textY, 0, 0, menuYBegin, 320, menuYEnd - menuYBegin);
                textY += lineHeightBig + lineGap;
            }
            if (menuIcons != null && menuIcons[i] != null) {
                g.setClip(iconsX, iY, iconsW, menuItemsH[i]);
                g.drawImage(menuIcons[i], iconsX + iconsW / 2, iY + menuItemsH[i] / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            iY += menuItemsH[i] + itemGap;
        }
    }

    /**
     * Each tile is shown by clipping to one tile and drawing the strip shifted left by k tiles.
     * Tiles 0 to 2 form the empty bar: left cap, middle, right cap. Tiles 3 and 4 are the filled
     * start and middle. The filled end is tile 6 when full and tile 5 otherwise.
     */
    private void drawProgressBar(Graphics g, int x, int y, int w, boolean fill, int all, int done) {
        g.setClip(x, y, progressBarTileW, PROGRESSBAR_H);
        g.drawImage(imgProgressBar, x, y, Graphics.TOP | Graphics.LEFT);
        int iX;
        for (iX = x + progressBarTileW; iX < x + w - 2 * progressBarTileW; iX += progressBarTileW) {
            g.setClip(iX, y, progressBarTileW, PROGRESSBAR_H);
            g.drawImage(imgProgressBar, iX - progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
        }
        iX = x + w - 2 * progressBarTileW;
        g.setClip(iX, y, progressBarTileW, PROGRESSBAR_H);
        g.drawImage(imgProgressBar, iX - progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
        iX = iX + progressBarTileW;
        g.setClip(iX, y, progressBarTileW, PROGRESSBAR_H);
        g.drawImage(imgProgressBar, iX - 2 * progressBarTileW, y, Graphics.TOP | Graphics.LEFT);

        // Progress
        if ((fill) && (all > 0) && (done > 0)) {
            // Example: w = 260, tiles of 10, 12 of 13 steps gives 240. That leaves 20, which is
            // not below one tile, so the fill stays partial; 13 of 13 gives full width.
            int fillW = w * done / all;
            if ((w - fillW) < progressBarTileW) {
                fillW = w;
            } else if (fillW < 2 * progressBarTileW) {
                return;
            }
            g.setClip(x, y, progressBarTileW, PROGRESSBAR_H);
            g.drawImage(imgProgressBar, x - 3 * progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
            for (iX = x + progressBarTileW; iX < x + fillW - progressBarTileW; iX += progressBarTileW) {
                g.setClip(iX, y, progressBarTileW, PROGRESSBAR_H);
                g.drawImage(imgProgressBar, iX - 4 * progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
            }
            iX = x + fillW - progressBarTileW;
            g.setClip(iX, y, progressBarTileW, PROGRESSBAR_H);
            if (w == fillW) {
                g.drawImage(imgProgressBar, iX - 6 * progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(imgProgressBar, iX - 5 * progressBarTileW, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void paint(Graphics g) {
        // While the phone-number box is the current displayable, nothing is painted here.
        if (tafEnabled && state == STATE_ENTER_PHONENUMBER) {
            return;
        }
        int i, iY, moveY;
        // Clear
        g.setColor(0xffffff);
        if (state == MoreGamesModule.STATE_SHOW_FLIP_MESSAGE) {
            // The flip message clears the real screen size, because the device is rotated away
            // from the fixed layout.
            g.fillRect(0, 0, GameStore.instance.realScreenW, GameStore.instance.realScreenH);
        } else {
            g.fillRect(0, 0, 320, 240);
        }
        if (state == MoreGamesModule.STATE_SELECT_LANGUAGE || state == MoreGamesModule.STATE_CATEGORY_SCREEN) {
            drawMenu(g);
        } else if (state == MoreGamesModule.STATE_GAME_SCREEN) {
            // Game screen: the blinking press-5 box, the optional TAF button and the rounded text
            // box, then visible lines from currentLine, then triangle scroll arrows beside the
            // text.
            int borderSize = lineHeightSmall / 2;
            g.setClip(0, 0, 320, 240);
            // Press5
            if (drawPress5Message && rectangleFlag) {
                g.setColor(0xff0000);
                g.fillRect(160 - press5W / 2 - borderSize / 2, press5Y - borderSize / 2, press5W + borderSize, press5H + borderSize);
                iY = press5Y;
                g.setColor(0xfcfcfc);
                for (int pos = 0; pos < press5Message.length; pos++) {
                    GameStore.instance.drawString(g, fontSmall, INDEX_WHITE, press5Message[pos], press5X[pos], iY, 0, 0, press5Y, 320, press5H);
                    iY += lineHeightSmall + lineGap;
                }
            }
            // Taf
            if (tafEnabled) {
                g.setClip(0, 0, 320, 240);
                drawButton(g, 160 - tafW / 2 - lineHeightSmall / 2, tafY - lineHeightSmall / 2, tafW + lineHeightSmall, tafH + lineHeightSmall, butLightColor1, butLightColor2, butLightColor3, butLightColor4, butLightColor5, butLightColor6, imgLightCorners);

                g.setColor(0xfcfcfc);
                // Draw text
                iY = tafY;
                for (int pos = 0; pos < tafMessage.length; pos++) {
                    GameStore.instance.drawString(g, fontSmall, INDEX_WHITE, tafMessage[pos], tafX[pos], iY, 0, 0, 0, 320, 240);
                    iY += lineHeightSmall + lineGap;
                }
            }

            // Text

            // Draw corners
            g.setClip(textXBegin - borderSize, textYBegin - borderSize, textCornerSize, textCornerSize);
            g.drawImage(imgTextCorners, textXBegin - borderSize, textYBegin - borderSize, Graphics.TOP | Graphics.LEFT);
            g.setClip(textXBegin - borderSize, textYEnd + borderSize - textCornerSize, textCornerSize, textCornerSize);
            g.drawImage(imgTextCorners, textXBegin - borderSize, textYEnd + borderSize - 2 * textCornerSize, Graphics.TOP | Graphics.LEFT);
            g.setClip(textXBegin - borderSize + boxWidth - textCornerSize, textYBegin - borderSize, textCornerSize, textCornerSize);
            g.drawImage(imgTextCorners, textXBegin - borderSize + boxWidth - 2 * textCornerSize, textYBegin - borderSize, Graphics.TOP | Graphics.LEFT);
            g.setClip(textXBegin - borderSize + boxWidth - textCornerSize, textYEnd + borderSize - textCornerSize, textCornerSize, textCornerSize);
            g.drawImage(imgTextCorners, textXBegin - borderSize + boxWidth - 2 * textCornerSize, textYEnd + borderSize - 2 * textCornerSize, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, 320, 240);
            g.setColor(0xe4e4e4);
            // Two overlapping fills, one narrowed and one shortened by a corner size, fill the box
            // between the four rounded corners.
            g.fillRect(textXBegin - borderSize + textCornerSize, textYBegin - borderSize, boxWidth - 2 * textCornerSize, textYEnd - textYBegin + 2 * borderSize);
            g.fillRect(textXBegin - borderSize, textYBegin - borderSize + textCornerSize, boxWidth, textYEnd - textYBegin + 2 * borderSize - 2 * textCornerSize);
            g.setColor(0x000000);

            iY = textY;
            int endLine = currentLine + visibleLines - 1;
            for (i = currentLine; i < text.length; i++) {
                if (i > endLine) {
                    break;
                }
                // Lines whose index is covered by titleTextX belong to the title and are centred;
                // description lines start at textXBegin.
                if (i < titleTextX.length) {
                    GameStore.instance.drawString(g, fontSmall, INDEX_BLACK, text[i], titleTextX[i], iY, Graphics.TOP, textXBegin, textYBegin, textWidth, textYEnd - textYBegin);
                } else {
                    GameStore.instance.drawString(g, fontSmall, INDEX_BLACK, text[i], textXBegin, iY, 0, 0, 0, 320, 240);
                }
                iY += lineHeightSmall + lineGap;
            }
            // Scroll arrows
            g.setClip(0, 0, 320, 240);
            g.setColor(0x000000);


            moveY = TEXT_ARROW_HEIGHT / 3;
            if (!arrowsFlag) {
                moveY = 0;
            }
            // Draw arrows
            if (drawScrollDown) {
                int y = (textYEnd - TEXT_ARROW_HEIGHT - moveY);
                // In a box no taller than three arrow heights, the down arrow is moved down half
                // an arrow so it stays clear of the text above it.
                if (textYEnd - textYBegin <= 3 * TEXT_ARROW_HEIGHT) {
                    y += (TEXT_ARROW_HEIGHT / 2);
                }
                // Each row i spans 2i + 1 pixels, building a filled triangle. The down arrow grows
                // upward from y, so its point is at the bottom; the up arrow grows downward, so
                // its point is at the top.
                for (i = 0; i <= TEXT_ARROW_HEIGHT; i++) {
                    g.drawLine(textArrowsX - i, y - i - moveY, textArrowsX + i, y - i - moveY);
                }
                g.drawLine(textArrowsX, y - moveY, textArrowsX - TEXT_ARROW_HEIGHT / 2 - 1, y - TEXT_ARROW_HEIGHT - moveY);
                g.drawLine(textArrowsX, y - moveY, textArrowsX + TEXT_ARROW_HEIGHT / 2 + 1, y - TEXT_ARROW_HEIGHT - moveY);
            }
            if (drawScrollUp) {
                int y = textYBegin + TEXT_ARROW_HEIGHT / 2 + moveY;
                for (i = 0; i <= TEXT_ARROW_HEIGHT; i++) {
                    g.drawLine(textArrowsX - i, y + i + moveY, textArrowsX + i, y + i + moveY);
                }
                g.drawLine(textArrowsX, y + moveY, textArrowsX - TEXT_ARROW_HEIGHT / 2 - 1, y + TEXT_ARROW_HEIGHT + moveY);
                g.drawLine(textArrowsX, y + moveY, textArrowsX + TEXT_ARROW_HEIGHT / 2 + 1, y + TEXT_ARROW_HEIGHT + moveY);
            }
        } else if (state == MoreGamesModule.STATE_CONFIRM_EXIT || state == STATE_SHOW_GOTO_MESSAGE || state == STATE_SHOW_FLIP_MESSAGE || state == STATE_CONFIRM_NETWORK || state == STATE_SHOW_SETTINGS_MESSAGE || (tafEnabled && state == STATE_SMS_SENT) || (tafEnabled && state == STATE_SHOW_SMS_MESSAGE) || (tafEnabled && state == STATE_SENDING_SMS)) {
            g.setColor(0x000000);
            iY = textY;
            for (i = currentLine; i < text.length; i++) {
                if (i >= currentLine + visibleLines) {
                    break;
                }
                if (state == MoreGamesModule.STATE_SENDING_SMS && i == text.length - 1) {
                    GameStore.instance.drawString(g, fontBig, INDEX_BLACK, text[i], titleTextX[i] + 2 * pointWidth - strSendingOffset, iY, Graphics.TOP, 0, textYBegin, 320, textYEnd - textYBegin);
                } else {
                    GameStore.instance.drawString(g, fontBig, INDEX_BLACK, text[i], titleTextX[i], iY, Graphics.TOP, 0, textYBegin, 320, textYEnd - textYBegin);
                }
                iY += lineHeightBig + lineGap;
            }
            g.setClip(0, 0, GameStore.instance.realScreenW, GameStore.instance.realScreenH);
            moveY = V_ARROW_HEIGHT / 8;
            if (!arrowsFlag) {
                moveY = 0;
            }
            // scroll arrows
            if (drawScrollUp) {
                g.setClip(160 - V_ARROW_WIDTH / 2, textYBegin - 5 * V_ARROW_HEIGHT / 4 - lineHeightBig / 2 + moveY, V_ARROW_WIDTH, V_ARROW_HEIGHT);
                g.drawImage(imgArrowsV, 160 - V_ARROW_WIDTH / 2, textYBegin - 5 * V_ARROW_HEIGHT / 4 - lineHeightBig / 2 + moveY, Graphics.TOP | Graphics.LEFT);
            }
            if (drawScrollDown) {
                g.setClip(160 - V_ARROW_WIDTH / 2, 240 - 5 * V_ARROW_HEIGHT / 4 - moveY, V_ARROW_WIDTH, V_ARROW_HEIGHT);
                g.drawImage(imgArrowsV, 160 - V_ARROW_WIDTH / 2, 240 - 5 * V_ARROW_HEIGHT / 4 - moveY - V_ARROW_HEIGHT, Graphics.TOP | Graphics.LEFT);
            }
        } else if (tafEnabled && state == STATE_SENDING_SMS) {
            g.setColor(0x000000);
            GameStore.instance.drawString(g, fontBig, INDEX_BLACK, strSending, 160 + 3 * pointWidth - strSendingOffset, softkeysY / 2 - lineHeightBig / 2, Graphics.TOP | Graphics.HCENTER, 160 - strSendingWidth / 2, softkeysY / 2 - lineHeightBig / 2, strSendingWidth, lineHeightBig);
        } else if (state == STATE_INIT_MODULE) { // Progress bar
            drawProgressBar(g, 30, 120 - PROGRESSBAR_H / 2, 260, true, loadingSteps, currentStep);
        }
        // Softkeys
        if (state != STATE_SHOW_FLIP_MESSAGE) {
            g.setClip(0, 0, 320, 240);
            // OK is hidden in states that have no action to confirm; Back is hidden only while
            // loading.
            if (state != STATE_REQUEST_ALL_DATA && state != STATE_REQUEST_GAME_DATA && state != STATE_SHOW_GOTO_MESSAGE && state != STATE_SENDING_SMS && state != STATE_SMS_SENT && state != STATE_SHOW_SETTINGS_MESSAGE && state != STATE_INIT_MODULE) {
                g.drawImage(imgSoftkeyOk, softkeyOkX, 240, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (state != MoreGamesModule.STATE_INIT_MODULE) {
                g.drawImage(imgSoftkeyBack, softkeyBackX, 240, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        // Horizontal arrows appear when left or right has somewhere to go: several rows for a menu
        // or a top-level game, or at least two games in the row for a game inside a category.
        if ((state == MoreGamesModule.STATE_CATEGORY_SCREEN && navigationMatrix.length > 1) || (state == MoreGamesModule.STATE_GAME_SCREEN && navigationIndexY == 0 && navigationMatrix.length > 1) || (state == MoreGamesModule.STATE_GAME_SCREEN && navigationIndexY > 0 && navigationMatrix[navigationIndexX].length > 2)) {
            int leftArrowXPos = H_ARROW_WIDTH / 8;

            int rightArrowXPos = 320 - 9 * H_ARROW_WIDTH / 8;

            int moveX = H_ARROW_WIDTH / 8;

            if (!arrowsFlag) {
                moveX = 0;
            }


            g.setClip(leftArrowXPos + moveX, hArrowsY, H_ARROW_WIDTH, H_ARROW_HEIGHT);
            g.drawImage(imgArrowsH, leftArrowXPos + moveX, hArrowsY, Graphics.TOP | Graphics.LEFT);

            g.setClip(rightArrowXPos - moveX, hArrowsY, H_ARROW_WIDTH, H_ARROW_HEIGHT);
            // The right arrow shows the second frame, by drawing the image one frame to the left
            // under the clip.
            g.drawImage(imgArrowsH, rightArrowXPos - moveX - H_ARROW_WIDTH, hArrowsY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void keyRepeated(int key) {
        // OK and cancel are excluded from repeats, so holding them does not confirm or exit more
        // than once.
        if (key != GameStore.SK_OK && key != GameStore.SK_CANCEL) {
            keyPressed(key);
        }
    }

    private void scrollUpMenu() {
        if (currentItem == 0) {
            return;
        }
        if (currentItem == firstVisibleItemIndex) {
            firstVisibleItemIndex--;
        }
        currentItem--;
        // Decide to draw arrows
        drawScrollUp = menuScrollingActive && currentItem > 0;
        drawScrollDown = menuScrollingActive && currentItem < menuItemsH.length;
    }

    /**
     * The new item's y is summed from the first visible item. If its bottom passes menuYEnd, items
     * are dropped from the top until their total height covers the new item. For example, with
     * items 30 high, one item is dropped; a 50-high item below 30-high items drops two.
     */
    private void scrollDown() {
        if (currentItem == menuItemsH.length - 1) {
            return;
        }
        currentItem++;
        int currentItemY = menuYBegin;
        for (int i = firstVisibleItemIndex; i < currentItem; i++) {
            currentItemY += menuItemsH[i] + itemGap;
        }
        if (currentItemY + menuItemsH[currentItem] > menuYEnd) {
            if (firstVisibleItemIndex >= 0) {
                int h = 0;
                while (h < menuItemsH[currentItem]) {
                    h += menuItemsH[firstVisibleItemIndex];
                    firstVisibleItemIndex++;
                }
            }
        }
        // Decide to draw arrows
        drawScrollUp = menuScrollingActive && currentItem > 0;
        drawScrollDown = menuScrollingActive && currentItem < menuItemsH.length - 1;
    }

    void navigateNext() {
        // The direction flags are set before the single-row check, so cancel and the game screen
        // still see top-level navigation when the row does not change.
        navigateNext = true;
        navigatePrev = false;
        // The early return applies only in browsing states, so the first call during start-up
        // still opens the only row.
        if (navigationMatrix.length == 1 && (state == MoreGamesModule.STATE_CATEGORY_SCREEN || state == MoreGamesModule.STATE_GAME_SCREEN)) { // Only one category
            return;
        }
        currentItem = 0;
        // Wraps from the last row to row 0. A game row opens directly with navigationIndexY 0; a
        // category opens its menu.
        if (navigationIndexX < navigationMatrix.length - 1) {
            navigationIndexX++;
        } else {
            navigationIndexX = 0;
        }
        Object[] data = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);
        boolean isGame = "1".equals(data[INDEX_GAME]);
        if (isGame) {
            navigationIndexY = 0;
            initState(MoreGamesModule.STATE_GAME_SCREEN);
        } else {
            navigationIndexY = 1;
            initState(MoreGamesModule.STATE_CATEGORY_SCREEN);
        }
    }

    void navigatePrev() {
        navigatePrev = true;
        navigateNext = false;
        if (navigationMatrix.length == 1 && (state == MoreGamesModule.STATE_CATEGORY_SCREEN || state == MoreGamesModule.STATE_GAME_SCREEN)) { // Only one category
            return;
        }
        currentItem = 0;
        if (navigationIndexX > 0) {
            navigationIndexX--;
        } else {
            navigationIndexX = navigationMatrix.length - 1;
        }
        Object[] data = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);
        boolean isGame = "1".equals(data[INDEX_GAME]);
        if (isGame) {
            navigationIndexY = 0;
            initState(MoreGamesModule.STATE_GAME_SCREEN);
        } else {
            navigationIndexY = 1;
            initState(MoreGamesModule.STATE_CATEGORY_SCREEN);
        }
    }

    /**
     * Reloads both fonts into their existing handles, then copies the localized title and
     * description over the common rows, matched by code. Codes missing from games are ignored.
     */
    private void loadLocaleData() {
        // Load localized data
        GameStore.instance.loadFont(new int[]{13, 5}, 7, fontSmall);
        GameStore.instance.loadFont(new int[]{23, 16}, 11, fontBig);
        Object[] gamesLocal = (Object[]) GameStore.getResource(1, "/gs_moregames.bin", GameStore.lang);
        for (int i = 0; i < gamesLocal.length; i++) {
            Object[] gameLocalData = (Object[]) gamesLocal[i];
            Object[] game = (Object[]) games.get(gameLocalData[INDEX_CODE]);
            if (game != null) {
                game[INDEX_TITLE] = gameLocalData[INDEX_TITLE];
                game[INDEX_DESCRIPTION] = gameLocalData[INDEX_DESCRIPTION];
            }
        }

        Object[] categoriesArr = (Object[]) GameStore.getResource(2, "/gs_moregames.bin", GameStore.lang);
        for (int i = 0; i < categoriesArr.length; i++) {
            Object[] category = (Object[]) categoriesArr[i];
            Object[] commonCategory = (Object[]) games.get(category[INDEX_CODE]);
            if (commonCategory != null) {
                String categoryLinkJadKey = (String) category[INDEX_LINK];
                String categoryLinkTitle = (String) category[INDEX_DESCRIPTION];

                // A category gets an external link only when its localized link key and
                // description are both non-empty; the key is then looked up in the descriptor. An
                // empty or missing value becomes null, which hides the link menu item.
                if (categoryLinkJadKey != null && categoryLinkJadKey.length() > 0 && categoryLinkTitle != null && categoryLinkTitle.length() > 0) {
                    // Read the category external link from the descriptor
                    category[INDEX_LINK] = GameStore.instance.parent.getJadAttribute(categoryLinkJadKey);
                    if ("".equals(category[INDEX_LINK])) {
                        category[INDEX_LINK] = null;
                    }
                } else {
                    category[INDEX_LINK] = null;
                }
                commonCategory[INDEX_TITLE] = category[INDEX_TITLE];
                commonCategory[INDEX_DESCRIPTION] = category[INDEX_DESCRIPTION];
                commonCategory[INDEX_LINK] = category[INDEX_LINK];
            }
        }
    }

    /**
     * Merges new game and category rows and a new row order into the existing data. Rows marked
     * preloaded are never replaced. Each entry of categoriesContent is "code,game,game…" and lists
     * one category's games. The selected row is kept by code when it still exists.
     */
    public void mergeData(Object[] gamesArr, Object[] categoriesArr, String navigationString, Object[] categoriesContent) {
        String currentCategoryCode = null;

        // The main category is appended to the order when isKey reports it missing from
        // navigationString.
        if (mainCategory != null && mainCategory.length() > 0 && !GameStore.isKey(navigationString, mainCategory)) {
            navigationString = navigationString + "," + mainCategory;
        }

        if (navigationIndexX >= 0) {
            try {
                // The exception is swallowed, so an index that does not fit the current matrix
                // leaves currentCategoryCode null.
                currentCategoryCode = navigationMatrix[navigationIndexX][0];
            } catch (Exception e) {
            }
        }
        // Update games
        if (gamesArr != null) {
            for (int i = 0; i < gamesArr.length; i++) {
                Object[] gameData = (Object[]) gamesArr[i];
                Object[] oldGame = (Object[]) games.get(gameData[INDEX_CODE]);
                if ("1".equals(gameData[INDEX_PRELOADED]) || (oldGame != null && "1".equals(oldGame[INDEX_PRELOADED]))) {
                    continue;
                }
                // An empty link in the new row inherits the old link, and screenshots already
                // loaded as bytes survive an empty new value.
                if ((oldGame != null) && (((String) gameData[INDEX_LINK]).length() == 0)) {
                    gameData[INDEX_LINK] = oldGame[INDEX_LINK];
                }
                if ((oldGame != null) && (oldGame[INDEX_SCREENSHOT] instanceof byte[]) && "".equals(gameData[INDEX_SCREENSHOT])) {
                    gameData[INDEX_SCREENSHOT] = oldGame[INDEX_SCREENSHOT];
                }
                if ("".equals(gameData[INDEX_LINK])) {
                    gameData[INDEX_LINK] = null;
                }
                games.put(gameData[INDEX_CODE], gameData);
            }
        }
        // Update categories
        if (categoriesArr != null) {
            for (int i = 0; i < categoriesArr.length; i++) {
                Object[] gameData = (Object[]) categoriesArr[i];
                Object[] oldGame = (Object[]) games.get(gameData[INDEX_CODE]);
                if (oldGame != null && "1".equals(oldGame[INDEX_PRELOADED])) {
                    continue;
                }
                if ((oldGame != null) && (((String) gameData[INDEX_LINK]).length() == 0)) {
                    gameData[INDEX_LINK] = oldGame[INDEX_LINK];
                }
                games.put(gameData[INDEX_CODE], gameData);
            }
        }

        Vector categories = GameStore.splitByString(navigationString, CHAR_DELIMITER);
        for (int i = 0; i < categories.size(); i++) {
            if (!games.containsKey(categories.elementAt(i))) {
                categories.removeElementAt(i);
                i--;
            }
        }

        // Rebuild navigation categories
        String[][] navigationMatrixNew = new String[categories.size()][];
        for (int i = 0; i < categories.size(); i++) {
            String category = (String) categories.elementAt(i);
            Object[] cat = (Object[]) games.get(category);
            if ("1".equals(cat[INDEX_GAME])) { // It's a game
                navigationMatrixNew[i] = new String[1];
                navigationMatrixNew[i][0] = category;
            } else { // It's a category
                Vector categoryGames = new Vector();
                // Get games for this category on the received categoriesContent
                for (int j = 0; j < categoriesContent.length; j++) {
                    String catContent = (String) categoriesContent[j];
                    // The text before the first comma names the category. For example, "c1,g1,g2"
                    // adds g1 and g2 to c1 when both are known.
                    if (category.equals(catContent.substring(0, catContent.indexOf(CHAR_DELIMITER)))) {
                        String categoryContent = catContent.substring(catContent.indexOf(CHAR_DELIMITER) + 1, catContent.length());
                        Vector codes = GameStore.splitByString(categoryContent, CHAR_DELIMITER);
                        // Filter subcategory games
                        for (int l = 0; l < codes.size(); l++) {
                            if (games.containsKey(codes.elementAt(l))) {
                                categoryGames.addElement(codes.elementAt(l));
                            }
                        }
                    }
                }
                // Keep preloaded games already listed for the same category
                for (int k = 0; k < navigationMatrix.length; k++) {
                    if (category.equals(navigationMatrix[k][INDEX_CODE])) {
                        for (int j = 1; j < navigationMatrix[k].length; j++) {
                            if (!categoryGames.contains(navigationMatrix[k][j])) {
                                Object[] game = (Object[]) games.get(navigationMatrix[k][j]);
                                if (game != null && "1".equals(game[INDEX_PRELOADED])) {
                                    categoryGames.addElement(navigationMatrix[k][j]);
                                }
                            }
                        }
                    }
                }
                // Construct navigation matrix
                navigationMatrixNew[i] = new String[categoryGames.size() + 1];
                navigationMatrixNew[i][INDEX_CODE] = category;
                for (int j = 0; j < categoryGames.size(); j++) {
                    navigationMatrixNew[i][j + 1] = (String) categoryGames.elementAt(j);
                }
            }
        }
        navigationMatrix = navigationMatrixNew;
        int index = 0;
        // When the old category is found again, its index is kept; the method returns at once.
        if (currentCategoryCode != null) {
            for (; index < navigationMatrixNew.length; index++) {
                if (currentCategoryCode.equals(navigationMatrixNew[index][0])) {
                    navigationIndexX = index;
                    prevState = MoreGamesModule.STATE_CATEGORY_SCREEN;
                    return;
                }
            }

            // When the old category is gone, prevState is chosen from entry 0 of the new matrix.
            navigationIndexX = 0;
            Object[] data = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);
            boolean isGame = "1".equals(data[INDEX_GAME]);
            if (isGame) {
                prevState = MoreGamesModule.STATE_GAME_SCREEN;
            } else {
                prevState = MoreGamesModule.STATE_CATEGORY_SCREEN;
            }
        }
    }

    /**
     * Marks the screenshot as loading only when the task's game is the one on screen now.
     */
    public void helperTaskStarted(byte httpOperation, Object[] game) {
        if ((httpOperation == HelperThread.REQUEST_GAME_DATA) || (httpOperation == HelperThread.REQUEST_SCREENSHOT)) {
            currentScreenshotIsLoading = game.equals(games.get(navigationMatrix[navigationIndexX][navigationIndexY]));
        }
    }

    public void helperTaskCompleted(byte httpOperation, byte result) {
        if (httpOperation == HelperThread.REQUEST_SCREENSHOT) {
            screenshotLoaded = true;
        }
    }

    /**
     * Nulls every non-String screenshot except the current game's, leaving String values in place.
     * It then collects garbage and sleeps 500 ms on the calling thread.
     */
    public void freeOldImages() {
        Object currentGame = games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
        Enumeration elements = games.elements();
        while (elements.hasMoreElements()) {
            Object[] game = (Object[]) elements.nextElement();
            if (game.equals(currentGame)) { // If current game, keep image.
                continue;
            }
            if (!(game[INDEX_SCREENSHOT] instanceof String)) { // Have an image started to load, Free it
                game[INDEX_SCREENSHOT] = null;
            }
        }
        System.gc();
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    /**
     * Lays out the screen for newState into the shared fields that paint reads. Any exception is
     * swallowed, and the state change at the end is then skipped. STATE_GAME_SCREEN sets state
     * itself only once its layout succeeds, because it may redirect to another state that must not
     * be overwritten afterwards.
     */
    public void initState(byte newState) {

        try {

            drawScrollDown = false;
            drawScrollUp = false;

            if ((newState == MoreGamesModule.STATE_SELECT_LANGUAGE) || (newState == MoreGamesModule.STATE_CATEGORY_SCREEN)) {

                hArrowsY = softkeysY - H_ARROW_HEIGHT;

                rectangleFlag = true;
                rectangleCycleCount = 0;

                menuTitleY = 10 + lineHeightBig / 2;
                lineGap = lineHeightBig / 4;
                itemGap = 3 * lineHeightBig / 4;
                int gap = lineHeightBig;

                String title;
                if (newState == MoreGamesModule.STATE_SELECT_LANGUAGE) {
                    menuX = 3 * H_ARROW_WIDTH / 4 + itemGap;

                    title = (String) GameStore.getResource(30, true);
                } else {
                    menuX = H_ARROW_WIDTH;
                    Object[] game = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);
                    title = (String) game[INDEX_TITLE];
                }
                if (text != null) {
                    for (int i = 0; i < text.length; i++) {
                        text[i] = null;
                    }
                    text = null;
                }

                // The title is wrapped to the width between menuX margins and each line centred on
                // 160. Its height is lines × (line height + gap) minus one gap; for example, 2
                // lines at 16 + 4 gives 36.
                text = GameStore.instance.divideBreaker(title, 320 - 2 * menuX, fontBig);
                titleTextX = new int[text.length];
                for (int i = 0; i < text.length; i++) {
                    titleTextX[i] = 160 - GameStore.instance.getStringWidth(text[i], fontBig) / 2;
                }
                menuTitleH = text.length * (lineHeightBig + lineGap) - lineGap;

                if (menuItems != null) {
                    for (int i = 0; i < menuItems.length; i++) {
                        menuItems[i] = null;
                    }
                    menuItems = null;
                }
                menuItemsX = null;
                menuItemsH = null;
                menuIcons = null;
                int lineWidth = 0;
                int menuItemsCount;
                String menuTexts[];

                if (newState == STATE_SELECT_LANGUAGE) {
                    Object[] langInfo = (Object[]) GameStore.getResource(44, true);
                    Object[] locales = GameStore.vectorToArray(GameStore.splitByString("pt,en,fr,it,de,es", CHAR_DELIMITER));
                    menuItemsCount = locales.length;
                    menuTexts = new String[menuItemsCount];
                    for (int i = 0; i < menuItemsCount; i++) {
                        int ind = -1;
                        // langInfo alternates codes and names. The name after a trimmed code match
                        // is shown, and the code itself is shown if there is no match or the match
                        // is the last element. For example, ["en","English"] shows "English".
                        for (int j = 0; j < langInfo.length; j++) {
                            if (langInfo[j] != null && locales[i] != null) {
                                if (((String) langInfo[j]).trim().equals(((String) locales[i]).trim())) {
                                    ind = j;
                                    j = langInfo.length; // Out
                                }
                            }
                        }
                        if (ind == -1 || ind == langInfo.length - 1) {
                            menuTexts[i] = (String) locales[i];
                        } else {
                            menuTexts[i] = (String) langInfo[ind + 1];
                        }
                    }
                    langInfo = null;
                } else {
                    // Items are the row's games, plus one for the category link when there is one.
                    menuItemsCount = navigationMatrix[navigationIndexX].length - 1;
                    Object[] currentCategory = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);


                    drawGmgMenuItem = false;

                    if (currentCategory[INDEX_LINK] != null) {
                        menuItemsCount++;
                        drawLinkMenuItem = true;
                    } else {
                        drawLinkMenuItem = false;
                    }

                    menuTexts = new String[menuItemsCount];
                    int menuItemIndex = 0;
                    for (int i = 0; i < navigationMatrix[navigationIndexX].length - 1; i++) {
                        Object[] game = (Object[]) games.get(navigationMatrix[navigationIndexX][i + 1]);

                        menuTexts[i] = (String) game[INDEX_TITLE];
                        menuItemIndex++;
                    }
                    if (drawGmgMenuItem) {
                        menuTexts[menuItemIndex] = (String) GameStore.getResource(6, false);
                        menuItemIndex++;
                    }
                    if (drawLinkMenuItem) {
                        menuTexts[menuItemIndex] = (String) currentCategory[INDEX_DESCRIPTION];
                    }
                }
                menuItemsH = new int[menuItemsCount];
                menuItemsX = new int[menuItemsCount];
                menuItems = new String[menuItemsCount][];
                menuIcons = new Image[menuItemsCount];
                int x;
                iconsH = 0;
                iconsW = 0;
                boolean iconsPresent = false;
                int menuTextWidth = 320 - 2 * menuX;
                if (newState == MoreGamesModule.STATE_CATEGORY_SCREEN) {
                    // Process icons, if they exist
                    int menuItemIndex = 0;
                    for (int i = 0; i < navigationMatrix[navigationIndexX].length - 1; i++) {
                        Object[] game = (Object[]) games.get(navigationMatrix[navigationIndexX][i + 1]);
                        menuItemIndex++;
                    }
                    if (drawGmgMenuItem) {
                        menuIcons[menuItemIndex] = null;
                        menuItemIndex++;
                    }
                    Object[] currentCategory = (Object[]) games.get(navigationMatrix[navigationIndexX][0]);

                    // The icon may be stored as a resource path. It is converted to an Image once
                    // and written back; a load failure stores null.
                    if (drawLinkMenuItem && currentCategory[INDEX_ICON] != null && currentCategory[INDEX_ICON] instanceof String) {
                        try {
                            currentCategory[INDEX_ICON] = Image.createImage("/" + currentCategory[INDEX_ICON]);
                        } catch (Exception e) {
                            currentCategory[INDEX_ICON] = null;
                        }
                    }
                    if (drawLinkMenuItem && currentCategory[INDEX_ICON] != null) {
                        menuIcons[menuItemIndex] = (Image) currentCategory[INDEX_ICON];
                        iconsW = (menuIcons[menuItemIndex].getWidth() > iconsW ? menuIcons[menuItemIndex].getWidth() : iconsW);
                        iconsH = (menuIcons[menuItemIndex].getHeight() > iconsH ? menuIcons[menuItemIndex].getHeight() : iconsH);
                        iconsPresent = true;
                    }
                }
                if (iconsPresent) {
                    // Icons take a column of iconsW plus one big line height, so that width comes
                    // off the text.
                    menuTextWidth -= gap + iconsW;
                }
                int menuHeight = 0;
                for (int i = 0; i < menuTexts.length; i++) {
                    menuItems[i] = GameStore.instance.divideBreaker(menuTexts[i], menuTextWidth, fontBig);
                    int textH = menuItems[i].length * (lineHeightBig + lineGap) - lineGap;
                    // Each item is as tall as the taller of its wrapped text and the icon column.
                    menuItemsH[i] = (textH > iconsH ? textH : iconsH);
                    menuHeight += menuItemsH[i] + itemGap;
                    if (newState == MoreGamesModule.STATE_SELECT_LANGUAGE) {
                        for (int j = 0; j < menuItems[i].length; j++) {
                            int strLength = GameStore.instance.getStringWidth(menuItems[i][j], fontBig);
                            lineWidth = (strLength > lineWidth ? strLength : lineWidth);
                        }
                    }
                }

                menuHeight -= itemGap;
                x = iconsX = menuX;
                if (iconsPresent) {
                    x = x + iconsW + gap;
                }
                for (int i = 0; i < menuItemsX.length; i++) {
                    if (newState == MoreGamesModule.STATE_SELECT_LANGUAGE) {
                        // Language items share one x taken from the widest line, so the list is a
                        // left-aligned block centred on the screen.
                        menuItemsX[i] = 160 - lineWidth / 2;
                    } else {
                        menuItemsX[i] = x;
                    }
                }

                menuYBegin = menuTitleY + menuTitleH + lineHeightBig;
                // The arrow row sits above the softkeys only when there are several rows to move
                // between, so the menu must end above it.
                if ((newState == MoreGamesModule.STATE_CATEGORY_SCREEN) && (navigationMatrix.length > 1)) {
                    menuYEnd = hArrowsY - lineHeightBig / 2;
                } else {
                    menuYEnd = softkeysY - lineHeightBig / 2;
                }
                drawScrollUp = false;
                drawScrollDown = (menuHeight > menuYEnd - menuYBegin);
                menuScrollingActive = drawScrollDown; // Menu is so large that requires scrolling;
                if (menuScrollingActive) {
                    menuYBegin += 3 * V_ARROW_HEIGHT / 2 - lineHeightBig / 2;
                    if ((newState == MoreGamesModule.STATE_CATEGORY_SCREEN) && (navigationMatrix.length > 1)) {
                        menuYEnd = hArrowsY < 240 - 3 * V_ARROW_HEIGHT / 2 ? hArrowsY - lineHeightBig / 2 : 240 - 3 * V_ARROW_HEIGHT / 2 - lineHeightBig / 2;
                    } else {
                        menuYEnd = (240 - softkeysY > 3 * V_ARROW_HEIGHT / 2) ? softkeysY - lineHeightBig / 2 : 240 - 3 * V_ARROW_HEIGHT / 2 - lineHeightBig;
                    }
                } else {
                    // A menu that fits is centred. For example, a band from 60 to 200 with a
                    // 100-pixel menu becomes 80 to 180.
                    menuYBegin += (menuYEnd - menuYBegin - menuHeight) / 2;
                    menuYEnd = menuYBegin + menuHeight;
                }
                // When returning from a game at position Y above 1, the selection restarts at the
                // top and scrollDown runs Y - 1 times, so the window scrolls as it would by hand.
                // For example, Y = 4 gives three steps and currentItem 3.
                if (navigationIndexY > 1) {
                    int num = navigationIndexY - 1;
                    currentItem = 0;
                    firstVisibleItemIndex = 0;
                    navigationIndexY = 1;
                    for (int i = 0; i < num; i++) {
                        scrollDown();
                    }
                } else {
                    currentItem = 0;
                    firstVisibleItemIndex = 0;
                    navigationIndexY = 0;
                }
            } else if (newState == MoreGamesModule.STATE_REQUEST_GAME_DATA) {
                Object[] currentGame = (Object[]) games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
                helperThread.addNewTask(HelperThread.REQUEST_GAME_DATA, currentGame);
            } else if (newState == MoreGamesModule.STATE_GAME_SCREEN) {
                // Load game data
                lineGap = 2;
                addedToQueue = false;
                currentScreenshotIsLoading = false;
                currentScreenshot = null;
                System.gc();
                imageY = 10;
                SCREENSHOT_Y = 10;

                SCREENSHOT_X = imageX = 160 - SCREENSHOT_W / 2;
                Object[] currentGame = (Object[]) games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
                boolean preloaded = "1".equals(currentGame[INDEX_PRELOADED]);
                // The press-5 prompt needs a link, and in static mode it also needs a non-empty
                // gotoLink to show.
                if (currentGame[INDEX_LINK] != null && (!mgImplementation.toLowerCase().equals("static") || (gotoLink != null && gotoLink.length() != 0))) {
                    drawPress5Message = true;
                } else {
                    drawPress5Message = false;
                }
                currentScreenshot = null;
                if ("".equals(currentGame[INDEX_DESCRIPTION])) {
                    currentGame[INDEX_DESCRIPTION] = null;
                }

                boolean ok = false;
                // A game without description either opens its link after confirmation or is
                // skipped. It is shown only if it has a link and was reached by left or right.
                // With a link and no direction it goes straight to the exit prompt. Without a link
                // it moves on in the current direction or returns to the category menu.
                if (currentGame[INDEX_DESCRIPTION] == null) {
                    if (currentGame[INDEX_LINK] != null) {
                        if (navigateNext || navigatePrev) {
                            ok = true;
                        } else {
                            initState(MoreGamesModule.STATE_CONFIRM_EXIT);
                        }
                    } else if (navigateNext) {
                        navigateNext();
                    } else if (navigatePrev) {
                        navigatePrev();
                    } else {
                        initState(MoreGamesModule.STATE_CATEGORY_SCREEN);
                    }
                } else if (!preloaded && "".equals(currentGame[INDEX_DESCRIPTION])) {
                    if (!dialogIsShown) {
                        nextState = MoreGamesModule.STATE_REQUEST_GAME_DATA;
                        initState(MoreGamesModule.STATE_CONFIRM_NETWORK);
                    } else {
                        initState(MoreGamesModule.STATE_REQUEST_GAME_DATA);
                    }
                } else {
                    ok = true;
                }
                if (!ok) {
                    return;
                }

                // Side margins of 1.5 arrow widths leave room for the arrows. For example, an
                // arrow width of 20 and a small line height of 12 give textWidth 320 - 60 - 12 =
                // 248 and boxWidth 260.
                int wOffset = 3 * H_ARROW_WIDTH / 2;
                int borderSize = lineHeightSmall / 2;
                textWidth = 320 - 2 * wOffset - 2 * borderSize;
                boxWidth = textWidth + 2 * borderSize;

                // Test press5
                if (drawPress5Message && press5Message == null) {
                    press5Message = GameStore.instance.divideBreaker((String) GameStore.getResource(19, false), textWidth, fontBig);
                    press5X = new int[press5Message.length];
                    int w = 0;
                    for (int i = 0; i < press5Message.length; i++) {
                        int lineW = GameStore.instance.getStringWidth(press5Message[i], fontSmall);
                        press5X[i] = 160 - lineW / 2;
                        w = (w > lineW ? w : lineW);
                    }
                    press5W = textWidth;
                }
                if (drawPress5Message) {
                    press5H = press5Message.length * (lineHeightSmall + lineGap) - lineGap;
                } else {
                    press5H = 0;
                }
                if (tafEnabled) {
                    // Init TAF message
                    if (tafMessage == null) {
                        tafMessage = GameStore.instance.divideBreaker((String) GameStore.getResource(9, false), 320 - 2 * lineHeightSmall, fontSmall);
                        tafX = new int[tafMessage.length];
                        int w = 0;
                        for (int i = 0; i < tafMessage.length; i++) {
                            int lineW = GameStore.instance.getStringWidth(tafMessage[i], fontSmall);
                            tafX[i] = 160 - lineW / 2;
                            w = ((w > lineW) ? w : lineW);
                        }
                        tafW = ((w < textWidth) ? textWidth : w);
                    }
                    tafH = tafMessage.length * (lineHeightSmall + lineGap) - lineGap;
                }

                // The press-5 box overlaps the lower part of the screenshot area but never starts
                // above it. For example, SCREENSHOT_H 90 and press5H 20 give 10 + 90 - 30 = 70.
                press5Y = SCREENSHOT_Y + SCREENSHOT_H - 3 * press5H / 2;
                if (press5Y < SCREENSHOT_Y) {
                    press5Y = SCREENSHOT_Y;
                }
                textYBegin = press5Y + press5H + 3 * borderSize;
                hArrowsY = softkeysY - H_ARROW_HEIGHT;
                if (tafEnabled) {
                    tafY = press5Y + press5H + 2 * borderSize;
                    textYBegin += tafH + 2 * borderSize;
                    // When the TAF button would cover the arrow row and leave less than 2.5 arrow
                    // widths beside it, the arrows move above the button.
                    if (hArrowsY <= tafY + tafH + lineHeightSmall / 2 && 320 - (tafW + lineHeightSmall) < 5 * H_ARROW_WIDTH / 2) {
                        hArrowsY = tafY - H_ARROW_HEIGHT - lineHeightSmall / 2;
                    }
                }

                if (10 < borderSize) {
                    textYEnd = 240 - borderSize;
                } else {
                    textYEnd = 230;
                }

                String fullText = (String) currentGame[INDEX_TITLE];
                if (currentGame[INDEX_DESCRIPTION] != null) {
                    fullText = fullText + "\n" + currentGame[INDEX_DESCRIPTION];
                }

                textXBegin = wOffset + borderSize;
                text = GameStore.instance.divideBreaker(fullText, textWidth, fontSmall);
                // Counts whole lines with n - 1 gaps. For example, a height of 100, gap 2 and line
                // height 12 give 102 / 14 = 7 lines.
                visibleLines = (textYEnd - textYBegin + lineGap) / (lineHeightSmall + lineGap);
                drawScrollUp = false;
                // Overflowing text is re-wrapped narrower, so the triangle arrows fit in the freed
                // column at textArrowsX.
                if (visibleLines < text.length) {
                    drawScrollDown = true;
                    textWidth -= 2 * TEXT_ARROW_HEIGHT + 1;
                    text = GameStore.instance.divideBreaker(fullText, textWidth, fontSmall);
                    textArrowsX = textXBegin + textWidth + TEXT_ARROW_HEIGHT + 1;
                } else {
                    drawScrollDown = false;
                }
                // The title is wrapped alone at the same width, so titleTextX has one entry for
                // each title line at the head of text.
                String[] titleText = GameStore.instance.divideBreaker((String) currentGame[INDEX_TITLE], textWidth, fontSmall);
                titleTextX = new int[titleText.length];
                for (int i = 0; i < titleText.length; i++) {
                    titleTextX[i] = textXBegin + textWidth / 2 - GameStore.instance.getStringWidth(titleText[i], fontSmall) / 2;
                }
                // Centres the block of visible lines vertically within the box.
                textY = textYBegin + ((textYEnd - textYBegin) - lineHeightSmall * visibleLines - (lineGap * (visibleLines - 1))) / 2;
                currentLine = 0;
                drawScrollUp = false;
                rectangleCycleCount = 0;
                rectangleFlag = true;
                state = MoreGamesModule.STATE_GAME_SCREEN;
            } else if (newState == MoreGamesModule.STATE_SHOW_GOTO_MESSAGE) {
                int index = gotoLink.indexOf("http://");
                if (index != -1) {
                    gotoLink = gotoLink.substring(index + 7, gotoLink.length());
                }
                String gMessage = GameStore.getResource(3, false) + gotoLink + GameStore.getResource(15, false);
                initMessage(gMessage, lineHeightBig / 3, 300);


            } else if (newState == MoreGamesModule.STATE_SHOW_FLIP_MESSAGE) {
                String fMessage = (String) GameStore.getResource(21, false);
                // The flip message is wrapped to the real screen width, because that screen is
                // drawn unrotated.
                initMessage(fMessage, lineHeightBig / 3, GameStore.instance.realScreenW - 20);
            } else if (newState == MoreGamesModule.STATE_CONFIRM_EXIT) {
                String cMessage = (String) GameStore.getResource(4, false);
                initMessage(cMessage, lineHeightBig / 3, 300);
            } else if (newState == MoreGamesModule.STATE_SHOW_SMS_MESSAGE) {
                Object[] currentGame = (Object[]) games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
                String messageTitle = (String) GameStore.getResource(8, false);
                String smsMessage = (String) GameStore.getResource(20, false);
                String link = (String) currentGame[INDEX_LINK];

                initMessage(messageTitle + "\n" + smsMessage + link, lineHeightBig / 3, 300);
            } else if (newState == MoreGamesModule.STATE_SHOW_SETTINGS_MESSAGE) {
                String cMessage = (String) GameStore.getResource(12, false);
                initMessage(cMessage, lineHeightBig / 3, 300);
            } else if (tafEnabled && newState == MoreGamesModule.STATE_ENTER_PHONENUMBER) {
                if (editBox == null) {
                    editBox = new TextBox("Enter number", "", 13, TextField.PHONENUMBER);

                    editBox.addCommand(commandOk);
                    editBox.addCommand(commandBack);
                    editBox.setCommandListener(GameStore.instance);
                }
                GameStore.instance.setCurrentDisplayable(editBox);
            } else if (tafEnabled && newState == MoreGamesModule.STATE_SENDING_SMS) {
                if (strSending == null) {
                    strSending = (String) GameStore.getResource(18, false);
                    strSendingWidth = GameStore.instance.getStringWidth(strSending, fontBig);
                }

                initMessage(strSending, lineHeightBig / 3, 300);
                Object[] currentGame = (Object[]) games.get(navigationMatrix[navigationIndexX][navigationIndexY]);
                String link = (String) currentGame[INDEX_LINK];
                String smsMessage = (String) GameStore.getResource(20, false);
                smsMessage += " " + link;
                String number = editBox.getString();
                String smsPort = (String) GameStore.getResource(43, true);
                // A non-empty port resource is appended to the number. For example, "123" with
                // port "50" becomes "123:50".
                if (smsPort != null && !"".equals(smsPort)) {
                    number += ":" + smsPort;
                }

                smsSentStatus = 0;
                
                // Hands the number and text to module 2 along with this module's index. If the
                // switch fails, the previous screen is restored.
                boolean success = GameStore.instance.setCurrentModule(
                        2,
                        new Object[]{new Integer(GameStore.instance.currentModuleIndex),number,smsMessage},
                        false);
                if(!success) {
                    initState(prevState);
                }
            } else if (tafEnabled && newState == MoreGamesModule.STATE_SMS_SENT) {
                String result = null;
                // Only statuses 1 and 2 have messages; any other value leaves the state with
                // setState(prevState).
                switch (smsSentStatus) {
                    case 1:
                        result = (String) GameStore.getResource(22, false);
                        break;
                    case 2:
                        result = (String) GameStore.getResource(24, false);
                        break;
                }
                if (result != null) {
                    initMessage(result, lineHeightBig / 3, 300);
                } else {
                    setState(prevState);
                }
            }
            if (newState != STATE_GAME_SCREEN) {
                state = newState;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Lays out a centred, big-font message between y = 10 and the softkeys. When the text is
     * taller, 1.5 arrow heights are reserved at the top and bottom and drawing starts at the top.
     * Otherwise the block is centred. For example, a span of 210 with gap 5 and line height 16
     * gives (210 + 5) / 21 = 10 lines.
     */
    private void initMessage(String message, int lineGap, int currentScreenW) {
        textYBegin = 10;
        textYEnd = softkeysY;
        this.lineGap = lineGap;
        if (text != null) {
            for (int i = 0; i < text.length; i++) {
                text[i] = null;
            }
            text = null;
        }

        // Each line is wrapped 20 pixels narrower than currentScreenW and centred on half of it.
        text = GameStore.instance.divideBreaker(message, (currentScreenW) - 20, fontBig);
        titleTextX = new int[text.length];

        textWidth = 0;
        for (int i = 0; i < titleTextX.length; i++) {
            titleTextX[i] = (currentScreenW) / 2 - GameStore.instance.getStringWidth(text[i], fontBig) / 2;
        }

        drawScrollUp = false;

        visibleLines = (textYEnd - textYBegin + lineGap) / (lineHeightBig + lineGap);
        if (visibleLines > text.length) {
            visibleLines = text.length;
        }

        drawScrollDown = (visibleLines < text.length);

        if (drawScrollDown) {
            textYBegin += 3 * V_ARROW_HEIGHT / 2;
            textYEnd = (240 - softkeysY > 3 * V_ARROW_HEIGHT / 2) ? softkeysY : 240 - 3 * V_ARROW_HEIGHT / 2;

            visibleLines = (textYEnd - textYBegin + lineGap) / (lineHeightBig + lineGap);
            if (visibleLines > text.length) {
                visibleLines = text.length;
            }
            textY = textYBegin;
        } else {
            textY = textYBegin + ((textYEnd - textYBegin) - lineHeightBig * visibleLines - (lineGap * (visibleLines - 1))) / 2;
        }
        currentLine = 0;

        drawScrollUp = false;
    }

    public void commandAction(Command command) {
        // Forwards the phone box's commands as OK and cancel keys, so the box shares keyPressed's
        // handling; this does nothing while TAF is off.
        if (!tafEnabled) {
            return;
        }
        if (command == commandOk) {
            keyPressed(GameStore.SK_OK);
        } else if (command == commandBack) {
            keyPressed(GameStore.SK_CANCEL);
        }
    }
    
    /**
     * Link text read from the descriptor. It decides whether press-5 shows in static mode and is
     * inserted into the go-to message.
     */
    private String gotoLink;

    private int pointerDownY;

    private int lineWhenPressed;
    
    /**
     * Touch input is ignored; both pointer handlers have empty bodies.
     */
    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    public boolean needPaint() {
        return true;
    }

    /**
     * Stores the sender's outcome for STATE_SMS_SENT to read.
     */
    public void smsSenderCallback(int sentStatus) {
        smsSentStatus = sentStatus;
        
    }
}
