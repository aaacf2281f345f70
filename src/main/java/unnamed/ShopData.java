/*
 * Holds five persistent integer values in one record of a device record store, shared through a
 * single lazily created instance. The constructor sizes the array and loads it: it opens the store
 * and reads five ints from record 1, or on an empty store writes the zeroed array as the first
 * record. setValue changes one slot and immediately rewrites record 1, while getValue reads a slot
 * without touching storage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ShopData {
    private static RecordStore store = null;
    /**
     * Five slots indexed by tag. The Java default of zero is what an empty store starts with, and
     * what any slot missing from a short record keeps.
     */
    private int[] values;
    private static ShopData instance;
    private static String storeName = "HQXBGAMESHOP";
    
    /**
     * The array has to exist before load, which uses its length both to read and to write.
     */
    private ShopData() {
        values = new int[5];
        load();
    }
    
    public static ShopData getInstance() {
        if(instance==null) {
            instance = new ShopData();
        }
        return instance;
    }
    
    private void load() {
        String err = "";
        try {
            if(store == null) {
                store = RecordStore.openRecordStore(storeName,true);
            }
            // Zero records means nothing was saved yet; otherwise record 1, the ID given to the
            // first added record, is read.
            int records = store.getNumRecords();
            if(records > 0) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);
                    // Reads five big-endian ints, 20 bytes in all. A shorter record stops with an
                    // EOFException, leaving the later slots at zero.
                    for(int index=0;index<values.length;index++)
                        values[index] = dis.readInt();
                    dis.close();
                    bais.close();
                } catch (RecordStoreNotOpenException rsnoe) {
                    err += rsnoe.getMessage()+"\n";
                } catch (InvalidRecordIDException irie) {
                    err += irie.getMessage()+"\n";
                } catch (RecordStoreException rse) {
                    err += rse.getMessage()+"\n";
                } catch (IOException ioe) {
                    err += ioe.getMessage()+"\n";
                }
            } else {
                // Primeira vez em que estamos rodando o codigo
                save(true);
            }
        } catch (RecordStoreFullException rsfe) {
            err += rsfe.getMessage()+"\n";
        } catch (RecordStoreNotFoundException rsnfe) {
            err += rsnfe.getMessage()+"\n";
        } catch (RecordStoreException rse) {
            err += rse.getMessage()+"\n";
        } finally {
            if(!err.trim().equals(""))
                System.out.println("GAMECONFIG.java RMS : "+err);
        }
    }
    
    /**
     * Writes the array as consecutive ints. With init true it adds the first record, otherwise it
     * overwrites record 1, and errors are only logged.
     */
    private void save(boolean init) {
        String err = "";
        try{
            ByteArrayOutputStream  baos = new ByteArrayOutputStream ();
            DataOutputStream dos = new DataOutputStream(baos);
            
            for(int index=0;index<values.length;index++)
                dos.writeInt(values[index]);
            
            byte[] b = baos.toByteArray();
            if(init)
                store.addRecord(b,0,b.length);
            else
                store.setRecord(1,b,0,b.length);
            dos.close();
            baos.close();
        } catch (IOException ioe) {
            err += ioe.getMessage()+"\n";
        } catch (RecordStoreNotOpenException rsnoe) {
            err += rsnoe.getMessage()+"\n";
        } catch (RecordStoreFullException rsfe) {
            err += rsfe.getMessage()+"\n";
        } catch (RecordStoreException rse) {
            err += rse.getMessage()+"\n";
        } finally {
            if(!err.trim().equals(""))
                System.out.println("GAMECONFIG.java save : "+err);
        }
    }
    
    /**
     * An out-of-range tag is ignored without saving; a valid tag rewrites the whole record even
     * when the value is unchanged.
     */
    public final void setValue(int tag,int value) {
        if((tag >= 0) && (tag < values.length)) {
            values[tag] = value;
            save(false);
        }
    }
    
    public final int getValue(int tag) {
        // Returns 0 for a tag outside 0 to 4, so an invalid tag reads the same as a slot holding
        // zero.
        return (((tag >= 0) && (tag < values.length))?values[tag]:0);
    }
        
}
