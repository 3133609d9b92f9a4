/*
 * Plays the game end to end in the emulator, with a fresh Phone for each test. Keys are tapped as
 * a player would, and fields of the canvas, GameScene, Level and stub classes are read or forced
 * through reflection. Several tests skip play by writing fields such as enemyCount, life, stage or
 * ticks and then waiting for the game thread to react.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** 每个测试启动一个新游戏，像玩家一样按键 */
public class GameTest {

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
    }

    @Test
    public void startGoesThroughPlatformToMenu() {
        assertEquals(1, phone.get(phone.menu(), "state"));
        // 闪屏在游戏线程的一次 sleep 里画了多次，计数越过 0，游戏仍要开始
        Object canvas = phone.create("GameCanvas", phone.get(phone.canvas, "midlet"));
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 11; i++) {
            phone.call(canvas, "paint", g);
        }
        // The test passes only if this extra canvas still builds its gameScene after the burst of
        // paints.
        phone.waitFor(() -> phone.get(canvas, "gameScene") != null);
    }

    @Test
    public void platformExitQuits() {
        // SOFT2 while the platform screen is up must end the MIDlet.
        phone.tap(Phone.SOFT2);
        phone.waitFor(() -> phone.quit());
    }

    @Test
    public void touchBottomLeftActsAsLeftSoftKey() {
        // A release at (4, 318), the bottom-left corner of the 240x320 screen, must dismiss the
        // platform screen just as SOFT1 does in menu.
        phone.call(phone.canvas, "pointerReleased", 4, 318);
        phone.waitFor(() -> !phone.platformActive());
    }

    @Test
    public void menuMovesWithClickAndExitQuits() {
        Object scene = phone.menu();
        // One UP from the menu's start is expected to leave selection 3 and create the click
        // player.
        phone.tap(Phone.UP);
        assertEquals(3, phone.get(scene, "selection"));
        assertNotNull(phone.get(phone.get(null, "SoundPlayer.clickPlayer"), "player"));
        phone.tap(Phone.FIRE);
        phone.waitFor(() -> phone.quit());
    }

    @Test
    public void chosenCharacterAndMapStartTheLevelWithMusic() {
        Object scene = phone.menu();
        // After FIRE, RIGHT, FIRE, DOWN, FIRE, the test expects map 1 to start at stage 1 with the
        // third character's sprite and the music player created.
        phone.tap(Phone.FIRE);
        phone.tap(Phone.RIGHT);
        phone.waitFor(() -> phone.get(scene, "currentIndex").equals(0));
        phone.tap(Phone.FIRE);
        phone.tap(Phone.DOWN);
        assertEquals(1, phone.get(scene, "selectedMap"));
        phone.tap(Phone.FIRE);
        phone.waitFor(() -> phone.get(phone.canvas, "level") != null);
        Object level = phone.get(phone.canvas, "level");
        assertEquals(1, phone.get(level, "stage"));
        // 右移后站在最前面的是第三个角色
        assertEquals("/r3.png", phone.get(phone.get(level, "heroSprite"), "path"));
        assertNotNull(phone.get(phone.get(null, "SoundPlayer.musicPlayer"), "player"));
    }

    @Test
    public void playRunsAndRightSoftKeyLeavesToMenu() {
        Object level = phone.level();
        int x = (Integer) phone.get(level, "heroX");
        // Holding RIGHT for 300 ms spans several updates, so heroX must grow; SOFT2 then returns
        // to GameScene state 1.
        phone.press(Phone.RIGHT);
        Phone.sleep(300);
        phone.release(Phone.RIGHT);
        assertTrue((Integer) phone.get(level, "heroX") > x);
        phone.tap(Phone.SOFT2);
        phone.waitFor(() -> phone.get(phone.canvas, "level") == null);
        assertEquals(1, phone.get(phone.get(phone.canvas, "gameScene"), "state"));
    }

    @Test
    public void clearedStageIsSavedAndUnlocksNextMap() {
        Object level = phone.level();
        // With no enemies the level clears by itself. The wait also needs mapCache loaded again,
        // and a new ProgressStore shows that the cleared stage reached the record store.
        phone.set(level, "enemyCount", 0);
        phone.waitFor(() -> phone.get(level, "stage").equals(2) && phone.get(level, "mapCache") != null);
        assertEquals(1, ((int[]) phone.get(phone.create("ProgressStore"), "progress"))[1]);
        phone.tap(Phone.SOFT2);
        phone.waitFor(() -> phone.get(phone.canvas, "gameScene") != null);
        assertEquals(1, phone.get(phone.get(phone.canvas, "gameScene"), "maxLevel"));
    }

    @Test
    public void lostLevelShowsLoseScreenThenMapSelect() {
        // Zero life makes the next update a loss.
        phone.set(phone.level(), "life", 0);
        phone.waitFor(() -> phone.get(phone.canvas, "gameScene") != null);
        Object scene = phone.get(phone.canvas, "gameScene");
        assertEquals(7, phone.get(scene, "state"));
        phone.tap(Phone.FIRE);
        assertEquals(3, phone.get(scene, "state"));
    }

    @Test
    public void stageSixHeldOutShowsWinScreenThenMenu() {
        Object level = phone.level();
        // Stage 6 at tick 2190 is past the 1971 mark where the stage-6 text starts; FIRE is
        // ignored until stateTimer is moved to 31.
        phone.set(level, "stage", 6);
        phone.set(level, "ticks", 2190);
        phone.waitFor(() -> phone.get(phone.canvas, "gameScene") != null);
        Object scene = phone.get(phone.canvas, "gameScene");
        phone.waitFor(() -> phone.get(scene, "state").equals(8));
        phone.tap(Phone.FIRE);
        assertEquals(8, phone.get(scene, "state"));
        phone.set(scene, "stateTimer", 31);
        phone.tap(Phone.FIRE);
        assertEquals(1, phone.get(scene, "state"));
    }

    @Test
    public void helpTurnsPagesAndGoesBack() {
        Object scene = phone.menu();
        // Two DOWNs and FIRE open help, and DOWN there turns the pager.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(5, phone.get(scene, "state"));
        Object pager = phone.get(scene, "pager");
        phone.tap(Phone.DOWN);
        assertEquals(1, phone.get(pager, "page"));
        phone.tap(Phone.SOFT2);
        assertEquals(1, phone.get(scene, "state"));
    }

    @Test
    public void activationNeedsEveryMessageSent() {
        Object scene = phone.menu();
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(4, phone.get(scene, "state"));
        // While SmsSender answers unsent, the first SOFT2 leaves the device unactivated; once
        // sends succeed, the same key records activation.
        phone.tap(Phone.SOFT2);
        assertFalse((Boolean) phone.call("LicenseGate", "isActivated"));
        phone.set(null, "SmsSender.sent", true);
        phone.tap(Phone.SOFT2);
        assertTrue((Boolean) phone.call("LicenseGate", "isActivated"));
    }
}
