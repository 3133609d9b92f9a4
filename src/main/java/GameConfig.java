/**
 * 游戏动态配置参数类。
 * 
 */
public class GameConfig {
  /** 独立计费码 */
  public static String smsPort;
  /** 独立计费码数据参数 */
  public static String smsText;

  /** 主门户 */
  public static String homeUrl = "http://portal.example/game/home.do";

  /** 客服电话 */
  public static String supportPhone = "000-00000000";

  /** 已激活 */
  public static String[] activatedMessages = new String[] { "游戏已经激活，系",
      "统已经保存您的激", "活信息，请注意适", "时保存游戏。" };
  /** 操作成功 */
  public static final String[] operationSuccessMessages = new String[] {
      "操作成功，谢谢您", "的支持！请注意适", "时保存游戏。" };
  /** 无法保存游戏时的提示 */
  public static String[] unlockFailMessages;
  /** 永久使用费用 */
  public static String[] permanentMessages;
  /** 原地复活的提示 */
  public static String[] restartMessages;

  /** 初次计费的数量 */
  public static int initialSmsCount;
  /** 二次计费的数量 */
  public static int followUpSmsCount;
  /** 每条短信的价格 */
  public static int smsPrice;

  /**
   * 使用默认参数初始化
   */
  public static void initDefaults() {
    smsPort = "106600000";
    initialSmsCount = 1;
    followUpSmsCount = 3;
    smsPrice = 2;
    // The message arrays embed the counts and price, so they must be rebuilt after any pricing
    // change.
    buildMessages();
  }

  /**
   * 设置短信计费参数，并重新构建各提示信息
   * 
   * @param followUpSmsCount 二次计费的短信条数
   * @param initialSmsCount 初次计费的短信条数
   * @param smsPrice 每条短信的价格
   */
  public static void setPricing(int followUpSmsCount, int initialSmsCount,
      int smsPrice) {
    // Argument order is follow-up count first, then initial count, then price.
    GameConfig.followUpSmsCount = followUpSmsCount;
    GameConfig.initialSmsCount = initialSmsCount;
    GameConfig.smsPrice = smsPrice;
    // Rebuilds messages so the new values show up in the displayed text.
    buildMessages();
  }

  /**
   * 根据新计费参数构建各动态字符串信息
   */
  private static void buildMessages() {
    // Strings are split into short rows sized for narrow screens; the numbers are joined into the
    // middle of rows.
    unlockFailMessages = new String[] { "尚未开启刻录硬盘，", "无法保存游戏。发",
        "送" + initialSmsCount + "条短信秘籍(" +
            smsPrice, "元/条，不含通信费)开",
        "启刻录硬盘，本号", "码永久有效。客服",
        supportPhone };


    // The total shown is price times follow-up count; with the defaults, 2 * 3 = 6.
    permanentMessages = new String[] { "本号码终身永久享", "受游戏乐趣需开启",
        "本游戏正版，需连", "续发送" + followUpSmsCount + "条短信秘籍",
        smsPrice + "元/条(不含通信费)", "共" + (smsPrice * followUpSmsCount) +
            "元，激活后不", "再收任何费用，客服",
        supportPhone };

    restartMessages = new String[] { "是否厌倦重新开始",
        "游戏？发送" + initialSmsCount + "条短",
        "信秘籍(" + smsPrice + "元/条，不含", "通信费)就能原地复",
        "活，保留当前积分", "和游戏进度。客服",
        supportPhone };

  }
}
