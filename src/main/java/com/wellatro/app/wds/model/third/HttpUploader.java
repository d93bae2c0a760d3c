/*
 * Sends one image plus optional text fields as a multipart/form-data POST over HttpURLConnection.
 * It reads the whole response body as UTF-8 and turns it into a BaseInfo through
 * HttpVolleyProvider. The call blocks for up to the connect and read timeouts. The body is written
 * by hand, so the boundary constant, the part headers and the CRLF separators must stay consistent
 * with each other.
 */
package com.wellatro.app.wds.model.third;

import android.content.Context;

import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.bean.BaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片上传：multipart/form-data 的 POST，表单字段为 params，图片在 file 字段（image.jpg，image/jpeg）。
 * 在后台线程调用。
 */
public class HttpUploader {

    /**
     * Must not occur inside any field value or inside the image bytes, since the body is split
     * into parts on it.
     */
    private static final String BOUNDARY = "----WdsFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing requires CRLF, not a bare newline.
     */
    private static final String LINE_END = "\r\n";

    /**
     * 返回服务端应答解析成的 BaseInfo；连接失败或应答不是 200 时返回 null
     */
    public static BaseInfo upload(Context context, String url, byte[] data, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s are allowed to connect and 30 s between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            // The boundary in this header must match the one written in the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are skipped rather than sent as empty
                    // fields.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // Each part is a dash-dash boundary line, headers, a blank line, the value and
                    // a CRLF. writeBytes keeps only the low byte of each char, so keys must be
                    // ASCII; values are encoded to UTF-8 bytes first.
                    out.writeBytes("--" + BOUNDARY + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    out.writeBytes(LINE_END);
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"" + LINE_END);
            out.writeBytes("Content-Type: image/jpeg" + LINE_END);
            out.writeBytes(LINE_END);
            // A null data array throws here, and the method returns null.
            out.write(data);
            out.writeBytes(LINE_END);
            // The closing delimiter, the boundary followed by two dashes, ends the body.
            out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            out.flush();
            out.close();

            // Any status other than 200, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                response.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return HttpVolleyProvider.getBaseInfo(response.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including the early returns.
                connection.disconnect();
            }
        }
    }
}
