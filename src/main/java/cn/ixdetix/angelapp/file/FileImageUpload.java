/*
 * Sends a multipart/form-data POST: every text field goes first as a UTF-8 part, then each file
 * streamed as an octet-stream part, then the closing boundary. The response body is read whole,
 * from the error stream for status 400 and above. It is returned as UTF-8 text only for HTTP 200;
 * any other status throws IOException after the body is read.
 */
package cn.ixdetix.angelapp.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传表单字段与文件，返回服务器的应答
 */
public class FileImageUpload {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
        // A random UUID serves as the boundary, which makes it very unlikely to appear inside
        // field values or file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second connect and read limits; exceeding either raises an IOException to the
        // caller.
        conn.setReadTimeout(10 * 1000);
        conn.setConnectTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each part is "--" plus the boundary, its headers, a blank line, then the value and a
            // CRLF.
            String part = PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                    + entry.getValue() + LINE_END;
            out.write(part.getBytes("UTF-8"));
        }
        // params is iterated without a check, while files may be null for a fields-only form.
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                String head = PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + entry.getValue().getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END;
                out.write(head.getBytes("UTF-8"));
                InputStream in = new FileInputStream(entry.getValue());
                copy(in, out);
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        // The last boundary has "--" both before and after it, which ends the multipart body.
        out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
        out.flush();
        // The body is flushed and closed before getResponseCode, so the whole request is sent
        // before the status is read.
        out.close();

        int code = conn.getResponseCode();
        // A status of 400 or above has no normal input stream, so the error stream is read
        // instead; that may be null, hence the check below.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, body);
        }
        conn.disconnect();
        // Only 200 counts as success, so a 201 or 302 is thrown as a failure even though its body
        // was read.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("upload failed: HTTP " + code);
        }
        return body.toString("UTF-8");
    }

    /** 把输入流全部写入输出流，然后关闭输入流 */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
    }
}
