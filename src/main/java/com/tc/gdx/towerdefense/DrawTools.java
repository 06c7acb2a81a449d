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

public final class DrawTools {
	static TextureAtlas atlas;
	static int[] fadeTable;
	public static final String[] groupNames = { "rank", "choose_rank", "deck",
			"effect", "midmenu", "more", "open", "ui_public", "sprite",
			"showTower", "season", "shop", "choose_boss", "minimap", "load",
			"teach", "about", "ui_choose_modle", "ui_shop", "icon_equip",
			"ui_statistic", "help", "th", "ui_inlay", "challenge",
			"ui_guoguanzanjiang", "ui_challegepass", "enemy", "bullet", "pay" };
	static int groupCount;
	private static Texture[][] imageGroups;
	static BitmapFont font;
	private static int[] spanTable;
	static byte[] deltaTable;
	private static Sprite sprite;
	private static int nextSlot;
	static short queueSize;
	static short[] drawOrder;
	private static short[] srcX;
	private static short[] srcY;
	private static short[] width;
	private static short[] height;
	private static short[] posX;
	private static short[] posY;
	private static int[] fontSize;
	static short[] depth;
	private static int[] imageKey;
	private static byte[] mode;
	private static byte[] tint;
	private static String[] text;
	private static byte[] type;
	private static Vector frameData;
	private static int[] frameIndex;
	private static float[] offsetX;
	private static float[] offsetY;
	private static int[][] regions;
	private static float[][] skews;
	private static int[][] positions;
	static Random random;
	static short[] depthLevels;
	static short[][] depthBuckets;
	static short[] bucketCounts;
	private static ShapeRenderer shapeRenderer;

