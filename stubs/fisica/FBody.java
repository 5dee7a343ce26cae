/*
 * Stand-in for fisica.FBody (fisica is not served by any registry): a JBox2D body in screen pixels
 * with its Processing look. Its settings wait in a BodyDef and a FixtureDef until the body is
 * added to a world, and go straight to the JBox2D body after that. Written from this project's
 * callers.
 */
package fisica;

import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;

public abstract class FBody {
  protected FWorld m_world;
  protected Body m_body;
  protected BodyDef m_bodyDef = new BodyDef();
  protected FixtureDef m_fixtureDef = new FixtureDef();
  // in metres: the BodyDef's position until the body is in a world, the body's own after that
  protected Vec2 m_position = m_bodyDef.position;
  protected int m_fillColor = 0xFFFFFFFF;
  protected int m_strokeColor = 0xFF000000;
  protected boolean m_fill = true;
  protected boolean m_stroke = true;
  protected float m_strokeWeight = 1;
  protected boolean m_drawable = true;
  protected boolean m_grabbable = true;

  protected FBody() {
    m_bodyDef.type = BodyType.DYNAMIC;
    m_bodyDef.userData = this;
    m_fixtureDef.density = 1;
  }

  // the shape in metres, around the body's position
  protected abstract Shape getShape();

  public abstract void draw(PGraphics g);

  public void draw(PApplet applet) {
    draw(applet.g);
  }

  void addToWorld(FWorld world) {
    m_world = world;
    m_body = world.m_world.createBody(m_bodyDef);
    m_position = m_body.getPosition();
    updateFixture();
  }

  void removeFromWorld() {
    m_bodyDef.position = m_position = new Vec2(m_position);
    m_world.m_world.destroyBody(m_body);
    m_body = null;
    m_world = null;
  }

  // gives the body in the world a fixture made anew from the shape and the fixture settings
  protected void updateFixture() {
    if (m_body == null) return;
    if (m_body.getFixtureList() != null) m_body.destroyFixture(m_body.getFixtureList());
    m_fixtureDef.shape = getShape();
    m_body.createFixture(m_fixtureDef);
  }

  public void setPosition(float x, float y) {
    m_position.set(Fisica.screenToWorld(x, y));
    if (m_body != null) m_body.setTransform(m_position, m_body.getAngle());
  }

  public float getX() {
    return m_position.x * Fisica.scale;
  }

  public float getY() {
    return m_position.y * Fisica.scale;
  }

  public float getRotation() {
    return m_body != null ? m_body.getAngle() : m_bodyDef.angle;
  }

  public void setVelocity(float vx, float vy) {
    m_bodyDef.linearVelocity = Fisica.screenToWorld(vx, vy);
    if (m_body != null) m_body.setLinearVelocity(m_bodyDef.linearVelocity);
  }

  public float getVelocityX() {
    return (m_body != null ? m_body.getLinearVelocity() : m_bodyDef.linearVelocity).x * Fisica.scale;
  }

  public float getVelocityY() {
    return (m_body != null ? m_body.getLinearVelocity() : m_bodyDef.linearVelocity).y * Fisica.scale;
  }

  public void setAngularVelocity(float w) {
    m_bodyDef.angularVelocity = w;
    if (m_body != null) m_body.setAngularVelocity(w);
  }

  public void setStatic(boolean isStatic) {
    m_bodyDef.type = isStatic ? BodyType.STATIC : BodyType.DYNAMIC;
    if (m_body != null) m_body.setType(m_bodyDef.type);
  }

  public boolean isStatic() {
    return m_bodyDef.type == BodyType.STATIC;
  }

  public void setRotatable(boolean rotatable) {
    m_bodyDef.fixedRotation = !rotatable;
    if (m_body != null) m_body.setFixedRotation(!rotatable);
  }

  public void setDamping(float damping) {
    m_bodyDef.linearDamping = damping;
    if (m_body != null) m_body.setLinearDamping(damping);
  }

  public void setAngularDamping(float damping) {
    m_bodyDef.angularDamping = damping;
    if (m_body != null) m_body.setAngularDamping(damping);
  }

  public void setSensor(boolean sensor) {
    m_fixtureDef.isSensor = sensor;
    updateFixture();
  }

  public void setDensity(float density) {
    m_fixtureDef.density = density;
    updateFixture();
  }

  public void setFriction(float friction) {
    m_fixtureDef.friction = friction;
    updateFixture();
  }

  public void setRestitution(float restitution) {
    m_fixtureDef.restitution = restitution;
    updateFixture();
  }

  // bodies of one negative group never collide, of one positive group always do
  public void setGroupIndex(int index) {
    m_fixtureDef.filter.groupIndex = index;
    updateFixture();
  }

  public int getGroupIndex() {
    return m_fixtureDef.filter.groupIndex;
  }

  public void setDrawable(boolean drawable) {
    m_drawable = drawable;
  }

  // the stand-in has no mouse dragging of bodies; the setting is only kept
  public void setGrabbable(boolean grabbable) {
    m_grabbable = grabbable;
  }

  public void setFill(float gray) {
    setFillColor(Fisica.parent.color(gray));
  }

  public void setFill(float r, float g, float b) {
    setFillColor(Fisica.parent.color(r, g, b));
  }

  public void setFillColor(int color) {
    m_fillColor = color;
    m_fill = true;
  }

  public void setNoFill() {
    m_fill = false;
  }

  public void setStroke(float gray) {
    setStrokeColor(Fisica.parent.color(gray));
  }

  public void setStrokeColor(int color) {
    m_strokeColor = color;
    m_stroke = true;
  }

  public void setNoStroke() {
    m_stroke = false;
  }

  public void setStrokeWeight(float weight) {
    m_strokeWeight = weight;
  }

  // moves and turns g to the body, centres rects and ellipses there, and takes the body's look
  protected void preDraw(PGraphics g) {
    g.pushStyle();
    g.pushMatrix();
    g.translate(getX(), getY());
    g.rotate(getRotation());
    g.rectMode(PConstants.CENTER);
    g.ellipseMode(PConstants.CENTER);
    if (m_fill) g.fill(m_fillColor); else g.noFill();
    if (m_stroke) g.stroke(m_strokeColor); else g.noStroke();
    g.strokeWeight(m_strokeWeight);
  }

  protected void postDraw(PGraphics g) {
    g.popMatrix();
    g.popStyle();
  }
}
