/*
 * Starts the discovery service on construction and passes listener registration and outgoing
 * broadcasts straight to it.
 */
package com.velraria.discovery.core;

import com.velraria.discovery.ReceiveListener;

public class DeviceClient
{
	ServiceCore core;

	public DeviceClient(String deviceName)
	{
		Logger.infoWithTag("janedoe", "DE start");
		// Set before starting, so the replies the service sends carry this name.
		MessageFactory.deviceName = deviceName;
		core = ServiceCore.create().start();
	}

	public void setListener(ReceiveListener listener)
	{
		core.setListener(listener);
	}

	public void send(String msg)
	{
		core.broadcast(msg);
	}
}
