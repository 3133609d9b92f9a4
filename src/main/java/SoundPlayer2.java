/** 游戏音效：按键声和关卡音乐各用一个 SoundPlayer，音乐循环时不影响按键声 */
public class SoundPlayer2 {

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
}
