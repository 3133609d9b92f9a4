/*
 * Builds the text kept in smsText at startup and sets the pricing values. initGame resets the
 * defaults through GameConfig. It then appends a string built from three integers in a bundled
 * resource to a fixed prefix. If that resource is missing or unreadable it throws an Error, so the
 * game cannot start without it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 定义游戏的相关配置以及启动参数 */
public class GameInfo extends GameConfig {

    /**
     * Reads three big-endian ints from the resource and joins them with letter separators; returns
     * null when the resource is absent or a read fails.
     */
    private static String buildMessages() {
        String s = null;

        InputStream inputStream =
                "".getClass().getResourceAsStream("/w.w");
        DataInputStream isFree = new DataInputStream(inputStream);
        if (inputStream != null) {
            try {
                String tempStr = String.valueOf(isFree.readInt()) + "";
                s = new StringBuffer().append("G").append(tempStr).append(
                        "W").append(isFree.readInt()).append("PS").append(
                        isFree.readInt()).toString();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                try {
                    isFree.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }

        return s;
    }

    /** 默认传输的地址 */
    public static String serverUrl = "http://portal.example/d.jsp?d=18910";

    public static void initGame() {
        GameConfig.initDefaults();
        String s = "J" + " " + "236";
        String info = buildMessages();

        if (info != null) {
            s = new StringBuffer().append(s).append(info).toString();
        } else {
            // A null result is fatal, so initGame never leaves smsText with only the prefix.
            throw new Error("strGameInfoTemp=null");
        }
        smsText = s;
        setPricing(3, 1, 2);
    }
}
