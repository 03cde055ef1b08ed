/*
 * Builds and sends the agent's network requests and supplies process-level helpers. Each request
 * starts from a header that buildProtoHeader fills from the shared AgentContext: token, device IP,
 * device info and agent version. Config requests are serialized, optionally compressed and posted
 * with postBytes, and their JSON replies are parsed into SDKResponseBean, while
 * sendExConfigRequest instead evaluates device rules found in its reply. Queued uploads are posted
 * in order through HttpClient and removed one by one as replies arrive. serializeAndCompress
 * flattens an upload request through convertUdrJson and its append helpers, which merge many
 * records into one. Static helpers cache the application context and a shared Handler.
 */
package com.ixreza.agent.android.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ixreza.agent.android.Agent;
import com.ixreza.agent.android.IxreZa;
import com.ixreza.agent.android.comm.transfer.ConfigRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKProtoHeaderBean;
import com.ixreza.agent.android.comm.transfer.SDKRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.comm.upload.UploadRequest;
import com.ixreza.agent.android.harvest.Statistics;
import com.ixreza.common.DataUtils;
import com.ixreza.context.AgentContext;
import com.ixreza.net.HttpClient;
import com.ixreza.net.HttpResult;
import com.ixreza.config.AgentSettings;
import com.ixreza.config.DeviceInfo;
import com.ixreza.logging.Logger;
import com.ixreza.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.GenericSignatureFormatError;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestSender {
    private Logger logger = LoggerFactory.getLogger();

    /**
     * Supplies environment, server config and network state to every instance method; it is set
     * once in the constructor.
     */
    private AgentContext agentContext;

    /**
     * Filled by getContext on the first successful lookup and shared by all instances afterwards.
     */
    private static Context appContext;

    /**
     * Created lazily by getHandler, so every caller after the first gets the same AgentHandler.
     */
    private static Handler sHandler;

    /**
     * The application context is cached in a static field. Reflection on
     * ActivityThread.currentApplication is tried first and IxreZa's stored context second. The
     * result is null if both fail.
     */
    public static Context getContext() {
        if (appContext == null) {
            Object application = invokeStaticMethod("android.app.ActivityThread", "currentApplication", null, null);
            if (application != null) {
                appContext = ((Application) application).getApplicationContext();
            }
        }
        // Also reached when reflection succeeded but getApplicationContext returned null.
        if (appContext == null) {
            appContext = IxreZa.getApplicationContext();
        }
        return appContext;
    }

    /**
     * Resolves the current process name in up to three steps: the ActivityManager's
     * running-process list matched by pid, then /proc/<pid>/cmdline, then the package name. Each
     * later step runs only if the earlier ones left the name null or empty.
     */
    public static String getProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;
        Context context = getContext();
        // With no context, the ActivityManager step is skipped and the name comes from the later
        // fallbacks.
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    // Stops at the first entry whose pid equals this process's pid.
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(processName)) {
            processName = readProcessCmdline(pid);
        }

        if (TextUtils.isEmpty(processName)) {
            // Fall back to the package name, looked up by reflection.
            Object packageName = invokeStaticMethod("android.app.ActivityThread", "currentPackageName",
                    null, null);
            if (packageName != null) {
                processName = (String) packageName;
            }
        }

        return processName;
    }

    /**
     * Returns the first line of /proc/<pid>/cmdline, trimmed, or null if the file cannot be
     * opened, reading fails or the file has no content.
     */
    private static String readProcessCmdline(int pid) {
        String result = null;
        BufferedReader bufferedReader = null;
        String line;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            line = bufferedReader.readLine();
            if(!TextUtils.isEmpty(line)) {
                // trim removes characters up to U+0020, which includes NUL bytes at the ends of
                // the line; NULs separating arguments inside the line remain.
                line = line.trim() ;
            }
            result = line;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing runs whether or not the read failed, so the file handle is released on both
            // paths.
            try {
                if(bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result ;
    }

    /**
     * Looks up a declared no-argument method by name and invokes it with a null receiver, so it
     * only works for static methods. Any reflective failure is printed and yields null.
     */
    private static Object invokeStaticMethod(final String className,
                                             final String methodName, final Class<?>[] parameterTypes, final Object[] parameterValues) {
        try {
            Class ownerClass = Class.forName(className);
            Method method = ownerClass.getDeclaredMethod(methodName);
            return method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on the class so that two threads calling it at once cannot create two handlers.
     */
    public synchronized static Handler getHandler() {
        if (sHandler == null) {
            sHandler = new AgentHandler();
        }
        return sHandler;
    }

    public RequestSender(AgentContext context) {
        this.agentContext = context;
    }

    /**
     * Builds the upload request envelope around a header that carries the network's numeric device
     * IP, returning null if no header is built.
     */
    public SDKRequestBean buildRequest() {
        SDKRequestBean request = null;
        SDKProtoHeaderBean header = buildProtoHeader(false);
        if (header == null) {
            return null;
        }
        request = new SDKRequestBean();
        request.mSdkProtoHeader = header;

        // When the CrashSafeGuard preference is set, the header is also stored as JSON in
        // preferences under CrashRequestHead/crashHead.
        boolean isCrashSafeGuard = DataUtils.getBooleanPref(agentContext.getEnvironment().getContext(), "CrashSafeGuard", "safeGuard");
        if (isCrashSafeGuard) {
            RequestSerializer.getInstance();
            String dataCrashHeader = RequestSerializer.toJson(header);
            DataUtils.putStringPref(agentContext.getEnvironment().getContext(), "CrashRequestHead", "crashHead", dataCrashHeader);
        }
        return request;
    }

    /**
     * With isIp true, the device IP string must convert through DataUtils.ipToLong: a null or
     * empty string, a result of -1 or an exception makes the method return null. With isIp false,
     * the network's numeric IP is used as it is, and this path does not return null.
     */
    private SDKProtoHeaderBean buildProtoHeader(boolean isIp) {
        SDKProtoHeaderBean header = new SDKProtoHeaderBean();
        header.mApplicationToken = agentContext.getEnvironment().getServerConfig().getApplicationToken();

        if (isIp) {
            String deviceIp = agentContext.getNetwork().getDeviceIpString();
            if (deviceIp == null || deviceIp.length() == 0) {
                return null;
            }
            try {
                long ipLongValue = DataUtils.ipToLong(deviceIp);
                if (ipLongValue == -1) {
                    if (AgentSettings.getInstance().debugLogEnabled.get()) {
                        logger.debug("deviceip error");
                    }
                    return null;
                }
                header.mDeviceIp = ipLongValue;
            } catch (Exception e) {
                return null;
            }
        } else {
            header.mDeviceIp = agentContext.getNetwork().getDeviceIp();
        }

        header.mDeviceInfo = agentContext.getEnvironment().getDeviceInfoProvider().getDeviceInfo();
        header.mSdkVersion = Agent.getAgentVersion();
        return header;
    }

    /**
     * Posts queued uploads in queue order and returns the parsed reply to the last request sent.
     * It returns null if the queue is null or empty, if any send gets no body, or if anything
     * throws.
     */
    public SDKResponseBean sendQueuedUploads(Queue<UploadRequest> uploadRequestInfos) {
        String responseString = "";
        try {
            if (uploadRequestInfos == null || uploadRequestInfos.isEmpty()) {
                if (AgentSettings.getInstance().debugLogEnabled.get()) {
                    logger.error("Error! No data can be sended! return null!");
                }
                return null;
            }

            String serverUrlString = agentContext.getNetwork().getUploadUrl();
            byte[] responseBody = null;
            UploadRequest uploadRequestInfo = null;
            while (!uploadRequestInfos.isEmpty()) {
                // Each request is only peeked here and is polled after a reply body arrives, so a
                // failed request stays at the head for a later call. Example: with three queued
                // requests where the second gets no body, the first is removed, the loop breaks
                // with two left, and the method returns null.
                uploadRequestInfo = uploadRequestInfos.peek();
                if (AgentSettings.getInstance().debugLogEnabled.get()) {
                    logger.debug("Start send uploadRequestInfo...");
                }
                // The API key comes from each request, so queued requests with different keys are
                // posted to the same upload URL with different key parameters.
                final String apiKeyParam = "?key=" + uploadRequestInfo.getApiKey();
                String urlStr = serverUrlString + apiKeyParam;
                // send
                HttpResult uploadResponse = HttpClient.getInstance().post(uploadRequestInfo.getBody(), urlStr, uploadRequestInfo.getHeaders());
                // A null HttpResult and a result with a null body are both treated as a failed
                // send.
                responseBody = uploadResponse != null ? uploadResponse.body : null;

                // Handle response
                if (responseBody != null) {
                    if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                        logger.debug("Send success, remove the last of this list");
                    }
                    uploadRequestInfos.poll();
                } else {
                    if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                        logger.debug("Send failed, break!");
                    }
                    break;
                }
            }

            // Only the last response body is parsed; replies to earlier requests in the same call
            // are discarded.
            if (responseBody != null) {
                SDKResponseBean responseBeanInfo = JsonUtils.fromJson(new String(responseBody),
                        SDKResponseBean.class);
                // responseString is set right after parsing, so an error raised later in this
                // block can be reported with the reply text.
                responseString = responseBeanInfo != null ? responseBeanInfo.toString() : responseString;
                if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                    logger.debug("Response : \n" + JsonUtils.formatJson(responseBeanInfo.toString()));
                } else {
                    logger.debug("Upload response ok");
                }
                return responseBeanInfo;
            }
        } catch (Throwable e) {
            // A GenericSignatureFormatError is reported to Statistics only if responseString
            // already holds the parsed reply. Every throwable is logged, and the method then
            // returns null.
            if (e instanceof GenericSignatureFormatError) {
                if (!TextUtils.isEmpty(responseString)) {
                    Statistics.setUserException("GenericSignatureFormatError", "responseString", "response.toString()\n" + responseString);
                }
            }
            logger.logException("WiseAPMSDK-Sender", e);
        }
        return null;
    }

    /**
     * Sends a config request whose header is built according to isIp. It returns the parsed reply,
     * or null if the header, serialization, post or parsing fails.
     */
    public SDKResponseBean sendConfigRequest(ConfigRequestBean mConfigRequest, boolean isIp) {
        SDKRequestBean request = new SDKRequestBean();
        SDKProtoHeaderBean header = buildProtoHeader(isIp);
        if (header == null) {
            return null;
        }

        request.mSdkProtoHeader = header;
        logger.debug("Config request ...\n" + AgentSettings.getInstance().toString());
        request.mConfigRequest = mConfigRequest;
        byte[] requestBody = null;
        try {
            // A serialization failure is printed and leaves requestBody null, which ends the
            // method just below after the verbose log.
            requestBody = JsonUtils.toBytes(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (AgentSettings.getInstance().verboseLogEnabled.get()) {
            logger.debug("Config data : \n" + JsonUtils.formatJson(request.toString()));
        }
        if (requestBody == null) {
            return null;
        }

        try {
            byte[] postBody = null;
            // Whether to compress data
            if (AgentSettings.getInstance().isCompressEnabled()) {
                postBody = DataUtils.compress(requestBody);
            } else {
                postBody = requestBody;
            }
            byte[] responseBody = postBytes(postBody, agentContext.getEnvironment().getServerConfig().getConfigUrl());
            if (responseBody == null) {
                return null;
            }
            // The reply bytes are decoded with the platform default charset before JSON parsing.
            SDKResponseBean responseBeanInfo = JsonUtils.fromJson(new String(responseBody),
                    SDKResponseBean.class);
            if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                logger.debug("Response : \n" + JsonUtils.formatJson(responseBeanInfo.toString()));
            } else {
                logger.debug("Config response ok");
            }
            return responseBeanInfo;
        } catch (Throwable e) {
            logger.debug("Server's configResponse appears:" + e.toString());
        }
        return null;
    }
    /**
     * Sends the extended config request and returns true if any rule set of type "200"
     * in the response matches this device, false otherwise or on failure.
     */
    public boolean sendExConfigRequest(ConfigRequestBean mConfigRequest) {
        SDKRequestBean request = new SDKRequestBean();
        // The header always uses the network's numeric device IP here, as with isIp false.
        SDKProtoHeaderBean header = buildProtoHeader(false);
        if (header == null) {
            return false;
        }

        request.mSdkProtoHeader = header;
        logger.debug("SDK Config ex request ...\n" + AgentSettings.getInstance().toString());
        request.mConfigRequest = mConfigRequest;
        byte[] requestBody = null;
        try {
            requestBody = JsonUtils.toBytes(request);
        } catch (Throwable e) {
            logger.debug("objectToByte error:" + e.toString());
        }
        if (requestBody == null) {
            return false;
        }

        try {
            byte[] postBody = null;
            // Whether to compress data
            if (AgentSettings.getInstance().isCompressEnabled()) {
                postBody = DataUtils.compress(requestBody);
            } else {
                postBody = requestBody;
            }
            // The extended endpoint is the config URL with _ex appended, and the body is prepared
            // exactly as in sendConfigRequest.
            String urlStr = agentContext.getEnvironment().getServerConfig().getConfigUrl() + "_ex";
            byte[] responseBody = postBytes(postBody, urlStr);
            if (responseBody == null) {
                return false;
            }
            String responseString = new String(responseBody);
            if (urlStr.endsWith("_ex")) {
                logger.debug("request url : " + urlStr);
                logger.debug("responseJson : " + responseString);
                // The reply's ld field is a string holding a JSON array. Each element is read as a
                // string and parsed again as a group array, and each group element is read as a
                // string and parsed as a rule-set object.
                JSONObject jsonObject = new JSONObject(responseString);
                String ld = jsonObject.getString("ld");
                JSONArray jsonArray = new JSONArray(ld);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray group = new JSONArray(jsonArray.getString(i));

                    for (int j = 0; j < group.length(); j++) {

                        JSONObject json = new JSONObject(group.getString(j));
                        // Objects whose type is not the string 200 are skipped. For a matching
                        // object, value must itself be a JSON array of rules for evaluateRules.
                        if ("200".equals(json.getString("type"))) {
                            logger.debug("object : " + json.toString());
                            String value = json.getString("value");
                            boolean result = evaluateRules(value);
                            logger.debug("object : result : " + result);
                            // The first matching rule set ends the search, so later groups are not
                            // evaluated.
                            if (result) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } catch (Exception e) {
            logger.debug("Server's sdkconfigexResponse appears:" + e.toString());
        }
        return false;
    }

    /**
     * Shared by both config senders: it posts with no extra headers and maps a null result or a
     * null body to null.
     */
    private static byte[] postBytes(byte[] body, String urlStr) {
        HttpResult response = HttpClient.getInstance().post(body, urlStr, null);
        return response != null ? response.body : null;
    }

    /**
     * Serializes the upload request, merges its records and compresses the result.
     */
    public byte[] serializeAndCompress(SDKRequestBean mUploadRequest) {

        byte[] requestBody = null;
        try {
            logger.debug("Upload request ...");
            // A request whose toString form reaches 10,000,000 characters is dropped, and null is
            // returned.
            if (mUploadRequest != null && mUploadRequest.toString().length() >= 10000000) {
                return null;
            }
            RequestSerializer.getInstance();
            String json = RequestSerializer.toJson(mUploadRequest);
            // The serialized JSON is preprocessed by DataUtils and then merged by convertUdrJson
            // into a single udr record. If the merge returns null, getBytes throws a
            // NullPointerException, which the Exception catch turns into a null result.
            String reqString = RequestSender.convertUdrJson(DataUtils.preprocessJson(json));
            if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                logger.debug("Upload data : \n" + JsonUtils.formatJson(mUploadRequest.toString()));
                logger.debug("parsed upload data : \n" + JsonUtils.formatJson(reqString));
            }
            requestBody = DataUtils.compress(reqString.getBytes());
            if (AgentSettings.getInstance().verboseLogEnabled.get()) {
                int size = requestBody.length;
                // Integer division truncates the kilobyte figure: a 3000-byte body logs as
                // 3000B(2KB).
                logger.debug("After compress, size : " + size + "B(" + (size / 1024) + "KB)");
            }

        } catch (OutOfMemoryError error) {

        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestBody;
    }

    /**
     * Returns true only if every rule in the array holds, so an empty array gives true, while any
     * parse error or missing key gives false. Names, operators and values are lowercased first,
     * and names other than the six checked are ignored. On version rules an operator other than =,
     * > or < accepts the rule, and the other four names ignore the operator entirely.
     */
    private static boolean evaluateRules(String expression) {
        try {
            JSONArray jsonArray = new JSONArray(expression);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String name = json.getString("name").toLowerCase();
                String operator = json.getString("operator").toLowerCase();
                String operatorValue = json.getString("operatorValue").toLowerCase();
                if (name.equals("osversion")) {
                    // The OS version is the API level as a decimal string, so = needs an exact
                    // string match, such as 30 against 30. The > and < operators rely on
                    // compareVersions returning 1 or -1.
                    String osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
                    if (operator.equals("=")) {
                        if (!osVersion.equals(operatorValue)) {
                            return false;
                        }
                    } else if (operator.equals(">")) {
                        if (JsonUtils.compareVersions(osVersion, operatorValue) != 1) {
                            return false;
                        }
                    } else if (operator.equals("<")) {
                        if (JsonUtils.compareVersions(osVersion, operatorValue) != -1) {
                            return false;
                        }
                    }
                }
                if (name.equals("sdkversion")) {
                    // The SDK version checked here is this string literal, compared in the same
                    // three ways as the OS version.
                    String sdkVersion = "3.11.2";
                    if (operator.equals("=")) {
                        if (!sdkVersion.equals(operatorValue)) {
                            return false;
                        }
                    } else if (operator.equals(">")) {
                        if (JsonUtils.compareVersions(sdkVersion, operatorValue) != 1) {
                            return false;
                        }
                    } else if (operator.equals("<")) {
                        if (JsonUtils.compareVersions(sdkVersion, operatorValue) != -1) {
                            return false;
                        }
                    }
                }

                if (name.equals("appid")) {
                    // appid needs an exact match; both sides are lowercased.
                    String appid = AgentSettings.getInstance().getAppId().toLowerCase();
                    if (!appid.equals(operatorValue)) {
                        return false;
                    }
                }
                if (name.equals("deviceid")) {
                    String deviceId = DeviceInfo.getInstance().getDeviceId().toLowerCase();
                    // deviceid, cputype and brand use substring containment, so one operatorValue
                    // can list several accepted values. For example, operatorValue abc,xyz accepts
                    // a device id of xyz, and any text merely containing the device's value also
                    // matches.
                    if (!operatorValue.contains(deviceId)) {
                        return false;
                    }
                }
                if (name.equals("cputype")) {
                    String cpuType = DeviceInfo.getInstance().getCpuInfo().getCpuType().toLowerCase();
                    if (!operatorValue.contains(cpuType)) {
                        return false;
                    }
                }
                if (name.equals("brand")) {
                    String brand = Build.BRAND.toLowerCase();
                    if (!operatorValue.contains(brand)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Merges all records under "udr"/"d" into a single record.
     */
    public static String convertUdrJson(String udrjson) {
        // Merges key by key. wc, dci, dl, s, aar and ti concatenate their objects, while ar, i and
        // aet collect each record's single object. wr, wi, we, ls and vc concatenate nested
        // arrays, and nr does the same but also filters entries. cmt, mt and si take the last
        // record's value, and ci takes the last one present. The whole document comes back as a
        // string, or null on any uncaught JSON error.
        try {
            com.ixreza.json.JSONObject jsonObject = new com.ixreza.json.JSONObject(udrjson);
            com.ixreza.json.JSONObject jsonUdr = jsonObject.getJSONObject("udr");
            com.ixreza.json.JSONArray jsonD = jsonUdr.getJSONArray("d");
            int size = jsonD.length();
            com.ixreza.json.JSONArray jsonUdrD = new com.ixreza.json.JSONArray();

            // Holds the single merged record that replaces all of d.
            com.ixreza.json.JSONObject newJson = new com.ixreza.json.JSONObject();
            long cmt = 0;
            com.ixreza.json.JSONArray wc = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ar = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray wr = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray wi = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray we = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray dci = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray i = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray dl = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray nr = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray s = new com.ixreza.json.JSONArray();
            String si = "";
            com.ixreza.json.JSONObject ci = null;
            com.ixreza.json.JSONArray aar = new com.ixreza.json.JSONArray();
            long mt = 0;
            com.ixreza.json.JSONArray aet = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ti = new com.ixreza.json.JSONArray();
            com.ixreza.json.JSONArray ls = null;
            com.ixreza.json.JSONArray vc = null;
            // When SdkFlags.skipLsAndVc is set, these stay null, and every later use is guarded by
            // the same flag.
            if (!SdkFlags.skipLsAndVc) {
                ls = new com.ixreza.json.JSONArray();
                vc = new com.ixreza.json.JSONArray();
            }

            for (int j = 0; j < size; j++) {
                com.ixreza.json.JSONObject jsonObj_d = jsonD.getJSONObject(j);

                appendArray(jsonObj_d, wc, "wc");

                appendObject(jsonObj_d, ar, "ar");

                // Example: records with wr [[h],[a]] and [[h],[b]] merge to [[h],[a],[b]], because
                // the leading entry of every record after the first is dropped.
                appendNestedArrays(jsonObj_d, wr, "wr", j);

                appendNestedArrays(jsonObj_d, wi, "wi", j);

                appendNestedArrays(jsonObj_d, we, "we", j);

                appendArray(jsonObj_d, dci, "dci");

                appendObject(jsonObj_d, i, "i");

                appendArray(jsonObj_d, dl, "dl");

                // A missing or malformed "nr" list only stops merging that list.
                try {
                    com.ixreza.json.JSONArray nrEntries = jsonObj_d.getJSONArray("nr");
                    for (int k = 0; k < nrEntries.length(); k++) {
                        com.ixreza.json.JSONArray nrEntry = nrEntries.getJSONArray(k);
                        // The leading entry is skipped for records after the first, as in
                        // appendNestedArrays. Later entries from those records are also dropped
                        // when their first string is empty.
                        if (j != 0) {
                            if (k == 0) {
                                continue;
                            } else {
                                String first = nrEntry.getString(0);
                                if (null == first || first == "" || first.length() <= 0) {
                                    continue;
                                }
                            }
                        }
                        nr.put(nrEntry);
                    }
                } catch (Exception e) {

                }

                appendArray(jsonObj_d, s, "s");

                appendArray(jsonObj_d, aar, "aar");

                appendArray(jsonObj_d, ti, "ti");

                if (!SdkFlags.skipLsAndVc) {
                    appendNestedArrays(jsonObj_d, ls, "ls", j);

                    appendNestedArrays(jsonObj_d, vc, "vc", j);
                }

                appendObject(jsonObj_d, aet, "aet");

                // cmt, mt and si are overwritten by each record, so the merged record keeps the
                // last record's values. If any record lacks one of them, getLong or getString
                // throws and the whole method returns null.
                cmt = jsonObj_d.getLong("cmt");
                mt = jsonObj_d.getLong("mt");
                si = jsonObj_d.getString("si");
                // Keep the last "ci" found if this record has none.
                try {
                    ci = jsonObj_d.getJSONObject("ci");
                } catch (Exception e) {

                }
            }
            newJson.put("cmt", cmt);
            newJson.put("wc", wc);

            newJson.put("ar", ar);
            newJson.put("wr", wr);
            newJson.put("wi", wi);
            newJson.put("we", we);
            newJson.put("dci", dci);
            newJson.put("i", i);
            newJson.put("dl", dl);
            newJson.put("nr", nr);
            newJson.put("s", s);
            newJson.put("si", si);
            newJson.put("ci", ci);
            newJson.put("aar", aar);
            newJson.put("mt", mt);
            // Only the first aet object collected is kept, or an empty string if no record had
            // one.
            newJson.put("aet", aet.length() > 0 ? aet.get(0) : "");

            // The ls and vc keys appear only when the flag is off.
            if (!SdkFlags.skipLsAndVc) {
                newJson.put("ls", ls);
                newJson.put("vc", vc);
            }
            newJson.put("ti", ti);

            // d is replaced by a one-element array holding the merged record, and udr is removed
            // and put back, leaving other top-level keys untouched.
            jsonUdr.remove("d");
            jsonUdrD.put(newJson);
            jsonUdr.put("d", jsonUdrD);
            jsonObject.remove("udr");
            jsonObject.put("udr", jsonUdr);
            return jsonObject.toString();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Copies each element of the named array into target. A missing key, or the first element that
     * is not a JSON object, stops the copy silently, and elements appended before it stay.
     */
    private static void appendArray(com.ixreza.json.JSONObject record, com.ixreza.json.JSONArray target, String name) {
        try {
            com.ixreza.json.JSONArray entries = record.getJSONArray(name);
            for (int k = 0; k < entries.length(); k++) {
                target.put(entries.getJSONObject(k));

            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends the record's named object; a missing key or a non-object value appends nothing.
     */
    private static void appendObject(com.ixreza.json.JSONObject record, com.ixreza.json.JSONArray target, String name) {
        try {
            target.put(record.getJSONObject(name));
        } catch (Exception e) {

        }
    }

    /**
     * Appends the nested arrays under name; for every record but the first, the leading entry is skipped.
     */
    private static void appendNestedArrays(com.ixreza.json.JSONObject record, com.ixreza.json.JSONArray target, String name, int index) {
        // A missing key, or the first element that is not an array, ends the copy silently, and
        // entries appended before it stay.
        try {
            com.ixreza.json.JSONArray entries = record.getJSONArray(name);
            for (int i = 0; i < entries.length(); i++) {
                com.ixreza.json.JSONArray entry = entries.getJSONArray(i);
                // index is the record's position in d, so only record 0 contributes its leading
                // entry.
                if (index == 0) {
                    target.put(entry);
                } else {
                    if (i != 0) {
                        target.put(entry);
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
