import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Builds the add-on level packs described in res/packs.txt (args: source folder res, output folder):
 * <id>.bin, one map-data blob per pack as the Downloads menu stores and plays it (notes formats.md
 * sections 8 and 11.4), and list.txt, the pack list lines the level-pack server sends (section 11.2).
 * Each pack is a walled square map with pickups scattered over it; placeholder art.
 */
public class PackGen
{
	static final int MAP = 32;			// map size in 16 px tiles, square

	public static void main(String[] args) throws Exception
	{
		// This lets the AWT image calls run with no display.
		System.setProperty("java.awt.headless", "true");
		new File(args[1]).mkdirs();
		StringBuilder list = new StringBuilder();
		Map<String, List<String>> p = null;
		// The file is read as US-ASCII, and a non-ASCII byte makes the read fail.
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get(args[0], "packs.txt"), StandardCharsets.US_ASCII));
		// A closing id line writes out the last pack; the new empty map it starts is never used.
		lines.add("id");
		for (String line : lines)
		{
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// This splits at the first tab only, so values may hold tabs; a key with no tab stores
			// an empty value.
			String[] kv = line.split("\t", 2);
			if (kv[0].equals("id"))
			{
				// Lines before the first id line would find p null, so the file must open with id.
				if (p != null)
				{
					byte[] b = pack(p);
					Files.write(Paths.get(args[1], p.get("id").get(0) + ".bin"), b);
					// id, name, description, size code, size, date (none), unlock code (none)
					list.append(p.get("id").get(0) + "\t" + p.get("name").get(0) + "\t" + p.get("desc").get(0) + "\tjhigh\t" + b.length + "\t\t\n");
				}
				p = new HashMap<String, List<String>>();
			}
			if (!p.containsKey(kv[0]))
				p.put(kv[0], new ArrayList<String>());
			// Repeated keys such as pickup and script keep their lines in order.
			p.get(kv[0]).add(kv.length > 1 ? kv[1] : "");
		}
		Files.write(Paths.get(args[1], "list.txt"), list.toString().getBytes(StandardCharsets.US_ASCII));
	}

	// --------------------------------------------------------
	//				pack
	// Header, file table, then tileset, pickup types, pickup images, tilemap and the level pack
	// --------------------------------------------------------
	static byte[] pack(Map<String, List<String>> p) throws IOException
	{
		int id = Integer.parseInt(p.get("id").get(0));
		List<String> pickups = p.get("pickup");
		List<byte[]> body = new ArrayList<byte[]>();
		List<int[]> table = new ArrayList<int[]>();		// asset id, link id, type

		// type 0: tileset, 8 tiles a row; 0 and 1 ground, 2 wall
		int[] tiles = ints(p.get("tiles").get(0), 16);
		BufferedImage set = new BufferedImage(48, 16, BufferedImage.TYPE_INT_RGB);
		for (int t = 0; t < 3; t++)
			fill(set, 16 * t, 0, 16, 16, tiles[t]);
		body.add(DataGen.png(set));
		table.add(new int[] {0, 0, 0});

		// type 1: pickup types (flags, images 0..3, name); type 2: one image each
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		DataGen.le(types, pickups.size());
		List<byte[]> images = new ArrayList<byte[]>();
		for (int i = 0; i < pickups.size(); i++)
		{
			// The fields are flags, width, height, hex colour, name words and count.
			String[] f = pickups.get(i).split(" ");
			int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
			DataGen.le(types, Integer.parseInt(f[0]));
			DataGen.le(types, i);
			DataGen.le(types, -1);
			DataGen.le(types, -1);
			DataGen.le(types, -1);
			types.write(name(f).getBytes(StandardCharsets.US_ASCII));
			types.write(0);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			// Clearing each channel's low bit before the shift halves it without spilling into the
			// next, so 0x80FF40 gives 0x407F20. Images 2 px or less on a side stay all frame
			// colour.
			fill(img, 0, 0, w, h, (Integer.parseInt(f[3], 16) & 0xFEFEFE) >> 1);
			fill(img, 1, 1, w - 2, h - 2, Integer.parseInt(f[3], 16));
			images.add(DataGen.png(img));
		}
		body.add(types.toByteArray());
		table.add(new int[] {0, 0, 1});
		for (byte[] b : images)
		{
			body.add(b);
			// Image ids start at 2, the number of entries already in the table.
			table.add(new int[] {table.size(), 0, 2});
		}

		// type 3: tilemap 1, walls round a checked ground
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		DataGen.le(map, MAP);
		DataGen.le(map, MAP);
		DataGen.le(map, 0);
		DataGen.le(map, 0);
		// Tile 2 goes on the edge; other tiles are 0 or 1, in a checker of single tiles.
		for (int y = 0; y < MAP; y++)
			for (int x = 0; x < MAP; x++)
				map.write(x == 0 || y == 0 || x == MAP - 1 || y == MAP - 1 ? 2 : (x + y) & 1);
		body.add(map.toByteArray());
		table.add(new int[] {1, 0, 3});

		// type 4: the level pack, on tilemap 1
		body.add(level(p, id));
		table.add(new int[] {id, 1, 4});

		ByteArrayOutputStream o = new ByteArrayOutputStream();
		le4(o, 3754235);
		le4(o, table.size());
		le4(o, images.size());
		// The offset starts at 12 header bytes plus 13 per entry; 3 pickups make 7 entries and a
		// first offset of 103.
		int off = 12 + 13 * table.size();
		for (int i = 0; i < table.size(); i++)
		{
			int[] t = table.get(i);
			DataGen.le(o, t[0]);
			DataGen.le(o, t[1]);
			o.write(t[2]);
			le4(o, off);
			le4(o, body.get(i).length);
			off += body.get(i).length;
		}
		for (int i = 0; i < body.size(); i++)
			o.write(body.get(i));
		return o.toByteArray();
	}

	// Mode, tweakables, prince size, colours, walls, pickups and the script (formats.md 8.6)
	static byte[] level(Map<String, List<String>> p, int id) throws IOException
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int[] tweaks = ints(p.get("tweaks").get(0), 10);
		for (int v : tweaks)
			DataGen.le(o, v);
		for (int v : ints(p.get("colours").get(0), 10))
			DataGen.le(o, v);

		// walls along the inner edge of the wall tiles, wound so that they face inwards
		int a = 16, b = MAP * 16 - 16;
		int[][] corner = {{b, a}, {a, a}, {a, b}, {b, b}};
		DataGen.le(o, 4);
		for (int i = 0; i < 4; i++)
		{
			DataGen.le(o, i);
			DataGen.le(o, (i + 1) & 3);
			o.write(0);
			DataGen.le(o, 0);
		}
		DataGen.le(o, 4);
		for (int[] c : corner)
		{
			DataGen.le(o, c[0]);
			DataGen.le(o, c[1]);
			o.write(0);
			DataGen.le(o, 0);
		}

		// pickups scattered, none next to the start
		List<String> pickups = p.get("pickup");
		// The generator is seeded by the pack id, so the same file gives the same layout.
		Random r = new Random(id);
		ByteArrayOutputStream ents = new ByteArrayOutputStream();
		int n = 0;
		for (int t = 0; t < pickups.size(); t++)
		{
			String[] f = pickups.get(t).split(" ");
			for (int k = Integer.parseInt(f[f.length - 1]); k > 0; n++, k--)
			{
				int x, y;
				do
				{
					// x and y run 40..b - 25, which is 40..471 on the 32-tile map.
					x = 40 + r.nextInt(b - 64);
					y = 40 + r.nextInt(b - 64);
				}
				while (Math.abs(x - tweaks[7]) < 40 && Math.abs(y - tweaks[8]) < 40);
				DataGen.le(ents, x);
				DataGen.le(ents, y);
				ents.write(t + 1);
				DataGen.le(ents, 0);
			}
		}
		DataGen.le(o, n);
		ents.writeTo(o);

		// one script: 7 lines, each ending in CR LF
		StringBuilder s = new StringBuilder();
		for (String line : p.get("script"))
			s.append(line).append("\r\n");
		DataGen.le(o, 1);
		// The length is in characters, which is the same as bytes for ASCII.
		DataGen.le(o, s.length());
		o.write(s.toString().getBytes(StandardCharsets.US_ASCII));
		return o.toByteArray();
	}

	// --------------------------------------------------------
	//				helpers
	// --------------------------------------------------------
	// The name of a pickup line: the words between the colour and the count
	static String name(String[] f)
	{
		// This drops the flags, width, height, colour and trailing count.
		return String.join(" ", Arrays.copyOfRange(f, 4, f.length - 1));
	}

	static int[] ints(String s, int radix)
	{
		String[] f = s.split(" ");
		int[] v = new int[f.length];
		for (int i = 0; i < f.length; i++)
			v[i] = Integer.parseInt(f[i], radix);
		return v;
	}

	static void le4(OutputStream o, int v) throws IOException
	{
		DataGen.le(o, v);
		DataGen.le(o, v >> 16);
	}

	static void fill(BufferedImage img, int x, int y, int w, int h, int rgb)
	{
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(x, y, w, h);
	}
}
