/*
 * Builds the game canvas in the constructor and shows it at once; quit runs destroyApp, then tells
 * the platform the MIDlet has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  public GameMIDlet() {
    GameCanvas canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(canvas);
  }

  public void startApp() {}

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  public void quit() {
    destroyApp(true);
    notifyDestroyed();
  }
}
