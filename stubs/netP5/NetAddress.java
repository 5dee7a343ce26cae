/*
 * Stand-in for netP5.NetAddress (the network part of the oscP5 library, not served by any
 * registry): a host and a UDP port to send OSC messages to. Written from this project's callers.
 */
package netP5;

import java.net.InetSocketAddress;

public class NetAddress {
  InetSocketAddress address;

  public NetAddress(String host, int port) {
    address = new InetSocketAddress(host, port);
  }

  public InetSocketAddress address() {
    return address;
  }
}
