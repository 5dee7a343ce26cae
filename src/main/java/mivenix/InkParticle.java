/*
 * Models a single ink stroke. update moves the position by the velocity, then rebuilds the
 * velocity from random inertia, a noise-driven wind and per-position noise turbulence, and
 * recomputes opacity. The wind depends only on t and coeffTime, so it is the same for all
 * particles at the same step. draw strokes a line from the previous to the current position in
 * fgColor at that opacity, so update must run before draw each frame. Once a life-limited particle
 * has travelled past maxLifeLength, both methods do nothing.
 */
package mivenix;

import geomerative.RPoint;

import processing.core.PApplet;
import processing.core.PGraphics;

class InkParticle extends Particle {
  public float lifeLength = 0; // Distance travelled so far.
  public float maxLifeLength = 0; // The maximum distance before the particle stops.
  public boolean hasMaxLifeLength = false; // If true use maxLifeLength.
  /**
   * Step counter advanced by update; multiplied by coeffTime, it is the time axis of the noise
   * field.
   */
  public float t = 0;
  /**
   * Added to t only for the turbulence lookup, so particles with different offsets sample
   * different parts of the flow.
   */
  public float timeOffset = 0; 
  public float coeffTime = 0.01f;
  public float coeffTurbulenceX = 0.04f;
  public float coeffTurbulenceY = 0.19f;
  public float coeffWindX = -1.0f;
  public float coeffWindY = -1.0f;
  public float windForce = 1.0f;
  public float minInertia = 0.3f, maxInertia = 0.7f; // how much the particle continues on same direction
  public float opacity = 0;
  public int fgColor;  // stroke color of this particle

  PApplet parent;

  /**
   * Life-limited form: the particle stops once its travelled distance exceeds maxLifeLength.
   */
  public InkParticle(PApplet p, RPoint pos, RPoint vel, float maxLifeLength) {
    parent = p;
    this.pos = new RPoint(pos);
    this.lastpos = new RPoint(pos);
    this.vel = new RPoint(vel);
    this.maxLifeLength = maxLifeLength;
    this.hasMaxLifeLength = true;
    fgColor = parent.color(255);
  }


  /**
   * Unlimited form. fgColor keeps Java's default of 0 until the caller sets it.
   */
  public InkParticle(PApplet p, RPoint pos, RPoint vel) {
    parent = p;
    this.pos = new RPoint(pos);
    this.lastpos = new RPoint(pos);
    this.vel = new RPoint(vel);
  }


  public void setMaxLifeLength(float num) {
    maxLifeLength = num;
  }


  public void setHasMaxLifeLength(boolean flag) {
    hasMaxLifeLength = flag;
  }


  public void setWindXCoefficient(float coeff) {
    coeffWindX = coeff;
  }


  public void setWindYCoefficient(float coeff) {
    coeffWindY = coeff;
  }


  public void setTurbulenceXCoefficient(float coeff) {
    coeffTurbulenceX = coeff;
  }


  public void setTurbulenceYCoefficient(float coeff) {
    coeffTurbulenceY = coeff;
  }
  

  public void setWindForce(float windForce) {
    this.windForce = windForce;
  }


  public void update () {
    t += 1.0;

    // Increment life by the current velocity vector magnitude.
    lifeLength += vel.norm();

    // lifeLength grows before this test, so on the frame that crosses the limit the particle
    // neither moves nor recomputes opacity, and draw skips it too.
    if (hasMaxLifeLength && lifeLength > maxLifeLength)
      return;

    // The old position is copied rather than aliased, because the next line changes pos in place.
    lastpos = new RPoint(pos);
    pos.add(vel);

    // Wind vector.
    RPoint dx = new RPoint(coeffWindX * parent.noise(0, 0, t * coeffTime),
                           coeffWindY * parent.noise(0, 0, t * coeffTime));

    // 2D turbulence using noise for every pixel.
    RPoint freeWill = new RPoint(
        parent.noise((pos.x + 1000.0f) * coeffTurbulenceX, (pos.y + 1000.0f) * coeffTurbulenceY, 
                           (t + timeOffset) * coeffTime) - 0.5,
        parent.noise((pos.x + 2000.0f) * coeffTurbulenceX, (pos.y + 2000.0f) * coeffTurbulenceY, 
                           (t + timeOffset) * coeffTime) - 0.47);

    // Apply inertia to the current velocity.
    vel.scale(parent.random(minInertia, maxInertia));

    // Set wind vector.
    dx.scale(4.0f * windForce);
    // Noise lies in 0..1, so subtracting about 0.5 lets turbulence push either way. The y
    // component subtracts 0.47, a 0.03 offset that becomes 0.24 per step toward increasing y after
    // this scale of 8.
    freeWill.scale(8.0f, 8.0f);

    // New velocity = old velocity × random inertia in 0.3..0.7, plus wind × 4·windForce, plus
    // turbulence × 8. Both wind components use the same noise sample, so only the signs and ratio
    // of coeffWindX and coeffWindY set the wind direction.
    vel.add(dx);
    vel.add(freeWill);
    // Opacity fades with velocity and with travelled distance.
    float velocityMagnitude = parent.constrain(vel.norm(), 0, maxVelocity);
    // Opacity falls with speed and with the squared fraction of life travelled, then is kept
    // within 2..maxAlpha. For example, with maxVelocity 8, speed 2, lifeLength 0 and maxAlpha 20,
    // the result is 0.75 × 1 × 20 = 15.
    opacity = parent.constrain(
        ((maxVelocity - velocityMagnitude)/maxVelocity) *
        parent.pow(1.0f - lifeLength/maxLifeLength, 2.0f) * maxAlpha, 2, maxAlpha);
  }


  public void draw(PApplet applet) {
    if (hasMaxLifeLength && lifeLength > maxLifeLength)
      return;
    // The colour channels are taken from fgColor and recombined with this step's opacity.
    applet.stroke(parent.red(fgColor), parent.green(fgColor), parent.blue(fgColor), opacity);

    applet.line(lastpos.x, lastpos.y, pos.x, pos.y);
  }


  public void draw(PGraphics pg) {
    // draw inkParticle stroke
    if (hasMaxLifeLength && lifeLength > maxLifeLength)
      return;

    // Same stroke as the PApplet overload, drawn into the given PGraphics.
    pg.stroke(parent.red(fgColor), parent.green(fgColor), parent.blue(fgColor), opacity);
 
    pg.line(lastpos.x, lastpos.y, pos.x, pos.y);
  }

}
