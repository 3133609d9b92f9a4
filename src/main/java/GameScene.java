/*
 * Runs the menu screens between levels as a state machine over state: main menu, character select,
 * map select, licence info, paged help, and the win and lose screens. GameCanvas calls update once
 * per frame. update copies and resets the shared KeyState and changes state. It returns false when
 * the player picks a map or chooses exit, which sets finished. render then draws a tiled
 * background and the current state, passing the slide progress so that the character carousel
 * animates. While a slide runs, update ignores all keys until moveProgress reaches 256.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏场景 */
public class GameScene {

    private int viewWidth = GraphicsUtil.screenWidth;

    private int viewHeight = GraphicsUtil.screenHeight;

    private KeyState k;  // 键盘输入

    private TextRenderer hint;

    /**
     * Six frames: frames 0–2 are drawn to the left of a selected item and frames 3–5 to the right.
     */
    private Sprite arrow;

    /** 选人时，三个角色的位置 */
    private int[] pos = { 63, 216, 167, 241, 113, 263 };

    /** 选人时，顶部文字显示位置 */
    private int textY = 16;

    /**
     * 场景状态：
     * <b>1</b>：游戏主界面
     * <b>2</b>：选人
     * <b>3</b>：选地图
     * <b>4</b>：授权信息
     * <b>5</b>：翻页文字
     * <b>6</b>：空白，超时或确认后返回主界面
     * <b>7</b>：失败
     * <b>8</b>：胜利
     * <b>9</b>：进入胜利画面
     */
    public int state = 1;

    /** 用于动画特效计数器 */
    private int fCounter;

    /**
     * Number of cleared stages. Maps 1 to maxLevel + 1, capped at 6, can be selected.
     */
    private int maxLevel;

    /**
     * Main-menu row, always 0 to 3.
     */
    private int selection = 0;

    /**
     * Role i stands at pos slot (currentIndex + i) mod 3. Slot 2 has the largest y (263), so the
     * front role is (2 - currentIndex) mod 3; with the default 1 that is role 1.
     */
    public int currentIndex = 1;

    /**
     * Slot index that currentIndex takes when the running slide ends.
     */
    public int nextIndex = 1;

    /**
     * One-based map number, kept within the unlocked range by the map-select branch.
     */
    public int selectedMap = 1;

    /**
     * State restored when a slide finishes.
     */
    private int previousState = 1;

    private boolean movingRight = false;

    private boolean movingLeft = false;

    /**
     * Slide progress in 1/256 steps, from 0 up to 256.
     */
    private int moveProgress = 0;

    /** 游戏失败图片 */
    private Sprite loseSprite;

    /** 游戏胜利图片 */
    private Sprite winSprite;

    /** 短信图片，用作平铺背景 */
    private Sprite smsSprite;

    /** 主界面菜单图片 */
    private Sprite menuSprite;

    /** 选人时的三个角色图片 */
    private Sprite[] roleSprites = new Sprite[3];

    /**
     * Each role's foot point as x, y pairs, recomputed every character-select paint.
     */
    private int[] rolePositions;
    /**
     * Top-left drawing positions derived from the foot points.
     */
    private int[] roleDrawPositions;

    /**
     * Frame counter for timed screens; the main menu resets it every frame, so states 4, 6 and 8
     * start counting from zero.
     */
    private int stateTimer = 0;

    public boolean finished = false;

    private TextPager pager;

    public GameScene(int clearedStages, KeyState k, TextRenderer hint,
                     Image[] frontImages,
                     Image[] backImages) {
        rolePositions = new int[6];
        roleDrawPositions = new int[6];
        pager = new TextPager(GraphicsUtil.tinyFont, GraphicsUtil.screenWidth, GraphicsUtil.screenHeight);
        // The cleared-stage count sets how many maps are unlocked.
        this.maxLevel = clearedStages;
        this.k = k;
        this.hint = hint;
        arrow = new Sprite("/arrow", 6, 1, true);
        roleSprites[0] = new Sprite("/r1", 1, 1, true);
        roleSprites[1] = new Sprite("/r2", 1, 1, true);
        roleSprites[2] = new Sprite("/r3", 1, 1, true);
        menuSprite = new Sprite("/main.png", 1, 5, true);
        smsSprite = new Sprite("/sms.png", 1, 1, true);
        loseSprite = new Sprite("/youlose.png", 1, 1, false);
        winSprite = new Sprite("/youwin.png", 1, 1, false);
    }

