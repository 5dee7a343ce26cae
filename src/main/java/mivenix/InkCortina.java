/*
 * Curtain variant of InkSystem: initialize places particles at random points inside an edge box
 * instead of at one source point, and fans their starting velocities evenly across the aperture
 * around direction. The caller sets the box bounds before calling initialize. Each particle is
 * coloured either by the solid fg or by a palette sampled with noise along x.
 */
package mivenix;

import geomerative.RPoint;

import java.util.ArrayList;

import processing.core.PApplet;

class InkCortina extends InkSystem {
  DataReceiver dr;
  float minX, maxX, minY, maxY;

  /**
   * The defaults describe the top edge: x spans the full width and y is fixed at 0.
   */
  InkCortina(PApplet p, DataReceiver dr) {
    super(p);
    this.dr = dr;
    minX = 0;
    maxX = parent.width;
    minY = 0;
    maxY = 0;
  }

  
  @Override
  protected void initialize() {
    // Create particles and particle velocities.
    parent.randomSeed(seed);
    // Seeding both generators from seed makes the layout repeatable for a given seed. It also
    // reseeds the sketch-wide random and noise sequences.
    parent.noiseSeed(seed);
    particles = new ArrayList<InkParticle>(particleCount);
    // One RPoint is reused for all particles because InkParticle copies it in its constructor. A
    // coordinate whose min equals its max keeps the value set here.
    RPoint pos = new RPoint(minX, minY); // Will initialize random within boundaries.

    for (int i = 0; i < particleCount; i++) {
        // Angles are spread evenly across the aperture. With 1000 particles and an aperture of 5,
        // particle 0 gets direction - 2.5 and particle 999 gets direction + 2.5; a single particle
        // goes straight along direction.
        float angle = (particleCount > 1 ? parent.map(i, 0, particleCount - 1, -aperture/2, aperture/2) : 0) + direction;
        float pmag = parent.random(minVel, maxVel);
        RPoint vel = new RPoint(pmag * parent.cos(angle),
                                pmag * parent.sin(angle));
        
        float maxLifeLen = parent.height * 10.0f;
        float windForce = 1.0f;
        if (minX != maxX) pos.x = parent.random(minX, maxX);
        if (minY != maxY) pos.y = parent.random(minY, maxY);

        InkParticle particle = new InkParticle(parent, pos, vel);
        particle.setWindForce(windForce);
        particle.setMaxLifeLength(maxLifeLen);
        particle.setMaxVelocity(maxVelocity);
        // With no life limit these particles keep moving and drawing, and maxLifeLen only enters
        // the opacity fade.
        particle.setHasMaxLifeLength(false);
        particle.setMaxAlpha(maxAlpha);
        particle.setWindXCoefficient(windXCoefficient);
        particle.setWindYCoefficient(windYCoefficient);
        particle.setTurbulenceXCoefficient(turbulenceXCoefficient);
        particle.setTurbulenceYCoefficient(turbulenceYCoefficient);
        // The palette colour comes from noise at twice the normalised x, so neighbouring particles
        // get similar colours.
        if (pal == null)
          particle.fgColor = this.fg;
        else
          particle.fgColor = pal.getColor(parent.noise(2 * PApplet.map(pos.x, 0, parent.width, 0, 1)));
        particles.add(particle); // Add inkParticle to arraylist.
    }

    framesPassed = 0;
  }
}
