/*
 * Keeps per-level progress as one RMS record of consecutive ints, one per progress entry. The
 * constructor reads record 1 if the store holds any record. save writes all entries back,
 * replacing record 1 or adding it to an empty store. setProgress changes memory only, so nothing
 * persists until save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** 游戏进度，存在记录仓库 (RMS) 里 */
public class ProgressStore {

    private static final String STORE_NAME = "progress";

    /** 各关卡已通过的关数，下标为 GameCanvas 的 currentLevel */
    public int[] progress = new int[2];

    /** 读出保存的进度，没有时全为 0 */
    public ProgressStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() > 0) {
                // If the record is shorter than progress.length ints, readInt throws; the
                // exception is printed and the entries not yet read stay 0.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < progress.length; i++) {
                    progress[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int index, int value) {
        progress[index] = value;
    }

    /** 写回记录仓库 */
    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < progress.length; i++) {
                out.writeInt(progress[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() > 0) {
                // addRecord on an empty store returns id 1, which is the id read and replaced
                // here.
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
