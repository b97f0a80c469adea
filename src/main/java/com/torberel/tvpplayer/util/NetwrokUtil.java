/*
 * Reports the device's network state: whether the active network is connected, and a NetInfoBean
 * holding an IP, a display name and the network type. getNetInfoBean first fills the IP and host
 * name by scanning wlan and eth interfaces. It then overwrites the name with the Wi-Fi SSID or a
 * fixed wired label, depending on the active network's type. int2ip turns a packed IPv4 int into
 * dotted text.
 */
package com.torberel.tvpplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torberel.tvpplayer.app.home.bean.NetInfoBean;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetwrokUtil {

	/**
	 * False when there is no active network, otherwise the active network's connected state.
	 */
	public static boolean isNetworkConnected(Context cxt) {
		NetworkInfo netInfo = getNetworkInfo(cxt);
		boolean conn = netInfo != null && netInfo.isConnected();
		LogUtil.d(":" + conn);
		return conn;
	}

	public static NetInfoBean getNetInfoBean(Context cxt) {
		NetworkInfo netInfo = getNetworkInfo(cxt);
		NetInfoBean ni = getLocalNetInfoBean();
		int type = netInfo.getType();
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			WifiManager wifiManager= (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info = wifiManager.getConnectionInfo();  
	        if (info != null) {  
	            String wifiSSID = info.getSSID();  
	            if(wifiSSID!=null){
	            	// Quotes are removed because getSSID can return the network name wrapped in
	            	// double quotes.
	            	wifiSSID = wifiSSID.replace("\"", "");  
		            ni.setName(wifiSSID);  
	            }
	        }  
			break;
		case ConnectivityManager.TYPE_ETHERNET:
			// A fixed Chinese label meaning wired connection replaces the host name for Ethernet.
			ni.setName("有线连接");
			break;
		// Other types keep the host name found by the interface scan.
		default:
		}
		ni.setNetworkType(type);
		return ni;
	}

	public static NetworkInfo getNetworkInfo(Context cxt) {
		ConnectivityManager connMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo();
	}
	
	public static NetInfoBean getLocalNetInfoBean() {
		
		String ip = null; 
		NetInfoBean nb = new NetInfoBean();
		try {    
	        // Every non-loopback address on an interface whose name contains wlan or eth
	        // overwrites ip and name, so the last match in enumeration order wins, whether IPv4 or
	        // IPv6.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();    
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {    
	        	    InetAddress inetAddress = enumIpAddr.nextElement();    
	                if (!inetAddress.isLoopbackAddress() && isWlanOrEth(intf.getName())) {
	                	ip = inetAddress.getHostAddress();
	                	String name = inetAddress.getHostName();
	                	nb.setIp(ip);
	                	nb.setName(name);
	                }    
	            }    
	        }    
	    } catch (SocketException ex) {    
	        // On a socket failure both fields get a Chinese failure text; any other Throwable is
	        // swallowed and the bean keeps whatever was set so far.
	        ex.printStackTrace();   
	        nb.setName("获取失败");
	        nb.setIp("获取失败");
	        
	    } catch (Throwable ex) {
	    }

		return nb;
	}
	
	private static boolean isWlanOrEth(String name){
		// Substring test, so wlan0, eth0 or any name containing either text matches.
		return name.contains("wlan") || name.contains("eth");
	}
	
	/**
	 * The lowest byte becomes the first octet, e.g. 0x0101A8C0 gives 192.168.1.1.
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
