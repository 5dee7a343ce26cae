/*
 * Stand-in for fisica.FWorld (fisica is not served by any registry): a JBox2D world in screen
 * pixels. After each step it hands every contact that started in it to the sketch's
 * contactStarted(FContact), outside the JBox2D step, so that the handlers may add joints.
 * Written from this project's callers.
 */
package fisica;

import java.util.ArrayList;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;
import org.jbox2d.dynamics.joints.JointDef;

import processing.core.PGraphics;

public class FWorld implements ContactListener {
  public FBox left;
  public FBox right;
  public FBox top;
  public FBox bottom;

  // the earth's gravity, in metres, until setGravity
  World m_world = new World(new Vec2(0, 10));
  ArrayList<FBody> m_bodies = new ArrayList<FBody>();
  ArrayList<FJoint> m_joints = new ArrayList<FJoint>();
  ArrayList<FContact> m_started = new ArrayList<FContact>();

  public FWorld() {
    m_world.setContactListener(this);
    // gravity and joint lengths change from frame to frame: no body may fall asleep
    m_world.setAllowSleep(false);
  }

  // static boxes just outside the window
  public void setEdges() {
    float w = Fisica.parent.width;
    float h = Fisica.parent.height;
    left = addEdge(-10, h / 2, 20, h);
    right = addEdge(w + 10, h / 2, 20, h);
    top = addEdge(w / 2, -10, w, 20);
    bottom = addEdge(w / 2, h + 10, w, 20);
  }

  FBox addEdge(float x, float y, float w, float h) {
    FBox edge = new FBox(w, h);
    edge.setPosition(x, y);
    edge.setStatic(true);
    add(edge);
    return edge;
  }

  public void setEdgesFriction(float friction) {
    for (FBox edge : new FBox[] { left, right, top, bottom }) edge.setFriction(friction);
  }

  public void setEdgesRestitution(float restitution) {
    for (FBox edge : new FBox[] { left, right, top, bottom }) edge.setRestitution(restitution);
  }

  // in pixels per second squared
  public void setGravity(float gx, float gy) {
    m_world.setGravity(Fisica.screenToWorld(gx, gy));
  }

  public void add(FBody body) {
    body.addToWorld(this);
    m_bodies.add(body);
  }

  public void add(FJoint joint) {
    JointDef def = joint.getJointDef();
    def.collideConnected = joint.m_collideConnected;
    joint.m_joint = m_world.createJoint(def);
    m_joints.add(joint);
  }

  public void addJoint(FJoint joint) {
    add(joint);
  }

  // a body leaves with its joints; what is not in the world is left as it is
  public void remove(FBody body) {
    if (!m_bodies.remove(body)) return;
    for (FJoint joint : new ArrayList<FJoint>(m_joints)) {
      if (joint.m_body1 == body || joint.m_body2 == body) remove(joint);
    }
    body.removeFromWorld();
  }

  public void remove(FJoint joint) {
    if (!m_joints.remove(joint)) return;
    m_world.destroyJoint(joint.m_joint);
    joint.m_joint = null;
  }

  public void clear() {
    for (FBody body : new ArrayList<FBody>(m_bodies)) remove(body);
  }

  public ArrayList getBodies() {
    return new ArrayList<FBody>(m_bodies);
  }

  public void step(float dt) {
    m_world.step(dt, 8, 3);
    ArrayList<FContact> started = m_started;
    m_started = new ArrayList<FContact>();
    for (FContact contact : started) Fisica.contactStarted(contact);
  }

  public void draw() {
    draw(Fisica.parent.g);
  }

  public void draw(PGraphics g) {
    for (FBody body : m_bodies) if (body.m_drawable) body.draw(g);
    for (FJoint joint : m_joints) if (joint.m_drawable) joint.draw(g);
  }

  public void beginContact(Contact contact) {
    m_started.add(new FContact((FBody) contact.getFixtureA().getBody().getUserData(),
                               (FBody) contact.getFixtureB().getBody().getUserData()));
  }

  public void endContact(Contact contact) {
  }

  public void preSolve(Contact contact, Manifold oldManifold) {
  }

  public void postSolve(Contact contact, ContactImpulse impulse) {
  }
}
