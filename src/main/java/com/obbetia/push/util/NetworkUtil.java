/*
 * Holds process-wide static settings read by the push code and finds the device's network
 * identity. getLocalIpAddress scans the interfaces for the first non-loopback IPv4 address.
 * getMacAddress looks up the interface that owns that address and renders its hardware address as
 * lowercase hex. On failure getLocalIpAddress returns null and getMacAddress returns an empty
 * string.
 */
package com.obbetia.push.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtil {

	public static String version = "101";
	public static long userId = 0;
	public static String deviceName = null;
	public static String deviceModel = null;
	public static String deviceType = null;
	public static String deviceToken = null;
	public static String deviceSerial = null;
	public static String deviceBrand = null;
	public static String secretKey = "abcdefg123456";
	public static String pushPackage = "com.obbetia.tvos.push.skyos";
	public static String connectPrefs = "Connect_info";
	public static String logTag = "Morgan";
	public static boolean enabled = true;

	@SuppressLint("NewApi")
	public static String getMacAddress(Context context) {
		String result = "";
		// Hardware address of the interface holding the local IPv4 address.
		try {

			InetAddress ip = InetAddress.getByName(getLocalIpAddress());
			NetworkInterface iFace = NetworkInterface.getByInetAddress(ip);
			byte[] mac = iFace.getHardwareAddress();
			result = toHexString(mac);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String toHexString(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length);
		String buf;

		for (int i = 0; i < data.length; ++i) {
			// Masking with 0xff maps signed bytes to 0–255, and single digits get a leading zero,
			// so each byte yields two characters with no separator; e.g. {0x0A, (byte)0xF3} gives
			// "0af3".
			buf = Integer.toHexString(0xff & data[i]);

			if (buf.length() == 1)
				sb = sb.append("0").append(buf);
			else
				sb = sb.append(buf);
		}

		return String.valueOf(sb);
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {

				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Addresses are checked in enumeration order, so when there are several IPv4
					// addresses the first one found wins.
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
						if (isIPv4)
							return ip;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(logTag, ex.toString());
		}
		return null;
	}

}
