/*
 * Stand-in for geomerative.RG (the geomerative library is not served by any registry): the
 * library's entry point, with the boolean difference of two shapes. Written from this project's
 * callers.
 */
package geomerative;

import java.awt.geom.Area;

import processing.core.PApplet;

public class RG {
  public static final int ADAPTATIVE = 1;

  // the stand-in draws nothing itself, so it keeps no sketch
  public static void init(PApplet parent) {
  }

  // RShape always flattens curves adaptively, the only polygonizer the project asks for
  public static void setPolygonizer(int polygonizer) {
  }

  public static RShape diff(RShape a, RShape b) {
    Area result = new Area(a.area);
    result.subtract(b.area);
    return new RShape(result);
  }
}
