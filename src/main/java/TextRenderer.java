/*
 * Holds the game's fixed UI strings and draws text in yellow, placed against the screen size
 * copied from GraphicsUtil at construction. Every drawing method ends in drawHighlightedText,
 * which resets the clip and sets the colour, so it changes the Graphics state for later drawing.
 * drawCenteredText centres one string horizontally. drawCenteredLines stacks strings as a
 * vertically centred block. drawAligned offsets text to the right or bottom edge according to
 * anchor bits.
 */
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
  /** 按键文本显示 */
  public String[] commonButtons = new String[] { "返回", "菜单", "暂停" };

  /** 任务背景文本显示 */
  public String[][] missionMessages = new String[][] { { "关卡", "过关" },
      { "游戏任务", "已经失败" }, { "游戏任务", "圆满完成", "", "你赢了" } };

  /** 地图名称 */
  public String[] mapNames = new String[] { "幽灵之谷", "恶魔之山", "诅咒宫殿", "迷雾沼泽",
      "死亡地窖", "迷踪小径", "隐藏关卡" };

  /** 菜单文本显示 */
  public String[] menuItems = new String[] { "新游戏", "设置", "帮助", "关于", "退出",
      "音效", "是", "否", "确定", "返回", "更改" };

  /** Life文本显示 */
  public String[] lifeLabel = new String[] { "生命" };

  /** 对按键的说明 */
  public String[][] keyHelp = new String[][] { { "2,4,6,8/方向键", "跑动" },
      { "5/确定键", "攻击" }, { "1/3键", "防守" } };

  /** 帮助说明 */
  public String[] helpText = new String[] { "T《游戏剧情》", "玉兰历2500年，整", "个大陆出现一片和",
      "谐景象。五百年前", "的魔王大战早已从", "人们的脑海淡忘。",
      "圣剑英雄的故事只", "是作为传说而流传，", "然而当时魔王并没", "有被完全消灭，但",
      "人们却渐渐将此忘", "记。毫无防范的人", "们，并没有意识到", "整个玉兰大陆的灾",
      "难正悄悄的袭来…", "T《按键信息》", "T2,4,6,8/方向键", "T跑动",
      "T5/确定键：攻击", "T1/3键：防守", "T《关于信息》", "T客服电话:", "T000-00000000" };

  /** 角色选择文本显示 */
  public String[] charSelectLabel = new String[] { "选择角色" };

  /** 屏幕的宽度 */
  private int screenWidth;
  /** 屏幕的高度 */
  private int screenHeight;

  /**
   * 创建一个新的实例
   */
  public TextRenderer() {
    // The size is copied once, so later changes to the GraphicsUtil values are not seen by this
    // instance.
    screenWidth = GraphicsUtil.screenWidth;
    screenHeight = GraphicsUtil.screenHeight;
  }

  /**
   * 高亮度显示文字
   * 
   * @param text 被高亮度显示的文本
   */
  public void drawHighlightedText(Graphics g, int x, int y, String text) {
    // The clip covers the full screen, so a smaller clip left by earlier drawing does not cut the
    // text.
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0xFFFF00);
    g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * 文本居中显示
   * 
   * @param x 水平位置的偏移量
   * @param text 被高亮度显示的文本
   */
  public void drawCenteredText(Graphics g, int x, int y, String text) {
    // The offset is added after centring; for example, a screen 240 wide and text 60 wide give 90
    // + x.
    x = (screenWidth - g.getFont().stringWidth(text)) / 2 + x;
    drawHighlightedText(g, x, y, text);
  }

  /**
   * 多行文本居中显示
   * 
   * @param text 被高亮度显示的文本
   * @param x 水平位置的偏移量
   * @param y 垂直位置的偏移量
   */
  public void drawCenteredLines(Graphics g, String[] text, int x, int y) {
    int total = text.length;
    int singleHeight = g.getFont().getHeight();
    int totalHeight = total * singleHeight;
    // Shifting right by 1 halves the free space; for example, 3 lines of height 16 on a 320 screen
    // start at (320-48)/2 = 136 plus y.
    y = ((screenHeight - totalHeight) >> 1) + y;
    for (int i = 0; i < total; i++) {
      drawCenteredText(g, x, y, text[i]);
      y += g.getFont().getHeight();
    }
  }

  /**
   * 文字按anchor指定的方位显示
   */
  public void drawAligned(Graphics g, int x, int y, String text, int anchor) {
    int dy = 0;
    int dx = 0;
    // The text is still drawn with the LEFT|TOP anchor. With RIGHT set, dx puts its right edge on
    // the screen edge when x is 0, and BOTTOM does the same vertically; centring bits are ignored.
    if ((anchor & Graphics.RIGHT) != 0) {
      dx = screenWidth - g.getFont().stringWidth(text);
    }
    if ((anchor & Graphics.BOTTOM) != 0) {
      dy = screenHeight - g.getFont().getHeight();
    }
    drawHighlightedText(g, dx + x, dy + y, text);
  }
}
