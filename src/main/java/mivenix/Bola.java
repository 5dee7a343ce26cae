/*
 * Draws a physics circle as nested circles that alternate white and black, with the inner circles
 * shifted against a smoothed copy of the body's velocity.
 */
package mivenix;

import fisica.FCircle;

import geomerative.RPoint;

import processing.core.PApplet;
import processing.core.PGraphics;

class Bola extends FCircle{

  int circleCount = 2;
  float smallCircleRatio = 0.2f;

  float maxVel = 300;
  float ease = 0.1f;
  PApplet parent;
  RPoint vel;

  Bola(PApplet parent, float r ){
    super(r);
    this.parent = parent;
    vel = new RPoint();
    this.setRotatable(false);
    // Bolas recognises these bodies in contacts by group index 3.
    this.setGroupIndex(3);
  }

  public void draw(PGraphics g){
    preDraw(g);
    // The drawn velocity eases 10% per draw toward the body's real velocity, so the offset lags
    // behind sudden bounces.
    vel.x = parent.lerp(vel.x, this.getVelocityX(), ease);
    vel.y = parent.lerp(vel.y, this.getVelocityY(), ease);

    float bigR = this.getSize();
    float smallR = bigR * smallCircleRatio;

    // Velocity is clamped to ±maxVel, then scaled to -1..1.
    float dispX = parent.map(parent.constrain(vel.x, -maxVel, maxVel), -maxVel, maxVel, -1, 1);
    float dispY = parent.map(parent.constrain(vel.y, -maxVel, maxVel), -maxVel, maxVel, -1, 1);

    g.pushMatrix();
    for(int i = 0; i < circleCount; i++){

      g.noStroke();

      g.fill(255 * ((i + 1) % 2));

      // Circle i shrinks linearly from the full size at i = 0 to size * smallCircleRatio for the
      // last circle.
      float r = parent.map(i, 0, circleCount - 1, bigR, bigR * smallCircleRatio);

      // The outer circle stays centred, and the innermost moves by up to half the gap between the
      // two radii, opposite to the direction of travel.
      float displaceX = parent.map(i, 0, circleCount -1, 0, dispX * (-( bigR - smallR ) / 2));
      float displaceY = parent.map(i, 0, circleCount -1, 0, dispY * (-( bigR - smallR ) / 2));

      g.ellipse( displaceX, displaceY, r, r);
    }
    g.popMatrix();
    postDraw(g);
  }

}
