// Stand-in for the xUtils SDK (not served): address, headers and body parameters of a request.
package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestParams {
    private final String uri;
    private boolean multipart;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /** Each entry: name, value (String or File), content type (or null). */
    private final List<Object[]> params = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, Object value) {
        params.add(new Object[]{name, value, null});
    }

    public void addBodyParameter(String name, File file, String contentType) {
        params.add(new Object[]{name, file, contentType});
    }

    /** The POST request: a form body, or a multipart body when setMultipart(true). */
    Request toRequest() {
        RequestBody body;
        if (multipart) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Object[] p : params) {
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    String type = p[2] != null ? (String) p[2] : "application/octet-stream";
                    b.addFormDataPart((String) p[0], f.getName(), RequestBody.create(MediaType.parse(type), f));
                } else {
                    b.addFormDataPart((String) p[0], String.valueOf(p[1]));
                }
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Object[] p : params) {
                // A File parameter added without setMultipart(true) goes into the form here as the
                // text of its path, whereas xUtils sends a body holding a file as the file's
                // content.
                b.add((String) p[0], String.valueOf(p[1]));
            }
            body = b.build();
        }
        Request.Builder r = new Request.Builder().url(uri).post(body);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            r.header(h.getKey(), h.getValue());
        }
        return r.build();
    }
}
