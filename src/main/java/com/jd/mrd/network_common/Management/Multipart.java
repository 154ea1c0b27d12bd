/*
 * Builds the bytes around the file content of a multipart body; callers write head, then the raw
 * file, then tail, all with the same boundary.
 */
package com.jd.mrd.network_common.Management;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * multipart/form-data 请求体：bodyMap 的每一项一个字段，文件放在字段 "file" 中
 *
 */
class Multipart {

    /**
     * 文件内容之前的部分
     */
    static byte[] head(String boundary, Map<String, String> bodyMap,
                       String fileName) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : ManagementUtil.withoutNulls(
                bodyMap).entrySet()) {
            // With boundary B and field a=1 this adds "--B", a Content-Disposition line naming a,
            // a blank line and "1"; fields come out in HashMap order.
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"")
                    .append(entry.getKey()).append("\"\r\n\r\n");
            sb.append(entry.getValue()).append("\r\n");
        }
        sb.append("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(fileName).append("\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n\r\n");
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * 文件内容之后的部分
     */
    static byte[] tail(String boundary) throws UnsupportedEncodingException {
        // The leading CRLF ends the file content, and the trailing "--" closes the body.
        return ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
    }
}
