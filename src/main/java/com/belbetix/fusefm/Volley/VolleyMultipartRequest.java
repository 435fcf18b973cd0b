/*
 * A Volley request that sends a multipart/form-data body and hands the raw NetworkResponse to the
 * listener. Subclasses override getParams for text fields and getByteData for file parts. getBody
 * writes every text field, then every file, each starting with a boundary line, and ends with the
 * closing boundary. The response is passed on unparsed, with its cache headers read by
 * HttpHeaderParser.
 */
package com.belbetix.fusefm.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text fields of getParams() and the files of getByteData(); the listener gets the
 * raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The boundary is made once per request from the clock. It must not appear inside a field
     * value or in a file's bytes, or the server would split the body there.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    /**
     * The error listener goes to Volley's base class; only the success listener is kept here.
     */
    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts, by field name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // By default there are no file parts, and getBody skips a null map.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // The same boundary as in the body, so the server can find where each part starts.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A text part is the boundary line, a Content-Disposition with the field name,
                    // a blank line and the value. For example, name "song" and value "Hi" give
                    // "--<boundary>\r\nContent-Disposition: form-data;
                    // name=\"song\"\r\n\r\nHi\r\n".
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    // File parts carry a filename and are always typed application/octet-stream,
                    // whatever the file holds.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    body.write(part.data);
                    // The CRLF after the bytes ends the part before the next boundary line.
                    write(body, "\r\n");
                }
            }
            // The closing boundary has two trailing dashes to mark the end of the body.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so write errors are wrapped in it.
            throw new AuthFailureError("Cannot write the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Encoded as UTF-8, so non-ASCII field names and values keep their characters.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches this method counts as a success, whatever its body holds;
        // Volley sends HTTP error statuses to the error listener before parsing.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on the main thread by default.
        listener.onResponse(response);
    }

    /** A file part: its name and bytes. */
    public class DataPart {
        private final String fileName;
        private final byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
