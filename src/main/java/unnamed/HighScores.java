/*
 * Keeps a persistent top-ten table of player names and scores in a single record of a device
 * record store. The one shared instance is built on the first getInstance call. Its constructor
 * opens the store and reads record 1 into ten name/score field pairs, or on an empty store writes
 * the default table as the first record. addScore inserts a score at its rank, pushes lower
 * entries down one place and drops the last, then rewrites record 1 through save. Each entry is
 * stored as one UTF string of the name, a bar and the score, ten strings in rank order.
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

/**
 * Final with a private constructor, so getInstance is the only way to obtain the table.
 */
public final class HighScores {
    /**
     * Name of the record store that holds the table; reading back what save wrote depends on using
     * this same name.
     */
    private String storeName = "HQXBGAMEREM_A";
    /**
     * Static, so a store opened by the first construction is reused; the constructor only opens it
     * while it is still null.
     */
    private static RecordStore store = null;
    
    // Campos que guardam as 10 posições mais altas
    private String name1 = "N/A";
    /**
     * Scores are kept as decimal strings: addScore parses them with Integer.parseInt to compare
     * and stores new ones with String.valueOf. Place 1 is the highest, and the defaults N/A and 0
     * fill unused places.
     */
    private String score1 = "0";
    private String name2 = "N/A";
    private String score2 = "0";
    private String name3 = "N/A";
    private String score3 = "0";
    private String name4 = "N/A";
    private String score4 = "0";
    private String name5 = "N/A";
    private String score5 = "0";
    private String name6 = "N/A";
    private String score6 = "0";
    private String name7 = "N/A";
    private String score7 = "0";
    private String name8 = "N/A";
    private String score8 = "0";
    private String name9 = "N/A";
    private String score9 = "0";
    private String name10 = "N/A";
    private String score10 = "0";
    
    /**
     * Lazily created by getInstance; holds the one table that all callers share.
     */
    private static HighScores instance;
    
