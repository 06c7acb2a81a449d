/*
 * Loads scene scripts from packed data files and drives their script runners once per tick.
 * loadScene and loadGlobal both parse through readSceneBody, which fills shared temporary static
 * fields. Each loader copies what it needs into its own fields and then calls clearTempData, so
 * the two loaders must not interleave. step and checkSceneState then work on what parsing chose,
 * namely the update order and readyUnit. readText is a separate helper that returns a whole asset
 * file as UTF-8 text.
 */
package com.tc.gdx.towerdefense;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneLoader {
    /**
     * All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
     * two 2048-byte chunks still decodes correctly. An exception while reading returns null, while
     * one during the closes still returns the decoded text.
     */
    static String readText(String file) {
        InputStream ins = AssetLoader.openInput(file);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        byte buffer[] = new byte[2048];
        String text = null;
        try {
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            for (int count; (count = ins.read(buffer)) > 0; ) {
                dout.write(buffer, 0, count);
            }
            text = new String(bout.toByteArray(), "UTF-8");
            ins.close();
            dout.close();
            bout.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    static ScriptRunner[] sceneUnits;
    static ScriptRunner[] globalUnits;
    static byte[] sceneOrder;
    static byte[] globalOrder;
    static String dataTable[], globalNames[];
    static int valueTable[], globalValues[];
    static short[][] sceneGrid, globalGrid;
    static short[][] sceneLinks;
    static short[] sceneSpawns;
    static short[][] sceneRoutes;
    static ScriptRunner[] unitTemplates;
    static byte[] unitOrder;
    static String[] sceneLabels;
    static int[] labelValues;
    static short[][] sceneTable;
    /**
     * Index into sceneUnits of the unit checked by checkSceneState; -1 means the scene has none.
     */
    static int readyUnit = -1;
    static boolean needsReload = true;
    /**
     * selectedSlot is a position in sceneOrder, not a unit index. step runs units only while
     * activeIndex is -1.
     */
    static int selectedSlot = -1, activeIndex = -1;

    public static void clearScene() {
        clearTempData();
        sceneOrder = null;
        // A null sceneOrder makes step skip all unit updates.
        sceneUnits = null;
    }

    /**
     * The package entry is found by the map index as a decimal string (map 3 → "3"). If there is
     * no such entry, the method returns with sceneOrder null and readyUnit -1.
     */
    public static void loadScene(int mapIndex) throws IOException {
        // These are reset before the lookup, so a map with no package entry keeps no order or
        // ready unit from the previous map.
        needsReload = true;
        sceneOrder = null;
        readyUnit = -1;
        DataInputStream dis = DrawTools.openStream("scene/sPackage.dat");
        int i, j, len;
        if (PakLoader.seekEntry(dis, mapIndex + "") == -1) {
            dis.close();
            return;
        }
        // Link data is a byte count, then for each link a byte length and that many shorts. Both
        // counts are signed bytes, so each must be 0 to 127.
        byte linkCount = dis.readByte();
        sceneLinks = new short[linkCount][];
        for (i = 0; i < linkCount; i++) {
            len = dis.readByte();
            sceneLinks[i] = new short[len];
            for (j = 0; j < len; j++) // link points
                sceneLinks[i][j] = dis.readShort();
        }
        // Scene entries always carry all three optional sections, unlike global.dat, which flags
        // each one.
        readSceneBody(dis, true, true, true);
        sceneOrder = unitOrder;
        dataTable = sceneLabels;
        valueTable = labelValues;
        sceneGrid = sceneTable;
        // BattleManager receives the spawns and routes here, before clearTempData nulls them.
        BattleManager.loadLevelHeader(sceneSpawns);
        BattleManager.loadEnemyTypes(sceneRoutes);
        sceneUnits = unitTemplates;
        for (i = 0; i < sceneUnits.length; i++) {
            // Scene units are loaded with scope 0; loadGlobal uses 1.
            sceneUnits[i].scope = 0;
            sceneUnits[i].load();
        }
        dis.close();
        // Only the temporaries are dropped; the scene fields assigned above keep their own
        // references.
        clearTempData();
    }

    /**
     * Reads sections in a fixed order: optional spawns, optional routes, optional units, then
     * labels, values and the table, which are always present. Each count is a big-endian short
     * placed before its items.
     */
    private static void readSceneBody(DataInputStream dis, boolean hasSpawns, boolean hasRoutes, boolean hasUnits)
            throws IOException {
        int i, count;
        byte[] bytes;
        if (hasSpawns) {
            short spawnCount = dis.readShort();
            sceneSpawns = new short[spawnCount];
            for (i = 0; i < spawnCount; i++) {
                sceneSpawns[i] = dis.readShort();
            }
        }
        if (hasRoutes) {
            // 路线点个数
            short routeCount = dis.readShort();
            sceneRoutes = new short[routeCount][];
            for (i = 0; i < sceneRoutes.length; i++) {
                count = dis.readShort();
                sceneRoutes[i] = new short[count];
                for (int k = 0; k < sceneRoutes[i].length; k++) {
                    sceneRoutes[i][k] = dis.readShort();
                }
            }
        }
        // Unit indexes pass through strings and Byte.parseByte, so an ordered unit with an index
        // above 127 throws. For roles [0,1,2,3,1], readyUnit becomes 0 and unitOrder becomes
        // {1,3,4}.
        if (hasUnits) {
            short unitCount = dis.readShort();
            Vector order = new Vector();
            unitTemplates = new ScriptRunner[unitCount];
            for (i = 0; i < unitCount; i++) {
                unitTemplates[i] = new ScriptRunner();
                {
                    short len = dis.readShort();
                    unitTemplates[i].script = new short[len];
                    for (int k = 0; k < len; k++) {
                        unitTemplates[i].script[k] = dis.readShort();
                    }
                }
                {
                    short rows = dis.readShort();
                    short[][] lines = new short[rows][];
                    for (int k = 0; k < rows; k++) {
                        short len = dis.readShort();
                        lines[k] = new short[len];
                        for (int n = 0; n < len; n++) {
                            lines[k][n] = dis.readShort();
                        }
                    }
                    unitTemplates[i].setScript(lines);
                }
                // The first script value sets each unit's role. For 0 the unit becomes
                // readyUnit (the last such unit wins), for 1 or 3 it joins the update order,
                // and any other value gives neither.
                switch (unitTemplates[i].lookupInt(unitTemplates[i].script[0])) {
                    case 0:
                        readyUnit = i;
                        break;
                    case 1:
                    case 3:
                        order.addElement("" + i);
                        break;
                }
            }
            // If no unit qualifies, unitOrder is not assigned here. It is then null, since the
            // previous load's clearTempData nulled it.
            if (!order.isEmpty()) {
                unitOrder = new byte[order.size()];
                for (int k = 0; k < unitOrder.length; k++) {
                    unitOrder[k] = Byte.parseByte(order.elementAt(k).toString());
                }
            }
        }

        {
            short labelCount = dis.readShort();
            sceneLabels = new String[labelCount];
            for (i = 0; i < labelCount; i++) {
                // Each label is a short byte length followed by that many UTF-8 bytes. readFully
                // either reads all of them or throws EOFException.
                bytes = new byte[dis.readShort()];
                dis.readFully(bytes);
                sceneLabels[i] = new String(bytes, "UTF-8");
            }
        }
        {
            short valCount = dis.readShort();
            labelValues = new int[valCount];
            for (i = 0; i < valCount; i++) {
                labelValues[i] = dis.readInt();
            }
        }

        {
            short tabCount = dis.readShort();
            sceneTable = new short[tabCount][];
            for (i = 0; i < tabCount; i++) {
                short len = dis.readShort();
                sceneTable[i] = new short[len];
                for (int k = 0; k < len; k++) {
                    sceneTable[i][k] = dis.readShort();
                }
            }
        }
    }

    /**
     * eventFlags is also written by saveRecords, so clearing it here changes what the next save
     * stores.
     */
    public static void clearFlags() {
        for (int i = 0; i < ScriptEval.eventFlags.length; i++) {
            ScriptEval.eventFlags[i] = 0;
        }
    }

    /**
     * Called once per tick. While delayTicks is positive it only counts down. Otherwise, with no
     * active index, the first running unit in order runs alone; if none is running, all units
     * update in order. A scene with no update order runs nothing.
     */
    public static void step() {
        if (ScriptRunner.delayTicks > 0)
            --ScriptRunner.delayTicks;
        else {
            if (activeIndex == -1 && sceneOrder != null) {
                selectedSlot = -1;
                for (int i = 0; i < sceneOrder.length; i++) {
                    // sceneOrder holds unit indexes. With sceneOrder {1,3,4} and only unit 3
                    // running, selectedSlot becomes 1 and only unit 3 updates this tick.
                    if (sceneUnits[sceneOrder[i]].running) {
                        selectedSlot = i;
                        break;
                    }
                }
                if (selectedSlot == -1) {
                    for (int i = 0; i < sceneOrder.length; i++) {
                        sceneUnits[sceneOrder[i]].update();
                    }
                } else {
                    sceneUnits[sceneOrder[selectedSlot]].update();
                }
            }
        }
    }

    /**
     * Returns true when the scene has no ready unit. Otherwise it runs the ready unit's root nodes
     * and returns true only if root's second element evaluates to 2.
     */
    public static boolean checkSceneState() {
        if (readyUnit == -1)
            return true;
        ScriptRunner unitRunner = sceneUnits[readyUnit];
        unitRunner.runNodes(unitRunner.root);
        if (ScriptEval.getIntValue((String) unitRunner.root
                .elementAt(1)) == 2)
            return true;
        return false;
    }

    public static void loadGlobal() throws IOException {
        DataInputStream dis = DrawTools.openStream("scene/global.dat");
        // A null stream means there is no global data; all global fields stay as they were.
        if (dis == null) {
            return;
        }
        boolean hasSpawns, hasRoutes, hasUnits;
        // Each flag byte must be exactly 1 for its section to be read; any other value skips that
        // section.
        hasSpawns = dis.readByte() == 1;
        hasRoutes = dis.readByte() == 1;
        hasUnits = dis.readByte() == 1;
        readSceneBody(dis, hasSpawns, hasRoutes, hasUnits);
        // Labels and values are stored before the routes are resolved below, because resolution
        // looks names and values up in these arrays.
        globalNames = sceneLabels;
        globalValues = labelValues;
        globalGrid = sceneTable;
        if (hasSpawns) {
            GameController.initLevel(sceneSpawns);
        }
        if (hasRoutes) {
            int length = sceneRoutes.length;
            String[] keys = new String[length];
            short[] values = new short[length];
            // Every route must have at least two entries: the first resolves to text and the
            // second to a value, both against the global tables.
            for (int i = 0; i < length; i++) {
                keys[i] = ScriptEval.resolveText(sceneRoutes[i][0],
                        globalNames);
                values[i] = (short) ScriptEval.resolveValue(
                        sceneRoutes[i][1], globalNames, globalValues);
            }
        }
        if (hasUnits) {
            globalUnits = unitTemplates;
            for (int i = 0; i < globalUnits.length; i++) {
                // Scope 1 marks global units, in contrast to scene units, which load with scope 0.
                globalUnits[i].scope = 1;
                globalUnits[i].load();
            }
            // globalOrder is null when no global unit has role 1 or 3.
            globalOrder = unitOrder;
        }
        dis.close();
        clearTempData();
    }

    /**
     * Only the parse temporaries are nulled; sceneLinks and the scene and global fields stay
     * untouched.
     */
    private static void clearTempData() {
        sceneSpawns = null;
        sceneRoutes = null;
        unitTemplates = null;
        unitOrder = null;
        sceneLabels = null;
        labelValues = null;
        sceneTable = null;
    }

}
