import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import javax.imageio.ImageIO;

/**
 * Builds the map-data blobs (formats.md §8) kept in data buffers 16-18, 20-22, 24 and 25: a tileset, the
 * pickup-type table, one flat-colour PNG per pickup type, the tilemaps and the level packs. Each pack is laid
 * out from the small tables below: walls along the map edge and around a few boxes, then a disc of objects
 * around a centre whose sizes grow with the distance from it in rings of 32 (a ring can be picked up once
 * BETA % of the objects inside it are), trails of small objects from each level's start into the disc, and
 * the special objects the levels need. All values in the blob are little-endian.
 */
public class MapGen
{

	// Plain pickup types (1..67): names and sizes (width + height of the image, in pixels) in rising order
	static final String[] PLAIN = { "Breadcrumb", "Sugar", "Raisin", "Solder", "Cockroach", "Sushi", "Mushroom",
		"Mouse", "Flower", "Blue Flower", "Frog", "Grape Juice", "Grape Juice Carton", "Socket", "Phone", "Baseball",
		"Football", "Basketball", "Bucket", "Pillow", "Gnome", "Potted Plant", "Dog Bowl", "Umbrella", "Bin", "Chair",
		"Game Board", "TV", "Small Table", "Drawers", "Cabinet", "Table", "Couch", "Bed", "Cupboard", "Toilet", "Man",
		"Woman", "Female Dog", "Dog House", "Bench", "Fence", "Small Tree", "Traffic Light", "Manhole Cover",
		"Pink Car", "Blue Car", "Yellow Car", "Pink Jeep", "Pink Van", "Truck", "Boat", "Sailboat", "Tug Boat",
		"Medium Tree", "Big Tree", "Small Swan", "Swan", "Large Swan", "Octopus", "Stingray", "Flappy Fish",
		"House", "Large House", "Warehouse", "Building", "Sky Scraper" };

	// Special pickup types (68..109): name, flags, size
	static final String[] SPEC = { "Cherry", "Grape", "Grape bunch", "Pineapple", "Cup Cake", "Hamburger",
		"Spoon", "Cup", "Saucer", "Milk Carton", "Toaster", "Cutting Board",
		"Diode", "Capacitor", "Transistor", "Battery", "CPU", "Breadboard",
		"tiny island", "small island", "Japan", "UK", "Madagascar", "Australia",
		"Checkpoint One", "Checkpoint Two", "Checkpoint Three", "Checkpoint Four",
		"Cousin Dipp", "Cousin Marny", "Cousin Odeko", "Present", "Royal Rainbow",
		"Angry Sumo Wrestler", "Big Scary Dog", "Cat", "Small Cute Dog",
		"Tiny Crown", "Small Crown", "Medium Crown", "Large Crown", "Gigantic Crown" };
	/**
	 * SPEC_FLAGS and SPEC_SIZE run parallel to SPEC and are indexed by type - CAT, so all three
	 * must keep SPEC's 42 entries.
	 */
	static final int[] SPEC_FLAGS = { 0x408, 0x408, 0x408, 0x408, 0x408, 0x408, 0x808, 0x808, 0x808, 0x808, 0x808,
		0x808, 0x1008, 0x1008, 0x1008, 0x1008, 0x1008, 0x1008, 8, 8, 8, 8, 8, 8, 0x404, 0x804, 0x1004, 0x2004,
		0x10, 0x10, 0x10, 0x20, 0x220, 0x40, 0x40, 1, 1, 0x600, 0xA00, 0x1200, 0x2200, 0x8200 };
	static final int[] SPEC_SIZE = { 14, 20, 26, 34, 44, 56, 14, 20, 26, 34, 44, 56, 14, 20, 26, 34, 44, 56,
		12, 18, 24, 32, 40, 56, 18, 18, 18, 18, 20, 20, 20, 16, 20, 40, 60, 24, 48, 20, 36, 52, 68, 84 };
	/**
	 * Type ids count from 1, and each constant opens a run in SPEC: CHECK = 92 is SPEC[24], and
	 * CHECK + i is checkpoint i + 1. NTYPES is also the image count written in the blob header.
	 */
	static final int NPLAIN = 67, CAT = 68, GOAL8 = 86, CHECK = 92, CRATE = 96, PRESENT = 99, ITEM21 = 100,
		HAZARD = 101, CHASER = 103, CLASS = 105, NTYPES = 109;

