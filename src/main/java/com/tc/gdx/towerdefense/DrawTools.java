/*
 * Queues 2D draw commands during a frame and later renders them in depth order through a libGDX
 * SpriteBatch and ShapeRenderer, alongside image loading and small geometry and random helpers.
 * Public draw methods cull against the scrolled view with isVisible, then write one entry into
 * 800-slot parallel arrays through addSpriteEntry or addTextEntry; several fields mean different
 * things for different entry types. renderQueue runs with the batch begun: it buckets entries by
 * thousands of depth, sorts each bucket stably, converts map to screen coordinates, dispatches on
 * the entry type, then empties the queue. Images live in named groups loaded on demand from each
 * group's head.txt list and are addressed by the key group * 800 + index. drawSpriteCore shares
 * the TransformState stack, pushing one level for scale, rotation or skew and popping it
 * afterwards.
 */
package com.tc.gdx.towerdefense;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Holds only static state, so one draw queue, one image cache and one font exist for the whole
 * program. Texture loading and the ShapeRenderer need the GL context, so these methods belong on
 * the thread that renders.
 */
public final class DrawTools {
	/**
	 * Set by loadAtlas and released by disposeAtlas; no other method in this class reads it.
	 */
	static TextureAtlas atlas;
	/**
	 * Thirty-one colour values whose top byte rises in steps toward 255; filled by initAlphaLevels
	 * and null until then.
	 */
	static int[] fadeTable;
	/**
	 * A group number is an index into this array and names the folder images/<name>/ that
	 * loadGroup reads. Keys elsewhere hard-code positions, such as 8 behind the key base 6400, 28
	 * behind 22400 and 29 in removeImage, so entries must not be reordered.
	 */
	public static final String[] groupNames = { "rank", "choose_rank", "deck",
			"effect", "midmenu", "more", "open", "ui_public", "sprite",
			"showTower", "season", "shop", "choose_boss", "minimap", "load",
			"teach", "about", "ui_choose_modle", "ui_shop", "icon_equip",
			"ui_statistic", "help", "th", "ui_inlay", "challenge",
			"ui_guoguanzanjiang", "ui_challegepass", "enemy", "bullet", "pay" };
	static int groupCount;
	/**
	 * One texture array per group, created on first load with unlisted indexes left null. It has
	 * five more rows than groupNames, and those extra rows have no folder name to load from.
	 */
	private static Texture[][] imageGroups;
	static BitmapFont font;
	private static int[] spanTable;
	static byte[] deltaTable;
	/**
	 * A single Sprite reused for every skewed draw, so its region, flip and transform are
	 * overwritten each time.
	 */
	private static Sprite sprite;
	/**
	 * Ring index of the next free slot in the parallel arrays below; it wraps from 799 to 0, so
	 * slots are reused across frames.
	 */
	private static int nextSlot;
	/**
	 * Entries queued since the last renderQueue. It indexes drawOrder, so no more than 800 entries
	 * may be queued between renders.
	 */
	static short queueSize;
	/**
	 * Slot numbers in the order they were queued; renderQueue reads the first queueSize of them.
	 */
	static short[] drawOrder;
	/**
	 * Source corner for image entries, but type 6 stores the image key in srcX, type 8 stores
	 * frameData indices in srcX and srcY, and type 9 stores the upper and lower halves of the
	 * outline colour in them.
	 */
	private static short[] srcX;
	private static short[] srcY;
	/**
	 * Region or rectangle width, but the radius for type 2, the digit spacing for type 6 and the
	 * frame number for type 8.
	 */
	private static short[] width;
	/**
	 * Region or rectangle height, but the column count of the digit strip for type 6.
	 */
	private static short[] height;
	/**
	 * Map coordinates; renderQueue subtracts the scroll offset. They are stored as short, so
	 * values outside -32768 to 32767 wrap.
	 */
	private static short[] posX;
	private static short[] posY;
	/**
	 * Font size for type 4 text, where 18 draws at scale 1.
	 */
	private static int[] fontSize;
	/**
	 * Sort key: entries draw in ascending depth and ties in queue order. A negative depth matches
	 * no level and is never drawn.
	 */
	static short[] depth;
	/**
	 * Image key group * 800 + index for image entries, but the ARGB colour for shapes and text and
	 * the value shown for type 6.
	 */
	private static int[] imageKey;
	/**
	 * Anchor code 0 to 8: 0-2 left, 3-5 centre, 6-8 right, and within each trio top, middle,
	 * bottom. Rectangles react only to 2, outlined text only to 4, and frame sets use their own
	 * shifts.
	 */
	private static byte[] mode;
	/**
	 * Flip mode for images, 99 for a filled shape as produced by toTintFlag, and 1 for a mirrored
	 * frame set.
	 */
	private static byte[] tint;
	private static String[] text;
	/**
	 * Entry kind for renderQueue: 1 and 11 rectangles, 2 circles, 4 text, 9 outlined text, 5 and
	 * 15 images, 6 digit strings, 8 frame sets, 99 and 100 clip push and pop.
	 */
	private static byte[] type;
	/**
	 * Byte tables for type 8 entries, referenced by index. renderQueue clears it at the end, so an
	 * index is only good for the frame it was queued in.
	 */
	private static Vector frameData;
	/**
	 * Holds the colour for image, digit and frame entries; its top byte becomes the draw alpha and
	 * 0 leaves alpha unchanged.
	 */
	private static int[] frameIndex;
	/**
	 * offsetX and offsetY carry scaleX and scaleY; a value above 0 in either turns scaling on.
	 */
	private static float[] offsetX;
	private static float[] offsetY;
	/**
	 * Optional rotation triple {angle in degrees, origin x, origin y} in map coordinates. The
	 * array is stored by reference, so changes the caller makes before rendering show up in the
	 * draw.
	 */
	private static int[][] regions;
	/**
	 * Optional shear factors: index 0 moves x per unit of y and index 1 moves y per unit of x.
	 */
	private static float[][] skews;
	/**
	 * Optional scaling pivot {x, y} in map coordinates.
	 */
	private static int[][] positions;
	static Random random;
	/**
	 * Lower bounds of the nine depth buckets. An entry goes into the highest level not above its
	 * depth: 1500 into the 1000 bucket and 8010 into the 8000 bucket.
	 */
	static short[] depthLevels;
	/**
	 * Each bucket has 700 places, so no more than 700 entries may fall into one thousand-wide
	 * depth band per frame.
	 */
	static short[][] depthBuckets;
	static short[] bucketCounts;
	/**
	 * Draws rectangles and circles; renderQueue ends the SpriteBatch around each use, since only
	 * one of the two may be drawing at a time.
	 */
	private static ShapeRenderer shapeRenderer;

	static {
		groupCount = DrawTools.groupNames.length;
		DrawTools.imageGroups = new Texture[DrawTools.groupCount + 5][];
		// Ten preallocated transform levels shared with drawSpriteCore, which pushes at most one
		// level per call above the level renderQueue resets.
		TransformState.stack = new TransformState[10];
		for (int i = 0; i < TransformState.stack.length; ++i) {
			TransformState.stack[i] = new TransformState();
		}
		(DrawTools.font = new BitmapFont(Gdx.files.internal("font/zx.fnt"),
				Gdx.files.internal("font/zx.png"), true)).getRegion().texture
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		DrawTools.spanTable = new int[] { 1, 2, 3, 3, 6, 3, 5, 5, 7 };
		DrawTools.deltaTable = new byte[] { 0, -6, -10, -11, -12, -11, -10, -6, 0 };
		DrawTools.sprite = new Sprite();
		DrawTools.nextSlot = 0;
		DrawTools.queueSize = 0;
		// Every per-slot array has 800 entries to match the wrap point in advanceQueue.
		DrawTools.drawOrder = new short[800];
		DrawTools.srcX = new short[800];
		DrawTools.srcY = new short[800];
		DrawTools.width = new short[800];
		DrawTools.height = new short[800];
		DrawTools.posX = new short[800];
		DrawTools.posY = new short[800];
		DrawTools.fontSize = new int[800];
		DrawTools.depth = new short[800];
		DrawTools.imageKey = new int[800];
		DrawTools.mode = new byte[800];
		DrawTools.tint = new byte[800];
		DrawTools.text = new String[800];
		DrawTools.type = new byte[800];
		DrawTools.frameData = new Vector();
		DrawTools.frameIndex = new int[800];
		DrawTools.offsetX = new float[800];
		DrawTools.offsetY = new float[800];
		DrawTools.regions = new int[800][3];
		DrawTools.skews = new float[800][3];
		DrawTools.positions = new int[800][2];
		DrawTools.random = new Random();
		DrawTools.depthLevels = new short[] { 0, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000 };
		DrawTools.depthBuckets = new short[DrawTools.depthLevels.length][700];
		DrawTools.bucketCounts = new short[DrawTools.depthLevels.length];
		DrawTools.shapeRenderer = new ShapeRenderer();
	}

	/**
	 * 99 is the value renderQueue tests to fill a rectangle or circle; -1 draws only the outline.
	 */
	private static byte toTintFlag(final boolean flag) {
		return flag ? (byte) 99 : (byte) -1;
	}

	/**
	 * Called last by both add methods, after the slot's fields are written, to record the slot in
	 * drawOrder and move to the next one.
	 */
	private static void advanceQueue() {
		DrawTools.drawOrder[DrawTools.queueSize++] = (short) DrawTools.nextSlot;
		if (++DrawTools.nextSlot == 800) {
			DrawTools.nextSlot = 0;
		}
	}

	/**
	 * Limits a scale to 0.1 through 1.1: 0.05 becomes 0.1 and 2 becomes 1.1.
	 */
	public static float clampScale(final float scale) {
		return Math.min(Math.max(0.1f, scale), 1.1f);
	}

	/**
	 * Steps value toward target by step and snaps once within step. approach(0, 10, 3) gives 3, and
	 * approach(9, 10, 3) gives 10.
	 */
	public static float approach(final float value, final float target, final float step) {
		return (Math.abs(target - value) < step) ? target
				: (value + ((value < target) ? step : (-step)));
	}

