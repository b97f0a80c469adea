/*
 * Identifies a peer by address and port, with a string key for map lookups and an alive counter
 * that the registry raises on keep-alives and resets at each sweep.
 */
package com.velraria.discovery.model;

import java.net.InetAddress;

public class Target
{
	InetAddress address;
	int port;
	String hostAddress;

	private int aliveCount;
	private String key;

	public Target(InetAddress address, int port)
	{
		aliveCount = 10;
		this.address = address;
		this.hostAddress = address.getHostAddress();
		this.port = port;

		this.key = buildKey(hostAddress, port);
	}

	private static String buildKey(String address, int port)
	{
		return address + "_" + port;
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public int getPort()
	{
		return port;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	@Override
	public String toString()
	{
		return hostAddress + ":" + port;
	}

	/**
	 * Synchronized because the receive thread increments the count while the cleanup timer reads
	 * and resets it.
	 */
	public synchronized int getAliveCount()
	{
		return aliveCount;
	}

	public synchronized void incrementAliveCount()
	{
		aliveCount += 1;
	}
	
	public synchronized void resetAliveCount()
	{
		aliveCount = 0;
	}

	public String getKey()
	{
		return key;
	}

}
