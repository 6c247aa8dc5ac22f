// Stand-in for the oscP5 library, made for this project: only what PCO calls. The OSC wire
// format and UDP are left to JavaOSC.
package oscP5;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacketEvent;
import com.illposed.osc.OSCPacketListener;
import com.illposed.osc.OSCSerializeException;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortOut;

import netP5.NetAddress;

/*
 * listens for OSC on a UDP port and hands each message to the parent's oscEvent(OscMessage).
 * sends messages to a NetAddress.
 */
public class OscP5 {

	final Object parent;
	final Method oscEvent;
	final OSCPortIn portIn;
	final Map<SocketAddress, OSCPortOut> portsOut = new HashMap<SocketAddress, OSCPortOut>();

	public OscP5(Object parent, int port) {
		this.parent = parent;
		try {
			oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
			portIn = new OSCPortIn(port);
		} catch (NoSuchMethodException | IOException e) {
			throw new IllegalStateException("OscP5 cannot listen on port " + port, e);
		}
		portIn.addPacketListener(new OSCPacketListener() {
			public void handlePacket(OSCPacketEvent event) {
				if (event.getPacket() instanceof OSCMessage) {
					OSCMessage received = (OSCMessage) event.getPacket();
					invokeOscEvent(new OscMessage(received.getAddress(), received.getArguments()));
				}
			}

			public void handleBadData(OSCBadDataEvent event) {
			}
		});
		portIn.startListening();
	}

	void invokeOscEvent(OscMessage msg) {
		try {
			oscEvent.invoke(parent, msg);
		} catch (IllegalAccessException | InvocationTargetException e) {
			// an error in the sketch's handler does not stop the listening
			System.err.println("OscP5: oscEvent failed for " + msg.addrPattern() + ": " + e.getCause());
		}
	}

	public synchronized void send(OscMessage msg, NetAddress remote) {
		try {
			OSCPortOut portOut = portsOut.get(remote.socketAddress());
			if (portOut == null) {
				portOut = new OSCPortOut(remote.socketAddress());
				portsOut.put(remote.socketAddress(), portOut);
			}
			portOut.send(new OSCMessage(msg.address, msg.arguments));
		} catch (PortUnreachableException e) {
			// nobody listens there yet, the message is lost as UDP loses it
		} catch (IOException | OSCSerializeException e) {
			System.err.println("OscP5: cannot send " + msg.addrPattern() + ": " + e);
		}
	}
}
