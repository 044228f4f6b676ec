/*
 * Drives the Downloads menu of the running MIDlet from start to finish and checks each result by
 * reading game fields through Emulator.get. The server serves a temporary copy of target/packs, so
 * the test can rewrite list.txt between steps without touching the built files. The first list
 * line supplies the expected id, name and description. Steps that wait on the server or on level
 * loading poll with Emulator.waitFor and a timeout instead of asserting straight after a key.
 * After the download, longBriefing edits the stored record, and first reads expected level values
 * from res/packs.txt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Downloads: browse the packs of the level-pack server stand-in (on port 8765, as the JAD says),
 * a one-pack list without its trailing newline first, then download the first pack and play it, all by
 * key presses on the running MIDlet.
 */
public class LevelPackTest
{
	@Test
	public void browseDownloadAndPlay() throws Exception
	{
		// A fresh temp folder under target on each run, so list.txt in it can be overwritten while
		// target/packs keeps the originals that the record check compares against.
		File dir = Files.createTempDirectory(new File("target").toPath(), "packs").toFile();
		for (File f : new File("target/packs").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		File list = new File(dir, "list.txt");
		// The full list text is read once so it can be written back after the one-pack step.
		String lines = new String(Files.readAllBytes(list.toPath()), StandardCharsets.US_ASCII);
		HttpServer server = LevelPackServer.start(8765, dir);
		try
		{
			// The whole text is split on tabs, but only the first three fields are used, all from
			// the first line: its id (the .bin name), its name and its description.
			String[] pack = lines.split("\t");
			Emulator.start();
			Emulator.toMainMenu(Emulator.SOFT_RIGHT);
			// The menu manager whose fields the assertions below read.
			Object mm = Emulator.get(Emulator.game(), "m_menuMgr");

			// A list of one pack without a trailing newline: the pack is shown, up and down keep to it
			Files.write(list.toPath(), lines.substring(0, lines.indexOf('\n')).getBytes(StandardCharsets.US_ASCII));
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			assertTrue("Downloads", Emulator.menuIs("m_menuDownloads"));
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_LEFT);
			// The list is fetched over HTTP, so the browse menu is awaited for up to 10 s instead
			// of being asserted at once.
			assertTrue(Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			assertEquals(1, Emulator.get(mm, "menu_numPacks"));
			Object[] items = (Object[])Emulator.get(mm, "m_menuDownloadBrowseItems");
			assertEquals(false, Emulator.get(items[0], "m_hidden"));
			assertEquals("Back only when no pack is shown", true, Emulator.get(items[1], "m_hidden"));
			// With only one pack, UP then DOWN must leave the selection on item 0.
			Emulator.key(Emulator.UP);
			Emulator.key(Emulator.DOWN);
			assertEquals(0, Emulator.get(Emulator.get(mm, "m_menuDownloadBrowse"), "m_selected"));
			Emulator.key(Emulator.SOFT_RIGHT);
			assertTrue("keys still taken", Emulator.menuIs("m_menuDownloads"));

			// The full list again, newline included, for the next browse.
			Files.write(list.toPath(), lines.getBytes(StandardCharsets.US_ASCII));
			Emulator.key(Emulator.OK);
			assertEquals("confirm 27", 27, Emulator.get(mm, "currentConfirmString"));
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("pack list", Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			// At least two packs, since the later steps move DOWN to a second one.
			assertTrue((Integer)Emulator.get(mm, "menu_numPacks") >= 2);
			Object listed = ((Object[])Emulator.get(mm, "menu_downloadPacks"))[0];
			assertEquals(pack[1], Emulator.get(listed, "packName"));

			Emulator.key(Emulator.OK);
			assertEquals("confirm with the description", pack[2], Emulator.get(mm, "m_dlgTempText"));
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("text 174", Emulator.waitFor(() -> (Byte)Emulator.get(mm, "m_show_mode") == 4
				&& (Integer)Emulator.get(mm, "currentConfirmString") == 174, 10000));
			RecordStore rs = RecordStore.openRecordStore("download", false);
			// The record must equal the served file byte for byte; the reference is read from
			// target/packs, of which the temp folder is a copy.
			assertArrayEquals(Files.readAllBytes(new File("target/packs/" + pack[0] + ".bin").toPath()), rs.getRecord(1));
			rs.closeRecordStore();

			Emulator.key(Emulator.OK);
			assertTrue(Emulator.menuIs("m_menuDownloads"));

			// A pack held: cancelling another pack's description, then browsing again, shows the pack list
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue(Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_RIGHT);
			assertTrue("cancelled", Emulator.menuIs("m_menuDownloads"));
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("pack list, not text 56", Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			Emulator.key(Emulator.SOFT_RIGHT);
			Emulator.key(Emulator.UP);
			Emulator.key(Emulator.OK);
			// Loading the pack's level gets 20 s, twice the menu waits.
			assertTrue("playing", Emulator.waitFor(() -> Emulator.scene() == 0x2000 && (Integer)Emulator.get(Emulator.game(), "game_state") == 1, 20000));
			assertTrue((Boolean)Emulator.get(Emulator.game(), "game_playAddOn"));
			// The expected mode is the first space-separated number on the first tweaks line.
			assertEquals(Integer.valueOf(first("tweaks").split(" ")[0]), Emulator.get(Emulator.game(), "game_mode"));
			assertEquals(first("script"), ((String[])Emulator.get(Emulator.game(), "game_levelScript"))[0]);

			// A pack whose briefing is longer than the 512-byte line buffer: Retry loads it, the line broken
			String line = new String(new char[600]).replace('\0', 'a');
			rs = RecordStore.openRecordStore("download", false);
			byte[] longer = longBriefing(rs.getRecord(1), line);
			rs.setRecord(1, longer, 0, longer.length);
			rs.closeRecordStore();
			Object game = Emulator.game();
			assertTrue("briefing read", Emulator.waitFor(() ->
			{
				// Each poll holds OK for 100 ms, paging through the briefing until both briefing
				// flags are clear, for up to 20 s.
				Emulator.hold(Emulator.OK, 100);
				return !(Boolean)Emulator.get(game, "game_missionBrief") && !(Boolean)Emulator.get(game, "game_briefObjectives");
			}, 20000));
			Emulator.hold(Emulator.SOFT_LEFT, 100);
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("retried", Emulator.waitFor(() -> (Integer)Emulator.get(Emulator.game(), "game_state") == 1, 20000));
			String shown = ((String[])Emulator.get(Emulator.game(), "game_levelScript"))[0];
			// The shown line must be longer than 400 characters and a prefix of the 600-character
			// line, so it was cut short and not mixed with other text.
			assertTrue(shown, shown.length() > 400 && line.startsWith(shown));
		}
		finally
		{
			// Stopped in finally, so port 8765 is released even after a failed assertion.
			server.stop(0);
		}
	}

	/** The first pack with its first script line replaced: the script ends the pack, and the pack is the last file */
	static byte[] longBriefing(byte[] pack, String line) throws Exception
	{
		String script = "";
		int lines = 0;
		for (String l : Files.readAllLines(new File("res/packs.txt").toPath(), StandardCharsets.US_ASCII))
			if (l.startsWith("script\t") && lines++ < 7)
				script += l.substring(7) + "\r\n";
		// Keeps everything from the first CRLF onward, so only the first script line is swapped;
		// with a 20-character first line, the 600-character line grows the script by 580.
		String longer = line + script.substring(script.indexOf('\r'));
		// The script ends the pack, so start is where it begins; size indexes a two-byte
		// little-endian field whose place depends on pack[4], e.g. pack[4] = 2 gives 12 + 13 + 9 =
		// 34.
		int start = pack.length - script.length(), grow = longer.length() - script.length(), size = 12 + 13 * (pack[4] - 1) + 9;
		// The copy is grown by grow bytes, and the new script then overwrites the old one from
		// start to the new end.
		byte[] out = Arrays.copyOf(pack, pack.length + grow);
		System.arraycopy(longer.getBytes(StandardCharsets.US_ASCII), 0, out, start, longer.length());
		// The two bytes before the script hold its length, low byte first.
		out[start - 2] = (byte)longer.length();
		out[start - 1] = (byte)(longer.length() >> 8);
		// The size field grows by the same amount, read and written low byte first, so it keeps
		// matching the grown pack.
		int newSize = (pack[size] & 0xFF | (pack[size + 1] & 0xFF) << 8) + grow;
		out[size] = (byte)newSize;
		out[size + 1] = (byte)(newSize >> 8);
		return out;
	}

	/** The first value of a key in res/packs.txt: the first pack's */
	static String first(String key) throws Exception
	{
		// Returns what follows the key and its tab on the first matching line, or null when no
		// line has the key.
		for (String line : Files.readAllLines(new File("res/packs.txt").toPath(), StandardCharsets.US_ASCII))
			if (line.startsWith(key + "\t"))
				return line.substring(key.length() + 1);
		return null;
	}
}
