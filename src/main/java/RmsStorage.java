import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

// File: RmsStorage.java
// Purpose: Small named files kept in one RMS record store, a record a file:
//          the file's name (UTF) and then its bytes.
public final class RmsStorage {
    private static final String STORE = "rmsFileSystem.bin";
    private static RecordStore store;
    // File name to record id.
    private static Hashtable records = new Hashtable();
    private String name;
    private ByteArrayOutputStream output;

    public RmsStorage(String name) {
        this.name = name;
    }

    public static final boolean exists() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(STORE)) {
                return true;
            }
        }
        return false;
    }

    // Creates the store, with the given RecordStore auth mode, and the files a first start reads:
    // sound and vibration on, and five empty save slots.
    public static final void create(String storeName, int authMode) throws Exception {
        store = RecordStore.openRecordStore(storeName, true, authMode, true);
        write("config.dat", new byte[]{1, 1, 0});
        for (int i = 1; i <= 5; i++) {
            write("reg" + i + ".dat", new byte[]{0});
        }
        store.closeRecordStore();
    }

    // Opens the store and reads which record holds which file.
    public static final void init() throws Exception {
        store = RecordStore.openRecordStore(STORE, false);
        records.clear();
        for (int id = 1; id < store.getNextRecordID(); id++) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            records.put(dis.readUTF(), new Integer(id));
        }
    }

    // Closes the store: what was written stays for the next start.
    public static final void commit() throws Exception {
        store.closeRecordStore();
    }

    private static void write(String fileName, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeUTF(fileName);
        dos.write(data);
        byte[] record = bytes.toByteArray();
        Integer id = (Integer) records.get(fileName);
        if (id == null) {
            records.put(fileName, new Integer(store.addRecord(record, 0, record.length)));
        } else {
            store.setRecord(id.intValue(), record, 0, record.length);
        }
    }

    // Starts a use of the file: nothing written to it yet.
    public final void open() {
        this.output = null;
    }

    public final DataInputStream openInput() throws Exception {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(((Integer) records.get(this.name)).intValue())));
        dis.readUTF();
        return dis;
    }

    // The file is written anew when it is closed.
    public final DataOutputStream openOutput() {
        this.output = new ByteArrayOutputStream();
        return new DataOutputStream(this.output);
    }

    public final void close() throws Exception {
        if (this.output != null) {
            write(this.name, this.output.toByteArray());
            this.output = null;
        }
    }
}
