/*
 * Listens for multicast datagrams on port 1979 in a fixed group, on one background thread, and
 * dispatches each valid message by its type. Search requests get this device's description;
 * connect requests get an acceptance reply and the sender is added to the target registry;
 * keep-alives refresh the sender's count and are echoed back; any other type goes to the listener.
 * broadcast sends text to every registered target through the same socket.
 */
package com.velraria.discovery.core;

import com.velraria.discovery.ReceiveListener;
import com.velraria.discovery.model.Message;
import com.velraria.discovery.model.Target;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class ServiceCore implements Runnable
{
	MulticastSocket socket;
	TargetRegistry targets;

	ReceiveListener listener;

	private ServiceCore()
	{
		try
		{
			// If the socket can't be created, it stays null and run() logs this and returns.
			socket = new MulticastSocket(1979);
			socket.joinGroup(InetAddress.getByName("239.253.0.1"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		targets = new TargetRegistry();
	}

	public static ServiceCore create()
	{
		return new ServiceCore();
	}

	public ServiceCore start()
	{
		Thread t = new Thread(this, "DEServiceCore");
		t.start();
		return this;
	}

	@Override
	public void run()
	{
		if (socket == null)
		{
			Logger.info("no socket on port 1979, discovery does not run");
			return;
		}
		while (true)
		{
			// A fresh buffer on each pass keeps one packet's bytes separate from the next;
			// datagrams longer than 1024 bytes are cut to fit.
			byte[] buffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(packet);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			Message msg = new Message(packet.getData(), packet.getLength());
			if (!msg.isValid())
				continue;

			// A new Target per packet only carries an address and port; registry lookups match it
			// by its host_port key, not by identity.
			Target address = new Target(packet.getAddress(), packet.getPort());
			if ("search".equals(msg.getType()))
			{
				Logger.debug("<<< " + msg.toString());
				handleSearch(address, msg);
			}
			else if ("alive".equals(msg.getType()))
			{
				// Only keep-alives skip the debug log.
				handleAlive(address, msg);
			}
			else if ("connect".equals(msg.getType()))
			{
				Logger.debug("<<< " + msg.toString());
				handleConnect(address, msg);
			}
			else
			{
				Logger.debug("<<< " + msg.toString());
				handleCommand(address, msg);
			}
		}
	}

	private void handleSearch(Target address, Message msg)
	{
		// answer a search with this device's description
		if ("FINDSP".equals(msg.getCmd()))
		{
			// send msg back
			InetAddress inetAddress = address.getAddress();
			String ip = address.getHostAddress();
			int port = address.getPort();

			try
			{
				String result = MessageFactory.buildSearchMessage();
				Logger.debug(">>> " + result + "\n------send to " + ip + ":" + port);
				byte[] data = result.getBytes();
				// The reply is unicast to the sender's address and port, not sent to the group.
				socket.send(new DatagramPacket(data, data.length, inetAddress, port));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void handleAlive(Target address, Message msg)
	{
		// if alive, then keep the session
		if ("aliveCheck".equals(msg.getCmd()))
		{
			// count the keep-alive
			targets.feed(address);
			// send alive message
			sendBytes(address, MessageFactory.buildAliveMessage());
		}
	}

	private void handleConnect(Target address, Message msg)
	{
		// if connect, then add to device list
		if ("CONNECTSP".equals(msg.getCmd()))
		{
			// Adding replaces any entry with the same key, so reconnecting resets the alive count
			// to its starting value.
			sendBytes(address, MessageFactory.buildConnectMessage());
			targets.add(address);
		}
		else if ("DISCONNECTSP".equals(msg.getCmd()))
		{
			targets.remove(address);
		}
	}

	private void handleCommand(Target address, Message msg)
	{
		if ("command".equals(msg.getType()))
		{

		}
		else if ("info".equals(msg.getType()))
		{

		}

		// Every message that isn't search, alive or connect reaches here, whatever its type.
		if (listener != null)
		{
			listener.onReceive(address, msg.getCmd(), msg.getParam());
		}
	}

	public void sendBytes(Target address, byte[] buffer)
	{
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address.getAddress(), address.getPort());

		try
		{
			socket.send(packet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void sendText(Target address, String value)
	{
		sendBytes(address, value.getBytes());
	}

	public void broadcast(String msg)
	{
		// The values come from a concurrent map, so iteration tolerates the cleanup timer removing
		// entries at the same time.
		for (Target target : targets.getTargets())
		{
			sendText(target, msg);
		}
	}

	public void setListener(ReceiveListener listener)
	{
		this.listener = listener;
	}
}
