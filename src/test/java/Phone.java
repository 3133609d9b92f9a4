/*
 * Boots the real game in MicroEmulator's headless runner on a 240x320 device and drives it for
 * tests. Key codes go to the current canvas's keyPressed and keyReleased. create, get, set and
 * call reach game objects by reflection, because game classes come from the MIDlet's class loader.
 * menu and level replay the key sequences that reach the main menu and a running Level, and
 * waitFor polls conditions against the game thread.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 测试用：在 MicroEmulator 的无界面运行器里启动真的游戏。游戏的类来自模拟器的 MIDlet
 * 类加载器，所以按键和读写字段都通过反射。
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    Canvas canvas;

    Phone() {
        Headless.main(new String[] { "--appclasspath", "target/classes",
                "--resizableDevice", "240", "320", "GameMIDlet" });
        // The lambda assigns canvas as a side effect while polling for the first displayed screen.
        waitFor(() -> (canvas = (Canvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet())
                .getCurrent()) != null && platformActive());
    }

    /** 过了平台画面，返回主菜单的 GameScene */
    Object menu() {
        tap(SOFT1);
        waitFor(() -> !platformActive() && get(canvas, "gameScene") != null);
        return get(canvas, "gameScene");
    }

    /** 从主菜单选人、选第一张地图，返回开始的 Level */
    Object level() {
        Object scene = menu();
        tap(FIRE);
        // Each wait lets the game thread finish a state change before the next tap.
        waitFor(() -> get(scene, "state").equals(2));
        tap(FIRE);
        waitFor(() -> get(scene, "state").equals(3));
        tap(FIRE);
        waitFor(() -> get(canvas, "level") != null);
        return get(canvas, "level");
    }

    boolean platformActive() {
        return (Boolean) call(get(null, "GameEngine.instance"), "isActive");
    }

    /** MIDlet 已经结束，模拟器回到了启动器 */
    boolean quit() {
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet");
    }

    void press(int code) {
        call(canvas, "keyPressed", code);
    }

    void release(int code) {
        call(canvas, "keyReleased", code);
    }

    /** 按下一会儿再放开，长过一帧 */
    void tap(int code) {
        // Holding for 150 ms outlasts a frame, and the 100 ms gap keeps consecutive taps apart.
        press(code);
        sleep(150);
        release(code);
        sleep(100);
    }

    Class type(String name) {
        try {
            // Loading through the canvas's loader yields the game's own classes by unqualified
            // name.
            return canvas.getClass().getClassLoader().loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** 新建游戏里的对象 */
    Object create(String className, Object... args) {
        try {
            // Only the first public constructor is tried, so args must fit it; any failure becomes
            // an AssertionError.
            return type(className).getConstructors()[0].newInstance(args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** obj 的字段；obj 为 null 时 name 是 "类名.静态字段" */
    Object get(Object obj, String name) {
        try {
            return field(obj, name).get(obj);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    void set(Object obj, String name, Object value) {
        try {
            field(obj, name).set(obj, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private Field field(Object obj, String name) {
        // With obj null, "SmsSender.sent" gives class SmsSender and field sent. With an object, a
        // name without a dot stays whole because indexOf returns -1.
        Class c = obj == null ? type(name.substring(0, name.indexOf('.'))) : obj.getClass();
        name = name.substring(name.indexOf('.') + 1);
        // getDeclaredField sees only one class, so the superclasses are searched in turn.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // 父类里找
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** 调用 obj 的方法；obj 为字符串时调用该类的静态方法 */
    Object call(Object obj, String name, Object... args) {
        Class c = obj instanceof String ? type((String) obj) : obj.getClass();
        // Only public methods are seen, and the first one with the right name and argument count
        // wins, whatever the argument types.
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(obj instanceof String ? null : obj, args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    void waitFor(BooleanSupplier condition) {
        // Polls up to 100 times, 50 ms apart (about 5 s), then makes one last check that fails the
        // test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
