/*
 * Builds a multipart/form-data body in memory. Text fields from getParams are written first, then
 * the files from getByteData, each part opened by the boundary and closed by CRLF, and the body
 * ends with the closing delimiter. The unparsed NetworkResponse is handed to the listener, and
 * subclasses supply the fields and files.
 */
package com.ixvofen.upsave.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: one text part for each entry of getParams and one file part
 * for each entry of getByteData. The raw response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    /**
     * Each request gets one boundary from its creation time, and the same value goes into the
     * content type and every part.
     */
    private final String boundary = "upsave-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Subclasses override this to send files. The default null adds no file parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writePartHeader(out, "form-data; name=\"" + entry.getKey() + "\"", null);
                    // Values are encoded with Volley's params encoding, the same encoding used for
                    // the part headers.
                    out.write(entry.getValue().getBytes(getParamsEncoding()));
                    // The CRLF ends this part's content, so the next "--boundary" starts on its
                    // own line.
                    out.write(LINE_END.getBytes());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writePartHeader(out, "form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"", part.getType());
                    out.write(part.getContent());
                    out.write(LINE_END.getBytes());
                }
            }
            // The closing delimiter "--boundary--" ends the body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes());
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream are in memory; any IOException is still rethrown
            // as an unchecked exception.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Writes "--boundary", then Content-Disposition, then an optional Content-Type. The empty line
     * that follows separates the headers from the content.
     */
    private void writePartHeader(ByteArrayOutputStream out, String disposition, String type) throws IOException {
        StringBuilder header = new StringBuilder("--").append(boundary).append(LINE_END)
                .append("Content-Disposition: ").append(disposition).append(LINE_END);
        if (type != null) {
            header.append("Content-Type: ").append(type).append(LINE_END);
        }
        header.append(LINE_END);
        out.write(header.toString().getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is passed through, with cache headers parsed so Volley can apply them.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
