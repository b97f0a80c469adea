/*
 * Builds the JSON datagrams that the service core sends back: a search reply describing this
 * device, a connect acceptance and a keep-alive echo.
 */
package com.velraria.discovery.core;

import org.json.JSONException;
import org.json.JSONObject;

class MessageFactory
{
	/**
	 * Static and shared by all three builders; DeviceClient overwrites it before the service
	 * starts.
	 */
	static public String deviceName = "JaneDoe";

	static public String buildSearchMessage()
	{
		String desc = "";
		try
		{

			JSONObject obj = new JSONObject();
			JSONObject p = new JSONObject();
			p.put("deviceType", "TVPiTV");
			p.put("name", deviceName);
			p.put("servicesName", "ServerService");
			p.put("version", "1.0");

			obj.put("type", "search");
			obj.put("cmd", "FINDSP");
			// param holds the inner object as a JSON string rather than a nested object, so a
			// reader has to parse twice.
			obj.put("param", p.toString());

			desc = obj.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If building fails, the empty string is returned.
		return desc;
	}

	static public byte[] buildConnectMessage()
	{
		String desc = "";
		try
		{
			JSONObject obj = new JSONObject();
			JSONObject p = new JSONObject();
			p.put("name", deviceName);
			p.put("response", "accepted");

			obj.put("type", "connect");
			obj.put("cmd", "CONNECTSP");
			obj.put("param", p.toString());

			desc = obj.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// getBytes uses the platform default charset.
		return desc.getBytes();
	}

	public static byte[] buildAliveMessage()
	{
		String desc = "";
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("type", "alive");
			obj.put("cmd", "aliveCheck");
			obj.put("param", "");

			desc = obj.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return desc.getBytes();
	}
}
