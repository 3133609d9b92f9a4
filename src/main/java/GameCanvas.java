/*
 * Runs the game loop on its own thread and paints whichever view is current: the splash image, the
 * menu scene or a running level. The constructor starts that thread, registers this canvas as the
 * platform engine's listener and initialises the game info. run() first waits until paint has used
 * up the splash frames, then starts the engine, creates the shared image buffers, and switches
 * between a GameScene menu loop and a Level play loop, stepping and repainting every 60 ms. It
 * quits the MIDlet when the menu reports exit. While the engine is active, key and pointer presses
 * go to the engine; otherwise they go into the KeyState that the scene and level read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏画布 */
public class GameCanvas extends Canvas
        implements Runnable, PlatformListener {

    /** 游戏 MIDlet */
    private GameMIDlet midlet;

    /** 游戏场景 */
    private GameScene gameScene;

    /** 信息提示 */
    private TextRenderer hud;

    /** 键盘状态 */
    private KeyState keyHandler;

    private int frameCount = 0;

    /** 游戏关卡 */
    private Level level;

    /** 当前关卡 */
    private static int currentLevel = 1;

    /** 关卡用图片缓冲 (24x144) */
    private Image[] frontImages = new Image[11];

    /** 关卡用图片缓冲 (24x48) */
    private Image[] backImages  = new Image[11];

    /** 闪屏截图 */
    private Sprite splash = new Sprite("/splash.png", 1, 1, true);

    /** 闪屏截图的帧 */
    private volatile int splashFrames = 10;

    /**
     * The touch buttons are as wide as the small-font label width plus 8 px of padding and one
     * small-font line tall.
     */
    private int buttonWidth = GraphicsUtil.tinyFont.stringWidth("确定") + 8;

    private int buttonHeight = GraphicsUtil.tinyFont.getHeight();

    private int okX = 0;

    /**
     * The right button sits flush with the right screen edge and the left one at x 0; both share
     * the bottom row computed next.
     */
    private int cancelX = GraphicsUtil.screenWidth - buttonWidth;

    private int buttonY = GraphicsUtil.screenHeight - buttonHeight;

    public GameCanvas(GameMIDlet midlet) {
        setFullScreenMode(true);

        hud = new TextRenderer();
        keyHandler = new KeyState();

        this.midlet = midlet;

        // The loop thread starts at once, but its first phase only repaints until paint has
        // counted the splash frames down.
        new Thread(this).start();

        // 监听
        GameEngine.instance.setListener(this);
        GameEngine.instance.setScreenSize(GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);

        // initGame throws an Error when its resource cannot be read, so construction fails in that
        // case.
        GameInfo.initGame();
    }

    public void keyPressed(int code) {
        // 转换数字键
        int translatedCode = keyHandler.translateKey(code, this);

        // 平台界面显示时，按键交给平台处理：左软键为 1000，右软键为 1001
        if (GameEngine.instance.isActive()) {
            // Left soft key (-6) and the fire key both go to the platform as 1000; right soft key
            // (-7) as 1001.
            if (translatedCode == -6 || translatedCode == Canvas.FIRE) {
                GameEngine.instance.handleKey(1000);
            } else if (translatedCode == -7) {
                GameEngine.instance.handleKey(1001);
            } else {
                GameEngine.instance.handleKey(translatedCode);
            }
            return;
        }

        // Presses are only recorded here; the menu scene or level acts on them at its next update
        // step.
        keyHandler.press(translatedCode);
    }

    public void keyReleased(int code) {
        // Releases always reach KeyState, even while the engine is active, because only presses
        // are redirected.
        int translatedCode = keyHandler.translateKey(code, this);
        keyHandler.release(translatedCode);
    }

    /** 点 (x, y) 是否严格位于指定矩形内 */
    private boolean isInside(int x, int y, int tX, int tY, int tWidth, int tHeight) {
        // The inequalities are strict, so a tap exactly on a button's border counts as outside it.
        return x > tX && x < tX + tWidth && y > tY && y < tY + tHeight;
    }

    /** 触屏点击底部左右按钮时，模拟左右软键 */
    public void pointerReleased(int x, int y) {
        if (isInside(x, y, okX, buttonY, buttonWidth, buttonHeight)) {
            // The synthetic soft-key code goes through keyPressed, so it takes the same
            // translation and engine routing as a hardware key.
            keyPressed(-6);
        } else if (isInside(x, y, cancelX, buttonY, buttonWidth, buttonHeight)) {
            keyPressed(-7);
        }
    }

    public void run() {
        for (;;) {
            // splashFrames is decremented only in paint, so this loop ends after the splash has
            // actually been painted enough times, not after a fixed number of sleeps.
            if (splashFrames <= 0) break;
            repaint();
            sleepFrame();
        }

        // The engine is started only once, even if it was already running.
        if (!GameEngine.instance.isStarted()) {
            GameEngine.instance.start();
        }

        int play = 0;
        int clearedStages = 0;
        boolean switchToLevel = true;
        boolean switchToGame = true;

        // Eleven tall and eleven short mutable images are created once and handed to every
        // GameScene and Level, so all of them share these buffers.
        for (int i = 0; i < frontImages.length; i++) {
            frontImages[i] = Image.createImage(24, 144);
            backImages[i] = Image.createImage(24, 48);
        }

        // Reads the saved count of cleared stages for the current level slot; it sets which maps
        // the menu unlocks.
        clearedStages = loadProgress(currentLevel);
        gameScene = new GameScene(clearedStages, keyHandler, hud, frontImages, backImages);

        while (switchToLevel) {
            while (switchToGame) {
                // A false result means one of two things: if finished is set, the player chose
                // exit; otherwise a map was picked and a level starts.
                if (!gameScene.update()) {
                    if (gameScene.finished) {
                        switchToLevel = false;
                        switchToGame = false;
                    } else {
                        switchToGame = false;
                        play = gameScene.selectedMap;
                        int currentIndex = gameScene.currentIndex;
                        // Clearing the scene stops paint from drawing the menu once the level
                        // exists.
                        gameScene = null;
                        // 选中的是站在最前面的角色，即第 3 - currentIndex 个
                        level = new Level(play, 3 - currentIndex, keyHandler,
                                hud, frontImages, backImages, this);
                        // From here on, play only marks the level loop as running; the chosen map
                        // number has already been passed to Level.
                        play = 1;
                        SoundPlayer.onLevelStart();
                    }
                }
                repaint();
                sleepFrame();
            }

            while (play != 0) {
                // While the platform UI is showing, the level is paused: the loop only repaints,
                // and paint hands drawing to the engine.
                if (GameEngine.instance.isActive()) {
                    repaint();
                    sleepFrame();
                    continue;
                }

                if (level != null) {
                    // stage - 1 is the number of stages passed. Progress is saved only when it
                    // grows: for example, reaching stage 4 with 2 saved stores 3.
                    if (level.stage - 1 > clearedStages) {
                        clearedStages = level.stage - 1;
                        saveProgress(clearedStages, currentLevel);
                    }
                    if (!level.update()) {
                        // releasePending frees the level's map and image caches but keeps it
                        // running. Any other false result ends the level and rebuilds the menu.
                        if (level.releasePending) {
                            level.mapCache = null;
                            level.imageCache = null;
                        } else {
                            boolean isLostGame = level.lost;
                            level = null;
                            play = 0;
                            switchToGame = true;
                            gameScene = new GameScene(clearedStages, keyHandler, hud, frontImages, backImages);
                            if (isLostGame) {
                                // A lost level reopens the menu directly on the lose screen.
                                gameScene.state = 7;
                            }
                        }
                    }
                    // On stage 6 the level is dropped once its ticks pass 2200. The menu then
                    // opens in state 9, which GameScene turns into the win screen.
                    if (level != null && (level.stage == 6) && level.ticks > 1971) {
                        if (level.ticks > 2200) {
                            level = null;
                            play = 0;
                            switchToGame = true;
                            gameScene = new GameScene(clearedStages, keyHandler, hud, frontImages, backImages);
                            gameScene.state = 9;
                        }
                    }
                }

                repaint();
                sleepFrame();
            }
        }

        // Reached only after the menu sets finished, which ends both loops.
        midlet.quit();
    }

    /**
     * Writes the cleared count into a fresh ProgressStore at the given slot and persists it at
     * once.
     */
    private void saveProgress(int cleared, int levelIndex) {
        ProgressStore store = new ProgressStore();
        store.setProgress(levelIndex, cleared);
        store.save();
    }

    private int loadProgress(int levelIndex) {
        // The slot index is the level number itself, so the progress array needs an entry at that
        // index.
        return new ProgressStore().progress[levelIndex];
    }

    public void paint(Graphics g) {
        g.setFont(GraphicsUtil.tinyFont);

        // While the engine is active it owns the whole screen, and nothing of the game is drawn.
        if (GameEngine.instance.isActive()) {
            GameEngine.instance.paint(g);
            return;
        }

        // The countdown runs on the painting thread; the field is volatile so the run thread sees
        // it. At 0, one more splash frame is drawn and the value drops to -1.
        if (splashFrames >= 0) {
            splashFrames --;
            splash.drawAt(g, 0, 0);
        } else {

            // The run thread may set these fields to null at any time, so each is read once.
            GameScene gameScene = this.gameScene;
            Level level = this.level;
            if (gameScene != null) {
                // The splash image is released while a level is drawn and reloaded here when the
                // menu comes back; it is painted underneath the scene.
                if (splash == null) {
                    splash = new Sprite("/splash.png", 1, 1, true);
                }
                splash.drawAt(g, 0, 0);
                gameScene.render(g);
            }

            if (level != null) {
                splash = null;
                level.paint(g);
                if (level.cheatActive) {
                    hud.drawHighlightedText(g, 1, 1, "Cheat 2");
                }
                // During stage 1, three key-help texts appear in turn for ticks 0–79, 86–189 and
                // 201–289, with nothing shown in the gaps.
                if (level.stage == 1) {
                    int ticks = level.ticks;
                    if (ticks < 80) {
                        hud.drawCenteredLines(g, hud.keyHelp[0], 0, -27);
                    }
                    if (ticks > 85 && ticks < 190) {
                        hud.drawCenteredLines(g, hud.keyHelp[1], 0, -27);
                    }
                    if (ticks > 200 && ticks < 290) {
                        hud.drawCenteredLines(g, hud.keyHelp[2], 0, -27);
                    }
                }
            }
        }
        frameCount++;
    }

    /** 休眠一个 frame */
    public final void sleepFrame() {
        try {
            // A fixed 60 ms sleep gives roughly 16 steps per second, not counting the time spent
            // updating.
            Thread.sleep(60L);
        } catch (Exception ex) {

        }
    }

    public void onEvent(int event, byte status) {
        // 事件 2 或 3 且状态为 2 时退出游戏
        if ((event == 2 || event == 3) && status == 2) {
            midlet.quit();
        }
    }

    /**
     * Lets the Level that holds this canvas paint the splash image; it draws nothing while a level
     * is painted, because paint releases the image then.
     */
    public void drawSplash(Graphics g) {
        if (splash != null) {
            splash.drawAt(g, 0, 0);
        }
    }
}
