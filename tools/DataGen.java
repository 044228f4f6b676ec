/*
 * Generates the jar's run-time data in one pass, filling two shared static tables: w, the words
 * written to data.bin, and file, the pak entries by id. main calls font first, because data()
 * embeds its glyph table as buffer 19; then sheets, data and anims write their records into w,
 * while sheets, font and data also fill file. The language texts and two small rectangles fill the
 * remaining ids. Records point at each other by word index, so the fixed addresses in the methods
 * must agree, e.g. the font's image records at 170 and 176 fill the slots sheets() leaves for
 * sheets 6 and 7. Finally every file is concatenated into files.pak with its offsets in pak.idx,
 * and w is dumped to data.bin.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Builds the run-time files into the jar root (args: source folder res, output folder): /pak.idx,
 * /FILE, /FILE_OFF, /files.pak (file ids 0..281), /data.bin, /splash2_.png, /f/22.png, /f/23.png.
 * Layouts: notes formats.md sections 2-10. All art is placeholder: flat rectangles for a 320x240
 * screen, plus the font glyphs rendered from DejaVu Sans.
 */
class DataGen
{
	/**
	 * 1414 words is exactly enough for the last animation, which ends at word 1413.
	 */
	static int[] w = new int[1414];					// data.bin words
	/**
	 * Entries left null still get an empty slot in files.pak.
	 */
	static byte[][] file = new byte[282][];			// pak files by id
	static String out;

	// --------------------------------------------------------
	// Images: first id, last id (step 4), width, height, colour [, x, y draw offset]
	// --------------------------------------------------------
	static final int[][] IMG = {
		{2, 10, 56, 40, 0x909090}, {14, 14, 320, 200, 0xB08860},				// cut-scene 1: TVs, background
		{20, 20, 40, 16, 0xE0E0E0}, {24, 24, 320, 200, 0x88B870},				// cut-scene 2
		{30, 30, 320, 200, 0x7090C0}, {36, 36, 320, 200, 0x9A7AB0},				// cut-scenes 3, 4
		{42, 50, 16, 20, 0xF0F0F0}, {54, 54, 24, 24, 0xD04040},					// cut-scene 5
		{58, 58, 40, 70, 0x4060A0}, {62, 62, 320, 200, 0x70B050},
		{68, 68, 200, 40, 0xF8F0D0}, {72, 72, 16, 16, 0xD02020},				// cut-scene characters
		{76, 80, 8, 4, 0xC02020}, {84, 88, 48, 80, 0xE080A0},
		{92, 100, 24, 24, 0xF0C090}, {104, 108, 28, 40, 0xE06080},
		{112, 112, 16, 16, 0x20D020}, {116, 116, 120, 30, 0xFFFFFF},
		{120, 124, 8, 4, 0xC02020}, {128, 152, 26, 26, 0xF0B080}, {156, 164, 28, 44, 0x4080E0},
		{182, 182, 48, 48, 0x2080D0}, {186, 186, 64, 24, 0x304060},				// HUD
		{192, 192, 320, 240, 0x101830},											// cosmos
		{198, 206, 74, 169, 0xC060C0}, {210, 218, 86, 96, 0xE0A040},			// cousins
		{222, 230, 82, 107, 0x60C0A0},
		{236, 236, 320, 210, 0x9ED67A},											// main menu
		{242, 242, 200, 36, 0xFFD040}, {246, 246, 100, 20, 0xFF8000},
		{250, 250, 240, 40, 0xF08040, 40, 12}, {254, 254, 320, 30, 0x3C8C3C, 0, 180},
		{260, 260, 240, 8, 0x1C3C78}, {264, 264, 8, 16, 0x1C3C78},				// popup box
		{268, 268, 8, 16, 0x1C3C78},
		{272, 272, 240, 8, 0x1C3C78}, {276, 276, 206, 130, 0xDDEEFF, 57, 60},
		{282, 282, 320, 240, 0x5AA0D8},											// cousins / presents background
		{288, 324, 48, 48, 0x404040}, {330, 366, 48, 48, 0xE04060},				// presents
		{372, 384, 12, 12, 0xFFFF80}, {388, 396, 14, 12, 0xFFFFFF},				// menu overlays
		{400, 400, 8, 6, 0xFFAE40}, {404, 424, 16, 16, 0xFFF0A0},
		{428, 428, 12, 24, 0xC0C0C0}, {432, 432, 32, 12, 0xF0F0F0},
		{436, 436, 8, 6, 0xFFAE40}, {440, 452, 36, 18, 0xFFFFFF},
		{456, 456, 20, 28, 0xE03030}, {460, 460, 12, 12, 0x30C030}, {464, 464, 12, 12, 0xA0A0A0},
		{470, 470, 100, 120, 0x8040C0}, {474, 474, 200, 60, 0x3070C0},			// game over
		{480, 480, 64, 64, 0x8040C0},
		{486, 490, 16, 16, 0xFFC000}, {494, 494, 120, 120, 0x8040C0},			// loading, king, corners
		{498, 502, 64, 64, 0x9050D0}, {506, 506, 8, 8, 0x1C264C}, {510, 510, 8, 8, 0x1C264C},
		{514, 514, 8, 8, 0x1C264C}, {518, 518, 8, 8, 0x1C264C},
		{524, 552, 24, 32, 0xE0C060}, {556, 556, 96, 12, 0x404040},				// splash
		{560, 560, 128, 32, 0xE02020}, {564, 592, 16, 20, 0x2040C0}, {596, 624, 24, 24, 0x40A040},
		{630, 706, 12, 18, 0x40C040}, {712, 788, 20, 28, 0x40C040},				// prince
		{792, 800, 28, 28, 0x80E080},
		{806, 806, 16, 24, 0xE0C080}, {812, 830, 8, 8, 0x808080},				// hourglass, unused fonts
	};

