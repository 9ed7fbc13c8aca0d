/*
 * Stand-in for the hospital portal, which can't be had here. It serves GET /searchHip.asp as the
 * XML the app reads (root, row, pass, hospital, udt), with the passcode and hospital it was
 * started with and udt the time of the request. Runs with the JDK alone:
 *
 *   java stubs/PortalStub.java PORT PASSCODE HOSPITAL
 *
 * PORT 0 takes a free port. The first line printed names the port it listens on.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PortalStub {

	public static void main(String[] args) throws Exception {
		final String pass = args[1];
		final String hospital = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/searchHip.asp", exchange -> {
			String udt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><row>"
					+ "<pass>" + escape(pass) + "</pass>"
					+ "<hospital>" + escape(hospital) + "</hospital>"
					+ "<udt>" + udt + "</udt>"
					+ "</row></root>\n";
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			int status = exchange.getRequestURI().getPath().equals("/searchHip.asp") ? 200 : 404;
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (status == 200) out.write(body);
			}
		});
		server.start();
		System.out.println("PortalStub listening on port " + server.getAddress().getPort());
		System.out.flush();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
