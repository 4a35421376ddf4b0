/*
 * Saves and loads one byte array per named record store and reads whole resource files into
 * memory. Both store methods open the store with create enabled, so a missing store is made empty
 * instead of failing.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private static RecordStorage instance;

    public static RecordStorage getInstance(){
        if (instance == null){
            instance = new RecordStorage();
        }
        return instance;
    }

    public static boolean saveRecord(String recordName, byte[] data) {
        boolean result = false;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(recordName, true);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);

            // Every old record is deleted first, so the store holds only the record added below.
            while (enumeration.hasNextElement()) {
                rs.deleteRecord(enumeration.nextRecordId());
            }

            // setRecord writes the same bytes again under the id that addRecord returned.
            rs.setRecord(rs.addRecord(data, 0, data.length), data, 0, data.length);
            if (rs != null) {
                rs.closeRecordStore();
            }
            // True only when every step before it finished without an exception.
            result = true;
        } catch (RecordStoreException ex) {
            System.out.println(" save error1");
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(" save error1");
        }
        return result;
    }

    public static byte[] loadRecord(String recordName) {
        byte[] data = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, true);

            // Only the first enumerated record is returned; an empty store or any exception gives
            // null.
            if (enumeration.hasNextElement()) {
                data = rs.getRecord(enumeration.nextRecordId());
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    public final byte[] loadResource(String p_filename) {
        byte[] data = null;
        try {
            int resLength = 0;
            InputStream fis = getClass().getResourceAsStream(p_filename);
            System.gc();
            // The buffer size comes from available(), and a size of zero returns null; a missing
            // resource makes fis null, which is caught and also returns null.
            resLength = fis.available();
            if (resLength > 0) {
                data = new byte[resLength];
                fis.read(data);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        return data;
    }
}
