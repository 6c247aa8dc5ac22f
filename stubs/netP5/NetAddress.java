// Stand-in for the oscP5/netP5 library, made for this project: only what PCO calls.
package netP5;

import java.net.InetSocketAddress;

/*
 * where OSC messages are sent to: a host and a UDP port
 */
public class NetAddress {

	final InetSocketAddress socketAddress;

	public NetAddress(String host, int port) {
		socketAddress = new InetSocketAddress(host, port);
	}

	public InetSocketAddress socketAddress() {
		return socketAddress;
	}
}
