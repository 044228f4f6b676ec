import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;

/**
 * Builds the GameStore files into the jar root (args: source folder res, output folder):
 * /gs_resources.bin, /gs_resources_<lang>.bin for every language of res/gamestore.txt and
 * /gs_moregames.bin. Layouts: notes formats.md section 12. Images are flat placeholders; the two
 * fonts are rendered from DejaVu Sans.
 */
class StoreGen
{
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Map<String, ByteArrayOutputStream> res = new LinkedHashMap<String, ByteArrayOutputStream>();
		Map<String, List<byte[]>> games = new LinkedHashMap<String, List<byte[]>>(), cats = new HashMap<String, List<byte[]>>();
		Map<String, String> link = new HashMap<String, String>(), icon = new HashMap<String, String>();
		StringBuilder chars = new StringBuilder();
		String first = null;
		// "common" must exist even without res|common rows, because the fonts and images are added
		// to it later.
		res.put("common", new ByteArrayOutputStream());
		for (String line : Files.readAllLines(Paths.get(args[0], "gamestore.txt"), java.nio.charset.StandardCharsets.UTF_8))
		{
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// A limit of -1 keeps trailing empty fields, so an empty last text column still yields
			// f[3].
			String[] f = line.split("\\|", -1);
			if (f[0].equals("res"))
			{
				if (!res.containsKey(f[1]))
					res.put(f[1], new ByteArrayOutputStream());
				res.get(f[1]).write(entry(Integer.parseInt(f[2]), str(f[3])));
				chars.append(f[3]);
			}
			else if (f[0].equals("game") || f[0].equals("cat"))
			{
				// The first character marks the kind ("1" game, "0" category) and the rest is the
				// key.
				link.put(f[1], (f[0].equals("game") ? "1" : "0") + f[2]);
				// a category's link item may have an icon, a placeholder picture in the jar
				icon.put(f[1], f.length > 3 ? f[3] : "");
				if (f.length > 3)
					Files.write(Paths.get(args[1], f[3]), DataGen.png(DataGen.rect(24, 16, 0xFB6200)));
			}
			else
			{
				// a game or category in one language; the first language also fills "common"
				String game = link.get(f[1]).substring(0, 1), key = link.get(f[1]).substring(1);
				if (first == null)
					first = f[0];
				for (String l : new String[] {"common", f[0]})
					if (!games.containsKey(l))
					{
						games.put(l, new ArrayList<byte[]>());
						cats.put(l, new ArrayList<byte[]>());
					}
				Map<String, List<byte[]>> m = game.equals("1") ? games : cats;
				// Only rows of the first text language also go into "common", and those have an
				// empty third text.
				if (f[0].equals(first))
					m.get("common").add(array(str(f[1]), str(f[2]), str(""), str(key), str(icon.get(f[1])), str(""), str(game), str(game)));
				// The key is written only when the row has a third text.
				m.get(f[0]).add(array(str(f[1]), str(f[2]), str(f[3]), str(f[3].isEmpty() ? "" : key), str(icon.get(f[1])), str(""), str(game), str(game)));
				chars.append(f[2]).append(f[3]);
			}
		}

		// common resources: fonts, placeholder images
		ByteArrayOutputStream o = res.get("common");
		font(o, 11f, 7, 13, 5, chars);
		font(o, 14f, 11, 23, 16, chars);
		o.write(entry(26, png(DataGen.rect(8, 8, 0xE4E4E4))));			// text-box corners
		o.write(entry(33, png(DataGen.rect(8, 8, 0xFB6200))));			// light button corners
		o.write(entry(42, png(DataGen.rect(8, 8, 0xAE1308))));			// dark button corners
		o.write(entry(36, png(DataGen.rect(40, 16, 0x30A030))));		// OK soft key
		o.write(entry(41, png(DataGen.rect(40, 16, 0xC03030))));		// Back soft key
		o.write(entry(38, png(DataGen.rect(16, 16, 0x404040))));		// vertical arrows, 2 frames stacked
		o.write(entry(39, png(DataGen.rect(32, 16, 0x404040))));		// horizontal arrows, 2 frames side by side
		BufferedImage bar = DataGen.rect(56, 10, 0xC0C0C0);				// progress bar: 3 empty tiles, 4 filled
		Graphics g = bar.getGraphics();
		g.setColor(new Color(0xFB6200));
		// The bar is 56 pixels wide: 24 empty pixels are 3 tiles of 8, and 32 filled pixels are 4
		// tiles.
		g.fillRect(24, 0, 32, 10);
		o.write(entry(46, png(bar)));
		for (Map.Entry<String, ByteArrayOutputStream> e : res.entrySet())
			Files.write(Paths.get(args[1], e.getKey().equals("common") ? "gs_resources.bin" : "gs_resources_" + e.getKey() + ".bin"), e.getValue().toByteArray());

