/**
 * 替身 (stand-in)：手机的短信计费通道，这里没有。什么也不发送，回答未发送 (未付费)；
 * 只有测试自己的调用可以让它回答已发送。
 */
public class SmsSender {

    /** 只由测试设置 */
    private static boolean sent;

    /** 把 text 发到 port，发送成功时返回 true */
    public static boolean send(String port, String text) {
        return sent;
    }
}
