package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen 240x320 canvas that runs the game as a scene state machine. The run loop repaints
 * about every 60 ms, and paint both updates and draws the scene numbered sceneId. Actors live in
 * 120 shells, linked by index into an active list and a free list.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static HeroActor hero;
    /**
     * 游戏当前场景编号
     */
    public static int sceneId;

    /**
     * 上一个场景编号
     */
    public static int prevScene;
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    public static boolean initDone = false;
    public static int sceneTicks;
    public static Loader loader = Loader.getInstance();
    public static WorldData world = WorldData.getInstance();
    public static MapView mapView;
    public static Effects effects = new Effects();
    public static short scriptId = -1;
    public static int playTime = 0;
    public static boolean showPlayTime = false;
    public static boolean playTimeStopped = false;
    public static short deadTimer = 0;
    private static Image sceneImage;
    public static Image logo1;
    public static Image logo2;
    public static Image logo3;
    public static final String[] mainMenuItems = {"开始游戏", "继续游戏", "更多游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"};
    public static final String[] pauseMenuItems = {"继续游戏", "游戏帮助", "游戏设置", "回主菜单"};
    public static int menuIndex;
    public static boolean noSaveShown;
    public static boolean confirmDeleteShown;
    private static int loadStep;
    private static int loadProgress;
    public static int panSpeed = 1280;
    public static int cameraDx, cameraDy, targetX, targetY, camX, camY, camSteps;
    public static byte saveSlot;
    private static int startIndex = 0;
    private static Image loadingBar = null;
    private static Image loadingFill = null;
    public static String[] textLines;
    private static int textPages;
    public static int textPage = 0;
    public static boolean confirmMenuShown = false;
    public static short dialogType, dialogActorId, dialogMode, dialogTextId, dialogTextIdx;
    public static Actor dialogActor;
    public static String dialogText;
    private static short[] dialogSigns;
    private static int dialogColor, savedColor, dialogStart, dialogEnd;
    private static int[] dialogBox, infoBox;
    private static int dialogTicks;
    public static int reserved;
    private static int dialogCursor;
    private static String[] dialogLines;
    private static String choiceText;
    public static byte choiceIndex;
    private static short[] choiceSigns;
    private static byte visibleLines, lineLimit, dialogScroll;
    public static SpeechBubble bubble;
    public static int killCount = 0;
    public static Image pauseImage = null;
    public static boolean keyLocked;
    public static int lastKey;
    public static boolean running = true;
    private static int[] animData;
    private static int[] mapData;
    public static int prevMap = -1;
    public static int mapId = 0;
    public static int[] actorNext, actorPrev;
    public static int activeHead, freeHead;
    public static int[] drawNext;
    public static int drawCursor;
    public static short[] shellForSlot;
    public static long[] actorMask;
    public static Actor[] actorShells;
    public static int pendingClassId = -1;
    public static boolean flashing = false;
    public static int flashTick = 0;
    public static boolean firstFrame = true;
    public static int animIndex, animFrame, animSub, animTarget;
    public static Actor cutsceneActor;
    private static int pendingX, pendingY, pendingDir;
    private static boolean pendingFlag;
    private static Hashtable savedStates;
    public static Image[] hudImages, borderImages, leftEdgeImages, topEdgeImages, numberImages;
    public static Image statsImage;
    public static int statsScroll = 0;
    public static final int[] statsBox = new int[]{29, 213, 176, 76};
    private static int statsPlayerIndex;
    public static int returnToTitle = 0;
    public static boolean paused = false;
    public static int[] saveTimes = new int[6];
    public static String[] saveNames = new String[6];
    private static String storyText;
    private static String[] storyLines;
    private static int storyY;
    private static int storyLineCount;
    public static int charPos, textLineCount, pageCount, linePos, pageIndex;
    public static short storyStage;
    public static boolean storyAdvance;
    public static ScriptActor scriptRunner;
    public static boolean battleActive = false;
    public static short battleMaxKills = 0;
    private static String[] helpTexts = null;
    private static String[] aboutTexts = null;
    public static String[] activeInfoTexts;

    static {
        // Each array has one entry per actor shell.
        actorShells = new Actor[120];
        actorNext = new int[120];
        actorPrev = new int[120];
        drawNext = new int[120];
        MapView.initStatic();
        savedStates = new Hashtable();
        new Initializer();
        storyText = "\u4f5e\u81e3\u5df2\u6b7b\uff0c|\u5929\u4e0b\u5b89\u5b9a\uff0c|\u72c2\u9556\u95e8\u7684\u6545|\u4e8b\u4ecd\u7136\u5728\u7ee7|\u7eed\u7740\uff0c\u4e00\u4ee3|\u5927\u4fa0\u7684\u4f20\u5947|\u4e4b\u8def\u624d\u521a\u521a|\u5f00\u59cb\uff0c\u66f4\u591a|\u7cbe\u5f69\u7684\u6545\u4e8b|\u548c\u6263\u4eba\u5fc3\u5f26|\u7684\u5192\u9669\u4e5f\u5728|\u7b49\u5f85\u7740\u4e00\u4ee3|\u82f1\u96c4\u8083\u6708\u6c89\uff0c|\u6c5f\u6e56\u4e2d\u90fd\u4f1a|\u8bb0\u4f4f\u7684\u540d\u5b57\uff0c|\u593a\u547d\u72c2\u9556|";
        storyLines = new String[50];
        storyY = 300;
        storyLineCount = 0;
        scriptRunner = new ScriptActor();
    }

    /**
     * Startup opens scene 11 before the rest of the setup, and the frame thread starts last so the
     * first frame sees everything initialised. Missing save names become empty strings with time
     * 0.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        world.initialize();
        loadHelpTexts();
        changeScene(11);
        new ActivationScreen();
        EventSystem.init();
        world.loadData();
        world.loadConfig();
        Sound.enabled = false;
        Sound.load("/bin/s.bin", (byte) 4);
        for (int i = 0; i < saveNames.length; i++) {
            if (saveNames[i] == null) {
                saveNames[i] = "";
                saveTimes[i] = 0;
            }
        }
        SaveStore.load("CS_GAME", 1);
        new Thread(this).start();
    }

    /**
     * Runs the leave handler of the current scene, then stores the new id, then runs the new
     * scene's enter handler. prevScene keeps only one level, so changeScene(prevScene) returns to
     * the scene just left and no further back.
     */
    public static final void changeScene(int newScene) {
        prevScene = sceneId;
        // sceneTicks restarts at zero on every change, and the logo splash depends on this for its
        // timing.
        sceneTicks = 0;
        switch (prevScene) {
            case 0:
                releaseSceneImage();
                break;
            case 2:
                clearStartImage();
                break;
            case 3:
                stopLoading();
                break;
            case 4:
                leaveGameplay();
                break;
            case 7:
                leavePauseMenu();
                break;
            case 8:
            case 14:
                leaveExitDialog();
                break;
            case 9:
                leaveHelp();
                break;
            case 10:
                leaveAbout();
                break;
            case 15:
                leaveDialog();
                break;
            case 16:
                resetSceneInput();
                break;
            case 18:
                leaveChoice();
                break;
            case 21:
                leaveSoundMenu();
                break;
            case 27:
                leaveStory();
                break;
            case 29:
                ActivationScreen.hideBorder();
                break;
            default:
                break;
        }
        sceneId = newScene;
        switch (newScene) {
            case 0:
                loadLogos();
                return;
            case 2:
                enterTitle();
                return;
            case 3:
                startLoading();
                return;
            case 4:
                enterGameplay();
                return;
            case 7:
                enterPauseMenu();
                return;
            case 8:
            // Scenes 8 and 14 share the same enter and leave handlers.
            case 14:
                enterExitDialog();
                return;
            case 9:
                enterHelp();
                return;
            case 10:
                enterAbout();
                return;
            case 15:
                enterDialog();
                return;
            case 16:
                return;
            case 17:
                startCameraPan();
                return;
            case 18:
                enterChoice();
                return;
            case 20:
                enterStats();
                return;
            case 21:
                initSoundMenuIndex();
                return;
            case 22:
                return;
            case 23:
                resetDeadTimer();
                return;
            case 25:
                setupMenu();
                break;
            case 27:
                enterStory();
                return;
            case 28:
                enterCredits();
                return;
            case 29:
                ActivationScreen.showBorderDialog();
                return;
            default:
                break;
        }
    }

    private static void resetDeadTimer() {
        deadTimer = 30;
    }

    private static void loadLogos() {
        logo1 = Util.loadImage("logo_1");
        logo2 = Util.loadImage("logo_2");
        logo3 = Util.loadImage("logo_3");
    }

    private static void releaseSceneImage() {
        sceneImage = null;
    }

    /**
     * Each logo shows for 20 ticks, and the one before it is dropped once the next appears. A logo
     * that failed to load is skipped, and after tick 60, or with no logos left, the scene moves to
     * 22.
     */
    private static void updateLogoSplash() {
        sceneTicks++;
        if (sceneTicks < 20 && logo1 != null) {
            sceneImage = logo1;
        } else if (sceneTicks < 40 && logo2 != null) {
            sceneImage = logo2;
            logo1 = null;
        } else if (sceneTicks < 60 && logo3 != null) {
            sceneImage = logo3;
            logo2 = null;
        } else {
            logo3 = null;
            changeScene(22);
        }
    }

    private static void paintLogo(Graphics graphics) {
        fillScreen(graphics, 16777215);
        if (sceneImage != null) {
            // Anchor 3 centres the image on 120,160, the middle of the screen.
            graphics.drawImage(sceneImage, ScreenInfo.centerX, ScreenInfo.centerY, 3);
        }
    }

    /**
     * Returning to the title resets the play timer and clears the wrapped text.
     */
    private static void enterTitle() {
        playTime = 0;
        playTimeStopped = false;
        showPlayTime = false;
        textLines = null;
        Music.play(0);
        confirmDeleteShown = false;
        menuIndex = 0;
        sceneImage = Util.loadImage("fengmian");
        if (hero != null) {
            HeroActor.progress[3] = 0;
        }
    }

    private static void clearStartImage() {
        sceneImage = null;
    }

    private static void updateMainMenu() {
        handleMenuKeys(menuIndex);
        moveMenuSelection(mainMenuItems);
    }

    /**
     * Only the selected item is drawn, and item 2 is drawn in red.
     */
    private static void paintMainMenu(Graphics graphics) {
        fillScreen(graphics, 0);
        if (sceneImage != null) {
            graphics.drawImage(sceneImage, 0, 0, 20);
        }
        int color = 16777215;
        if (menuIndex == 2) {
            color = 16711680;
        }
        ActivationScreen.drawOutlinedString(graphics, mainMenuItems[menuIndex], ScreenInfo.centerX, 295, 33, 0, color);
        if (confirmDeleteShown) {
            Util.drawConfirm(graphics, "确定删除存档?", "确定", "取消", 0, 16777215);
        }
        if (noSaveShown) {
            Util.drawConfirm(graphics, "没有存档！", "", "返回", 0, 16777215);
        }
    }

    /**
     * Wraps the selection at both ends. Returns true only when mask 5 moved it up, never for a
     * move down.
     */
    public static final boolean handleMenuNav(int itemCount) {
        if (Input.isPressed(5)) {
            menuIndex = menuIndex == 0 ? itemCount - 1 : --menuIndex;
            return true;
        }
        if (Input.isPressed(10)) {
            menuIndex = menuIndex == itemCount - 1 ? 0 : ++menuIndex;
        }
        return false;
    }

    /**
     * Open overlays take every key until dismissed, the no-save notice first and then the delete
     * confirmation. Only when both are closed does mask 20480 act on itemIndex.
     */
    public static final void handleMenuKeys(int itemIndex) {
        if (noSaveShown) {
            if (Input.isPressed(8192)) {
                Input.clear();
                noSaveShown = false;
            }
            return;
        }
        if (confirmDeleteShown) {
            // Confirming deletes every save, clears event and per-map state, and starts a new game
            // on map 0 with save slot 0.
            if (Input.isPressed(20480)) {
                SaveStore.deleteAll();
                Input.clear();
                clearSavedStates();
                saveSlot = 0;
                switchMap(0);
                confirmDeleteShown = false;
                return;
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                confirmDeleteShown = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            Input.clear();
            switch (itemIndex) {
                // -3 lies outside the main menu items and opens scene 25.
                case -3:
                    changeScene(25);
                    return;
                case 0:
                    // When a save exists, a new game asks for confirmation first; otherwise it
                    // starts at once on map 0.
                    if (SaveStore.exists()) {
                        confirmDeleteShown = true;
                        return;
                    }
                    clearSavedStates();
                    saveSlot = 0;
                    switchMap(0);
                    return;
                case 1:
                    // After a successful load the game resumes at the mapId read back from the
                    // save, and saveSlot 1 selects the matching path in restoreGame.
                    if (SaveStore.load("CS_GAME", 1)) {
                        saveSlot = 1;
                        switchMap(mapId);
                        return;
                    }
                    noSaveShown = true;
                    return;
                case 2:
                    // Clearing running ends the run loop, which then calls quit. The platform
                    // request follows a 200 ms pause, and if anything throws, the switch simply
                    // ends.
                    running = false;
                    try {
                        Thread.sleep(200L);
                        CMIDlet.instance.platformRequest(ActivationScreen.portalUrl);
                        return;
                    } catch (Exception ex) {
                        break;
                    }
                case 3:
                    changeScene(21);
                    return;
                case 4:
                    changeScene(9);
                    return;
                case 5:
                    changeScene(10);
                    return;
                case 6:
                    changeScene(8);
                    return;
                default:
                    break;
            }
        }
    }

    private void paintPortalConfirm(Graphics graphics) {
        ActivationScreen.paintExitDialog(graphics, ScreenInfo.viewWidth, ScreenInfo.viewHeight, true);
    }

    private void updatePortalConfirm() {
        ActivationScreen.handleDialogChoice(lastKey, true);
    }

    /**
     * Null labels draw as empty text at the bottom corners, at y 315.
     */
    public static final void drawOkCancel(Graphics graphics, String okText, String cancelText, int color, int outlineColor) {
        if (okText == null) {
            okText = "";
        }
        if (cancelText == null) {
            cancelText = "";
        }
        ActivationScreen.drawOutlinedString(graphics, okText, 5, 315, 36, color, outlineColor);
        ActivationScreen.drawOutlinedString(graphics, cancelText, 235, 315, 40, color, outlineColor);
    }

    /**
     * Steps run on their own thread until loadStep reaches 100. If a step throws, the thread ends
     * and loadStep stays where it stopped.
     */
    private static void startLoadingThread() {
        new Thread() {
            public final void run() {
                try {
                    while (loadStep < 100) {
                        performLoadStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Positions are 8.8 fixed point. The << 8 applies to the whole sum, so camX is the screen
     * centre in world pixels times 256.
     */
    private static void startCameraPan() {
        camX = Camera.x + ScreenInfo.viewWidth / 2 << 8;
        camY = Camera.y + ScreenInfo.viewHeight / 2 << 8;
        int angle = Util.angleOf(targetX - camX, targetY - camY);
        // panSpeed is the speed per step in the same fixed point; the default 1280 moves 5 px per
        // step.
        cameraDx = Util.cosScaled(panSpeed, angle);
        cameraDy = Util.sinScaled(panSpeed, angle);
        if (panSpeed <= 0) {
            panSpeed = 1280;
        }
        // Step count is pixel distance divided by pixel speed, so 100 px at speed 1280 gives 20
        // steps. The guard above replaces only a speed of zero or less.
        camSteps = Util.distance(Math.abs(camX - targetX) >> 8, Math.abs(camY - targetY) >> 8) / (panSpeed >> 8);
    }

    private void stepCameraPan() {
        // When the steps run out, control goes back to the event in scene 16.
        if (camSteps == 0) {
            changeScene(16);
            return;
        }
        camSteps--;
        camX += cameraDx;
        camY += cameraDy;
        Camera.moveTo(camX >> 8, camY >> 8);
        updateWorld();
    }

    private void paintCameraPan(Graphics graphics) {
        paintWorld(graphics);
    }

    /**
     * Rebuilds all actor state for the loaded map. It needs mapView set, because maskFor reads the
     * map size, and shellForSlot and actorMask allocated for WorldData.actorCount slots.
     */
    public static final void reloadScene() {
        initActorShells();
        initActorLists();
        for (int i = 0; i < WorldData.actorCount; i++) {
            shellForSlot[i] = -1;
            readActorRect(i, Actor.tempBox);
            actorMask[i] = maskFor(Actor.tempBox);
        }
        Camera.locked = false;
        UiManager.reset();
        // Right after initActorLists freeHead is 0, so the start actor goes into shell 0, which
        // initActorShells filled with the hero. prepareActorShell keeps the hero there unless the
        // slot's class maps to another actor type.
        activateActor(startIndex, true);
        hero.initialize();
        Actor.globalTick = 0;
        EventSystem.busy = false;
        hero.updateCameraFocus();
        Camera.update(false);
        EventSystem.freezeFrames = 0;
        EventSystem.pauseFrames = 0;
        firstFrame = true;
        UiManager.scrollY = 0;
        UiManager.scrollX = 0;
        Input.clear();
        mapView.update(Camera.x, Camera.y, firstFrame);
        scriptId = -1;
        scriptRunner.reset();
        // Runs last because initScripts activates trigger actors through the free list set up
        // above.
        initScripts();
        System.gc();
    }

    /**
     * saveSlot picks the restore path. 0 starts fresh and saves immediately, 1 continues from the
     * save with its progress and score, and 2 follows a map transition and places the hero at the
     * pending position.
     */
    public static final void restoreGame() {
        // Events of type 2 are reset on every restore, whichever path is taken.
        for (int i = 0; i < EventSystem.eventStates.length; i++) {
            if (EventSystem.eventTypes[i] == 2) {
                EventSystem.eventStates[i] = 0;
            }
        }
        cutsceneActor = null;
        switch (saveSlot) {
            case 0:
                reloadScene();
                hero.restart();
                changeScene(4);
                SaveStore.save("CS_GAME", 1);
                break;
            case 1:
                reloadScene();
                hero.restart();
                hero.updateCameraFocus();
                Camera.update(false);
                changeScene(4);
                HeroActor.progress[3] = SaveStore.savedProgress;
                hero.score = SaveStore.savedScore;
                break;
            case 2:
                reloadScene();
                hero.setPosition(pendingX, pendingY);
                hero.applyDirection(hero.toDirection(pendingDir));
                hero.setAction(0, -1, true);
                // Actors in view are activated before restoreStates, which needs their shells to
                // exist to write saved values back.
                updateAnimStates();
                restoreStates(mapId);
                hero.updateCameraFocus();
                Camera.update(false);
                // pendingFlag routes the transition into scene 16 instead of straight into
                // gameplay.
                if (pendingFlag) {
                    changeScene(16);
                    break;
                }
                changeScene(4);
                break;
            default:
                break;
        }
        Input.clear();
        Camera.update(false);
        // Map 12 gets a different UI mode, and map 8 is the only map that does not save on
        // arrival.
        if (mapId == 12) {
            UiManager.setMode(2, 1000000);
        } else {
            UiManager.setMode(1, 1);
        }
        if (mapId != 8) {
            SaveStore.save("CS_GAME", 1);
        }
        resumeMusic();
        HeroActor.energyUnits = 5;
    }

    private static void resumeMusic() {
        Music.play(0);
    }

    /**
     * The loading images load once and stay until stopLoading drops them when scene 3 is left.
     */
    private static void startLoading() {
        Music.stop();
        loadStep = 0;
        loadProgress = 0;
        if (loadingBar == null) {
            loadingBar = Util.loadImage("loading1");
        }
        if (loadingFill == null) {
            loadingFill = Util.loadImage("loading2");
        }
        startLoadingThread();
    }

    private static void stopLoading() {
        UiManager.closeAll();
        loadingBar = null;
        loadingFill = null;
    }

    /**
     * Shown progress climbs one percent per paint and never passes loadStep, so the bar cannot
     * lead the real work and loading lasts at least 100 frames. restoreGame runs once both values
     * reach 100.
     */
    private static void updateLoading() {
        loadProgress++;
        loadProgress = Math.min(loadProgress, loadStep);
        if (loadProgress >= 100 && loadStep >= 100) {
            loadProgress = 0;
            restoreGame();
        }
    }

    private static void paintLoading(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.drawImage(loadingBar, ScreenInfo.centerX, ScreenInfo.viewHeight - loadingBar.getHeight() - 15, 17);
        // Fill width is proportional to progress; a 200 px fill image at 45 percent draws 90 px.
        int fillWidth = loadingFill.getWidth() * loadProgress / 100;
        graphics.drawRegion(loadingFill, 0, 0, fillWidth, loadingFill.getHeight(), 0, ScreenInfo.centerX - loadingFill.getWidth() / 2, ScreenInfo.viewHeight - loadingFill.getHeight() - 28, 0);
        graphics.setColor(16777215);
        graphics.drawString(loadProgress + "%", ScreenInfo.centerX, ScreenInfo.viewHeight - loadingFill.getHeight() - 28, 17);
    }

    public static final void enterHelp() {
        textLines = Util.wrapText(helpTexts[0], ScreenInfo.primaryFont, 210);
        textPage = 0;
        UiManager.currentWindow = UiManager.createWindow(10, 27, 220, 266, 1, UiManager.defaultStyle, 3);
        loadHudImages();
    }

    public static final void leaveHelp() {
        textLines = null;
        textPage = 0;
        UiManager.closeAll();
        releaseHud();
    }

    public static final void updateHelp() {
        if (Input.isPressed(8192)) {
            Input.clear();
            changeScene(prevScene);
        }
        if (Input.isPressed(8)) {
            if (textPage < textPages - 1) {
                textPage++;
            }
        } else if (Input.isPressed(4) && textPage > 0) {
            textPage--;
        }
    }

    public static final void paintHelp(Graphics graphics) {
        fillScreen(graphics, 0);
        if (sceneImage != null) {
            graphics.drawImage(sceneImage, 0, 0, 20);
        }
        UiManager.paintWindows(graphics);
        int centerX = ScreenInfo.centerX;
        int top = UiManager.windows[UiManager.currentWindow][2] + 10;
        ActivationScreen.drawOutlinedString(screenGraphics, "帮助", centerX, top - 5, 17, 16777215, -1);
        graphics.setColor(8421504);
        graphics.drawLine(centerX / 2, top + 15, centerX / 2 + centerX, top + 15);
        paintTextPage(graphics, centerX, top + 40);
        UiManager.paintOverlay(graphics);
        // drawButtons takes x, y, width and height at indices 0 to 3, so the window row's indices
        // 1 to 4 are copied across.
        drawButtons(graphics, null, "返回", new int[]{UiManager.windows[UiManager.currentWindow][1], UiManager.windows[UiManager.currentWindow][2], UiManager.windows[UiManager.currentWindow][3], UiManager.windows[UiManager.currentWindow][4]}, 0);
    }

    /**
     * Six lines per page, with the page count rounded up: 13 lines give 3 pages. An out-of-range
     * page wraps around.
     */
    private static void paintTextPage(Graphics graphics, int x, int startY) {
        textPages = (textLines.length - 1) / 6 + 1;
        if (textPage >= textPages || textPage < 0) {
            textPage = (textPage + textPages) % textPages;
        }
        int first = textPage * 6;
        for (int i = 0; i < 6 && first + i < textLines.length; i++) {
            ActivationScreen.drawOutlinedString(graphics, textLines[first + i], x, startY + (ScreenInfo.lineHeight + 3) * i, 33, 0, -1);
        }
        if (textPage != 0) {
            ActivationScreen.drawOutlinedString(graphics, "<<", ScreenInfo.centerX - ScreenInfo.buttonWidth, 266, 40, 0, 16777215);
        }
        if (textPage != textPages - 1) {
            ActivationScreen.drawOutlinedString(graphics, ">>", ScreenInfo.centerX + ScreenInfo.buttonWidth, 266, 36, 0, 16777215);
        }
    }

    public static final void enterAbout() {
        textPage = 0;
        textLines = Util.wrapText(aboutTexts[0], ScreenInfo.primaryFont, 230);
        UiManager.currentWindow = UiManager.createWindow(10, 27, 220, 266, 1, UiManager.defaultStyle, 3);
        // Loading the HUD and releasing it at once leaves only the border and edge images loaded.
        loadHudImages();
        releaseHud();
    }

    public static final void leaveAbout() {
        textLines = null;
        UiManager.closeAll();
    }

    public static final void updateAbout() {
        if (Input.isPressed(8192)) {
            Input.clear();
            changeScene(prevScene);
        }
        if (Input.isPressed(8)) {
            if (textPage < textPages - 1) {
                textPage++;
            }
        } else if (Input.isPressed(4) && textPage > 0) {
            textPage--;
        }
    }

    public static final void paintAbout(Graphics graphics) {
        fillScreen(graphics, 0);
        UiManager.paintWindows(graphics);
        int centerX = ScreenInfo.centerX;
        int top = UiManager.windows[UiManager.currentWindow][2] + 10;
        ActivationScreen.drawOutlinedString(screenGraphics, "关于", centerX, top - 5, 17, 16777215, -1);
        graphics.setColor(8421504);
        graphics.drawLine(centerX / 2, top + 15, centerX / 2 + centerX, top + 15);
        paintTextPage(graphics, centerX, top + 40);
        UiManager.paintOverlay(graphics);
        drawButtons(graphics, null, "返回", new int[]{UiManager.windows[UiManager.currentWindow][1], UiManager.windows[UiManager.currentWindow][2], UiManager.windows[UiManager.currentWindow][3], UiManager.windows[UiManager.currentWindow][4]}, 0);
    }

    /**
     * box holds x, y, width and height at indices 0 to 3, and the labels sit 2 px in from the
     * bottom corners.
     */
    public static final void drawButtons(Graphics graphics, String leftText, String rightText, int[] box, int color) {
        graphics.setColor(color);
        if (leftText != null) {
            graphics.drawString(leftText, box[0] + 2, box[1] + box[3] - 2, 36);
        }
        if (rightText != null) {
            graphics.drawString(rightText, (box[0] + box[2]) - 2, box[1] + box[3] - 2, 40);
        }
    }

    public static final void enterPauseMenu() {
        Music.stop();
        UiManager.currentWindow = UiManager.createWindow(10, 27, 220, 266, 1, UiManager.defaultStyle, 3);
    }

    public static final void leavePauseMenu() {
        UiManager.closeAll();
    }

    public static final void updatePauseMenu() {
        handleMenuNav(pauseMenuItems.length);
        if (confirmMenuShown) {
            if (Input.isPressed(20480)) {
                Input.clear();
                unloadScene(true);
                confirmMenuShown = false;
                changeScene(2);
                return;
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                confirmMenuShown = false;
            }
            return;
        }
        if (Input.isPressed(20480)) {
            Input.clear();
            switch (menuIndex) {
                case 0:
                    if (returnToTitle == 1) {
                        returnToTitle = 0;
                        changeScene(16);
                    } else {
                        changeScene(4);
                    }
                    resumeMusic();
                    break;
                case 1:
                    changeScene(9);
                    break;
                case 2:
                    changeScene(21);
                    break;
                case 3:
                    confirmMenuShown = true;
                    break;
                case 4:
                    changeScene(8);
                    break;
                default:
                    break;
            }
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            changeScene(4);
        }
    }

    public static final void paintPauseMenu(Graphics graphics) {
        fillScreen(graphics, 0);
        UiManager.paintWindows(graphics);
        // Centres the item list vertically. With 4 items and a line height of 16 the list takes 84
        // px, so in a 266 px window it starts 91 px below the top.
        int startY = UiManager.windows[UiManager.currentWindow][2] + (UiManager.windows[UiManager.currentWindow][4] - (pauseMenuItems.length * (ScreenInfo.lineHeight + 5))) / 2;
        if (confirmMenuShown) {
            ActivationScreen.drawOutlinedString(graphics, "确定返回主菜单？", ScreenInfo.centerX, ScreenInfo.centerY - (ScreenInfo.lineHeight / 2), 17, 0, 16777215);
        } else {
            for (int itemIndex = 0; itemIndex < pauseMenuItems.length; itemIndex++) {
                int color;
                if (itemIndex == menuIndex) {
                    color = 16777215;
                } else {
                    color = 65280;
                }
                ActivationScreen.drawOutlinedString(graphics, pauseMenuItems[itemIndex], ScreenInfo.centerX, startY + (itemIndex * (ScreenInfo.lineHeight + 5)), 17, color, 0);
            }
        }
        int toolbarX = UiManager.windows[UiManager.currentWindow][1];
        int toolbarY = UiManager.windows[UiManager.currentWindow][2] + UiManager.windows[UiManager.currentWindow][4];
        ActivationScreen.drawOutlinedString(graphics, "确定", toolbarX, toolbarY, 36, 0, 16777215);
        ActivationScreen.drawOutlinedString(graphics, "取消", toolbarX + UiManager.windows[UiManager.currentWindow][3], toolbarY, 40, 0, 16777215);
    }

    /**
     * The death message shows for 30 frames, and any key ends it early and unloads the scene.
     * Afterwards mask 20480 reloads from the save and mask 8192 returns to the title.
     */
    private static void updateDeathScreen() {
        if (deadTimer > 0) {
            deadTimer--;
            if (Input.anyKeyPressed()) {
                deadTimer = 0;
                unloadScene(true);
            }
        } else {
            if (Input.isPressed(20480)) {
                Input.clear();
                if (scriptRunner != null) {
                    scriptRunner.reset();
                }
                pendingFlag = false;
                SaveStore.load("CS_GAME", 1);
                saveSlot = 1;
                changeScene(3);
            }
            if (Input.isPressed(8192)) {
                Input.clear();
                changeScene(2);
            }
        }
    }

    private static void paintDeathScreen(Graphics graphics) {
        fillScreen(graphics, 0);
        if (deadTimer > 0) {
            ActivationScreen.drawOutlinedString(graphics, "你已经死亡。", ScreenInfo.centerX, ScreenInfo.centerY, 33, 16777215, 8421504);
        } else {
            ActivationScreen.drawOutlinedString(graphics, "是否继续游戏", ScreenInfo.centerX, ScreenInfo.centerY - (ScreenInfo.lineHeight / 2), 17, 0, 16777215);
            drawOkCancel(graphics, "是", "否", 0, 16777215);
        }
    }

    /**
     * The selection mirrors the sound setting: 0 when on, 1 when off.
     */
    private static void initSoundMenuIndex() {
        if (Sound.enabled) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
    }

    private static void leaveSoundMenu() {
        UiManager.closeAll();
    }

    /**
     * Confirm toggles sound, and leaving with sound off stops the music.
     */
    private static void updateSoundMenu() {
        if (Input.isPressed(20480)) {
            Input.clear();
            Sound.enabled = !Sound.enabled;
        } else if (Input.isPressed(8192)) {
            Input.clear();
            if (!Sound.enabled) {
                Music.stop();
            }
            changeScene(prevScene);
        }
    }

    private static void paintSoundMenu(Graphics graphics) {
        fillScreen(graphics, 0);
        ActivationScreen.drawOutlinedString(graphics, "音乐 ：" + (Sound.enabled ? "开启" : "关闭"), ScreenInfo.centerX, ScreenInfo.centerY, 33, 0, 16777215);
        drawOkCancel(graphics, "确定", "返回", 0, 16777215);
    }

    private static void updateSoundAsk() {
        if (Input.isPressed(20480)) {
            Input.clear();
            Sound.enabled = true;
            changeScene(2);
        } else if (Input.isPressed(8192)) {
            Input.clear();
            Sound.enabled = false;
            changeScene(2);
        }
    }

    private static void paintSoundAsk(Graphics graphics) {
        fillScreen(graphics, 0);
        ActivationScreen.drawOutlinedString(graphics, "开启音乐吗？", ScreenInfo.centerX, ScreenInfo.centerY, 33, 0, 16777215);
        drawOkCancel(graphics, "开启", "关闭", 0, 16777215);
    }

    private static void enterGameplay() {
        AnimationLoader.finishLoading(WorldData.spriteSheets);
        loadHudImages();
        Music.play(0);
    }

    private static void leaveGameplay() {
        releaseHud();
    }

    private static void updateGameplayCamera() {
        boolean wasInAnim = animIndex >= 0;
        updateWorld();
        checkCutscene(wasInAnim);
    }

    private static void updateGameplay() {
        if (Input.isPressed(4096) && animIndex < 0) {
            Input.clear();
            changeScene(7);
        }
        if (Input.isPressed(8192)) {
            Input.clear();
            changeScene(20);
        }
        updateGameplayCamera();
    }

    private static void paintGameplay(Graphics graphics) {
        paintWorld(graphics);
        paintHudBars(graphics);
    }

    /**
     * Hours and minutes appear only when nonzero, while seconds always appear; 3725000 ms gives
     * "1小时2分5秒".
     */
    private static String formatTime(long millis) {
        String timeStr = "";
        long secondsLeft = millis / 1000L;
        if (secondsLeft / 3600L > 0L) {
            timeStr = timeStr + secondsLeft / 3600L + "小时";
            secondsLeft %= 3600L;
        }
        if (secondsLeft / 60L > 0L) {
            timeStr = timeStr + secondsLeft / 60L + "分";
            secondsLeft %= 60L;
        }
        return timeStr + secondsLeft + "秒";
    }

    /**
     * Paints the world and its overlays, and also counts playTime down by 70 per frame unless the
     * timer is stopped. When it drops below zero, the timer is hidden and scene 23 starts.
     */
    public static final void paintWorld(Graphics graphics) {
        fillScreen(graphics, 0);
        UiManager.prepare();
        paintScene(graphics);
        UiManager.paintEffects(graphics);
        UiManager.paintOverlay(graphics);
        UiManager.paintWindows(graphics);
        if (showPlayTime) {
            graphics.setClip(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
            graphics.setColor(16777215);
            graphics.drawString(formatTime(playTime), ScreenInfo.centerX, 60, 33);
            if (!playTimeStopped) {
                playTime -= 70;
            }
            if (playTime < 0) {
                showPlayTime = false;
                changeScene(23);
            }
        }
    }

    private void updateMapView() {
        updateAnimStates();
        advanceAnim();
        mapView.update(Camera.x, Camera.y, firstFrame);
        firstFrame = false;
    }

    private void paintMapView(Graphics graphics) {
        paintWorld(graphics);
    }

    /**
     * The choice text, its style marks and its options all come from index choiceIndex. Three
     * option lines are shown when there are at least three options, otherwise two.
     */
    private static void enterChoice() {
        loadHudImages();
        choiceText = WorldData.choiceTexts[choiceIndex];
        choiceSigns = WorldData.choiceMarks[choiceIndex];
        dialogLines = WorldData.choiceOptions[choiceIndex];
        dialogStart = 0;
        dialogEnd = choiceText.length();
        if (dialogLines.length >= 3) {
            setDialogLimits((byte) 3, (byte) dialogLines.length);
        } else {
            setDialogLimits((byte) 2, (byte) dialogLines.length);
        }
        UiManager.currentWindow = UiManager.createWindow(10, 230, 220, 80, 6, UiManager.defaultStyle, 3);
        // The box arrays copy the window geometry with a leading 0, so indices 1 to 4 hold x, y,
        // width and height, like the rows of UiManager.windows.
        dialogBox = new int[]{0, 10, 230, 220, 80};
        UiManager.secondWindow = UiManager.createWindow(50, 128, 140, 64, 6, UiManager.defaultStyle, 3);
        infoBox = new int[]{0, 50, 128, 140, 64};
        Input.clear();
    }

    private static void leaveChoice() {
        Input.clear();
        UiManager.closeWindow(UiManager.currentWindow);
        UiManager.closeWindow(UiManager.secondWindow);
    }

    private static void setDialogLimits(byte visibleCount, byte limit) {
        visibleLines = visibleCount;
        lineLimit = limit;
        dialogCursor = 0;
        dialogScroll = 0;
    }

    /**
     * Skips null or empty entries. The array must hold at least one non-empty item or this loop
     * never ends.
     */
    public static final void moveMenuSelection(String[] items) {
        if (Input.isPressed(4)) {
            Input.clear();
            menuIndex = menuIndex == 0 ? items.length - 1 : --menuIndex;
            while (items[menuIndex] == null || items[menuIndex].equals("")) {
                menuIndex = menuIndex == 0 ? items.length - 1 : --menuIndex;
            }
        } else if (Input.isPressed(8)) {
            Input.clear();
            menuIndex = menuIndex == items.length - 1 ? 0 : ++menuIndex;
            while (items[menuIndex] == null || items[menuIndex].equals("")) {
                menuIndex = menuIndex == items.length - 1 ? 0 : ++menuIndex;
            }
        }
    }

    private static void updateChoice() {
        updateActors();
        if (!UiManager.windowsReady) {
            return;
        }
        // dialogCursor wraps around the options and dialogScroll keeps it inside the visible
        // window. With 5 options and 3 visible, moving down to 3 and 4 scrolls to 1 and 2, and
        // moving past 4 returns to 0 with no scroll.
        if (Input.isPressed(1) || Input.isHeld(1)) {
            dialogCursor--;
            if (dialogCursor < dialogScroll) {
                dialogScroll--;
            }
            if (dialogCursor == -1) {
                dialogCursor = dialogLines.length - 1;
                dialogScroll = (byte) (lineLimit - visibleLines);
            }
            Input.clear();
        } else if (Input.isPressed(2) || Input.isHeld(2)) {
            dialogCursor++;
            if (dialogCursor >= visibleLines && dialogCursor <= lineLimit && dialogScroll + visibleLines < lineLimit) {
                dialogScroll++;
            }
            if (dialogCursor == dialogLines.length) {
                dialogCursor = 0;
                dialogScroll = 0;
            }
            Input.clear();
        }
        // Pages the prompt, and once it has been shown to its end it starts again from the first
        // character.
        if (Input.isPressed(8)) {
            if (dialogEnd == choiceText.length()) {
                dialogStart = 0;
                dialogEnd = choiceText.length();
            } else {
                dialogStart = dialogEnd;
                dialogEnd = choiceText.length();
            }
            Input.clear();
        }
        // The chosen option index is stored for the event system before control returns through
        // scene 16.
        if (Input.isPressed(16384)) {
            WorldData.choiceResults[choiceIndex] = dialogCursor;
            changeScene(16);
            Input.clear();
        }
    }

    private static void paintChoice(Graphics graphics) {
        paintWorld(graphics);
        if (UiManager.windowsReady) {
            drawStyledText(graphics, choiceText, choiceSigns, 4, dialogBox, 65535);
            paintChoiceLines(graphics, infoBox, 65535, 11010048);
        }
    }

    private static void paintChoiceLines(Graphics graphics, int[] box, int color, int outlineColor) {
        int textX = box[1];
        int textY = box[2] + 3;
        int limitWidth = box[3];
        int lineHeight = ScreenInfo.lineHeight;
        for (int lineIndex = dialogScroll; lineIndex < visibleLines + dialogScroll; lineIndex++) {
            if (dialogCursor == lineIndex) {
                Util.drawBoxedText(graphics, dialogLines[lineIndex], textX, textY + (lineHeight * (lineIndex - dialogScroll)), limitWidth, ScreenInfo.lineHeight, 126, outlineColor);
            } else {
                Util.drawBoxedText(graphics, dialogLines[lineIndex], textX, textY + (lineHeight * (lineIndex - dialogScroll)), limitWidth, ScreenInfo.lineHeight, color, outlineColor);
            }
        }
    }

    /**
     * Draws text from dialogStart to dialogEnd inside box, wrapping at the box's right edge. When
     * a line beyond maxLines is needed, it sets dialogEnd to that character, which also ends the
     * loop, so the next page starts there.
     */
    private static void drawStyledText(Graphics graphics, String text, short[] signs, int maxLines, int[] box, int shadowColor) {
        int startX = box[1];
        int startY = box[2] + 3;
        int lineCount = 0;
        graphics.setColor(dialogColor);
        graphics.setFont(ScreenInfo.primaryFont);
        for (int charIndex = dialogStart; charIndex < dialogEnd; charIndex++) {
            boolean lineBreak = false;
            int matchBase = 0;
            int signIndex = 0;
            // 每个标记占 3 个 short：字符位置、类型、参数
            while (signIndex < signs.length / 3) {
                if (charIndex != signs[matchBase + 0]) {
                    matchBase += 3;
                    signIndex++;
                    continue;
                }
                // Only the first mark at this character is applied. 0 forces a line break, 2
                // applies the style named in the parameter, 3 restores style 0, and 1 has no
                // effect here.
                switch (signs[matchBase + 1]) {
                    case 0:
                        lineBreak = true;
                        break;
                    case 1:
                        break;
                    case 2: {
                        short style = signs[matchBase + 2];
                        graphics.setColor(colorFor(style));
                        graphics.setFont(fontFor(style));
                        break;
                    }
                    case 3:
                        graphics.setColor(colorFor(0));
                        graphics.setFont(fontFor(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[matchBase + 1]);
                        break;
                }
                break;
            }
            char ch = text.charAt(charIndex);
            if (lineBreak || ((startX + graphics.getFont().charWidth(ch)) > box[1] + box[3])) {
                lineCount++;
                startX = box[1];
                startY += ScreenInfo.lineHeight;
                if (lineCount >= maxLines) {
                    dialogEnd = charIndex;
                    continue;
                }
            }
            savedColor = graphics.getColor();
            // A shadowColor of -1 turns off the outline. Otherwise the glyph is drawn four times,
            // one pixel off in each direction, before the main colour.
            if (shadowColor >= 0) {
                graphics.setColor(shadowColor);
                graphics.drawChar(ch, startX + 1, startY, 20);
                graphics.drawChar(ch, startX - 1, startY, 20);
                graphics.drawChar(ch, startX, startY + 1, 20);
                graphics.drawChar(ch, startX, startY - 1, 20);
            }
            graphics.setColor(savedColor);
            graphics.drawChar(ch, startX, startY, 20);
            startX += graphics.getFont().charWidth(ch);
            // Reaching the last character sets dialogEnd to the full length, which marks the text
            // as fully shown.
            if (charIndex == text.length() - 1) {
                dialogEnd = text.length();
            }
        }
    }

    /**
     * -1 means no bubble. A bubble is created only if none exists, at x 30 on the left, or at x
     * 200 when dialogMode is 1.
     */
    public static final void showBubble(int bubbleId) {
        if (bubbleId == -1) {
            return;
        }
        int bubbleX = 30;
        if (dialogMode == 1) {
            bubbleX = 200;
        }
        if (bubble == null) {
            bubble = new SpeechBubble(WorldData.animations[WorldData.bubbleAnimation], bubbleX, 242, bubbleId);
        }
    }

    /**
     * Dialog type 1 uses a smaller window in mid-screen; types 0, 2 and 3 use the bottom window.
     */
    private static void enterDialog() {
        loadHudImages();
        dialogActor = EventSystem.actorById(dialogActorId);
        dialogText = EventSystem.dialogTexts[dialogTextIdx];
        dialogSigns = EventSystem.dialogMarks[dialogTextIdx];
        showBubble(dialogTextId);
        dialogStart = 0;
        dialogEnd = dialogText.length();
        dialogColor = 16777215;
        switch (dialogType) {
            case 0:
            case 2:
            case 3:
                UiManager.currentWindow = UiManager.createWindow(10, 242, 220, 64, 6, UiManager.defaultStyle, 3);
                dialogBox = new int[]{0, 10, 242, 220, 64};
                return;
            case 1:
                UiManager.currentWindow = UiManager.createWindow(20, 134, 200, 53, 6, UiManager.defaultStyle, 3);
                dialogBox = new int[]{0, 20, 134, 200, 53};
                break;
            default:
                break;
        }
    }

    /**
     * Releases the bubble so the next dialog creates a new one.
     */
    private static void leaveDialog() {
        if (dialogActor != null) {
            dialogActor = null;
        }
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (bubble != null) {
            bubble.release();
            bubble = null;
        }
    }

    /**
     * Ticks every active actor once, starting at activeHead. drawCursor is shared with paintActors
     * and updateAnimStates, so none of these may run nested inside another.
     */
    public static final void updateActors() {
        int node = activeHead;
        while (node >= 0) {
            // The next link is saved before tick because a tick may deactivate this actor, which
            // moves its shell onto the free list and rewrites its actorNext.
            drawCursor = actorNext[node];
            actorShells[node].tick();
            node = drawCursor;
        }
    }

    private static void updateDialog() {
        updateActors();
        if (!UiManager.windowsReady) {
            return;
        }
        switch (dialogType) {
            case 2:
                // 自动对话：约 18 帧后自动模拟确认键
                if (Input.isPressed(16384)) {
                    dialogTicks = 0;
                } else {
                    dialogTicks++;
                    if (dialogTicks > 18) {
                        dialogTicks = 0;
                        Input.keyState |= 16384;
                    }
                }
                break;
            default:
                break;
        }
        // dialogEnd holds the full length until a paint cuts it to one page. Whether confirm
        // closes the dialog or turns the page therefore depends on the last paint.
        if (Input.isPressed(16384)) {
            if (dialogEnd == dialogText.length()) {
                UiManager.hideWindow(UiManager.currentWindow);
                changeScene(16);
            } else {
                dialogStart = dialogEnd;
                dialogEnd = dialogText.length();
                // The next page starts in the colour the previous page ended with.
                dialogColor = savedColor;
            }
            Input.clear();
        }
    }

    private static void paintDialog(Graphics graphics) {
        paintWorld(graphics);
        switch (dialogType) {
            case 0:
            case 3:
                if (dialogMode == 0) {
                    if (UiManager.windowsReady) {
                        drawBubble(graphics, bubble);
                        drawDialogText(graphics, 2, -1, dialogBox, 8421504);
                        return;
                    }
                    break;
                }
                // This path needs a bubble, which means a dialogTextId other than -1, since it
                // sets anchorMode on the bubble directly.
                if (UiManager.windowsReady) {
                    bubble.anchorMode = -1;
                    drawBubble(graphics, bubble);
                    drawDialogText(graphics, 2, -1, dialogBox, 8421504);
                    return;
                }
                break;
            case 1:
                if (UiManager.windowsReady) {
                    drawDialogText(graphics, 2, -1, dialogBox, 8421504);
                }
                break;
            case 2:
                return;
            default:
                break;
        }
    }

    /**
     * Follows the same layout rules as drawStyledText, but inset 4 px from the box. Mark type 1
     * sets the speaking actor's expression to the parameter minus one.
     */
    public static final void drawDialogText(Graphics graphics, int maxLines, int highlightLine, int[] box, int shadowColor) {
        int startX = box[1] + 4;
        int startY = box[2] + 4;
        int lineCount = 0;
        // Only a line index above 0 gets the red highlight bar; 0 and -1 draw none.
        if (highlightLine > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(startX, startY + (highlightLine * ScreenInfo.lineHeight), box[3], ScreenInfo.lineHeight);
        }
        graphics.setColor(dialogColor);
        graphics.setFont(ScreenInfo.primaryFont);
        for (int charIndex = dialogStart; charIndex < dialogEnd; charIndex++) {
            boolean lineBreak = false;
            int matchBase = 0;
            int signIndex = 0;
            while (signIndex < dialogSigns.length / 3) {
                if (charIndex != dialogSigns[matchBase + 0]) {
                    matchBase += 3;
                    signIndex++;
                    continue;
                }
                switch (dialogSigns[matchBase + 1]) {
                    case 0:
                        lineBreak = true;
                        break;
                    case 1:
                        if (dialogActor != null) {
                            dialogActor.setExpression(dialogSigns[matchBase + 2] - 1);
                        }
                        break;
                    case 2: {
                        short style = dialogSigns[matchBase + 2];
                        graphics.setColor(colorFor(style));
                        graphics.setFont(fontFor(style));
                        break;
                    }
                    case 3:
                        graphics.setColor(colorFor(0));
                        graphics.setFont(fontFor(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signIndex + 1]);
                        break;
                }
                break;
            }
            char ch = dialogText.charAt(charIndex);
            if (lineBreak || ((startX + graphics.getFont().charWidth(ch)) > box[1] + box[3])) {
                lineCount++;
                startX = box[1] + 4;
                startY += ScreenInfo.lineHeight;
                if (lineCount >= maxLines) {
                    dialogEnd = charIndex;
                    continue;
                }
            }
            savedColor = graphics.getColor();
            if (shadowColor >= 0) {
                graphics.setColor(shadowColor);
                graphics.drawChar(ch, startX + 1, startY, 20);
                graphics.drawChar(ch, startX - 1, startY, 20);
                graphics.drawChar(ch, startX, startY + 1, 20);
                graphics.drawChar(ch, startX, startY - 1, 20);
            }
            graphics.setColor(savedColor);
            graphics.drawChar(ch, startX, startY, 20);
            startX += graphics.getFont().charWidth(ch);
            if (charIndex == dialogText.length() - 1) {
                dialogEnd = dialogText.length();
            }
        }
        // Keeps the colour in effect at the end of the page, so updateDialog can continue the next
        // page in the same style.
        savedColor = graphics.getColor();
    }

    /**
     * Entry 1 of a style row selects the font, and unknown values fall back to the primary font.
     */
    public static final Font fontFor(int index) {
        switch (WorldData.textStyles[index][1]) {
            case 0:
                return ScreenInfo.primaryFont;
            case 1:
                return ScreenInfo.secondaryFont;
            case 2:
                return ScreenInfo.tertiaryFont;
            default:
                return ScreenInfo.primaryFont;
        }
    }

    /**
     * Entry 0 of a style row selects the colour, where 0 means white.
     */
    public static final int colorFor(int index) {
        short colorIndex = WorldData.textStyles[index][0];
        switch (colorIndex) {
            case 0:
                return 16777215;
            default:
                return ScreenInfo.colors[colorIndex];
        }
    }

    /**
     * Returns true once the bubble reaches state 4; a null bubble gives false.
     */
    public static final boolean tickBubble(Graphics graphics, SpeechBubble bubble) {
        if (bubble == null) {
            return false;
        }
        bubble.tick();
        bubble.paintFramed(graphics, null);
        if (bubble.hasState(4)) {
            return true;
        }
        return false;
    }

    public static final void drawBubble(Graphics graphics, SpeechBubble bubble) {
        if (bubble == null) {
            return;
        }
        // Paints before ticking, the reverse of tickBubble.
        bubble.paint(graphics);
        bubble.tick();
    }

    private static void resetSceneInput() {
        EventSystem.busy = false;
        Input.clear();
    }

    /**
     * While a battle summary is shown, the first key press jumps the counter to the total and the
     * next one ends the summary. It adds 100 points for each kill counted in battleMaxKills, so 7
     * kills give 700.
     */
    private static void updateKillCount() {
        if (!battleActive) {
            EventSystem.update();
        }
        if (scriptRunner != null && battleActive && Input.anyKeyPressed()) {
            if (killCount < battleMaxKills) {
                killCount = battleMaxKills;
                return;
            }
            battleActive = false;
            hero.score += battleMaxKills * 100;
            killCount = 0;
        }
    }

    /**
     * The counter climbs by one per frame up to battleMaxKills, giving a count-up, and actors also
     * tick here every frame.
     */
    private static void paintKillCount(Graphics graphics) {
        paintWorld(graphics);
        updateActors();
        if (scriptRunner == null || !battleActive) {
            return;
        }
        String title = "消灭敌人: " + killCount;
        String result = title + " X 100 |";
        result = result + "本关积分 : ";
        result = result + killCount * 100;
        killCount++;
        if (killCount > battleMaxKills) {
            killCount = battleMaxKills;
        }
        UiManager.drawPanel(graphics, 15, 100, 210, 50, -1, 0);
        textLines = Util.wrapText(result, ScreenInfo.primaryFont, 210);
        Util.drawLines(textLines, 15, 105, 65310, 0, 20);
    }

    /**
     * Runs once per frame from the run loop. Besides drawing, it performs the scene's update step,
     * so game logic runs on the paint thread.
     */
    public final void paint(Graphics g) {
        if (!running) {
            return;
        }
        // While paused nothing updates. Only mask 8192 leaves the overlay, and music restarts
        // except in scenes 7, 0, 3 and 28.
        if (paused) {
            if (pauseImage == null) {
                pauseImage = Util.loadImage("pause");
            }
            g.setColor(38, 35, 37);
            g.fillRect(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
            g.drawImage(pauseImage, ScreenInfo.centerX, ScreenInfo.centerY, 3);
            drawOkCancel(g, null, "返回", 0, 16777215);
            if (Input.isPressed(8192)) {
                Input.clear();
                paused = false;
                if (sceneId != 7 && sceneId != 0 && sceneId != 3 && sceneId != 28) {
                    Music.play(0);
                }
                Input.clear();
                if (sceneId == 4) {
                    hero.setAction(0, -1, true);
                }
            }
            return;
        }
        screenGraphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        UiManager.timestamp = UiManager.now();
        // Each case updates first and paints only if the update left sceneId unchanged. The old
        // scene's leave handler may already have freed what its paint needs, such as the loading
        // images nulled in stopLoading.
        switch (sceneId) {
            case 0:
                updateLogoSplash();
                if (sceneId == 0) {
                    paintLogo(g);
                    return;
                }
                break;
            case 2:
                updateMainMenu();
                if (sceneId == 2) {
                    paintMainMenu(g);
                    return;
                }
                break;
            case 3:
                updateLoading();
                if (sceneId == 3) {
                    paintLoading(g);
                    return;
                }
                break;
            case 4:
                updateGameplay();
                if (sceneId == 4) {
                    paintGameplay(g);
                    return;
                }
                break;
            case 7:
                updatePauseMenu();
                if (sceneId == 7) {
                    paintPauseMenu(g);
                    return;
                }
                break;
            case 8:
                updateExitDialog();
                if (sceneId == 8) {
                    paintExitDialog(g);
                    return;
                }
                break;
            case 9:
                updateHelp();
                if (sceneId == 9) {
                    paintHelp(g);
                    return;
                }
                break;
            case 10:
                updateAbout();
                if (sceneId == 10) {
                    paintAbout(g);
                    return;
                }
                break;
            case 11:
                ActivationScreen.onKeyAction(lastKey);
                if (sceneId == 11) {
                    ActivationScreen.paint(g);
                    return;
                }
                break;
            case 14:
                updatePortalConfirm();
                if (sceneId == 14) {
                    paintPortalConfirm(g);
                    return;
                }
                break;
            case 15:
                updateDialog();
                if (sceneId == 15) {
                    paintDialog(g);
                    return;
                }
                break;
            case 16:
                updateKillCount();
                if (sceneId == 16) {
                    paintKillCount(g);
                    return;
                }
                break;
            case 17:
                stepCameraPan();
                if (sceneId == 17) {
                    paintCameraPan(g);
                    return;
                }
                break;
            case 18:
                updateChoice();
                if (sceneId == 18) {
                    paintChoice(g);
                    return;
                }
                break;
            case 19:
                updateMapView();
                if (sceneId == 19) {
                    paintMapView(g);
                    return;
                }
                break;
            case 20:
                updateStats();
                if (sceneId == 20) {
                    paintStats(g);
                    return;
                }
                break;
            case 21:
                updateSoundMenu();
                if (sceneId == 21) {
                    paintSoundMenu(g);
                    return;
                }
                break;
            case 22:
                updateSoundAsk();
                if (sceneId == 22) {
                    paintSoundAsk(g);
                    return;
                }
                break;
            case 23:
                updateDeathScreen();
                if (sceneId == 23) {
                    paintDeathScreen(g);
                    return;
                }
                break;
            case 27:
                updateStory();
                if (sceneId == 27) {
                    paintStory(g);
                    return;
                }
                break;
            case 28:
                updateCredits();
                if (sceneId == 28) {
                    paintCredits(g);
                }
                break;
            case 29:
                ActivationScreen.handleDialogKey(lastKey);
                if (sceneId == 29) {
                    ActivationScreen.paintMessageDialog(g);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * keyLocked drops both presses and releases. The raw code is kept in lastKey for
     * ActivationScreen, while the mapped mask goes into Input.
     */
    public final void keyPressed(int keyCode) {
        if (keyLocked) {
            return;
        }
        int keyValue = Input.mapKey(keyCode);
        lastKey = keyCode;
        pressKey(keyValue);
    }

    public static final void pressKey(int keyMask) {
        Input.keyState |= keyMask;
        if (Debug.verbose) {
            System.out.print("press -----> ");
        }
        Input.setState(Input.keyState);
    }

    public final void keyReleased(int keyCode) {
        if (keyLocked) {
            return;
        }
        int keyValue = Input.mapKey(keyCode);
        lastKey = 0;
        releaseKey(keyValue);
    }

    public static final void releaseKey(int keyMask) {
        Input.keyState &= ~keyMask;
        if (Debug.verbose) {
            System.out.print("release <----- ");
        }
        Input.setState(Input.keyState);
    }

    /**
     * Touches become synthetic key codes sent through keyPressed, so they pass keyLocked and
     * Input.mapKey like real keys.
     */
    public final void pointerPressed(int tx, int ty) {
        if (paused) {
            if (Util.contains(new short[]{0, 290, 40, ScreenInfo.viewHeight}, tx, ty)) {
                keyPressed(6);
            }
            if (Util.contains(new short[]{200, 290, ScreenInfo.viewWidth, ScreenInfo.viewHeight}, tx, ty)) {
                keyPressed(7);
            }
            return;
        }
        switch (sceneId) {
            case 2:
                if (!noSaveShown && !confirmDeleteShown) {
                    if (tx > 30 && tx < 80 && ty > 265 && ty < 305) {
                        keyPressed(3);
                        return;
                    }
                    if (tx > 165 && tx < 216 && ty > 265 && ty < 305) {
                        keyPressed(4);
                        return;
                    }
                    if (tx > 80 && tx < 165 && ty > 265 && ty < 305) {
                        keyPressed(5);
                        return;
                    }
                    break;
                }
                if (tx < 40 && ty > 173 && ty < 213) {
                    keyPressed(6);
                    return;
                }
                if (tx > 200 && ty > 173 && ty < 213) {
                    keyPressed(7);
                }
                return;
            case 4: {
                if (tx < 40 && ty > 280 && ty < ScreenInfo.viewHeight) {
                    keyPressed(6);
                    return;
                }
                if (tx > 200 && ty > 280 && ty < ScreenInfo.viewHeight) {
                    keyPressed(7);
                    return;
                }
                if (tx < 40 && ty > 280) {
                    keyPressed(7);
                    return;
                }
                if (tx > 200 && ty > 280) {
                    keyPressed(7);
                    return;
                }
                if (Util.contains(new short[]{ScreenInfo.centerX - 50, 280, ScreenInfo.centerX - 5, ScreenInfo.viewHeight}, tx, ty)) {
                    keyPressed(48);
                    return;
                }
                if (Util.contains(new short[]{ScreenInfo.centerX + 5, 280, ScreenInfo.centerX + 50, ScreenInfo.viewHeight}, tx, ty)) {
                    keyPressed(57);
                    return;
                }
                // Gameplay touches are judged against the hero's box in world pixels: inside it,
                // in its row band, in its column band widened by 10 px, or otherwise by diagonal
                // quadrant around its centre. Touches at world x 20 or less skip the row and
                // column checks.
                int worldX = tx + Camera.x;
                int worldY = ty + Camera.y;
                hero.getBounds(1, Actor.tempBox);
                int centerX = (Actor.tempBox[0] + Actor.tempBox[2]) / 2;
                int centerY = (Actor.tempBox[1] + Actor.tempBox[3]) / 2;
                if (Util.contains(Actor.tempBox, worldX, worldY)) {
                    keyPressed(5);
                    return;
                }
                if (worldY > Actor.tempBox[1] && worldY < Actor.tempBox[3] && worldX > 20) {
                    keyPressed(worldX > centerX ? 4 : 3);
                    return;
                }
                if (worldX > Actor.tempBox[0] - 10 && worldX < Actor.tempBox[2] + 10 && worldX > 20) {
                    keyPressed(worldY < centerY ? 1 : 2);
                    return;
                }
                if (worldX > centerX) {
                    keyPressed(worldY < centerY ? 51 : 57);
                    return;
                }
                if (worldX < centerX) {
                    keyPressed(worldY < centerY ? 49 : 55);
                }
                break;
            }
            case 7: {
                int winLeft = UiManager.windows[UiManager.currentWindow][1];
                int winWidth = UiManager.windows[UiManager.currentWindow][3];
                int winHeight = UiManager.windows[UiManager.currentWindow][4];
                int winBottom = UiManager.windows[UiManager.currentWindow][2] + winHeight;
                if (tx > winLeft && tx < winLeft + 30 && ty > winBottom - 40 && ty < winBottom) {
                    keyPressed(6);
                    return;
                }
                if (tx > winLeft + winWidth - 30 && tx < winLeft + winWidth && ty > winBottom - 40 && ty < winBottom) {
                    keyPressed(7);
                    return;
                }
                // Must match the row layout in paintPauseMenu. The bottom 5 px of each row is a
                // gap that does not register a hit.
                int startY = UiManager.windows[UiManager.currentWindow][2] + (UiManager.windows[UiManager.currentWindow][4] - pauseMenuItems.length * (ScreenInfo.lineHeight + 5)) / 2;
                for (int itemIndex = 0; itemIndex < pauseMenuItems.length; itemIndex++) {
                    if (tx > ScreenInfo.centerX - 40 && tx < ScreenInfo.centerX + 40
                            && ty > startY + itemIndex * (ScreenInfo.lineHeight + 5)
                            && ty < startY + (itemIndex + 1) * (ScreenInfo.lineHeight + 5) - 5) {
                        // The first tap on an item selects it, and a second tap confirms it.
                        if (menuIndex != itemIndex) {
                            menuIndex = itemIndex;
                            return;
                        }
                        keyPressed(5);
                        return;
                    }
                }
                return;
            }
            case 8:
            case 14:
            case 21:
                if (tx > 0 && tx < 40 + ScreenInfo.buttonWidth && ty < ScreenInfo.viewHeight && ty > 280) {
                    keyPressed(6);
                    return;
                }
                if (tx > 200 && tx < ScreenInfo.viewWidth && ty > 280 && ty < ScreenInfo.viewHeight) {
                    keyPressed(7);
                    return;
                }
                break;
            case 9:
            case 10:
                if (tx > 200 && tx < ScreenInfo.viewWidth && ty > 270) {
                    keyPressed(7);
                    return;
                }
                if (tx > 0 && tx < 40 && ty > ScreenInfo.viewHeight - ScreenInfo.lineHeight - 50) {
                    keyPressed(6);
                    return;
                }
                if (Util.contains(new short[]{87, 247, 111, 263}, tx, ty)) {
                    keyPressed(3);
                    return;
                }
                if (Util.contains(new short[]{127, 247, 151, 263}, tx, ty)) {
                    keyPressed(4);
                    return;
                }
                break;
            case 15:
            case 16:
                keyPressed(5);
                return;
            case 23:
                if (tx < 30 && ty > ScreenInfo.viewHeight - ScreenInfo.lineHeight && ty < ScreenInfo.viewHeight) {
                    keyPressed(6);
                    return;
                }
                if (tx > 210 && ty > ScreenInfo.viewHeight - ScreenInfo.lineHeight && ty < ScreenInfo.viewHeight) {
                    keyPressed(7);
                    return;
                }
                break;
            case 27:
                keyPressed(5);
                return;
            case 28:
                if (Util.contains(new short[]{210, 290, ScreenInfo.viewWidth, ScreenInfo.viewHeight}, tx, ty)) {
                    keyPressed(7);
                    return;
                }
                if (Util.contains(new short[]{0, 290, 30, ScreenInfo.viewHeight}, tx, ty)) {
                    keyPressed(6);
                    return;
                }
                break;
            case 29:
                ActivationScreen.handlePointer(tx, ty);
                return;
            default:
                break;
        }
    }

    /**
     * Every release clears all input, so a touch acts as a press that lasts until the finger
     * lifts.
     */
    public final void pointerReleased(int tx, int ty) {
        Input.clear();
    }

    /**
     * Frame loop of about 60 ms per frame, waiting by spinning on Thread.yield. When running turns
     * false, the loop ends and the application is destroyed.
     */
    public final void run() {
        while (running) {
            long frameEndTime = System.currentTimeMillis() + 60L;
            Input.update();
            repaint();
            serviceRepaints();
            while (frameEndTime > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        if (!running) {
            quit();
        }
    }

    public static final void quit() {
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Resets the clip to the full 240x320 screen before filling, so an earlier clip cannot leave
     * parts unpainted.
     */
    public static final void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
        graphics.fillRect(0, 0, ScreenInfo.viewWidth, ScreenInfo.viewHeight);
    }

    /**
     * Only steps 1, 15, 25, 59 and 80 do work; the other calls just advance the counter so the bar
     * keeps moving. The order matters: the map loads before its view is built, the animation list
     * is read before animations load, and events come last.
     */
    private static int performLoadStep() {
        if (loadStep == 1) {
            // With false, unloadScene keeps animations and sprite sheets loaded. Only those listed
            // for the previous map are released here, and only when a previous map exists.
            unloadScene(false);
            if (prevMap != -1) {
                mapData = AnimationLoader.previousList(prevMap);
                AnimationLoader.unload(mapData, WorldData.animations, WorldData.spriteSheets);
            }
        } else if (loadStep == 15) {
            MapData mapTiles = MapData.getInstance();
            mapTiles.load(mapId, "/bin/map.bin");
            mapView = new MapView(mapTiles);
        } else if (loadStep == 25) {
            animData = AnimationLoader.listForMap(mapId);
        } else if (loadStep == 59) {
            AnimationLoader.load("/bin/animation.bin", animData, WorldData.animations, WorldData.spriteSheets);
            AnimationLoader.finishLoading(WorldData.spriteSheets);
        } else if (loadStep == 80) {
            EventSystem.load(mapId);
            world.loadMap(mapId);
            MapView.loadMap(mapId);
        }
        loadStep++;
        return loadStep;
    }

    /**
     * With true, releaseAnimations also frees every animation, every sprite sheet and the map
     * cache. With false they stay loaded for reuse.
     */
    public static final void unloadScene(boolean keepAnims) {
        WorldData.actorData = null;
        WorldData.actorOffsets = null;
        shellForSlot = null;
        actorMask = null;
        if (mapView != null) {
            mapView.map.release(keepAnims);
        }
        releaseAnimations(keepAnims);
        WorldData.cutsceneLengths = null;
        WorldData.cutsceneActorCounts = null;
        WorldData.cutsceneActors = null;
        WorldData.cutsceneData = null;
        animIndex = -1;
        animFrame = -1;
        animTarget = -1;
        EventSystem.scriptData = null;
        EventSystem.conditionData = null;
        EventSystem.dialogTexts = null;
        Effects.clearAll();
        Effects.instances = null;
        battleMaxKills = 0;
        battleActive = false;
        System.gc();
    }

    public static final void releaseAnimations(boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < WorldData.animationCount; i++) {
                if (WorldData.animations[i] != null) {
                    WorldData.animations[i].release();
                    WorldData.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }
            for (int i = 0; i < WorldData.spriteSheets.length; i++) {
                if (WorldData.spriteSheets[i] != null) {
                    WorldData.spriteSheets[i].release();
                    WorldData.spriteSheets[i] = null;
                }
            }
            MapData.cache = null;
        }
    }

    /**
     * Offset 0 of an actor record holds its type index. Negative slots are runtime actors with no
     * record and give -1.
     */
    public static final short actorClassId(int slotIndex) {
        if (slotIndex < 0) {
            return -1;
        }
        return WorldData.actorData[0 + WorldData.actorOffsets[slotIndex]];
    }

    /**
     * The next prepareActorShell call for a negative actor index consumes this value and resets it
     * to -1.
     */
    public static final void setActorClass(int slotIndex) {
        pendingClassId = WorldData.classIds[actorClassId(slotIndex)];
    }

    /**
     * Takes the head of the free list. If attach refuses, the lists stay unchanged and null is
     * returned. On success the shell moves to the front of the active list, and for actors with a
     * record, shellForSlot maps the slot to it.
     */
    public static final Actor activateActor(int actorIndex, boolean ignoreFlags) {
        Debug.check(freeHead >= 0, "No available actor shells!");
        Debug.check(actorIndex < 0 || shellForSlot[actorIndex] < 0, "actor #" + actorIndex + " has been already activated.");
        short shell = (short) freeHead;
        prepareActorShell(actorIndex, shell, ignoreFlags);
        if (shell < 0) {
            return null;
        }
        if (actorShells[shell].attach(shell, actorIndex, ignoreFlags)) {
            if (actorIndex >= 0) {
                shellForSlot[actorIndex] = shell;
            }
            freeHead = actorNext[shell];
            if (freeHead >= 0) {
                actorPrev[freeHead] = -1;
            }
            actorNext[shell] = activeHead;
            if (activeHead >= 0) {
                actorPrev[activeHead] = shell;
            }
            activeHead = shell;
            Debug.countActivation();
            return actorShells[shell];
        }
        return null;
    }

    /**
     * 根据 classID 与标志为指定槽位创建对应类型的 Actor。
     */
    public static final void prepareActorShell(int actorIndex, int shellIndex, boolean ignoreFlags) {
        // A negative index without ignoreFlags creates nothing, and a record with flag bit 2 is
        // skipped unless ignoreFlags. In both cases the shell object already there receives the
        // attach call.
        if (actorIndex < 0 && !ignoreFlags) {
            return;
        }
        int classId;
        if (actorIndex >= 0) {
            // Record layout used here: offset 0 holds the type index and offset 2 the flags.
            short flags = WorldData.actorData[2 + WorldData.actorOffsets[actorIndex]];
            if ((flags & 2) != 0 && !ignoreFlags) {
                return;
            }
            short typeIndex = WorldData.actorData[0 + WorldData.actorOffsets[actorIndex]];
            classId = WorldData.classIds[typeIndex];
        } else {
            classId = pendingClassId;
        }
        if (classId < 0) {
            Debug.log("ClassID 不存在 ");
            return;
        }
        switch (classId) {
            case 2:
                actorShells[shellIndex] = new PropActor();
                break;
            case 3:
                actorShells[shellIndex] = new ScriptActor();
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68:
            case 300:
                actorShells[shellIndex] = new EnemyActor();
                break;
            case 27:
            case 28:
            case 52:
            case 53:
            case 54:
            case 55:
            case 201:
                actorShells[shellIndex] = new TriggerActor();
                break;
            default:
                // Shell 0 holds the hero, which is kept rather than replaced by a plain Actor.
                if (actorShells[shellIndex] != hero) {
                    actorShells[shellIndex] = new Actor();
                }
                break;
        }
        actorShells[shellIndex].nodeState = -1;
        if (pendingClassId >= 0) {
            pendingClassId = -1;
        }
    }

    /**
     * Unlinks the shell from the doubly linked active list and pushes it onto the free list. If
     * deactivate refuses, the actor stays active and null is returned.
     */
    public static final Actor deactivateActor(int shellIndex) {
        int slot = actorShells[shellIndex].slotIndex;
        Debug.check(slot < 0 || shellForSlot[slot] >= 0, "actor " + slot + " has not been activated yet.");
        if (actorShells[shellIndex].deactivate()) {
            if (slot >= 0) {
                shellForSlot[slot] = -1;
            }
            if (actorPrev[shellIndex] >= 0) {
                actorNext[actorPrev[shellIndex]] = actorNext[shellIndex];
            } else {
                activeHead = actorNext[shellIndex];
            }
            if (actorNext[shellIndex] >= 0) {
                actorPrev[actorNext[shellIndex]] = actorPrev[shellIndex];
            }
            actorPrev[shellIndex] = -1;
            actorNext[shellIndex] = freeHead;
            if (freeHead >= 0) {
                actorPrev[freeHead] = shellIndex;
            }
            freeHead = shellIndex;
            Debug.activeActorCount--;
            if (Debug.enabled) {
                Debug.log(" -- _active_actors_count " + Debug.activeActorCount);
            }
            return actorShells[shellIndex];
        }
        return null;
    }

    /**
     * Activates the slot with flags ignored when it is not yet active, and assumes the activation
     * succeeds.
     */
    public static final Actor ensureActor(int actorIndex) {
        if (shellForSlot[actorIndex] < 0) {
            activateActor(actorIndex, true).initialize();
        }
        return actorShells[shellForSlot[actorIndex]];
    }

    /**
     * When the UI covers the screen, only actors and the HUD are drawn; the map and effects are
     * skipped.
     */
    public static final void paintScene(Graphics graphics) {
        if (UiManager.isCovering()) {
            paintActors(graphics);
            paintHudBars(graphics);
            return;
        }
        mapView.paint(graphics, Camera.x, Camera.y);
        if (flashing) {
            // Flashing alternates every two frames: ticks 0 and 1 fill white, ticks 2 and 3 fill
            // black, and so on.
            if (flashTick++ % 4 >= 2) {
                fillScreen(graphics, 0);
            } else {
                fillScreen(graphics, 16777215);
            }
        }
        paintActors(graphics);
        if (scriptId != -1) {
            scriptRunner.paint(graphics);
        }
        if (!battleActive) {
            effects.paintBack(graphics);
            effects.paintFront(graphics);
            UiManager.paintEffects(graphics);
        }
    }

    /**
     * Builds a depth-sorted draw list each frame. Among equal depths, the actor met later in the
     * active list is drawn first, and classes 52 and 201 are never drawn.
     */
    public static final void paintActors(Graphics graphics) {
        int sortedHead = -1;
        for (int node = activeHead; node >= 0; node = actorNext[node]) {
            int depth = actorShells[node].depth;
            if (depth >= 0 && actorShells[node].hasFlags(-2147483640)) {
                int sortIdx = sortedHead;
                int prev = -1;
                // 按深度插入有序的绘制链表
                for (; sortIdx >= 0 && actorShells[sortIdx].depth < depth; sortIdx = drawNext[sortIdx]) {
                    prev = sortIdx;
                }
                if (prev < 0) {
                    sortedHead = node;
                } else {
                    drawNext[prev] = node;
                }
                drawNext[node] = sortIdx;
            }
        }
        drawCursor = sortedHead;
        while (drawCursor >= 0) {
            short classId = WorldData.classIds[actorShells[drawCursor].typeIndex];
            if (classId != 52 && classId != 201) {
                actorShells[drawCursor].paint(graphics);
            }
            drawCursor = drawNext[drawCursor];
        }
    }

    public static final void updateWorld() {
        updateAnimStates();
        Effects.updateAll();
        // An active cutscene drives the camera. Otherwise the pan scene updates the camera with
        // false and normal play with true.
        if (animIndex >= 0) {
            advanceAnim();
        } else if (sceneId == 17) {
            Camera.update(false);
        } else {
            Camera.update(true);
        }
        mapView.update(Camera.x, Camera.y, firstFrame);
        firstFrame = false;
    }

    /**
     * The hero object survives reloads and always sits in shell 0; every other shell gets a fresh
     * Actor.
     */
    private static void initActorShells() {
        for (int i = 0; i < actorShells.length; i++) {
            actorShells[i] = new Actor();
            if (actorShells[i].sprite != null) {
                actorShells[i].sprite.release();
                actorShells[i].sprite = null;
            }
        }
        if (hero == null) {
            hero = new HeroActor();
        }
        hero.sprite = null;
        actorShells[0] = hero;
    }

    private static void initActorLists() {
        if (Debug.enabled) {
            Debug.activeActorCount = 0;
        }
        // Chains all 120 shells into the free list from 0 to 119 and empties the active list.
        for (int i = 0; i < actorShells.length; i++) {
            actorNext[i] = i + 1;
            actorPrev[i] = i - 1;
            actorShells[i].nodeState = -1;
        }
        actorPrev[0] = -1;
        actorNext[actorShells.length - 1] = -1;
        activeHead = -1;
        freeHead = 0;
    }

    /**
     * Activates slots that should exist and deactivates the rest, then runs one logic pass over
     * the active actors.
     */
    private static void updateAnimStates() {
        long viewMask = maskFor(Camera.bounds);
        for (int i = WorldData.actorCount - 1; i >= 0; i--) {
            short flags = WorldData.actorData[2 + WorldData.actorOffsets[i]];
            // Flag 4 keeps an actor alive anywhere. Otherwise the actor needs both a hit on the
            // coarse block mask and an exact overlap of its rectangle with the camera bounds; the
            // mask is the cheap first test.
            boolean keepAlive = (flags & 4) == 4;
            boolean maskHit = (actorMask[i] & viewMask) != 0L;
            boolean inView = Util.intersects(Camera.bounds, readActorRect(i, Actor.tempBox));
            boolean shouldExist = keepAlive || (maskHit && inView);
            boolean shouldRemove = !shouldExist;
            short shellIndex = shellForSlot[i];
            short typeIndex = WorldData.actorData[0 + WorldData.actorOffsets[i]];
            short classId = WorldData.classIds[typeIndex];
            // Classes 52 and 201 are never activated or removed here, because initScripts handles
            // them.
            if (classId != 52 && classId != 201) {
                if (shouldExist) {
                    Actor actor;
                    if (shellIndex < 0 && (actor = activateActor(i, false)) != null) {
                        // A failing initialize is printed and the frame goes on.
                        try {
                            actor.initialize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (shouldRemove) {
                    Actor actor;
                    if (shellIndex >= 0 && (actor = deactivateActor(shellIndex)) != null) {
                        actor.onDeactivated();
                    }
                    // When bits 2 and 64 are both set, bit 2 is cleared in the slot's stored flags
                    // as the actor leaves view.
                    if ((flags & 66) == 66) {
                        Actor.setSlotParam(i, (short) 2, flags & ~2);
                    }
                }
            }
        }

        boolean inCutscene = animFrame >= 0 && animIndex >= 0;
        int node = activeHead;
        while (node >= 0) {
            // Same saved-next pattern as updateActors, because tick or deactivation may relink
            // this node.
            drawCursor = actorNext[node];
            Actor actor = actorShells[node];
            if (WorldData.classIds[actor.typeIndex] != 52 && WorldData.classIds[actor.typeIndex] != 201) {
                // For each actor the first match wins: cutscene participant, then pause, then
                // freeze, then normal update.
                if (inCutscene && actor.cutsceneSlot >= 0) {
                    actor.tick();
                    actor.updateCutscene();
                } else if (EventSystem.pauseFrames > 0 && actor.runsDuringPause && sceneId != 19) {
                    actor.tick();
                    actor.updateDuringPause();
                    if (!EventSystem.tickPause() && EventSystem.activeEvent != null && EventSystem.activeEvent.finished) {
                        changeScene(16);
                        return;
                    }
                } else if (EventSystem.freezeFrames > 0 && actor.runsDuringFreeze && sceneId != 19) {
                    actor.updateDuringFreeze();
                    if (!EventSystem.tickFreeze() && EventSystem.activeEvent != null && EventSystem.activeEvent.finished) {
                        changeScene(16);
                        return;
                    }
                } else {
                    actor.tick();
                    if (sceneId == 17) {
                        if (actor != hero) {
                            actor.updateLogic();
                            actor.updateMotion();
                        }
                    } else {
                        // During a freeze or pause, reaching the hero ends the whole pass, so
                        // later actors and the script runner are skipped this frame.
                        if ((EventSystem.freezeFrames > 0 || EventSystem.pauseFrames > 0) && actor == hero) {
                            return;
                        }
                        actor.updateLogic();
                        actor.updateMotion();
                        // In scene 16 the pass ends after the first actor updated on this branch,
                        // and the script runner is not stepped. So it does once a map transition
                        // has started loading (scene 3), whose thread drops the actor records.
                        if (sceneId == 16 || sceneId == 3) {
                            return;
                        }
                        if (Camera.target != null) {
                            Camera.target.updateCameraFocus();
                        } else if (hero == actor) {
                            hero.updateCameraFocus();
                        }
                    }
                }
            }
            node = drawCursor;
        }
        if (scriptId != -1) {
            scriptRunner.updateScript();
        }
    }

    /**
     * 计算矩形覆盖的地图块位掩码（每块 256 像素）。
     */
    public static final long maskFor(short[] rect) {
        // Blocks are 256 px and the bit index is row times cols plus column, so the map must have
        // at most 64 blocks. For example, a 1024x768 map has cols 4, and a rect from 300,100 to
        // 600,300 covers columns 1 to 2 and rows 0 to 1, giving bits 1, 2, 5 and 6.
        long mask = 0L;
        int maxCol = mapView.map.width - 1 >> 8;
        int maxRow = mapView.map.height - 1 >> 8;
        int tx1 = rect[2] >> 8;
        if (tx1 > maxCol) {
            tx1 = maxCol;
        }
        int ty1 = rect[3] >> 8;
        if (ty1 > maxRow) {
            ty1 = maxRow;
        }
        int ty0 = rect[1] >> 8;
        if (ty0 < 0) {
            ty0 = 0;
        }
        int tx0 = rect[0] >> 8;
        if (tx0 < 0) {
            tx0 = 0;
        }
        int cols = maxCol + 1;
        long bit = 1L << ty0 * cols;
        for (int ty = ty0; ty <= ty1; ty++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                mask |= bit << tx;
            }
            bit <<= cols;
        }
        return mask;
    }

    /**
     * Copies the four rectangle shorts at record offset 10 into dest and returns dest. Callers
     * pass the shared Actor.tempBox, so the next call overwrites the result.
     */
    public static final short[] readActorRect(int slotIndex, short[] dest) {
        System.arraycopy(WorldData.actorData, WorldData.actorOffsets[slotIndex] + 10, dest, 0, 4);
        return dest;
    }

    /**
     * Returns the first cutscene whose actor list contains actorId, or -1.
     */
    public static final int indexOfAnimId(int actorId) {
        for (int cutscene = 0; cutscene < WorldData.cutsceneCount; cutscene++) {
            for (int idx = 0; idx < WorldData.cutsceneActorCounts[cutscene]; idx++) {
                if (WorldData.cutsceneActors[cutscene][idx] == actorId) {
                    return cutscene;
                }
            }
        }
        return -1;
    }

    /**
     * Needs animIndex and cutsceneActor set. Each participant is activated if needed and given its
     * sequence index in the cutscene.
     */
    public static final void enterAnim() {
        for (int node = activeHead; node >= 0; node = actorNext[node]) {
            actorShells[node].cutsceneSlot = -1;
        }
        animFrame = 0;
        animSub = 0;
        for (int seq = 0; seq < WorldData.cutsceneActorCounts[animIndex]; seq++) {
            short slot = WorldData.cutsceneActors[animIndex][seq];
            Actor actor = ensureActor(slot);
            actor.cutsceneSlot = seq;
            actor.cutsceneStep = 0;
            actor.updateCutscene();
        }
        if (cutsceneActor.getParam(16399) == 0 || cutsceneActor.getParam(16399) == 1) {
            UiManager.setCutsceneMode(0);
        }
    }

    /**
     * Needs animTarget to be a valid slot. Its actor is disabled if active, and a hero that took
     * part gets its action and flags reset.
     */
    public static final void exitAnim() {
        animIndex = -1;
        animFrame = -1;
        animSub = -1;
        short shell = shellForSlot[animTarget];
        if (shell >= 0) {
            actorShells[shell].setEnabled(false);
        }
        animTarget = -1;
        cutsceneActor = null;
        UiManager.setCutsceneMode(3);
        if (hero.cutsceneSlot >= 0) {
            hero.resetAction();
            hero.setAction(0, -1, true);
            hero.stateFlags &= 0x300000ff;
            hero.addFlags(1077936128);
        }
    }

    /**
     * Runs world updates until the cutscene ends, so the whole cutscene is skipped within one
     * call.
     */
    public static final void finishAnim() {
        while (animIndex >= 0 && animFrame >= 0) {
            updateWorld();
        }
    }

    public static final void checkCutscene(boolean wasInAnim) {
        // Skipping needs parameter 16399 equal to 0 and a cutscene already running before this
        // frame's update, so a cutscene that starts this frame is not skipped by the same press.
        if (cutsceneActor != null && cutsceneActor.getParam(16399) == 0 && wasInAnim && Input.isPressed(4096)) {
            finishAnim();
        }
    }

    public static final void advanceAnim() {
        if (animFrame < 0) {
            enterAnim();
            return;
        }
        // animSub counts thirds of a frame. Slow motion adds 1 and advances the frame on every
        // third call, while normal speed adds 3 and advances every call; 9 slow calls give 3
        // frames.
        if (UiManager.slowMotion) {
            animSub++;
            if (animSub % 3 == 0) {
                animFrame++;
            }
        } else {
            animSub += 3;
            animFrame++;
        }
        if (animFrame >= WorldData.cutsceneLengths[animIndex]) {
            exitAnim();
            // A cutscene entered from scene 19 returns to the scene before it when it ends.
            if (sceneId == 19) {
                changeScene(prevScene);
                return;
            }
        } else if (cutsceneActor.getParam(16399) != 2 && cutsceneActor.getParam(16399) != 1) {
            Camera.focusX = cutsceneActor.posX >> 8;
            Camera.focusY = cutsceneActor.posY >> 8;
            if (cutsceneActor.cutsceneStep == 0) {
                Camera.update(true);
                return;
            }
            Camera.update(false);
        } else {
            Camera.update(true);
            if (cutsceneActor.getParam(16399) == 1) {
                hero.updateCameraFocus();
                return;
            }
        }
    }

    /**
     * Actor states are saved under the current map before switching, because loading discards the
     * actor records. saveSlot 2 makes restoreGame use the pending position.
     */
    public static final void startMapTransition(int targetMap, int x, int y, int dir, boolean flag) {
        pendingX = x;
        pendingY = y;
        pendingDir = dir;
        pendingFlag = flag;
        saveActorStates();
        saveActorSlots(mapId);
        saveSlot = 2;
        switchMap(targetMap);
    }

    /**
     * prevMap lets load step 1 release the previous map's animations.
     */
    private static void switchMap(int newMapId) {
        prevMap = mapId;
        mapId = newMapId;
        changeScene(3);
    }

    /**
     * Stores pixel position, facing, action and flags into slot params so they survive the reload.
     */
    private static final void saveActorStates() {
        for (int node = activeHead; node >= 0; node = actorNext[node]) {
            Actor actor = actorShells[node];
            if (actor != null && actor.hasFlags(-2147483628)) {
                Actor.setSlotParam(actor.slotIndex, (short) 2, actor.stateFlags);
                Actor.setSlotParam(actor.slotIndex, (short) 8, actor.posX >> 8);
                Actor.setSlotParam(actor.slotIndex, (short) 9, actor.posY >> 8);
                Actor.setSlotParam(actor.slotIndex, (short) 7, actor.facing);
                Actor.setSlotParam(actor.slotIndex, (short) 3, actor.actionId);
            }
        }
    }

    private static final void saveActorSlots(int mapId) {
        for (int node = activeHead; node >= 0; node = actorNext[node]) {
            Actor actor;
            byte[][] slots;
            if ((actor = actorShells[node]) == null || !actor.hasFlags(-2147483628) || (slots = actor.getSaveLayout()) == null) {
                continue;
            }
            // getSaveLayout must return two arrays: param ids read with getParam, then attribute
            // indices. The values are stored concatenated in that order, and restoreStates reads
            // them back the same way.
            if (slots.length != 2) {
                System.out.println("ERROR: " + actor + ", 获得保存信息出错！约定返回为2维数组");
                continue;
            }
            int len1 = slots[0] == null ? 0 : slots[0].length;
            int len2 = slots[1] == null ? 0 : slots[1].length;
            short[] vals = new short[len1 + len2];
            int idx = 0;
            if (slots[0] != null) {
                for (int cnt = 0; cnt < len1; cnt++) {
                    vals[idx++] = actor.getParam(slots[0][cnt]);
                }
            }
            if (slots[1] != null) {
                for (int cnt = 0; cnt < len2; cnt++) {
                    vals[idx++] = actor.attributes[slots[1][cnt]];
                }
            }
            putState(0, mapId, actor.slotIndex, vals);
        }
    }

    /**
     * 键值布局：高 2 位为类型，其后 6 位为地图编号，低 24 位为对象参数。
     */
    public static final int packStateKey(int type, int mapId, int target) {
        // Type 1, map 5 and target 0x012034 pack to 0x45012034. Map ids above 63 and targets wider
        // than 24 bits wrap and can collide.
        return (type & 3) << 30 | (mapId & 63) << 24 | (target & 16777215);
    }

    /**
     * The key is the decimal string of the packed int, and a second put with the same key replaces
     * the first.
     */
    public static final void putState(int stateType, int mapId, int target, short[] data) {
        savedStates.put(String.valueOf(packStateKey(stateType, mapId, target)), data);
    }

    private static final void restoreStates(int mapId) {
        Enumeration keys = savedStates.keys();
        while (keys.hasMoreElements()) {
            String keyStr = (String) keys.nextElement();
            int keyVal = Integer.parseInt(keyStr);
            // Only entries whose map bits equal mapId are applied. Type 3 sets the sign bit, but
            // >> 30 & 3 still recovers it.
            if (mapId == (keyVal >> 24 & 63)) {
                int type = keyVal >> 30 & 3;
                int target = keyVal & 16777215;
                short[] values = (short[]) savedStates.get(keyStr);
                switch (type) {
                    case 0: {
                        // An inactive target slot is skipped, and the other entries for this map
                        // are still applied.
                        if (shellForSlot[target] < 0) {
                            continue;
                        }
                        Actor actor;
                        byte[][] slots;
                        if ((actor = actorShells[shellForSlot[target]]) != null && actor.hasFlags(-2147483628) && (slots = actor.getSaveLayout()) != null) {
                            int idx = 0;
                            if (slots[0] != null) {
                                int length = slots[0].length;
                                for (int cnt = 0; cnt < length; cnt++) {
                                    short val = values[idx++];
                                    Actor.setSlotParam(actor.slotIndex, slots[0][cnt], val);
                                    // Params 2, 8, 9, 7 and 3 also update the live actor, and
                                    // positions go from pixels back to 8.8 fixed point.
                                    if (slots[0][cnt] == 2) {
                                        actor.stateFlags = val;
                                    } else if (slots[0][cnt] == 8) {
                                        actor.posX = val << 8;
                                    } else if (slots[0][cnt] == 9) {
                                        actor.posY = val << 8;
                                    } else if (slots[0][cnt] == 7) {
                                        actor.facing = val;
                                        actor.setFacing(actor.facing);
                                    } else if (slots[0][cnt] == 3) {
                                        actor.actionId = val;
                                        actor.setActionId(actor.actionId);
                                    }
                                }
                            }
                            // Attributes are restored only for actors without the flags
                            // -2147483520.
                            if (actor.hasFlags(-2147483520) || slots[1] == null) {
                                continue;
                            }
                            int length = slots[1].length;
                            for (int cnt = 0; cnt < length; cnt++) {
                                actor.attributes[slots[1][cnt]] = values[idx++];
                            }
                        }
                        continue;
                    }
                    case 1:
                        // For type 1, target holds two 12-bit fields, high then low; 0x012034
                        // gives 0x012 and 0x034.
                        mapView.map.setTile(values[0], target >> 12 & 4095, target & 4095, values[1]);
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Each image is loaded only when missing, so repeated calls cost nothing once everything is
     * loaded.
     */
    public static final void loadHudImages() {
        if (hudImages == null) {
            hudImages = new Image[4];
        }
        if (hudImages[0] == null) {
            hudImages[0] = Util.loadImage("face");
        }
        if (hudImages[1] == null) {
            hudImages[1] = Util.loadImage("HP");
        }
        if (hudImages[2] == null) {
            hudImages[2] = Util.loadImage("MP");
        }
        if (hudImages[3] == null) {
            hudImages[3] = Util.loadImage("ui");
        }
        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            borderImages[0] = Util.loadImage("border");
            int imageWidth = borderImages[0].getWidth();
            int imageHeight = borderImages[0].getHeight();
            // The mirrored and rotated variants give four corner pieces from one image.
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR_ROT180);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, imageWidth, imageHeight, Sprite.TRANS_MIRROR);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, imageWidth, imageHeight, Sprite.TRANS_ROT180);
        }
        if (leftEdgeImages == null) {
            leftEdgeImages = new Image[2];
        }
        if (leftEdgeImages[0] == null) {
            leftEdgeImages[0] = Util.loadImage("L_edge");
            int leftImageWidth = leftEdgeImages[0].getWidth();
            int leftImageHeight = leftEdgeImages[0].getHeight();
            leftEdgeImages[1] = Image.createImage(leftEdgeImages[0], 0, 0, leftImageWidth, leftImageHeight, Sprite.TRANS_ROT180);
        }
        if (topEdgeImages == null) {
            topEdgeImages = new Image[2];
        }
        if (topEdgeImages[0] == null) {
            topEdgeImages[0] = Util.loadImage("T_edge");
            int topImageWidth = topEdgeImages[0].getWidth();
            int topImageHeight = topEdgeImages[0].getHeight();
            topEdgeImages[1] = Image.createImage(topEdgeImages[0], 0, 0, topImageWidth, topImageHeight, Sprite.TRANS_ROT180);
        }
        if (numberImages == null) {
            numberImages = new Image[2];
        }
        if (numberImages[0] == null) {
            numberImages[0] = Util.loadImage("num1");
        }
        if (numberImages[1] == null) {
            numberImages[1] = Util.loadImage("num2");
        }
    }

    /**
     * Drops only the HUD and number images, so border and edge images stay loaded. Assumes
     * numberImages exists whenever hudImages does, which loadHudImages ensures.
     */
    public static final void releaseHud() {
        if (hudImages == null) {
            return;
        }
        for (int i = 0; i < hudImages.length; i++) {
            if (hudImages[i] != null) {
                hudImages[i] = null;
            }
        }
        for (int j = 0; j < numberImages.length; j++) {
            if (numberImages[j] != null) {
                numberImages[j] = null;
            }
        }
    }

    /**
     * Needs hudImages created and attributes[2] nonzero.
     */
    public static final void paintHudBars(Graphics graphics) {
        if (hudImages[0] != null) {
            graphics.drawImage(hudImages[0], 0, 0, 0);
            int barX, barY, symbolWidth, iconGap;
            barX = 48;
            barY = 22;
            symbolWidth = hudImages[1].getWidth();
            // Bar width scales with attributes[1] over attributes[2], so a 60 px image at 30 of
            // 120 draws 15 px.
            symbolWidth = symbolWidth * hero.attributes[1] / hero.attributes[2];
            graphics.drawRegion(hudImages[1], 0, 0, symbolWidth,
                    hudImages[1].getHeight(), 0, barX, barY, 0);
            barX = 48;
            barY = 31;
            symbolWidth = hudImages[2].getWidth();
            iconGap = 3;
            for (int symbolNum = 0; symbolNum < HeroActor.energyUnits; symbolNum++) {
                // Energy icons are spaced by their width plus 3 px.
                graphics.drawImage(hudImages[2], barX + symbolWidth
                        * symbolNum + iconGap * symbolNum, barY, 0);
            }
        }
        if (hudImages[3] != null) {
            graphics.drawImage(hudImages[3], 0, ScreenInfo.viewHeight, 36);
        }
    }

    /**
     * Clears event states, switches, and every saved per-map actor and tile state for a new game.
     */
    public static final void clearSavedStates() {
        for (int i = 0; i < EventSystem.eventStates.length; i++) {
            EventSystem.eventStates[i] = 0;
        }
        for (int i = 0; i < EventSystem.switches.length; i++) {
            EventSystem.switches[i] = 0;
        }
        savedStates.clear();
    }

    private static void updateStats() {
        if (Input.isPressed(8192)) {
            changeScene(4);
        }
    }

    private static void paintStats(Graphics graphics) {
        graphics.drawImage(statsImage, 0, 0, 0);
        graphics.setColor(0);
        graphics.drawString(hero.attributes[19] + "", 141, 36, 0);
        graphics.drawString(hero.attributes[7] + "/" + hero.attributes[15], 141, 59, 0);
        graphics.drawString(hero.attributes[1] + "/" + hero.attributes[2], 76, 92, 0);
        graphics.drawString(hero.attributes[3] + "/" + hero.attributes[4], 76, 112, 0);
        graphics.drawString(hero.attributes[5] + "", 76, 134, 0);
        graphics.drawString(hero.attributes[6] + "", 76, 155, 0);
        if (statsPlayerIndex >= 0) {
            // Text scrolls up 2 px per frame from the bottom of the box and restarts once it has
            // moved past its full height. Descriptions use the odd entry 2*i+1.
            int statsTextHeight = TextScroller.drawScrolling(graphics, EventSystem.descriptions[(2 * statsPlayerIndex) + 1], statsScroll -= 2, statsBox[0], statsBox[1], statsBox[2], statsBox[3], 20);
            if (-statsScroll > statsTextHeight) {
                statsScroll = statsBox[3];
            }
        }
    }

    private static void enterStats() {
        if (statsImage == null) {
            statsImage = Util.loadImage("UIshuxing");
        }
        statsPlayerIndex = EventSystem.currentDescriptionIndex();
        statsScroll = statsBox[3];
    }

    /**
     * Leaving the screen pauses the game behind its overlay, except in scenes 29 and 11.
     */
    public final void hideNotify() {
        if (sceneId != 29 && sceneId != 11) {
            Input.clear();
            paused = true;
            if (Sound.enabled) {
                Music.stop();
            }
        }
    }

    public final void showNotify() {
        Input.clear();
    }

    /**
     * Loops media by rewinding at its end, and a failed rewind is ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(END_OF_MEDIA)) {
            try {
                player.setMediaTime(0L);
            } catch (Exception e) {
            }
        }
    }

    public static final void setupMenu() {
        UiManager.currentWindow = UiManager.createWindow(10, 16, 220, 288, 1, UiManager.defaultStyle, 3);
    }

    private static void enterCredits() {
        Music.stop();
        storyLineCount = 0;
        storyY = 240;
        int lineStart = 0;
        // Splits storyText at '|' into storyLines, which holds at most 50 entries. After a split,
        // the first two characters of the next piece are not checked, and text after the last '|'
        // is dropped.
        for (int i = 1; i < storyText.length(); i++) {
            if (storyText.charAt(i) == '|') {
                storyLines[storyLineCount] = storyText.substring(lineStart, i);
                lineStart = i + 1;
                i = lineStart + 1;
                storyLineCount++;
            }
        }
        // storyY ends at 320, so the text starts just below the screen.
        storyY = ScreenInfo.viewHeight;
    }

    private static void paintCredits(Graphics graphics) {
        fillScreen(graphics, 0);
        for (int i = 0; i < storyLineCount; i++) {
            graphics.setColor(16777215);
            graphics.setFont(ScreenInfo.primaryFont);
            // Lines are 25 px apart and rise 4 px per frame, or 8 px while mask 20480 is held.
            graphics.drawString(storyLines[i], ScreenInfo.centerX, storyY + (i * 25), 17);
        }
        // The ARGB bands darken the top and bottom edges and leave the middle clear.
        Util.fillAlphaRect(graphics, 0, 0, ScreenInfo.viewWidth, 40, -16777216);
        Util.fillAlphaRect(graphics, 0, 40, ScreenInfo.viewWidth, 40, -1610612736);
        Util.fillAlphaRect(graphics, 0, 80, ScreenInfo.viewWidth, 40, Integer.MIN_VALUE);
        Util.fillAlphaRect(graphics, 0, 120, ScreenInfo.viewWidth, 80, 0);
        Util.fillAlphaRect(graphics, 0, 200, ScreenInfo.viewWidth, 40, Integer.MIN_VALUE);
        Util.fillAlphaRect(graphics, 0, 240, ScreenInfo.viewWidth, 40, -1610612736);
        Util.fillAlphaRect(graphics, 0, 280, ScreenInfo.viewWidth, 40, -16777216);
        graphics.setColor(16777215);
        graphics.drawString("跳过", 235, 315, 40);
        if (Input.isHeld(20480)) {
            storyY -= 8;
        } else {
            storyY -= 4;
        }
        // The scroll and the scene change both happen during paint.
        if (storyY < -25 * storyLineCount) {
            changeScene(2);
            System.out.println("终结");
        }
    }

    private static void updateCredits() {
        if (Input.isPressed(8192)) {
            Input.clear();
            changeScene(2);
        }
    }

    private static void enterStory() {
        sceneImage = Util.loadImage("story");
        storyStage = 2;
        if (sceneImage != null) {
            UiManager.setScrollArea(0, 0, ScreenInfo.viewWidth, sceneImage.getHeight(), 16, false);
            UiManager.setScrollState((byte) 0);
        }
    }

    private static void leaveStory() {
        storyAdvance = false;
        storyStage = 2;
        sceneImage = null;
        resetStoryState();
    }

    private static void updateStory() {
        advanceStory();
    }

    private static void paintStory(Graphics graphics) {
        fillScreen(graphics, 0);
        if (sceneImage != null) {
            graphics.drawImage(sceneImage, ScreenInfo.centerX, 0, 17);
        }
        if (storyStage == 2) {
            // Text is laid out from a y equal to the image height, just below the story image, so
            // sceneImage must be loaded here.
            drawStoryText(graphics, "宇宙中有一支维护宇宙秩序的正义力量宇宙骑士团，宇宙骑士是可以自由利用超能水晶对自身进行机甲强化的特殊人群，他们力量强大，有效打击了宇宙中的邪恶力量，但在一次科隆星球叛军事件中，战士狄威意外牺牲，所幸他的女友艾萨丽逃了出来。", new int[]{0, 0, sceneImage.getHeight(), sceneImage.getWidth() - 10, 0}, 0);
        } else {
            drawStoryText(graphics, "时隔一年，艾萨拉再次被派往科隆星球执行任务，这一次，没有狄威保护的艾萨丽，是否有一个更危险的阴谋等待着她……", new int[]{0, 0, sceneImage.getHeight(), sceneImage.getWidth() - 10, 0}, 0);
        }
        UiManager.paintOverlay(graphics);
    }

    public static final void resetStoryState() {
        pageIndex = 0;
        linePos = 0;
        pageCount = 0;
        textLineCount = 0;
        charPos = 0;
        textLines = null;
    }

    /**
     * When its text finishes, stage 2 switches to the second image; stage 1 starts a new game on
     * map 0.
     */
    public static final void advanceStory() {
        if (storyStage == 2 && storyAdvance) {
            sceneImage = Util.loadImage("story2");
            storyAdvance = false;
            resetStoryState();
            storyStage--;
        }
        if (storyStage == 1 && storyAdvance) {
            clearSavedStates();
            saveSlot = 0;
            switchMap(0);
        }
    }

    /**
     * Shows text typewriter-style, one character per frame and 7 lines per page. Confirm while
     * typing completes the page, confirm at a full page turns it, and after the last page
     * storyAdvance is set and true is returned.
     */
    public static final boolean drawStoryText(Graphics graphics, String text, int[] box, int flags) {
        if (text == null) {
            System.out.println("m_showString is null");
            return false;
        }
        int rx = box[1] + 4;
        int ry = box[2] + 4;
        int rwidth = box[3];
        // Wrapping is redone every frame from the full text.
        textLines = Util.wrapText(text, ScreenInfo.primaryFont, rwidth);
        textLineCount = textLines.length;
        // Page count rounds up: 16 lines give 3 pages, with 2 lines on the last.
        pageCount = textLineCount % 7 == 0 ? textLineCount / 7 : (textLineCount / 7) + 1;
        ActivationScreen.drawOutlinedString(graphics, textLines[linePos + (pageIndex * 7)].substring(0, charPos), rx, ry + (linePos * ScreenInfo.lineHeight), 20, 16777215, 8421504);
        if (linePos > 0) {
            for (int line = 0; line < linePos; line++) {
                ActivationScreen.drawOutlinedString(graphics, textLines[line + (pageIndex * 7)], rx, ry + (line * ScreenInfo.lineHeight), 20, 16777215, 8421504);
            }
        }
        int curLineLength = textLines[linePos + (pageIndex * 7)].length();
        int curPageLines;
        if (textLineCount >= (pageIndex + 1) * 7) {
            curPageLines = 7;
        } else {
            curPageLines = textLineCount % 7;
        }
        if (charPos != curLineLength && Input.isPressed(16384)) {
            linePos = curPageLines - 1;
            charPos = textLines[linePos + (pageIndex * 7)].length();
            Input.clear();
            return false;
        }
        if (charPos <= curLineLength) {
            charPos++;
        }
        if (charPos > curLineLength) {
            linePos++;
            if (linePos < curPageLines) {
                charPos = 0;
            }
            if (linePos == curPageLines && pageIndex < pageCount) {
                linePos = curPageLines - 1;
                charPos = curLineLength;
                if (Input.isPressed(16384)) {
                    linePos = 0;
                    pageIndex++;
                    charPos = 0;
                    if (pageIndex == pageCount) {
                        pageIndex = pageCount - 1;
                        linePos = curPageLines - 1;
                        charPos = curLineLength;
                        storyAdvance = true;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static final boolean hasFlag(byte mask) {
        if ((WorldData.flags & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The script comes from a preset scriptId, or from the first class 200 slot met while scanning
     * down. Trigger binding needs the script found first.
     */
    public static final void initScripts() {
        boolean found = false;
        if (scriptId != -1) {
            found = true;
            scriptRunner.loadScript(scriptId);
            scriptRunner.currentStep = -1;
            scriptRunner.startValue = scriptRunner.getParam(5);
            scriptRunner.restart();
        }
        for (int i = WorldData.actorCount - 1; i >= 0; i--) {
            short typeIndex = WorldData.actorData[0 + WorldData.actorOffsets[i]];
            short classId = WorldData.classIds[typeIndex];
            if (classId == 200 && !found) {
                // Record offset 15 of the class 200 slot holds the script id.
                scriptId = WorldData.actorData[15 + WorldData.actorOffsets[i]];
                scriptRunner.loadScript(scriptId);
                scriptRunner.currentStep = -1;
                scriptRunner.startValue = scriptRunner.getParam(5);
                scriptRunner.restart();
                // Setting i to actorCount restarts the scan from the top, so triggers already
                // passed are visited once a script is known.
                i = WorldData.actorCount;
                found = true;
            } else if ((classId == 52 || classId == 201) && found) {
                // freeHead is read before ensureActor because activation takes exactly that shell,
                // so shellIndex names the trigger's new shell.
                int shellIndex = freeHead;
                TriggerActor trigger;
                if (shellForSlot[i] >= 0) {
                    shellIndex = shellForSlot[i];
                    trigger = (TriggerActor) actorShells[shellIndex];
                } else {
                    // The cast holds because prepareActorShell builds classes 52 and 201 as
                    // TriggerActor.
                    trigger = (TriggerActor) ensureActor(i);
                }
                if (trigger.ownerId == scriptRunner.slotIndex) {
                    scriptRunner.bindTrigger(shellIndex);
                }
            }
        }
    }

    /**
     * help_about.bin holds three blocks, each an int count followed by that many readUTF strings:
     * help, about, then activation info. A read error leaves the remaining arrays null.
     */
    private void loadHelpTexts() {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/bin/help_about.bin"));
        try {
            int count = stream.readInt();
            helpTexts = new String[count];
            System.out.println("helps len =" + count);
            for (int i = 0; i < count; i++) {
                helpTexts[i] = stream.readUTF();
                System.out.println("helps[" + i + "]=" + helpTexts[i]);
            }
            count = stream.readInt();
            aboutTexts = new String[count];
            System.out.println("strAbout len =" + count);
            for (int i = 0; i < count; i++) {
                aboutTexts[i] = stream.readUTF();
                System.out.println("strAbout[" + i + "]=" + aboutTexts[i]);
            }
            count = stream.readInt();
            activeInfoTexts = new String[count];
            System.out.println("str_ActiveInfo len =" + count);
            for (int i = 0; i < count; i++) {
                activeInfoTexts[i] = stream.readUTF();
                System.out.println("str_ActiveInfo[" + i + "]=" + activeInfoTexts[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    private static void enterExitDialog() {
        ActivationScreen.loadMoreGame();
    }

    private static void leaveExitDialog() {
        ActivationScreen.releaseMoreGame();
    }

    private static void updateExitDialog() {
        ActivationScreen.handleDialogChoice(lastKey, false);
    }

    private static void paintExitDialog(Graphics graphics) {
        ActivationScreen.paintExitDialog(graphics, ScreenInfo.viewWidth, ScreenInfo.viewHeight, false);
    }
}
