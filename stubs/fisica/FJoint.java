/*
 * Stand-in for fisica.FJoint (fisica is not served by any registry): a JBox2D joint between two
 * bodies, drawn as a line between them. Written from this project's callers.
 */
package fisica;

import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointDef;

import processing.core.PGraphics;

public abstract class FJoint {
  protected FBody m_body1;
  protected FBody m_body2;
  protected Joint m_joint;
  protected boolean m_collideConnected = false;
  protected boolean m_drawable = true;
  protected int m_strokeColor = 0xFF000000;

  protected FJoint(FBody body1, FBody body2) {
    m_body1 = body1;
    m_body2 = body2;
  }

  // both bodies must be in the world already
  protected abstract JointDef getJointDef();

  public void setCollideConnected(boolean collide) {
    m_collideConnected = collide;
  }

  public void setDrawable(boolean drawable) {
    m_drawable = drawable;
  }

  public void setStroke(float gray) {
    m_strokeColor = Fisica.parent.color(gray);
  }

  public void setStrokeColor(int color) {
    m_strokeColor = color;
  }

  public void draw(PGraphics g) {
    g.pushStyle();
    g.stroke(m_strokeColor);
    g.line(m_body1.getX(), m_body1.getY(), m_body2.getX(), m_body2.getY());
    g.popStyle();
  }
}
