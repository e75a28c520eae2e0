package in.org.garnoria.buscom.webservice;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Makes the HttpClient the library sends with, to the controller (http) and to the cloud (https).
 * https uses the JVM's default SSL context, so its default trust store decides which keys are
 * trusted. The connection manager is thread-safe, since one client is shared by the tasks.
 */
public class MySSLSocketFactory {

    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient(new PoolingClientConnectionManager());
    }
}
