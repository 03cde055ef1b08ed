/*
 * Collects the fields UpgradeChecker sends in an update check. It also builds e_model, the Base64
 * text of the RSA-encrypted {"deviceId":...} JSON. os is always "android" and has no setter. Other
 * fields come from the caller, and eModel is set only by generateEModel.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check.model;

import android.text.TextUtils;
import android.util.Base64;

import com.telravo.base.log.OcftLogger;
import com.telravo.rapairedoutside.sdk.upgrade.check.RsaEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateConfig {

    private static final String TAG = "CheckUpdateConfig";
    private String os = "android";

    private String eVersion;
    private String eModel;

    /**
     * Labels the encrypted fields with the same snake_case names used in the request JSON.
     */
    @Override
    public String toString() {
        return "CheckUpdateConfig{" +
                "e_version='" + eVersion + '\'' +
                ", e_model='" + eModel + '\'' +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }

    private String appId;
    private String appVersion;
    private String osVersion;

    public void setEVersion(String eVersion) {
        this.eVersion = eVersion;
    }

    public String getEVersion() {
        return this.eVersion;
    }

    // encrypt the jsonObject: {"deviceId":"DeviceId"}
    public String generateEModel(String deviceId, String cmsRsaKey) {
        // Empty input returns "" but leaves eModel untouched, so getEModel still returns null on a
        // fresh instance.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(cmsRsaKey)) {
            OcftLogger.verbose("error: deviceId or cms can not be null.");
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // getBytes uses the platform default charset, and the result holds one ciphertext
            // block per 117 input bytes.
            byte[] encryptData = RsaEncryptor.encryptByPublicKey(jsonObject.toString().getBytes(), cmsRsaKey);
            // print string result
            OcftLogger.verbose("before base64 data = " + new String(encryptData) + ", length = " + encryptData.length);

            // Base64.DEFAULT wraps lines and ends with a newline, and that text goes into the
            // request JSON as is.
            eModel = new String(Base64.encode(encryptData, Base64.DEFAULT), "utf-8");
            OcftLogger.verbose("generateEModel deviceId = " + jsonObject.toString()
                    + ", cmsRsaKey = " + cmsRsaKey
                    + ", e_model = " + eModel + ", length = " + eModel.length());
        } catch (Exception e) {
            // On any encryption failure eModel keeps its previous value, which is null on a fresh
            // instance.
            e.printStackTrace();
        }
        return eModel;

    }

    public String getEModel() {
        return this.eModel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