	static {
		groupCount = DrawTools.groupNames.length;
		DrawTools.imageGroups = new Texture[DrawTools.groupCount + 5][];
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
	 * 99 marks filled shapes in renderQueue.
	 */
	private static byte toTintFlag(final boolean flag) {
		return flag ? (byte) 99 : (byte) -1;
	}

	/**
	 * The draw order records the slot just filled. Slots form an 800-entry ring, while queueSize
	 * counts this frame only, so no more than 800 entries may be queued between renders.
	 */
	private static void advanceQueue() {
		DrawTools.drawOrder[DrawTools.queueSize++] = (short) DrawTools.nextSlot;
		if (++DrawTools.nextSlot == 800) {
			DrawTools.nextSlot = 0;
		}
	}

	/**
	 * Keeps scale between 0.1 and 1.1.
	 */
	public static float ease(final float n) {
		return Math.min(Math.max(0.1f, n), 1.1f);
	}

	/**
	 * Steps n toward n2 by n3 and snaps once within n3. approach(0, 10, 3) gives 3, and
	 * approach(9, 10, 3) gives 10.
	 */
	public static float approach(final float n, final float n2, final float n3) {
		return (float) ((Math.abs(n2 - n) < n3) ? n2
				: (n + ((n < n2) ? n3 : (-n3))));
	}

	static float distance(final int n, final int n2, final int n3, final int n4) {
		return (float) Math.sqrt((n - n3) * (n - n3) + (n2 - n4) * (n2 - n4));
	}

	/**
	 * Angle in degrees from the direction of smaller y, turning toward larger x. n5 must be the
	 * distance between the points. If |dx| / n5 exceeds 1, asin gives NaN, which casts to 0.
	 */
	static int directionAngle(final int n, final int n2, final int n3,
			final int n4, final float n5) {
		final int abs = Math.abs(n3 - n);
		final byte quadrant = quadrant(n, n2, n3, n4);
		int n6 = (int) (180.0 * Math.asin(abs / n5) / 3.1400001049041748);
		
		switch (quadrant) {
		case 4:
			n6 = 180 - n6;
			break;
		case 1:
			break;
		case 2:
			n6 = 360 - n6;
			break;
		case 3:
			n6 += 180;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			n6 = (quadrant - 5) * 90;
			break;
		default:
			n6 = 0;
			break;
		}
		return n6;
	}

	/**
	 * Reads field n from an encoded frame. Field 0 is byte 0, unsigned. Field 1 is the low 2 bits
	 * of byte 1. Field 2 is the upper 6 bits of byte 1 as sign and magnitude, giving -31 to 31.
	 * Fields 3 to 6 need at least 7 bytes.
	 */
	static int getMotionValue(final byte[] array, final int n) {
		switch (n) {
		case 2:
			final int n3 = (array[1] >> 2) & 0x3F;
			final boolean b2 = (n3 >> 5 & 0x1) == 0;
			final int n4 = n3 & 0x1F;
			int n5;
			if (b2) {
				n5 = n4;
			} else {
				n5 = -n4;
			}
			return n5;
		case 1:
			return array[1] & 0x3;
		case 0:
			return array[0] & 0xFF;
		case 3:
		case 4:
		case 5:
		case 6:
			// five bytes hold four signed 10-bit values
			final long n6 = ((long) (array[2] & 0xFF) << 32) | ((long) (array[3] & 0xFF) << 24)
					| ((long) (array[4] & 0xFF) << 16) | ((long) (array[5] & 0xFF) << 8) | (array[6] & 0xFF);
			int n7;
			// Field 3 takes the top 10 bits of the 40 and field 6 the lowest. Bit 9 is the sign
			// and the lower 9 bits the magnitude, so 0x205 gives -5, and the range is -511 to 511.
			if (((n6 >> 30 - (n - 3) * 10 & 0x3FFL) & 0x200) == 0) {
				n7 = ((int) (n6 >> 30 - (n - 3) * 10 & 0x3FFL) & 0x1FF);
			} else {
				n7 = -((int) (n6 >> 30 - (n - 3) * 10 & 0x3FFL) & 0x1FF);
			}
			return n7;
		default:
			System.out.println("getMotionValue error!");
			// Integer.MAX_VALUE marks an unknown field number.
			return Integer.MAX_VALUE;
		}
	}

	private static int addFrameData(final byte[][] o) {
		DrawTools.frameData.addElement(o);
		return DrawTools.frameData.size() - 1;
	}

	/**
	 * A missing group or slot is loaded on first use. A bad group number, or an index out of range
	 * for a loaded group, gives null.
	 */
	public static Texture getImage(final int n, final int n2) {
		Texture p3 = null;
		if (n < 0 || n >= DrawTools.imageGroups.length) {
			System.out.println("Tools.getImage group value error!!! group = " + n);
			p3 = null;
		} else if (DrawTools.imageGroups[n] == null) {
			System.out.println("Tools.getImage group is null error!!! group = "
					+ DrawTools.groupNames[n] + ", index = " + n2);
			(new String[1])[0] = n2 + "";
			loadGroupSafe(n);
			p3 = (DrawTools.imageGroups[n] == null || n2 < 0 || n2 >= DrawTools.imageGroups[n].length) ? null
					: DrawTools.imageGroups[n][n2];
		} else if (n2 < 0 || n2 >= DrawTools.imageGroups[n].length) {
			p3 = null;
		} else if (DrawTools.imageGroups[n][n2] == null) {
			(new String[1])[0] = n2 + "";
			loadGroup(n);
			p3 = DrawTools.imageGroups[n][n2];
		} else {
			p3 = DrawTools.imageGroups[n][n2];
		}
		return p3;
	}

	public static DataInputStream openStream(final String s) {
		final InputStream a = AssetLoader.openInput(s);
		return (a == null) ? null : new DataInputStream(a);
	}

	public static void disposeAtlas() {
		if (DrawTools.atlas != null) {
			DrawTools.atlas.dispose();
		}
	}

	/**
	 * Entry fields for sprite and number types: depth is the sort key, imageKey is the image key
	 * (for numbers, the value), mode is the anchor, and tint is the flip. frameIndex carries the
	 * colour, offsetX and offsetY the scale, and the three arrays the rotation, skew and pivot.
	 */
	private static void addSpriteEntry(final byte b, final int x, final int y, final int srcX, final int srcY, final int n,
			final int n7, final int n2, final int n8, final byte b2, final int n9, final int n3, final float offsetX,
			final float offsetY, final int[] array, final float[] skews, final int[] positions) {
		DrawTools.type[DrawTools.nextSlot] = b;
		DrawTools.srcX[DrawTools.nextSlot] = (short) srcX;
		DrawTools.srcY[DrawTools.nextSlot] = (short) srcY;
		DrawTools.width[DrawTools.nextSlot] = (short) n;
		DrawTools.height[DrawTools.nextSlot] = (short) n7;
		DrawTools.posX[DrawTools.nextSlot] = (short) x;
		DrawTools.posY[DrawTools.nextSlot] = (short) y;
		DrawTools.depth[DrawTools.nextSlot] = (short) n2;
		DrawTools.imageKey[DrawTools.nextSlot] = n8;
		DrawTools.mode[DrawTools.nextSlot] = b2;
		DrawTools.tint[DrawTools.nextSlot] = (byte) n9;
		DrawTools.text[DrawTools.nextSlot] = null;
		DrawTools.fontSize[DrawTools.nextSlot] = 0;
		DrawTools.frameIndex[DrawTools.nextSlot] = n3;
		DrawTools.offsetX[DrawTools.nextSlot] = offsetX;
		DrawTools.offsetY[DrawTools.nextSlot] = offsetY;
		DrawTools.regions[DrawTools.nextSlot] = array;
		DrawTools.skews[DrawTools.nextSlot] = skews;
		DrawTools.positions[DrawTools.nextSlot] = positions;
		advanceQueue();
	}

	/**
	 * Same layout as addSpriteEntry, but it stores text and font size, and its single array
	 * becomes the rotation. Skew and pivot are always null.
	 */
	private static void addTextEntry(final byte b, final int x, final int y, final int srcX, final int srcY, final int n, final int n9,
			final int n2, final int n10, final byte b2, final int n11, final String s,
			final int n3, final int n4, final float n5, final float n6, final int[] array) {
		DrawTools.type[DrawTools.nextSlot] = b;
		DrawTools.srcX[DrawTools.nextSlot] = (short) srcX;
		DrawTools.srcY[DrawTools.nextSlot] = (short) srcY;
		DrawTools.width[DrawTools.nextSlot] = (short) n;
		DrawTools.height[DrawTools.nextSlot] = (short) n9;
		DrawTools.posX[DrawTools.nextSlot] = (short) x;
		DrawTools.posY[DrawTools.nextSlot] = (short) y;
		DrawTools.depth[DrawTools.nextSlot] = (short) n2;
		DrawTools.imageKey[DrawTools.nextSlot] = n10;
		DrawTools.mode[DrawTools.nextSlot] = b2;
		DrawTools.tint[DrawTools.nextSlot] = (byte) n11;
		DrawTools.text[DrawTools.nextSlot] = s;
		DrawTools.fontSize[DrawTools.nextSlot] = n3;
		DrawTools.frameIndex[DrawTools.nextSlot] = n4;
		DrawTools.offsetX[DrawTools.nextSlot] = n5;
		DrawTools.offsetY[DrawTools.nextSlot] = n6;
		DrawTools.regions[DrawTools.nextSlot] = array;
		DrawTools.skews[DrawTools.nextSlot] = null;
		DrawTools.positions[DrawTools.nextSlot] = null;
		advanceQueue();
	}

	/**
	 * head.txt holds an int byte count, then UTF-8 indices separated by "|". Index k loads
	 * images/<group>/<k>.png into slot k. An existing array is kept and its slots are overwritten.
	 * Errors are printed, not thrown.
	 */
	public static void loadGroup(final int group) {
		DataInputStream stream = null;
		String[] split = null;
		try {
			stream = openStream("images/" + DrawTools.groupNames[group] + "/head.txt");
			final byte[] array = new byte[stream.readInt()];
			stream.readFully(array);
			split = ScriptEval.split(new String(array, "UTF-8"), "|");
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (stream != null) {
			try {
				if (DrawTools.imageGroups[group] == null) {
					final int count = PakLoader.maxIndexPlusOne(split);
					DrawTools.imageGroups[group] = new Texture[count];
				}
				for (int i = 0; i < split.length; ++i) {
					final int int1 = Integer.parseInt(split[i]);
					final Texture c = AssetLoader.loadTexture("images/" + DrawTools.groupNames[group] + "/"
							+ split[i] + ".png");
					DrawTools.imageGroups[group][int1] = c;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Draws every queued entry in depth order and then empties the queue. Depths below 0 match no
	 * bucket, so those entries are never drawn. Depths of 8000 and above all go into the last
	 * bucket.
	 */
	static void renderQueue(final SpriteBatch batch) {
		// sort queued entries into depth buckets
		for (int i = 0; i < DrawTools.queueSize; ++i) {
			// Each entry goes into the highest bucket whose level is not above its depth, so
			// buckets are 1000 wide: depth 4001 lands in bucket 4. A bucket holds at most 700
			// entries per frame.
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
			final short[] array = DrawTools.depthBuckets[i];
			final short n = DrawTools.bucketCounts[i];
			for (int j = 1; j < n; ++j) {
				// Entries move only when strictly smaller, so equal depths keep their queue order.
				// This is why a clip push (99) queued before its pop (100) at the same depth stays
				// ahead of it.
				if (DrawTools.depth[array[j]] < DrawTools.depth[array[j - 1]]) {
					final short n2 = array[j];
					int k = j - 1;
					do {
						array[k + 1] = array[k];
					} while (--k >= 0 && DrawTools.depth[n2] < DrawTools.depth[array[k]]);
					array[k + 1] = n2;
				}
			}
		}
		for (int i = 0; i < DrawTools.depthBuckets.length; ++i) {
			for (int j = 0; j < DrawTools.bucketCounts[i]; ++j) {
				final short n3 = DrawTools.depthBuckets[i][j];
				// The top transform is reset for every entry, so no scale, rotation or alpha
				// carries over from the entry drawn before.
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
				// Queued positions are world coordinates. The scroll offset turns them into screen
				// coordinates here.
				final int n4 = DrawTools.posX[n3] - GameMap.scrollCol;
				int n5 = DrawTools.posY[n3] - GameMap.scrollRow;
				final byte b = DrawTools.type[n3];
				switch (b) {
				case 11: // fillRect
				case 1:
                {
                    final short rectWidth = DrawTools.width[n3];
                    final short rectHeight = DrawTools.height[n3];
                    // Mode 2 anchors the rectangle at its bottom edge, so it is moved up by its
                    // height.
                    if (DrawTools.mode[n3] == 2) {
                        n5 -= rectHeight;
                    }
                    float fx = n4;
                    float fy = n5;
                    float fw = rectWidth;
                    float fh = rectHeight;
                    boolean needFill = DrawTools.tint[n3] == 99;
                    // For shape entries imageKey holds an ARGB colour, not an image key. For
                    // example, 0x7F7F7F7F is 127 in every channel, including alpha.
                    int color = DrawTools.imageKey[n3];
                    // This batch.b() is matched by batch.a() after the shape is drawn. Keep the
                    // two calls paired around the shape renderer.
                    batch.end();

                    float red = (float) ((color >> 16) & 0xff) / 255;
                    float green = (float) ((color >> 8) & 0xff) / 255;
                    float blue = (float) ((color >> 0) & 0xff) / 255;
                    float alpha = (float) ((color >> 24) & 0xff) / 255;

                    // Blending is switched on only when the alpha byte is below 0xFF.
                    if(alpha != 1.0f) {
                        // GL_BLEND, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
                        Gdx.gl.glEnable(3042);
                        Gdx.gl.glBlendFunc(770, 771);
                    }

                    shapeRenderer.setProjectionMatrix(batch.projectionMatrix);
                    final ShapeRenderer renderer = shapeRenderer;
                    // A tint of 99 (see toTintFlag) selects the filled form. The filled rectangle
                    // sends 6 vertices, two triangles. The outline sends 8, four line segments. A
                    // colour is sent before every vertex.
                    if(needFill) {
                        shapeRenderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
                        shapeRenderer.setColor(red, green, blue, alpha);
                        if (renderer.currType != ShapeRenderer.ShapeType.FilledRectangle) {
                            throw new GdxRuntimeException("Must call begin(ShapeType.FilledRectangle)");
                        }
                        renderer.checkDirty();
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
                    shapeRenderer.end();
                    batch.begin();
                    break;
                }
				case 2:
                {
                    float fx = n4;
                    float fy = n5;
                    float r = DrawTools.width[n3];
                    boolean needFill = DrawTools.tint[n3] == 99;
                    int color = DrawTools.imageKey[n3];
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
                        // The segment count grows with the cube root of the radius: r = 8 gives 12
                        // and r = 27 gives 18. A radius below 1 gives 0 segments and throws.
                        int segments = (int) (6.0F * (float) Math.cbrt(r));
                        if (segments <= 0) {
                            throw new IllegalArgumentException("segments must be >= 0.");
                        }
                        if (renderer.currType != ShapeRenderer.ShapeType.FilledCircle) {
                            throw new GdxRuntimeException("Must call begin(ShapeType.FilledCircle)");
                        }
                        renderer.checkDirty();
                        renderer.checkFlush(segments * 3 + 3);
                        final float angle = 6.283185F / segments;
                        final float cos = MathUtils.cos(angle);
                        final float sin = MathUtils.sin(angle);
                        // The loop emits one triangle fewer than the count. The last triangle is
                        // closed on the exact start point (r, 0), so rotation rounding leaves no
                        // gap.
                        segments--;
                        float cx = r;
                        float cy = 0.0F;
                        for (int seg = 0; seg < segments; seg++) {
                            renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                            renderer.renderer.vertex(fx, fy);
                            renderer.renderer.color(renderer.color.r, renderer.color.g, renderer.color.b, renderer.color.a);
                            renderer.renderer.vertex(fx + cx, fy + cy);
                            // Rotates the rim point by one segment angle. The old x is kept in
                            // temp because both new coordinates need it.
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
					drawColorText(batch, DrawTools.text[n3], n4, n5, DrawTools.imageKey[n3], DrawTools.fontSize[n3]);
					// The string is dropped after drawing so the ring slot does not keep it alive.
					DrawTools.text[n3] = null;
					break;
				case 9:
					// shadowed text: three outline passes, then the text colour
					drawColorText(batch, DrawTools.text[n3], n4 + 2,
							n5 + ((DrawTools.mode[n3] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[n3] << 16)
							| (DrawTools.srcY[n3] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[n3], n4 + 2, n5
							+ 2 + ((DrawTools.mode[n3] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[n3] << 16)
							| (DrawTools.srcY[n3] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[n3], n4, n5
							+ 2 + ((DrawTools.mode[n3] == 4) ? (GameScreen.lineHeight / 2) : 0), (DrawTools.srcX[n3] << 16)
							| (DrawTools.srcY[n3] & 0xFFFF), 18);
					drawColorText(batch, DrawTools.text[n3], n4, n5 + ((DrawTools.mode[n3] == 4) ? (GameScreen.lineHeight / 2) : 0), DrawTools.imageKey[n3], 18);
					DrawTools.text[n3] = null;
					break;
				case 5:
				case 15:
					drawSpriteCore(batch, DrawTools.imageKey[n3], n4, n5, DrawTools.srcX[n3], DrawTools.srcY[n3], DrawTools.width[n3],
							DrawTools.height[n3], DrawTools.mode[n3], DrawTools.tint[n3], DrawTools.frameIndex[n3], DrawTools.offsetX[n3], DrawTools.offsetY[n3], DrawTools.regions[n3], DrawTools.skews[n3], DrawTools.positions[n3]);
					break;
				case 6:
					drawNumber(batch, DrawTools.imageKey[n3], DrawTools.srcX[n3], n4, n5, DrawTools.width[n3], DrawTools.height[n3],
							DrawTools.mode[n3], DrawTools.frameIndex[n3], DrawTools.offsetX[n3], DrawTools.offsetY[n3], DrawTools.regions[n3], DrawTools.skews[n3], DrawTools.positions[n3]);
					break;
				case 8: {
					// srcX and srcY are indices into frameData, added by drawFrameSet. frameData
					// is cleared at the end of every render, so these indices are valid only for
					// the frame they were queued in.
					final byte[][] array2 = (byte[][]) DrawTools.frameData.elementAt(DrawTools.srcX[n3]);
					final byte[][] array3 = (byte[][]) DrawTools.frameData.elementAt(DrawTools.srcY[n3]);
					// width holds the frame number here. A frame outside the array is reported and
					// skipped.
					if (DrawTools.width[n3] >= 0 && DrawTools.width[n3] < array2.length) {
						// A tint of 1 draws the frame mirrored.
						final boolean b2 = DrawTools.tint[n3] == 1;
						final short[] size = readSize(array2[DrawTools.width[n3]]);
						int n6 = 0;
						int n7 = 0;
						// The mode moves the frame by its stored size. Modes 0, 3 and 4 do not
						// move it, and mode 8 shifts by the full width and height.
						switch (DrawTools.mode[n3]) {
						case 3:
							break;
						case 1:
							n7 = size[1] / 2;
							break;
						case 2:
							n7 = size[1];
							break;
						case 7:
							n6 = size[0];
							n7 = size[1] / 2;
							break;
						case 6:
							n6 = size[0];
							break;
						case 5:
							n6 = size[0] / 2;
							n7 = size[1];
							break;
						case 4:
							break;
						case 8:
							n6 = size[0];
							n7 = size[1];
							break;
						case 0:
							break;
						}
						drawFrameParts(batch, DrawTools.imageKey[n3], array2, array3, n4 - n6, n5 - n7, DrawTools.width[n3], b2, DrawTools.frameIndex[n3],
								DrawTools.regions[n3]);
						// Clears the colour field so a reused slot starts without one.
						DrawTools.frameIndex[n3] = 0;
						break;
					} else {
						System.out.println("drawMe error          gruop = " + DrawTools.imageKey[n3] / 800 + ", imgIndex = "
								+ DrawTools.imageKey[n3] % 800 + ", frameindex = " + DrawTools.width[n3]);
						break;
					}
				}
				// Pushes a clip rectangle in screen terms. If the push is refused, the pooled
				// rectangle is freed at once. Every 99 entry needs a later 100 entry to pop it.
				case 99: {
					batch.end();
					batch.begin();
                    float fw = DrawTools.width[n3];
                    float fh = DrawTools.height[n3];
                    // 转换为libGDX的矩形
                    final Rectangle rect = Rectangle.tmp;
                    rect.x = n4;
                    rect.y = n5;
                    rect.width = fw;
                    rect.height = fh;
                    
                    // 计算裁剪区域并压栈
                    final Rectangle mappedRect = Pools.obtain(Rectangle.class);
                    ScissorStack.calculateScissors(GameMain.camera, batch.transformMatrix, rect, mappedRect);
					if (!ScissorStack.pushScissors(mappedRect))
					{
						Pools.free(mappedRect);
					}
					break;
				}
				case 100:
					batch.end();
					// Pops the current clip rectangle and returns it to the pool.
					Pools.free(ScissorStack.popScissors());
					batch.begin();
					break;
				}
			}
		}
		// Resets all per-frame state. Without this, buckets would keep growing across frames and
		// frameData indices would drift.
		for (int i = 0; i < DrawTools.bucketCounts.length; ++i) {
			DrawTools.bucketCounts[i] = 0;
		}
		DrawTools.queueSize = 0;
		DrawTools.frameData.removeAllElements();
	}

	/**
	 * Draws the decimal digits of number from a strip split into the given number of equal
	 * columns. Digit d uses column d. A number of 0 still draws one digit.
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
		// Digits are collected least significant first, and at most 10 fit an int.
		do {
			digits[count] = number % 10;
			number /= 10;
			count++;
		} while (number > 0);
		final int digitWidth = image.getWidth() / columns;
		final int digitHeight = image.getHeight();
		switch (anchor) {
		case 0:
		case 1:
		case 2:
			for (int i = count - 1; i >= 0; --i) {
				drawSpriteCore(batch, key, x, y, digits[i] * digitWidth, 0, digitWidth, digitHeight, anchor, 0, color,
						scaleX, scaleY, rotation, skews, pivot);
				x = spacing + digitWidth + x;
			}
			break;
		case 3:
		case 4:
		case 5:
			// Centres the whole run. For example, 3 digits 10 wide with spacing 2 start 12 left of
			// x, and each digit is also centred on its own x.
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
			// Right-aligned runs are drawn from the last digit leftwards.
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
	 * Draws one image region through the transform stack. A scale of 0 or less means no scaling,
	 * so passing 0.0f for both leaves the current scale unchanged.
	 */
	private static void drawSpriteCore(final SpriteBatch batch, final int key, int x, int y, final int srcX, final int srcY,
			int srcWidth, int srcHeight, final byte anchor, final int flip, final int color, final float scaleX,
			final float scaleY, final int[] rotation, final float[] skews, final int[] pivot) {
		// scaling, rotation or skewing works on a copy of the current transform
		final boolean pushed = scaleX > 0.0f || scaleY > 0.0f || rotation != null || skews != null;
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
		// Only the alpha byte of the colour is used. A colour of 0 keeps the inherited alpha.
		if (color != 0) {
			TransformState.stack[TransformState.stackTop].alpha = ((color >> 24) & 0xFF) / 255.0f;
		}
		if (scaleX > 0.0f || scaleY > 0.0f) {
			float originX;
			float originY;
			// The scale origin is the pivot if given, otherwise the drawing position, both taken
			// relative to the scroll.
			if (pivot != null) {
				originX = pivot[0] - GameMap.scrollCol;
				originY = pivot[1] - GameMap.scrollRow;
			} else {
				originX = x - GameMap.scrollCol;
				originY = y - GameMap.scrollRow;
			}
			final TransformState transformState = TransformState.stack[TransformState.stackTop];
			transformState.offsetX = originX;
			transformState.offsetY = originY;
			transformState.scaleX = scaleX;
			transformState.scaleY = scaleY;
		}
		if (rotation != null) {
			// rotation holds {angle, origin x, origin y}, with the origin in world coordinates.
			final float offsetX3 = rotation[1] - GameMap.scrollCol;
			final float offsetY3 = rotation[2] - GameMap.scrollRow;
			final float angle = rotation[0];
			final TransformState transformState2 = TransformState.stack[TransformState.stackTop];
			transformState2.offsetX = offsetX3;
			transformState2.offsetY = offsetY3;
			transformState2.rotation = angle;
		}
		final float baseX = x;
		final float baseY = y;
		final Texture image = imageByKey(key);
		// Nothing is drawn for a missing image, an empty size or a negative source corner. Source
		// rectangles running past the image edge are cut to fit.
		if (image != null && srcWidth > 0 && srcHeight > 0 && srcX >= 0 && srcY >= 0) {
			if (srcX + srcWidth > image.getWidth()) {
				srcWidth = image.getWidth() - srcX;
			}
			if (srcY + srcHeight > image.getHeight()) {
				srcHeight = image.getHeight() - srcY;
			}
			// Flip values of 4 and above swap width and height when anchoring.
			final int anchorWidth = (flip < 4) ? srcWidth : srcHeight;
			// The anchor is a 3x3 grid. 0 to 2 keep x, 3 to 5 centre it, and 6 to 8 right-align
			// it. Across the other axis, 1, 4 and 7 centre y, and 2, 5 and 8 bottom-align it.
			// Anchor 4 on a 60x60 region moves it by (30, 30).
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
			// The vertical flag is inverted before use, so an unflipped entry passes true.
			final boolean keepY = !flipY;
			final TransformState transformState3 = TransformState.stack[TransformState.stackTop];
			batch.setColor(transformState3.red, transformState3.green, transformState3.blue, transformState3.alpha);
			if (skews != null) {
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
					// baseX and baseY are taken before anchoring, so the shear pivots on the
					// position the caller asked for. Each vertex is 5 floats: x, y, a batch value,
					// and two texture coordinates.
					final float dx = vertices[i] - baseX;
					final float dy = vertices[i + 1] - baseY;
					vertices[i] = dy * skews[0] + vertices[i];
					vertices[i + 1] = dx * skews[1] + vertices[i + 1];
				}
				DrawTools.sprite.draw(batch);
			} else {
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
				// Handles a different image, or a write index that has reached the array length,
				// before the 20 floats below are written.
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
				if (angle != 0.0f) {
					final float cos = MathUtils.cosDeg(angle);
					final float sin = MathUtils.sinDeg(angle);
					x1 = cos * fx - sin * fy;
					y1 = fy * cos + sin * fx;
					x2 = cos * fx - sin * fy2;
					y2 = fx * sin + cos * fy2;
					x3 = cos * fx2 - sin * fy2;
					y3 = fy2 * cos + fx2 * sin;
					// The fourth corner completes the parallelogram from the other three, which
					// saves one rotation.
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
				// Texture coordinates are pixel positions times the batch factors. When not
				// flipped, corners 1 and 2 take the left u and corners 3 and 4 take the right u.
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
	 * Two big-endian 16-bit values cast to short. Bytes 0x01 0x2C give 300, and values of 32768
	 * and above come out negative.
	 */
	static short[] readSize(final byte[] array) {
		return new short[] { (short) ((array[0] & 0xFF) << 8 | (array[1] & 0xFF)),
				(short) ((array[2] & 0xFF) << 8 | (array[3] & 0xFF)) };
	}

	/**
	 * Frame bytes are 4 bytes of size, then 5-byte parts: region index, x, y, mirrored x and flip.
	 * Mirroring uses the mirrored x and flips bit 0 of the flip, so 0 and 1 swap, and 2 and 3
	 * swap.
	 */
	private static void drawFrameParts(final SpriteBatch batch, final int n, final byte[][] array, final byte[][] array2, final int x, final int y, final int n2,
			final boolean b, final int n3, final int[] array3) {
		final byte[] array4 = array[n2];
		// each part: region index, x, y, mirrored x, flip mode
		for (int i = 4; i < array4.length; i += 5) {
			final int partX = unsignedByte(array4[(b ? 3 : 1) + i]);
			final int partY = unsignedByte(array4[i + 2]);
			final int[] region = readIntBytes(array2[array4[i]]);
			drawSpriteCore(batch, n, x + partX, y + partY, region[0], region[1], region[2], region[3], (byte) 0,
					b ? (array4[i + 4] ^ 0x1) : (int) array4[i + 4], n3, 0.0f,
					0.0f, array3, null, null);
		}
	}

	private static void drawColorText(final SpriteBatch batch, final String s, final int n, final int n2, final int n3, final int n4) {
		if (s == null) {
			System.out.println("Tools[drawColorString]: str is null!!!");
			return;
		}
		// The colour is ARGB. A size of 18 is scale 1, and a size of 0 keeps the font's previous
		// scale.
		DrawTools.font.setColor((0xFF & n3 >>> 16) / 255.0f,
				(0xFF & n3 >>> 8) / 255.0f, (0xFF & n3) / 255.0f,
				(0xFFFFFFFF & n3 >>> 24) / 255.0f);
		if (n4 != 0) {
			DrawTools.font.setScale(n4 / 18.0f);
		}
		DrawTools.font.draw(batch, s, n, n2);
	}

	public static void skipFully(final DataInputStream dataInputStream, long n) throws IOException {
		// Loops because skip may skip fewer bytes than asked.
		do {
			n -= dataInputStream.skip(n);
		} while (n > 0L);
	}

	/**
	 * n is y, and x is fixed at 400. n2 is the outline colour, n3 the text colour and n4 the
	 * depth. n5 is stored as font size, but type 9 entries draw at 18.
	 */
	public static void drawTextEntry(final String s, final int n, final byte b, final int n2, final int n3, final int n4,
			final int n5) {
		addTextEntry((byte) 9, 400, n, (short) (n2 >> 16 & 0xFFFF),
				(short) (n2 & 0xFFFF), 0, 0, n4, n3, b, 0, s,
				n5, 0, 0.0f, 0.0f, null);
	}

	public static void drawTextStyled(final String s, final int n, final int n2, final byte b, final int n3, final int n4,
			final int n5) {
		addTextEntry((byte) 4, n, n2, 0, 0, 0, 0, n4, n3, b, 0, s,
				n5, 0, 0.0f, 0.0f, null);
	}

	/**
	 * Assumes an 800x480 view. Mode 0 treats the point as the top-left corner, and mode 2 as the
	 * bottom edge. Every other mode counts as visible.
	 */
	public static final boolean isVisible(final int n, final int n2, final int n3,
			final int n4, final byte b) {
		boolean b2;
		switch (b) {
		case 0: {
			b2 = (n >= GameMap.scrollCol - n3 && n <= GameMap.scrollCol + 800
					&& n2 >= GameMap.scrollRow - n4 && n2 <= GameMap.scrollRow + 480);
			break;
		}
		case 2:
			b2 = (n >= GameMap.scrollCol - n3 && n <= GameMap.scrollCol + 800 && n2 >= GameMap.scrollRow
					&& n2 <= GameMap.scrollRow + 480 + n4);
			break;
		default:
			b2 = true;
			break;
		}
		return b2;
	}

	public static boolean isWithinRadius(final int n, final int n2, final int n3, final int n4,
			final int n5) {
		// Compares squared distances, so no square root is needed. Points on the circle count as
		// inside.
		return (n3 - n) * (n3 - n) + (n4 - n2) * (n4 - n2) <= n5 * n5;
	}

	public static boolean rectsOverlap(final int n, final int n2, final int n3, final int n4, final int n5,
			final int n6, final int n7, final int n8) {
		// Rectangles are x, y, width, height. Edges that only touch do not count as overlap.
		return n < n5 + n7 && n5 < n + n3 && n2 < n6 + n8 && n6 < n2 + n4;
	}

	public static boolean pointInRect(final int[] array, final int[] array2) {
		// Strict on every side: points on the edge are outside.
		return array2[0] > array[0] && array2[0] < array[0] + array[2]
				&& array2[1] > array[1] && array2[1] < array[1] + array[3];
	}

	public static int randomRange(int n, int n2) {
		if (n != n2) {
			int n3;
			int n4;
			if (n > n2) {
				n3 = n;
				n4 = n2;
			} else {
				n3 = n2;
				n4 = n;
			}
			// Inclusive at both ends, in either argument order: randomRange(5, 3) returns 3, 4 or
			// 5.
			n = Math.abs(DrawTools.random.nextInt()) % (n3 - n4 + 1) + n4;
		}
		return n;
	}

	/**
	 * n2 is the lower bound and n3 the upper. If n2 exceeds n3, the result is n3.
	 */
	public static int clamp(final int n, final int n2, final int n3) {
		return Math.min(Math.max(n2, n), n3);
	}

	/**
	 * Same angle as directionAngle, but the distance is computed here.
	 */
	static int directionAngleExact(final int n, final int n2, final int n3, final int n4) {
		final int abs = Math.abs(n3 - n);
		final int abs2 = Math.abs(n4 - n2);
		final double sqrt = Math.sqrt(abs2 * abs2 + abs * abs);
		final byte quadrant = quadrant(n, n2, n3, n4);
		int n5 = (int) (Math.asin(abs / sqrt) * 180.0 / 3.1400001049041748);
		switch (quadrant) {
		case 4:
			n5 = 180 - n5;
			break;
		case 1:
			break;
		case 2:
			n5 = 360 - n5;
			break;
		case 3:
			n5 += 180;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			n5 = (quadrant - 5) * 90;
			break;
		default:
			n5 = 0;
			break;
		}
		return n5;
	}

	public static TextureRegion loadAtlasRegion(final String s) {
		// The region is flipped vertically on load.
		final TextureRegion region = new TextureRegion(new Texture(s));
		region.flip(false, true);
		return region;
	}

	public static void debugGroups() {
		String s = "imgGroup =";
		for (int i = 0; i < DrawTools.imageGroups.length; ++i) {
			if (DrawTools.imageGroups[i] != null && i < DrawTools.groupNames.length) {
				s = s + "|" + DrawTools.groupNames[i];
			}
		}
	}

	public static void drawScaledRow(final int group, final int x, final int y, final int n, final int n2,
			final int n3) {
		// group is used as the full image key. n is the column count and n2 the column drawn.
		final int n4 = group + 0 * 800;
		final Texture image = getImage(n4 / 800, n4 % 800);
		if (image == null) {
			return;
		}
		final int n5 = image.getWidth() / n;
		final int n6 = image.getHeight() / 1;
		final int n7 = n5 * n2;
		final int n8 = n6 * 0;
		if (isVisible(x, y, n5, n6, (byte) 0)) {
			addTextEntry((byte) 5, x, y, n7, n8, n5, n6, 1500,
					n4, (byte) 0, 0, null, 0, n3, 0.0f, 0.0f, null);
		}
	}

	public static void drawCell(final int group, final int n, final int x, final int y, final int n2, final int n3,
			final int n4, final int n5, final byte b, final int n6) {
		final int n7 = group * 800 + n;
		final Texture image = getImage(n7 / 800, n7 % 800);
		if (image == null) {
			return;
		}
		final int n8 = image.getWidth() / n2;
		final int n9 = image.getHeight() / n3;
		final int n10 = n8 * n4;
		final int n11 = n9 * n5;
		if (isVisible(x, y, n8, n9, b)) {
			addTextEntry((byte) 5, x, y, n10, n11, n8, n9,
					n6, n7, b, 0, null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	/**
	 * Loads the group only when its array is missing. The result is true in every case.
	 */
	public static boolean loadGroupSafe(int group) {
		try {
			String[] split = null;
			if (DrawTools.imageGroups[group] == null) {
				final DataInputStream openStream = openStream("images/" + DrawTools.groupNames[group] + "/head.txt");
				final byte[] array = new byte[openStream.readInt()];
				openStream.readFully(array);
				split = ScriptEval.split(new String(array, "UTF-8"), "|");
				openStream.close();
				final int count = PakLoader.maxIndexPlusOne(split);
				DrawTools.imageGroups[group] = new Texture[count];
			}
			for (int i = 0; i < split.length; ++i) {
				final int int1 = Integer.parseInt(split[i]);
				final Texture c = AssetLoader.loadTexture("images/" + DrawTools.groupNames[group] + "/"
						+ split[i] + ".png");
				DrawTools.imageGroups[group][int1] = c;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	public static boolean isWithinRadiusPlus(final int n, final int n2, final int n3, final int n4,
			final int n5) {
		return (n3 - n) * (n3 - n) + (n4 - n2) * (n4 - n2) <= (n5 + 1) * (n5 + 1);
	}

	/**
	 * Four bytes give four values from 0 to 255. Eight bytes give four big-endian 16-bit values.
	 * Any other length gives all zeros.
	 */
	static int[] readIntBytes(final byte[] array) {
		final int[] array2 = new int[4];
		if (array.length == 4) {
			for (int i = 0; i < array2.length; ++i) {
				array2[i] = (array[i] & 0xFF);
			}
			return array2;
		}
		if (array.length == 8) {
			for (int j = 0; j < array2.length; ++j) {
				array2[j] = ((array[j * 2] & 0xFF) << 8) + (array[j * 2 + 1] & 0xFF);
			}
		}
		return array2;
	}

	/**
	 * Codes 5 to 8 are pure axis moves: 5 is toward smaller y, 6 toward larger x, 7 toward larger
	 * y and 8 toward smaller x. Code 0 means the two points are equal. Codes 1 to 4 are the
	 * diagonal cases, and a move with no y change counts as code 1 or 2.
	 */
	private static byte quadrant(final int n, final int n2, final int n3, final int n4) {
		byte b;
		if (n == n3 || n2 == n4) {
			b = 0;
			if (n == n3) {
				if (n4 > n2) {
					b = 7;
				} else if (n4 < n2) {
					b = 5;
				}
			}
			if (n4 == n2) {
				if (n3 > n) {
					b = 6;
				} else if (n3 < n) {
					b = 8;
				}
			}
		} else if (n3 > n) {
			b = 4;
			if (n4 <= n2) {
				b = 1;
			}
		} else {
			b = 3;
			if (n4 <= n2) {
				b = 2;
			}
		}
		return b;
	}

	/**
	 * The snap test compares magnitudes, so approachInt(-5, 5, 3) returns 5 at once.
	 */
	public static int approachInt(final int n, final int n2, final int n3) {
		return (Math.abs(Math.abs(n2) - Math.abs(n)) < n3) ? n2 : (n + ((n < n2) ? n3 : (-n3)));
	}

	/**
	 * Pushes a fixed clip at depth 8010. drawFlush pops it at the same depth, so it must be queued
	 * first.
	 */
	public static void drawBackground() {
		addTextEntry((byte) 99, 77, 85, 0, 0, 651, 270,
				8010, 0, (byte) 0, 0, null, 0, 0, 0.0f, 0.0f, null);
	}

	/**
	 * Works only on group 29, "pay" in groupNames.
	 */
	public static void removeImage(final int n) {
		if (29 < DrawTools.imageGroups.length && DrawTools.imageGroups[29] != null
				&& n < DrawTools.imageGroups[29].length) {
			if (DrawTools.imageGroups[29][n] != null) {
				DrawTools.imageGroups[29][n].dispose();
				DrawTools.imageGroups[29][n] = null;
				System.gc();
			}
			return;
		}
		System.out.println("removeImage removeImage error!");
	}

	public static void loadAtlas(final String s) {
		DrawTools.atlas = new TextureAtlas(AssetLoader.internalFile("imgPack/" + s));
	}

	public static boolean isRectVisible(final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6) {
		// Tests a 1x1 point against the rectangle grown by 20 on each side.
		return rectsOverlap(n, n2, 1, 1, n3 - 20, n4 - 20, n5 + 40, n6 + 40);
	}

	static int[] polarOffset(final int n, final int n2) {
		// Multiplies n2 by the two table values and divides by 4096, negating the y part. n2 of 0
		// gives {0, 0}.
		return (n2 == 0) ? new int[2] : new int[] {
				n2 * TrigTable.get(n) / 4096, -n2 * TrigTable.getCos(n) / 4096 };
	}
	
	public static void drawFlush() {
        addTextEntry((byte)100, 0, 0, 0, 0, 0, 0, 8010, 0, (byte)0, 0, (String)null, 0, 0, 0.0F, 0.0F, (int[])null);
    }

	/**
	 * Disposes every image of the group, then drops the array so the next getImage reloads it.
	 */
	public static void disposeGroup(final int n) {
		if (DrawTools.imageGroups[n] != null) {
			for (int length = DrawTools.imageGroups[n].length, i = 0; i < length; ++i) {
				if (DrawTools.imageGroups[n][i] != null) {
					DrawTools.imageGroups[n][i].dispose();
					DrawTools.imageGroups[n][i] = null;
				}
			}
			DrawTools.imageGroups[n] = null;
			return;
		}
	}

	/**
	 * Distance from (n5,n6) to the segment (n,n2)-(n3,n4). Past either end, the nearer endpoint
	 * distance is used. Otherwise twice Heron's area is divided by the base: A(0,0), B(4,0),
	 * C(2,3) gives area 6 and height 3.
	 */
	public static float triangleHeight(final int n, final int n2, final int n3, final int n4, final int n5,
			final int n6) {
		final float distance = distance(n, n2, n3, n4);
		final float distance2 = distance(n, n2, n5, n6);
		final float distance3 = distance(n3, n4, n5, n6);
		float n7;
		if (distance3 <= 1.0E-6 || distance2 <= 1.0E-6) {
			n7 = 0.0f;
		} else if (distance <= 1.0E-6 || distance3 * distance3 >= distance * distance + distance2 * distance2) {
			n7 = distance2;
		} else if (distance2 * distance2 >= distance * distance + distance3 * distance3) {
			n7 = distance3;
		} else {
			final float n8 = (distance + distance2 + distance3) / 2.0f;
			n7 = (float) Math.sqrt((n8 - distance2) * ((n8 - distance) * n8) * (n8 - distance3)) * 2.0f / distance;
		}
		return n7;
	}

	public static int randomUpTo(final int n) {
		// Returns 0 to n inclusive.
		return Math.abs(DrawTools.random.nextInt()) % (n + 1);
	}

	static void initAlphaLevels() {
		DrawTools.fadeTable = new int[31];
		for (int i = 0; i < 31; ++i) {
			// The alpha byte is i*255/30 with the other bytes zero: i = 15 gives 0x7F000000. Level
			// 0 is 0x01000000, not 0.
			DrawTools.fadeTable[i] = ((i == 0) ? 16777216 : ((int) Long.parseLong(Integer.toHexString(i * 255 / 30) + "000000", 16)));
		}
	}

	/**
	 * Maps 0, 90, 180 and 270 to codes 5 to 8, and open ranges to codes 4, 1, 2 and 3. 360 and
	 * values out of range give 0.
	 */
	static byte angleToDirection(final int n) {
		byte b = 0;
		switch (n) {
		case 270:
			b = 8;
			break;
		case 180:
			b = 7;
			break;
		case 90:
			b = 6;
			break;
		case 0:
			b = 5;
			break;
		default:
			b = (byte) ((n > 0 && n < 90) ? 4
					: ((n > 90 && n < 180) ? 1 : ((n > 180 && n < 270) ? 2 : ((n > 270
							&& n < 360 ? 3 : b)))));
			break;
		}
		return b;
	}

	/**
	 * Queues a filled full-width band at depth 8100, the last bucket.
	 */
	public static void drawBackdrop(final int n, final int n2, final int n3) {
		if (isVisible(n, n2, 800, n3, (byte) 0)) {
			addTextEntry((byte) 1, n, n2, 0, 0, 800, n3,
					8 * 1000 + 100, 2139062143, (byte) 0,
					toTintFlag(true), null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	public static void drawTargetMarker(final int n, final int n2, final int n3, final float n4, final float n5,
			final int n6) {
		if (isVisible(n, n2, 60, 60, (byte) 4)) {
			addTextEntry((byte) 5, n, n2, n3, 0, 60, 60,
					n6, 8, (byte) 4, 0, null, 0, 0, n4,
					n5, null);
		}
	}

	public static void drawCellImage(final int group, final int n2, final int x, final int y, final byte b, final byte b2, final int n3) {
		final int n4 = group * 800 + n2;
		final Texture image = imageByKey(n4);
		if (image != null) {
			final int b3 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b3, c, b)) {
				addTextEntry((byte) 5, x, y, 0, 0, b3, c, n3,
						n4, b, b2, null, 0, 0, 0.0f, 0.0f, null);
			}
		}
	}

	public static void drawCellSimple(final int group, final int n2, final int x, final int y, final byte b, final int n3) {
		final int n4 = group * 800 + n2;
		final Texture image = imageByKey(n4);
		if (image != null) {
			final int b2 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b2, c, b)) {
				addTextEntry((byte) 5, x, y, 0, 0, b2, c, n3, n4,
						b, 0, null, 0, 0, 0.0f, 0.0f, null);
			}
		}
	}

	public static void drawImageBox(final int n, final int n2, final int y, final int n3, final byte b,
			final int n4, final int n5) {
		if (isVisible(n, n2, y, n3, b)) {
			addTextEntry((byte) 1, n, n2, 0, 0, y, n3, n5, n4,
					b, toTintFlag(true), null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	public static void drawCellScaled(final int group, final int n2, final int x, final int y, final float n3,
			final float n4, final int n5) {
		final int n6 = group * 800 + n2;
		final Texture image = imageByKey(n6);
		if (image != null) {
			final int b = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b, c, (byte) 4)) {
				addTextEntry((byte) 5, x, y, 0, 0, b, c, n5,
						n6, (byte) 4, 0, null, 0, 0, n3, n4, null);
			}
		}
	}

	public static void drawDigitNumber(final int number, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final int depth, final int[] positions) {
		// The number goes in imageKey. The strip is split into 9 columns with no spacing and
		// centre anchoring.
		addSpriteEntry((byte) 6, x, y, 806, 0, 0, 9, depth, number, (byte) 3, 0, color, scaleX, scaleY, null, null,
				positions);
	}

	public static void drawSpriteFrame(final int index, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final byte[] bytes, final byte flip, final int depth, final int[] rotation) {
		// key of the image in the "sprite" group
		final int key = index + 6400;
		if (bytes == null) {
			drawImage(8, index, x, y, color, scaleX, scaleY, (byte) 2, flip, depth, null);
		} else {
			final int[] intBytes = readIntBytes(bytes);
			final int regionX = intBytes[0];
			final int regionY = intBytes[1];
			final int regionWidth = intBytes[2];
			final int regionHeight = intBytes[3];
			if (isVisible(x, y, regionWidth, regionHeight, (byte) 2)) {
				addSpriteEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight, depth, key, (byte) 2,
						flip, color, scaleX, scaleY, null, null, rotation);
			}
		}
	}

	public static void drawRegion(final int index, final int x, final int y, final int color, final float scaleX,
			final float scaleY, final int[] region, final byte b, final int depth, final int[] rotation) {
		// key of the image in the "bullet" group
		final int key = index + 22400;
		if (region == null) {
			drawImage(28, index, x, y, color, scaleX, scaleY, b, (byte) 0, depth, rotation);
		} else {
			final int regionX = region[0];
			final int regionY = region[1];
			final int regionWidth = region[2];
			final int regionHeight = region[3];
			if (isVisible(x, y, regionWidth, regionHeight, b)) {
				addSpriteEntry((byte) 15, x, y, regionX, regionY, regionWidth, regionHeight, depth, key, b, 0, color,
						scaleX, scaleY, rotation, null, null);
			}
		}
	}

	public static void drawImageAlpha(final int group, final int n2, final int x, final int y, final int n3,
			final byte b, final byte b2, final int n4) {
		final int n5 = group * 800 + n2;
		final Texture image = imageByKey(n5);
		if (image != null) {
			final int b3 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b3, c, b)) {
				addTextEntry((byte) 5, x, y, 0, 0, b3, c, n4, n5,
						b, b2, null, 0, n3, 0.0f, 0.0f, null);
			}
		}
	}

	public static void drawCellPart(final int group, final int n2, final int x, final int y, final int n3,
			final byte b, final int n4) {
		// Despite the names, group is the value shown and n2 the image key. n3 is the spacing, and
		// the strip has 10 columns.
		addTextEntry((byte) 6, x, y, n2 + 0 * 800, 0,
				n3, 10, n4, group, b, 0, null, 0, 0,
				0.0f, 0.0f, null);
	}

	public static void drawImageFx(final int group, final int n2, final int x, final int y, final int n3,
			final float offsetX, final float offsetY, final byte b, final byte b2, final int n4,
			final int[] array, final float[] array2) {
		final int n5 = group * 800 + n2;
		final Texture image = imageByKey(n5);
		if (image != null) {
			final int b3 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b3, c, b)) {
				addSpriteEntry((byte) 15, x, y, 0, 0, b3,
						c, n4, n5, b, b2, n3,
						offsetX, offsetY, array, array2, null);
			}
		}
	}

	public static void drawImage(final int group, final int n3, final int x, final int y, final int n4,
			final float offsetX, final float offsetY, final byte b, final byte b2, final int n5,
			final int[] array) {
		final int n6 = group * 800 + n3;
		final Texture image = imageByKey(n6);
		if (image != null) {
			final int b3 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b3, c, b)) {
				addTextEntry((byte) 15, x, y, 0, 0, b3, c, n5,
						n6, b, b2, null, 0, n4, offsetX, offsetY, array);
			}
		}
	}

	public static void drawScaledCell(final int group, final int n2, final int x, final int y, final int n3,
			final float offsetX, final float offsetY, final byte b, final byte b2, final int n4,
			final float[] array, final int[] array2) {
		final int n5 = group * 800 + n2;
		final Texture image = imageByKey(n5);
		if (image != null) {
			final int b3 = image.getWidth();
			final int c = image.getHeight();
			if (isVisible(x, y, b3, c, b)) {
				addSpriteEntry((byte) 15, x, y, 0, 0, b3, c, n4, n5, b, b2, n3, offsetX, offsetY, null, array, array2);
			}
		}
	}

	public static void drawCellBytes(final int group, final int n2, final int x, final int y, final int n3,
			final float n4, final float n5, final byte[] bytes, final byte b, final byte b2, final int n6,
			final int[] array) {
		final int n7 = group * 800 + n2;
		if (bytes == null) {
			drawImage(group, n2, x, y, n3, n4, n5, b, b2, n6, array);
		} else {
			final int[] intBytes = readIntBytes(bytes);
			final int n8 = intBytes[0];
			final int n9 = intBytes[1];
			final int n10 = intBytes[2];
			final int n11 = intBytes[3];
			if (isVisible(x, y, n10, n11, b)) {
				addTextEntry((byte) 15, x, y, n8, n9, n10, n11, n6, n7,
						b, b2, null, 0, n3, n4, n5, array);
			}
		}
	}

	public static void fillRect(final int n, final int n2, final int y, final int x, final int n3, final int n4) {
		if (isVisible(n, n2, y, x, (byte) 0)) {
			addTextEntry((byte) 11, n, n2, 0, 0, y, x, n4,
					n3, (byte) 0, toTintFlag(true), null, 0, 0, 0.0f,
					0.0f, null);
		}
	}

	public static void drawSizedCell(final int n, final int n2, final int x, final int y, final int n3, final int n4,
			final float n5, final float n6, final byte b, final int n7, final int[] array) {
		// n is the value and n2 * 800 + x the image key. y and n3 are the position, n4 the
		// spacing, and n7 the depth.
		addTextEntry((byte) 6, y, n3, n2 * 800 + x, 0, n4,
				10, n7, n, b, 0, null, 0, 0, n5, n6, array);
	}

	public static void drawDigits(final int n, final int n2, final int x, final int y, final int n3, final int offsetX, final byte b,
			final int offsetY) {
		// n is the value and n2 the image key. n3 is the spacing, offsetX the colour and offsetY
		// the depth.
		addTextEntry((byte) 6, x, y, n2 + 0 * 800, 0, n3,
				10, offsetY, n, b, 0, null, 0, offsetX, 0.0f, 0.0f,
				null);
	}

	public static void drawClip(final int group, final int n2, final int x, final int y, final int n3, final int n4,
			final int n5, final int n6, final byte b, final byte b2, final int n7) {
		final int n8 = group * 800 + n2;
		if (isVisible(x, y, n5, n6, b)) {
			addTextEntry((byte) 5, x, y, n3, n4, n5, n6,
					n7, n8, b, b2, null, 0, 0, 0.0f, 0.0f, null);
		}
	}

	public static void drawRegion(final int group, final int n, final int x, final int y, final int n2, final int n3,
			final int n4, final int n5, final byte b, final int n6) {
		final int n7 = group + 0 * 800;
		if (isVisible(n, x, n3, n4, b)) {
			addTextEntry((byte) 5, n, x, y, n2, n3, n4,
					n6, n7, b, 0, null, 0, n5, 0.0f, 0.0f, null);
		}
	}

	public static void drawNumberFx(final int group, final int n2, final int x, final int y, final int n3, final int y2,
			final int n4, final int n5, final float n6, final float n7, final byte b,
			final int n8, final float[] array) {
		// group is the value and n2 * 800 + x the image key. y and n3 are the position, n4 the
		// spacing and y2 the column count.
		addSpriteEntry((byte) 6, y, n3, n2 * 800 + x, 0, n4,
				y2, n8, group, b, 0, n5, n6, n7, null, array, null);
	}

	public static void drawFrame(final int group, final int n4, final int x, final int y, final int n7, final int n8,
			final int n9, final int n10, final float n11,
			final float n12, final byte b, final int n13, final int[] array) {
		final int n14 = group * 800 + n4;
		final Texture image = imageByKey(n14);
		if (image == null) {
			return;
		}
		final int b2 = image.getWidth();
		final int c = image.getHeight();
		final int n15 = b2 / n7;
		final int n16 = c / n8;
		final int n17 = n15 * n9;
		final int n18 = n16 * n10;
		if (isVisible(x, y, n15, n16, b)) {
			addTextEntry((byte) 15, x, y, n17, n18, n15, n16,
					n13, n14, b, 0, null, 0, 0, n11, n12, array);
		}
	}

	public static void drawEllipse(final int group, final int n4, final int x, final int y, final boolean b, final int n5) {
		if (isVisible(group, n4, x, y, (byte) 4)) {
			// group and n4 are the centre, x is the radius, and b selects fill. Mode 4 always
			// counts as visible.
			addTextEntry((byte) 2, group, n4, 0, 360, x, y, 4001,
					n5, (byte) 4, toTintFlag(b), null, 0, 0, 0.0f,
					0.0f, null);
		}
	}

	public static void drawIndexed(final int group, final int n, final int x, final int[] array, final byte b, final int n2, final float n3,
			final float n4, final int[] array2) {
		// key of the image in the "bullet" group
		final int n5 = group + 22400;
		final int n6 = array[0];
		final int n7 = array[1];
		final int n8 = array[2];
		final int n9 = array[3];
		if (isVisible(n, x, n8, n9, b)) {
			addTextEntry((byte) 15, n, x, n6, n7, n8, n9,
					n2, n5, b, 0, null, 0, 0, n3, n4, array2);
		}
	}

	public static void drawFrameSet(final int group, final int n5, final byte[][] array, final byte[][] array2, final int x, final int y,
			final int n6, final boolean b, final byte b2, final int n7, final int n8,
			final float n9, final int[] array3) {
		// Both tables go into frameData for this frame only. Their indices travel in srcX and
		// srcY.
		final int addFrameData = addFrameData(array);
		final int addFrameData2 = addFrameData(array2);
		addTextEntry((byte) 8, x, y, addFrameData, addFrameData2, n6, 0,
				n7, group * 800 + n5, b2, b ? 1 : 0, null, 0, n8, n9, n9,
				array3);
	}

	// key = group * 800 + index
	private static Texture imageByKey(final int n) {
		// Each group holds indices 0 to 799.
		return getImage(n / 800, n % 800);
	}

	private static int unsignedByte(final int n) {
		return (n >= 0) ? n : (n + 256);
	}
}
