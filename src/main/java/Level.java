/*
 * Runs one stage of a side-scrolling fight. update, called once per frame, moves the hero from the
 * key flags, walks the enemies and lets them strike, and decides loss, clear or leaving. paint
 * draws two scrolling tile layers, the figures in depth order and the life bar. loadCaches reads
 * the stage's map and tiles into mapCache and imageCache, and startStage rebuilds hero and enemy
 * state from the map's third row. The caller tells update's false results apart by lost and
 * releasePending.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏关卡 */
public class Level {

    /** 图块宽度，也是每个缓冲的宽度 */
    private static final int COLUMN = 24;

    /** 远景顶部 */
    private static final int BACK_Y = 24;

    /** 近景顶部 */
    private static final int FRONT_Y = 72;

    /** 地面顶部 */
    private static final int GROUND_Y = FRONT_Y + 144;

    /** 角色脚下的纵深范围 */
    private static final int MIN_DEPTH = 228;
    private static final int MAX_DEPTH = 292;

    private static final int MAX_LIFE = 100;

    /** 攻击距离 */
    private static final int REACH = 40;

    /** 敌人停下出手的距离 */
    private static final int STRIKE_RANGE = 32;

    /** 出手时纵深允许的差距 */
    private static final int DEPTH_RANGE = 12;

    /** 敌人看见主角的距离 */
    private static final int SIGHT = 200;

    /**
     * addEnemy drops enemies beyond this count, both from the map and from stage-6 spawns.
     */
    private static final int MAX_ENEMIES = 16;

    /** 当前关，从所选地图开始，到 6 为止 */
    public int stage;

    /** 本关开始后的更新次数 */
    public int ticks;

    /** 生命为 0，游戏失败 */
    public boolean lost;

    /** 过关后等待释放缓存，下次 update 时载入下一关 */
    public boolean releasePending;

    /** 作弊：主角不受伤害 */
    public boolean cheatActive;

    /** 本关地图：三行等长文字，远景图块、近景图块、敌人 ('e') */
    public byte[] mapCache;

    /** 本关图块：近景 f0, f1，远景 b0, b1 */
    public Image[] imageCache;

    private KeyState k;

    private TextRenderer hint;

    /** 近景缓冲 (24x144) 与远景缓冲 (24x48)，及各自画着的地图列 */
    private Image[] frontImages;
    private Image[] backImages;
    private int[] frontColumns;
    private int[] backColumns;

    /** 地图列数 */
    private int mapWidth;

    /** 视野左边在地图中的位置 */
    private int viewX;

    private Sprite heroSprite;
    private Sprite enemySprite;

    private int heroX;
    private int heroY;
    private int facing;
    private int life;
    private int attackTimer;
    private boolean defending;
    private int hurtTimer;

    /**
     * Only the first enemyCount slots are live; a removal moves the last live enemy into the gap.
     */
    private int[] enemyX = new int[MAX_ENEMIES];
    private int[] enemyY = new int[MAX_ENEMIES];
    private int[] enemyLife = new int[MAX_ENEMIES];
    private int[] enemyTimer = new int[MAX_ENEMIES];
    private int enemyCount;

    /** 显示中的任务文字，及剩余的更新次数 */
    private String[] message;
    private int messageTimer;

    /**
     * loadCaches must run first because startStage needs mapWidth and the map rows.
     */
    public Level(int map, int hero, KeyState k, TextRenderer hint,
                 Image[] frontImages, Image[] backImages, GameCanvas canvas) {
        this.stage = map;
        this.k = k;
        this.hint = hint;
        this.frontImages = frontImages;
        this.backImages = backImages;
        frontColumns = new int[frontImages.length];
        backColumns = new int[backImages.length];
        heroSprite = new Sprite("/r" + hero, 1, 1, true);
        enemySprite = new Sprite("/enemy", 1, 1, true);
        loadCaches();
        startStage();
    }