		// catalogue: one block per language, key 1 games, key 2 categories
		DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(args[1], "gs_moregames.bin")));
		for (String l : games.keySet())
		{
			// Because games is a LinkedHashMap, the "common" block is always written first.
			byte[] b = cat(entry(1, array(games.get(l).toArray(new byte[0][]))), entry(2, array(cats.get(l).toArray(new byte[0][]))));
			d.write(str(l));
			d.writeInt(b.length);
			d.write(b);
		}
		d.close();
	}

	// --------------------------------------------------------
	//				font
	// Descriptor (raw entry) and black / white glyph strips (PNG entries) for the printable ASCII
	// characters and every character of the texts. Glyphs are full-height cells; GameStore.drawString
	// puts a cell's top at y - height + dy + baseline - (height - baseline), so dy = 2 * descent.
	// --------------------------------------------------------
	static void font(ByteArrayOutputStream o, float size, int rawId, int blackId, int whiteId, CharSequence text) throws Exception
	{
		// A TreeSet drops duplicate characters and keeps them in ascending order, so glyph records
		// come out sorted by character.
		TreeSet<Character> cs = new TreeSet<Character>();
		for (char c = 0x20; c < 0x7F; c++)
			cs.add(c);
		for (int i = 0; i < text.length(); i++)
			cs.add(text.charAt(i));
		Font f = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont(size);
		FontMetrics fm = DataGen.rect(1, 1, 0).getGraphics().getFontMetrics(f);
		int h = fm.getAscent() + fm.getDescent(), base = fm.getAscent(), x = 0, y = 0;
		BufferedImage[] img = {new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB)};
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(t);
		// Height, baseline and glyph count are each written as one byte, so values above 255 keep
		// only their low 8 bits.
		d.write(h);
		d.write(base);
		d.write(cs.size());
		for (char c : cs)
		{
			int w = fm.charWidth(c);
			// Starts a new row of height h when the glyph would cross the 256-pixel strip width.
			if (x + w > 256)
			{
				x = 0;
				y += h;
			}
			for (int i = 0; i < 2; i++)
			{
				Graphics2D g = img[i].createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setFont(f);
				g.setColor(i == 0 ? Color.BLACK : Color.WHITE);
				// The clip keeps glyph parts that overhang their cell out of neighbouring cells.
				g.setClip(x, y, w, h);
				g.drawString(String.valueOf(c), x, y + base);
			}
			// Packs one glyph record into 64 bits: char in the top 16 bits, then x, y, width and
			// height in 8 bits each, and the low 16 bits hold dy = 2 * descent. For example, h 13
			// and base 10 give dy 6. x and y must stay below 256 to fit.
			d.writeLong((long)c << 48 | (long)x << 40 | (long)y << 32 | (long)w << 24 | (long)h << 16 | 2 * (h - base));
			x += w;
		}
		o.write(entry(rawId, item(2, t.toByteArray())));
		// Crops the strip to the rows actually used.
		o.write(entry(blackId, png(img[0].getSubimage(0, 0, 256, y + h))));
		o.write(entry(whiteId, png(img[1].getSubimage(0, 0, 256, y + h))));
	}

	// --------------------------------------------------------
	//				entries
	// entry = int32 key, item; item = u8 type, int32 length, payload (formats.md 12.1)
	// --------------------------------------------------------
	static byte[] entry(int key, byte[] item) throws IOException
	{
		return cat(new byte[] {(byte)(key >> 24), (byte)(key >> 16), (byte)(key >> 8), (byte)key}, item);
	}

	static byte[] item(int type, byte[] payload) throws IOException
	{
		int n = payload.length;
		return cat(new byte[] {(byte)type, (byte)(n >> 24), (byte)(n >> 16), (byte)(n >> 8), (byte)n}, payload);
	}

	static byte[] str(String s) throws IOException
	{
		return item(0, s.getBytes("UTF-8"));
	}

	static byte[] png(BufferedImage img) throws IOException
	{
		return item(1, DataGen.png(img));
	}

	// an array item of the given items
	static byte[] array(byte[]... items) throws IOException
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int n = items.length;
		// The big-endian item count comes before the concatenated items, and the item length
		// covers both.
		o.write(new byte[] {(byte)(n >> 24), (byte)(n >> 16), (byte)(n >> 8), (byte)n});
		for (byte[] b : items)
			o.write(b);
		return item(3, o.toByteArray());
	}

	static byte[] cat(byte[] a, byte[] b)
	{
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
