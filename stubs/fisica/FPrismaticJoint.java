/*
 * Stand-in for fisica.FPrismaticJoint (fisica is not served by any registry): lets the second body
 * slide along an axis through an anchor of the first, without turning. Written from this
 * project's callers.
 */
package fisica;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.JointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;

public class FPrismaticJoint extends FJoint {
  // the anchor in screen pixels
  protected Vec2 m_anchor = new Vec2();
  protected Vec2 m_axis = new Vec2(1, 0);

  public FPrismaticJoint(FBody body1, FBody body2) {
    super(body1, body2);
  }

  protected JointDef getJointDef() {
    PrismaticJointDef def = new PrismaticJointDef();
    def.initialize(m_body1.m_body, m_body2.m_body, Fisica.screenToWorld(m_anchor.x, m_anchor.y), m_axis);
    return def;
  }

  public void setAnchor(float x, float y) {
    m_anchor.set(x, y);
  }

  public void setAxis(float x, float y) {
    m_axis.set(x, y);
    m_axis.normalize();
  }
}
