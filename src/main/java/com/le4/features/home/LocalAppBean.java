package com.le4.features.home;

/**
 * An app installed on the device, as AppScanTask finds it.
 */
public class LocalAppBean {

    private String apkName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private byte[] apkIcon;
    private boolean systemApp;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public byte[] getApkIcon() {
        return apkIcon;
    }

    public void setApkIcon(byte[] apkIcon) {
        this.apkIcon = apkIcon;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
