/*
 * Tracks held keys as boolean flags: press sets a flag for a key code and release clears it, so
 * callers read the fields instead of handling key events. The constructor calls reset, so a new
 * instance starts with nothing held. translateKey is separate and maps a raw key code to what
 * callers compare against: digit, pound, star and the two soft-key codes pass through unchanged,
 * and all other codes become Canvas game actions.
 */
import javax.microedition.lcdui.Canvas;

public class KeyState {
  /** 方向键上 */
  public boolean up;
  /** 方向键下 */
  public boolean down;
  /** 方向键左 */
  public boolean left;
  /** 方向键右 */
  public boolean right;
  /** 软键1 */
  public boolean softKey1;
  /** 软键2 */
  public boolean softKey2;
  /** 射击 */
  public boolean fire;
  /** 数字键状态，0-9 */
  public boolean[] digitKeys;

  /**
   * 创建一个新实例
   */
  public KeyState() {
    reset();
  }

  /**
   * 复位所有按键状态
   */
  public void reset() {
    up = false;
    down = false;
    left = false;
    right = false;
    softKey1 = false;
    softKey2 = false;
    fire = false;
    // A new array is allocated on every reset, so a reference kept to the old digitKeys no longer
    // follows key state.
    digitKeys = new boolean[10];
    for (int i = 0; i < 10; i++) {
      digitKeys[i] = false;
    }
  }

  /**
   * 按下一个键
   */
  public void press(int keyCode) {
    if (keyCode == Canvas.UP)
      up = true;
    if (keyCode == Canvas.DOWN)
      down = true;
    if (keyCode == Canvas.LEFT)
      left = true;
    if (keyCode == Canvas.RIGHT)
      right = true;
    // FIRE sets softKey1 as well as fire, so the fire key also counts as the first soft key; -6
    // and -7 are compared as literal soft-key codes.
    if (keyCode == -6 || keyCode == Canvas.FIRE)
      softKey1 = true;
    if (keyCode == Canvas.FIRE)
      fire = true;
    if (keyCode == -7)
      softKey2 = true;
    // KEY_NUM0 to KEY_NUM9 are the character codes '0' to '9', so subtracting KEY_NUM0 gives the
    // index, e.g. KEY_NUM5 (53) minus 48 is 5.
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      digitKeys[keyCode - Canvas.KEY_NUM0] = true;
    }
  }

  /**
   * 释放一个键
   */
  public void release(int keyCode) {
    if (keyCode == Canvas.UP)
      up = false;
    if (keyCode == Canvas.DOWN)
      down = false;
    if (keyCode == Canvas.LEFT)
      left = false;
    if (keyCode == Canvas.RIGHT)
      right = false;
    // Releasing either -6 or FIRE clears softKey1, even if the other of the two is still held.
    if (keyCode == -6 || keyCode == Canvas.FIRE)
      softKey1 = false;
    if (keyCode == Canvas.FIRE)
      fire = false;
    if (keyCode == -7)
      softKey2 = false;
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      digitKeys[keyCode - Canvas.KEY_NUM0] = false;
    }
  }

  /**
   * 把keyCode转换成gameAction
   * 
   * @param keyCode Canvas的按键编码
   * @return gameAction
   */
  public int translateKey(int keyCode, Canvas canvas) {
    int gameAction;
    if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {
      // 数字键不转换
      gameAction = keyCode;
    } else {
      // Soft keys stay as raw codes, so the result mixes key codes and game actions: KEY_NUM2
      // returns 50, while the UP arrow returns Canvas.UP.
      if (keyCode == -6 || keyCode == -7) {
        // 软键不转换
        gameAction = keyCode;
      } else {
        gameAction = canvas.getGameAction(keyCode);
      }
    }
    return gameAction;
  }
}
