/*
 * Sends one HTTP GET or POST through the mob tools NetworkHelper and gathers the reply into a
 * ResponseBody. request() builds a callback that reads the status, headers and body text. It
 * passes that callback to rawGet or rawPost, together with headers converted by
 * convertMapToListKVPair. The callback and request() share a response holder and a one-slot error
 * array, and request() reads both right after the call returns, so it relies on the callback
 * having run by then. readInputStream turns a stream into text, and closeStream closes it quietly.
 */
package com.mob.bbssdk.impl.def;

import com.mob.bbssdk.impl.NetRequest;
import com.mob.bbssdk.impl.RequestBody;
import com.mob.bbssdk.impl.ResponseBody;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.StringPart;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultNetRequest implements NetRequest {

    private NetworkHelper network = new NetworkHelper();

    @Override
    public ResponseBody request(int httpMethod, String url, RequestBody requestBody) throws Throwable {
        final ResponseBody responseBody = new ResponseBody();
        // One-element array, so the anonymous callback can record a failure that request()
        // rethrows afterwards.
        final Throwable[] error = new Throwable[1];

        try {
            StringBuffer sb = new StringBuffer();
            // Read timeout 30000 and connection timeout 5000, passed to both rawGet and rawPost.
            NetworkHelper.NetworkTimeOut timeout = new NetworkHelper.NetworkTimeOut();
            timeout.readTimout = 30000;
            timeout.connectionTimeout = 5000;
            HttpResponseCallback cb = new HttpResponseCallback() {
                @Override
                public void onResponse(HttpConnection conn) {
                    try {
                        int code = conn.getResponseCode();
                        Map<String, List<String>> headerFields = conn.getHeaderFields();
                        // A 2xx response is read from the input stream. Any other still has its
                        // body read, from the error stream, which is null when there is no body.
                        // The code is stored, so callers can tell the two cases apart.
                        if (code >= 200 && code < 300) {
                            readInputStream(sb, conn.getInputStream());
                        } else if (conn.getErrorStream() != null) {
                            readInputStream(sb, conn.getErrorStream());
                        }
                        responseBody.response = sb.toString();
                        responseBody.headerMap = headerFields;
                        responseBody.code = code;
                    } catch (Throwable t) {
                        // Read errors are stored rather than thrown, and surface from request() as
                        // the original Throwable.
                        error[0] = t;
                    }
                }
            };

            // A null requestBody becomes an empty one so its headerMap can be read; a null
            // headerMap then yields null headers.
            if (requestBody == null) {
                requestBody = new RequestBody();
            }

            // 1 = GET, 2 = POST
            if (httpMethod == 1) {
                network.rawGet(url, convertMapToListKVPair(requestBody.headerMap), cb, timeout);
            } else if (httpMethod == 2) {
                // A missing POST body is sent as an empty string.
                if (requestBody.request == null) {
                    requestBody.request = "";
                }
                StringPart sp = new StringPart();
                sp.append(requestBody.request);
                network.rawPost(url, convertMapToListKVPair(requestBody.headerMap), sp, cb, timeout);
            }
        } catch (Throwable t) {
            error[0] = t;
        }

        if (error[0] != null) {
            throw error[0];
        }

        // For an httpMethod other than 1 or 2 no request is made, and this is the ResponseBody as
        // first constructed.
        return responseBody;
    }

    /**
     * Returns null, not an empty list, for a null or empty map. Each value goes through
     * String.valueOf, so a null value is sent as the text "null". Pair order follows the map's
     * iteration order.
     */
    private ArrayList<KVPair<String>> convertMapToListKVPair(Map<String, Object> map) throws Throwable {
        ArrayList<KVPair<String>> pairs = null;
        if (map != null && !map.isEmpty()) {
            pairs = new ArrayList<KVPair<String>>();
            for (Map.Entry<String, Object> item : map.entrySet()) {
                KVPair<String> kvp = new KVPair<>(item.getKey(), String.valueOf(item.getValue()));
                pairs.add(kvp);
            }
        }

        return pairs;
    }

    private void readInputStream(StringBuffer sb, InputStream is) throws Throwable {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is, Charset.forName("utf-8"));
            br = new BufferedReader(isr);

            // readLine drops line endings and the lines are rejoined with '\n', so CRLF bodies
            // come back with LF and a trailing newline is lost.
            String line = br.readLine();
            while (line != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
                line = br.readLine();
            }
        } finally {
            // Runs even if reading throws; closeStream ignores close errors, so they cannot
            // replace the read's own exception.
            closeStream(br);
            closeStream(isr);
            closeStream(is);
        }
    }

    private void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {}
        }
    }
}
