import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Hiscores: the game's MenuManager, as the GameStore host, starts module 1 to send scores and to
 * fetch tables from the hiscore server stand-in on the port of the JAD's Hs-URL; with the server
 * stopped, or a reply cut short, the module reports a connection error, and a request past the
 * time limit a timeout. Each request takes at least the module's 2 s poll.
 */
public class HiScoresTest
{
	/**
	 * These are request kinds and upload statuses as module 1 uses them. Status 0 means in
	 * progress, which request() waits past.
	 */
	static final int SEND = 0, NEAREST = 1, PORTION = 2, OK = 1, CONNECTION_ERROR = 2, TIMEOUT = 4;

	static Object store;

	@Test
	public void sendAndFetch() throws Exception
	{
		Emulator.start();
		int port = new URL(((MIDlet)Emulator.midlet).getAppProperty("Hs-URL")).getPort();
		HttpServer server = HiScoreServer.start(port);
		store = Emulator.getStatic("com.cyreria.gamestore.common.GameStore", "instance");
		// MenuManager is the game's host, and it must be set before any startModule.
		Emulator.call(store, "setParent", Emulator.get(Emulator.game(), "m_menuMgr"));
		try
		{
			assertEquals(OK, request(SEND, "ann", 1200, 5));
			// getString(1, 1) gives the table as lines of rank, name and score.
			assertEquals("1. ann 1200\n", table());
			assertEquals(OK, request(SEND, "Bob & Co", 900, 5));
			assertEquals("1. ann 1200\n2. Bob & Co 900\n", table());
			assertEquals(OK, request(NEAREST, "Cy Lee", 1000, 1));
			assertEquals("2. Bob & Co 900\n", table());
			// earlier requests took 46 s in all: this one still has its own time limit
			Emulator.set(Emulator.get(store, "currentModule"), "elapsedTime", 46000L);
			// PORTION takes a fifth value, the start of the portion: 0 gives rank 1.
			assertEquals(OK, request(PORTION, "", 0, 1, 0));
			assertEquals("1. ann 1200\n", table());
		}
		finally
		{
			server.stop(0);
		}
		// A failed request clears the table: getString returns null.
		assertEquals(CONNECTION_ERROR, request(SEND, "ann", 1300, 5));
		assertNull(table());

		// a reply shorter than its length is a connection error, not a table
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex ->
		{
			ex.sendResponseHeaders(200, 7);
			ex.getResponseBody().write(new byte[] {0, 0, 0, 0, 50, '1', '.'});
			ex.close();
		});
		server.start();
		try
		{
			assertEquals(CONNECTION_ERROR, request(PORTION, "", 0, 1, 0));
			assertNull(table());
		}
		finally
		{
			server.stop(0);
		}

		// a request that runs past the time limit is a timeout, and the next request still runs
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex ->
		{
			// The 8 s sleep outlasts the time limit once elapsedTime is set near it.
			try { Thread.sleep(8000); } catch (InterruptedException e) { }
			ex.close();
		});
		server.start();
		Emulator.call(store, "startModule", 1, new Object[] {PORTION, "", 0, 1, 0});
		Object module = Emulator.get(store, "currentModule");
		// startModule resets elapsedTime, as the PORTION request after 46 s shows, so the half
		// second lets the request start before the value is set.
		Thread.sleep(500);
		Emulator.set(module, "elapsedTime", 46000L);
		assertTrue("timeout", Emulator.waitFor(() -> (Integer)Emulator.get(module, "uploadStatus") == TIMEOUT, 5000));
		server.stop(0);
		server = HiScoreServer.start(port);
		try
		{
			assertEquals(OK, request(PORTION, "", 0, 1, 0));
		}
		finally
		{
			server.stop(0);
		}
	}

	/** Starts module 1 with {kind, name, score, rows [, from]} and waits for its status */
	static int request(Object... params) throws Exception
	{
		Emulator.call(store, "startModule", 1, params);
		Object module = Emulator.get(store, "currentModule");
		// Waits up to 10 s, well past the 2 s poll. A request still in progress then returns 0.
		Emulator.waitFor(() -> (Integer)Emulator.get(module, "uploadStatus") != 0, 10000);
		return (Integer)Emulator.get(module, "uploadStatus");
	}

	static String table() throws Exception
	{
		return (String)Emulator.call(store, "getString", 1, 1);
	}
}
