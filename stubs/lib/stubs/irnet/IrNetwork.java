package stubs.irnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the IR controller's network library, which no registry serves: one call takes
 * a request as IRCom builds it ({"api_id":…,"command":…, …}) and returns the reply as a JSON
 * string. Each request is handed on to the IR controller on the network, here the stand-in
 * that the controller stand-in serves at http://127.0.0.3/ (stubs/server). When nothing
 * answers, the reply has a non-zero code.
 */
public class IrNetwork {
	static final String DEVICE = "http://127.0.0.3/";

	public static String dispatch(String request) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(DEVICE).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return "{\"code\":-1,\"msg\":\"no IR controller answers\"}";
		}
	}
}