	// Blobs: nID, map size in tiles (square), zoom steps from the family's base size (1 = 2/3, 2 = 2/3 then 1/2),
	// family (obstacles and colours), tilemap ids
	static final int[][] BLOBS = { { 16, 138, 0, 0, 1 }, { 17, 92, 1, 0, 9, 10, 11 }, { 18, 46, 2, 0, 711 },
		{ 20, 102, 0, 1, 1 }, { 21, 68, 1, 1, 603, 604, 605 }, { 22, 36, 0, 2, 1 }, { 24, 128, 0, 3, 1 },
		{ 25, 48, 0, 4, 1 } };
	// Obstacle boxes per family (x, y, w, h in base pixels): city, house, phone, table, world
	static final int[][] BOXES = { { 1700, 1500, 300, 200, 300, 1700, 200, 300, 1300, 1250, 160, 160 },
		{ 1100, 1300, 300, 200, 150, 1050, 200, 120, 1400, 160, 120, 120 }, { 420, 80, 96, 64, 440, 430, 64, 64 },
		{ 300, 300, 200, 150, 700, 1100, 160, 160, 500, 1700, 200, 100 }, { 100, 100, 120, 80, 150, 500, 80, 120 } };
	// Family colours: floor, floor 2, obstacle, border
	static final int[][] COLOURS = { { 0x8C8C8C, 0x9A9A9A, 0x4E6B3A, 0x303030 }, { 0xC9B58F, 0xD4C29E, 0x7A5230, 0x4A3020 },
		{ 0x8FA3B8, 0x9CB0C4, 0x3E4E60, 0x20262E }, { 0xA8743E, 0xB5814A, 0x5E3A18, 0x3A2410 },
		{ 0x2E6EB8, 0x3A7AC4, 0x5C8A3A, 0x1A3A66 } };

	// Packs: id, blob nID, tilemap id, disc centre x, y, objects in the disc, T3 and T4 of its hardest level,
	// grid spacing (px)
	static final int[][] PACKS = { { 0, 22, 1, 190, 440, 440, 3800, 12, 21 }, { 100, 22, 1, 160, 470, 80, 3800, 20, 24 },
		{ 1, 24, 1, 1830, 720, 450, 3800, 20, 26 }, { 2, 24, 1, 1147, 1660, 300, 3800, 24, 26 },
		{ 3, 20, 1, 1250, 830, 640, 3800, 20, 26 }, { 4, 20, 1, 1050, 380, 620, 3800, 20, 26 },
		{ 104, 20, 1, 340, 600, 400, 3800, 20, 26 }, { 5, 20, 1, 600, 1470, 400, 3800, 20, 26 },
		{ 106, 16, 1, 640, 720, 640, 3600, 23, 28 }, { 6, 16, 1, 1401, 340, 400, 3600, 23, 28 },
		{ 7, 16, 1, 860, 720, 640, 3800, 23, 28 }, { 8, 16, 1, 1480, 620, 640, 4000, 24, 28 },
		{ 9, 17, 9, 961, 459, 520, 2600, 15, 22 }, { 109, 17, 9, 640, 380, 640, 2600, 15, 22 },
		{ 10, 17, 10, 573, 630, 200, 2800, 16, 22 }, { 11, 17, 11, 640, 500, 640, 3200, 14, 22 },
		{ 111, 17, 11, 327, 736, 620, 3200, 14, 22 }, { 12, 25, 1, 520, 500, 220, 3000, 24, 26 } };
	static final int BETA = 80; // % of the disc's objects that must be picked up to reach its outer ring

	// Levels 0..30, then the tutorials: pack, mode (9 = tutorial), start x, y, goal bits, reward, goal (T1)
	static final int[][] LEVELS = { { 0, 0, 139, 489, 0, 0, 5 }, { 1, 0, 1965, 409, 0, 16, 40 },
		{ 1, 1, 1742, 995, 1024, 0, 100 }, { 2, 1, 1147, 1708, 2048, 0, 70 }, { 3, 0, 1295, 1014, 0, 0, 340 },
		{ 3, 1, 1273, 615, 1024, 1, 90 }, { 3, 3, 472, 935, 0, 0, 3 }, { 4, 0, 1206, 443, 0, 32, 400 },
		{ 4, 4, 667, 149, 0, 0, 190 }, { 104, 1, 324, 582, 2048, 64, 140 }, { 5, 1, 572, 1551, 4096, 0, 140 },
		{ 106, 0, 500, 792, 0, 0, 3600 }, { 6, 1, 1401, 301, 1024, 128, 110 }, { 106, 3, 2120, 310, 0, 0, 4 },
		{ 106, 0, 751, 669, 0, 2, 3800 }, { 7, 1, 917, 933, 2048, 0, 55 }, { 7, 0, 941, 369, 0, 256, 4000 },
		{ 7, 4, 417, 994, 0, 0, 2100 }, { 7, 1, 913, 1110, 4096, 0, 70 }, { 8, 1, 713, 704, 512, 0, -1 },
		{ 8, 3, 1041, 362, 0, 0, 4 }, { 8, 0, 1585, 586, 0, 512, 4200 }, { 9, 1, 961, 459, 512, 1024, -1 },
		{ 109, 0, 527, 450, 0, 2048, 4500 }, { 109, 4, 950, 220, 0, 0, 2200 }, { 10, 3, 573, 630, 0, 4096, 4 },
		{ 11, 0, 530, 242, 0, 8192, 5000 }, { 11, 2, 480, 465, 0, 0, 75 }, { 111, 4, 327, 736, 0, 4, 2500 },
		{ 11, 0, 853, 806, 0, 0, 6000 }, { 12, 1, 565, 544, 0, 0, 40 }, { 100, 9, 160, 536, 0, 0, 0 } };

