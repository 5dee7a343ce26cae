/*
 * Tracer scene driven by key presses. In state 0 it stays idle; '+' raises state so stepScene
 * calls shoot every eighth frame. 'c' fades the trace buffer over 40 frames, 'v' removes bodies in
 * group 2, and 'p' passes the key to WorldTracer.
 */
package mivenix;

import fisica.FBody;

import java.util.ArrayList;

import processing.core.PApplet;

import tracer.WorldTracer;

class SonarWorldTracer extends WorldTracer {

    int state = 0;
    int slowDown = 1;
    int cleanFrames = 0;
    float speed = 2.0f;
    DataReceiver dr;

    SonarWorldTracer(PApplet parent, DataReceiver dr) {
        super(parent);
        this.dr = dr;
        stColor = applet.color(60);
        // At speed 2 this is 2/60, about 0.033 per step.
        stepIncrement = speed / 60.0f;
        initialize();
    }

    public void createScene() {
    }

    public void shoot() {
    }

    public void update() {
    }

    public void stepScene() {
        // Each remaining frame lays a translucent black rect over the trace, darkening earlier
        // marks a little at a time.
        if (cleanFrames > 0) {
            cleanFrames--;
            trace.fill(0, 30.f);
            trace.noStroke();
            trace.rect(0, 0, trace.width, trace.height);
        }
        update();
        switch (state) {
            case 0:
                break;
            default:
                // Parsed as (frameCount % 8) * slowDown, so with a nonzero slowDown it fires when
                // frameCount is a multiple of 8.
                if (applet.frameCount % 8 * slowDown == 0) {
                    shoot();
                }
                break;
        }
    }

    @Override
    public void keyPressed() {
        if (applet.key == '+') {
            state++;
        } else if (applet.key == 'v') {
            ArrayList bodies = world.getBodies();
            if (bodies == null) {
                return;
            }
            for (int i = 0; i < bodies.size(); i++) {
                FBody b = (FBody) bodies.get(i);
                if (b != null && b.getGroupIndex() == 2) {
                    world.remove(b);
                }
            }
        } else if (applet.key == 'c') {
            cleanFrames = 40;
        } else if (applet.key == 'p') {
            super.keyPressed();
        }
    }

    public void toggleDisplay() {
        // Any display other than BOTH switches to BOTH.
        if (display == BOTH) {
            display = TRACE;
        } else {
            display = BOTH;
        }
    }
}
