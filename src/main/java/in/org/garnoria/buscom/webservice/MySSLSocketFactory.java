package in.org.garnoria.buscom.webservice;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Makes the HttpClient the library sends with, to the controller (http) and to the cloud (https).
 * https uses the default SSL socket factory, so the default trust store decides which keys are
 * trusted. Built only from API that Android's own org.apache.http and httpclient 4.5 share. The
 * connection manager is thread-safe, since one client is shared by the tasks.
 */
public class MySSLSocketFactory {

    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
