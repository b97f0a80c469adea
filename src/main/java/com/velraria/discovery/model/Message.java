package com.velraria.discovery.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * One datagram from a phone: the UTF-8 JSON {"type","cmd","param"}. An object param is kept as
 * its JSON text.
 */
public class Message
{
	private JSONObject json;

	public Message(byte[] data, int length)
	{
		try
		{
			json = new JSONObject(new String(data, 0, length, Charset.forName("UTF-8")));
		}
		catch (JSONException e)
		{
			json = null;
		}
	}

	public boolean isValid()
	{
		return json != null && json.has("type") && json.has("cmd");
	}

	public String getType()
	{
		return json.optString("type");
	}

	public String getCmd()
	{
		return json.optString("cmd");
	}

	public String getParam()
	{
		return json.optString("param");
	}

	@Override
	public String toString()
	{
		return String.valueOf(json);
	}
}
