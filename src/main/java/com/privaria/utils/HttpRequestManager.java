/*
 * Performs HTTP GET and POST requests, either synchronously through the static doPost and httpGet,
 * or asynchronously by posting work to one HandlerThread and passing the text result to an
 * OnHttpResponseListener. The async methods run one at a time in posting order, and the listener
 * is called on that worker thread, not on the caller's. create() must run before instance(), which
 * returns the stored manager without making one. Failures come back as a null result, except a
 * POST connect timeout, which returns a fixed message string.
 */
package com.privaria.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.privaria.register.HttpsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestManager {

    private static final String TAG = "VEyes_HttpRequestManager";

    public static interface OnHttpResponseListener {
        public void onHttpResponse(String params);
    }

    private Handler mWorkHandler = null;
    private HandlerThread mWorkThread = null;

    /**
     * Stays null until create(); destory quits the worker thread but keeps this reference.
     */
    private static HttpRequestManager sIns;

    private HttpRequestManager() {
        mWorkThread = new HandlerThread("http work");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    public static void create() {
        sIns = new HttpRequestManager();
    }

    public static void destory() {
        sIns.mWorkThread.quit();
    }

    public static HttpRequestManager instance() {
        return sIns;
    }


    // Installs a TLS socket factory that validates certificates against the platform trust store.
    private static void trustAllHosts() {
        try {
            // Passing null key and trust managers makes the context use the platform defaults; the
            // factory becomes the process-wide default for HttpsURLConnection, so it reaches every
            // such connection opened afterwards, not only this request.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends req_str as a UTF-8 body and returns the response body for status 200, null for any
     * other status, or the literal "httpPost timeout" if connecting times out. Other exceptions
     * propagate to the caller, and the connection manager is shut down on every path.
     */
    public static String doPost(String req_str, String url) throws Exception {
        trustAllHosts();
        String reply_str = null;
        HttpPost post = new HttpPost(url);
        StringEntity se;
        HttpClient client = new DefaultHttpClient();
        try {
            se = new StringEntity(req_str, "UTF-8");
            post.setEntity(se);
            // Both limits are 30,000 ms: one for opening the connection, one for waiting on data.
            client.getParams().setParameter("http.connection.timeout", 30000);
            client.getParams().setParameter("http.socket.timeout", 30000);
            HttpResponse httpResponse = client.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                reply_str = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                Log.i("HttpPost", "result:" + reply_str);
            } else {
                Log.i("HttpPost", "HttpPost failed:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ConnectTimeoutException e) {
            reply_str = "httpPost timeout";
        } finally {
            client.getConnectionManager().shutdown();
        }
        return reply_str;
    }

    @SuppressLint("LongLogTag")
    public static String httpGet(String urlStr) {
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        StringBuilder sb = null;
        String result = null;

        HttpsUtil.initHttpsUrlConnection(null);

        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Charset", "UTF-8");
            // getResponseCode sends the request; statuses 200 through 399 are read as success,
            // anything else leaves sb null so the method returns null.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "openConnection getResponseCode:" + responseCode);
            if (responseCode >= 200 && responseCode < 400) {
                // The reader decodes with the platform default charset; the Charset header set
                // above is only sent to the server.
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String tempLine;
                sb = new StringBuilder();
                while ((tempLine = reader.readLine()) != null) {
                    // readLine strips line endings, so each line gets "\n" appended: a body
                    // "a\r\nb" comes back as "a\nb\n".
                    sb.append(tempLine).append("\n");
                }
            } else {
                Log.e(TAG, "error stream: " + connection.getErrorStream());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // null after any exception or unsuccessful status; a successful empty body gives an empty
        // string.
        result = sb != null ? sb.toString() : result;
        return result;
    }

    /**
     * Plain GET with a 2,000 ms connect timeout; only status 200 counts as success, so 204 or a
     * redirect code yields null. The body is read whole and decoded as UTF-8.
     */
    public void requestHttp(final String url, final OnHttpResponseListener listener) {
        mWorkHandler.post(new Runnable() {

            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                Log.d(TAG, "requestHttp()");
                HttpURLConnection connection = null;
                try {
                    URL httpUrl = new URL(url);
                    connection = (HttpURLConnection) httpUrl.openConnection();
                    connection.setConnectTimeout(2000);
                    if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length;
                        while (-1 != (length = inputStream.read(buffer))) {
                            outputStream.write(buffer, 0, length);
                            outputStream.flush();
                        }
                        String result = new String(outputStream.toString("utf-8"));
                        // On each outcome handled here the listener is called once, from the
                        // worker thread.
                        listener.onHttpResponse(result);
                    } else {
                        listener.onHttpResponse(null);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    listener.onHttpResponse(null);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onHttpResponse(null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void requestHttps(final String url, final OnHttpResponseListener listener) {
        mWorkHandler.post(new Runnable() {

            @Override
            public void run() {
                // Only spaces are escaped, so "a b.json" becomes "a%20b.json"; every other
                // character is passed through unchanged.
                String result = HttpRequestManager.httpGet(url.replace(" ", "%20"));
                listener.onHttpResponse(result);
            }
        });
    }

    public void requestHttpsPost(final String reqData, final String url, final OnHttpResponseListener listener) {
        mWorkHandler.post(new Runnable() {

            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                Log.d(TAG, "requestHttpsPost");
                String result = null;
                try {
                    // If doPost throws, the listener receives null.
                    result = HttpRequestManager.doPost(reqData, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a connect timeout result holds the text "httpPost timeout" rather than null,
                // so listeners need to check for that as well.
                listener.onHttpResponse(result);
            }
        });
    }
}
