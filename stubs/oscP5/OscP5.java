/*
 * Stand-in for oscP5.OscP5 (the oscP5 library is not served by any registry): listens for OSC
 * messages on a UDP port and hands each to the listener's oscEvent(OscMessage) on its own thread;
 * sends messages from the same port. Written from this project's callers.
 */
package oscP5;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;

import netP5.NetAddress;

public class OscP5 implements Runnable {
  Object listener;
  Method oscEvent;
  DatagramSocket socket;
  Thread thread;

  public OscP5(Object listener, int port) {
    try {
      this.listener = listener;
      oscEvent = listener.getClass().getMethod("oscEvent", OscMessage.class);
      socket = new DatagramSocket(port);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    thread = new Thread(this, "OscP5 port " + port);
    thread.setDaemon(true);
    thread.start();
  }

  public void run() {
    byte[] buffer = new byte[65536];
    while (!socket.isClosed()) {
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      try {
        socket.receive(packet);
        oscEvent.invoke(listener, OscMessage.parse(ByteBuffer.wrap(buffer, 0, packet.getLength())));
      } catch (Exception e) {
        // a closed socket ends the loop; a packet that fails is reported and the next one read
        if (!socket.isClosed()) e.printStackTrace();
      }
    }
  }

  public void send(OscMessage message, NetAddress address) {
    byte[] bytes = message.getBytes();
    try {
      socket.send(new DatagramPacket(bytes, bytes.length, address.address()));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  // returns once the port is free again
  public void stop() {
    socket.close();
    try {
      thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
