package mivenix;

import geomerative.RPoint;

import processing.core.PApplet;
import processing.core.PGraphics;

/**
 * Models a particle.
 */
public abstract class Particle {

    RPoint vel, pos, lastpos;
    float angle;
    int col;
    float sz;
    float maxVelocity = 10.0f;
    float maxAlpha = 255;

    public abstract void update();

    public abstract void draw(PApplet parent);

    public abstract void draw(PGraphics graphics);

    /**
     * Moves the particle, keeping a copy of the previous position.
     * @param _position the new position of the particle.
     */
    public void setPosition(RPoint _position) {
        // The old position is copied into lastpos. The new one is kept by reference, so later
        // edits to the caller's point move the particle. Velocity, by contrast, is copied.
        lastpos = new RPoint(pos);
        pos = _position;
    }

    public void setRotation(float _rotation) {
        angle = _rotation;
    }

    public void setVelocity(RPoint _vel) {
        vel = new RPoint(_vel);
    }

    public void setSize(float _sz) {
        sz = _sz;
    }

    public void setColor(int _col) {
        col = _col;
    }

    /**
     * Set the maximum velocity the particle can have.
     * @param maxVelocity the maximum velocity the particle can have.
     */
    public void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }
}