    /** 载入本关的地图和图块 */
    private void loadCaches() {
        // A missing resource or any read failure becomes a RuntimeException naming the stage.
        try {
            InputStream is = getClass().getResourceAsStream("/map" + stage + ".txt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = is.read()) != -1) {
                out.write(c);
            }
            is.close();
            mapCache = out.toByteArray();
            imageCache = new Image[] { Image.createImage("/f0.png"), Image.createImage("/f1.png"),
                    Image.createImage("/b0.png"), Image.createImage("/b1.png") };
        } catch (Exception e) {
            throw new RuntimeException("stage " + stage + ": " + e);
        }
        // The width is the byte count before the first '\n', so each row must have that length and
        // end in one '\n'.
        mapWidth = 0;
        while (mapCache[mapWidth] != '\n') {
            mapWidth++;
        }
        // 缓冲里原来的图块作废
        for (int i = 0; i < frontColumns.length; i++) {
            frontColumns[i] = -1;
            backColumns[i] = -1;
        }
    }

    /** 地图第 row 行第 column 列的字符 */
    private int cell(int row, int column) {
        // Each row takes mapWidth + 1 bytes with its newline, and columns wrap: with mapWidth 20,
        // cell(2, 25) reads byte 2 * 21 + 5 = 47.
        return mapCache[row * (mapWidth + 1) + column % mapWidth];
    }

    /** 本关开始：满生命的主角在左边，敌人按地图排开 */
    private void startStage() {
        releasePending = false;
        ticks = 0;
        life = MAX_LIFE;
        heroX = COLUMN * 2;
        heroY = (MIN_DEPTH + MAX_DEPTH) / 2;
        facing = 1;
        attackTimer = 0;
        enemyCount = 0;
        for (int c = 0; c < mapWidth; c++) {
            if (cell(2, c) == 'e') {
                // A column c holding 'e' gives an enemy centred in that column at depth 228 + (c *
                // 20) % 64: c = 5 gives x 132, y 264.
                addEnemy(c * COLUMN + COLUMN / 2, MIN_DEPTH + c * 20 % (MAX_DEPTH - MIN_DEPTH));
            }
        }
    }

    private void addEnemy(int x, int y) {
        if (enemyCount < MAX_ENEMIES) {
            enemyX[enemyCount] = x;
            enemyY[enemyCount] = y;
            // Hits needed: 2 at stage 1, 5 at stage 6.
            enemyLife[enemyCount] = 2 + stage / 2;
            enemyTimer[enemyCount] = 10;
            enemyCount++;
        }
    }

    /** 显示任务文字一会儿 */
    private void showMessage(String[] text) {
        message = text;
        messageTimer = 30;
    }

    /**
     * 每帧一次。返回 false 时：lost 为失败；releasePending 为过关；都没有为离开关卡。
     */
    public boolean update() {
        // Caches are reloaded only after they have been set to null, and then for the current
        // stage, which a clear has already advanced.
        if (mapCache == null || imageCache == null) {
            loadCaches();
        }
        if (releasePending) {
            startStage();
        }
        ticks++;

        // 右软键离开关卡
        if (k.softKey2) {
            k.softKey2 = false;
            return false;
        }

        // After showMessage, 29 more updates return true while counting down and the next one
        // returns false, so there are 30 true updates in all; only a clear then advances the
        // stage.
        if (messageTimer > 0) {
            messageTimer--;
            if (messageTimer > 0) {
                return true;
            }
            if (!lost) {
                stage++;
                releasePending = true;
            }
            return false;
        }

        if (k.digitKeys[0]) {
            // Clearing the flag makes a held key toggle the cheat only once.
            k.digitKeys[0] = false;
            cheatActive = !cheatActive;
        }

        // The hero acts first, so the enemies see this update's position and defending flag.
        updateHero();
        updateEnemies();

        // Only stages below 6 clear by emptying the field. Stage 6 adds an enemy every 40th update
        // while fewer than 4 remain, entering from the left when ticks is a multiple of 80: ticks
        // 40 enters on the right at depth 268, ticks 80 on the left at depth 244.
        if (life <= 0) {
            lost = true;
            showMessage(hint.missionMessages[1]);
        } else if (stage < 6 && enemyCount == 0) {
            showMessage(hint.missionMessages[0]);
        } else if (stage == 6 && enemyCount < 4 && ticks % 40 == 0) {
            // 最后一关敌人不断出现，从视野两边轮流进来
            addEnemy(ticks % 80 == 0 ? viewX - COLUMN : viewX + GraphicsUtil.screenWidth + COLUMN,
                    MIN_DEPTH + ticks % (MAX_DEPTH - MIN_DEPTH));
        }
        return true;
    }

