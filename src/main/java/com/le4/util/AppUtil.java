/*
 * One eagerly created instance serves the session accessors, which read "userid" and "session"
 * from PreferencesUtils. Static methods report the device id, model and IPv4 address. Instance
 * methods hash text with MD5, format second-based time stamps as dates, and convert drawables to
 * PNG bytes and back.
 */
package com.le4.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.le4.application.LeMarketApplication;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The user's session and the device's identity, and small conversions.
 */
public class AppUtil {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppUtil INSTANCE = new AppUtil();

    public static AppUtil getInstance() {
        return INSTANCE;
    }

    /** The user id that registration or login stored; null before either. */
    public String getUserId() {
        return PreferencesUtils.getString(LeMarketApplication.getAppContext(), "userid");
    }

    /** The session that registration or login stored; null before either. */
    public String getSession() {
        return PreferencesUtils.getString(LeMarketApplication.getAppContext(), "session");
    }

    /** The device id, or "" when the phone state may not be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = manager.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The device's own IPv4 address, or "" without a network. */
    public static String getNetIp() {
        try {
            // Interfaces are walked in the order the system enumerates them, and the first match
            // wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 addresses are skipped along with loopback.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned, so -1 prints as "ff" rather than "ffffffff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always available on the Java platform, so the checked exceptions
            // are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** A time stamp in seconds, as the server sends it, shown as a date. */
    public String TimeStamp2Date(String timestamp) {
        // Seconds are multiplied by 1000 to get milliseconds, and the date is formatted in the
        // default time zone. Non-numeric text throws NumberFormatException.
        long seconds = Long.parseLong(timestamp);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public byte[] drawableToByte(Drawable drawable) {
        // Drawables such as plain colours report an intrinsic size of -1, and createBitmap rejects
        // sizes below 1, so such drawables are drawn into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public Drawable byteToDrawable(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(LeMarketApplication.getAppContext().getResources(), bitmap);
    }
}
