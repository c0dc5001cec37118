/*
 * Sends HTTP requests through one Apache DefaultHttpClient that is built once with connection and
 * socket timeouts. A null entity sends a GET and any other entity sends a POST, with each entry of
 * the header map added as a request header. execRaw turns every non-2xx status into an
 * HttpResponseException and otherwise returns the response body stream unread. exec just forwards
 * to execRaw. convertStreamToString drains a stream into a String through copyStream's 1 KB
 * buffer.
 */
package com.dallelix.androidcontrols.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class RequestSender {
    private DefaultHttpClient httpClient;
    Exception error;

    /**
     * Reads stream and returns as string
     * @param is
     * @return
     * @throws IOException
     */
    public static String convertStreamToString(InputStream is)
            throws IOException {
        // The whole body is held in memory; toString() decodes it with the platform default
        // charset, not one taken from the response.
        ByteArrayOutputStream oas = new ByteArrayOutputStream();
        copyStream(is, oas);
        String t = oas.toString();
        oas.close();
        return t;
    }

    /**
     * A read or write error is thrown to the caller, so a truncated body is never taken as whole.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            // read may return fewer than 1024 bytes, so only count bytes are written; -1 marks end
            // of stream.
            int count = is.read(buf, 0, buf.length);
            if (count == -1)
                break;
            os.write(buf, 0, count);
        }
    }

    private static String responseToString(InputStream response) {
        String text = null;

        try {
            text = convertStreamToString(response);

            response.close();

        } catch (Exception e) {
            text = null;
        }
        return text;
    }

    /**
     * Both values are milliseconds: the first limits connecting and the second limits waiting
     * between data packets. The client built here is reused by every request this sender makes.
     */
    public RequestSender(int connectionTimeOut, int soTimeOut) {
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters,
                connectionTimeOut);

        HttpConnectionParams.setSoTimeout(httpParameters, soTimeOut);

        httpClient = new DefaultHttpClient(httpParameters);
    }

    public RequestSender() {
        // Ten seconds for each timeout.
        this(10000, 10000);
    }

    public Exception getError() {
        return error;
    }

    public InputStream exec(String url, HttpEntity params,
                            HashMap<String, String> headers)
            throws ClientProtocolException, IOException, JSONException {
        return execRaw(url, params, headers);
    }

    /**
     * A null entity selects GET, any other selects POST. A status outside 2xx throws
     * HttpResponseException. The returned stream is not closed here, so the caller must read it
     * before the connection is reused.
     */
    public InputStream execRaw(String url, HttpEntity params,
                               HashMap<String, String> headers)
            throws ClientProtocolException, IOException, JSONException {

        HttpResponse response;

        if (params == null) {
            response = executeGet(url, headers);
        } else {

            response = executePost(url, params, headers);
        }

        // An error status is a failure; its page is not the answer.
        int status = response.getStatusLine().getStatusCode();
        // For example, 404 or 500 throws, while 200 or 204 falls through to return the body.
        if (status < 200 || status >= 300) {
            throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
        return response.getEntity().getContent();
    }

    private HttpResponse executePost(String url, HttpEntity params,
                                     HashMap<String, String> headers)
            throws ClientProtocolException, IOException, JSONException {
        HttpPost p = new HttpPost(url);
        // A null map adds no headers.
        if (headers != null)
            for (String key : headers.keySet()) {
                p.addHeader(key, headers.get(key));
            }
        // The caller's entity is sent as is; its content type comes only from the header map or
        // the entity itself.
        p.setEntity(params);
        return httpClient.execute(p);

    }

    private HttpResponse executeGet(String url, HashMap<String, String> headers)
            throws IOException, ClientProtocolException {
        HttpGet g = new HttpGet(url);
        for (String key : headers.keySet()) {
            g.addHeader(key, headers.get(key));
        }
        return httpClient.execute(g);

    }

}
