/*
 * Stand-in for fisica.FCircle (fisica is not served by any registry): a round body, its diameter
 * in screen pixels. Written from this project's callers.
 */
package fisica;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.Shape;

import processing.core.PGraphics;

public class FCircle extends FBody {
  protected float m_size;

  public FCircle(float size) {
    m_size = size;
  }

  protected Shape getShape() {
    CircleShape circle = new CircleShape();
    circle.m_radius = m_size / 2 / Fisica.scale;
    return circle;
  }

  public float getSize() {
    return m_size;
  }

  public void draw(PGraphics g) {
    preDraw(g);
    g.ellipse(0, 0, m_size, m_size);
    postDraw(g);
  }
}
