/*
 * Reads binary resources from the application jar and converts them into game tables: map entries
 * and per-map cell data into a Level, sprite scripts into Cel arrays with a horizontally mirrored
 * copy of each cel, and action definitions into an actor's action rows. loadMapEntries must run
 * before loadLevel, since it keeps the map bytes and records where each map's section starts.
 * readResource and loadActionTable load into the shared scriptData buffer, which buildSprites then
 * parses and which is dropped after use. Multi-byte integers in all three formats are
 * little-endian.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader {

	/**
	 * Kept after loadMapEntries so loadLevel can parse each map's section from its recorded
	 * offset.
	 */
	private byte[] mapBytes;
	/**
	 * Scratch buffer for the resource being parsed; set to null once sprites or actions are built.
	 */
	private byte[] scriptData;
	/**
	 * Holds the result of the last buildSprites call and stays referenced after loadSprites
	 * returns it.
	 */
	private Cel[][] sprites;

	/**
	 * Layout: an entry-count byte, then per entry a type byte, a 4-byte size covering everything
	 * after it, start x and y bytes, a 4-byte spawn count, that many 3-byte spawns (x, y, kind),
	 * and the rest of the section for loadLevel. Spawns go to the first of anims[0..5] whose
	 * entryTypes lists the type, appended after its filled count.
	 */
	final void loadMapEntries(Animation[] anims, Level level) {
		this.mapBytes = readResource("/spiderman.map");
		int idx = 0;
		byte destIdx1 = 0;
		int dataOffset = 0;
		byte entryType = 0;
		level.entryCount = this.mapBytes[idx++];
		level.entryOffsets = new int[level.entryCount];
		level.entryX = new byte[level.entryCount];
		level.entryY = new byte[level.entryCount];

		for (int i = 0; i < level.entryCount; i++) {
			entryType = this.mapBytes[idx++];
			int size = readInt(this.mapBytes, idx);
			idx += 4;

			for (int j = 0; j < 6; j++) {
				int k = 0;
				// destIdx1 stays -1 when no group lists this type; its spawns are then read and
				// discarded.
				for (destIdx1 = -1; k < anims[j].typeCount; k++) {
					if (anims[j].entryTypes[k] == entryType) {
						destIdx1 = (byte) j;
						break;
					}
				}
				if (destIdx1 != -1) {
					break;
				}
			}

			level.entryX[i] = this.mapBytes[idx++];
			level.entryY[i] = this.mapBytes[idx++];
			// size is reduced by each field consumed so that idx += size below lands on the next
			// entry: size 50 with 4 spawns leaves 50 - 2 - 4 - 12 = 32 bytes for loadLevel.
			size -= 2;

			int cnt = readInt(this.mapBytes, idx);
			idx += 4;
			size -= 4;
			dataOffset = 0;
			if (destIdx1 != -1) {
				dataOffset = anims[destIdx1].filled;
			}

			for (int k = 0; k < cnt; k++) {
				byte b1 = this.mapBytes[idx++];
				byte b2 = this.mapBytes[idx++];
				byte b3 = this.mapBytes[idx++];
				size -= 3;
				if (destIdx1 != -1) {
					anims[destIdx1].actorKinds[dataOffset] = b3;
					// Bytes are signed, so cell values 0 to 127 give pixel positions 0 to 2032 and
					// larger ones turn negative.
					anims[destIdx1].xPos[dataOffset] = b1 * 16;
					anims[destIdx1].yPos[dataOffset] = b2 * 16;
					anims[destIdx1].entityTypes[dataOffset] = entryType;
					dataOffset++;
				}
			}

			if (destIdx1 != -1) {
				anims[destIdx1].filled += cnt;
			}
			// Offsets are indexed by entry type, not by i, and point just past the spawns.
			level.entryOffsets[entryType] = idx;
			idx += size;
		}

	}

	/**
	 * Needs loadMapEntries first; mapId indexes both the start cell and the section offset.
	 * Section layout: 3 colour bytes plus one skipped, a count of 3-byte cell triples for the
	 * upper flag bits, then five counted blocks of triples.
	 */
	public final void loadLevel(Level level, byte mapId) {
		level.currentMap = mapId;
		level.startX = level.entryX[level.currentMap] * 16;
		level.startY = level.entryY[level.currentMap] * 16;
		int offset = level.entryOffsets[mapId];

		// All bits set, so each masking below can only clear bits.
		for (int i = 0; i < level.rows(); i++) {
			for (int j = 0; j < level.cols(); j++) {
				level.cellFlags[i][j] = -1;
			}
		}

		// Bytes are red, green, blue: 0x10, 0x20, 0x30 give 0x102030.
		level.backgroundColor = (mapBytes[offset + 2] & 255)
				| (mapBytes[offset + 1] & 255) << 8
				| (mapBytes[offset] & 255) << 16;
		offset += 4;
		int idx1 = 0;
		int idx2 = 0;
		int idx3 = 0;
		int count = readInt(mapBytes, offset);
		int i = 0;
		offset += 4;

		for (i = 0; i < count; i++) {
			idx1 = mapBytes[offset++];
			idx2 = mapBytes[offset++];
			idx3 = mapBytes[offset++];
			// From -1, masking with 63 | v << 6 keeps the low six bits and leaves v's bits from
			// bit 6 up, e.g. v 2 gives mask 191.
			level.cellFlags[idx1][idx2] &= 63 | idx3 << 6;
		}

		for (i = 0; i < 5; idx3 = 0, i++) {
			level.counts[i] = readInt(mapBytes, offset);
			offset += 4;
			// Block 1 writes the low bits the same way (mask 192 | v); the other blocks are stored
			// as raw triples in entries.
			if (i == 1) {
				for (int j = 0; j < level.counts[i]; j++) {
					idx1 = mapBytes[offset++];
					idx2 = mapBytes[offset++];
					idx3 = mapBytes[offset++];
					level.cellFlags[idx1][idx2] &= 192 | idx3;
				}
			} else {
				for (int j = 0; j < level.counts[i]; j++) {
					level.entries[i][j][0] = mapBytes[offset++];
					level.entries[i][j][1] = mapBytes[offset++];
					level.entries[i][j][2] = mapBytes[offset++];
				}
			}
		}
		level.loaded = true;
	}

	/**
	 * readResource fills scriptData as a side effect, which buildSprites parses; the buffer is
	 * then dropped and a collection requested before the sprite table is returned.
	 */
	public final Cel[][] loadSprites(String fileName, Image[] spriteImages,
			Image[] overlayImages, GameCanvas canvas, byte index) {
		readResource(fileName);
		buildSprites(canvas, index, spriteImages, overlayImages);
		this.scriptData = null;
		System.gc();
		return this.sprites;
	}

	/**
	 * Script layout: group count, then per group a cel count and per cel a flags byte, offsetX,
	 * offsetY, imageIndex, pivotX and pivotY, followed by optional hit-box, attack, platform and
	 * attribute blocks in that order, each present when its flag bit (8, 16, 1, 32) is set. Width
	 * and height come from the cel's image and are cast to byte. Originals get draw mode 2 and
	 * mirrored copies 0.
	 */
	private void buildSprites(GameCanvas c, byte index, Image[] spriteImages,
			Image[] overlayImages) {
		byte group = 0;
		byte animIdx = 0;
		int pos = 0;
		byte groupCount = this.scriptData[pos++];
		// the groups after groupCount hold the horizontally mirrored cels
		this.sprites = new Cel[groupCount << 1][];
		c.drawModes[index] = new byte[groupCount << 1];

		for (group = 0; group < groupCount; group++) {
			this.sprites[group] = new Cel[this.scriptData[pos]];
			c.drawModes[index][group] = 2;
			this.sprites[groupCount + group] = new Cel[this.scriptData[pos++]];
			c.drawModes[index][groupCount + group] = 0;

			for (animIdx = 0; animIdx < this.sprites[group].length; animIdx++) {
				this.sprites[group][animIdx] = new Cel(
						this.scriptData[pos++]);
				this.sprites[group][animIdx].hasPlatforms = (this.sprites[group][animIdx].flags
						& 1) == 1;
				this.sprites[group][animIdx].hasHitBoxes = (this.sprites[group][animIdx].flags
						& 8) == 8;
				this.sprites[group][animIdx].hasAttacks = (this.sprites[group][animIdx].flags
						& 16) == 16;
				this.sprites[group][animIdx].hasAttributes = (this.sprites[group][animIdx].flags
						& 32) == 32;
				this.sprites[group][animIdx].offsetX = this.scriptData[pos++];
				this.sprites[group][animIdx].offsetY = this.scriptData[pos++];
				this.sprites[group][animIdx].imageIndex = this.scriptData[pos++];
				this.sprites[group][animIdx].pivotX = this.scriptData[pos++];
				this.sprites[group][animIdx].pivotY = this.scriptData[pos++];
				this.sprites[group][animIdx].width = (byte) spriteImages[this.sprites[group][animIdx].imageIndex]
						.getWidth();
				this.sprites[group][animIdx].height = (byte) spriteImages[this.sprites[group][animIdx].imageIndex]
						.getHeight();

				// Builds the mirrored cel now, before the optional blocks, because each
				// else-branch below writes a count into it and each mirror helper copies into it.
				mirrorSprite(groupCount, group, animIdx,
						this.sprites[group][animIdx].width,
						spriteImages.length >> 1);
				byte hitCount;
				int k;
				if (this.sprites[group][animIdx].hasHitBoxes) {
					hitCount = this.scriptData[pos++];
					this.sprites[group][animIdx].hitCount = hitCount;
					this.sprites[group][animIdx].hitX = new short[hitCount];
					this.sprites[group][animIdx].hitY = new short[hitCount];
					this.sprites[group][animIdx].hitW = new short[hitCount];
					this.sprites[group][animIdx].hitH = new short[hitCount];

					for (k = 0; k < this.sprites[group][animIdx].hitCount; k++) {
						this.sprites[group][animIdx].hitX[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						this.sprites[group][animIdx].hitY[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						short tmp = readShort(this.scriptData[pos++],
								this.scriptData[pos++]);
						// Boxes are stored as two corners and kept as corner plus size: x1 4 and
						// x2 20 give width 16, in either order.
						this.sprites[group][animIdx].hitW[k] = (short) Math
								.abs(tmp - this.sprites[group][animIdx].hitX[k]);
						tmp = readShort(this.scriptData[pos++],
								this.scriptData[pos++]);
						this.sprites[group][animIdx].hitH[k] = (short) Math
								.abs(tmp - this.sprites[group][animIdx].hitY[k]);
					}

					mirrorHitBoxes(groupCount, group, animIdx,
							this.sprites[group][animIdx].width);
				} else {
					this.sprites[group][animIdx].hitCount = 0;
					this.sprites[groupCount + group][animIdx].hitCount = 0;
				}

				if (this.sprites[group][animIdx].hasAttacks) {
					hitCount = this.scriptData[pos++];
					this.sprites[group][animIdx].attackCount = hitCount;
					this.sprites[group][animIdx].attackX = new short[hitCount];
					this.sprites[group][animIdx].attackY = new short[hitCount];
					this.sprites[group][animIdx].attackW = new short[hitCount];
					this.sprites[group][animIdx].attackH = new short[hitCount];

					for (k = 0; k < this.sprites[group][animIdx].attackCount; k++) {
						this.sprites[group][animIdx].attackX[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						this.sprites[group][animIdx].attackY[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						short tmp = readShort(this.scriptData[pos++],
								this.scriptData[pos++]);
						this.sprites[group][animIdx].attackW[k] = (short) Math
								.abs(tmp
										- this.sprites[group][animIdx].attackX[k]);
						tmp = readShort(this.scriptData[pos++],
								this.scriptData[pos++]);
						this.sprites[group][animIdx].attackH[k] = (short) Math
								.abs(tmp
										- this.sprites[group][animIdx].attackY[k]);
					}

					mirrorAttacks(groupCount, group, animIdx,
							this.sprites[group][animIdx].width);
				} else {
					this.sprites[group][animIdx].attackCount = 0;
					this.sprites[groupCount + group][animIdx].attackCount = 0;
				}

				if (this.sprites[group][animIdx].hasPlatforms) {
					hitCount = this.scriptData[pos++];
					// Only the low three bits count, so a cel has at most 7 platforms.
					this.sprites[group][animIdx].platformCount = (byte) (hitCount & 7);
					this.sprites[group][animIdx].platformX = new short[this.sprites[group][animIdx].platformCount];
					this.sprites[group][animIdx].platformY = new short[this.sprites[group][animIdx].platformCount];
					this.sprites[group][animIdx].platformImage = new byte[this.sprites[group][animIdx].platformCount];

					for (k = 0; k < this.sprites[group][animIdx].platformCount; k++) {
						this.sprites[group][animIdx].platformX[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						this.sprites[group][animIdx].platformY[k] = readShort(
								this.scriptData[pos++], this.scriptData[pos++]);
						this.sprites[group][animIdx].platformImage[k] = this.scriptData[pos++];
					}

					mirrorPlatforms(groupCount, group, animIdx,
							this.sprites[group][animIdx].width,
							overlayImages.length >> 1, overlayImages);
				} else {
					this.sprites[group][animIdx].platformCount = 0;
					this.sprites[groupCount + group][animIdx].platformCount = 0;
				}

				if (this.sprites[group][animIdx].hasAttributes) {
					hitCount = this.scriptData[pos++];
					this.sprites[group][animIdx].attrCount = hitCount;
					this.sprites[group][animIdx].anchor = new byte[this.sprites[group][animIdx].attrCount];

					for (k = 0; k < this.sprites[group][animIdx].attrCount; k++) {
						this.sprites[group][animIdx].anchor[k] = this.scriptData[pos++];
					}

					mirrorAttributes(groupCount, group, animIdx,
							this.sprites[group][animIdx].width);
				} else {
					this.sprites[group][animIdx].attrCount = 0;
					this.sprites[groupCount + group][animIdx].attrCount = 0;
				}
			}
		}

	}

	/**
	 * The first cel keeps its offsetX; later ones are measured against the previous cel's width:
	 * previous width 30, offsetX 4 and width 20 give 6. pivotX is reflected, so width 20 and pivot
	 * 5 give 15. hasHitBoxes and hasAttacks are copied here; mirrorPlatforms and mirrorAttributes
	 * copy their own flags.
	 */
	public final void mirrorSprite(int groupCount, int index, int animIdx,
			int spriteWidth, int halfImageCount) {
		this.sprites[groupCount + index][animIdx] = new Cel(
				this.sprites[index][animIdx].flags);
		this.sprites[groupCount + index][animIdx].hasHitBoxes = this.sprites[index][animIdx].hasHitBoxes;
		this.sprites[groupCount + index][animIdx].hasAttacks = this.sprites[index][animIdx].hasAttacks;
		this.sprites[groupCount + index][animIdx].imageIndex = this.sprites[index][animIdx].imageIndex;
		if (animIdx == 0) {
			this.sprites[groupCount + index][animIdx].offsetX = this.sprites[index][animIdx].offsetX;
		} else {
			this.sprites[groupCount + index][animIdx].offsetX = (byte) (this.sprites[index][animIdx - 1].width - (this.sprites[index][animIdx].offsetX + spriteWidth));
		}
		this.sprites[groupCount + index][animIdx].offsetY = this.sprites[index][animIdx].offsetY;
		this.sprites[groupCount + index][animIdx].pivotX = (byte) (spriteWidth - this.sprites[index][animIdx].pivotX);
		this.sprites[groupCount + index][animIdx].pivotY = this.sprites[index][animIdx].pivotY;
		this.sprites[groupCount + index][animIdx].width = this.sprites[index][animIdx].width;
		this.sprites[groupCount + index][animIdx].height = this.sprites[index][animIdx].height;
	}

	/**
	 * Each box is reflected across the cel width: x' = width - x - w, so width 32, x 4 and w 10
	 * give 18; y and sizes are copied.
	 */
	private void mirrorHitBoxes(int groupCount, int index, int animIdx,
			int spriteWidth) {
		this.sprites[groupCount + index][animIdx].hasHitBoxes = this.sprites[index][animIdx].hasHitBoxes;
		this.sprites[groupCount + index][animIdx].hitCount = this.sprites[index][animIdx].hitCount;
		this.sprites[groupCount + index][animIdx].hitX = new short[this.sprites[index][animIdx].hitCount];
		this.sprites[groupCount + index][animIdx].hitY = new short[this.sprites[index][animIdx].hitCount];
		this.sprites[groupCount + index][animIdx].hitW = new short[this.sprites[index][animIdx].hitCount];
		this.sprites[groupCount + index][animIdx].hitH = new short[this.sprites[index][animIdx].hitCount];

		for (int i = 0; i < this.sprites[index][animIdx].hitCount; i++) {
			this.sprites[groupCount + index][animIdx].hitX[i] = this.sprites[index][animIdx].hitX[i];
			this.sprites[groupCount + index][animIdx].hitY[i] = this.sprites[index][animIdx].hitY[i];
			this.sprites[groupCount + index][animIdx].hitW[i] = this.sprites[index][animIdx].hitW[i];
			this.sprites[groupCount + index][animIdx].hitH[i] = this.sprites[index][animIdx].hitH[i];
			this.sprites[groupCount + index][animIdx].hitX[i] = (short) (spriteWidth
					- this.sprites[index][animIdx].hitX[i] - this.sprites[index][animIdx].hitW[i]);
		}

	}

	/**
	 * Same reflection as mirrorHitBoxes; attackX was just set to the original value, so using it
	 * gives the same result.
	 */
	private void mirrorAttacks(int groupCount, int index, int animIdx,
			int spriteWidth) {
		this.sprites[groupCount + index][animIdx].hasAttacks = this.sprites[index][animIdx].hasAttacks;
		this.sprites[groupCount + index][animIdx].attackCount = this.sprites[index][animIdx].attackCount;
		this.sprites[groupCount + index][animIdx].attackX = new short[this.sprites[index][animIdx].attackCount];
		this.sprites[groupCount + index][animIdx].attackY = new short[this.sprites[index][animIdx].attackCount];
		this.sprites[groupCount + index][animIdx].attackW = new short[this.sprites[index][animIdx].attackCount];
		this.sprites[groupCount + index][animIdx].attackH = new short[this.sprites[index][animIdx].attackCount];

		for (int i = 0; i < this.sprites[index][animIdx].attackCount; i++) {
			this.sprites[groupCount + index][animIdx].attackX[i] = this.sprites[index][animIdx].attackX[i];
			this.sprites[groupCount + index][animIdx].attackY[i] = this.sprites[index][animIdx].attackY[i];
			this.sprites[groupCount + index][animIdx].attackW[i] = this.sprites[index][animIdx].attackW[i];
			this.sprites[groupCount + index][animIdx].attackH[i] = this.sprites[index][animIdx].attackH[i];
			this.sprites[groupCount + index][animIdx].attackX[i] = (short) (spriteWidth
					- this.sprites[groupCount + index][animIdx].attackX[i] - this.sprites[index][animIdx].attackW[i]);
		}

	}

	/**
	 * Platforms are reflected using the overlay image's width in place of a box width: cel width
	 * 32, x 4 and a 10 px image give 18.
	 */
	private void mirrorPlatforms(int groupCount, int index, int animIdx,
			int spriteWidth, int halfImageCount, Image[] overlayImages) {
		this.sprites[groupCount + index][animIdx].hasPlatforms = this.sprites[index][animIdx].hasPlatforms;
		this.sprites[groupCount + index][animIdx].platformCount = this.sprites[index][animIdx].platformCount;
		this.sprites[groupCount + index][animIdx].platformX = new short[this.sprites[index][animIdx].platformCount];
		this.sprites[groupCount + index][animIdx].platformY = new short[this.sprites[index][animIdx].platformCount];
		this.sprites[groupCount + index][animIdx].platformImage = new byte[this.sprites[index][animIdx].platformCount];

		for (int i = 0; i < this.sprites[index][animIdx].platformCount; i++) {
			this.sprites[groupCount + index][animIdx].platformX[i] = this.sprites[index][animIdx].platformX[i];
			this.sprites[groupCount + index][animIdx].platformY[i] = this.sprites[index][animIdx].platformY[i];
			this.sprites[groupCount + index][animIdx].platformImage[i] = this.sprites[index][animIdx].platformImage[i];
			this.sprites[groupCount + index][animIdx].platformX[i] = (short) (spriteWidth
					- this.sprites[index][animIdx].platformX[i] - overlayImages[this.sprites[index][animIdx].platformImage[i]]
					.getWidth());
		}

	}

	/**
	 * Cel width 24 and an even entry of 5 give 19.
	 */
	private void mirrorAttributes(int groupCount, int index, int animIdx,
			int spriteWidth) {
		this.sprites[groupCount + index][animIdx].hasAttributes = this.sprites[index][animIdx].hasAttributes;
		this.sprites[groupCount + index][animIdx].attrCount = this.sprites[index][animIdx].attrCount;
		this.sprites[groupCount + index][animIdx].anchor = new byte[this.sprites[index][animIdx].attrCount];

		// even entries are x coordinates and get mirrored, odd entries are copied
		for (int k = 0; k < this.sprites[index][animIdx].attrCount; k++) {
			if (k % 2 == 0) {
				this.sprites[groupCount + index][animIdx].anchor[k] = (byte) (spriteWidth - this.sprites[index][animIdx].anchor[k]);
			} else {
				this.sprites[groupCount + index][animIdx].anchor[k] = this.sprites[index][animIdx].anchor[k];
			}
		}

	}

	/**
	 * Layout of actdefine.sai: a block-count byte, then blocks of a head byte, a 4-byte size and
	 * the body; only the block whose head equals index is read, and the others are skipped. The
	 * body's first byte is read and discarded, the second gives the action count, and each action
	 * is an id, a pair count and its pairs.
	 */
	final void loadActionTable(Actor actor, int index) {
		try {
			DataInputStream input = new DataInputStream(this.getClass()
					.getResourceAsStream("/actdefine.sai"));
			byte total = (byte) input.read();
			for (int i = 0; i < total; i++) {
				byte head = (byte) input.read();
				int size = input.read() & 255
						| (input.read() & 255) << 8
						| (input.read() & 255) << 16
						| (input.read() & 255) << 24;
				if (head != index) {
					input.skipBytes(size);
				} else {
					int pos = 0;
					this.scriptData = new byte[size];
					input.readFully(this.scriptData, 0, size);
					byte actionCount = this.scriptData[pos++];
					actionCount = this.scriptData[pos++];

					for (int k = 0; k < actionCount; k++) {
						int generatorIndex = 0;
						byte actionId = this.scriptData[pos++];
						byte count = this.scriptData[pos++];
						// run-length pairs: value, then duration in tenths
						for (int j = 0; j < count; j++) {
							byte value = this.scriptData[pos++];
							// Durations are divided by 10 and expanded from column 0, so pairs (2,
							// 30) and (-1, 70) fill the row with three 2s then seven -1s, the 10
							// columns think samples; durations under 10 add nothing and bytes
							// above 127 read as negative.
							byte repeatCount = (byte) (this.scriptData[pos++] / 10);
							for (int j2 = 0; j2 < repeatCount; j2++) {
								actor.actions[actionId][generatorIndex++] = value;
							}
						}
					}
				}
			}
			input.close();
			this.scriptData = null;
			System.gc();
		} catch (Exception e) {
			System.out.println("Exception occurs at openScript\n" + e);
		}

	}

	/**
	 * Little-endian: b1 0x34 and b2 0x12 give 0x1234; 0xFF, 0xFF gives -1 after the short cast.
	 */
	private short readShort(byte b1, byte b2) {
		short value = (short) ((b1 & 255) | (b2 & 255) << 8 & '\uffff');
		return value;
	}

	/**
	 * Little-endian from start and needs four bytes there; bytes 0x10, 0, 0, 0 give 16.
	 */
	private int readInt(byte[] data, int start) {
		int value = data[start] & 255 | (data[start + 1] & 255) << 8
				| (data[start + 2] & 255) << 16 | (data[start + 3] & 255) << 24;
		return value;
	}

	/**
	 * Reads the whole stream byte by byte and also leaves the bytes in scriptData for
	 * buildSprites. A missing resource makes getResourceAsStream return null, so read throws, the
	 * message is printed and null is returned.
	 */
	private byte[] readResource(String resName) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			InputStream input = this.getClass().getResourceAsStream(resName);
			int data;
			for (data = input.read(); data >= 0; data = input.read()) {
				output.write(data);
			}
			this.scriptData = output.toByteArray();
			output.close();
			input.close();
			return this.scriptData;
		} catch (Exception e) {
			System.out.println("Exception occurs at openScript\n" + e);
			return null;
		}
	}
}
