/*
 * Stand-in for geomerative.RShape (the geomerative library is not served by any registry):
 * a shape made of closed paths, kept as a java.awt.geom.Area. Written from this project's callers.
 */
package geomerative;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.Shape;
import java.util.ArrayList;

public class RShape {
  Area area;

  RShape(Shape shape) {
    area = new Area(shape);
  }

  public static RShape createRectangle(float x, float y, float w, float h) {
    return new RShape(new Rectangle2D.Float(x, y, w, h));
  }

  public void translate(float x, float y) {
    area.transform(AffineTransform.getTranslateInstance(x, y));
  }

  // rotates around the origin
  public void rotate(float angle) {
    area.transform(AffineTransform.getRotateInstance(angle));
  }

  // the points of each closed path, curves flattened; null for an empty shape
  public RPoint[][] getPointsInPaths() {
    ArrayList<RPoint[]> paths = new ArrayList<RPoint[]>();
    ArrayList<RPoint> path = new ArrayList<RPoint>();
    float[] c = new float[6];
    for (PathIterator it = area.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      if (type == PathIterator.SEG_CLOSE) {
        paths.add(path.toArray(new RPoint[0]));
        path = new ArrayList<RPoint>();
      } else {
        path.add(new RPoint(c[0], c[1]));
      }
    }
    return paths.isEmpty() ? null : paths.toArray(new RPoint[0][]);
  }
}
