/*
 * Implements NetworkCommunication with blocking HTTP calls: a GET for a URL alone, and a JSON POST
 * for a URL plus a body. Each builds a client from MySSLSocketFactory.getNewHttpClient and returns
 * the response body as text. Any exception is printed and turned into an empty-string result, so
 * callers cannot tell a failed request from an empty body.
 */
package in.org.garnoria.slbus;

import com.main.NetworkCommunication;

import in.org.garnoria.buscom.webservice.MySSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class Communicator implements NetworkCommunication {
    @Override
    public String sendRequestToServer(String mUrl) {
        // This stays empty unless the whole request and the body read succeed.
        String res = "";
        try {
            HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
            HttpGet httpget = new HttpGet(mUrl);
            // Asks intermediaries not to serve a cached reply.
            httpget.setHeader("Cache-Control", "no-cache");
            HttpResponse responseObj = httpClient.execute(httpget);
            HttpEntity respEntity = responseObj.getEntity();
            res = EntityUtils.toString(respEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String sendRequestToServer(String mUrl, String data) {
        // Same empty-string fallback as the GET variant.
        String res = "";
        try {
            HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
            HttpClientContext context = new HttpClientContext();
            HttpPost httpPost = new HttpPost(mUrl);
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Content-type", "application/json");
            // The body is encoded as UTF-8 and sent with the application/json content type set
            // above.
            httpPost.setEntity(new StringEntity(data, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost, context);

            res = EntityUtils.toString(response.getEntity());
            System.out.println(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
