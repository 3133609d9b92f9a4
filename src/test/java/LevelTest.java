/*
 * Checks Level's combat and stage-change rules by building a Level for map 1 and hero 1 through
 * Phone's reflection, with its own KeyState and eleven blank buffers per layer, and calling update
 * by hand. One Phone serves the whole class, and each test gets a new Level and KeyState.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 关卡的规则：直接驱动 Level.update，不经过游戏循环 */
public class LevelTest {

    private static Phone phone;

    private Object k;

    private Object level;

    @BeforeClass
    public static void startPhone() {
        phone = new Phone();
    }

    @Before
    public void newLevel() {
        k = phone.create("KeyState");
        level = phone.create("Level", 1, 1, k, phone.create("TextRenderer"),
                buffers(144), buffers(48), null);
    }

    private static Image[] buffers(int height) {
        Image[] images = new Image[11];
        for (int i = 0; i < images.length; i++) {
            images[i] = Image.createImage(24, height);
        }
        return images;
    }

    private boolean update() {
        return (Boolean) phone.call(level, "update");
    }

    /** 只留一个敌人，放在主角前方 dx、纵深差 dy 处 */
    private void oneEnemy(int dx, int dy) {
        // Slot 0 becomes the only live enemy, with 1 life so that one hit removes it.
        phone.set(level, "enemyCount", 1);
        ((int[]) phone.get(level, "enemyX"))[0] = (Integer) phone.get(level, "heroX") + dx;
        ((int[]) phone.get(level, "enemyY"))[0] = (Integer) phone.get(level, "heroY") + dy;
        ((int[]) phone.get(level, "enemyLife"))[0] = 1;
    }

    @Test
    public void attackHitsOnlyEnemiesInReachInFront() {
        phone.set(k, "fire", true);
        // The misses are 20 pixels behind, 60 ahead (beyond the 40-pixel reach) and 20 apart in
        // depth (beyond 12). Resetting attackTimer lets the held fire attack on each update.
        int[][] misses = { { -20, 0 }, { 60, 0 }, { 20, 20 } };
        for (int i = 0; i < misses.length; i++) {
            oneEnemy(misses[i][0], misses[i][1]);
            phone.set(level, "attackTimer", 0);
            update();
            assertEquals(1, phone.get(level, "enemyCount"));
        }
        oneEnemy(36, 0);
        phone.set(level, "attackTimer", 0);
        update();
        assertEquals(0, phone.get(level, "enemyCount"));
    }

    @Test
    public void defendAndCheatTakeNoHarm() {
        // At 20 pixels the enemy strikes on the 10th update and every 20th after, so each
        // 30-update run sees strikes; digit 1 defends.
        oneEnemy(20, 0);
        ((boolean[]) phone.get(k, "digitKeys"))[1] = true;
        for (int i = 0; i < 30; i++) {
            update();
        }
        assertEquals(100, phone.get(level, "life"));
        ((boolean[]) phone.get(k, "digitKeys"))[1] = false;
        ((boolean[]) phone.get(k, "digitKeys"))[0] = true;
        for (int i = 0; i < 30; i++) {
            update();
        }
        assertEquals(true, phone.get(level, "cheatActive"));
        assertEquals(100, phone.get(level, "life"));
        ((boolean[]) phone.get(k, "digitKeys"))[0] = true;
        for (int i = 0; i < 30; i++) {
            update();
        }
        assertTrue((Integer) phone.get(level, "life") < 100);
    }

    @Test
    public void clearedStageReloadsCachesAfterRelease() {
        // The 30 true updates are the message countdown; nulling the caches makes the next update
        // reload stage 2 and restart it at ticks 1.
        phone.set(level, "enemyCount", 0);
        int updates = 0;
        while (updates < 100 && update()) {
            updates++;
        }
        assertEquals(30, updates);
        assertEquals(true, phone.get(level, "releasePending"));
        assertEquals(2, phone.get(level, "stage"));
        phone.set(level, "mapCache", null);
        phone.set(level, "imageCache", null);
        assertTrue(update());
        assertNotNull(phone.get(level, "imageCache"));
        assertEquals(false, phone.get(level, "releasePending"));
        assertEquals(1, phone.get(level, "ticks"));
        // 第二关地图上的四个敌人
        assertEquals(4, phone.get(level, "enemyCount"));
    }
}
