package mivenix;

import geomerative.RPoint;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Defines an InkSystem.
 * Model: this class models an emitter of ink particles.
 * @see InkParticle
 */
class InkSystem {

    protected ArrayList particles;
    protected float aperture, direction, x, y, minVel, maxVel;
    protected float maxVelocity = 10.0f;
    protected float maxAlpha = 100;
    protected int particleCount;
    protected int seed;
    protected long framesPassed;
    protected float windXCoefficient = 0.75f;
    protected float windYCoefficient = 0.75f;
    protected float turbulenceXCoefficient = 0.032f;
    protected float turbulenceYCoefficient = 0.033f;
    protected float inkErrorCoefficient = 0.39f;
    protected float inkCoefficient = 0.25f;
    /**
     * step and draw run only on frames where frameCount % slowdown == 0. The value must be at
     * least 1, because 0 makes the int modulo throw ArithmeticException.
     */
    protected int slowdown = 1;  // 1 for no slowdown.

    protected int fg;
    protected Palette pal;

    PApplet parent;

    /**
     *  Creates a new InkSystem instance.
     *  @param parent the Processing environment to bind the system to.
     */
    protected InkSystem(PApplet parent) {
        this.parent = parent;
        fg = this.parent.color(255);
    }

    /**
     * Set the number of particles which compose the trail.
     * @param particleCount the number of particles which compose the trail.
     */
    protected void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    /**
     * Accept a palette from which to get the color for the trail.
     * @param pal the palette for the trail.
     */
    protected void setPalette(Palette pal) {
        this.pal = pal;
    }

    /**
     * Associate a seed to this system to user in the random and noise functions.
     * @param seed the seed to be used.
     */
    protected void setSeed(int seed) {
        this.seed = seed;
    }

    /**
     * Defines the angle of sight of the trail.
     * @param aperture angle in radians
     */
    protected void setAperture(float aperture) {
        this.aperture = aperture;
    }

    /**
     * Defines the maximum alpha that the particles will achieve as they begin.
     * @param maxAlpha the maximum alpha that the particles will achieve as they begin.
     */
    protected void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    /**
     * Defines the range of velocity modes when the particles are created.
     * @param minVel the minimum velocity mode for new particles.
     * @param maxVel the maximum velocity mode for new particles.
     */
    protected void setVelocityRange(float minVel, float maxVel) {
        this.minVel = minVel;
        this.maxVel = maxVel;
    }

    /**
     * Defines the maximum velocity mode for new particles.
     * @param maxVelocity the maximum velocity mode for particle trails.
     */
    protected void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    /**
     * Defines the direction to which the sight is pointing towards.
     * @param direction angle for the sight direction, in radians.
     */
    protected void setDirection(float direction) {
        this.direction = direction;
    }

    /**
     * Defines the wind direction for the particle trail.
     * @param angle wind direction for the particle trail, in radians
     */
    protected void setWindDirection(float angle) {
        // The wind vector has magnitude 0.5; for example, angle 0 gives (0.5, 0). It is also
        // pushed to any existing particles.
        windXCoefficient = .5f * parent.cos(angle);
        windYCoefficient = .5f * parent.sin(angle);
        setWindVector(windXCoefficient, windYCoefficient);
    }

