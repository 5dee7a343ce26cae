/*
 * Stand-in for oscP5.OscMessage (the oscP5 library is not served by any registry): an OSC 1.0
 * message of float arguments, with its wire form (padded address, ",f..." type tags, big-endian
 * float32). Written from this project's callers.
 */
package oscP5;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OscMessage {
  String address;
  String typetag = "";
  ArrayList<Float> arguments = new ArrayList<Float>();

  public OscMessage(String address) {
    this.address = address;
  }

  public void add(float value) {
    typetag += "f";
    arguments.add(value);
  }

  public String addrPattern() {
    return address;
  }

  public boolean checkTypetag(String typetag) {
    return this.typetag.equals(typetag);
  }

  public Float get(int index) {
    return arguments.get(index);
  }

  byte[] getBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeString(out, address);
    writeString(out, "," + typetag);
    for (float value : arguments) {
      out.write(ByteBuffer.allocate(4).putFloat(value).array(), 0, 4);
    }
    return out.toByteArray();
  }

  static void writeString(ByteArrayOutputStream out, String s) {
    byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
    out.write(bytes, 0, bytes.length);
    // a null terminator, then nulls up to a multiple of four bytes
    for (int i = bytes.length; i < (bytes.length / 4 + 1) * 4; i++) out.write(0);
  }

  // reads a message; arguments after the first that is not a float are left out
  static OscMessage parse(ByteBuffer in) {
    OscMessage message = new OscMessage(readString(in));
    String tags = readString(in);
    for (int i = 1; i < tags.length() && tags.charAt(i) == 'f'; i++) {
      message.arguments.add(in.getFloat());
    }
    message.typetag = tags.substring(1);
    return message;
  }

  static String readString(ByteBuffer in) {
    int start = in.position();
    while (in.get() != 0);
    String s = new String(in.array(), start, in.position() - 1 - start, StandardCharsets.US_ASCII);
    in.position((in.position() + 3) / 4 * 4);
    return s;
  }
}
