import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		File dir = Files.createTempDirectory(new File("target").toPath(), "packs").toFile();
		for (File f : new File("target/packs").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		File list = new File(dir, "list.txt");
		String lines = new String(Files.readAllBytes(list.toPath()), StandardCharsets.US_ASCII);
		HttpServer server = LevelPackServer.start(8765, dir);
		try
		{
			String[] pack = lines.split("\t");
			Emulator.start();
			Emulator.toMainMenu(Emulator.SOFT_RIGHT);
			Object mm = Emulator.get(Emulator.game(), "m_menuMgr");

			// A list of one pack without a trailing newline: the pack is shown, up and down keep to it
			Files.write(list.toPath(), lines.substring(0, lines.indexOf('\n')).getBytes(StandardCharsets.US_ASCII));
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			assertTrue("Downloads", Emulator.menuIs("m_menuDownloads"));
			Emulator.key(Emulator.DOWN);
			Emulator.key(Emulator.OK);
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue(Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			assertEquals(1, Emulator.get(mm, "menu_numPacks"));
			Object[] items = (Object[])Emulator.get(mm, "m_menuDownloadBrowseItems");
			assertEquals(false, Emulator.get(items[0], "m_hidden"));
			assertEquals("Back only when no pack is shown", true, Emulator.get(items[1], "m_hidden"));
			Emulator.key(Emulator.UP);
			Emulator.key(Emulator.DOWN);
			assertEquals(0, Emulator.get(Emulator.get(mm, "m_menuDownloadBrowse"), "m_selected"));
			Emulator.key(Emulator.SOFT_RIGHT);
			assertTrue("keys still taken", Emulator.menuIs("m_menuDownloads"));

			Files.write(list.toPath(), lines.getBytes(StandardCharsets.US_ASCII));
			Emulator.key(Emulator.OK);
			assertEquals("confirm 27", 27, Emulator.get(mm, "currentConfirmString"));
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("pack list", Emulator.waitFor(() -> Emulator.menuIs("m_menuDownloadBrowse"), 10000));
			assertTrue((Integer)Emulator.get(mm, "menu_numPacks") >= 2);
			Object listed = ((Object[])Emulator.get(mm, "menu_downloadPacks"))[0];
			assertEquals(pack[1], Emulator.get(listed, "packName"));

			Emulator.key(Emulator.OK);
			assertEquals("confirm with the description", pack[2], Emulator.get(mm, "m_dlgTempText"));
			Emulator.key(Emulator.SOFT_LEFT);
			assertTrue("text 174", Emulator.waitFor(() -> (Byte)Emulator.get(mm, "m_show_mode") == 4
				&& (Integer)Emulator.get(mm, "currentConfirmString") == 174, 10000));
			RecordStore rs = RecordStore.openRecordStore("download", false);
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
			assertTrue("playing", Emulator.waitFor(() -> Emulator.scene() == 0x2000 && (Integer)Emulator.get(Emulator.game(), "game_state") == 1, 20000));
			assertTrue((Boolean)Emulator.get(Emulator.game(), "game_playAddOn"));
			assertEquals(Integer.valueOf(first("tweaks").split(" ")[0]), Emulator.get(Emulator.game(), "game_mode"));
			assertEquals(first("script"), ((String[])Emulator.get(Emulator.game(), "game_levelScript"))[0]);
		}
		finally
		{
			server.stop(0);
		}
	}

	/** The first value of a key in res/packs.txt: the first pack's */
	static String first(String key) throws Exception
	{
		for (String line : Files.readAllLines(new File("res/packs.txt").toPath(), StandardCharsets.US_ASCII))
			if (line.startsWith(key + "\t"))
				return line.substring(key.length() + 1);
		return null;
	}
}
