/*
 * Stand-in for fisica.FDistanceJoint (fisica is not served by any registry): keeps two anchor
 * points of two bodies at a length in screen pixels, rigidly or as a spring. Written from this
 * project's callers.
 */
package fisica;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJoint;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.JointDef;

import processing.core.PApplet;

public class FDistanceJoint extends FJoint {
  // in pixels; the anchors relative to each body's position and rotation
  protected float m_length;
  protected Vec2 m_anchor1 = new Vec2();
  protected Vec2 m_anchor2 = new Vec2();
  // 0 is rigid
  protected float m_frequency = 0;
  protected float m_damping = 0;

  public FDistanceJoint(FBody body1, FBody body2) {
    super(body1, body2);
    calculateLength();
  }

  protected JointDef getJointDef() {
    DistanceJointDef def = new DistanceJointDef();
    def.bodyA = m_body1.m_body;
    def.bodyB = m_body2.m_body;
    def.localAnchorA.set(Fisica.screenToWorld(m_anchor1.x, m_anchor1.y));
    def.localAnchorB.set(Fisica.screenToWorld(m_anchor2.x, m_anchor2.y));
    def.length = m_length / Fisica.scale;
    def.frequencyHz = m_frequency;
    def.dampingRatio = m_damping;
    return def;
  }

  public void setAnchor1(float x, float y) {
    m_anchor1.set(x, y);
  }

  public void setAnchor2(float x, float y) {
    m_anchor2.set(x, y);
  }

  // the length becomes the distance between the two anchors where the bodies stand now
  public void calculateLength() {
    Vec2 a1 = anchorOnScreen(m_body1, m_anchor1);
    Vec2 a2 = anchorOnScreen(m_body2, m_anchor2);
    m_length = PApplet.dist(a1.x, a1.y, a2.x, a2.y);
  }

  Vec2 anchorOnScreen(FBody body, Vec2 anchor) {
    float c = PApplet.cos(body.getRotation());
    float s = PApplet.sin(body.getRotation());
    return new Vec2(body.getX() + c * anchor.x - s * anchor.y, body.getY() + s * anchor.x + c * anchor.y);
  }

  public void setLength(float length) {
    m_length = length;
    if (m_joint != null) ((DistanceJoint) m_joint).setLength(length / Fisica.scale);
  }

  public void setFrequency(float frequency) {
    m_frequency = frequency;
    if (m_joint != null) ((DistanceJoint) m_joint).setFrequency(frequency);
  }

  public void setDamping(float damping) {
    m_damping = damping;
    if (m_joint != null) ((DistanceJoint) m_joint).setDampingRatio(damping);
  }
}
