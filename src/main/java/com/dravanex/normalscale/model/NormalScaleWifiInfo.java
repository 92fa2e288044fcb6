/*
 * Holds the SSID and password to send to a scale, and checks both against byte-length limits.
 */
package com.dravanex.normalscale.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class NormalScaleWifiInfo {

    /**
     * 要配网的wifi名称
     */
    private String ssid;

    /**
     * wifi密码
     */
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 校验wifi参数
     *
     * @return true->符合要求，false->不符合要求
     */
    public boolean checkValid() {
        String wifiName = ssid;
        String wifiPassword = password;
        // An empty or null password is checked as the 8-byte default instead, so it passes; the
        // stored field itself is left unchanged.
        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "12345678";
        }
        if (TextUtils.isEmpty(wifiName)) return false;
        // Lengths count bytes in the default charset, UTF-8 on Android, so an SSID of 11
        // three-byte characters is 33 bytes and fails.
        if (wifiName.getBytes().length > 32) return false;
        // The password must be 8 to 64 bytes inclusive.
        return wifiPassword.getBytes().length >= 8 && wifiPassword.getBytes().length <= 64;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleWifiInfo\": {" +
                "\"ssid\": \"" + ssid + '\"' +
                ", \"password\": \"" + password + '\"' +
                "}" +
                '}';
    }
}
