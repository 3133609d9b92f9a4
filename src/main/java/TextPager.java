/*
 * Splits an array of text lines into screen-sized pages, draws one page at a time, and puts a page
 * counter centred at the bottom. The constructor fixes lines per page from the font and size.
 * setLines must be called before paint or turnPage, because it stores the lines and computes the
 * page count. turnPage moves within the page range on up/down or 2/8 and reports whether the page
 * changed. Lines starting with T are centred without the marker; the other lines share one left
 * edge that centres the widest of them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
  /** 顶端的空白 */
  private int topMargin;
  private int page;
  /** 每页最多显示的行数 */
  private int linesPerPage;
  /** 页数 */
  private int pageCount;
  /** 所有的文本行 */
  private String[] lines;
  /** 显示对象的高度 */
  private int height;
  /** 显示对象的宽度 */
  private int width;

  /**
   * 创建一个新实例
   * 
   * @param font 用于显示文字的字体
   */
  public TextPager(Font font, int width, int height) {
    this.width = width;
    this.height = height;
    // Reserves a tenth of the height at the top and one font line at the bottom for the counter.
    // For example, height 320 and font height 16 give topMargin 32 and (320-16-32)/20 = 13 lines
    // per page. The result must be at least 1, since setLines divides by it.
    topMargin = this.height / 10;
    // 按照行数进行换页
    linesPerPage = (this.height - font.getHeight() - topMargin)
        / (font.getHeight() + 4);
  }

  /**
   * 把一页内容绘制到Graphics上
   */
  public void paint(Graphics g) {
    // 帮助信息在顶部显示，页码在底部显示
    drawLines(g, lines, page * linesPerPage, linesPerPage, topMargin);
    // The page number is shown 1-based, e.g. "(2/3)".
    String pageInfo = "(" + (page + 1) + "/" + pageCount + ")";
    Font font = g.getFont();
    // Drawing at y = height with the BOTTOM anchor puts the text's lower edge on the bottom of the
    // area.
    g.drawString(pageInfo, (width - font.stringWidth(pageInfo)) / 2, height,
        Graphics.BOTTOM | Graphics.LEFT);
  }

  /**
   * 设置要显示的文本行
   * 
   * @param lines 文本显示行
   */
  public void setLines(String[] lines) {
    this.lines = lines;
    page = 0;
    // 计算页数
    pageCount = this.lines.length / linesPerPage;
    if (this.lines.length % linesPerPage != 0) {
      pageCount++;
    }
  }

  /**
   * 按键翻页。 有实际的翻页返回1，否则返回0。
   */
  public int turnPage(int keyCode) {
    // Cases cover both game actions and raw digit codes, matching what KeyState.translateKey
    // returns.
    switch (keyCode) {
      case Canvas.UP:
      case Canvas.KEY_NUM2:
        if (page > 0) {
          page--;
          return 1;
        } else {
          return 0;
        }
      // On the last page DOWN falls out of the switch, and the method returns 0.
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
        if (page < pageCount - 1) {
          page++;
          return 1;
        }
    }
    return 0;

  }

  /**
   * 在g上画text中的第start到第start+count行
   * 
   * @param text 待画的文本，如果字串以"T"开头，则去掉首字符后水平居中，否则左对齐
   * @param start 开始的行下标
   * @param count 要画的行数，最多只画text中剩余的行数
   * @param baseLine 第一行的y坐标
   */
  private void drawLines(Graphics g, String[] text, int start, int count,
      int baseLine) {
    Font font = g.getFont();
    // The left edge comes from the widest non-T line in the whole text, not just this page, so it
    // stays the same across pages.
    int x = (width - measureWidth(text, font)) / 2;
    // Spreads count rows from baseLine down to just above the counter row; with the example above,
    // (320-16-32)/13 = 20 pixels, equal to font height plus 4.
    int lineHeight = (height - font.getHeight() - baseLine) / count;
    int actualCount = 0;
    // Stops at the end of the array, so the last page may have fewer rows than count.
    for (int i = start; i < count + start; i++) {
      if (i >= text.length) {
        break;
      }
      // A line starting with the marker "T" is centred with the marker dropped.
      if (text[i].startsWith("T")) {
        // 水平居中
        String centred = text[i].substring(1, text[i].length());
        // Each marked line is centred on its own width once the T is removed.
        g.drawString(centred, (width - font.stringWidth(centred)) / 2, baseLine
            + actualCount * lineHeight, Graphics.TOP | Graphics.LEFT);
      } else {
        // 左对齐
        g.drawString(text[i], x, baseLine + actualCount * lineHeight,
            Graphics.TOP | Graphics.LEFT);
      }
      actualCount++;
    }
  }

  /**
   * 取出text中最宽字符串的宽度，忽略text中以"T"开头的字串
   */
  private int measureWidth(String[] text, Font font) {
    int max = 0;
    for (int i = 0; i < text.length; i++) {
      // Marked lines are skipped because drawLines centres them individually.
      if (text[i].startsWith("T"))
        continue;
      if (max < font.stringWidth(text[i]))
        max = font.stringWidth(text[i]);
    }
    return max;
  }

}
