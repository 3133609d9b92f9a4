/*
 * Plays sound resources from the JAR through MMAPI, with one Player per SoundPlayer. Two static
 * instances give the one-shot click and the looping level music separate players. play normalizes
 * the name. If the name equals the last song started, it restarts the current player; otherwise
 * playResource returns at once while a player is running, then creates a player through
 * createPlayer and starts it with startPlayer. currentSong is set only after a successful start
 * and is cleared by stop.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/** 游戏音效：按键声和关卡音乐各用一个 SoundPlayer，音乐循环时不影响按键声 */
public class SoundPlayer {
  private static SoundPlayer clickPlayer = new SoundPlayer();

  private static SoundPlayer musicPlayer = new SoundPlayer();

  /** 菜单移动、翻页时的按键声，播放一次 */
  public static void playClick() {
    clickPlayer.play("click", 1);
  }

  /** 关卡开始时的音乐，一直循环 */
  public static void onLevelStart() {
    musicPlayer.play("music", -1);
  }

  /** 音频播放的player */
  private Player player;

  private String currentSong;

  /** 缓存 */
  private Hashtable cache;

  /**
   * 播放声音
   * 
   * @param name 声音文件的路径
   * @param loop 循环次数
   */
  public void play(String name, int loop) {
    name = normalizePath(name);
    // A matching name reuses the existing player without loading the resource again.
    if (name.equals(currentSong)) {
      startPlayer(loop, name);
    } else {
      playResource(name, loop, true);
    }
  }

  /**
   * 根据名字播放音乐
   */
  private void playResource(String fullPath, int loop, boolean cacheable) {
    // 如果正在播放，直接返回
    if (player != null && player.getState() == Player.STARTED) {
      return;
    }
    if (cache != null) {
      player = (Player) cache.get(fullPath);
      if (player == null) {
        player = createPlayer(fullPath);
      }
    } else {
      // 关闭旧的
      stop();
      // stop closes the previous player and clears currentSong before the new player is built.
      player = createPlayer(fullPath);
    }
    startPlayer(loop, fullPath);
  }

  /**
   * 创建一个新的音频播放器
   */
  private Player createPlayer(String fullPath) {
    Player player = null;
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream(fullPath);
      // A missing resource yields null, and startPlayer then does nothing because player is null.
      if (is == null)
        return null;
      player = Manager.createPlayer(is, getMimeType(fullPath));
      // realize and prefetch happen here so that start has less work to do. Any exception closes
      // the partly built player and the stream, and the method returns null.
      player.realize();
      player.prefetch();
    } catch (Exception e) {
      // 释放已创建的播放器和资源流
      if (player != null) player.close();
      try {
        if (is != null) is.close();
      } catch (Exception ex) {}
      player = null;
    }
    return player;
  }

  /**
   * 开始播放音乐
   * 
   * @param loop 循环次数
   */
  private void startPlayer(int loop, String songName) {
    if (player != null) {
      try {
        // In MMAPI, 1 plays once and -1 loops forever; 0 and values below -1 are not passed on, so
        // the player keeps its current loop count.
        if (loop >= 1 || loop == -1) {
          player.setLoopCount(loop);
        }
        player.start();
        // Because this runs only after start succeeds, a failed start leaves currentSong
        // unchanged, and the next play call goes through playResource again.
        currentSong = songName;
      } catch (Exception e) {
        // 忽略
      }
    }
  }

  /** 停止并关闭旧的player */
  public void stop() {
    // If stop throws MediaException, close and the null assignment are skipped, but currentSong is
    // still cleared.
    if (player != null) {
      try {
        player.stop();
        player.close();
        player = null;
      } catch (MediaException ex) {}
    }
    currentSong = null;
  }

  /**
   * 如果没有声音文件名所在的文件夹，或者扩展名，自动补齐
   */
  private String normalizePath(String name) {
    // For example "click" becomes "/click.mid", and "a.wav" keeps its extension and becomes
    // "/a.wav"; a dot anywhere in the name counts as an extension.
    if (!name.startsWith("/")) {
      name = "/" + name;
    }
    if (name.indexOf(".") == -1) {
      name += ".mid";
    }
    return name;
  }

  /**
   * 根据声音文件的扩展名，取得正确的MIME类型
   */
  private String getMimeType(String path) {
    String mimeType;
    // Every path that does not end in .wav, including the default .mid, is given the MIDI type.
    if (path.endsWith(".wav")) {
      mimeType = "audio/x-wav";
    } else {
      mimeType = "audio/midi";
    }
    return mimeType;
  }
}
