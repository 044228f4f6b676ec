/*
 * A plain stand-in for the hiscore server HiScoresModule talks to. It
 * keeps the best score of each name per application, in memory, and answers GET requests on any
 * path:
 *   add=true&ap=A&n=NAME&s=SCORE&fl=N    stores the score, then answers like add=false
 *   add=false&ap=A&n=NAME&s=SCORE&fl=N   the N rows of A's table nearest to SCORE
 *   ap=A&fl=N&ff=F                       N rows of A's table from row F (0 = the top)
 * SCORE is encoded as HiScoresModule.encodeScores writes it. The reply is one byte 0, an int32 BE
 * length and the table as UTF-8 text, one "rank. name score" line a row.
 * Run: java -cp target/test-classes HiScoreServer 8766
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HiScoreServer
{
	static final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws IOException
			{
				Map<String, String> q = new HashMap<String, String>();
				for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
					if (kv.indexOf('=') > 0)
						q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
				byte[] text = table(q).getBytes("UTF-8");
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(b);
				d.write(0);
				d.writeInt(text.length);
				d.write(text);
				ex.sendResponseHeaders(200, b.size());
				OutputStream o = ex.getResponseBody();
				o.write(b.toByteArray());
				o.close();
			}
		});
		server.start();
		return server;
	}

	static synchronized String table(Map<String, String> q)
	{
		Map<String, Integer> app = scores.get(q.get("ap"));
		if (app == null)
			scores.put(q.get("ap"), app = new HashMap<String, Integer>());
		int rows = Integer.parseInt(q.get("fl")), from;
		if (q.containsKey("s"))
		{
			int s = decode(q.get("s"));
			if ("true".equals(q.get("add")) && (!app.containsKey(q.get("n")) || app.get(q.get("n")) < s))
				app.put(q.get("n"), s);
			from = 0;
			for (int v : app.values())
				if (v > s)
					from++;
			from = Math.max(0, Math.min(from - rows / 2, app.size() - rows));
		}
		else
			from = Integer.parseInt(q.get("ff"));
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(app.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder t = new StringBuilder();
		for (int i = from; i < from + rows && i < list.size(); i++)
			t.append(i + 1).append(". ").append(list.get(i).getKey()).append(' ').append(list.get(i).getValue()).append('\n');
		return t.toString();
	}

	// HiScoresModule.encodeScores: (s + 1) * 7 + 61 in base 51, least significant digit first,
	// digits 0-25 as 'A'-'Z' and 26-50 as 'a'-'y'
	static int decode(String s)
	{
		long v = 0;
		for (int i = s.length() - 1; i >= 0; i--)
			v = v * 51 + (s.charAt(i) >= 'a' ? s.charAt(i) - 'a' + 26 : s.charAt(i) - 'A');
		return (int)((v - 61) / 7 - 1);
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("Hiscore server on http://127.0.0.1:" + args[0] + "/");
	}
}
