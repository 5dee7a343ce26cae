/*
 * Stand-in for fisica.FPoly (fisica is not served by any registry): a body whose outline is given
 * vertex by vertex in screen pixels around the body's position; JBox2D collides with its convex
 * hull. Written from this project's callers.
 */
package fisica;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

import processing.core.PApplet;
import processing.core.PGraphics;

public class FPoly extends FBody {
  // in metres
  protected ArrayList<Vec2> m_vertices = new ArrayList<Vec2>();
  protected boolean m_closed = true;

  public void vertex(float x, float y) {
    m_vertices.add(Fisica.screenToWorld(x, y));
  }

  protected Shape getShape() {
    PolygonShape poly = new PolygonShape();
    poly.set(m_vertices.toArray(new Vec2[0]), m_vertices.size());
    return poly;
  }

  public void draw(PGraphics g) {
    preDraw(g);
    g.beginShape();
    for (Vec2 v : m_vertices) {
      Vec2 p = Fisica.worldToScreen(v);
      g.vertex(p.x, p.y);
    }
    g.endShape(m_closed ? PApplet.CLOSE : PApplet.OPEN);
    postDraw(g);
  }
}
