/*
 * Keeps nine integer counters in one record of a MIDP RecordStore, shared through a single lazily
 * created instance. The constructor opens the store and either reads record 1 into the counters
 * or, on an empty store, adds the current all-zero counters as the first record. Each successful
 * incrementCounter call bumps one counter in memory and then overwrites record 1 with all nine
 * values. The read and write paths must keep the same field order, since the record is nine
 * consecutive big-endian ints with no header.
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

public final class GameConfig2
{
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares one set
     * of counters.
     */
    private static GameConfig2 instance;
    /**
     * The nine counters are held in memory and written to the record in numeric order, counter1
     * first.
     */
    private int counter1 = 0;
    private int counter2 = 0;
    private int counter3 = 0;
    private int counter4 = 0;
    private int counter5 = 0;
    private int counter6 = 0;
    private int counter7 = 0;
    private int counter8 = 0;
    private int counter9 = 0;
    private static String storeName = "HQXBGAMETASK";
    /**
     * Static handle that the constructor opens once and never closes, so saveRecords can write to
     * it later without reopening.
     */
    private static RecordStore recordStore = null;

    /**
     * Reads the configuration from RMS, or saves a default configuration
     * to RMS if the RecordStore has no records yet.
     */
    private GameConfig2()
    {
        String str = "";
        try
        {
            if (recordStore == null)
            {
                // Passing true creates the store if it does not exist yet, so a first run reaches
                // the empty-store branch instead of failing here.
                recordStore = RecordStore.openRecordStore(storeName, true);
            }

            int numRecords = recordStore.getNumRecords();
            if (numRecords > 0)
            {
                try
                {
                    // Read the first record
                    ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);

                    counter1 = dis.readInt();
                    counter2 = dis.readInt();
                    counter3 = dis.readInt();
                    counter4 = dis.readInt();
                    counter5 = dis.readInt();
                    counter6 = dis.readInt();
                    counter7 = dis.readInt();
                    counter8 = dis.readInt();
                    counter9 = dis.readInt();
                    
                    // Close
                    dis.close();
                    bais.close();
                }
                catch (RecordStoreNotOpenException e)
                {
                    // Errors are appended to str instead of being rethrown, so construction always
                    // finishes and the instance keeps whatever values were read before the
                    // failure.
                    str += e.getMessage() + "\n";
                }
                catch (InvalidRecordIDException e)
                {
                    str += e.getMessage() + "\n";
                }
                catch (RecordStoreException e)
                {
                    str += e.getMessage() + "\n";
                }
                catch (IOException e)
                {
                    str += e.getMessage() + "\n";
                }
            }
            else
            {
                // Seeds the empty store with nine zeros, so later saveRecords(false) calls have a
                // record 1 to overwrite.
                saveRecords(true);
            }
        }
        catch (RecordStoreFullException ex)
        {
            str += ex.getMessage() + "\n";
        }
        catch (RecordStoreNotFoundException ex)
        {
            str += ex.getMessage() + "\n";
        }
        catch (RecordStoreException ex)
        {
            str += ex.getMessage() + "\n";
        }
        finally
        {
            // Prints only when at least one exception message was collected.
            if (!str.trim().equals(""))
            {
                System.out.println("GAMECONFIG.java RMS : " + str);
            }
        }
    }

    public static GameConfig2 getInstance()
    {
        if (instance == null)
        {
            // Failures inside the constructor are only printed, so this call always returns an
            // instance.
            instance = new GameConfig2();
        }

        return instance;
    }

    /**
     * Save the contents of the Configuration Record Store.
     * If new record, then we need to create.
     * @param isNew true to add a new record, false to overwrite record 1
     */
    private void saveRecords(boolean isNew)
    {
        String str = "";
        try
        {
            // Prepare Output Stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Dump config

            dos.writeInt(counter1);
            dos.writeInt(counter2);
            dos.writeInt(counter3);
            dos.writeInt(counter4);
            dos.writeInt(counter5);
            dos.writeInt(counter6);
            dos.writeInt(counter7);
            dos.writeInt(counter8);
            dos.writeInt(counter9);

            // Nine ints at 4 bytes each make buf 36 bytes long, which matches the nine readInt
            // calls in the constructor.
            byte buf[] = baos.toByteArray();

            // Only the constructor passes true, once, when the store is empty; every other caller
            // overwrites record 1.
            if (isNew)
            {
                // Insert new record
                recordStore.addRecord(buf, 0, buf.length);
            }
            else
            {
                // Update old
                recordStore.setRecord(1, buf, 0, buf.length);
            }
            // Close
            dos.close();
            baos.close();
        }
        catch (IOException e)
        {
            str += e.getMessage() + "\n";
        }
        catch (RecordStoreNotOpenException e)
        {
            str += e.getMessage() + "\n";
        }
        catch (RecordStoreFullException e)
        {
            str += e.getMessage() + "\n";
        }
        catch (RecordStoreException e)
        {
            str += e.getMessage() + "\n";
        }
        finally
        {
            if (!str.trim().equals(""))
            {
                System.out.println("GAMECONFIG.java save : " + str);
            }
        }
    }

    /**
     * For type 1 to 9, increments the matching counter and saves immediately. For example,
     * incrementCounter(4, x) raises counter4 from 2 to 3 and rewrites all 36 bytes. Any other type
     * matches no case, so nothing changes and nothing is saved. A counter at Integer.MAX_VALUE
     * wraps to Integer.MIN_VALUE by Java int arithmetic.
     */
    public final void incrementCounter(int type, int b)
    {
        switch(type)
        {
            case 1:
                counter1++;
                saveRecords(false);
                break;
            case 2:
                counter2++;
                saveRecords(false);
                break;
            case 3:
                counter3++;
                saveRecords(false);
                break;
            case 4:
                counter4++;
                saveRecords(false);
                break;
            case 5:
                counter5++;
                saveRecords(false);
                break;
            case 6:
                counter6++;
                saveRecords(false);
                break;
            case 7:
                counter7++;
                saveRecords(false);
                break;
            case 8:
                counter8++;
                saveRecords(false);
                break;
            case 9:
                counter9++;
                saveRecords(false);
                break;
        }
    }

    /**
     * Uses the same numbering as incrementCounter. An unknown type returns 0, which cannot be told
     * apart from a counter that was never incremented.
     */
    public final int getCounter(int type)
    {
        switch(type)
        {
            case 1: return counter1;
            case 2: return counter2;
            case 3: return counter3;
            case 4: return counter4;
            case 5: return counter5;
            case 6: return counter6;
            case 7: return counter7;
            case 8: return counter8;
            case 9: return counter9;
            default: return 0;
        }
    }

    public final boolean hasProgress()
    {
        // True as soon as any single counter is nonzero. For example, after one
        // incrementCounter(9, x) on a fresh store, only counter9 is 1 and this returns true.
        if (counter1 != 0 || counter2 != 0 || counter3 != 0 || counter4 != 0 || counter5 != 0 || counter6 != 0 || counter7 != 0 || counter8 != 0 || counter9 != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Direct accessors that return the same values as getCounter(1) through getCounter(9), without
     * the switch.
     */
    public final int getCounter1()
    {
        return counter1;
    }

    public final int getCounter2()
    {
        return counter2;
    }

    public final int getCounter3()
    {
        return counter3;
    }

    public final int getCounter4()
    {
        return counter4;
    }

    public final int getCounter5()
    {
        return counter5;
    }

    public final int getCounter6()
    {
        return counter6;
    }

    public final int getCounter7()
    {
        return counter7;
    }

    public final int getCounter8()
    {
        return counter8;
    }

    public final int getCounter9()
    {
        return counter9;
    }
}