	// Images per sheet, in id order; sheet k's combined record sits 2 words before its first image
	static final int[] SHEET = {4, 2, 1, 1, 6, 25, 1, 1, 2, 1, 9, 1, 4, 5, 1, 10, 10, 24, 2, 1, 9, 26, 20, 23, 1, 1, 1, 1, 1};

	/**
	 * Language folders in file-id order: language l's texts start at id 51 + 38 * l.
	 */
	static final String[] LANG = {"en", "fr", "de", "it", "sp", "pt"};
	static final String[] DOC = {"about", "controls", "hints", "intro"};

	public static void main(String[] args) throws Exception
	{
		// Headless, so the AWT font and image code runs without a display.
		System.setProperty("java.awt.headless", "true");
		out = args[1];
		new File(out, "f").mkdirs();
		byte[] font = font(args[0]);
		sheets();
		data(font);
		anims();
		// Texts fill ids 51..278: 6 languages times 38 names.
		for (int l = 0; l < 6; l++)
			for (int i = 0; i < 38; i++)
			{
				// i 0..3 are documents and 4..34 are levels (4..12 as level01..level09, 13..34 as
				// level10..level31), then options, rules and text_eng; e.g. l = 1, i = 13 is
				// text/fr/level10.txt at id 51 + 38 + 13 = 102.
				String n = i < 4 ? DOC[i] : i < 35 ? (i < 13 ? "level0" : "level") + (i - 3) : i == 35 ? "options" : i == 36 ? "rules" : "text_eng";
				File f = new File(args[0], "text/" + LANG[l] + "/" + n + ".txt");
				// A missing text becomes an empty file, so later ids keep their places.
				file[51 + 38 * l + i] = f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
			}
		file[279] = png(rect(14, 12, 0xFFD040));
		file[280] = png(rect(14, 12, 0xFF8080));

		// one pak holding every file; pak.idx has the global offsets
		ByteArrayOutputStream pak = new ByteArrayOutputStream();
		// Each file's start offset is written before its bytes, and one final offset closes the
		// list, giving 283 ints: file i spans offsets i to i + 1, so a null entry spans zero
		// bytes.
		DataOutputStream idx = new DataOutputStream(new FileOutputStream(new File(out, "pak.idx")));
		for (byte[] b : file)
		{
			idx.writeInt(pak.size());
			if (b != null)
				pak.write(b);
		}
		idx.writeInt(pak.size());
		idx.close();
		Files.write(Paths.get(out, "files.pak"), pak.toByteArray());
		DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, "FILE")));
		// FILE lists one pak as a count and a modified-UTF-8 name; FILE_OFF gives its single base
		// offset 0, since pak.idx offsets already count from the pak's start.
		d.writeShort(1);
		d.writeUTF("/files.pak");
		d.close();
		d = new DataOutputStream(new FileOutputStream(new File(out, "FILE_OFF")));
		d.writeShort(1);
		d.writeInt(0);
		d.close();
		d = new DataOutputStream(new FileOutputStream(new File(out, "data.bin")));
		// Payload length in bytes first (1414 * 4 = 5656), then each word big-endian.
		d.writeInt(w.length * 4);
		for (int v : w)
			d.writeInt(v);
		d.close();
	}

	// --------------------------------------------------------
	//				sheets
	// Combined records, image records and PNGs of all sheets but the font (6, 7)
	// --------------------------------------------------------
	static void sheets() throws Exception
	{
		// c is the word index of sheet k's combined record, and each sheet takes 2 record words
		// plus 4 per image: sheet 0 (4 images) takes 18, so sheet 1 starts at 18 and sheets 6 and
		// 7 land at 168 and 174.
		int c = 0;
		for (int k = 0; k < SHEET.length; c += 4 * SHEET[k++] + 2)
		{
			// Sheets 27 and 28 have no file id of their own (51, 52 are texts): they reuse 25, 26
			w[c] = k << 16;
			w[c + 1] = k < 27 ? k : k - 2;
			// The font sheets keep only their combined record here; font() writes their image
			// records.
			if (k == 6 || k == 7)
				continue;
			// Images are packed left to right in rows no wider than 320, each new row starting
			// below the tallest image of the previous one.
			int x = 0, y = 0, rowH = 0, sw = 0;
			int[][] r = new int[SHEET[k]][];
			for (int i = 0; i < r.length; i++)
			{
				// p is the image's record; its IMG entry is the one whose first..last range holds
				// p, with a later entry winning on overlap, and each p must fall inside some
				// range.
				int p = c + 2 + 4 * i;
				int[] t = null;
				for (int[] e : IMG)
					if (e[0] <= p && p <= e[1])
						t = e;
				// E.g. in sheet 0 three 56x40 images go at x 0, 56 and 112; the 320x200 one does
				// not fit after 168 and starts a row at y 40, giving a 320x240 sheet.
				if (x + t[2] > 320)
				{
					x = 0;
					y += rowH;
					rowH = 0;
				}
				int f = 8 - ((p - t[0]) / 4 & 3);		// frames of one row get darker
				// Each channel is scaled by f / 8, with f running 8, 7, 6, 5 over an entry's
				// images; e.g. 0xF0 at f = 7 becomes 240 * 7 / 8 = 210.
				int rgb = ((t[4] >> 16 & 255) * f / 8) << 16 | ((t[4] >> 8 & 255) * f / 8) << 8 | (t[4] & 255) * f / 8;
				r[i] = new int[] {x, y, t[2], t[3], rgb};
				// Word 0 is the draw offset from an entry's optional sixth and seventh values, y
				// masked so a negative one cannot spill into x; word 1 is the size, word 2 the
				// sheet's record index and x, word 3 holds y in its high half.
				w[p] = t.length > 5 ? t[5] << 16 | (t[6] & 0xFFFF) : 0;
				w[p + 1] = t[2] << 16 | t[3];
				w[p + 2] = c << 16 | x;
				w[p + 3] = y << 16;
				x += t[2];
				sw = Math.max(sw, x);
				rowH = Math.max(rowH, t[3]);
			}
			// Sheets 27 and 28 are records only; their images come from the PNGs of sheets 25 and
			// 26.
			if (k > 26)
				continue;
			BufferedImage img = new BufferedImage(sw, y + rowH, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			for (int[] e : r)
			{
				g.setColor(new Color(e[4]));
				g.fillRect(e[0], e[1], e[2], e[3]);
			}
			// Sheet 21 goes beside the pak, sheet 12 to id 281, and the rest to ids 26..50 with 6
			// and 7 left to font() and 12 and 21 closed up; e.g. k = 13 gives 26 + 13 - 1 = 38.
			if (k == 21)
				ImageIO.write(img, "png", new File(out, "splash2_.png"));
			else
				file[k == 12 ? 281 : 26 + k - (k > 12 ? 1 : 0) - (k > 21 ? 1 : 0)] = png(img);
			if (k == 22 || k == 23)
			{
				// Sheets 22 and 23 also get a copy with each row flipped left to right.
				BufferedImage m = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
				for (int i = 0; i < img.getWidth(); i++)
					for (int j = 0; j < img.getHeight(); j++)
						m.setRGB(img.getWidth() - 1 - i, j, img.getRGB(i, j));
				ImageIO.write(m, "png", new File(out, "f/" + k + ".png"));
			}
		}
	}

	// --------------------------------------------------------
	//				font
	// Glyph sheets 32 (dark, image 170) and 33 (white, image 176), font 936, returns table 892
	// --------------------------------------------------------
	static byte[] font(String res) throws Exception
	{
		final int LH = 14, SW = 256;
		TreeSet<Character> cs = new TreeSet<Character>();
		// Printable Latin-1 except the C1 range, plus every character found in any res/text file;
		// the TreeSet sorts them by code and drops repeats.
		for (char c = 0x21; c <= 0xFF; c++)
			if (c < 0x7F || c > 0xA0)
				cs.add(c);
		for (Object p : Files.walk(Paths.get(res, "text")).filter(Files::isRegularFile).toArray())
			for (char c : new String(Files.readAllBytes((Path)p), "UTF-8").toCharArray())
				cs.add(c);
		cs.remove(' ');
		cs.remove('\n');
		cs.remove('\r');
		// DejaVu Sans is loaded from this fixed Linux path, so the file must exist there.
		Font f = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont(11f);
		BufferedImage[] img = new BufferedImage[2];
		Graphics2D[] g = new Graphics2D[2];
		for (int i = 0; i < 2; i++)
		{
			// One sheet per colour, drawn in step, sized for 16 glyphs a row and cropped later to
			// the rows actually used.
			img[i] = new BufferedImage(SW, LH * (cs.size() / 16 + 1), BufferedImage.TYPE_INT_ARGB);
			g[i] = img[i].createGraphics();
			g[i].setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g[i].setFont(f);
			g[i].setColor(i == 0 ? Color.BLACK : Color.WHITE);
		}
		FontMetrics fm = g[0].getFontMetrics();
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Table header, each value as two bytes low first: line height, glyph count, then 0.
		le(t, LH);
		le(t, cs.size());
		le(t, 0);
		int x = 0, y = 0;
		for (char c : cs)
		{
			// Control characters picked up from the texts, such as a tab, get zero width.
			int cw = c < 0x20 ? 0 : fm.charWidth(c);
			if (x + cw > SW)
			{
				x = 0;
				y += LH;
			}
			for (int i = 0; i < 2; i++)
			{
				// Clipping to the cell keeps a glyph's overhang out of its neighbour; 11 is the
				// baseline within the 14-pixel cell.
				g[i].setClip(x, y, cw, LH);
				g[i].drawString(String.valueOf(c), x, y + 11);
			}
			// 10 bytes per glyph: code, x and y as little-endian shorts, width and height as
			// single bytes, then the biased y offset.
			le(t, c);
			le(t, x);
			le(t, y);
			t.write(cw);
			t.write(LH);
			le(t, 3);						// y offset 0 (+3 bias)
			x += cw;
		}
		// both colour images cover their whole sheet from (0,0)
		int h = y + LH;
		for (int i = 0; i < 2; i++)
		{
			// The glyph sheets take files 32 and 33, the ids sheets() skipped; their image records
			// at 170 and 176 point back to the combined records at 168 and 174.
			file[32 + i] = png(img[i].getSubimage(0, 0, SW, h));
			int p = 170 + 6 * i;
			w[p + 1] = SW << 16 | h;
			w[p + 2] = (p - 2) << 16;
		}
		// The font record: line height, then links to the white entry at 940..941, which names
		// image 176, and to the dark one at 943, which names 170.
		w[936] = LH;
		w[937] = 938;
		w[938] = 2 << 16 | 940;
		w[939] = 942 << 16;
		w[940] = 255 << 16 | 255;			// white
		w[941] = 255 << 16 | 176;
		w[943] = 170;						// dark
		return t.toByteArray();
	}

	// --------------------------------------------------------
	//				data
	// Combined-data words and data records 835..910, data buffers 0..25
	// --------------------------------------------------------
	static void data(byte[] font) throws Exception
	{
		// One record triple per buffer: ids 835, 838, ..., 910 give n = 0..25, which is also the
		// file id; e.g. the font table, n = 19, sits at id 892.
		for (int id = 835; id <= 910; id += 3)
		{
			int n = (id - 835) / 3;
			byte[] b;
			// Buffers 0..15 are MIDI: 1 and 2 are tunes, the rest two notes on program 0 (n < 4)
			// or 9.
			if (n < 16)
				b = n == 1 ? midi(0, 62, 64, 66, 67, 69, 67, 66, 64, 62, 64, 66, 62, 57, 59, 61, 62)
					: n == 2 ? midi(73, 72, 76, 79, 76, 77, 74, 71, 74, 72, 67, 64, 67)
					: midi(n < 4 ? 0 : 9, 60 + n, 67 + n);
			else if (n == 19)
				b = font;
			else if (n == 23)
			{
				// One sine period as 256 signed 16-bit samples of amplitude 16384, low byte first;
				// e.g. i = 64 gives 16384, stored as bytes 0x00 0x40.
				b = new byte[512];
				for (int i = 0; i < 256; i++)
				{
					int v = (int)Math.round(16384 * Math.sin(2 * Math.PI * i / 256));
					b[2 * i] = (byte)v;
					b[2 * i + 1] = (byte)(v >> 8);
				}
			}
			else
				b = MapGen.blob(n);
			// w[id - 1] names the buffer; w[id + 1] holds its length in the high half, capped at
			// 32767 for MIDI and 65535 otherwise, with a link back to id - 1; w[id] is not
			// written.
			w[id - 1] = n << 16;
			w[id + 1] = Math.min(b.length, n < 16 ? 32767 : 65535) << 16 | (id - 1);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// Each file is the buffer preceded by its big-endian int32 length.
			new DataOutputStream(o).writeInt(b.length);
			o.write(b);
			file[n] = o.toByteArray();
		}
	}

	// --------------------------------------------------------
	//				anims
	// Animations of single-image frames
	// --------------------------------------------------------
	static void anims()
	{
		// Each call gives the record address, the frame time in ms, the draw offset and the image
		// records; every block ends before the next one starts.
		anim(912, 150, 0, 0, 230, 226, 222, 226);
		anim(944, 150, 0, 0, 502, 498, 502, 498);
		anim(968, 150, 0, 0, 218, 214, 210, 214);
		anim(992, 100, 0, 0, 384, 380, 376, 372, 376, 380);
		anim(1027, 80, 0, 0, 552, 548, 544, 540, 536, 532, 528, 524);
		anim(1097, 150, 0, 0, 206, 202, 198, 202);
		anim(1121, 150, -14, -28, 800, 796, 792);
		for (int i = 0; i < 5; i++)
		{
			// Five pairs of four-frame animations, 48 words apart, each stepping back 4 image ids
			// per frame; e.g. i = 1 uses images 772..760 and 690..678.
			int p = 788 - 16 * i, q = 706 - 16 * i;
			anim(1139 + 48 * i, 100, -10, -28, p, p - 4, p - 8, p - 12);
			anim(1163 + 48 * i, 100, -6, -18, q, q - 4, q - 8, q - 12);
		}
		anim(1379, 100, -8, -8, 424, 420, 416, 412, 408, 404);
	}

	static void anim(int p, int ms, int dx, int dy, int... img)
	{
		// Word p points to the frame array at p + 1, whose first half-word is the frame count and
		// the rest are frame pointers, taking (n + 2) / 2 words; with 4 images that is 3 words,
		// and the frames follow at p + 4, p + 9 and so on.
		int n = img.length, fa = p + 1, f = fa + (n + 2) / 2;
		w[p] = fa << 16;
		w[fa] = n << 16;
		for (int i = 0; i < n; i++, f += 5)
		{
			// frame pointer = element i = half-word i+1 of the frame array
			w[fa + (i + 1) / 2] |= (i & 1) == 0 ? f : f << 16;
			w[f] = ms;
			// Each 5-word frame holds its time, a word linking to words f + 2 and f + 3, which
			// hold the image and a link to the offset word f + 4.
			w[f + 1] = (f + 2) << 16 | (f + 3);
			w[f + 2] = 1 << 16 | img[i];
			w[f + 3] = 1 << 16 | (f + 4);
			// dy is masked to 16 bits so a negative value cannot overwrite dx in the high half;
			// e.g. dx = -14, dy = -28 gives 0xFFF2FFE4.
			w[f + 4] = dx << 16 | (dy & 0xFFFF);
		}
	}

	// --------------------------------------------------------
	//				helpers
	// --------------------------------------------------------
	// Format-0 MIDI, 120 bpm, one eighth note per key
	static byte[] midi(int prog, int... keys) throws IOException
	{
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// A tempo of 500000 us per quarter note (120 bpm), then a program change on channel 0,
		// each at delta 0.
		t.write(new byte[] {0, (byte)0xFF, 0x51, 3, 7, (byte)0xA1, 0x20, 0, (byte)0xC0, (byte)prog});
		for (int k : keys)
			t.write(new byte[] {0, (byte)0x90, (byte)k, 100, 48, (byte)0x80, (byte)k, 0});
		t.write(new byte[] {0, (byte)0xFF, 0x2F, 0});
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(o);
		d.writeBytes("MThd");
		d.writeInt(6);
		// Format 0 with one track and 96 ticks per quarter note, then the track chunk preceded by
		// its byte length.
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(96);
		d.writeBytes("MTrk");
		d.writeInt(t.size());
		t.writeTo(d);
		return o.toByteArray();
	}

	static void le(OutputStream o, int v) throws IOException
	{
		// Low byte, then the next; OutputStream.write keeps only the low 8 bits, so values above
		// 65535 lose their top bits.
		o.write(v);
		o.write(v >> 8);
	}

	static BufferedImage rect(int cx, int cy, int rgb)
	{
		BufferedImage img = new BufferedImage(cx, cy, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, cx, cy);
		return img;
	}

	static byte[] png(BufferedImage img) throws IOException
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}
}
