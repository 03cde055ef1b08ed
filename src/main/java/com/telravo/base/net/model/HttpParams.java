/*
 * Collects everything a request may send: form fields, objects to serialize as JSON, files grouped
 * by field name, or one ready-made body text with its media type. BodyRequest picks the body text
 * first, then the objects, then form fields and files.
 */
package com.telravo.base.net.model;

import com.telravo.base.net.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * 请求参数：表单参数、对象参数（以json发送）、文件参数，或一个完整的请求体
 */
public class HttpParams {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    public LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
    /**
     * Objects here are sent as a JSON body by BodyRequest, which then does not send form fields or
     * files.
     */
    public LinkedHashMap<String, Object> objectParamsMap = new LinkedHashMap<>();
    /**
     * Several files can share one field name; each put(key, file) appends to the list for that
     * key.
     */
    public LinkedHashMap<String, List<FileWrapper>> fileParamsMap = new LinkedHashMap<>();

    private ParamsBody paramsBody;
    private boolean multipart;

    public void put(String key, String value) {
        if (key != null && value != null) {
            paramsMap.put(key, value);
        }
    }

    public void put(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, File file) {
        List<FileWrapper> files = fileParamsMap.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParamsMap.put(key, files);
        }
        // The file must be non-null; its content type is guessed from the file name.
        files.add(new FileWrapper(file, file.getName(), HttpUtils.getMediaType(file.getName())));
    }

    public void putFileParams(Map<String, List<FileWrapper>> files) {
        // putAll replaces the whole list for a key instead of merging it, and a null map throws
        // NullPointerException.
        fileParamsMap.putAll(files);
    }

    public ParamsBody getParamsBody() {
        return paramsBody;
    }

    public void setParamsBody(ParamsBody paramsBody) {
        this.paramsBody = paramsBody;
    }

    public boolean isMultipart() {
        return multipart;
    }

    /**
     * Sets the flag that BodyRequest reads through isMultipart().
     */
    public void isMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    /**
     * 请求体为json：有对象参数，或设置了json请求体
     */
    public boolean isJsonType() {
        // Only the media type of the body counts: application/json;charset=utf-8 has subtype json
        // and counts, application/vnd.api+json does not.
        return !objectParamsMap.isEmpty() || (paramsBody != null && paramsBody.isJson());
    }

    /**
     * One file to upload, with the file name and content type sent for it.
     */
    public static class FileWrapper {
        public File file;
        public String fileName;
        public MediaType contentType;

        public FileWrapper(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    /**
     * 直接上传的请求体文本及其类型
     */
    public static class ParamsBody {
        private String content;
        private MediaType mediaType;

        public ParamsBody(String content, MediaType mediaType) {
            this.content = content;
            this.mediaType = mediaType;
        }

        /**
         * A body built from a null string has no content, and BodyRequest skips it.
         */
        public boolean hasContent() {
            return content != null;
        }

        public boolean isJson() {
            return mediaType != null && "json".equals(mediaType.subtype());
        }

        public String getContent() {
            return content;
        }

        public MediaType getMediaType() {
            return mediaType;
        }
    }
}
