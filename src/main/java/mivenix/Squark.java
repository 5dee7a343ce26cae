/*
 * Physics box that flashes on contact and then eases back. contacted sets both colors to
 * contactColor at full alpha and resets the outline size to fillGrowth. Each draw then lerps the
 * colors toward black, the outline toward ten times the box size, and the outline alpha toward
 * zero. After 50 contacts the box removes itself from its world.
 */
package mivenix;

import fisica.FBox;

import processing.core.PApplet;
import processing.core.PGraphics;

class Squark extends FBox {

    int targetColor;
    int currentStrokeColor, currentFillColor, contactColor;
    float currentFillAlpha, currentStrokeAlpha;
    float targetAlpha, targetStrokeAlpha;
    float currentGrowth = 1.0f;
    float fillGrowth = 1.0f;
    float targetGrowth = 1.0f;
    int life = 50;
    float value = 0.f;
    PApplet parent;

    Squark(PApplet parent, float x, float y, int _contactColor) {
        super(x, y);
        this.parent = parent;
        setDensity(1);
        setFriction(0);
        setRestitution(1);
        setDamping(0);
        setAngularDamping(0);
        // Create graphics
        setFillColor(currentFillColor);
        setStrokeColor(currentStrokeColor);
        // Behaviour attributes
        setRotatable(false);
        // Color control
        contactColor = _contactColor;
        targetColor = this.parent.color(0);
        currentFillColor = this.parent.color(0);
        currentStrokeColor = this.parent.color(0);
        fillGrowth = 1.0f;
        targetGrowth = 10.0f;                          //Square expansion size
        targetAlpha = 255;
        targetStrokeAlpha = 0;
    }

    /**
     * The value scales the filled square and is the outline size that a contact restarts from.
     */
    void setValue(float v) {
        fillGrowth = v;
    }

    void contacted() {
        life--;
        if (life <= 0) {
            m_world.remove(this);
        }
        currentFillColor = contactColor;
        currentStrokeColor = contactColor;
        currentStrokeAlpha = 255;
        currentFillAlpha = 255;
        currentGrowth = fillGrowth;
    }

    @Override
    public void draw(PGraphics graphics) {
        // The stroke eases 10% per frame but the fill only 1%, so the fill keeps the contact color
        // much longer.
        currentStrokeColor = graphics.lerpColor(currentStrokeColor, targetColor, .1f);
        currentFillColor = graphics.lerpColor(currentFillColor, targetColor, .01f);
        // From a growth of 1, one frame gives 1 + 0.1 × 9 = 1.9, approaching 10 without landing on
        // it exactly.
        currentGrowth = parent.lerp(currentGrowth, targetGrowth, .1f);              //The easing of the square growth
        currentStrokeAlpha = parent.lerp(currentStrokeAlpha, targetStrokeAlpha, .1f);
        currentFillAlpha = parent.lerp(currentFillAlpha, targetAlpha, .5f);
        if (currentGrowth == 0) {
            return;
        }
        // Drawing sits between preDraw and postDraw, so the rects at 0,0 are placed relative to
        // the body.
        super.preDraw(graphics);
        graphics.fill(parent.red(currentFillColor), parent.green(currentFillColor), parent.blue(currentFillColor), currentFillAlpha);
        graphics.noStroke();
        graphics.rect(0, 0, getWidth() * fillGrowth, getHeight() * fillGrowth);
        graphics.noFill();
        graphics.strokeWeight(2);
        graphics.stroke(parent.red(currentStrokeColor), parent.green(currentStrokeColor), parent.blue(currentStrokeColor), currentStrokeAlpha);
        graphics.rect(0, 0, getWidth() * currentGrowth, getHeight() * currentGrowth);
        super.postDraw(graphics);
    }
}
