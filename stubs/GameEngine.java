/*
 * Keeps only started and active flags and draws a black screen with two labels; handleKey is the
 * only place that turns active off.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 替身 (stand-in)：运营平台。真正的平台是外部的登录/计费服务，这里拿不到，不重写；
 * 只有 GameCanvas 调用的成员：一个有两个选择的画面，左软键继续，右软键退出。
 */
public class GameEngine {

    /** 唯一的平台对象 */
    public static final GameEngine instance = new GameEngine();

    private PlatformListener listener;

    private int width;

    private int height;

    private boolean started;

    private volatile boolean active;

    public void setListener(PlatformListener listener) {
        this.listener = listener;
    }

    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isStarted() {
        return started;
    }

    /** 打开平台画面 */
    public void start() {
        started = true;
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    /** 1000：继续游戏；1001：退出，通知 listener 事件 2、状态 2 */
    public void handleKey(int key) {
        if (key == 1000) {
            active = false;
        } else if (key == 1001) {
            active = false;
            listener.onEvent(2, (byte) 2);
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("继续", 2, height, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("退出", width - 2, height, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
