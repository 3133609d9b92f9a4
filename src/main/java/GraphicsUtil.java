/*
 * Holds the default 240x320 screen size and the three system fonts used by the drawing code, plus
 * a helper that draws one rectangle of a larger image. The screen size fields are mutable statics,
 * read wherever views are sized or centred.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形 util
 */
public class GraphicsUtil {

    /** 屏幕宽度 */
    public static int screenWidth = 240;

    /** 屏幕高度 */
    public static int screenHeight = 320;

    /** 大字 */
    public static final Font largeFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /** 小字 */
    public static final Font smallFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** 迷你型 */
    public static final Font tinyFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static Random random = new Random();

    /**
     * 以 (x, y, width, height) 为裁剪区，绘制图片中从 (cx, cy) 开始的部分，
     * 绘制后恢复原来的裁剪区。
     */
    public static void drawClipped(Graphics g, Image img, int x, int y, int cx, int cy, int width, int height) {
        // The caller's clip is saved so it can be restored after this call.
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();

        // setClip replaces the clip instead of intersecting it, so the drawing is bounded by this
        // rectangle alone.
        g.setClip(x, y, width, height);
        // Shifting the image by (cx, cy) puts that source point at (x, y). For frame k of a
        // vertical strip, cy = k * frameHeight.
        g.drawImage(img, x - cx, y - cy, 0);
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }
}
