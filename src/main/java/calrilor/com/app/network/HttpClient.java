package calrilor.com.app.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a map of form fields to a URL and returns the reply body as text.
 * The five public names are the ones the callers use; they all make the same call: an HTTP POST
 * whose body is the map as application/x-www-form-urlencoded UTF-8.
 * A failed call (no connection, timeout, a status outside 2xx) returns "" and throws nothing, so
 * the callers' JSON parsing of the reply fails with a JSONException, which they catch.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final int TIMEOUT_MILLIS = 15000;

    public HttpClient() {
    }

    public String post(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    public String sendRequest(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    public String request(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    public String performPostCall(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    public String performRequest(String url, Map<String, String> params) {
        return postForm(url, params);
    }

    private String postForm(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            byte[] body = encodeForm(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                Log.w(TAG, "POST answered with HTTP " + code);
                return "";
            }
            return readBody(connection.getInputStream());
        } catch (IOException e) {
            Log.w(TAG, "POST failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // key1=value1&key2=value2, both sides URL-encoded as UTF-8; a null value is sent empty
    private static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            form.append('=');
            form.append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
