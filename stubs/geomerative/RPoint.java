/*
 * Stand-in for geomerative.RPoint (the geomerative library is not served by any registry):
 * a 2D point or vector. Written from this project's callers.
 */
package geomerative;

public class RPoint {
  public float x;
  public float y;

  public RPoint() {
  }

  public RPoint(double x, double y) {
    this.x = (float) x;
    this.y = (float) y;
  }

  public RPoint(RPoint p) {
    this(p.x, p.y);
  }

  public void add(RPoint p) {
    x += p.x;
    y += p.y;
  }

  public void scale(float s) {
    scale(s, s);
  }

  public void scale(float sx, float sy) {
    x *= sx;
    y *= sy;
  }

  public float norm() {
    return (float) Math.sqrt(x * x + y * y);
  }
}
