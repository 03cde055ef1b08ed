/*
 * Static helpers for OkHttp requests and responses: query strings, headers, form or multipart
 * bodies, JSON from params, file names for downloads, MIME types from names, and URL resolution
 * against a base URL. Most read HttpParams' maps directly (paramsMap, objectParamsMap,
 * fileParamsMap). runOnMainThread and buildUrl depend on the HttpManager singleton's main handler
 * and base URL.
 */
package com.telravo.base.net.util;

import android.text.TextUtils;

import com.telravo.base.util.GsonProvider;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.model.HttpHeaders;
import com.telravo.base.net.model.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 功 能：http请求工具类
 */
public class HttpUtils {

    public static String appendParams(String url, Map<String, String> params) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) stringBuilder.append("&");
            else stringBuilder.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "UTF-8");
                    stringBuilder.append(entry.getKey()).append("=").append(value);
                    stringBuilder.append("&");
                }
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            NetErrorLogger.log(e);
            return url;
        }
    }

    public static Request.Builder applyHeaders(Request.Builder request, HttpHeaders header) {
        // An empty headersMap leaves the builder as it is. Otherwise request.headers replaces
        // every header already on the builder.
        if (header.headersMap.isEmpty()) return request;
        Headers.Builder headers = new Headers.Builder();
        try {
            //处理header
            for (Map.Entry<String, String> entry : header.headersMap.entrySet()) {
                headers.add(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            NetErrorLogger.log(e);
        }
        request.headers(headers.build());
        return request;
    }

    public static RequestBody buildRequestBody(HttpParams params, boolean paramsByJson) {
        // A url-encoded form is used only when there are no files and JSON mode is off. Otherwise
        // the body is multipart, even with no files. Null keys or values are skipped in the form,
        // and null values in the multipart body.
        if (params.fileParamsMap.isEmpty() && !paramsByJson) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.paramsMap.keySet()) {
                String param = params.paramsMap.get(key);
                if ((key != null) && (param != null)) bodyBuilder.add(key, param);
            }
            return bodyBuilder.build();
        } else {
            MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (!params.paramsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : params.paramsMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (value != null) multipartBody.addFormDataPart(key, value);
                }
            }
            for (Map.Entry<String, List<HttpParams.FileWrapper>> queryEntry : params.fileParamsMap.entrySet()) {
                String key = queryEntry.getKey();
                for (HttpParams.FileWrapper fileWrapper : queryEntry.getValue()) {
                    // OkHttp reads the file when the body is written, so the file must still exist
                    // then.
                    RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                    multipartBody.addFormDataPart(key, fileWrapper.fileName, fileBody);
                }
            }
            return multipartBody.build();
        }
    }

    /**
     * Tries Content-Disposition first, then the URL, then "unknownfile_" plus the current millis.
     * The result is then URL-decoded, so "%20" becomes a space.
     */
    public static String getFileName(Response response, String url) {
        String filename = getFileNameFromHeader(response);
        if (TextUtils.isEmpty(filename)) filename = getFileNameFromUrl(url);
        if (TextUtils.isEmpty(filename)) {
            filename = "unknownfile_" + System.currentTimeMillis();
        }
        try {
            filename = URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            NetErrorLogger.log(e);
        }
        return filename;
    }

    private static String getFileNameFromHeader(Response response) {
        String contentDisposition = response.header("Content-Disposition");

        if (contentDisposition != null) {
            String keyLabel = "filename=";
            String keyLabel2 = "filename*=";
            // Quotes are stripped first, so filename="a b.txt" yields a b.txt. The name runs from
            // just after the label to the end of the header.
            String cd = contentDisposition.replaceAll("\"", "");

            int indexStart = cd.indexOf(keyLabel);
            if (indexStart != -1) {
                indexStart += keyLabel.length();
                return cd.substring(indexStart, cd.length());
            }

            // This form is only reached when no plain "filename=" is present. A leading "UTF-8''"
            // is stripped, so filename*=UTF-8''a%20b.txt gives a%20b.txt, which getFileName later
            // decodes to "a b.txt".
            indexStart = cd.indexOf(keyLabel2);
            if (indexStart != -1) {
                indexStart += keyLabel2.length();
                String filename = cd.substring(indexStart, cd.length());
                String utf8 = "UTF-8''";
                if (filename.startsWith(utf8)) {
                    return filename.substring(utf8.length(), filename.length());
                } else {
                    return filename;
                }
            }

        }
        return null;
    }

    private static String getFileNameFromUrl(String url) {
        String[] segments = url.split("/");

        for (String segment : segments) {
            if (segment.contains("?")) {
                int index = segment.indexOf("?");
                if (index != -1) {
                    return segment.substring(0, index);
                }
            }
        }

        if (segments.length > 0) {
            return segments[segments.length - 1];
        } else {
            return null;
        }
    }

    /**
     * '#' characters are removed before the lookup. An unknown extension gives
     * HttpParams.MEDIA_TYPE_STREAM.
     */
    public static MediaType getMediaType(String name) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(name.replace("#", ""));
        if (type == null) return HttpParams.MEDIA_TYPE_STREAM;
        return MediaType.parse(type);
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Handler.post queues the runnable, so it runs later even when called on the main thread.
        HttpManager.getInstance().getMainHandler().post(runnable);
    }

    public static String buildUrl(String url) {
        String baseUrl = HttpManager.getInstance().getBaseUrl();
        if (url.startsWith("http")) return url;
        else if (baseUrl != null && baseUrl.length() > 0) return baseUrl + url;
        throw new IllegalArgumentException(url + " is not a valid url");
    }

    public static String paramsToJson(HttpParams params) {
        // Object params are copied first, then string params overwrite entries that share a key.
        Map<String, Object> jsonMap = new HashMap<>(params.objectParamsMap);
        if (!params.paramsMap.isEmpty()) jsonMap.putAll(params.paramsMap);
        return GsonProvider.getInstance().toJson(jsonMap);
    }

    public static String mapToJson(Map params) {
        return GsonProvider.getInstance().toJson(params);
    }

}