    /** Creates a new instance of HighScores */
    private HighScores() {
        // Collects the message of every caught exception so they are printed together, once, in
        // the finally block.
        String err = "";
        try {
            if(store == null) {
                // The second argument true creates the store when it does not exist yet, so a
                // first run finds zero records rather than failing.
                store = RecordStore.openRecordStore(storeName,true);
            }
            // Zero records means the table was never saved, and save(true) then adds the defaults
            // as a new record, which becomes record 1 for later setRecord calls. Any other count
            // is taken to mean record 1 holds the table.
            int records = store.getNumRecords();
            if(records > 0) {
                try {
                    // Record IDs in a record store start at 1, so record 1 is the one added by the
                    // first save(true).
                    ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream dis = new DataInputStream(bais);
                    // Each string is split at its last bar: the text before it is the name and the
                    // text after it is the score, so a name that itself contains a bar still
                    // splits correctly. For example "Ana|120" gives name1 "Ana" and score1 "120".
                    String fav = dis.readUTF();
                    name1 = fav.substring(0,fav.lastIndexOf("|"));
                    score1 = fav.substring(fav.lastIndexOf("|")+1);
                    // If the record holds fewer than ten strings, readUTF ends with an
                    // EOFException, caught below as an IOException. The places already read keep
                    // their stored values and the rest keep their defaults.
                    fav = dis.readUTF();
                    name2 = fav.substring(0,fav.lastIndexOf("|"));
                    score2 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name3 = fav.substring(0,fav.lastIndexOf("|"));
                    score3 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name4 = fav.substring(0,fav.lastIndexOf("|"));
                    score4 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name5 = fav.substring(0,fav.lastIndexOf("|"));
                    score5 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name6 = fav.substring(0,fav.lastIndexOf("|"));
                    score6 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name7 = fav.substring(0,fav.lastIndexOf("|"));
                    score7 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name8 = fav.substring(0,fav.lastIndexOf("|"));
                    score8 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name9 = fav.substring(0,fav.lastIndexOf("|"));
                    score9 = fav.substring(fav.lastIndexOf("|")+1);
                    fav = dis.readUTF();
                    name10 = fav.substring(0,fav.lastIndexOf("|"));
                    score10 = fav.substring(fav.lastIndexOf("|")+1);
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
            // Failures opening the store land here; the table then keeps its defaults in memory
            // and store stays null.
            err += rsfe.getMessage()+"\n";
        } catch (RecordStoreNotFoundException rsnfe) {
            err += rsnfe.getMessage()+"\n";
        } catch (RecordStoreException rse) {
            err += rse.getMessage()+"\n";
        } finally {
            // Prints only when some exception added text; a null getMessage still appends the word
            // null and so still prints.
            if(!err.trim().equals("")) {
                System.out.println("GAMECONFIG.java RMS : "+err);
            }
        }
    }
    
    /**
     * Creates the table on the first call, loading it from storage; later calls return the same
     * object.
     */
    public static HighScores getInstance() {
        if(instance == null) {
            instance = new HighScores();
        }
        return instance;
    }
    
    /**
     * Walks the ten places from the top. Until the new score has been placed, each place is tested
     * with a strict greater-than, so a score equal to an existing one goes below it. Once placed,
     * oldPlayerNext and oldScoreNext carry the entry it pushed out, each later place takes the
     * carried entry and hands its own one further down, and place 10's old entry is discarded.
     * Example: scores 100, 80, 50 and addScore(p, 90): 90 is not above 100, takes place 2, 80
     * moves to 3, 50 to 4. A score not above place 10 changes nothing, but save still rewrites the
     * record.
     */
    public final void addScore(String player,int score) {
        // Vamos primeiro descobrir se o score atingido deve
        // entrar no placar das 10 melhores posicoes
        String oldPlayerNext = "";
        // An empty oldPlayerNext means the new score has not been placed yet; after placement it
        // holds the displaced name.
        String oldScoreNext  = "";
        if(score > Integer.parseInt(score1)) {
            oldPlayerNext = name1;
            oldScoreNext  = score1;
            name1 = player;
            score1 = String.valueOf(score);
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name2;
            oldScoreNext  = score2;
            name2 = ant;
            score2 = antscore;
        } else {
            // Not placed yet, so this is the next place the score can take.
            if(score > Integer.parseInt(score2) ) {
                oldPlayerNext = name2;
                oldScoreNext  = score2;
                name2  = player;
                score2 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name3;
            oldScoreNext  = score3;
            name3 = ant;
            score3 = antscore;
        } else {
            if(score > Integer.parseInt(score3) ) {
                oldPlayerNext = name3;
                oldScoreNext  = score3;
                name3  = player;
                score3 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name4;
            oldScoreNext  = score4;
            name4 = ant;
            score4 = antscore;
        } else {
            if(score > Integer.parseInt(score4) ) {
                oldPlayerNext = name4;
                oldScoreNext  = score4;
                name4  = player;
                score4 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name5;
            oldScoreNext  = score5;
            name5 = ant;
            score5 = antscore;
        } else {
            if(score > Integer.parseInt(score5) ) {
                oldPlayerNext = name5;
                oldScoreNext  = score5;
                name5  = player;
                score5 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name6;
            oldScoreNext  = score6;
            name6 = ant;
            score6 = antscore;
        } else {
            if(score > Integer.parseInt(score6) ) {
                oldPlayerNext = name6;
                oldScoreNext  = score6;
                name6  = player;
                score6 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name7;
            oldScoreNext  = score7;
            name7 = ant;
            score7 = antscore;
        } else {
            if(score > Integer.parseInt(score7) ) {
                oldPlayerNext = name7;
                oldScoreNext  = score7;
                name7  = player;
                score7 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name8;
            oldScoreNext  = score8;
            name8 = ant;
            score8 = antscore;
        } else {
            if(score > Integer.parseInt(score8) ) {
                oldPlayerNext = name8;
                oldScoreNext  = score8;
                name8  = player;
                score8 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            String ant = oldPlayerNext;
            String antscore = oldScoreNext;
            oldPlayerNext = name9;
            oldScoreNext  = score9;
            name9 = ant;
            score9 = antscore;
        } else {
            if(score > Integer.parseInt(score9) ) {
                oldPlayerNext = name9;
                oldScoreNext  = score9;
                name9  = player;
                score9 = String.valueOf(score);
            }
        }
        if(!oldPlayerNext.equals("")) {
            // O score atual deslocou a posicao imediatamente abaixo
            name10 = oldPlayerNext;
            score10  = oldScoreNext;
        } else {
            if(score > Integer.parseInt(score10) ) {
                name10  = player;
                score10 = String.valueOf(score);
            }
        }
        // Realizando a chamada para persistir os dados
        save(false);
    }
    
    /**
     * Serializes all ten places as name|score UTF strings, in rank order, and writes them to the
     * store. With init true it adds a new record, which happens only when the store is empty;
     * otherwise it overwrites record 1. Errors are logged, not thrown, so callers cannot tell
     * whether the write succeeded.
     */
    private void save(boolean init) {
        String err = "";
        try{
            ByteArrayOutputStream  baos = new ByteArrayOutputStream ();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(name1+"|"+score1);
            dos.writeUTF(name2+"|"+score2);
            dos.writeUTF(name3+"|"+score3);
            dos.writeUTF(name4+"|"+score4);
            dos.writeUTF(name5+"|"+score5);
            dos.writeUTF(name6+"|"+score6);
            dos.writeUTF(name7+"|"+score7);
            dos.writeUTF(name8+"|"+score8);
            dos.writeUTF(name9+"|"+score9);
            dos.writeUTF(name10+"|"+score10);
            byte[] b = baos.toByteArray();
            // Store is still null if opening failed in the constructor; this reports that through
            // the same logging path as the other store errors.
            if(store == null)
                throw new RecordStoreNotOpenException(storeName);
            // A second addRecord would create a record 2 that is never read, so init must be true
            // only for the very first write.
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
        // Logs the table after every save attempt, successful or not.
        System.out.println(this);
    }

    /**
     * Returns the decimal score string of place 1, the highest; getScore2 to getScore10 follow in
     * rank order.
     */
    public final String getScore1() {
        return this.score1;
    }

    public final String getScore2() {
        return this.score2;
    }

    public final String getScore3() {
        return this.score3;
    }

    public final String getScore4() {
        return this.score4;
    }

    public final String getScore5() {
        return this.score5;
    }

    public final String getScore6() {
        return this.score6;
    }
    public final String getScore7() {
        return this.score7;
    }
    public final String getScore8() {
        return this.score8;
    }
    public final String getScore9() {
        return this.score9;
    }
    public final String getScore10() {
        return this.score10;
    }
    
    
    /**
     * One line per place, with name and score separated by a space, covering places 1 to 5.
     */
    public final String toString() {
        return name1+" "+score1+"\n"+name2+" "+score2+"\n"+name3+" "+score3+"\n"+name4+" "+score4+"\n"+name5+" "+score5;
    }
    
}