    public boolean update() {
        // 数字键导航
        boolean up = k.up | k.digitKeys[1] | k.digitKeys[2] | k.digitKeys[3];
        boolean down = k.down | k.digitKeys[7] | k.digitKeys[8] | k.digitKeys[9];
        boolean left = k.left | k.digitKeys[1] | k.digitKeys[4] | k.digitKeys[7];
        boolean right = k.right | k.digitKeys[3] | k.digitKeys[6] | k.digitKeys[9];
        boolean fire = k.fire | k.digitKeys[5];
        boolean soft2 = k.softKey2;

        // The flags are copied into locals before the reset, so this step still acts on this
        // frame's presses.
        k.reset();
        if (movingRight || movingLeft) {
            // 移动进度按 256 为一次完整平移
            moveProgress += 32;
            if (moveProgress >= 256) {
                movingRight = false;
                movingLeft = false;
                moveProgress = 0;
                state = previousState;
                currentIndex = nextIndex;
            }
        } else {
            switch (state) {
                // State 9 lasts a single frame; it zeroes the timer before the win screen.
                case 9:
                    stateTimer = 0;
                    state = 8;
                    break;
                case 8:
                    stateTimer++;
                    // The win screen accepts fire only after 30 frames and closes by itself after
                    // 665.
                    if ((fire && stateTimer > 30) || stateTimer >= 665) {
                        state = 1;
                    }
                    break;
                case 7:
                    // From the lose screen, fire goes straight to map select.
                    if (fire) state = 3;
                    break;
                case 6:
                case 5:
                case 4:
                    // Soft key 2 on the licence screen requests activation and stays on that
                    // screen.
                    if (state == 4 && soft2) LicenseGate.requestActivation();

                    if (state == 5) {
                        if (up) {
                            // A click plays only when turnPage returns 1.
                            if (pager.turnPage(Canvas.UP) == 1) {
                                SoundPlayer.playClick();
                            }
                        } else if (down) {
                            if (pager.turnPage(Canvas.DOWN) == 1) {
                                SoundPlayer.playClick();
                            }
                        }

                        if (soft2) {
                            state = 1;
                            moveProgress = 0;
                        }

                        break;
                    }

                    // The licence screen and the blank screen share this exit: fire returns to the
                    // main menu, and only the blank screen also times out after 665 frames.
                    stateTimer++;
                    if (fire || (stateTimer >= 665 && state == 6)) {
                        state = 1;
                        moveProgress = 0;
                    }
                    break;
                case 3:
                    if (soft2) {
                        state = 2;
                        moveProgress = 0;
                    }
                    // Returning false with finished unset tells the caller to start a level with
                    // selectedMap as the chosen map.
                    if (fire) return false;

                    // Up works only once some stage is cleared, and it wraps from 1 to the highest
                    // open map. For example, with maxLevel 2, pressing up on map 1 selects map 3.
                    if (up && maxLevel > 0) {
                        selectedMap--;
                        if (selectedMap == 0) {
                            selectedMap = (this.maxLevel + 1);
                            if (selectedMap > 6) selectedMap = 6;
                        }
                    }

                    if (down) {
                        selectedMap++;
                        // Down wraps back to 1 past the highest unlocked map or past 6, so
                        // selectedMap stays in 1..min(maxLevel+1, 6).
                        if (selectedMap > (this.maxLevel + 1)) selectedMap = 1;
                        if (selectedMap > 6) selectedMap = 1;
                    }
                    break;
                case 2:
                    if (fire) {
                        state = 3;
                        moveProgress = 0;
                    }

                    if (right) {
                        previousState = state;
                        moveProgress = 0;
                        // Right moves every role one slot back, wrapping 0 to 2.
                        nextIndex = currentIndex - 1;
                        if (nextIndex == -1) {
                            nextIndex = 2;
                        }
                        movingRight = true;
                        SoundPlayer.playClick();
                    }
                    // If left and right are pressed in the same frame, left runs second, so its
                    // target index wins.
                    if (left) {
                        previousState = state;
                        moveProgress = 0;
                        nextIndex = currentIndex + 1;
                        if (nextIndex == 3) {
                            nextIndex = 0;
                        }
                        movingLeft = true;
                        SoundPlayer.playClick();
                    }

                    if (soft2) {
                        state = 1;
                        moveProgress = 0;
                    }
                    break;
                case 1:
                    // Zeroing the timer here every frame means any timed state entered from the
                    // menu starts at 0.
                    stateTimer = 0;

                    if (up) {
                        if (selection == 0) {
                            selection = 3;
                        } else {
                            selection--;
                        }
                        SoundPlayer.playClick();
                    }

                    if (down) {
                        if (selection == 3) {
                            selection = 0;
                        } else {
                            selection++;
                        }
                        SoundPlayer.playClick();
                    }

                    if (fire) {
                        if (selection == 0) {
                            state = 2;
                        } else {
                            // Rows map to states: row 1 opens the licence screen (4), row 2 the
                            // help pager (5), and row 3 the blank state 6.
                            state = 3 + selection;
                            if (state == 5) {
                                pager.setLines(hint.helpText);
                            }
                        }

                        // Row 3 sets finished and returns false, so GameCanvas quits and state 6
                        // is never shown.
                        if (selection == 3) {
                            finished = true;
                            return false;
                        } else {
                            moveProgress = 0;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * shift is the slide progress (0–256) for character select; the text states use it as a
     * horizontal offset, and it is 0 when no slide runs.
     */
    private void drawState(Graphics g, int state, int shift) {
        // (fCounter / 2) mod 4 gives 0, 1, 2, 3, and 3 is folded to 1, so the arrow cycles 0, 1,
        // 2, 1 and changes every two frames.
        int arrowFrame = (fCounter >> 1) % 4;

        if (arrowFrame == 3) arrowFrame = 1;

        switch (state) {
            case 9:
                break;
            case 8:
            case 6:
                // For the first 60 timer frames the win image blinks, 4 frames shown and 4 hidden,
                // then it stays on. State 6 falls through and draws nothing.
                if (state == 8 && (stateTimer > 60 || ((fCounter >> 2) & 0x1) == 0)) {
                    winSprite.paint(g);
                }
                break;
            case 7:
                // On frames where bit 1 of fCounter is set, the timer advances, and the first 10
                // such frames skip drawing, so the lose image flickers before it stays.
                if (((fCounter >> 1) & 0x1) != 0) {
                    stateTimer++;
                    if (stateTimer <= 10) {
                        break;
                    }
                }
                loseSprite.paint(g);
                break;
            case 5:
                g.setColor(0xffff00);
                pager.paint(g);
                break;
            case 4:
                hint.drawCenteredText(g, shift, 45, hint.menuItems[5]);
                if (LicenseGate.isActivated()) {
                    hint.drawCenteredText(g, shift, 68, hint.menuItems[6]);
                    break;
                }
                hint.drawCenteredText(g, shift, 68, hint.menuItems[7]);
                break;
            case 3:
                // The first map name's width places the arrows on every row.
                int width = g.getFont().stringWidth(hint.mapNames[0]);
                int nameX = (GraphicsUtil.screenWidth - width) / 2;
                int interval = 27;
                // Rows are centred using the full mapNames length at 27 px each. With 7 names on a
                // 320 px screen, startY = (320 - 189) / 2 = 65.
                int startY = (GraphicsUtil.screenHeight - hint.mapNames.length * interval) / 2;

                for (int i = 0; i < 6; i++) {
                    int rowY = startY + i * interval;
                    if (i <= maxLevel) {
                        hint.drawCenteredText(g, shift - 1, rowY, hint.mapNames[i]);
                    } else {
                        // Locked maps show the entry at index 6 in place of their name.
                        hint.drawCenteredText(g, shift - 1, rowY, hint.mapNames[6]);
                    }

                    if (i == selectedMap - 1) {
                        arrow.drawFrame(g, nameX - 5 - arrow.frameWidth, rowY + 1, arrowFrame);
                        arrow.drawFrame(g, nameX + width + 5, rowY + 1, 3 + arrowFrame);
                    }
                }
                break;
            case 2:
                g.setFont(GraphicsUtil.largeFont);
                hint.drawCenteredText(g, 0, textY, hint.charSelectLabel[0]);
                g.setFont(GraphicsUtil.tinyFont);

                int currentIdx = currentIndex;
                int next = nextIndex;
                for (int i = 0; i < 3; i++) {
                    int fromX = pos[currentIdx * 2];
                    int fromY = pos[currentIdx * 2 + 1];
                    int toX = pos[next * 2];
                    int toY = pos[next * 2 + 1];

                    // Linear interpolation by shift / 256. For example, from x 63 to 113 at shift
                    // 128: 63 + (50 * 128 >> 8) = 88.
                    int newX = fromX + (((toX - fromX) * shift) >> 8);
                    int newY = fromY + (((toY - fromY) * shift) >> 8);

                    rolePositions[i * 2] = newX;
                    rolePositions[i * 2 + 1] = newY;
                    // Sprites are anchored bottom-centre on their foot point.
                    roleDrawPositions[i * 2] = newX - (roleSprites[i].frameWidth >> 1);
                    roleDrawPositions[i * 2 + 1] = newY - roleSprites[i].frameHeight;

                    currentIdx++;
                    currentIdx %= 3;
                    next++;
                    next %= 3;
                }

                // 按 y 坐标从小到大依次绘制，靠下的角色覆盖在上层
                if (rolePositions[1] < rolePositions[3] && rolePositions[1] < rolePositions[5]) {
                    roleSprites[0].drawAt(g, roleDrawPositions[0], roleDrawPositions[1]);
                    if (rolePositions[3] < rolePositions[5]) {
                        roleSprites[1].drawAt(g, roleDrawPositions[2], roleDrawPositions[3]);
                        roleSprites[2].drawAt(g, roleDrawPositions[4], roleDrawPositions[5]);
                    } else {
                        roleSprites[2].drawAt(g, roleDrawPositions[4], roleDrawPositions[5]);
                        roleSprites[1].drawAt(g, roleDrawPositions[2], roleDrawPositions[3]);
                    }
                } else if (rolePositions[3] < rolePositions[1] && rolePositions[3] < rolePositions[5]) {
                    roleSprites[1].drawAt(g, roleDrawPositions[2], roleDrawPositions[3]);
                    if (rolePositions[1] < rolePositions[5]) {
                        roleSprites[0].drawAt(g, roleDrawPositions[0], roleDrawPositions[1]);
                        roleSprites[2].drawAt(g, roleDrawPositions[4], roleDrawPositions[5]);
                    } else {
                        roleSprites[2].drawAt(g, roleDrawPositions[4], roleDrawPositions[5]);
                        roleSprites[0].drawAt(g, roleDrawPositions[0], roleDrawPositions[1]);
                    }
                } else {
                    // When y values tie, this branch draws role 2 first.
                    roleSprites[2].drawAt(g, roleDrawPositions[4], roleDrawPositions[5]);
                    if (rolePositions[1] < rolePositions[3]) {
                        roleSprites[0].drawAt(g, roleDrawPositions[0], roleDrawPositions[1]);
                        roleSprites[1].drawAt(g, roleDrawPositions[2], roleDrawPositions[3]);
                    } else {
                        roleSprites[1].drawAt(g, roleDrawPositions[2], roleDrawPositions[3]);
                        roleSprites[0].drawAt(g, roleDrawPositions[0], roleDrawPositions[1]);
                    }
                }
                break;
            case 1:
                // Four menu rows are taken from the five-frame strip; the last row uses frame 4,
                // so frame 3 is never drawn.
                for (int i = 0; i <= 3; i++) {
                    int srcY;

                    int spaceY = menuSprite.frameHeight + 2;
                    int x = GraphicsUtil.screenWidth - menuSprite.frameWidth - 2;
                    // Rows are stacked to end 10 px above the bottom. With a 20 px frame: spaceY
                    // is 22 and menuY = 320 - 88 - 10 = 222.
                    int menuY = GraphicsUtil.screenHeight - spaceY * 4 - 10; // 底部保留距离 10

                    if (i == 3) {
                        srcY = menuSprite.frameHeight * (i + 1);
                        GraphicsUtil.drawClipped(g, menuSprite.image, x, menuY + i * spaceY, 0,
                                srcY, menuSprite.frameWidth, menuSprite.frameHeight);
                    } else {
                        srcY = menuSprite.frameHeight * i;
                        GraphicsUtil.drawClipped(g, menuSprite.image, x, menuY + i * spaceY, 0,
                                srcY, menuSprite.frameWidth, menuSprite.frameHeight);
                    }

                    if (i == selection) {
                        arrow.drawFrame(g, x - 8, menuY + i * spaceY, arrowFrame);
                    }
                }
                break;
        }
    }

    /**
     * Tiles from the origin across the view; the last tiles overhang and are cut off by the clip
     * set here.
     */
    private void drawBackground(Graphics g) {
        Image img = smsSprite.image;

        int imgHeight = img.getHeight();
        int imgWidth = img.getWidth();
        g.setClip(0, 0, viewWidth, viewHeight);
        for (int x = 0; x < viewWidth; x += imgWidth) {
            for (int y = 0; y < viewHeight; y += imgHeight) {
                g.drawImage(img, x, y, 0);
            }
        }
    }

    public void render(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
        if (movingRight || movingLeft) {
            drawBackground(g);
            drawState(g, state, moveProgress);
        } else {
            drawBackground(g);
            drawState(g, state, 0);

            if (state == 5) {
                // The help pager shows only its right-corner hint; every other state shows the
                // left label.
                hint.drawAligned(g, -1, -1, hint.menuItems[9], Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                hint.drawAligned(g, 1, -1, hint.menuItems[8], Graphics.BOTTOM);
            }

            if (state == 2 || state == 3) {
                hint.drawAligned(g, -1, -1, hint.menuItems[9], Graphics.BOTTOM | Graphics.RIGHT);
            }

            if (state == 4) {
                hint.drawAligned(g, -1, -1, hint.menuItems[10], Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // Blink and arrow animations count painted frames, so their speed follows the repaint
        // rate.
        fCounter++;
    }
}
