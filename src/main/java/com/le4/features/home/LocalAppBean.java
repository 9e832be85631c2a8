/*
 * Holds one installed app as read from the device: names, version, icon bytes and whether it is a
 * system app, plus a checked flag that belongs to the uninstall list rather than to the app. The
 * class only stores values, with no logic.
 */
package com.le4.features.home;

/**
 * 本机已安装的应用，由 AppScanTask 扫描得到。
 */
public class LocalAppBean {

    private String apkName;
    private String packageName;
    private String versionName;
    /**
     * An int, unlike the text version codes in the server beans.
     */
    private int versionCode;
    /**
     * 图标的字节数据。
     */
    private byte[] apkIcon;
    private boolean systemApp;
    /**
     * 卸载列表中是否勾选。
     */
    private boolean checked;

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

    /**
     * Returns the stored array itself, so a change by the caller changes this object's icon.
     */
    public byte[] getApkIcon() {
        return apkIcon;
    }

    public void setApkIcon(byte[] apkIcon) {
        this.apkIcon = apkIcon;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
