/*
 * Describes a downloadable app and round-trips it through a comma-joined string.
 * TKSerializeToString writes Name, ApkUrl, IconPath, ApkName and Id in that order, and
 * TKSerializeDecode reads the same five positions back into this instance and returns it.
 */
package com.le4.download.newdownload;

public class TKAppInfo implements TKSerializableObject{
    public String Name;
    public String ApkUrl;
    public String Id;
    public String IconPath;
    public String ApkName;

    public static TKAppInfo createTestApp(String gameName, String iconPath, String apkUrl, String apkName, String id){
        TKAppInfo app = new TKAppInfo();
        app.Name = gameName;
        app.IconPath = iconPath;
        app.ApkUrl = apkUrl;
        app.Id = id;
        app.ApkName = apkName;

        return app;
    }

    @Override
    public String TKSerializeToString() {

        // For example, fields "A", "u", "i", "a", "7" give "A,u,i,a,7"; a null field is written as
        // "null".
        return Name+","+ApkUrl+","+IconPath+","+ApkName+","+Id;
    }

    @Override
    public Object TKSerializeDecode(String s) {
        String[] coms = s.split(",");
        Name = coms[0];
        ApkUrl = coms[1];
        IconPath = coms[2];
        ApkName = coms[3];
        Id = coms[4];

        return this;
    }
}
