/*
 * Keeps one persisted setting, the sound flag, as a single int in record 1 of an RMS record store.
 * The first getInstance call creates the lone instance, which opens or creates the store and then
 * either reads the flag or writes the default 1 as the first record. setSoundOnOff writes every
 * change straight back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏设置：声音开关（1 = 开，0 = 关），保存在 RMS 中。
 */
public final class GameConfig {
    private static GameConfig instance;
    private static String storeName = "HQXBGAMECONFIG";
    /**
     * The store stays open for the life of the instance, and saveRecords writes through it.
     */
    private static RecordStore recordStore = null;
    private int soundOnOff = 1;

    private GameConfig() {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // An empty store gets the current value added as its first record, which in a new
            // store has id 1, so later writes can overwrite record 1.
            if (recordStore.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
                soundOnOff = dis.readInt();
                dis.close();
            } else {
                saveRecords(true);
            }
        } catch (RecordStoreException e) {
            // Errors are only logged, and the default of 1 stays in effect.
            System.out.println("GAMECONFIG.java RMS : " + e.getMessage());
        } catch (IOException e) {
            System.out.println("GAMECONFIG.java RMS : " + e.getMessage());
        }
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    private void saveRecords(boolean isNew) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(soundOnOff);
            byte buf[] = baos.toByteArray();
            // When isNew is true a record is added; otherwise record 1 is replaced in place.
            if (isNew) {
                recordStore.addRecord(buf, 0, buf.length);
            } else {
                recordStore.setRecord(1, buf, 0, buf.length);
            }
            dos.close();
        } catch (RecordStoreException e) {
            System.out.println("GAMECONFIG.java save : " + e.getMessage());
        } catch (IOException e) {
            System.out.println("GAMECONFIG.java save : " + e.getMessage());
        }
    }

    public final int getSoundOnOff() {
        return soundOnOff;
    }

    public final void setSoundOnOff(int soundOnOff) {
        this.soundOnOff = soundOnOff;
        saveRecords(false);
    }
}