	/**
	 * Returns an empty array for an nID not in BLOBS. Each table entry points at a payload in
	 * data, so several entries can share one payload and its offset.
	 */
	static byte[] blob(int nID)
	{
		int[] bl = row(BLOBS, nID);
		if (bl == null)
			return new byte[0];
		ArrayList<int[]> head = new ArrayList<>(); // asset id, link id, type, payload index
		ArrayList<byte[]> data = new ArrayList<>();
		int[] c = COLOURS[bl[3]];
		BufferedImage ts = new BufferedImage(128, 16, BufferedImage.TYPE_INT_RGB);
		for (int t = 0; t < 4; t++)
			fill(ts, t * 16, 0, 16, 16, c[t]);
		add(head, data, 0, 0, 0, png(ts));
		// The type table goes only into blobs that hold packs. These are the unzoomed ones, plus
		// 17, the one zoomed blob with rows in PACKS.
		boolean packs = bl[2] == 0 || nID == 17;
		if (packs)
			add(head, data, 0, 0, 1, typeTable());
		for (int t = 1; t <= NTYPES; t++)
		{
			// Sizes are width + height, and the width takes the lower half, each side zoomed on
			// its own. For example, 31 gives 15 x 16, or 10 x 10 after one step.
			int w = dim(sizeOf(t) >> 1, bl[2]), h = dim(sizeOf(t) - (sizeOf(t) >> 1), bl[2]);
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			// Masking each channel to its low 7 bits gives a frame never brighter than the fill.
			// An image 3 px or less on a side gets no frame on that side.
			fill(im, 0, 0, w, h, colourOf(t) & 0x7F7F7F);
			fill(im, w > 3 ? 1 : 0, h > 3 ? 1 : 0, w > 3 ? w - 2 : w, h > 3 ? h - 2 : h, colourOf(t));
			add(head, data, t, 0, 2, png(im));
		}
		// Tilemap: cx, cy, 4 unused bytes, one byte per tile
		int n = bl[1];
		Out m = new Out();
		m.w16(n);
		m.w16(n);
		m.w32(0);
		// Tile 3 goes on the edge and tile 2 where the tile centre lies in a scaled box. Other
		// tiles are 0 or 1, in a checker of 2 x 2 tile squares.
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++)
				m.w8(x == 0 || y == 0 || x == n - 1 || y == n - 1 ? 3 : inBox(bl, x * 16 + 8, y * 16 + 8, 0) ? 2
					: ((x >> 1) + (y >> 1)) & 1);
		data.add(m.toByteArray());
		// Every tilemap id of the blob points at the one tilemap payload, so this must follow its
		// data.add directly.
		for (int i = 4; i < bl.length; i++)
			head.add(new int[] { bl[i], 0, 3, data.size() - 1 });
		for (int[] p : PACKS)
			if (p[1] == nID)
				add(head, data, p[0], p[2], 4, pack(p, bl));
		// Header, file table (13 bytes an entry), then the payloads
		Out o = new Out();
		o.w32(3754235);
		o.w32(head.size());
		o.w32(NTYPES);
		int[] offs = new int[data.size()];
		// The first payload starts after the 12-byte header and 13 bytes per entry (2 + 2 + 1 + 4
		// + 4); 10 entries give 142.
		int off = 12 + 13 * head.size();
		for (int i = 0; i < offs.length; i++)
		{
			offs[i] = off;
			off += data.get(i).length;
		}
		for (int[] e : head)
		{
			o.w16(e[0]);
			o.w16(e[1]);
			o.w8(e[2]);
			o.w32(offs[e[3]]);
			// Tilemap entries record a length 4 bytes less than their payload.
			o.w32(data.get(e[3]).length - (e[2] == 3 ? 4 : 0));
		}
		for (byte[] d : data)
			o.write(d, 0, d.length);
		return o.toByteArray();
	}

	/**
	 * Types are written 1..NTYPES in order, and the main image of type t is image t - 1.
	 */
	static byte[] typeTable()
	{
		Out o = new Out();
		o.w16(NTYPES);
		for (int t = 1; t <= NTYPES; t++)
		{
			o.w16(t > NPLAIN ? SPEC_FLAGS[t - CAT] : 0);
			o.w16(t - 1); // main image
			o.w16(-1); // no animation frames
			o.w16(-1);
			o.w16(-1);
			byte[] s = (t > NPLAIN ? SPEC[t - CAT] : PLAIN[t - 1]).getBytes();
			o.write(s, 0, s.length);
			o.w8(0);
		}
		return o.toByteArray();
	}

	// One level pack: header (unused by the built-in levels), lines, vertices, entities, no script
	static byte[] pack(int[] p, int[] bl)
	{
		// W is the map side in pixels; for example, 102 tiles give 1632.
		int id = p[0], W = bl[1] * 16, cx = p[3], cy = p[4], E = p[5], d = p[8];
		ArrayList<int[]> v = new ArrayList<>(), ln = new ArrayList<>(), ent = new ArrayList<>();
		ArrayList<double[]> keep = new ArrayList<>(); // x1, y1, x2, y2, clearance: no disc objects there
		// Walls: the map edge wound inwards, the boxes wound outwards (clockwise on screen)
		box(v, ln, W - 16, 16, 16, W - 16);
		int[] bx = BOXES[bl[3]];
		// Box corners are in base pixels and are scaled by the blob's zoom steps, as in the
		// tilemap and inBox.
		for (int i = 0; i < bx.length; i += 4)
			box(v, ln, sc(bx[i], bl[2]), sc(bx[i + 1], bl[2]), sc(bx[i] + bx[i + 2], bl[2]), sc(bx[i + 1] + bx[i + 3], bl[2]));
		// This equals sched(p, 0), the largest size pickable before any pickup; T3 3800 gives 29.
		// Trail objects use a size 4 below it.
		int smin = (p[6] - 1) / 128;
		boolean pairs = false;
		ArrayList<int[]> lv = new ArrayList<>();
		for (int[] l : LEVELS)
			if (l[0] == id)
				lv.add(l);
		// Trails of small objects from each start into the disc
		for (int[] l : lv)
		{
			// A 40 px corridor along the trail and 60 px round the start stay clear of disc
			// objects. Trail objects sit every 22 px, from 24 px out to 30 px short of the centre;
			// a start on the centre gets none.
			double dx = cx - l[2], dy = cy - l[3], len = Math.hypot(dx, dy);
			keep.add(new double[] { l[2], l[3], cx, cy, 40 });
			keep.add(new double[] { l[2], l[3], l[2], l[3], 60 });
			for (double t = 24; t < len - 30; t += 22)
				ent.add(new int[] { (int) (l[2] + dx * t / len), (int) (l[3] + dy * t / len), plainFor(smin - 4, bl), 0 });
			// If any level of the pack has mode 2, disc objects are tagged 10 + k / 4, four
			// consecutive places to a tag.
			pairs |= l[1] == 2;
		}
		// Objects near a start: rewards, checkpoints, the first class item
		for (int[] l : lv)
		{
			int k = 0;
			// Rewards 1..4 map to CRATE + reward / 2: 1 gives 96, 2 and 3 give 97, and 4 gives 98.
			if (l[5] >= 1 && l[5] <= 4)
				near(ent, keep, l, cx, cy, bl, k++, CRATE + (l[5] >> 1));
			// Level 21: its present right next to the item, as the item no longer spawns once the present is taken
			if (l == LEVELS[21])
			{
				int[] e = near(ent, keep, l, cx, cy, bl, k++, ITEM21);
				ent.add(new int[] { e[0] + 10, e[1], PRESENT, 0 });
			}
			else if (l[5] >= 16)
				near(ent, keep, l, cx, cy, bl, k++, PRESENT);
			// Goal bits 512 mark class levels. CLASS goes near the start, and CLASS + 1..4 go into
			// the disc further down.
			if (l[4] == 512)
				near(ent, keep, l, cx, cy, bl, k++, CLASS);
			// Mode 3 levels get T1 checkpoints, so T1 may be at most 4, as CHECK + 3 is the last.
			// Values of k from 120 put them 130 px out, 0.9 rad apart.
			for (int i = 0; l[1] == 3 && i < l[6]; i++)
				near(ent, keep, l, cx, cy, bl, 120 + i, CHECK + i);
		}
		// The disc: grid points sorted by their distance from the centre
		ArrayList<int[]> cand = new ArrayList<>();
		// This uses the same multiplier, increment and 48-bit mask as java.util.Random, seeded
		// from the pack id, so a pack comes out the same on every run.
		long seed = id * 7919L + 1;
		for (int y = d / 2; y < W; y += d)
			for (int x = d / 2; x < W; x += d)
			{
				seed = (seed * 25214903917L + 11) & 0xFFFFFFFFFFFFL;
				// Each axis gets 0..d/3 - 1 px of jitter from the grid point, e.g. 0..7 for d =
				// 26. The seed is never negative, so neither is the jitter.
				int px = x + (int) (seed >> 20) % (d / 3), py = y + (int) (seed >> 30) % (d / 3);
				// Candidates keep 40 px from the map edge, 24 px from boxes, and out of the keep
				// zones made so far.
				if (px > 40 && py > 40 && px < W - 40 && py < W - 40 && !inBox(bl, px, py, 24) && free(keep, px, py))
					cand.add(new int[] { px, py, (px - cx) * (px - cx) + (py - cy) * (py - cy) });
			}
		cand.sort((a, b) -> a[2] - b[2]);
		// r is the distance of the E-th nearest candidate, the disc's radius; at least one
		// candidate is needed.
		double r = Math.sqrt(cand.get(Math.min(E, cand.size()) - 1)[2]);
		// Moving objects: a loop (ends in a 102 line) and a back-and-forth path (103); chasers; hazards outside
		boolean hazards = false;
		for (int[] l : lv)
			hazards |= l[1] == 4;
		// The margin given to spot equals the path's half-size, so a found spot keeps the whole
		// path inside the walls and off boxes. Mover types come from the schedule at 30% and 36%
		// of E.
		int[] s = spot(bl, keep, cx, cy, 0.55 * r, (int) (0.18 * r));
		path(v, ln, ent, keep, 1, s[0], s[1], 0.18 * r, true, plainFor(sched(p, E * 3 / 10), bl));
		s = spot(bl, keep, cx, cy, 0.6 * r, (int) (0.2 * r));
		path(v, ln, ent, keep, 2, s[0], s[1], 0.2 * r, false, plainFor(sched(p, E * 36 / 100), bl));
		for (int i = 0; i < 4; i++)
		{
			// Values 0 and 1 of i are the chasers; 2 and 3 are the hazards, which only levels with
			// mode 4 need.
			int t = i < 2 ? CHASER + i : HAZARD + i - 2;
			if (i > 1 && !hazards)
				break;
			// Disc area grows with r squared, so a chaser sits at about the radius holding the
			// places before it can be picked up; rank 160 of E 640 gives 0.5 r. Hazards go outside
			// the disc, at 1.1 r.
			s = spot(bl, keep, cx, cy, i < 2 ? r * Math.sqrt(rank(p, bl, t) / (double) E) : 1.1 * r, i < 2 ? 0 : 40);
			// The first hazard moves on a back-and-forth path of half-length 40 with tag 3; the
			// second stands still.
			if (i == 2)
				path(v, ln, ent, keep, 3, s[0], s[1], 40, false, t);
			else
				ent.add(new int[] { s[0], s[1], t, 0 });
			keep.add(new double[] { s[0], s[1], s[0], s[1], i < 2 ? 20 : 80 });
		}
		// Fill the disc; goal items and class items take some of its places
		ArrayList<int[]> disc = new ArrayList<>();
		// This caps the entities written at 650. r keeps the value from the uncapped E.
		E = Math.min(E, 650 - ent.size());
		// free is checked again because movers, chasers and hazards added keep zones after the
		// candidates were gathered, so the disc can hold fewer than E.
		for (int[] c : cand)
			if (disc.size() < E && free(keep, c[0], c[1]))
				disc.add(c);
		// Sizes grow in rings of 32 objects, so that a whole ring can be picked up at once
		int[] kind = new int[disc.size()], ord = new int[disc.size()];
		// ord[k] is the size limit at the start of k's ring of 32. For k = 45, T3 3800 and T4 20:
		// 32 * 80 / 100 = 25, and (3800 + 25 * 20 - 1) / 128 = 33.
		for (int k = 0; k < ord.length; k++)
			ord[k] = sched(p, k & ~31);
		int slot = 0;
		for (int[] l : lv)
		{
			// Goal items are placed only for mode 1 levels that are not class levels.
			if (l[1] != 1 || l[4] == 512)
				continue;
			// Goal bits 0 use the run at GOAL8. Bits 1024, 2048 and 4096 use the runs of six at
			// CAT, CAT + 6 and CAT + 12.
			int base = l[4] == 0 ? GOAL8 : CAT + 6 * (Integer.numberOfTrailingZeros(l[4]) - 10);
			// Goal bits 0 take every place. Otherwise 1.5 times T1 items spread over the inner
			// three quarters: T1 100 in 450 places gives 150 items about 2.2 places apart. slot
			// alternates the start offset between 0 and 1.
			int cnt = l[4] == 0 ? disc.size() : l[6] * 3 / 2, span = l[4] == 0 ? cnt : disc.size() * 3 / 4;
			for (int i = 0; i < cnt; i++)
			{
				int k = Math.min(disc.size() - 1, slot++ % 2 + (int) ((long) i * span / cnt));
				// This probes forward, wrapping, to the next untaken place. It never ends if no
				// place is free, so goal and class items must be fewer than disc places.
				while (kind[k] != 0)
					k = (k + 1) % disc.size();
				// This picks the largest of the six goal types that fits the ring's limit, or the
				// first of them if none does.
				kind[k] = pickIn(base, 6, ord[k], bl);
			}
		}
		for (int[] l : lv)
			for (int c = 1; l[4] == 512 && c < 5; c++)
			{
				// Each further class item sits at the first place where it can be picked up, or at
				// the last place.
				int k = Math.min(rank(p, bl, CLASS + c), disc.size() - 1);
				while (kind[k] != 0)
					k = (k + 1) % disc.size();
				kind[k] = CLASS + c;
			}
		// Untaken places get the largest plain type the ring allows.
		for (int k = 0; k < disc.size(); k++)
			ent.add(new int[] { disc.get(k)[0], disc.get(k)[1], kind[k] != 0 ? kind[k] : plainFor(ord[k], bl),
				pairs ? 10 + k / 4 : 0 });
		// Write the pack
		Out o = new Out();
		for (int i = 0; i < 19; i++)
			o.w16(i == 9 ? 2 : 0); // mode, T0, T1, T2, T8, T3, T4, T6, T7, prince size, 9 colours
		// Each line record holds two vertex indices, a type byte and a tag. Walls are type 0 with
		// tag 0; paths use types 100, 102 and 103.
		o.w16(ln.size());
		for (int[] l : ln)
		{
			o.w16(l[0]);
			o.w16(l[1]);
			o.w8(l[2]);
			o.w16(l[3]);
		}
		o.w16(v.size());
		for (int[] x : v)
		{
			o.w16(x[0]);
			o.w16(x[1]);
			o.w8(0);
			o.w16(0);
		}
		o.w16(ent.size());
		for (int[] e : ent)
		{
			o.w16(e[0]);
			o.w16(e[1]);
			// Type ids go out as one byte, and all are at most 109.
			o.w8(e[2]);
			o.w16(e[3]);
		}
		// The script count is 0.
		o.w16(0);
		return o.toByteArray();
	}

	// Walls (x0,y0) -> (x1,y0) -> (x1,y1) -> (x0,y1): pushes out to the left of each edge
	static void box(ArrayList<int[]> v, ArrayList<int[]> ln, int x0, int y0, int x1, int y1)
	{
		// New vertices index from n, so each box's lines point at its own four corners.
		int n = v.size();
		v.add(new int[] { x0, y0 });
		v.add(new int[] { x1, y0 });
		v.add(new int[] { x1, y1 });
		v.add(new int[] { x0, y1 });
		for (int i = 0; i < 4; i++)
			ln.add(new int[] { n + i, n + (i + 1) % 4, 0, 0 });
	}

	// A path with its object at the first vertex: a square loop, or three points up and down
	static void path(ArrayList<int[]> v, ArrayList<int[]> ln, ArrayList<int[]> ent, ArrayList<double[]> keep, int tag,
		double x, double y, double a, boolean loop, int type)
		{
		// A loop is a square of half-side a round (x, y). Otherwise the points are (x, y - a), (x,
		// y) and (x, y + a).
		int n = v.size(), k = loop ? 4 : 3;
		for (int i = 0; i < k; i++)
			v.add(loop ? new int[] { (int) (x + (i == 1 || i == 2 ? a : -a)), (int) (y + (i < 2 ? -a : a)) }
				: new int[] { (int) x, (int) (y + (i - 1) * a) });
		// A loop gets four lines, the closing one of type 102. A back-and-forth gets two, of types
		// 100 then 103. The lines and the object share the tag.
		for (int i = 0; i < k - (loop ? 0 : 1); i++)
			ln.add(new int[] { n + i, n + (i + 1) % k, i == k - 1 ? 102 : !loop && i == 1 ? 103 : 100, tag });
		ent.add(new int[] { v.get(n)[0], v.get(n)[1], type, tag });
		// A 24 px keep zone runs along each segment; for the back-and-forth, one also runs from
		// its last point back to its first.
		for (int i = 0; i < k; i++)
			keep.add(new double[] { v.get(n + i)[0], v.get(n + i)[1], v.get(n + (i + 1) % k)[0], v.get(n + (i + 1) % k)[1], 24 });
	}

	// An object a short way from a level's start (checkpoints, k >= 120, farther), on the side away from the disc
	// where possible, with a free way to it
	static int[] near(ArrayList<int[]> ent, ArrayList<double[]> keep, int[] l, int cx, int cy, int[] bl, int k, int type)
	{
		int W = bl[1] * 16;
		// a0 points from the disc centre through the start, so the object lands on the side away
		// from the disc.
		double a0 = Math.atan2(l[3] - cy, l[2] - cx), dist = k >= 120 ? 130 : 50;
		for (int j = 0; ; j++)
		{
			// For k 0..3 the angle spreads -1.5..1.5 steps of 0.6 rad round a0; checkpoints use k
			// % 120 with 0.9 rad steps. Each retry turns 0.5 rad further, and the loop only ends
			// at a point 48 px inside the walls and 24 px from boxes.
			double a = a0 + (k % 120 - 1.5) * (k >= 120 ? 0.9 : 0.6) + j * 0.5;
			int x = (int) (l[2] + dist * Math.cos(a)), y = (int) (l[3] + dist * Math.sin(a));
			if (x > 48 && y > 48 && x < W - 48 && y < W - 48 && !inBox(bl, x, y, 24))
			{
				int[] e = { x, y, type, 0 };
				ent.add(e);
				// This keeps a 28 px corridor from the object back to the start free of disc
				// objects.
				keep.add(new double[] { x, y, l[2], l[3], 28 });
				return e;
			}
		}
	}

	// The point at distance rad from the centre, m px inside the walls, farthest from the kept-free places
	static int[] spot(int[] bl, ArrayList<double[]> keep, double cx, double cy, double rad, int m)
	{
		int W = bl[1] * 16;
		int[] best = { (int) cx, (int) cy };
		double bd = -1;
		// There are 32 directions, pi/16 apart. If none passes the bounds, the centre itself is
		// returned.
		for (int j = 0; j < 32; j++)
		{
			int x = (int) (cx + rad * Math.cos(j * Math.PI / 16)), y = (int) (cy + rad * Math.sin(j * Math.PI / 16));
			// With no keep zones every point scores 1e9, and the first allowed one wins.
			double dm = 1e9;
			for (double[] k : keep)
				dm = Math.min(dm, seg(k, x, y));
			if (x > 48 + m && y > 48 + m && x < W - 48 - m && y < W - 48 - m && !inBox(bl, x, y, 24 + m) && dm > bd)
			{
				bd = dm;
				best = new int[] { x, y };
			}
		}
		return best;
	}

	// Largest size that can be picked up after k pickups in this pack's disc
	static int sched(int[] p, int k)
	{
		// Ints are evaluated left to right, so k * BETA / 100 rounds down before T4 multiplies it.
		// At k = 0 the result is (T3 - 1) / 128, e.g. 29 for 3800.
		return (p[6] + k * BETA / 100 * p[7] - 1) / 128;
	}

	// First disc place where the type can be picked up
	static int rank(int[] p, int[] bl, int t)
	{
		// The count rises from 0 until the limit reaches the zoomed size. It ends only if T4 is
		// positive or the size already fits.
		int k = 0;
		while (sched(p, k) < sizeIn(t, bl))
			k++;
		return k;
	}

	static int plainFor(int s, int[] bl)
	{
		return pickIn(1, NPLAIN, s, bl);
	}

	static int pickIn(int t0, int n, int s, int[] bl)
	{
		// The last type that fits is kept, which is the largest when the run's sizes rise; t0 is
		// the fallback when none fits.
		int best = t0;
		for (int t = t0; t < t0 + n; t++)
			if (sizeIn(t, bl) <= s)
				best = t;
		return best;
	}

	// Image width + height of type t: the plain sizes run 4..30, 32..60 by 2, 64..160 by 4
	static int sizeOf(int t)
	{
		// Type 30 gives 2 * 30 - 22 = 38, and type 43 gives 64.
		return t > NPLAIN ? SPEC_SIZE[t - CAT] : t <= 27 ? t + 3 : t <= 42 ? 2 * t - 22 : 4 * t - 108;
	}

	static int sizeIn(int t, int[] bl)
	{
		// Each half is zoomed apart: 31 with one step gives 10 + 10 = 20.
		return dim(sizeOf(t) >> 1, bl[2]) + dim(sizeOf(t) - (sizeOf(t) >> 1), bl[2]);
	}

	static int colourOf(int t)
	{
		int[] spec = { 0xE03030, 0x30C040, 0x3060E0, 0xE0C020, 0xE040E0, 0x8A5A2A, 0xFF80C0, 0xFFFFFF, 0x202020,
			0xFF9020, 0x9040C0 };
		// These are the run starts for spec, and 999 closes the last run. Plain types get a hue
		// stepping by 0.13 per id.
		int[] first = { CAT, CAT + 6, CAT + 12, GOAL8, CHECK, CRATE, PRESENT, ITEM21, HAZARD, CHASER, CLASS, 999 };
		for (int i = 0; t > NPLAIN && i < spec.length; i++)
			if (t < first[i + 1])
				return spec[i];
		return Color.HSBtoRGB(t * 0.13f, 0.45f, 0.9f);
	}

	// Image size after the blob's zoom steps: 2/3, then 1/2
	static int dim(int x, int steps)
	{
		// The floor of 1 px gives every image a size.
		return Math.max(1, steps == 0 ? x : steps == 1 ? x * 2 / 3 : x * 2 / 3 / 2);
	}

	static int sc(int x, int steps)
	{
		// Two steps take 1700 to 1133, then 566; unlike dim, there is no floor at 1.
		return steps == 0 ? x : steps == 1 ? x * 2 / 3 : x * 2 / 3 / 2;
	}

	static boolean inBox(int[] bl, int x, int y, int m)
	{
		int[] b = BOXES[bl[3]];
		// A point counts only if strictly inside a scaled box grown by m on every side.
		for (int i = 0; i < b.length; i += 4)
			if (x > sc(b[i], bl[2]) - m && y > sc(b[i + 1], bl[2]) - m && x < sc(b[i] + b[i + 2], bl[2]) + m
				&& y < sc(b[i + 1] + b[i + 3], bl[2]) + m)
				return true;
		return false;
	}

	static boolean free(ArrayList<double[]> keep, int x, int y)
	{
		// A point is inside a keep zone when it lies closer than the zone's clearance to its
		// segment.
		for (double[] k : keep)
			if (seg(k, x, y) < k[4])
				return false;
		return true;
	}

	// Distance from (x, y) to the segment k
	static double seg(double[] k, double x, double y)
	{
		double dx = k[2] - k[0], dy = k[3] - k[1], l2 = dx * dx + dy * dy;
		// The projection is clamped to the segment. A zero-length segment is a point, which the
		// circular keep zones use.
		double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - k[0]) * dx + (y - k[1]) * dy) / l2));
		return Math.hypot(x - k[0] - t * dx, y - k[1] - t * dy);
	}

	static int[] row(int[][] rows, int key)
	{
		for (int[] r : rows)
			if (r[0] == key)
				return r;
		return null;
	}

	static void add(ArrayList<int[]> head, ArrayList<byte[]> data, int id, int link, int type, byte[] b)
	{
		data.add(b);
		head.add(new int[] { id, link, type, data.size() - 1 });
	}

	static void fill(BufferedImage im, int x, int y, int w, int h, int rgb)
	{
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(x, y, w, h);
		g.dispose();
	}

	static byte[] png(BufferedImage im)
	{
		try
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(im, "png", b);
			return b.toByteArray();
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * These are little-endian writers. write(int) keeps only the low 8 bits, so w16(-1) writes FF
	 * FF.
	 */
	static class Out extends ByteArrayOutputStream
	{
		void w8(int x)
		{
			write(x);
		}

		void w16(int x)
		{
			write(x);
			write(x >> 8);
		}

		void w32(int x)
		{
			w16(x);
			w16(x >> 16);
		}
	}
}
