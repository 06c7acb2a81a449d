/*
 * Saves and loads two files in libGDX local storage. One file holds the raw bytes of
 * PayPoint.stocks. The other holds a record of progress arrays from BattleManager, ScriptEval and
 * GameController. The record has no header and no lengths, so its layout follows the current array
 * sizes. The load methods fill the existing arrays in place, so those arrays must be allocated
 * before a load. Progress methods ignore every failure, while record methods print the stack trace
 * and return false.
 */
package com.tc.gdx.towerdefense;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public final class SaveManager {

    /**
     * Each table below has one row per slot, so this count sets the outer size of all four when
     * the class loads.
     */
    static byte slotCount = 2;
    static byte[][] pageBlocks = new byte[slotCount][4];
    static short[][] shortTable = new short[slotCount][];
    static byte[][] byteTable = new byte[slotCount][];
    static String[] nameTable = new String[slotCount];

    private static FileHandle openLocalRead(String filename) {
        return Gdx.files.local(filename);
    }

    static void loadProgress() {
        try {
            // A missing file throws here, and the empty catch leaves PayPoint.stocks as it was.
            InputStream inputstream = openLocalRead("td_ppdata").read();
            DataInputStream datainputstream = new DataInputStream(inputstream);
            // read fills at most stocks.length bytes and may fill fewer, so a short file updates
            // only the leading bytes.
            datainputstream.read(PayPoint.stocks);
            datainputstream.close();
        } catch (Exception exception) {
        }
    }

    private static OutputStream openLocalWrite(String filename) {
        // write(false) truncates instead of appending, so each save leaves exactly one copy of the
        // data in the file.
        return openLocalRead(filename).write(false);
    }

    public static void saveProgress() {
        try {
            OutputStream outputstream = openLocalWrite("td_ppdata");
            DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
            dataoutputstream.write(PayPoint.stocks);
            dataoutputstream.close();
        } catch (FileNotFoundException filenotfoundexception) {
        } catch (Exception exception) {
        }
    }

    /**
     * The write order and array lengths define the record format, and loadRecords must read in
     * exactly this order. With 3 bestStars entries, the first 12 bytes are those ints. Changing any
     * array length shifts every later field in existing files.
     */
    static boolean saveRecords() {
        try {
            OutputStream out = openLocalWrite("songgesgrecord");
            DataOutputStream dataOut = new DataOutputStream(out);
            for (int i = 0; i < BattleManager.bestStars.length; i++)
                dataOut.writeInt(BattleManager.bestStars[i]);
            for (int i = 0; i < BattleManager.rankUnlocked.length; i++)
                dataOut.writeBoolean(BattleManager.rankUnlocked[i]);
            for (int i = 0; i < BattleManager.rankSeen.length; i++)
                dataOut.writeBoolean(BattleManager.rankSeen[i]);
            for (int i = 0; i < ScriptEval.eventFlags.length; i++)
                dataOut.writeByte(ScriptEval.eventFlags[i]);
            for (int i = 0; i < GameController.levelUnlocked.length; i++)
                dataOut.writeBoolean(GameController.levelUnlocked[i]);
            for (int i = 0; i < BattleManager.itemCounts.length; i++)
                dataOut.writeInt(BattleManager.itemCounts[i]);
            // DataOutputStream adds no buffer of its own, so every byte has already reached
            // out before it is closed.
            out.close();
            dataOut.close();
            System.out.println("static boolean writeDB()");
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false on any exception. A file shorter than the arrays causes an EOFException
     * partway through, and by then the arrays read before that point have already been
     * overwritten.
     */
    static boolean loadRecords() {
        // Each readInt consumes 4 bytes and each readBoolean or readByte consumes 1, matching the
        // writes in saveRecords field for field.
        try (InputStream in = openLocalRead("songgesgrecord").read()) {
            DataInputStream dataIn = new DataInputStream(in);
            for (int i = 0; i < BattleManager.bestStars.length; i++)
                BattleManager.bestStars[i] = dataIn.readInt();
            for (int i = 0; i < BattleManager.rankUnlocked.length; i++)
                BattleManager.rankUnlocked[i] = dataIn.readBoolean();
            for (int i = 0; i < BattleManager.rankSeen.length; i++)
                BattleManager.rankSeen[i] = dataIn.readBoolean();
            for (int i = 0; i < ScriptEval.eventFlags.length; i++)
                ScriptEval.eventFlags[i] = dataIn.readByte();
            for (int i = 0; i < GameController.levelUnlocked.length; i++)
                GameController.levelUnlocked[i] = dataIn.readBoolean();
            for (int i = 0; i < BattleManager.itemCounts.length; i++)
                BattleManager.itemCounts[i] = dataIn.readInt();
            in.close();
            dataIn.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }
}
