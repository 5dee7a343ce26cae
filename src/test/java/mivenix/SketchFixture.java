package mivenix;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

/*
 * A sketch that is not started: a Mivenix with an offscreen picture of its own, and its
 * DataReceiver listening for OSC on port 9000 as in the program.
 */
public abstract class SketchFixture {
	protected Mivenix p;
	protected DataReceiver dr;
	
	@Before
	public void openSketch() {
		p = new Mivenix();
		// 400 by 300, the size the tests' coordinates assume.
		offscreen(p, 400, 300);
		p.g.background(0);
		dr = new DataReceiver(p);
		p.dr = dr;
	}
	
	// gives a sketch that is not started a picture of its own to draw on
	public static void offscreen(PApplet p, int width, int height) {
		p.width = width;
		p.height = height;
		p.g = new PGraphicsJava2D();
		p.g.setParent(p);
		// Not primary, so the graphics draws offscreen only.
		p.g.setPrimary(false);
		p.g.setSize(width, height);
		p.g.beginDraw();
	}
	
	@After
	public void closeSketch() {
		// Frees port 9000 for the next test.
		dr.quit();
	}
	
	// an OSC 1.0 packet of float arguments, as a pattern-DSP program sends it
	static byte[] osc(String address, String typetag, float... values) {
		ByteBuffer b = ByteBuffer.allocate(1024);
		for (String s : new String[] { address, "," + typetag }) {
			b.put(s.getBytes());
			// OSC strings end in at least one zero byte and pad to a multiple of four. "/barks" (6
			// chars) gets 2 zeros, and an 8-char string gets 4.
			b.put(new byte[4 - s.length() % 4]);
		}
		// ByteBuffer writes big-endian, as OSC requires.
		for (float v : values) b.putFloat(v);
		return Arrays.copyOf(b.array(), b.position());
	}
	
	// sends the packets to port 9000 of this machine and waits until the receiver has read them
	void sendOsc(byte[]... packets) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		for (byte[] packet : packets) {
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 9000));
		}
		socket.close();
		// Gives the receiver's thread time to read the packets.
		Thread.sleep(300);
	}
	
	// the same spectrum in all 25 bands, received as one /barks message
	void barks(float value) {
		float[] v = new float[25];
		Arrays.fill(v, value);
		dr.receive(message("/barks", v));
	}
	
	static oscP5.OscMessage message(String address, float... values) {
		oscP5.OscMessage m = new oscP5.OscMessage(address);
		for (float v : values) m.add(v);
		return m;
	}
	
	// a hit in every band: a rise and a fall
	void hit() {
		// Two quiet steps, then a rise to 1 and a fall back to 0.
		barks(0);
		barks(0);
		barks(1);
		barks(0);
	}
	
	public static int pixel(PApplet p, int x, int y) {
		p.g.loadPixels();
		// Pixels are row-major: index y * width + x.
		return p.g.pixels[y * p.width + x];
	}
	
	int pixel(int x, int y) {
		return pixel(p, x, y);
	}
	
	// how many pixels are not black
	int drawn() {
		p.g.loadPixels();
		int drawn = 0;
		for (int c : p.g.pixels) if (c != 0xFF000000) drawn++;
		return drawn;
	}
}
