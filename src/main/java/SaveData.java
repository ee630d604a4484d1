/*
 * Settings are kept in memory and written to a record store only when save is called, so the
 * setters alone change nothing on the device. load reads record 1 and cuts its text into five
 * six-character fields parsed as ints. save deletes the store, zero-pads each value to six
 * characters and writes the joined text back as one record. load returns 0 on success or a
 * positive code on failure, and save returns 0 or a negative code.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Five ints kept in memory and persisted as one record of fixed-width text. Index 0 is sound, 1
 * vibration, 2 best stage, 3 high score and 4 auto shot. Flags are 1 or 0, and any other value
 * reads as false.
 */
public class SaveData {

    /**
     * Each value takes six characters, so a full record is 30 characters long.
     */
    private final int RECORD_COUNT = 5;

    private int[] values;

    private String storeName;

    public SaveData(String storeName) {
        this.storeName = storeName;
        values = new int[RECORD_COUNT];
    }

    /**
     * Sound and vibration on, best stage 1, high score 0, auto shot off.
     */
    public final void resetDefaults() {
        values[0] = 1;
        values[1] = 1;
        values[2] = 1;
        values[3] = 0;
        values[4] = 0;
    }

    public final void setSoundOn(boolean enabled) {
        if (enabled) {
            values[0] = 1;
        } else {
            values[0] = 0;
        }
    }

    public final boolean isSoundOn() {

        if (values[0] == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setAutoShot(boolean enabled) {

        if (enabled) {
            values[4] = 1;
        } else {
            values[4] = 0;
        }
    }

    public final boolean isAutoShot() {

        if (values[4] == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setVibration(boolean enabled) {

        if (enabled) {
            values[1] = 1;
        } else {
            values[1] = 0;
        }
    }

    public final boolean isVibration() {

        if (values[1] == 1) {
            return true;
        } else {
            return false;
        }
    }

    public final void setBestStage(int stage) {
        values[2] = stage;
    }

    public final int getBestStage() {
        return values[2];
    }

    public final void setHighScore(int score) {
        values[3] = score;
    }

    public final int getHighScore() {
        return values[3];
    }

    /**
     * Every exception is swallowed, so a store that does not exist is not treated as an error.
     */
    public final void deleteStore() {

        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Closes a store left open by a failed load or save, so deleteStore can remove it.
     */
    private void closeStore(RecordStore store) {
        try {
            if (store != null)
                store.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * RecordStoreNotFoundException is a RecordStoreException, so a missing store returns 2 and
     * leaves values unchanged.
     */
    public final int load() {

        RecordStore store = null;
        int i = 0;
        String s = "";

        try {
            // Passing false opens the store without creating it.
            store = RecordStore.openRecordStore(storeName, false);
            byte data[] = store.getRecord(1);
            s = new String(data);
            store.closeRecordStore();

            // Each value is stored as a six-digit, zero-padded field.
            for (int j = 0; j < RECORD_COUNT; j++)
                values[j] = Integer.parseInt(s.substring(j * 6, (j * 6) + 6));

        } catch (RecordStoreNotOpenException e) {
            i = 1;
        } catch (RecordStoreException e) {
            i = 2;
            closeStore(store);
        }

        return i;
    }

    public final int save() {

        RecordStore store = null;
        // After the delete the store is recreated empty, so addRecord gives the new record id 1,
        // which is the id load reads.
        deleteStore();
        int i = 0;
        String s = "";

        // Pad each value with leading zeros to six characters.
        for (int j = 0; j < RECORD_COUNT; j++) {
            // For 42, "42" has length 2, so four zeros are added, giving "000042".
            for (int k = 6 - Integer.toString(values[j]).length(); k > 0; k--)
                s += "0";

            s = s + values[j];
        }

        byte[] data = s.getBytes();

        try {
            store = RecordStore.openRecordStore(storeName, true);

            // The setRecord branch covers a store that deleteStore could not remove.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();

        } catch (RecordStoreNotOpenException e) {
            // Failure codes are negative here, unlike load's positive ones.
            i = -1;
        } catch (RecordStoreException e) {
            i = -2;
            closeStore(store);
        }

        return i;
    }
}