	static float distance(final int x1, final int y1, final int x2, final int y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Angle in degrees from the direction of smaller y, turning toward larger x. dist must be the
	 * distance between the points. If |dx| / dist exceeds 1, asin gives NaN, which casts to 0.
	 */
	static int directionAngle(final int fromX, final int fromY, final int toX,
			final int toY, final float dist) {
		final int dx = Math.abs(toX - fromX);
		final byte quadrant = quadrant(fromX, fromY, toX, toY);
		// asin of dx over the distance is the angle off the vertical axis, 0 to 90, before the
		// switch places it in the full circle.
		int angle = (int) (180.0 * Math.asin(dx / dist) / 3.1400001049041748);
		
		// Quadrant 1 keeps the angle, 4 mirrors it to 180 minus it, 3 adds 180, 2 mirrors it to
		// 360 minus it, and the axis codes 5 to 8 use fixed multiples of 90.
		switch (quadrant) {
		case 4:
			angle = 180 - angle;
			break;
		case 1:
			break;
		case 2:
			angle = 360 - angle;
			break;
		case 3:
			angle += 180;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			angle = (quadrant - 5) * 90;
			break;
		default:
			angle = 0;
			break;
		}
		return angle;
	}

	/**
	 * Reads the given field from an encoded frame. Field 0 is byte 0, unsigned. Field 1 is the low 2 bits
	 * of byte 1. Field 2 is the upper 6 bits of byte 1 as sign and magnitude, giving -31 to 31.
	 * Fields 3 to 6 need at least 7 bytes.
	 */
	static int getMotionValue(final byte[] frame, final int field) {
		switch (field) {
		case 2:
			// frame[1] is a signed byte, so the shift copies its sign bit and the 0x3F mask keeps
			// the six original upper bits. Example: 0x85 gives 0x21, whose bit 5 is set, so the
			// result is -1, while field 1 of the same byte gives 1.
			final int sixBits = (frame[1] >> 2) & 0x3F;
			final boolean positive = (sixBits >> 5 & 0x1) == 0;
			final int magnitude = sixBits & 0x1F;
			int value;
			if (positive) {
				value = magnitude;
			} else {
				value = -magnitude;
			}
			return value;
		case 1:
			return frame[1] & 0x3;
		case 0:
			return frame[0] & 0xFF;
		case 3:
		case 4:
		case 5:
		case 6:
			// five bytes hold four signed 10-bit values
			final long fortyBits = ((long) (frame[2] & 0xFF) << 32) | ((long) (frame[3] & 0xFF) << 24)
					| ((long) (frame[4] & 0xFF) << 16) | ((long) (frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
			int tenBitValue;
			// Field 3 takes the top ten bits (shift 30) and field 6 the bottom ten (shift 0). Bit
			// 9 is the sign and the low nine bits the magnitude, so the range is -511 to 511; bits
			// 0x201 give -1.
			if (((fortyBits >> 30 - (field - 3) * 10 & 0x3FFL) & 0x200) == 0) {
				tenBitValue = ((int) (fortyBits >> 30 - (field - 3) * 10 & 0x3FFL) & 0x1FF);
			} else {
				tenBitValue = -((int) (fortyBits >> 30 - (field - 3) * 10 & 0x3FFL) & 0x1FF);
			}
			return tenBitValue;
		default:
			// Any other field logs and returns Integer.MAX_VALUE, a value no valid field can
			// produce.
			System.out.println("getMotionValue error!");
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Returns the table's position in frameData, which drawFrameSet keeps in a short slot field;
	 * it stays valid until renderQueue clears the vector.
	 */
	private static int addFrameData(final byte[][] table) {
		DrawTools.frameData.addElement(table);
		return DrawTools.frameData.size() - 1;
	}

	/**
	 * Returns null for a group out of range, an index out of range or an image that did not load.
	 * A group with no array is loaded whole by loadGroupSafe; a null entry in a loaded group makes
	 * loadGroup read the group's list again and reload every listed file.
	 */
	public static Texture getImage(final int group, final int index) {
		Texture image = null;
		if (group < 0 || group >= DrawTools.imageGroups.length) {
			System.out.println("Tools.getImage group value error!!! group = " + group);
			image = null;
		} else if (DrawTools.imageGroups[group] == null) {
			System.out.println("Tools.getImage group is null error!!! group = "
					+ DrawTools.groupNames[group] + ", index = " + index);
			(new String[1])[0] = index + "";
			loadGroupSafe(group);
			// The group may still have no array after loading, so both the array and the index are
			// checked again.
			image = (DrawTools.imageGroups[group] == null || index < 0 || index >= DrawTools.imageGroups[group].length) ? null
					: DrawTools.imageGroups[group][index];
		} else if (index < 0 || index >= DrawTools.imageGroups[group].length) {
			image = null;
		} else if (DrawTools.imageGroups[group][index] == null) {
			(new String[1])[0] = index + "";
			loadGroup(group);
			image = DrawTools.imageGroups[group][index];
		} else {
			image = DrawTools.imageGroups[group][index];
		}
		return image;
	}

	/**
	 * Wraps the asset stream for readInt and readFully; returns null when AssetLoader.openInput
	 * gives null.
	 */
	public static DataInputStream openStream(final String path) {
		final InputStream input = AssetLoader.openInput(path);
		return (input == null) ? null : new DataInputStream(input);
	}

	public static void disposeAtlas() {
		if (DrawTools.atlas != null) {
			DrawTools.atlas.dispose();
		}
	}

	/**
	 * Writes every field of the slot, including text and fontSize, because slots are reused once
	 * the ring wraps and stale values would otherwise carry into the new entry. Unlike
	 * addTextEntry it takes skew and pivot arrays.
	 */
	private static void addSpriteEntry(final byte type, final int x, final int y, final int srcX, final int srcY, final int width,
			final int height, final int depth, final int imageKey, final byte mode, final int tint, final int frameIndex, final float offsetX,
			final float offsetY, final int[] regions, final float[] skews, final int[] positions) {
		DrawTools.type[DrawTools.nextSlot] = type;
		DrawTools.srcX[DrawTools.nextSlot] = (short) srcX;
		DrawTools.srcY[DrawTools.nextSlot] = (short) srcY;
		DrawTools.width[DrawTools.nextSlot] = (short) width;
		DrawTools.height[DrawTools.nextSlot] = (short) height;
		DrawTools.posX[DrawTools.nextSlot] = (short) x;
		DrawTools.posY[DrawTools.nextSlot] = (short) y;
		DrawTools.depth[DrawTools.nextSlot] = (short) depth;
		DrawTools.imageKey[DrawTools.nextSlot] = imageKey;
		DrawTools.mode[DrawTools.nextSlot] = mode;
		DrawTools.tint[DrawTools.nextSlot] = (byte) tint;
		DrawTools.text[DrawTools.nextSlot] = null;
		DrawTools.fontSize[DrawTools.nextSlot] = 0;
		DrawTools.frameIndex[DrawTools.nextSlot] = frameIndex;
		DrawTools.offsetX[DrawTools.nextSlot] = offsetX;
		DrawTools.offsetY[DrawTools.nextSlot] = offsetY;
		DrawTools.regions[DrawTools.nextSlot] = regions;
		DrawTools.skews[DrawTools.nextSlot] = skews;
		DrawTools.positions[DrawTools.nextSlot] = positions;
		advanceQueue();
	}

	/**
	 * Same as addSpriteEntry but takes text and fontSize and always clears skews and positions.
	 * Most image, shape and clip entries also come through here with text null.
	 */
	private static void addTextEntry(final byte type, final int x, final int y, final int srcX, final int srcY, final int width, final int height,
			final int depth, final int imageKey, final byte mode, final int tint, final String text,
			final int fontSize, final int frameIndex, final float offsetX, final float offsetY, final int[] regions) {
		DrawTools.type[DrawTools.nextSlot] = type;
		DrawTools.srcX[DrawTools.nextSlot] = (short) srcX;
		DrawTools.srcY[DrawTools.nextSlot] = (short) srcY;
		DrawTools.width[DrawTools.nextSlot] = (short) width;
		DrawTools.height[DrawTools.nextSlot] = (short) height;
		DrawTools.posX[DrawTools.nextSlot] = (short) x;
		DrawTools.posY[DrawTools.nextSlot] = (short) y;
		DrawTools.depth[DrawTools.nextSlot] = (short) depth;
		DrawTools.imageKey[DrawTools.nextSlot] = imageKey;
		DrawTools.mode[DrawTools.nextSlot] = mode;
		DrawTools.tint[DrawTools.nextSlot] = (byte) tint;
		DrawTools.text[DrawTools.nextSlot] = text;
		DrawTools.fontSize[DrawTools.nextSlot] = fontSize;
		DrawTools.frameIndex[DrawTools.nextSlot] = frameIndex;
		DrawTools.offsetX[DrawTools.nextSlot] = offsetX;
		DrawTools.offsetY[DrawTools.nextSlot] = offsetY;
		DrawTools.regions[DrawTools.nextSlot] = regions;
		DrawTools.skews[DrawTools.nextSlot] = null;
		DrawTools.positions[DrawTools.nextSlot] = null;
		advanceQueue();
	}

	/**
	 * head.txt starts with a big-endian int length, read by readInt, followed by that many UTF-8
	 * bytes of |-separated numbers; each number n loads images/<group>/n.png into slot n. An
	 * existing array is reused, so a reload only rewrites the listed slots.
	 */
	public static void loadGroup(final int group) {
		DataInputStream stream = null;
		String[] split = null;
		try {
			stream = openStream("images/" + DrawTools.groupNames[group] + "/head.txt");
			final byte[] bytes = new byte[stream.readInt()];
			stream.readFully(bytes);
			split = ScriptEval.split(new String(bytes, "UTF-8"), "|");
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// stream stays null when openStream found no file, and then nothing is loaded.
		if (stream != null) {
			try {
				if (DrawTools.imageGroups[group] == null) {
					DrawTools.imageGroups[group] = new Texture[PakLoader.maxIndexPlusOne(split)];
				}
				for (int i = 0; i < split.length; ++i) {
					final int index = Integer.parseInt(split[i]);
					DrawTools.imageGroups[group][index] = AssetLoader.loadTexture("images/" + DrawTools.groupNames[group] + "/"
							+ split[i] + ".png");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Must run between batch.begin and batch.end, since shape and clip entries end and restart the
	 * batch. It draws every queued entry in depth order, then empties the queue and frameData, so
	 * entries must be queued again for each frame.
	 */
	static void renderQueue(final SpriteBatch batch) {
		// sort queued entries into depth buckets
		for (int i = 0; i < DrawTools.queueSize; ++i) {
			// Scanning from the top level down finds the highest level not above the depth; when
			// none matches, as for a negative depth, the entry is left out.
			for (int j = DrawTools.depthLevels.length - 1; j >= 0; --j) {
				if (DrawTools.depth[DrawTools.drawOrder[i]] >= DrawTools.depthLevels[j]) {
					DrawTools.depthBuckets[j][DrawTools.bucketCounts[j]] = DrawTools.drawOrder[i];
					++DrawTools.bucketCounts[j];
					break;
				}
			}
		}
		// insertion sort inside each bucket
		for (int i = 0; i < DrawTools.depthBuckets.length; ++i) {
			final short[] bucket = DrawTools.depthBuckets[i];
			final short count = DrawTools.bucketCounts[i];
			// Strict comparisons keep entries of equal depth in queue order, which beginClip and
			// endClip rely on.
			for (int j = 1; j < count; ++j) {
				if (DrawTools.depth[bucket[j]] < DrawTools.depth[bucket[j - 1]]) {
					final short entry = bucket[j];
					int k = j - 1;
					do {
						bucket[k + 1] = bucket[k];
					} while (--k >= 0 && DrawTools.depth[entry] < DrawTools.depth[bucket[k]]);
					bucket[k + 1] = entry;
				}
			}
		}
		for (int i = 0; i < DrawTools.depthBuckets.length; ++i) {
			for (int j = 0; j < DrawTools.bucketCounts[i]; ++j) {
				final short slot = DrawTools.depthBuckets[i][j];
				// Each entry starts from an identity transform and full white at the current stack
				// level, so nothing carries over from the previous entry.
				final TransformState transformState = TransformState.stack[TransformState.stackTop];
				transformState.offsetX = 0.0f;
				transformState.offsetY = 0.0f;
				transformState.scaleX = 1.0f;
				transformState.scaleY = 1.0f;
				transformState.rotation = 0.0f;
				transformState.alpha = 1.0f;
				transformState.red = 1.0f;
				transformState.green = 1.0f;
				transformState.blue = 1.0f;
				// posX and posY are map coordinates; subtracting the scroll gives screen
				// coordinates.
				final int screenX = DrawTools.posX[slot] - GameMap.scrollX;
				int screenY = DrawTools.posY[slot] - GameMap.scrollY;
				switch (DrawTools.type[slot]) {
				case 11: // fillRect
				case 1:
                {
                    final short rectWidth = DrawTools.width[slot];
                    final short rectHeight = DrawTools.height[slot];
                    // Mode 2 anchors the rectangle at its bottom edge by moving the top up by its
                    // height; every other mode uses (x, y) as the top-left corner.
                    if (DrawTools.mode[slot] == 2) {
                        screenY -= rectHeight;
                    }
                    float fx = screenX;
                    float fy = screenY;
                    float fw = rectWidth;
                    float fh = rectHeight;
                    boolean needFill = DrawTools.tint[slot] == 99;
                    int color = DrawTools.imageKey[slot];
                    batch.end();

                    // The colour is ARGB: 0x80FF0000 gives red 1, green 0, blue 0 and alpha
                    // 128/255, about 0.5.
                    float red = (float) ((color >> 16) & 0xff) / 255;
                    float green = (float) ((color >> 8) & 0xff) / 255;
                    float blue = (float) ((color >> 0) & 0xff) / 255;
                    float alpha = (float) ((color >> 24) & 0xff) / 255;

                    // Blending is switched on only for translucent colours; an opaque colour keeps
                    // whatever blend state is current.
                    if(alpha != 1.0f) {
                        // GL_BLEND, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
                        Gdx.gl.glEnable(3042);
                        Gdx.gl.glBlendFunc(770, 771);
                    }

                    // Using the batch's projection keeps shapes in the same coordinate space as
                    // the sprites.
                    shapeRenderer.setProjectionMatrix(batch.projectionMatrix);
                    final ShapeRenderer renderer = shapeRenderer;
                    if(needFill) {
                        shapeRenderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
                        shapeRenderer.setColor(red, green, blue, alpha);
                        // Vertices go straight into the underlying renderer: six for a filled
                        // rectangle, forming two triangles that share the corners (x, y) and (x +
                        // w, y + h).
                        if (renderer.currType != ShapeRenderer.ShapeType.FilledRectangle) {
                            throw new GdxRuntimeException("Must call begin(ShapeType.FilledRectangle)");
                        }
                        renderer.checkDirty();
                        // checkFlush makes room in the renderer before the vertices written next.
                        renderer.checkFlush(8);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + fw, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + fw, fy + fh);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fw + fx, fy + fh);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fh + fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy);
                    } else {
                        // The outline is four line segments given as eight endpoints, running
                        // right, down, left and back up in a y-down view.
                        shapeRenderer.begin(ShapeRenderer.ShapeType.Rectangle);
                        shapeRenderer.setColor(red, green, blue, alpha);
                        if (renderer.currType != ShapeRenderer.ShapeType.Rectangle) {
                            throw new GdxRuntimeException("Must call begin(ShapeType.Rectangle)");
                        }
                        renderer.checkDirty();
                        renderer.checkFlush(8);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + fw, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + fw, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + fw, fy + fh);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fw + fx, fy + fh);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy + fh);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fh + fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy);
                    }
                    // end flushes the shapes before the batch starts again.
                    shapeRenderer.end();
                    batch.begin();
                    break;
                }
				case 2:
                {
                    float fx = screenX;
                    float fy = screenY;
                    // width holds the radius; drawEllipse passes radiusX.
                    float r = DrawTools.width[slot];
                    boolean needFill = DrawTools.tint[slot] == 99;
                    int color = DrawTools.imageKey[slot];
                    batch.end();

                    float red = (float) ((color >> 16) & 0xff) / 255;
                    float green = (float) ((color >> 8) & 0xff) / 255;
                    float blue = (float) ((color >> 0) & 0xff) / 255;
                    float alpha = (float) ((color >> 24) & 0xff) / 255;

                    if(alpha != 1.0f) {
                        // GL_BLEND, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
                        Gdx.gl.glEnable(3042);
                        Gdx.gl.glBlendFunc(770, 771);
                    }

                    shapeRenderer.setProjectionMatrix(batch.projectionMatrix);
                    if(needFill) {
                        shapeRenderer.begin(ShapeRenderer.ShapeType.FilledCircle);
                        shapeRenderer.setColor(red, green, blue, alpha);
                        final ShapeRenderer renderer = shapeRenderer;
                        // The segment count grows with the cube root of the radius: r 8 gives 12
                        // and r 27 gives 18. A radius of 0 or less gives no segments and throws
                        // here.
                        int segments = (int) (6.0F * (float) Math.cbrt(r));
                        if (segments <= 0) {
                            throw new IllegalArgumentException("segments must be >= 0.");
                        }
                        if (renderer.currType != ShapeRenderer.ShapeType.FilledCircle) {
                            throw new GdxRuntimeException("Must call begin(ShapeType.FilledCircle)");
                        }
                        renderer.checkDirty();
                        renderer.checkFlush(segments * 3 + 3);
                        // The edge point (cx, cy) starts at (r, 0) and turns by one step angle per
                        // triangle with the fixed cos and sin, so no trig call is made per
                        // segment.
                        final float angle = 6.283185F / segments;
                        final float cos = MathUtils.cos(angle);
                        final float sin = MathUtils.sin(angle);
                        // The loop draws one triangle fewer than the segment count, and the last
                        // triangle closes the fan back at (r, 0) so rounding leaves no gap.
                        segments--;
                        float cx = r;
                        float cy = 0.0F;
                        for (int seg = 0; seg < segments; seg++) {
                            renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                            renderer.renderer.vertex(fx, fy);
                            renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                            renderer.renderer.vertex(fx + cx, fy + cy);
                            final float temp = cos * cx - sin * cy;
                            cy = cy * cos + cx * sin;
                            renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                            renderer.renderer.vertex(fx + temp, fy + cy);
                            cx = temp;
                        }
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx, fy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + cx, fy + cy);
                        renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                        renderer.renderer.vertex(fx + r, fy + 0.0F);
                    } else {
                        shapeRenderer.begin(ShapeRenderer.ShapeType.Circle);
                        shapeRenderer.setColor(red, green, blue, alpha);
                        shapeRenderer.circle(fx, fy, r);
                    }
                    shapeRenderer.end();
                    batch.begin();
                    break;
                }
				case 4:
					drawColorText(batch, DrawTools.text[slot], screenX, screenY, DrawTools.imageKey[slot], DrawTools.fontSize[slot]);
					// Clearing the string drops the reference held by a slot that may sit unused
					// until the ring wraps.
					DrawTools.text[slot] = null;
					break;
				case 9:
					// shadowed text: three outline passes, then the text colour
					drawColorText(batch, DrawTools.text[slot], screenX + 2,
							screenY + ((DrawTools.mode[slot] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[slot] << 16)
							| (DrawTools.srcY[slot] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[slot], screenX + 2, screenY
							+ 2 + ((DrawTools.mode[slot] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[slot] << 16)
							| (DrawTools.srcY[slot] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[slot], screenX, screenY
							+ 2 + ((DrawTools.mode[slot] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[slot] << 16)
							| (DrawTools.srcY[slot] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[slot], screenX, screenY + ((DrawTools.mode[slot] == 4) ? (GameScreen.lineHeight / 2) : 0), DrawTools.imageKey[slot], 18);
					DrawTools.text[slot] = null;
					break;
				case 5:
				case 15:
					// Image entries: scaleX and scaleY come from offsetX and offsetY, the colour
					// from frameIndex, and rotation, skews and pivot from the three array slots.
					drawSpriteCore(batch, DrawTools.imageKey[slot], screenX, screenY, DrawTools.srcX[slot], DrawTools.srcY[slot], DrawTools.width[slot],
							DrawTools.height[slot], DrawTools.mode[slot], DrawTools.tint[slot], DrawTools.frameIndex[slot], DrawTools.offsetX[slot], DrawTools.offsetY[slot], DrawTools.regions[slot], DrawTools.skews[slot], DrawTools.positions[slot]);
					break;
				case 6:
					// Digit entries read the fields differently: imageKey is the value, srcX the
					// image key, width the spacing and height the column count.
					drawNumber(batch, DrawTools.imageKey[slot], DrawTools.srcX[slot], screenX, screenY, DrawTools.width[slot], DrawTools.height[slot],
							DrawTools.mode[slot], DrawTools.frameIndex[slot], DrawTools.offsetX[slot], DrawTools.offsetY[slot], DrawTools.regions[slot], DrawTools.skews[slot], DrawTools.positions[slot]);
					break;
				case 8: {
					// srcX and srcY index the frame and clip tables drawFrameSet put into
					// frameData this frame.
					final byte[][] frames = (byte[][]) DrawTools.frameData.elementAt(DrawTools.srcX[slot]);
					final byte[][] clips = (byte[][]) DrawTools.frameData.elementAt(DrawTools.srcY[slot]);
					// width carries the frame number; a number out of range only logs, with the
					// key split back into group and index.
					if (DrawTools.width[slot] >= 0 && DrawTools.width[slot] < frames.length) {
						final boolean mirrored = DrawTools.tint[slot] == 1;
						// readSize gives the frame's width and height from its first four bytes.
						final short[] size = readSize(frames[DrawTools.width[slot]]);
						int shiftX = 0;
						int shiftY = 0;
						// The mode shifts the frame so (x, y) is the chosen anchor point: a frame
						// 40 by 60 with mode 5 moves by (20, 60), putting (x, y) at the bottom
						// centre. Modes 0, 3 and 4 leave (x, y) at the top-left.
						switch (DrawTools.mode[slot]) {
						case 3:
							break;
						case 1:
							shiftY = size[1] / 2;
							break;
						case 2:
							shiftY = size[1];
							break;
						case 7:
							shiftX = size[0];
							shiftY = size[1] / 2;
							break;
						case 6:
							shiftX = size[0];
							break;
						case 5:
							shiftX = size[0] / 2;
							shiftY = size[1];
							break;
						case 4:
							break;
						case 8:
							shiftX = size[0];
							shiftY = size[1];
							break;
						case 0:
							break;
						}
						drawFrameParts(batch, DrawTools.imageKey[slot], frames, clips, screenX - shiftX, screenY - shiftY, DrawTools.width[slot], mirrored, DrawTools.frameIndex[slot],
								DrawTools.regions[slot]);
						DrawTools.frameIndex[slot] = 0;
						break;
					} else {
						System.out.println("drawMe error          gruop = " + DrawTools.imageKey[slot] / 800 + ", imgIndex = "
								+ DrawTools.imageKey[slot] % 800 + ", frameindex = " + DrawTools.width[slot]);
						break;
					}
				}
				case 99: {
					// Ending and restarting the batch flushes everything drawn so far, so the clip
					// applies only to later entries.
					batch.end();
					batch.begin();
                    float fw = DrawTools.width[slot];
                    float fh = DrawTools.height[slot];
                    // 转换为libGDX的矩形
                    final Rectangle rect = Rectangle.tmp;
                    rect.x = screenX;
                    rect.y = screenY;
                    rect.width = fw;
                    rect.height = fh;
                    
                    // 计算裁剪区域并压栈
                    final Rectangle mappedRect = Pools.obtain(Rectangle.class);
                    ScissorStack.calculateScissors(GameMain.camera, batch.transformMatrix, rect, mappedRect);
					// pushScissors returns false for an empty area; the rectangle was not pushed,
					// so it goes back to the pool here.
					if (!ScissorStack.pushScissors(mappedRect))
					{
						Pools.free(mappedRect);
					}
					break;
				}
				case 100:
					// The batch is flushed before the pop so entries drawn inside the clip are
					// still cut by it; the popped rectangle goes back to the pool it was taken
					// from for the push.
					batch.end();
					Pools.free(ScissorStack.popScissors());
					batch.begin();
					break;
				}
			}
		}
		// Counts, queue size and frameData are reset for the next frame; the slot arrays keep
		// their contents until the ring reaches them again.
		for (int i = 0; i < DrawTools.bucketCounts.length; ++i) {
			DrawTools.bucketCounts[i] = 0;
		}
		DrawTools.queueSize = 0;
		DrawTools.frameData.removeAllElements();
	}

	/**
	 * Draws the decimal digits of number from a horizontal strip cut into columns equal cells,
	 * where digit d uses the cell starting at d times the cell width.
	 */
	private static void drawNumber(final SpriteBatch batch, int number, final int key, int x, final int y, final int spacing,
			final int columns, final byte anchor, final int color, final float scaleX, final float scaleY,
			final int[] rotation, final float[] skews, final int[] pivot) {
		final Texture image = imageByKey(key);
		if (image == null) {
			return;
		}
		final int[] digits = new int[10];
		int count = 0;
		// A do-while, so 0 still yields one digit. Digits are stored lowest first, and ten places
		// cover every positive int.
		do {
			digits[count] = number % 10;
			number /= 10;
			count++;
		} while (number > 0);
		// Integer division: a strip 105 wide in 10 columns gives cells 10 wide.
		final int digitWidth = image.getWidth() / columns;
		final int digitHeight = image.getHeight();
		switch (anchor) {
		case 0:
		case 1:
		case 2:
			// Anchors 0 to 2 start at x and step right, highest digit first.
			for (int i = count - 1; i >= 0; --i) {
				drawSpriteCore(batch, key, x, y, digits[i] * digitWidth, 0, digitWidth, digitHeight, anchor, 0, color,
						scaleX, scaleY, rotation, skews, pivot);
				x = spacing + digitWidth + x;
			}
			break;
		case 3:
		case 4:
		case 5:
			// Anchors 3 to 5 centre the row: with cells 10 wide, spacing 2 and three digits, the
			// first is drawn at x - 12 and the last at x + 12, each centred by its own anchor.
			int startX = x - (digitWidth + spacing) * (count - 1) / 2;
			for (int j = count - 1; j >= 0; --j) {
				drawSpriteCore(batch, key, startX, y, digits[j] * digitWidth, 0, digitWidth, digitHeight, anchor, 0, color,
						scaleX, scaleY, rotation, skews, pivot);
				startX = spacing + digitWidth + startX;
			}
			break;
		case 6:
		case 7:
		case 8:
			// Anchors 6 to 8 start at x with the lowest digit and step left, so the row ends at x.
			for (int k = 0; k <= count - 1; ++k) {
				drawSpriteCore(batch, key, x, y, digits[k] * digitWidth, 0, digitWidth, digitHeight, anchor, 0, color,
						scaleX, scaleY, rotation, skews, pivot);
				x -= spacing + digitWidth;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one source region of the image for key at screen (x, y) after anchoring, flipping,
	 * scaling, rotating and skewing it, writing the quad into the batch itself unless skews are
	 * given. A missing image or an empty or negative region draws nothing, yet the transform stack
	 * is still popped.
	 */
	private static void drawSpriteCore(final SpriteBatch batch, final int key, int x, int y, final int srcX, final int srcY,
			int srcWidth, int srcHeight, final byte anchor, final int flip, final int color, final float scaleX,
			final float scaleY, final int[] rotation, final float[] skews, final int[] pivot) {
		// scaling, rotation or skewing works on a copy of the current transform
		final boolean pushed = scaleX > 0.0f || scaleY > 0.0f || rotation != null || skews != null;
		// The new level copies the one below, so fields this call leaves alone keep the parent's
		// values.
		if (pushed) {
			TransformState.stackTop++;
			TransformState.stack[TransformState.stackTop].offsetX = TransformState.stack[TransformState.stackTop - 1].offsetX;
			TransformState.stack[TransformState.stackTop].offsetY = TransformState.stack[TransformState.stackTop - 1].offsetY;
			TransformState.stack[TransformState.stackTop].scaleX = TransformState.stack[TransformState.stackTop - 1].scaleX;
			TransformState.stack[TransformState.stackTop].scaleY = TransformState.stack[TransformState.stackTop - 1].scaleY;
			TransformState.stack[TransformState.stackTop].rotation = TransformState.stack[TransformState.stackTop - 1].rotation;
			TransformState.stack[TransformState.stackTop].alpha = TransformState.stack[TransformState.stackTop - 1].alpha;
			TransformState.stack[TransformState.stackTop].red = TransformState.stack[TransformState.stackTop - 1].red;
			TransformState.stack[TransformState.stackTop].green = TransformState.stack[TransformState.stackTop - 1].green;
			TransformState.stack[TransformState.stackTop].blue = TransformState.stack[TransformState.stackTop - 1].blue;
		}
		// Only the top byte of color is read, as alpha: 0x80000000 gives about 0.5. Zero leaves
		// alpha as it was, and red, green and blue stay as the stack level holds them.
		if (color != 0) {
			TransformState.stack[TransformState.stackTop].alpha = ((color >> 24) & 0xFF) / 255.0f;
		}
		if (scaleX > 0.0f || scaleY > 0.0f) {
			float originX;
			float originY;
			// The scaling origin is the pivot when one is given, otherwise the entry's position,
			// each less the scroll offset.
			if (pivot != null) {
				originX = pivot[0] - GameMap.scrollX;
				originY = pivot[1] - GameMap.scrollY;
			} else {
				originX = x - GameMap.scrollX;
				originY = y - GameMap.scrollY;
			}
			final TransformState transformState = TransformState.stack[TransformState.stackTop];
			transformState.offsetX = originX;
			transformState.offsetY = originY;
			transformState.scaleX = scaleX;
			transformState.scaleY = scaleY;
		}
		// Rotation replaces any origin set for scaling with its own, taken from rotation[1] and
		// rotation[2].
		if (rotation != null) {
			final float originX = rotation[1] - GameMap.scrollX;
			final float originY = rotation[2] - GameMap.scrollY;
			final float angle = rotation[0];
			final TransformState transformState2 = TransformState.stack[TransformState.stackTop];
			transformState2.offsetX = originX;
			transformState2.offsetY = originY;
			transformState2.rotation = angle;
		}
		// The position before anchoring is kept as the reference point for skewing.
		final float baseX = x;
		final float baseY = y;
		final Texture image = imageByKey(key);
		if (image != null && srcWidth > 0 && srcHeight > 0 && srcX >= 0 && srcY >= 0) {
			// Regions running past the texture are trimmed: with a texture 100 wide, srcX 90 and
			// width 20, the width becomes 10.
			if (srcX + srcWidth > image.getWidth()) {
				srcWidth = image.getWidth() - srcX;
			}
			if (srcY + srcHeight > image.getHeight()) {
				srcHeight = image.getHeight() - srcY;
			}
			// Flip modes 4 and above swap width and height for anchoring only; the flip switch
			// below treats them as no flip.
			final int anchorWidth = (flip < 4) ? srcWidth : srcHeight;
			// Horizontal anchoring: 3 to 5 centre on x and 6 to 8 end at x.
			switch (anchor) {
			case 3:
			case 4:
			case 5:
				x -= anchorWidth / 2;
				break;
			case 6:
			case 7:
			case 8:
				x -= anchorWidth;
				break;
			default:
				break;
			}
			final int anchorHeight = (flip < 4) ? srcHeight : srcWidth;
			// Vertical anchoring: 1, 4 and 7 centre on y, and 2, 5 and 8 end at y.
			switch (anchor) {
			case 1:
			case 4:
			case 7:
				y -= anchorHeight / 2;
				break;
			case 2:
			case 5:
			case 8:
				y -= anchorHeight;
				break;
			default:
				break;
			}
			boolean flipX;
			boolean flipY;
			switch (flip) {
			case 0:
				flipX = false;
				flipY = false;
				break;
			case 1:
				flipX = true;
				flipY = false;
				break;
			case 2:
				flipX = false;
				flipY = true;
				break;
			case 3:
				flipX = true;
				flipY = true;
				break;
			default:
				flipX = false;
				flipY = false;
				break;
			}
			// The vertical flag is inverted: with flip 0 the texture is still flipped vertically,
			// matching the font loaded with its flip flag and the regions flipped in
			// loadAtlasRegion, while modes 2 and 3 cancel that flip.
			final boolean keepY = !flipY;
			final TransformState transformState3 = TransformState.stack[TransformState.stackTop];
			// setColor packs the colour into batch.color, which each corner of the quad below
			// reads.
			batch.setColor(transformState3.red, transformState3.green, transformState3.blue, transformState3.alpha);
			if (skews != null) {
				// The skew path sets the sprite's fields directly and marks it dirty, so
				// getVertices recomputes the corners with origin, scale and rotation.
				DrawTools.sprite.texture = image;
				DrawTools.sprite.setRegion(srcX, srcY, srcWidth, srcHeight);
				DrawTools.sprite.setBounds(x, y, srcWidth, srcHeight);
				DrawTools.sprite.flip(flipX, keepY);
				DrawTools.sprite.setOrigin(transformState3.offsetX - x, transformState3.offsetY - y);
				DrawTools.sprite.scaleX = transformState3.scaleX;
				DrawTools.sprite.scaleY = transformState3.scaleY;
				DrawTools.sprite.dirty = true;
				DrawTools.sprite.rotation = transformState3.rotation;
				DrawTools.sprite.dirty = true;
				final float[] vertices = DrawTools.sprite.getVertices();
				// shear every vertex around the unanchored position
				for (int i = 0; i < vertices.length; i += 5) {
					// Each vertex takes five floats: x, y, colour, u, v. With skews[0] at 0.5, a
					// corner 10 below the unanchored y moves 5 to the right.
					final float dx = vertices[i] - baseX;
					final float dy = vertices[i + 1] - baseY;
					vertices[i] = dy * skews[0] + vertices[i];
					vertices[i + 1] = dx * skews[1] + vertices[i + 1];
				}
				DrawTools.sprite.draw(batch);
			} else {
				// Builds the quad inline: corners relative to the origin, scaled, rotated, then
				// moved back by the world origin, with texture coordinates chosen by the flip
				// flags.
				final float drawX = x;
				final float drawY = y;
				final float originX = transformState3.offsetX - x;
				final float originY = transformState3.offsetY - y;
				final float w = srcWidth;
				final float hgt = srcHeight;
				final float sx = transformState3.scaleX;
				final float sy = transformState3.scaleY;
				final float angle = transformState3.rotation;
				if (!batch.drawing) {
					throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
				}
				// A texture change flushes the batch; with the same texture, a full vertex array
				// is flushed before four more corners are added.
				if (image != batch.lastTexture) {
					batch.switchTexture(image);
				} else if (batch.idx == batch.vertices.length) {
					batch.flush();
				}
				final float worldOriginX = drawX + originX;
				final float worldOriginY = drawY + originY;
				float fx = -originX;
				float fy = -originY;
				float fx2 = w - originX;
				float fy2 = hgt - originY;
				if (sx != 1.0f || sy != 1.0f) {
					fy *= sy;
					fy2 *= sy;
					fx2 *= sx;
					fx *= sx;
				}
				float x1;
				float y1;
				float x2;
				float y2;
				float x3;
				float y3;
				float x4;
				float y4;
				// Without rotation the corners are the scaled rectangle; with it, the fourth
				// corner is derived from the other three as a parallelogram.
				if (angle != 0.0f) {
					final float cos = MathUtils.cosDeg(angle);
					final float sin = MathUtils.sinDeg(angle);
					x1 = cos * fx - sin * fy;
					y1 = fy * cos + sin * fx;
					x2 = cos * fx - sin * fy2;
					y2 = fx * sin + cos * fy2;
					x3 = cos * fx2 - sin * fy2;
					y3 = fy2 * cos + fx2 * sin;
					x4 = x3 - x2 + x1;
					y4 = y3 - (y2 - y1);
				} else {
					x1 = fx;
					y1 = fy;
					x2 = fx;
					y2 = fy2;
					x3 = fx2;
					y3 = fy2;
					x4 = fx2;
					y4 = fy;
				}
				x1 += worldOriginX;
				y1 += worldOriginY;
				x2 += worldOriginX;
				y2 += worldOriginY;
				x3 += worldOriginX;
				y3 += worldOriginY;
				x4 = worldOriginX + x4;
				y4 = worldOriginY + y4;
				// Texture coordinates of the region. Without flipX, corners 1 and 2 get the left
				// edge u; with it they get the right edge.
				final float u = srcX * batch.invTexWidth;
				float v2 = (srcHeight + srcY) * batch.invTexHeight;
				float u2 = (srcX + srcWidth) * batch.invTexWidth;
				float v = srcY * batch.invTexHeight;
				float uEnd;
				if (flipX) {
					uEnd = u;
				} else {
					uEnd = u2;
					u2 = u;
				}
				if (!keepY) {
					final float tmp = v2;
					v2 = v;
					v = tmp;
				}
				batch.vertices[batch.idx++] = x1;
				batch.vertices[batch.idx++] = y1;
				batch.vertices[batch.idx++] = batch.color;
				batch.vertices[batch.idx++] = u2;
				batch.vertices[batch.idx++] = v;
				batch.vertices[batch.idx++] = x2;
				batch.vertices[batch.idx++] = y2;
				batch.vertices[batch.idx++] = batch.color;
				batch.vertices[batch.idx++] = u2;
				batch.vertices[batch.idx++] = v2;
				batch.vertices[batch.idx++] = x3;
				batch.vertices[batch.idx++] = y3;
				batch.vertices[batch.idx++] = batch.color;
				batch.vertices[batch.idx++] = uEnd;
				batch.vertices[batch.idx++] = v2;
				batch.vertices[batch.idx++] = x4;
				batch.vertices[batch.idx++] = y4;
				batch.vertices[batch.idx++] = batch.color;
				batch.vertices[batch.idx++] = uEnd;
				batch.vertices[batch.idx++] = v;
			}
			// Restores white so the next entry starts untinted.
			batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
		// The stack is popped only when this call pushed, drawn or not, and never below level 0.
		if (pushed && TransformState.stackTop > 0) {
			TransformState.stackTop--;
		}
	}

	/**
	 * Two big-endian 16-bit values, width then height: bytes 0x01, 0x2C give 300. Values above
	 * 32767 turn negative through the short cast.
	 */
	static short[] readSize(final byte[] frame) {
		return new short[] { (short) ((frame[0] & 0xFF) << 8 | (frame[1] & 0xFF)),
				(short) ((frame[2] & 0xFF) << 8 | (frame[3] & 0xFF)) };
	}

	/**
	 * Draws each part of one frame at (x, y) plus the part's offset, taking its source rectangle
	 * from the clip table.
	 */
	private static void drawFrameParts(final SpriteBatch batch, final int key, final byte[][] frames, final byte[][] clips, final int x, final int y, final int frameNumber,
			final boolean mirrored, final int color, final int[] rotation) {
		final byte[] frame = frames[frameNumber];
		// each part: region index, x, y, mirrored x, flip mode
		for (int i = 4; i < frame.length; i += 5) {
			// Offsets are read unsigned, 0 to 255; a mirrored frame takes x from the fourth byte
			// of the part instead of the second.
			final int partX = unsignedByte(frame[(mirrored ? 3 : 1) + i]);
			final int partY = unsignedByte(frame[i + 2]);
			final int[] region = readIntBytes(clips[frame[i]]);
			// XOR 1 toggles the horizontal flip bit for mirrored frames, so 0 becomes 1 and 2
			// becomes 3. Scale 0 keeps drawSpriteCore from scaling, while rotation still applies.
			drawSpriteCore(batch, key, x + partX, y + partY, region[0], region[1], region[2], region[3], (byte) 0,
					mirrored ? (frame[i + 4] ^ 0x1) : (int) frame[i + 4], color, 0.0f,
					0.0f, rotation, null, null);
		}
	}

	/**
	 * Sets the shared font's colour from ARGB and, when size is not 0, its scale to size / 18: 18
	 * gives 1 and 27 gives 1.5. With size 0 the scale left by the previous call stays in force.
	 */
	private static void drawColorText(final SpriteBatch batch, final String text, final int x, final int y, final int color, final int size) {
		if (text == null) {
			System.out.println("Tools[drawColorString]: str is null!!!");
			return;
		}
		DrawTools.font.setColor((0xFF & color >>> 16) / 255.0f,
				(0xFF & color >>> 8) / 255.0f, (0xFF & color) / 255.0f,
				(0xFFFFFFFF & color >>> 24) / 255.0f);
		if (size != 0) {
			DrawTools.font.setScale(size / 18.0f);
		}
		DrawTools.font.draw(batch, text, x, y);
	}

	/**
	 * skip may cover fewer bytes than asked, so it repeats until the count is used up; a count of
	 * 0 or less still calls skip once.
	 */
	public static void skipFully(final DataInputStream dataInputStream, long remaining) throws IOException {
		do {
			remaining -= dataInputStream.skip(remaining);
		} while (remaining > 0L);
	}

	/**
	 * The text is drawn at x 400 and the given y. fontSize is stored, but type 9 entries draw
	 * at 18.
	 */
	public static void drawTextEntry(final String text, final int y, final byte mode, final int outlineColor, final int textColor, final int depth,
			final int fontSize) {
		// The outline colour is split into its upper and lower 16 bits to fit the short srcX and
		// srcY fields; renderQueue joins them again.
		addTextEntry((byte) 9, 400, y, (short) (outlineColor >> 16 & 0xFFFF),
				(short) (outlineColor & 0xFFFF), 0, 0, depth, textColor, mode, 0, text,
				fontSize, 0, 0.0f, 0.0f, null);
	}

	/**
	 * Queues plain text at (x, y) in the given ARGB colour; type 4 rendering does not read the
	 * stored mode.
	 */
	public static void drawTextStyled(final String text, final int x, final int y, final byte mode, final int color, final int depth,
			final int fontSize) {
		addTextEntry((byte) 4, x, y, 0, 0, 0, 0, depth, color, mode, 0, text,
				fontSize, 0, 0.0f, 0.0f, null);
	}

	/**
	 * Culling test in map coordinates against the view that starts at the scroll offset. Mode 0
	 * treats (x, y) as the top-left corner: with scrollX 100 and width 50, x must lie between 50
	 * and 100 + screenWidth. Mode 2 treats y as the bottom edge. Every other mode counts as
	 * visible.
	 */
	public static final boolean isVisible(final int x, final int y, final int width,
			final int height, final byte mode) {
		boolean visible;
		switch (mode) {
		case 0: {
			visible = (x >= GameMap.scrollX - width && x <= GameMap.scrollX + GameMap.screenWidth
					&& y >= GameMap.scrollY - height && y <= GameMap.scrollY + GameMap.screenHeight);
			break;
		}
		case 2:
			visible = (x >= GameMap.scrollX - width && x <= GameMap.scrollX + GameMap.screenWidth && y >= GameMap.scrollY
					&& y <= GameMap.scrollY + GameMap.screenHeight + height);
			break;
		default:
			visible = true;
			break;
		}
		return visible;
	}

	/**
	 * Compares squared distances, so no square root is needed; a point exactly on the radius
	 * counts.
	 */
	public static boolean isWithinRadius(final int x1, final int y1, final int x2, final int y2,
			final int radius) {
		return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) <= radius * radius;
	}

	/**
	 * Strict comparisons: rectangles that only share an edge, such as one at x 0 width 10 and one
	 * at x 10, do not overlap.
	 */
	public static boolean rectsOverlap(final int x1, final int y1, final int width1, final int height1, final int x2,
			final int y2, final int width2, final int height2) {
		return x1 < x2 + width2 && x2 < x1 + width1 && y1 < y2 + height2 && y2 < y1 + height1;
	}

	/**
	 * rect is {x, y, width, height}; points on the border count as outside.
	 */
	public static boolean pointInRect(final int[] rect, final int[] point) {
		return point[0] > rect[0] && point[0] < rect[0] + rect[2]
				&& point[1] > rect[1] && point[1] < rect[1] + rect[3];
	}

	/**
	 * Inclusive at both ends and independent of argument order: (5, 2) returns 2 to 5. Equal
	 * arguments return that value without drawing a random number.
	 */
	public static int randomRange(int first, int second) {
		if (first != second) {
			int max;
			int min;
			if (first > second) {
				max = first;
				min = second;
			} else {
				max = second;
				min = first;
			}
			first = Math.abs(DrawTools.random.nextInt()) % (max - min + 1) + min;
		}
		return first;
	}

	/**
	 * If min exceeds max, the result is max.
	 */
	public static int clamp(final int value, final int min, final int max) {
		return Math.min(Math.max(min, value), max);
	}

	/**
	 * Same mapping as directionAngle with the distance computed here. From (0, 0) to (3, 4):
	 * distance 5, asin 0.6 gives 36 degrees after truncation, and quadrant 4 turns it into 144.
	 * Equal points give 0.
	 */
	static int directionAngleExact(final int fromX, final int fromY, final int toX, final int toY) {
		final int dx = Math.abs(toX - fromX);
		final int dy = Math.abs(toY - fromY);
		final double dist = Math.sqrt(dy * dy + dx * dx);
		final byte quadrant = quadrant(fromX, fromY, toX, toY);
		int angle = (int) (Math.asin(dx / dist) * 180.0 / 3.1400001049041748);
		switch (quadrant) {
		case 4:
			angle = 180 - angle;
			break;
		case 1:
			break;
		case 2:
			angle = 360 - angle;
			break;
		case 3:
			angle += 180;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			angle = (quadrant - 5) * 90;
			break;
		default:
			angle = 0;
			break;
		}
		return angle;
	}

	/**
	 * Loads a whole texture as a region flipped vertically, as the font is.
	 */
	public static TextureRegion loadAtlasRegion(final String path) {
		final TextureRegion region = new TextureRegion(new Texture(path));
		region.flip(false, true);
		return region;
	}

	public static void debugGroups() {
		String names = "imgGroup =";
		for (int i = 0; i < DrawTools.imageGroups.length; ++i) {
			if (DrawTools.imageGroups[i] != null && i < DrawTools.groupNames.length) {
				names = names + "|" + DrawTools.groupNames[i];
			}
		}
	}

	public static void drawScaledRow(final int index, final int x, final int y, final int columns, final int column,
			final int color) {
		// index is used as the full image key, and column picks one of the columns.
		final int key = index + 0 * 800;
		final Texture image = getImage(key / 800, key % 800);
		if (image == null) {
			return;
		}
		// The image is cut into columns cells of one row; the entry uses depth 1500 and stores
		// color in the colour field.
		final int cellWidth = image.getWidth() / columns;
		final int cellHeight = image.getHeight() / 1;
		final int cellX = cellWidth * column;
		final int cellY = cellHeight * 0;
		if (isVisible(x, y, cellWidth, cellHeight, (byte) 0)) {
			addTextEntry((byte) 5, x, y, cellX, cellY, cellWidth, cellHeight, 1500,
					key, (byte) 0, 0, null, 0, color, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Queues one cell of an image cut into a columns by rows grid: a 256 by 128 image with 4
	 * columns and 2 rows has 64 by 64 cells, and column 2, row 1 starts at (128, 64).
	 */
	public static void drawCell(final int group, final int index, final int x, final int y, final int columns, final int rows,
			final int column, final int row, final byte anchor, final int depth) {
		final int key = group * 800 + index;
		final Texture image = getImage(key / 800, key % 800);
		if (image == null) {
			return;
		}
		final int cellWidth = image.getWidth() / columns;
		final int cellHeight = image.getHeight() / rows;
		final int cellX = cellWidth * column;
		final int cellY = cellHeight * row;
		if (isVisible(x, y, cellWidth, cellHeight, anchor)) {
			addTextEntry((byte) 5, x, y, cellX, cellY, cellWidth, cellHeight,
					depth, key, anchor, 0, null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Loads a group only while it has no array, reading head.txt as loadGroup does. Failures are
	 * printed, and true is returned in every case.
	 */
	public static boolean loadGroupSafe(int group) {
		try {
			String[] split = null;
			if (DrawTools.imageGroups[group] == null) {
				final DataInputStream stream = openStream("images/" + DrawTools.groupNames[group] + "/head.txt");
				final byte[] bytes = new byte[stream.readInt()];
				stream.readFully(bytes);
				split = ScriptEval.split(new String(bytes, "UTF-8"), "|");
				stream.close();
				DrawTools.imageGroups[group] = new Texture[PakLoader.maxIndexPlusOne(split)];
			}
			for (int i = 0; i < split.length; ++i) {
				final int index = Integer.parseInt(split[i]);
				DrawTools.imageGroups[group][index] = AssetLoader.loadTexture("images/" + DrawTools.groupNames[group] + "/"
						+ split[i] + ".png");
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * Like isWithinRadius with the radius one larger: radius 4 accepts a squared distance up to
	 * 25.
	 */
	public static boolean isWithinRadiusPlus(final int x1, final int y1, final int x2, final int y2,
			final int radius) {
		return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) <= (radius + 1) * (radius + 1);
	}

	/**
	 * Four input bytes give four values 0 to 255; eight bytes give four big-endian 16-bit values.
	 * Any other length returns four zeros.
	 */
	static int[] readIntBytes(final byte[] bytes) {
		final int[] values = new int[4];
		if (bytes.length == 4) {
			for (int i = 0; i < values.length; ++i) {
				values[i] = (bytes[i] & 0xFF);
			}
			return values;
		}
		if (bytes.length == 8) {
			for (int j = 0; j < values.length; ++j) {
				values[j] = ((bytes[j * 2] & 0xFF) << 8) + (bytes[j * 2 + 1] & 0xFF);
			}
		}
		return values;
	}

	/**
	 * Codes the direction from the first point to the second, with smaller y as up: 1 up-right, 2
	 * up-left, 3 down-left, 4 down-right, 5 up, 6 right, 7 down, 8 left, and 0 for equal points.
	 */
	private static byte quadrant(final int fromX, final int fromY, final int toX, final int toY) {
		byte code;
		if (fromX == toX || fromY == toY) {
			code = 0;
			if (fromX == toX) {
				if (toY > fromY) {
					code = 7;
				} else if (toY < fromY) {
					code = 5;
				}
			}
			if (toY == fromY) {
				if (toX > fromX) {
					code = 6;
				} else if (toX < fromX) {
					code = 8;
				}
			}
		} else if (toX > fromX) {
			code = 4;
			if (toY <= fromY) {
				code = 1;
			}
		} else {
			code = 3;
			if (toY <= fromY) {
				code = 2;
			}
		}
		return code;
	}

	/**
	 * Snaps to target once the absolute values differ by less than step, otherwise steps toward
	 * it: (2, 10, 3) gives 5 and (9, 10, 3) gives 10.
	 */
	public static int approachInt(final int value, final int target, final int step) {
		return (Math.abs(Math.abs(target) - Math.abs(value)) < step) ? target : (value + ((value < target) ? step : (-step)));
	}

	/**
	 * Pushes a fixed clip at depth 8010. endClip pops it at the same depth, so it must be queued
	 * first.
	 */
	public static void beginClip() {
		// Entries at depth 8010 queued between this and endClip draw clipped; lower depths draw
		// before the clip starts and higher depths after it ends.
		addTextEntry((byte) 99, 77, 85, 0, 0, 651, 270,
				8010, 0, (byte) 0, 0, null, 0, 0, 0.0f, 0.0f, null);
	}

	/**
	 * Disposes and clears one texture of group 29, so a later getImage for it reloads that group's
	 * listed files. An index at or past the array's end only logs.
	 */
	public static void removeImage(final int index) {
		if (29 < DrawTools.imageGroups.length && DrawTools.imageGroups[29] != null
				&& index < DrawTools.imageGroups[29].length) {
			if (DrawTools.imageGroups[29][index] != null) {
				DrawTools.imageGroups[29][index].dispose();
				DrawTools.imageGroups[29][index] = null;
				System.gc();
			}
			return;
		}
		System.out.println("removeImage removeImage error!");
	}

	/**
	 * Reads imgPack/<name> through AssetLoader into the shared atlas field.
	 */
	public static void loadAtlas(final String name) {
		DrawTools.atlas = new TextureAtlas(AssetLoader.internalFile("imgPack/" + name));
	}

	/**
	 * Tests the point (x, y) against the rectangle grown by 20 on every side: for a 50 by 50
	 * rectangle at (100, 100), x from 80 to 169 passes.
	 */
	public static boolean isRectVisible(final int x, final int y, final int rectX, final int rectY,
			final int rectWidth, final int rectHeight) {
		return rectsOverlap(x, y, 1, 1, rectX - 20, rectY - 20, rectWidth + 40, rectHeight + 40);
	}

	static int[] polarOffset(final int angle, final int length) {
		// Multiplies length by the two table values and divides by 4096, negating the y part. A length of 0
		// gives {0, 0}.
		return (length == 0) ? new int[2] : new int[] {
				length * TrigTable.getSin(angle) / 4096, -length * TrigTable.getCos(angle) / 4096 };
	}
	
	/**
	 * Must follow beginClip in the same frame, so the stable sort places the pop after the push
	 * and after the clipped entries.
	 */
	public static void endClip() {
        addTextEntry((byte)100, 0, 0, 0, 0, 0, 0, 8010, 0, (byte)0, 0, null, 0, 0, 0.0F, 0.0F, null);
    }

	/**
	 * Disposes every texture of the group and drops the array, so the next getImage loads the
	 * group again.
	 */
	public static void disposeGroup(final int group) {
		if (DrawTools.imageGroups[group] != null) {
			for (int length = DrawTools.imageGroups[group].length, i = 0; i < length; ++i) {
				if (DrawTools.imageGroups[group][i] != null) {
					DrawTools.imageGroups[group][i].dispose();
					DrawTools.imageGroups[group][i] = null;
				}
			}
			DrawTools.imageGroups[group] = null;
			return;
		}
	}

	/**
	 * Distance from (px,py) to the segment (x1,y1)-(x2,y2). Past either end, the nearer endpoint
	 * distance is used. Otherwise twice Heron's area is divided by the base: A(0,0), B(4,0),
	 * C(2,3) gives area 6 and height 3.
	 */
	public static float triangleHeight(final int x1, final int y1, final int x2, final int y2, final int px,
			final int py) {
		final float segmentLength = distance(x1, y1, x2, y2);
		final float startDist = distance(x1, y1, px, py);
		final float endDist = distance(x2, y2, px, py);
		float height;
		// A point on either endpoint is at distance 0, and a segment of near-zero length falls
		// back to the distance from its start.
		if (endDist <= 1.0E-6 || startDist <= 1.0E-6) {
			height = 0.0f;
		} else if (segmentLength <= 1.0E-6 || endDist * endDist >= segmentLength * segmentLength + startDist * startDist) {
			height = startDist;
		} else if (startDist * startDist >= segmentLength * segmentLength + endDist * endDist) {
			height = endDist;
		} else {
			final float halfPerimeter = (segmentLength + startDist + endDist) / 2.0f;
			height = (float) Math.sqrt((halfPerimeter - startDist) * ((halfPerimeter - segmentLength) * halfPerimeter) * (halfPerimeter - endDist)) * 2.0f / segmentLength;
		}
		return height;
	}

	public static int randomUpTo(final int max) {
		// Returns 0 to max inclusive.
		return Math.abs(DrawTools.random.nextInt()) % (max + 1);
	}

	/**
	 * Entry i puts i * 255 / 30 in the top byte: 15 gives 127, or 0x7F000000. Long.parseLong is
	 * needed because values from 0x80000000 up exceed int, and the cast keeps their bits as
	 * negative ints. Entry 0 gets a fixed value instead.
	 */
	static void initAlphaLevels() {
		DrawTools.fadeTable = new int[31];
		for (int i = 0; i < 31; ++i) {
			DrawTools.fadeTable[i] = ((i == 0) ? 16777216 : ((int) Long.parseLong(Integer.toHexString(i * 255 / 30) + "000000", 16)));
		}
	}

	/**
	 * Maps an angle in degrees to a direction code: exactly 0, 90, 180 and 270 give 5 to 8; the
	 * open ranges 0-90, 90-180, 180-270 and 270-360 give 4, 1, 2 and 3; anything else, including
	 * 360 and negative angles, gives 0.
	 */
	static byte angleToDirection(final int angle) {
		byte code = 0;
		switch (angle) {
		case 270:
			code = 8;
			break;
		case 180:
			code = 7;
			break;
		case 90:
			code = 6;
			break;
		case 0:
			code = 5;
			break;
		default:
			code = (byte) ((angle > 0 && angle < 90) ? 4
					: ((angle > 90 && angle < 180) ? 1 : ((angle > 180 && angle < 270) ? 2 : ((angle > 270
							&& angle < 360 ? 3 : code)))));
			break;
		}
		return code;
	}

	/**
	 * Queues a filled rectangle the full screen width at depth 8100, so it covers everything
	 * queued below that depth.
	 */
	public static void drawBackdrop(final int x, final int y, final int height) {
		if (isVisible(x, y, GameMap.screenWidth, height, (byte) 0)) {
			addTextEntry((byte) 1, x, y, 0, 0, GameMap.screenWidth, height,
					8 * 1000 + 100, 2139062143, (byte) 0,
					toTintFlag(true), null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Queues a 60 by 60 cell of image key 8 starting at srcX, centred on (x, y) by anchor 4, which
	 * isVisible never culls; the scales go into the scale fields.
	 */
	public static void drawTargetMarker(final int x, final int y, final int srcX, final float scaleX, final float scaleY,
			final int depth) {
		if (isVisible(x, y, 60, 60, (byte) 4)) {
			addTextEntry((byte) 5, x, y, srcX, 0, 60, 60,
					depth, 8, (byte) 4, 0, null, 0, 0, scaleX,
					scaleY, null);
		}
	}

	/**
	 * Queues the whole image with the given anchor and flip mode; a missing image or an off-screen
	 * position queues nothing.
	 */
	public static void drawCellImage(final int group, final int index, final int x, final int y, final byte anchor, final byte flip, final int depth) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addTextEntry((byte) 5, x, y, 0, 0, imageWidth, imageHeight, depth,
						key, anchor, flip, null, 0, 0, 0.0f, 0.0f, null);
			}
		}
	}

	/**
	 * Same as drawCellImage without a flip mode.
	 */
	public static void drawCellSimple(final int group, final int index, final int x, final int y, final byte anchor, final int depth) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addTextEntry((byte) 5, x, y, 0, 0, imageWidth, imageHeight, depth, key,
						anchor, 0, null, 0, 0, 0.0f, 0.0f, null);
			}
		}
	}

	/**
	 * Queues a filled ARGB rectangle; of the anchors only 2 changes where it is drawn.
	 */
	public static void drawImageBox(final int x, final int y, final int width, final int height, final byte anchor,
			final int color, final int depth) {
		if (isVisible(x, y, width, height, anchor)) {
			addTextEntry((byte) 1, x, y, 0, 0, width, height, depth, color,
					anchor, toTintFlag(true), null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Whole image centred on (x, y) by anchor 4 and scaled about that point.
	 */
	public static void drawCellScaled(final int group, final int index, final int x, final int y, final float scaleX,
			final float scaleY, final int depth) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, (byte) 4)) {
				addTextEntry((byte) 5, x, y, 0, 0, imageWidth, imageHeight, depth,
						key, (byte) 4, 0, null, 0, 0, scaleX, scaleY, null);
			}
		}
	}

	/**
	 * Queues number as digits from image key 806, group 1 index 6, with the strip cut into 9
	 * columns and centred horizontally by anchor 3; positions becomes the scaling pivot.
	 */
	public static void drawDigitNumber(final int number, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final int depth, final int[] positions) {
		addSpriteEntry((byte) 6, x, y, 806, 0, 0, 9, depth, number, (byte) 3, 0, color, scaleX, scaleY, null, null,
				positions);
	}

	public static void drawSpriteFrame(final int index, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final byte[] bytes, final byte flip, final int depth, final int[] rotation) {
		// key of the image in the "sprite" group
		final int key = index + 6400;
		// Without region bytes the whole image of group 8 is drawn, with anchor 2 placing its
		// bottom-left corner at (x, y).
		if (bytes == null) {
			drawImage(8, index, x, y, color, scaleX, scaleY, (byte) 2, flip, depth, null);
		} else {
			final int[] intBytes = readIntBytes(bytes);
			final int regionX = intBytes[0];
			final int regionY = intBytes[1];
			final int regionWidth = intBytes[2];
			final int regionHeight = intBytes[3];
			if (isVisible(x, y, regionWidth, regionHeight, (byte) 2)) {
				// The array passed as rotation lands in the pivot slot, so drawSpriteCore uses its
				// first two values as the scaling origin.
				addSpriteEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight, depth, key, (byte) 2,
						flip, color, scaleX, scaleY, null, null, rotation);
			}
		}
	}

	public static void drawBulletFrame(final int index, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final int[] region, final byte anchor, final int depth, final int[] rotation) {
		// key of the image in the "bullet" group
		final int key = index + 22400;
		// With no region the whole group 28 image is drawn; otherwise region is {x, y, width,
		// height} within that image.
		if (region == null) {
			drawImage(28, index, x, y, color, scaleX, scaleY, anchor, (byte) 0, depth, rotation);
		} else {
			final int regionX = region[0];
			final int regionY = region[1];
			final int regionWidth = region[2];
			final int regionHeight = region[3];
			if (isVisible(x, y, regionWidth, regionHeight, anchor)) {
				addSpriteEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight, depth, key, anchor, 0, color,
						scaleX, scaleY, rotation, null, null);
			}
		}
	}

	/**
	 * The colour goes into the slot's colour field, whose top byte sets the alpha.
	 */
	public static void drawImageAlpha(final int group, final int index, final int x, final int y, final int color,
			final byte anchor, final byte flip, final int depth) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addTextEntry((byte) 5, x, y, 0, 0, imageWidth, imageHeight, depth, key,
						anchor, flip, null, 0, color, 0.0f, 0.0f, null);
			}
		}
	}

	public static void drawCellPart(final int value, final int index, final int x, final int y, final int spacing,
			final byte anchor, final int depth) {
		// value is the number shown and index the image key in group 0. The strip has 10
		// columns.
		addTextEntry((byte) 6, x, y, index + 0 * 800, 0,
				spacing, 10, depth, value, anchor, 0, null, 0, 0,
				0.0f, 0.0f, null);
	}

	/**
	 * The only whole-image method here that also takes skews; scale, rotation and skew combine in
	 * drawSpriteCore.
	 */
	public static void drawImageFx(final int group, final int index, final int x, final int y, final int color,
			final float scaleX, final float scaleY, final byte anchor, final byte flip, final int depth,
			final int[] rotation, final float[] skews) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addSpriteEntry((byte) 15, x, y, 0, 0, imageWidth,
						imageHeight, depth, key, anchor, flip, color,
						scaleX, scaleY, rotation, skews, null);
			}
		}
	}

	/**
	 * Whole image with scale and rotation; drawSpriteFrame, drawBulletFrame and drawCellBytes fall
	 * back to it when given no region.
	 */
	public static void drawImage(final int group, final int index, final int x, final int y, final int color,
			final float scaleX, final float scaleY, final byte anchor, final byte flip, final int depth,
			final int[] rotation) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addTextEntry((byte) 15, x, y, 0, 0, imageWidth, imageHeight, depth,
						key, anchor, flip, null, 0, color, scaleX, scaleY, rotation);
			}
		}
	}

	/**
	 * Whole image with skews and a scaling pivot but no rotation.
	 */
	public static void drawScaledCell(final int group, final int index, final int x, final int y, final int color,
			final float scaleX, final float scaleY, final byte anchor, final byte flip, final int depth,
			final float[] skews, final int[] pivot) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image != null) {
			final int imageWidth = image.getWidth();
			final int imageHeight = image.getHeight();
			if (isVisible(x, y, imageWidth, imageHeight, anchor)) {
				addSpriteEntry((byte) 15, x, y, 0, 0, imageWidth, imageHeight, depth, key, anchor, flip, color, scaleX, scaleY, null, skews, pivot);
			}
		}
	}

	/**
	 * bytes is a 4- or 8-byte source rectangle decoded by readIntBytes; null draws the whole
	 * image.
	 */
	public static void drawCellBytes(final int group, final int index, final int x, final int y, final int color,
			final float scaleX, final float scaleY, final byte[] bytes, final byte anchor, final byte flip, final int depth,
			final int[] rotation) {
		final int key = group * 800 + index;
		if (bytes == null) {
			drawImage(group, index, x, y, color, scaleX, scaleY, anchor, flip, depth, rotation);
		} else {
			final int[] intBytes = readIntBytes(bytes);
			final int regionX = intBytes[0];
			final int regionY = intBytes[1];
			final int regionWidth = intBytes[2];
			final int regionHeight = intBytes[3];
			if (isVisible(x, y, regionWidth, regionHeight, anchor)) {
				addTextEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight, depth, key,
						anchor, flip, null, 0, color, scaleX, scaleY, rotation);
			}
		}
	}

	/**
	 * Queues a filled ARGB rectangle with (x, y) as its top-left corner.
	 */
	public static void fillRect(final int x, final int y, final int width, final int height, final int color, final int depth) {
		if (isVisible(x, y, width, height, (byte) 0)) {
			addTextEntry((byte) 11, x, y, 0, 0, width, height, depth,
					color, (byte) 0, toTintFlag(true), null, 0, 0, 0.0f,
					0.0f, null);
		}
	}

	public static void drawSizedCell(final int value, final int group, final int index, final int x, final int y, final int spacing,
			final float scaleX, final float scaleY, final byte anchor, final int depth, final int[] rotation) {
		// value is the number shown and group * 800 + index the image key. The strip has 10
		// columns.
		addTextEntry((byte) 6, x, y, group * 800 + index, 0, spacing,
				10, depth, value, anchor, 0, null, 0, 0, scaleX, scaleY, rotation);
	}

	public static void drawDigits(final int value, final int index, final int x, final int y, final int spacing, final int color, final byte anchor,
			final int depth) {
		// value is the number shown and index the image key in group 0. The strip has 10
		// columns.
		addTextEntry((byte) 6, x, y, index + 0 * 800, 0, spacing,
				10, depth, value, anchor, 0, null, 0, color, 0.0f, 0.0f,
				null);
	}

	/**
	 * The source rectangle is not checked here; drawSpriteCore trims it to the texture and skips a
	 * missing image.
	 */
	public static void drawClip(final int group, final int index, final int x, final int y, final int srcX, final int srcY,
			final int width, final int height, final byte anchor, final byte flip, final int depth) {
		final int key = group * 800 + index;
		if (isVisible(x, y, width, height, anchor)) {
			addTextEntry((byte) 5, x, y, srcX, srcY, width, height,
					depth, key, anchor, flip, null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	public static void drawRegion(final int index, final int x, final int y, final int srcX, final int srcY, final int width,
			final int height, final int color, final byte anchor, final int depth) {
		// index is the full image key, the same as an index in group 0.
		final int key = index + 0 * 800;
		if (isVisible(x, y, width, height, anchor)) {
			addTextEntry((byte) 5, x, y, srcX, srcY, width, height,
					depth, key, anchor, 0, null, 0, color, 0.0f, 0.0f, null);
		}
	}

	public static void drawNumberFx(final int value, final int group, final int index, final int x, final int y, final int columns,
			final int spacing, final int color, final float scaleX, final float scaleY, final byte anchor,
			final int depth, final float[] skews) {
		// value is the number shown and group * 800 + index the image key, cut into the given
		// number of columns.
		addSpriteEntry((byte) 6, x, y, group * 800 + index, 0, spacing,
				columns, depth, value, anchor, 0, color, scaleX, scaleY, null, skews, null);
	}

	/**
	 * Same grid cutting as drawCell, with scale and rotation added.
	 */
	public static void drawFrame(final int group, final int index, final int x, final int y, final int columns, final int rows,
			final int column, final int row, final float scaleX,
			final float scaleY, final byte anchor, final int depth, final int[] rotation) {
		final int key = group * 800 + index;
		final Texture image = imageByKey(key);
		if (image == null) {
			return;
		}
		final int imageWidth = image.getWidth();
		final int imageHeight = image.getHeight();
		final int cellWidth = imageWidth / columns;
		final int cellHeight = imageHeight / rows;
		final int cellX = cellWidth * column;
		final int cellY = cellHeight * row;
		if (isVisible(x, y, cellWidth, cellHeight, anchor)) {
			addTextEntry((byte) 15, x, y, cellX, cellY, cellWidth, cellHeight,
					depth, key, anchor, 0, null, 0, 0, scaleX, scaleY, rotation);
		}
	}

	public static void drawEllipse(final int x, final int y, final int radiusX, final int radiusY, final boolean filled, final int color) {
		if (isVisible(x, y, radiusX, radiusY, (byte) 4)) {
			// x and y are the centre, radiusX is the radius, and filled selects fill. Mode 4 always
			// counts as visible.
			addTextEntry((byte) 2, x, y, 0, 360, radiusX, radiusY, 4001,
					color, (byte) 4, toTintFlag(filled), null, 0, 0, 0.0f,
					0.0f, null);
		}
	}

	/**
	 * region must not be null and needs four values {x, y, width, height}.
	 */
	public static void drawIndexed(final int index, final int x, final int y, final int[] region, final byte anchor, final int depth, final float scaleX,
			final float scaleY, final int[] rotation) {
		// key of the image in the "bullet" group
		final int key = index + 22400;
		final int regionX = region[0];
		final int regionY = region[1];
		final int regionWidth = region[2];
		final int regionHeight = region[3];
		if (isVisible(x, y, regionWidth, regionHeight, anchor)) {
			addTextEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight,
					depth, key, anchor, 0, null, 0, 0, scaleX, scaleY, rotation);
		}
	}

	/**
	 * Stores both tables in frameData, valid only until the next renderQueue, and queues one type
	 * 8 entry with the frame number in width and the mirrored flag in tint.
	 */
	public static void drawFrameSet(final int group, final int index, final byte[][] frames, final byte[][] clips, final int x, final int y,
			final int frameNumber, final boolean mirrored, final byte anchor, final int depth, final int color,
			final float scale, final int[] rotation) {
		final int framesIndex = addFrameData(frames);
		final int clipsIndex = addFrameData(clips);
		addTextEntry((byte) 8, x, y, framesIndex, clipsIndex, frameNumber, 0,
				depth, group * 800 + index, anchor, mirrored ? 1 : 0, null, 0, color, scale, scale,
				rotation);
	}

	// key = group * 800 + index
	private static Texture imageByKey(final int key) {
		// Splits the key back into group and index: 6405 is group 8, index 5.
		return getImage(key / 800, key % 800);
	}

	/**
	 * Maps a signed byte to 0 through 255: -1 becomes 255.
	 */
	private static int unsignedByte(final int value) {
		return (value >= 0) ? value : (value + 256);
	}
}
