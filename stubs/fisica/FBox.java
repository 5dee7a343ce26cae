/*
 * Stand-in for fisica.FBox (fisica is not served by any registry): a rectangular body, its size in
 * screen pixels. Written from this project's callers.
 */
package fisica;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;

import processing.core.PGraphics;

public class FBox extends FBody {
  protected float m_width;
  protected float m_height;

  public FBox(float width, float height) {
    m_width = width;
    m_height = height;
  }

  protected Shape getShape() {
    PolygonShape box = new PolygonShape();
    box.setAsBox(m_width / 2 / Fisica.scale, m_height / 2 / Fisica.scale);
    return box;
  }

  public float getWidth() {
    return m_width;
  }

  public float getHeight() {
    return m_height;
  }

  public void setWidth(float width) {
    m_width = width;
    updateFixture();
  }

  public void setHeight(float height) {
    m_height = height;
    updateFixture();
  }

  public void draw(PGraphics g) {
    preDraw(g);
    g.rect(0, 0, m_width, m_height);
    postDraw(g);
  }
}
