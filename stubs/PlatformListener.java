/**
 * 替身 (stand-in)：运营平台的事件接口。真正的平台是外部的登录/计费服务，这里拿不到；
 * 只有 GameCanvas 用到的成员。
 */
public interface PlatformListener {

    /** 平台事件：event 2 或 3 且 status 2 时游戏退出 */
    void onEvent(int event, byte status);
}
