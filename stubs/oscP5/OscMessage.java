// Stand-in for the oscP5 library, made for this project: only what PCO calls.
package oscP5;

import java.util.ArrayList;
import java.util.List;

/*
 * an OSC message: an address such as "/PCO/AddANewBall" and its arguments
 */
public class OscMessage {

	final String address;
	final List<Object> arguments;

	public OscMessage(String address) {
		this(address, new ArrayList<Object>());
	}

	OscMessage(String address, List<Object> arguments) {
		this.address = address;
		this.arguments = new ArrayList<Object>(arguments);
	}

	public void add(float value) {
		arguments.add(value);
	}

	public String addrPattern() {
		return address;
	}

	// the argument at that index, read as a number: get(0).floatValue()
	public Number get(int index) {
		return (Number) arguments.get(index);
	}
}
