/*
 * Uses a one-byte record in the "license" record store as the activation mark. isActivated answers
 * whether that store exists and holds any record. requestActivation adds the record only after all
 * followUpSmsCount sends report success.
 */
import javax.microedition.rms.RecordStore;

/** 正版激活：连续发送 followUpSmsCount 条短信后激活，激活信息保存在记录仓库里 */
public class LicenseGate {

    private static final String STORE_NAME = "license";

    /** 本机是否已经激活 */
    public static boolean isActivated() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, false);
            boolean activated = rs.getNumRecords() > 0;
            rs.closeRecordStore();
            return activated;
        } catch (Exception e) {
            // A missing store throws when opened without create, which reads as not activated.
            return false;
        }
    }

    /** 发送激活短信，全部发送成功才激活 */
    public static void requestActivation() {
        for (int i = 0; i < GameConfig.followUpSmsCount; i++) {
            if (!SmsSender.send(GameConfig.smsPort, GameConfig.smsText)) {
                return;
            }
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            rs.addRecord(new byte[] { 1 }, 0, 1);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
