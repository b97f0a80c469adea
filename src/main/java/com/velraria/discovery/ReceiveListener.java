/*
 * Callback given the sender, command and parameter of forwarded discovery messages.
 */
package com.velraria.discovery;

import com.velraria.discovery.model.Target;

public interface ReceiveListener
{
	public void onReceive(Target address, String cmd, String param);
}
