/*
 * Splits one image into a columns-by-rows grid of equal frames. load reads the image and divides
 * its size by the grid, and drawFrame copies one cell through GraphicsUtil.drawClipped. Without
 * preload, the image and frame size stay unset until drawFrame or paint first loads them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 按 columns x rows 切成帧的图片 */
public class Sprite {

    /** 整张图片 */
    public Image image;

    /** 一帧的宽度 */
    public int frameWidth;

    /** 一帧的高度 */
    public int frameHeight;

    private String path;

    private int columns;

    private int rows;

    /**
     * @param path 图片路径，没有扩展名时补上 ".png"
     * @param preload true 时立即载入，否则第一次绘制时载入
     */
    public Sprite(String path, int columns, int rows, boolean preload) {
        // Any dot, even one in a folder name, counts as an extension; "/r3" becomes "/r3.png".
        if (path.indexOf(".") == -1) {
            path += ".png";
        }
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        if (preload) {
            load();
        }
    }

    private void load() {
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
        // Leftover pixels are dropped: 100 pixels in 3 columns give 33-pixel frames.
        frameWidth = image.getWidth() / columns;
        frameHeight = image.getHeight() / rows;
    }

    /** 在 (x, y) 画第 0 帧 */
    public void drawAt(Graphics g, int x, int y) {
        drawFrame(g, x, y, 0);
    }

    /** 在 (x, y) 画第 frame 帧，帧先横后竖计数 */
    public void drawFrame(Graphics g, int x, int y, int frame) {
        if (image == null) {
            load();
        }
        // Frame 5 of a 4-column grid comes from column 1, row 1.
        GraphicsUtil.drawClipped(g, image, x, y, (frame % columns) * frameWidth,
                (frame / columns) * frameHeight, frameWidth, frameHeight);
    }

    /** 在屏幕中央画第 0 帧 */
    public void paint(Graphics g) {
        if (image == null) {
            load();
        }
        drawAt(g, (GraphicsUtil.screenWidth - frameWidth) / 2,
                (GraphicsUtil.screenHeight - frameHeight) / 2);
    }
}