    /**
     * If all the particles are out of the screen, returns TRUE.
     * @return TRUE if all particles are out of the sketch screen.
     */
    protected boolean isOut() {
        // A null list means initialize has not run; this counts as all particles being out.
        if (particles == null) {
            return true;  //no particles exist. They exited :).
        }
        for (int i = 0; i < particles.size(); i++) {
            InkParticle p = (InkParticle) particles.get(i);
            // A particle is out when it is beyond any screen edge, or when its life limit is
            // enabled and exceeded. One particle still inside is enough to return false, and an
            // empty list returns true.
            if (!(p.pos.x > parent.width || p.pos.x < 0
                    || p.pos.y > parent.height || p.pos.y < 0
                    || (p.hasMaxLifeLength && p.lifeLength > p.maxLifeLength))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Defines the wind direction for the particle trail.
     * @param windXCoefficient the x-axis coefficient of the wind force.
     * @param windYCoefficient the y-axis coefficient of the wind force.
     */
    protected void setWindVector(float windXCoefficient, float windYCoefficient) {
        this.windXCoefficient = windXCoefficient;
        this.windYCoefficient = windYCoefficient;
        // Before initialize the values are only stored; initialize copies them into each new
        // particle.
        if (particles == null) {
            return;
        }
        for (int i = 0; i < particles.size(); i++) {
            InkParticle p = (InkParticle) particles.get(i);
            p.setWindXCoefficient(windXCoefficient);
            p.setWindYCoefficient(windYCoefficient);
        }
    }

    /**
     * Defines the turbulence on the x-axis for the particle trail.
     * @param coeffTurbulenceX the turbulence on the x-axis for the particle trail.
     * @see InkParticle
     */
    protected void setInkCoeffTurbulenceX(float coeffTurbulenceX) {
        // Requires initialize to have run first, since particles is null before that. The value is
        // not kept in the system, so a later initialize resets particles to
        // turbulenceXCoefficient.
        for (int i = 0; i < particles.size(); i++) {
            InkParticle p = (InkParticle) particles.get(i);
            p.coeffTurbulenceX = coeffTurbulenceX;
        }
    }

    /**
     * Defines the turbulence on the y-axis for the particle trail.
     * @param coeffTurbulenceY the turbulence on the y-axis for the particle trail.
     * @see InkParticle
     */
    protected void setInkCoeffTurbulenceY(float coeffTurbulenceY) {
        // Same precondition as the x-axis setter, and the value is likewise lost on re-initialize.
        for (int i = 0; i < particles.size(); i++) {
            InkParticle p = (InkParticle) particles.get(i);
            p.coeffTurbulenceY = coeffTurbulenceY;
        }
    }

    /**
     * Defines the position of the center of the sight.
     * @param x-position of the sight source.
     * @param y-position of the sight source.
     */
    protected void setSource(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates ink particles to compose the trail and sets all its properties.
     */
    protected void initialize() {
        // Reseeding makes the same seed reproduce the same velocity sequence on every initialize.
        parent.randomSeed(seed);
        parent.noiseSeed(seed);
        particles = new ArrayList(particleCount);
        RPoint origin = new RPoint(x, y);
        RPoint vel = new RPoint();
        float v = 1; // velocity
        for (int i = 0; i < particleCount; i++) {
            // Offsets run evenly from -aperture/2 to aperture/2. The single-particle case uses 0,
            // since map over the range 0..0 would divide zero by zero.
            float offset = particleCount > 1 ? parent.map(i, 0, particleCount - 1, -aperture / 2, aperture / 2) : 0;
            float ang = offset + direction;
            v = parent.random(minVel, maxVel);
            vel = new RPoint(v * parent.cos(ang), v * parent.sin(ang));
            // For example, width 1024 gives a life limit of 1228.8.
            float maxLifeLength = 1.2f * parent.width;        //1.2=a factor that adds a margin for the lifelength
            float c = 1.f;                            //the amount of wind force
            InkParticle p = new InkParticle(parent, origin, vel);
            p.setWindForce(c);
            p.setMaxLifeLength(maxLifeLength);
            p.setMaxVelocity(maxVelocity);
            p.setHasMaxLifeLength(true);
            p.setMaxAlpha(maxAlpha);
            p.setWindXCoefficient(windXCoefficient);
            p.setWindYCoefficient(windYCoefficient);
            p.setTurbulenceXCoefficient(turbulenceXCoefficient);
            p.setTurbulenceYCoefficient(turbulenceYCoefficient);
            if (pal == null) {
                p.fgColor = fg;
            } else {
                // Palette position follows the particle's place across the aperture: the left edge
                // is 0, the centre 0.5 and the right edge 1.
                p.fgColor = pal.getColor(parent.map(offset, -aperture / 2, aperture / 2, 0, 1));
            }
            particles.add(p);
        }
        framesPassed = 0;
    }

    /**
     * Update the position for all particles associated to this trail.
     * Note that the UPDATE is updating the MATHEMATICAL MODEL for trail.
     * @param steps the number of steps to take on the particle trail.
     */
    protected void step(int steps) {
        // Reseeded before every update, so random and noise start from the same state for this
        // seed on each call.
        parent.randomSeed(seed);
        parent.noiseSeed(seed);
        if (parent.frameCount % slowdown == 0) {
            for (int i = 0; i < particles.size(); i++) {
                // Each particle takes all of its steps before the next particle moves.
                for (int j = 0; j < steps; j++) {
                    InkParticle p = (InkParticle) particles.get(i);
                    p.update();
                }
            }
        }
    }

    /**
     * Draws this particle trail on the PGraphics specified by the argument.
     * @param graphics the PGraphics to draw this over.
     */
    protected void draw(PGraphics graphics) {
        if (parent.frameCount % slowdown == 0) {
            for (int i = 0; i < particles.size(); i++) {
                InkParticle p = (InkParticle) particles.get(i);
                p.draw(graphics);
            }
        }
    }

    /**
     * Updates and draws this particle trail at the same time, in a single process.
     * @param graphics the PGraphics to draw over.
     * @param steps the number of steps to update the particle trail.
     */
    protected void stepAndDraw(int steps, PGraphics graphics) {
        parent.randomSeed(seed);
        parent.noiseSeed(seed);
        if (parent.frameCount % slowdown == 0) {
            // Drawing after every sub-step leaves `steps` marks per particle per frame rather than
            // one.
            for (int i = 0; i < particles.size(); i++) {
                for (int j = 0; j < steps; j++) {
                    InkParticle p = (InkParticle) particles.get(i);
                    p.update();
                    p.draw(graphics);
                }
            }
        }
    }
}
