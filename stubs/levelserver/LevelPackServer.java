/*
 * A plain stand-in for the level-pack server the Downloads menu talks to (MenuManager.web_StreamGet,
 * UpdateAllPacks, DownloadLevelPack). It answers the game's form posts on
 * any path, so the ";deviceside=false;ConnectionType=mds-public" the game appends to the URL is no
 * matter:
 *   func=ListAllPacks&sizecode=...            the lines of list.txt in the packs folder
 *   func=DownloadPack&sizecode=...&packid=N   the bytes of N.bin in the packs folder
 * anything else gets an error line starting with E. tools/PackGen.java writes the folder.
 * Run: java -cp target/test-classes LevelPackServer 8765 target/packs
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class LevelPackServer
{
	public static HttpServer start(int port, final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				String func = null, packid = null;
				for (String kv : read(ex.getRequestBody()).split("&"))
				{
					if (kv.startsWith("func="))
						func = kv.substring(5);
					if (kv.startsWith("packid="))
						packid = kv.substring(7);
				}
				File f = null;
				if ("ListAllPacks".equals(func))
					f = new File(folder, "list.txt");
				else if ("DownloadPack".equals(func) && packid != null && packid.matches("[0-9]+"))
					f = new File(folder, packid + ".bin");
				byte[] reply = f != null && f.isFile() ? Files.readAllBytes(f.toPath())
					: ("E001 unknown " + (f == null ? "function" : "pack") + "\n").getBytes(StandardCharsets.US_ASCII);
				ex.sendResponseHeaders(200, reply.length);
				OutputStream o = ex.getResponseBody();
				o.write(reply);
				o.close();
			}
		});
		server.start();
		return server;
	}

	static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) > 0;)
			o.write(b, 0, n);
		return new String(o.toByteArray(), StandardCharsets.US_ASCII);
	}

	/** args: port, folder of packs */
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Level-pack server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}
}
