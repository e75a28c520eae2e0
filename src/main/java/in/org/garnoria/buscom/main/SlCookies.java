/*
 * Turns the first set-cookie header of an Apache HTTP response into one cookie. The constructor
 * splits the header on semicolons into name=value pairs and keeps the attributes it knows, and
 * getCookie builds a BasicCookieStore holding a BasicClientCookie made from them.
 */
package in.org.garnoria.buscom.main;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SlCookies {
		BasicClientCookie cookie;
		String domain = "server.example";
		String path = null;
		boolean flag = false;
		boolean secure = false;
		String expires = null;
		String name = null;
		String value = null;
		boolean validCookie = false;
		public SlCookies(HttpResponse response) {
			String location = null;
			for(Header header: response.getAllHeaders()){
				// Header names match exactly and case-sensitively, and only the first match is
				// read.
				if(header.getName().equals("set-cookie")){
					location = header.getValue();
					break;
				}
			}
			String[] NameVal = null;
			if(location != null) {
				String[] cooksi =location.trim().split(";");
				validCookie = true;
				for (int i = 0; i < cooksi.length; i++) {
					NameVal = cooksi[i].trim().split("=");
					// A pair with no '=' or more than one, such as a value holding '=', marks the
					// cookie invalid and stops parsing.
					if (NameVal.length != 2) {
						validCookie = false;
						break;
					}
					if ("Domain".equals(NameVal[0])) {
						domain = NameVal[1];
					} else if ("Flag".equals(NameVal[0])) {
						if ("TRUE".equals(NameVal[1])) {
							flag = true;
						}
					} else if ("Path".equals(NameVal[0])) {
						path = NameVal[1];
					} else if ("Secure".equals(NameVal[0])) {
						if ("TRUE".equals(NameVal[1])) {
							secure = true;
						}
					} else if ("Expires".equals(NameVal[0])) {
						expires = NameVal[1];
					} else if ("smart.controlsrv".equals(NameVal[0])) {
						name = "smart.controlsrv";
						value = NameVal[1];
					} else  validCookie = false;
				}
			}
		}

		public String getDomain() {
			return domain;
		}

		public String getPath() {
			return path;
		}

		public String getExpires() {
			return expires;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public boolean isValidCookie() {
			return validCookie;
		}
		public boolean isFlag() {
			return flag;
		}

		public boolean isSecure() {
			return secure;
		}

		/**
		 * Each call builds a new store and cookie from the parsed fields.
		 */
		public BasicCookieStore getCookie() {
			BasicCookieStore cookieStore = new BasicCookieStore();
			BasicClientCookie cookie;
			cookie = new BasicClientCookie(name, value);
			cookie.setDomain(domain);
			cookie.setPath(path);
			// The expiry must read as weekday, day, month name, year, time and zone; the cookie is
			// set to expire 30000 ms, that is 30 seconds, after the parsed instant.
			DateFormat Dformat = new SimpleDateFormat("EEE, dd MMM yyy HH:mm:ss z");
			Dformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// If expires is null or does not match the pattern, the exception is caught and no
			// expiry is set, so the cookie lasts for the session.
			long millis = 0;
			try {
				Date vidat = Dformat.parse(expires);
				millis = vidat.getTime();
				cookie.setExpiryDate(new Date( millis+30000));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cookieStore.addCookie(cookie);
			return cookieStore;
		}
}