    private void updateHero() {
        // 1/3 键按住时防守，不能移动和攻击
        defending = k.digitKeys[1] | k.digitKeys[3];
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        // An attack locks movement; held fire attacks every 7 updates, which is the update that
        // sets 6 plus 6 countdown updates.
        if (attackTimer > 0) {
            attackTimer--;
        } else if (!defending) {
            if (k.left | k.digitKeys[4]) {
                heroX -= 4;
                facing = -1;
            }
            if (k.right | k.digitKeys[6]) {
                heroX += 4;
                facing = 1;
            }
            if (k.up | k.digitKeys[2]) {
                heroY -= 2;
            }
            if (k.down | k.digitKeys[8]) {
                heroY += 2;
            }
            if (k.fire | k.digitKeys[5]) {
                attackTimer = 6;
                attack();
            }
        }
        int fieldWidth = mapWidth * COLUMN;
        // The view centres on the hero but stays inside the field: on a 240-pixel screen, heroX 48
        // gives -72, which is clamped to 0.
        heroX = Math.max(COLUMN / 2, Math.min(fieldWidth - COLUMN / 2, heroX));
        heroY = Math.max(MIN_DEPTH, Math.min(MAX_DEPTH, heroY));
        // 视野跟着主角
        viewX = Math.max(0, Math.min(fieldWidth - GraphicsUtil.screenWidth,
                heroX - GraphicsUtil.screenWidth / 2));
    }

    /** 打中面前攻击距离内的敌人，打倒的敌人移除 */
    private void attack() {
        // Because the loop runs backwards, the enemy swapped into a removed slot has already been
        // checked.
        for (int i = enemyCount - 1; i >= 0; i--) {
            // Multiplying by facing makes dx the distance in front of the hero; enemies behind get
            // a negative dx and are missed.
            int dx = (enemyX[i] - heroX) * facing;
            if (dx >= 0 && dx <= REACH && Math.abs(enemyY[i] - heroY) <= DEPTH_RANGE) {
                enemyX[i] += facing * 8;
                if (--enemyLife[i] <= 0) {
                    enemyCount--;
                    enemyX[i] = enemyX[enemyCount];
                    enemyY[i] = enemyY[enemyCount];
                    enemyLife[i] = enemyLife[enemyCount];
                    enemyTimer[i] = enemyTimer[enemyCount];
                }
            }
        }
    }

