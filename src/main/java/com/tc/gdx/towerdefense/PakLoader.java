/*
 * Reads the game's big-endian binary data packs into static tables. A pack starts with a header
 * that readPakHeader parses into the shared entryNames and entryOffsets, followed by the entry
 * bodies back to back. Because a DataInputStream only moves forward, each loader reads the header
 * first from the start of the stream and then handles the entries in file order, skipping any it
 * does not want. Sprite and effect packs decode each entry into clip, frame and motion tables
 * indexed by the entry's numeric name, while the db pack sends each named entry to a record reader
 * that fills tables here and in GameController.
 */
package com.tc.gdx.towerdefense;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class PakLoader {
	static byte[][][] spriteClips; //sprite clip数据库
	static byte[][][] spriteFrames; //sprite frame数据库
	static byte[][][][] spriteMotions; //sprite motion数据库
	static byte[][][] effectClips; //effect clip数据库
	static byte[][][] effectFrames; //effect frame数据库
	static byte[][][][] effectMotions; //effect motion数据库
	/**
	 * One row per enemy record, with nine int columns filled by readEnemyData.
	 */
	static int[][] enemyStats;
	static short[][] unlockTowerParams;
	static short[] unlockTowerCosts;
	/**
	 * Shared scratch state holding the names from the last pack header read by readPakHeader; the
	 * load methods set it back to null when they finish.
	 */
	static String[] entryNames;
	/**
	 * Cumulative end offsets measured from the first byte after the header: entry i spans from
	 * entryOffsets[i - 1] (or 0 for the first entry) up to entryOffsets[i]. For example, offsets
	 * {40, 100, 160} put entry 1 at 40 with a length of 60.
	 */
	static int[] entryOffsets;
	static Coin[] dropTable;
	/**
	 * A fixed table of 47 rows of five shorts each, set when the class loads rather than read from
	 * a pack.
	 */
	static short[][] spriteRects = { { 0, 0, 60, 60, 0 },
			{ 310, 350, 200, 85, 0 },
			{ 745, 0, 60, 60, 0 },
			{ 18, 185, 84, 83, 10 },
			{ 710, 185, 84, 83, 10 },
			{ 235, 245, 304, 205, 2 },
			{ 278, 235, 224, 180, 0 },
			{ 730, 428, 60, 50, 0 },
			{ 689, 2, 35, 35, 0 },
			{ 692, 43, 35, 35, 0 },
			{ 18, 185, 84, 83, 10 },
			{ 710, 185, 84, 83, 10 },
			{ 0, 0, 60, 60, 0 },
			{ 745, 0, 50, 50, 0 },
			{ 340, 260, 118, 46, 0 },
			{ 228, 270, 150, 40, 0 },
			{ 18, 185, 84, 83, 0 },
			{ 710, 185, 84, 83, 0 },
			{ 430, 0, 50, 50, 0 },
			{ 128, 80, 224, 180, 0 },
			{ 0, 0, 50, 50, 0 },
			{ 720, 72, 55, 55, 0 },
			{ 762, 79, 35, 35, 0 },
			{ 0, 0, 50, 50, 0 },
			{ 18, 185, 84, 83, 0 },
			{ 710, 185, 84, 83, 0 },
			{ 709, 283, 89, 58, 0 },
			{ 709, 347, 89, 60, 0 },
			{ 725, 420, 50, 50, 0 },
			{ 585, 420, 50, 50, 0 },
			{ 655, 420, 50, 50, 0 },
			{ 0, 0, 60, 120, 0 },
			{ 0, 0, 50, 50, 0 },
			{ 755, 0, 55, 55, 0 },
			{ 0, 430, 100, 40, 0 },
			{ 700, 430, 100, 40, 0 },
			{ 0, 0, 50, 50, 0 },
			{ 0, 430, 115, 50, 0 },
			{ 190, 437, 65, 65, 0 },
			{ 250, 437, 65, 65, 0 },
			{ 310, 437, 65, 65, 0 },
			{ 370, 437, 65, 65, 0 },
			{ 430, 437, 65, 65, 0 },
			{ 490, 437, 65, 65, 0 },
			{ 278, 400, 400, 100, 0 },
			{ 0, 0, 50, 50, 0 },
			{ 0, 0, 50, 50, 0 } };

	/**
	 * Must be called with the stream at the start of the pack, and leaves the stream at the first
	 * byte of entry data, which is the zero point of entryOffsets.
	 */
	private static int readPakHeader(DataInputStream is) throws IOException {
		char magic = (char) is.readShort(); // MAGIC NUMBER
		if (magic == 'A') {
			int count = is.readShort(); // COUNT
			entryNames = new String[count];
			entryOffsets = new int[count];
			for (int i = 0; i < count; i++) {
				// The name length is a single unsigned byte from read(), so each name is at most
				// 255 bytes.
				byte[] data = new byte[is.read()];
				is.readFully(data);
				entryNames[i] = new String(data, "UTF-8");
			}
			for (int j = 0; j < count; j++) {
				entryOffsets[j] = is.readInt();
			}
			return count;
		}
		// On a magic mismatch the method returns -1 without touching entryNames or entryOffsets.
		System.out.println("file format error");
		return -1;

	}

	/**
	 * Returns the entry's length in bytes and leaves the stream at the entry's first byte, or
	 * returns -1 if the name is absent or any read fails. The stream must be at the start of the
	 * pack.
	 */
	public static int seekEntry(DataInputStream is, String filename) {
		try {
			int length = readPakHeader(is);
			int i;
			for (i = 0; i < entryNames.length; i++) {
				if (entryNames[i].equals(filename))
					break;
			}
			// Falling off the end of the search means there was no exact name match.
			i = (i == entryNames.length ? -1 : i);
			if (i == -1)
				length = -1;
			else {
				int offset = (i == 0) ? 0 : entryOffsets[i - 1];
				length = entryOffsets[i] - offset;
				// The stream sits at the start of entry data after the header, so skipping the
				// start offset lands on the entry.
				DrawTools.skipFully(is, offset);
			}
			return length;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Parses every name as an integer and returns the largest plus one, with a floor of 1 because
	 * max starts at 0. For example, {"3", "7", "1"} gives 8, and an empty array gives 1. A name
	 * that is not numeric throws NumberFormatException.
	 */
	static int maxIndexPlusOne(String[] names) {
		int max = 0;
		for (int i = 0; i < names.length; i++) {
			int index = Integer.parseInt(names[i]);
			if (index > max)
				max = index;
		}
		return max + 1;
	}

	static void loadSprites() {
		DataInputStream is = DrawTools.openStream("data/sprite.pak");
		try {
			readPakHeader(is);
			// The arrays are sized from the first pack read only, so on a later call entries whose
			// ids are at or beyond that size are not matched and are left out.
			if (spriteClips == null) { // 为了避免重复加载
				int size = maxIndexPlusOne(entryNames);
				spriteClips = new byte[size][][];
				spriteFrames = new byte[size][][];
				spriteMotions = new byte[size][][][];
			}

			String[] names = new String[spriteClips.length];
			for (int i = 0; i < names.length; i++)
				names[i] = i + "";
			// idx holds the header positions of entries whose numeric name falls in 0..size-1, in
			// ascending file order, so the forward-only skip below never needs to go back.
			int[] idx = matchIndices(entryNames, names);

			int offset = 0;
			for (int i = 0; i < idx.length; i++) {
				int j = idx[i];
				int spriteId = Integer.parseInt(entryNames[j]);
				// Skips the gap between the end of the last entry read and this entry's start. For
				// example, with offsets {100, 250, 400} and only positions 0 and 2 wanted, the
				// first gap is 0, and after entry 0 the offset is 100, so the gap before position
				// 2 is 250 - 100 = 150.
				int len = (j == 0 ? 0 : entryOffsets[j - 1]) - offset;
				DrawTools.skipFully(is, len);

				Object[] data = readEntryData(is);
				spriteClips[spriteId] = (byte[][]) data[0];
				spriteFrames[spriteId] = (byte[][]) data[1];
				spriteMotions[spriteId] = (byte[][][]) data[2];
				// This relies on readEntryData having consumed exactly the entry's bytes, so that
				// the stream now sits at the entry's end offset.
				offset = entryOffsets[j];
			}

			is.close();

		} catch (Exception e) {
			System.out.println("read sprite.pak error!!!!!");
			e.printStackTrace();
		}
		// Runs even after an error, so no header state is left over for the next pack.
		entryNames = null;
		entryOffsets = null;
	}

	/**
	 * Returns the header positions whose names equal one of the ids when both are compared as
	 * integers, so "07" matches "7". The result is sorted ascending into file order. A name that
	 * matches several ids appears once per match.
	 */
	private static int[] matchIndices(String[] names, String[] ids) {
		Vector matches = new Vector();
		for (int i = 0; i < ids.length; i++) {
			for (int j = 0; j < names.length; j++) {
				if (Integer.parseInt(names[j]) == Integer.parseInt(ids[i])) {
					matches.addElement("" + j);
				}
			}
		}
		int[] ret = new int[matches.size()];
		for (int k = 0; k < ret.length; k++) {
			ret[k] = Integer.parseInt(matches.elementAt(k).toString());
		}
		// Exchange sort into ascending header order. The xor swap only runs for two distinct
		// positions i < j, so a value is never xored with itself.
		for (int i = 0; i < ret.length; i++) {
			for (int j = i + 1; j < ret.length; j++) {
				if (ret[i] > ret[j]) {
					ret[i] = ret[i] ^ ret[j];
					ret[j] = ret[i] ^ ret[j];
					ret[i] = ret[i] ^ ret[j];
				}
			}
		}
		return ret;
	}

	/**
	 * Reads a standalone file, not a pack: a row byte and a column byte, then rows × cols shorts
	 * in row-major order. It returns null if the file cannot be opened or an IOException occurs.
	 */
	static short[][] loadShortGrid(String fileName) {
		DataInputStream is = DrawTools.openStream(fileName);
		if (is == null)
			return null;
		try {
			// The dimensions are signed bytes, so each holds at most 127.
			byte rows = is.readByte();
			byte cols = is.readByte();
			short[][] map = new short[rows][cols];
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					map[i][j] = is.readShort();
				}
			}
			is.close();
			return map;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Seeks a named entry in a pack, then reads a short row count and, for each row, a byte length
	 * followed by that many shorts. The rows can have different lengths.
	 */
	static short[][] loadShortJagged(String fileName, String entryName) {
		DataInputStream is = DrawTools.openStream(fileName);
		if (is == null)
			return null;
		if (PakLoader.seekEntry(is, entryName) == -1) {
			try {
				is.close();
			} catch (IOException e) {
			}
			return null;
		}
		short[][] map = null;
		try {
			short rows = is.readShort();
			map = new short[rows][];
			for (int i = 0; i < rows; i++) {
				byte rowLength = is.readByte();
				map[i] = new short[rowLength];
				for (int j = 0; j < rowLength; j++) {
					map[i][j] = is.readShort();
				}
			}
			is.close();
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		}
	}

	static void loadEffects() {
		DataInputStream is = DrawTools.openStream("data/effect.pak");
		try {
			readPakHeader(is);

			if (effectClips == null) { // 为了避免重复加载
				int size = maxIndexPlusOne(entryNames);
				effectClips = new byte[size][][];
				effectFrames = new byte[size][][];
				effectMotions = new byte[size][][][];
			}
			// Unlike loadSprites, entries are read back to back in header order with no skipping,
			// so every entry must be an effect with a numeric name whose data readEntryData
			// consumes exactly.
			for (int i = 0; i < entryNames.length; i++) {
				Object[] data = readEntryData(is);
				int effectId = Integer.parseInt(entryNames[i]);
				effectClips[effectId] = (byte[][]) data[0];
				effectFrames[effectId] = (byte[][]) data[1];
				effectMotions[effectId] = (byte[][][]) data[2];
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Data loadEffData() error!");
		}
		entryNames = null;
		entryOffsets = null;
	}

	/**
	 * An entry holds sectionCount sections, each tagged with a 2-byte char. The result slots are 0 clip, 1
	 * frame, 2 motion and 3 object clip. A slot whose tag is absent stays null, and a repeated tag
	 * replaces the earlier one.
	 */
	private static Object[] readEntryData(DataInputStream is) throws IOException {
		byte sectionCount = is.readByte();
		char type;
		Object[] data = new Object[4];
		for (int j = 0; j < sectionCount; j++) {
			// The tag is a two-byte char. An unmatched tag reads no section body, so the bytes
			// that follow are taken as the next tag.
			type = is.readChar();
			switch (type) {
			case TYPE_CLIP:
				data[0] = readClipData(is);
				break;
			case TYPE_FRAME:
				data[1] = readFrameData(is);
				break;
			case TYPE_MOTION:
				data[2] = readMotionData(is);
				break;
			case TYPE_OBJECT_CLIP:
				data[3] = readClipData(is);
				break;
			}
		}
		return data;
	}

	static void loadDb() {
		System.out.println("load db");
		DataInputStream is = DrawTools.openStream("data/db.pak");
		try {
			readPakHeader(is);
			// Entries are handled in header order without seeking, so each reader must consume
			// exactly its entry's bytes to keep the stream aligned with the next entry.
			for (int i = 0; i < entryNames.length; i++) {
				if (entryNames[i].equals("unlockTower")) {
					try {
						// Each unlockTower record holds a slot byte, a UTF-8 list of shorts
						// separated by commas with a short length prefix, and a short cost.
						short count = is.readShort();
						unlockTowerParams = new short[count][];
						unlockTowerCosts = new short[count];
						for (int j = 0; j < unlockTowerParams.length; j++) {
							byte slot = is.readByte();
							byte[] data = new byte[is.readShort()];
							is.readFully(data);
							// The index byte read from the file selects the slot, not the loop
							// counter. Indices must therefore be below count, and a slot that no
							// record names stays null.
							unlockTowerParams[slot] = ScriptEval.parseShorts(new String(data, "UTF-8"), ",");
							unlockTowerCosts[slot] = is.readShort();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (entryNames[i].equals("deck")) {
					readDeckData(is);
				} else if (entryNames[i].equals("drop")) {
					readDropData(is);
				} else if (entryNames[i].equals("buff")) {
					readBuffData(is);
				} else if (entryNames[i].equals("tower")) {
					readTowerData(is);
				} else if (entryNames[i].equals("bullet")) {
					readBulletData(is);
				} else if (entryNames[i].equals("enemyTD")) {
					readEnemyData(is);
				} else if (entryNames[i].equals("enemyTrials") ||
						entryNames[i].equals("trialsRankInfo") ||
						entryNames[i].equals("endLessEmyData") ||
						entryNames[i].equals("rankInfo")) {
					// these entries are not read here, only skipped by their length
					DrawTools.skipFully(is, entryOffsets[i] - (i == 0 ? 0 : entryOffsets[i - 1]));
				} else {
					int offset = (i == 0) ? 0 : entryOffsets[i - 1];
					int len = entryOffsets[i] - offset;
					DrawTools.skipFully(is, len);
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		entryNames = null;
		entryOffsets = null;
	}

	/**
	 * A flag byte picks the clip width: 0 means 4 bytes per clip and any other value means 8. A
	 * short count follows, then count × width bytes. On failure it returns null or a partly filled
	 * table.
	 */
	private static byte[][] readClipData(DataInputStream is) {
		byte[][] map = null;
		try {
			byte clipSize = is.readByte();
			clipSize = (clipSize == 0 ? (byte) 4 : (byte) 8);
			short count = is.readShort();
			map = new byte[count][clipSize];
			for (int i = 0; i < count; i++) {
				for (int j = 0; j < clipSize; j++) {
					map[i][j] = is.readByte();
				}
			}
		} catch (Exception e) {
			System.out.println("read ClipData error!");
			e.printStackTrace();
		}
		return map;
	}

	private static byte[][] readFrameData(DataInputStream is) {
		byte[][] map = null;
		try {
			// The frame count and each per-frame length are signed bytes, so both stay below 128.
			int count = is.readByte();
			map = new byte[count][];

			for (int i = 0; i < count; i++) {
				int length = is.readByte();
				// The stored count means 4 leading bytes plus (length - 4) groups of 5 bytes. For
				// example, length = 6 gives 4 + 2 * 5 = 14 bytes, and length = 4 gives 4 bytes.
				length = 4 + (length - 4) * 5;
				map[i] = new byte[length];
				for (int j = 0; j < length; j++) {
					map[i][j] = is.readByte();
				}
			}

		} catch (Exception e) {
			System.out.println("read frameData error!");
			e.printStackTrace();
		}
		return map;
	}

	private static byte[][][] readMotionData(DataInputStream is) {
		byte[][][] map = null;
		try {
			// Motion records follow the count: a motion id byte, a step count byte, then the step
			// bytes.
			int count = is.readByte();
			// There are always 20 slots, indexed by the stored motion id, so ids must be 0..19.
			// Ids not present in the entry stay null. Each motion is stepCount steps of 7 bytes.
			map = new byte[20][][];
			for (int i = 0; i < count; i++) {
				int motionId = is.readByte();
				int stepCount = is.readByte();
				map[motionId] = new byte[stepCount][7];
				for (int j = 0; j < stepCount; j++) {
					for (int l = 0; l < 7; l++) {
						map[motionId][j][l] = is.readByte();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("read motionData error!");
			e.printStackTrace();
		}
		return map;
	}

	private static void readDeckData(DataInputStream is) {
		try {
			// Each deck record holds an hp short, a reward short, a UTF-8 list of byte type ids
			// with a short length prefix, and a spawn chance byte.
			GameController.deckTypes = new Spawner[is.readShort()];
			for (short i = 0; i < GameController.deckTypes.length; i++) {
				GameController.deckTypes[i] = new Spawner();
				GameController.deckTypes[i].hp = is.readShort();
				GameController.deckTypes[i].reward = is.readShort();
				byte[] typeIdBytes = new byte[is.readShort()];
				is.readFully(typeIdBytes);
				GameController.deckTypes[i].typeIds = ScriptEval.parseBytes(new String(typeIdBytes, "UTF-8"), ",");
				GameController.deckTypes[i].spawnChance = is.readByte();
			}
		} catch (Exception e) {
			System.out.println("initDeckData data error!");
			e.printStackTrace();
		}
	}

	private static void readBuffData(DataInputStream is) {
		try {
			GameController.buffData = new short[is.readShort()][];
			for (short i = 0; i < GameController.buffData.length; i++) {
				GameController.buffData[i] = new short[4];
				// The buff name is read only to move past it and is then discarded.
				byte[] buffName = new byte[is.readShort()];
				is.readFully(buffName);
				// The file stores the byte field before the three shorts, but the byte goes into
				// column 3 and the shorts into columns 0 to 2.
				GameController.buffData[i][3] = is.readByte();
				GameController.buffData[i][0] = is.readShort();
				GameController.buffData[i][1] = is.readShort();
				GameController.buffData[i][2] = is.readShort();
			}
		} catch (Exception e) {
			System.out.println("initBuffData data error!");
			return;
		}
	}

	private static void readBulletData(DataInputStream is) {
		try {
			GameController.bulletTypes = new Bullet[is.readShort()];
			for (short i = 0; i < GameController.bulletTypes.length; i++) {
				GameController.bulletTypes[i] = new Bullet();
				// A bullet's type is its position in the table, not a value read from the file.
				GameController.bulletTypes[i].bulletType = i;
				byte[] labelBytes = new byte[is.readShort()];
				is.readFully(labelBytes);
				GameController.bulletTypes[i].label = new String(labelBytes, "UTF-8");
				GameController.bulletTypes[i].speed = is.readShort();
				GameController.bulletTypes[i].behavior = is.readByte();
				GameController.bulletTypes[i].imageIndex = is.readByte();
				GameController.bulletTypes[i].range = is.readShort();
			}
		} catch (Exception e) {
			System.out.println("initBulletData data error!");
			return;
		}
	}

	private static void readTowerData(DataInputStream is) {
		try {
			GameController.towerTypes = new Tower[is.readShort()];
			for (int i = 0; i < GameController.towerTypes.length; i++) {
				GameController.towerTypes[i] = new Tower();
				// The slot is the record's position in the table.
				GameController.towerTypes[i].slot = i;

				byte[] nameBytes = new byte[is.readShort()];
				is.readFully(nameBytes);
				GameController.towerTypes[i].name = new String(nameBytes, "UTF-8");
				byte[] subtitleBytes = new byte[is.readShort()];
				is.readFully(subtitleBytes);
				GameController.towerTypes[i].subtitle = new String(subtitleBytes, "UTF-8");
				GameController.towerTypes[i].kind = is.readByte();
				GameController.towerTypes[i].cost = is.readShort();
				GameController.towerTypes[i].damage = is.readShort();
				GameController.towerTypes[i].moveType = is.readByte();
				GameController.towerTypes[i].variant = is.readByte();
				GameController.towerTypes[i].tier = is.readByte();
				GameController.towerTypes[i].range = is.readShort();
				GameController.towerTypes[i].cooldown = is.readShort();
				GameController.towerTypes[i].upgradeType = is.readShort();
				GameController.towerTypes[i].sellPrice = is.readShort();
				GameController.towerTypes[i].typeId = is.readShort();
				GameController.towerTypes[i].hpBonus = is.readByte();

				byte[] layoutBytes = new byte[is.readShort()];
				is.readFully(layoutBytes);
				// The icon cell field must hold at least two comma-separated byte values.
				String[] layout = ScriptEval.split(new String(layoutBytes, "UTF-8"), ",");
				GameController.towerTypes[i].spriteLayout[0] = Byte.parseByte(layout[0]);
				GameController.towerTypes[i].spriteLayout[1] = Byte.parseByte(layout[1]);

				byte[] extraBytes = new byte[is.readShort()];
				is.readFully(extraBytes);
				String[] extras = ScriptEval.split(new String(extraBytes, "UTF-8"), ",");
				// The three extra values are set only when the field splits into exactly three
				// parts; otherwise these fields keep whatever Tower sets by default.
				if (extras.length == 3) {
					GameController.towerTypes[i].extraFirst = Byte.parseByte(extras[0]);
					GameController.towerTypes[i].extraSecond = Byte.parseByte(extras[1]);
					GameController.towerTypes[i].extraThird = Byte.parseByte(extras[2]);
				}
			}
		} catch (Exception e) {
			System.err.println("Soldier data error!");
			e.printStackTrace();
			return;
		}
	}

	private static void readEnemyData(DataInputStream is) {
		try {
			// The row count comes from the file and each row has a fixed nine columns.
			int[] header = { is.readShort(), 9 };
			enemyStats = new int[header[0]][header[1]];
			for (int i = 0; i < enemyStats.length; i++) {
				// The enemy name is read only to move past it.
				byte[] name = new byte[is.readShort()];
				is.readFully(name);

				// Column 0 comes from a four-byte int, columns 1 to 5 from shorts, and columns 6
				// to 8 from signed bytes, so the last three hold values from -128 to 127.
				enemyStats[i][0] = is.readInt();
				enemyStats[i][1] = is.readShort();
				enemyStats[i][2] = is.readShort();
				enemyStats[i][3] = is.readShort();
				enemyStats[i][4] = is.readShort();
				enemyStats[i][5] = is.readShort();
				enemyStats[i][6] = (short) is.readByte();
				enemyStats[i][7] = (short) is.readByte();
				enemyStats[i][8] = (short) is.readByte();
				// Only the record at index 15 prints its column 5 value.
				if (i == 15) {
					System.out.println(
							"initEnemyData : " + enemyStats[i][5]);
				}
			}
		} catch (Exception e) {
			System.out.println("Soldier data error!");
			return;
		}
	}

	private static void readDropData(DataInputStream is) {
		try {
			short size = is.readShort();
			dropTable = new Coin[size];
			for (int i = 0; i < size; i++) {
				dropTable[i] = new Coin();

				// The drop name is read only to move past it.
				byte[] name = new byte[is.readShort()];
				is.readFully(name);

				// value is the record's index, and the five fields after it are shorts read from
				// the file.
				dropTable[i].value = i;
				dropTable[i].kind = is.readShort();
				dropTable[i].sprite = is.readShort();
				dropTable[i].bonus = is.readShort();
				dropTable[i].startX = is.readShort();
				dropTable[i].amount = is.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("initDropData data error!");
			return;
		}
	}

	/**
	 * Section tags matched by readEntryData against the two-byte char before each section.
	 */
	private final static char TYPE_CLIP = 'c';
	private final static char TYPE_FRAME = 'f';
	private final static char TYPE_MOTION = 'm';
	private final static char TYPE_OBJECT_CLIP = 'o';
}
