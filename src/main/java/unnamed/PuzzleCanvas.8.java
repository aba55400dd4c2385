package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class PuzzleCanvas extends GameCanvas
{
	static Graphics offscreenGraphics;
	static PuzzleCanvas instance;
	static int screenWidth;
	static int screenHeight;
	private static boolean topBarVisible = false;
	private static int topBarMode = 1;
	private static int topBarColor = 0;
	static boolean paused = false;
	private static String imageResPath = "";
	static Image[] images = new Image[161];
	static String[] strings = new String[179];

	private static int[] fontSizeValues = {
		8, 0, 16
	};
	private static int[] fontStyleValues = {
		0, 1, 2, 4
	};
	private static int[] fontFaceValues = {
		0, 32, 64
	};
	private static Font[] fontObjects;
	private static String[] fontKeys;
	private static String[] fontValues;
	private static int[] fontImageRefs;
	private static int[] fontImageAnims;
	private static int[] fontColors;
	private static boolean[] fontMirror;
	private static int fontResultCount;
	private static int fontCount;

	static final int AREA_LEFT;
	static final int AREA_TOP;
	static final int AREA_WIDTH;
	static final int AREA_HEIGHT;
	static final int GRID_LEFT;
	static final int GRID_TOP;
	static final int GRID_COLUMNS;
	static final int GRID_ROWS;
	static final int CELL_SIZE;
	static final int CELL_GAP;
	static final int PANEL_OFFSET = ((PuzzleCanvas) null).PANEL_LEFT + ((PuzzleCanvas) null).PANEL_WIDTH;
	static final short[] board = new short[400];
	static final int[] lineSums = new int[36];
	static final int[] cornerOffsets = new int[4];

	static int barColor2;

	private static int smallFontHeight = 0;
	private static int glyphWidth = 0;
	private static int glyphHeight = 0;
	private static int glyphColumns = 11;

	private static Image logoImage = null;
	private static Image overlayImage1 = null;
	private static Image blinkImage = null;
	private static Image arrowImage = null;

	private static int ageLimit;
	private static int depthBase;

	private static boolean musicActive = true;
	private static Player activePlayer = null;
	private static String[] musicUrl = new String[2];
	private static Object[] soundBuffers = new Object[2];
	private static String soundBase = "";
	private static final String[] musicMIMETypes = {
		"audio/midi", "", "", "audio/amr", "audio/wav"
	};
	private static boolean musicLoop;
	private static int musicPlaying = -1;
	private static int musicStopped = -1;

	private static int keyState = 0;
	private static int keyEvents = 0;
	private static String[] keyChars;
	private static int[] keyCodeToIndex;
	private static int[] labelIndices = new int[2];
	private static int labelHeight;

	static int progress;

	private static long lastRepaintTime;
	private static long startTime;

	private static Random random;

	private static byte[] decompressBuffer;
	private static short[] rleLookupTable;
	private static int[] crc32Table;

	public static void setSoundEnabled(boolean enable)
	{
		musicActive = enable;
	}

	public static boolean isSoundEnabled()
	{
		return musicActive;
	}

	public static void stopSound()
	{
		PuzzleCanvas.controlSound((-1), 1, 0);
		if (activePlayer != null)
		{
			activePlayer.close();
			activePlayer = null;
		}
	}

	private static void loadSoundBank(int soundGroupId, boolean checkGroupInitialized)
	{
		try
		{
			DataInputStream dataInputStream = new DataInputStream(soundBase.getClass().getResourceAsStream(soundBase));
			// Bank layout: u8 entry count, u16 (skipped), then one record per entry.
			int entryCount = dataInputStream.readUnsignedByte();
			dataInputStream.readUnsignedShort();
			for (int entry = 0; entry < entryCount; ++entry)
			{
				dataInputStream.readInt();
				int[] slots = new int[dataInputStream.readUnsignedByte()];
				int kind = dataInputStream.readUnsignedByte();
				int skipCount = dataInputStream.readUnsignedByte();
				for (int slot = 0; slot < slots.length; ++slot)
				{
					slots[slot] = dataInputStream.readUnsignedByte();
					dataInputStream.skip(skipCount);
				}
				byte[] data = null;
				if (kind == 2)
				{
					String url = dataInputStream.readUTF();
					for (int slot = 0; slot < slots.length; ++slot)
						musicUrl[slots[slot]] = url;
				}
				else
				{
					int size;
					data = new byte[size = dataInputStream.readUnsignedShort()];
					readFully(dataInputStream, data, 0, size);
				}
				for (int slot = 0; slot < slots.length; ++slot)
					soundBuffers[slots[slot]] = data;
			}
			dataInputStream.close();
		}
		catch (Exception exception)
		{
			return;
		}
	}

	public static void playSound(int soundId, int soundType)
	{
		PuzzleCanvas.controlSound(soundId, soundType, 0);
	}

	public static void controlSound(int soundId, int soundType, int loopCount)
	{
		switch (soundType)
		{
		case 0:
			if (musicActive && soundId >= 0 && soundId < soundBuffers.length)
			{
				try
				{
					char mimeIndex;
					if ((mimeIndex = "\0\0".charAt(soundId)) != -1)
					{
						PuzzleCanvas.controlSound((-1), 1, 0);
						musicLoop = ((loopCount & 1) != 0);
						ByteArrayInputStream byteArrayInputStream = null;
						if (soundBuffers[soundId] == null)
						{
							activePlayer = Manager.createPlayer(musicUrl[soundId]);
						}
						else
						{
							activePlayer = Manager.createPlayer(
								 byteArrayInputStream = new ByteArrayInputStream((byte[]) soundBuffers[soundId]), musicMIMETypes[mimeIndex]);
						}
						if (activePlayer != null)
						{
							activePlayer.realize();
							activePlayer.prefetch();
							if (musicLoop)
							{
								activePlayer.setLoopCount(-1);
							}
							else
							{
								activePlayer.setLoopCount(1);
							}
							activePlayer.start();
						}
						if (byteArrayInputStream != null)
							byteArrayInputStream.close();
					}
					musicPlaying = soundId;
					return;
				}
				catch (Exception exception)
				{
					return;
				}
			}
			break;
		case 1:
			musicPlaying = -1;
			// falls through to stop the player
		case 2:
			try
			{
				if (activePlayer != null)
				{
					activePlayer.stop();
					activePlayer.deallocate();
					activePlayer.close();
					activePlayer = null;
				}
				if (musicLoop)
					musicStopped = musicPlaying;
				musicPlaying = -1;
				return;
			}
			catch (Exception exception)
			{
				return;
			}
		case 3:
			if (musicActive)
			{
				if (musicStopped != -1)
				{
					if (musicLoop)
					{
						PuzzleCanvas.controlSound(musicStopped, 0, 1);
					}
					musicStopped = -1;
				}
			}
			else
			{
				PuzzleCanvas.controlSound((-1), 1, 0);
			}
			break;
		default:
			break;
		}
	}

	private static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startR, int startG, int startB, int endR, int endG, int endB, boolean horizontal)
	{
		int steps = width;
		// Colour steps are kept in fixed point, scaled by 10000.
		int stepR = 10000 * (endR - startR) / steps;
		int stepG = 10000 * (endG - startG) / steps;
		int stepB = 10000 * (endB - startB) / steps;
		int red = startR * 10000;
		int green = startG * 10000;
		int blue = startB * 10000;
		for (int column = 0; column < steps; ++column)
		{
			graphics.setColor(red / 10000, green / 10000, blue / 10000);
			graphics.drawLine(x + column, y, x + column, y + 7);
			red += stepR;
			green += stepG;
			blue += stepB;
		}
	}

	static void resetState(boolean restartGame, int x, int y)
	{
		topBarVisible = true;
		topBarMode = 2;
		topBarColor = -1;
		updateViewport();
	}

	private static int getKeyMask(int keyCode)
	{
		int mask = 0;
		int index;
		for (index = 0; index < "".length(); ++index)
		{
			if ((char) keyCode == "".charAt(index))
				return 0;
		}
		switch (keyCode)
		{
		case 35:
			mask = 2048;
			break;
		case 42:
			mask = 1024;
			break;
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			mask = 0 | 1 << (keyCode - 48);
			break;
		default:
			break;
		}
		boolean matched;
		for (matched = false, index = 0; index < "\ufffa\ufff9123456789".length(); ++index)
		{
			if (keyCode == (short) "\ufffa\ufff9123456789".charAt(index))
			{
				mask |= 1 << ("".charAt(index));
				matched = true;
			}
		}
		for (index = 0; index < "".length(); ++index)
		{
			if (keyCode == "".charAt(index))
				break;
		}
		int gameAction = 0;
		if (instance != null)
		{
			try
			{
				gameAction = ((Canvas) instance).getGameAction(keyCode);
			}
			catch (IllegalArgumentException exception)
			{
			}
		}
		if (!matched)
			switch (gameAction)
			{
			case 1:
				mask |= 0x4000;
				break;
			case 2:
				mask |= 0x1000;
				break;
			case 5:
				mask |= 0x2000;
				break;
			case 6:
				mask |= 0x8000;
				break;
			case 8:
				mask |= 0x10000;
				break;
			default:
				break;
			}
		// Soft key bits only count while a label is bound to them.
		if ((mask & 0x400000) != 0 && labelIndices[0] < 0)
		{
			mask &= ~0x400000;
		}
		if ((mask & 0x800000) != 0 && labelIndices[1] < 0)
		{
			mask &= ~0x800000;
		}
		return mask;
	}

	static int takeKeyEvents()
	{
		int events = keyEvents;
		keyEvents = 0;
		return events;
	}

	static int getKeyState()
	{
		return keyState;
	}

	static void setKeyMap(int[] keyCodes, int[] indices)
	{
		if (keyChars == null || keyChars.length != keyCodes.length)
			keyChars = new String[keyCodes.length];
		keyCodeToIndex = indices;
		for (int i = 0; i < keyCodes.length; ++i)
			keyChars[i] = strings[keyCodes[i]];
		System.arraycopy(indices, 0, keyCodeToIndex, 0, keyCodeToIndex.length);
	}

	static void resetPointers()
	{
		for (int side = 0; side < 2; ++side)
			labelIndices[side] = -1;
	}

	static void bindPointer(int pointerIdx)
	{
		labelIndices[keyCodeToIndex[pointerIdx]] = pointerIdx;
	}

	private static int getLayoutOffset()
	{
		if (topBarVisible)
			return labelHeight;
		return 0;
	}

	static boolean isPointerAt(int keyCode, int eventType)
	{
		if (labelIndices[keyCode] == eventType)
			return true;
		return false;
	}

	public static void loadResources()
	{
		try
		{
			try
			{
				logoImage = Image.createImage("/l.png");
				overlayImage1 = Image.createImage("/l1.png");
				blinkImage = Image.createImage("/l2.png");
				arrowImage = Image.createImage("/l3.png");
			}
			catch (Exception exception)
			{
			}
			System.out.println("111111");
			try
			{
				Runtime.getRuntime().gc();
				InputStream inputStrm = "".getClass().getResourceAsStream("");
				DataInputStream dataInputStream = new DataInputStream(inputStrm);
				int count;
				fontResultCount = count = (dataInputStream.readByte() & 255);
				if (count > 0)
				{
					fontKeys = new String[count];
					fontValues = new String[count];
					fontImageAnims = new int[count];
					fontMirror = new boolean[count];
					fontImageRefs = new int[count];
					for (int entry = 0; entry < count; ++entry)
					{
						fontImageRefs[entry] = ('\uffff' & dataInputStream.readShort());
						fontImageAnims[entry] = (255 & dataInputStream.readByte());
						fontMirror[entry] = ((255 & dataInputStream.readByte()) != 0);
						fontKeys[entry] = dataInputStream.readUTF();
						fontValues[entry] = dataInputStream.readUTF();
					}
				}
				int fonts;
				fontCount = fonts = (dataInputStream.readByte() & 255);
				if (fonts > 0)
				{
					fontObjects = new Font[fonts];
					fontColors = new int[fontCount];
					// Each font is stored as size, style and face bit flags followed by a colour.
					for (int entry = 0; entry < fonts; ++entry)
					{
						byte sizeBits = dataInputStream.readByte();
						int size = 0;
						for (int bit = 0; bit < fontSizeValues.length; ++bit)
						{
							if ((sizeBits & (1 << bit)) != 0)
							{
								size = fontSizeValues[bit];
								break;
							}
						}
						int style = 0;
						byte styleBits = dataInputStream.readByte();
						for (int bit = 0; bit < fontStyleValues.length; ++bit)
						{
							if ((styleBits & (1 << bit)) != 0)
								style |= fontStyleValues[bit];
						}
						int face = 0;
						byte faceBits = dataInputStream.readByte();
						for (int bit = 0; bit < fontFaceValues.length; ++bit)
						{
							if ((faceBits & (1 << bit)) != 0)
							{
								face = fontFaceValues[bit];
								break;
							}
						}
						fontColors[entry] = dataInputStream.readInt();
						fontObjects[entry] = Font.getFont(face, style, size);
					}
				}
				dataInputStream.close();
				Runtime.getRuntime().gc();
			}
			catch (Exception exception)
			{
			}
			System.out.println("22222222");
			System.out.println("33333333");
			loadSoundBank(1, true);
			System.out.println("4444444");
			loadOffsetTable();
			System.out.println("5555555");
			loadImages(0, true);
			System.out.println("66666666");
			labelHeight = getFontHeight(3);
			System.out.println("7777777");
			updateViewport();
			System.out.println("888888888");
			barColor2 = imageWidth(6);
			int frameCount;
			ageLimit = (frameCount = imageHeight(69) / 36) * 2
				 - 2;
			depthBase = ageLimit / 2;
			smallFontHeight = getFontHeight(2);
			glyphWidth = imageWidth(18) / glyphColumns;
			glyphHeight = imageHeight(18) / 4;
			System.out.println("999999999");
			return;
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("exception").append(exception).toString());
			return;
		}
	}

	private static void updateProgress(int percent)
	{
		if (progress < 0 && percent >= 0)
			startTime = System.currentTimeMillis();
		if (percent >= 0 && !paused)
		{
			progress = percent;
			long currTime = System.currentTimeMillis();
			long waitTime;
			// Paces loading so that the bar fills over at least five seconds.
			if ((waitTime = percent * 5000 / 100 - (currTime - startTime)) > 0L)
			{
				try
				{
					Thread.sleep(waitTime);
				}
				catch (Exception exception)
				{
				}
			}
			if (currTime - lastRepaintTime > 100L)
			{
				((Canvas) instance).repaint();
				((Canvas) instance).serviceRepaints();
				lastRepaintTime = currTime;
			}
		}
		if (percent < 0)
		{
			progress = 100;
			((Canvas) instance).repaint();
			((Canvas) instance).serviceRepaints();
			progress = percent;
			logoImage = null;
			overlayImage1 = null;
			blinkImage = null;
			arrowImage = null;
		}
	}

	public static boolean saveRecord(String recordName, byte[] data, int offset, int length)
	{
		boolean saved = false;
		try
		{
			RecordStore.deleteRecordStore(recordName);
		}
		catch (Exception exception)
		{
		}
		try
		{
			RecordStore store;
			(store = RecordStore.openRecordStore(recordName, true)).addRecord(data, 0, length);
			store.closeRecordStore();
			saved = true;
		}
		catch (Exception exception)
		{
		}
		return saved;
	}

	public static boolean deleteRecord(String recordName)
	{
		boolean deleted = false;
		try
		{
			RecordStore.deleteRecordStore(recordName);
			deleted = true;
		}
		catch (Exception exception)
		{
		}
		return deleted;
	}

	public static byte[] loadRecord(String recordName)
	{
		byte[] data = null;
		try
		{
			RecordStore store;
			data = (store = RecordStore.openRecordStore(recordName, false)).getRecord(1);
			store.closeRecordStore();
		}
		catch (Exception exception)
		{
		}
		return data;
	}

	private static boolean recordExists(String recordName)
	{
		boolean exists;
		try
		{
			RecordStore store;
			(store = RecordStore.openRecordStore(recordName, false)).closeRecordStore();
			exists = true;
		}
		catch (Exception exception)
		{
			exists = false;
		}
		return exists;
	}

	private static int readFully(InputStream inputStrm, byte[] b, int off, int funcLen)
	{
		int total = 0;
		try
		{
			if (inputStrm != null && b != null && funcLen <= b.length)
			{
				int read;
				while (total < funcLen && (read = inputStrm.read(b, 0 + total, funcLen - total)) > 0)
				{
					total += read;
				}
			}
		}
		catch (Exception exception)
		{
		}
		if (total > 0)
			return total;
		return -1;
	}

	static int nextRandom(int range)
	{
		return (random.nextInt() & 2147483647) % range;
	}

	private static void loadImages(int group, boolean flag)
	{
		InputStream inputStrm = imageResPath.getClass().getResourceAsStream(imageResPath);
		DataInputStream dataInputStream = new DataInputStream(inputStrm);
		try
		{
			byte[] buffer = new byte[11068];
			int size = 0;
			for (int index = 0; index < 161; ++index)
			{
				dataInputStream.readInt();
				int length;
				// A zero length reuses the previously read image data.
				if ((length = dataInputStream.readUnsignedShort()) != 0)
				{
					dataInputStream.readInt();
					size = length;
					readFully(dataInputStream, buffer, 0, length);
				}
				if (images[index] == null)
				{
					loadImage(index, buffer, 0, size);
					updateProgress(index * 100 / 161);
				}
			}
			dataInputStream.close();
		}
		catch (Exception exception)
		{
		}
		updateProgress(-1);
	}

	private static void loadOffsetTable()
	{
		InputStream inputStrm = imageResPath.getClass().getResourceAsStream("");
		decompressBuffer = new byte[1382];
		readFully(inputStrm, decompressBuffer, 0, 1382);
		byte count = decompressBuffer[0];
		short offset = 1;
		rleLookupTable = new short[count];
		for (int index = 0; index < count; ++index)
		{
			byte entries = decompressBuffer[offset];
			rleLookupTable[index] = offset;
			offset = (short) (offset + (1 + entries * 6));
		}
	}

	public static final int readBigEndianInt(byte[] data, int offset, int length)
	{
		int value = 0;
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			value |= (data[offset + i] & 255) << shift - i * 8;
		}
		return value;
	}

	public static void writeBigEndianInt(byte[] data, int value, int offset, int length)
	{
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			data[offset + i] = (byte) (value >> shift - i * 8);
		}
	}

	public static final long readBigEndianBits(byte[] data, int offset, int length)
	{
		long value = 0L;
		int shift = length - 1 << 3;
		for (int i = 0; i < length; ++i)
		{
			value |= (data[offset + i] & 255L) << shift - i * 8;
		}
		return value;
	}

	public static void writeBigEndianLong(byte[] data, long value, int offset, int length)
	{
		for (int i = 0; i < 8; ++i)
		{
			data[offset + i] = (byte) (int) (value >> 56 - i * 8 & 255L);
		}
	}

	public static char readLittleEndianChar(byte[] data, int offset)
	{
		return (char) (data[offset] + (data[offset + 1] << 8));
	}

	public static void writeLittleEndianChar(byte[] data, char value, int offset)
	{
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	private static int crc32(byte[] data, int start, int size)
	{
		if (crc32Table == null)
		{
			crc32Table = new int[256];
			for (int entry = 0; entry <= 255; ++entry)
			{
				int value = entry;
				for (int bit = 8; bit > 0; --bit)
				{
					value = ((value & 1) == 1) ? (value >>> 1 ^ -306674912) : (value >>> 1);
				}
				crc32Table[entry] = value;
			}
		}
		int crc = -1;
		int position = start;
		while (size-- != 0)
		{
			crc = crc >>> 8 ^
				 crc32Table[(crc ^ data[position++]) & 255];
		}
		return ~crc;
	}

	private static int bitCount(int val)
	{
		int count = 0;
		if (val < 0)
		{
			count++;
			val &= 0x7FFFFFFF;
		}
		while (val != 0)
		{
			val = val & (val - 1);
			count++;
		}
		return count;
	}

	static int nextSetBit(long bits, int fromIndex)
	{
		int pos = 0;
		bits >>= fromIndex;
		while (bits != 0L)
		{
			if ((bits & 1L) == 1L)
			{
				return fromIndex + pos;
			}
			bits >>= 1;
			pos++;
		}
		return -1;
	}

	static int highestSetBit(long argv)
	{
		if (argv == 0L)
		{
			return -1;
		}
		argv |= argv >> 1;
		argv |= argv >> 2;
		argv |= argv >> 4;
		argv |= argv >> 8;
		argv |= argv >> 16;
		argv |= argv >> 32;
		return bitCountLong(argv >> 1);
	}

	static int bitCountLong(long i)
	{
		i = i - ((i >>> 1) & 0x5555555555555555L);
		i = (i & 0x3333333333333333L) + ((i >>> 2) & 0x3333333333333333L);
		i = (i + (i >>> 4)) & 0x0f0f0f0f0f0f0f0fL;
		i = i + (i >>> 8);
		i = i + (i >>> 16);
		i = i + (i >>> 32);
		return (int) i & 127;
	}
}