    /** 敌人走向主角，到了出手距离就按时出手 */
    private void updateEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            int dx = heroX - enemyX[i];
            int dy = heroY - enemyY[i];
            if (Math.abs(dx) > SIGHT) {
                continue;
            }
            // Walking stops within 28 pixels, which is inside the 32-pixel strike range; depth
            // closes by 1 per update.
            if (Math.abs(dx) > STRIKE_RANGE - 4) {
                enemyX[i] += dx > 0 ? 2 : -2;
            }
            if (dy != 0) {
                enemyY[i] += dy > 0 ? 1 : -1;
            }
            // The timer runs only while the enemy is in range. The first strike comes after 10
            // in-range updates and then every 20, costing 5 + stage life (6 at stage 1); defending
            // or the cheat still spends the strike.
            if (Math.abs(dx) <= STRIKE_RANGE && Math.abs(dy) <= DEPTH_RANGE && --enemyTimer[i] <= 0) {
                enemyTimer[i] = 20;
                // 防守和作弊时不受伤害
                if (!defending && !cheatActive) {
                    life -= 5 + stage;
                    hurtTimer = 6;
                }
            }
        }
    }

    public void paint(Graphics g) {
        int width = GraphicsUtil.screenWidth;
        int height = GraphicsUtil.screenHeight;
        g.setClip(0, 0, width, height);
        g.setColor(0x203048);
        g.fillRect(0, 0, width, height);
        if (imageCache == null) {
            return;
        }
        // 远景移动得比近景慢
        drawLayer(g, backImages, backColumns, viewX / 2, BACK_Y, 2, 0);
        // The back layer uses viewX / 2, row 0 and tiles 2 and 3; the front layer uses row 1 and
        // tiles 0 and 1.
        drawLayer(g, frontImages, frontColumns, viewX, FRONT_Y, 0, 1);
        g.setColor(0x605030);
        g.fillRect(0, GROUND_Y, width, height - GROUND_Y);

        // 离得近的后画
        for (int i = 0; i < enemyCount; i++) {
            // Enemies no deeper than the hero are drawn before it and the rest after it, so nearer
            // figures overlap farther ones.
            if (enemyY[i] <= heroY) {
                drawEnemy(g, i);
            }
        }
        drawHero(g);
        for (int i = 0; i < enemyCount; i++) {
            if (enemyY[i] > heroY) {
                drawEnemy(g, i);
            }
        }

        int fontHeight = g.getFont().getHeight();
        hint.drawHighlightedText(g, 2, height - fontHeight, hint.lifeLabel[0]);
        int barX = 4 + g.getFont().stringWidth(hint.lifeLabel[0]);
        g.setColor(0xFF0000);
        // Life maps to 60 pixels (life 50 gives 30), and max keeps the width from going negative.
        g.fillRect(barX, height - fontHeight + 2, Math.max(0, life) * 60 / MAX_LIFE, fontHeight - 4);
        hint.drawAligned(g, -1, -1, hint.commonButtons[0], Graphics.BOTTOM | Graphics.RIGHT);

        if (messageTimer > 0) {
            hint.drawCenteredLines(g, message, 0, 0);
        } else if (stage == 6 && ticks >= 1971) {
            hint.drawCenteredLines(g, hint.missionMessages[2], 0, 0);
        }
    }

    /**
     * 把一层画到屏幕上：每个缓冲画地图的一列图块，地图列 c 放在缓冲 c % 11 中，
     * 只在缓冲画着别的列时才重画。
     */
    private void drawLayer(Graphics g, Image[] buffers, int[] columns, int offset, int y,
                           int tileBase, int row) {
        // Front offset 100 gives first column 4, drawn at x -4; back offset 50 gives column 2,
        // drawn at -2.
        int first = offset / COLUMN;
        for (int c = first; c < first + buffers.length; c++) {
            int slot = c % buffers.length;
            if (columns[slot] != c) {
                // The map digit is added to tileBase: '1' in row 1 picks tile 1, and in row 0 it
                // picks tile 3.
                buffers[slot].getGraphics().drawImage(imageCache[tileBase + cell(row, c) - '0'], 0, 0, 0);
                columns[slot] = c;
            }
            g.drawImage(buffers[slot], c * COLUMN - offset, y, 0);
        }
    }

    private void drawHero(Graphics g) {
        int x = heroX - viewX;
        int w = heroSprite.frameWidth;
        int h = heroSprite.frameHeight;
        // 受伤时闪烁
        if (hurtTimer == 0 || (ticks & 1) == 0) {
            // For the 6 updates after a hit, the hero shows only on even ticks, so it blinks.
            heroSprite.drawAt(g, x - w / 2, heroY - h);
        }
        if (attackTimer > 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(facing > 0 ? x : x - REACH, heroY - h / 2, REACH, 4);
        }
        if (defending) {
            g.setColor(0x00FFFF);
            g.drawRect(x - w / 2 - 2, heroY - h - 2, w + 4, h + 4);
        }
    }

    private void drawEnemy(Graphics g, int i) {
        enemySprite.drawAt(g, enemyX[i] - viewX - enemySprite.frameWidth / 2,
                enemyY[i] - enemySprite.frameHeight);
    }
}
