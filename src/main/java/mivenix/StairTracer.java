/*
 * Builds a staircase of boxes hanging on springs for a SonarWorldTracer scene and fires
 * CircleDrawer balls into it. Each stair is joined to a hidden static anchor at the bottom of the
 * window by a distance joint and a vertical prismatic joint, so it can only slide up and down. The
 * integer state sequences the scene: stairs start static and are released once in state 2. In any
 * state above 3, each update rains balls where the receiver reports hits and sets every spring
 * length from the receiver's values. Keys can kick the stairs upward, collapse the springs or fire
 * extra balls.
 */
package mivenix;

import fisica.FBox;
import fisica.FDistanceJoint;
import fisica.FPrismaticJoint;

import java.util.ArrayList;

import processing.core.PApplet;

import tracer.CircleDrawer;

class StairTracer extends SonarWorldTracer {

	int stairCount = 20;
	
	float ballWidth = 5.0f;
	
	float topMargin = 50;
	
	ArrayList stairs;
	
	ArrayList djs;
	
	StairTracer(PApplet parent, DataReceiver dr) {
		super(parent, dr);
	}
	
	@Override
	public void createScene() {
		// Guards the divisions below against a zero or negative count.
		stairCount = PApplet.max(stairCount, 1);
		
		stairs = new ArrayList();
		
		djs = new ArrayList();
		
		// E.g. an 800x600 window with 20 stairs gives stairs 40 wide and 550/21 ≈ 26.2 high, each
		// placed one stair lower than the one to its left.
		float sw = (float)applet.width / stairCount;
		float sh = (applet.height - topMargin) / (stairCount + 1);
		
		for (int i = 0; i < stairCount; i++) {
			FBox floor = new FBox(sw, sh);
			floor.setPosition(i * sw + sw / 2.0f, topMargin + i * sh + sh / 2);
			floor.setStatic(true);
		    floor.setFill(0);
		    floor.setNoStroke();
		    floor.setRestitution(0);
		    floor.setGroupIndex(-1);
		    floor.setFriction(0);
		    add(floor);
		    
		    stairs.add(floor);
		    
		    // Invisible static anchor directly below the stair's centre, on the bottom edge.
		    FBox fixedBox = new FBox(4, 4);
		    fixedBox.setPosition(i * sw + sw / 2.0f, applet.height);
		    fixedBox.setDrawable(false);
		    fixedBox.setFill(255);
		    fixedBox.setStatic(true);
		    fixedBox.setGroupIndex(-5);
		    world.add(fixedBox);
		    
		    // A spring (1 Hz, light damping) whose length later sets how far the stair rides above
		    // its anchor.
		    FDistanceJoint dj = new FDistanceJoint(fixedBox, floor);
		    dj.setDrawable(false);
		    dj.setStroke(255);
		    dj.setFrequency(1.0f);
		    dj.setDamping(0.1f);
		    world.add(dj);
		    
		    djs.add(dj);
		    
		    // Axis (0,1) lets the stair move only vertically relative to its anchor.
		    FPrismaticJoint pj = new FPrismaticJoint(fixedBox, floor);
		    pj.setAnchor(floor.getX(), floor.getY());
		    pj.setAxis(0, 1);
		    pj.setDrawable(false);
		    world.add(pj);
		}
	}
	
	@Override
	public void shoot() {
		
		switch (state) {
		case 2:
			if (dr.hit()) {
				shootTopLeft();
			}
			break;
		default:
			break;
		}
	}
	
	public void shootAt(float x, float y) {
		CircleDrawer c = new CircleDrawer(this, ballWidth);
		c.setPosition(x, y); 
		c.setFill(200, 10, 50); 
		c.setNoStroke();
		c.setVelocity(applet.random(-130, 130), applet.random(0, 250));
		c.setDamping(0.3f);
		c.setAngularDamping(0);
		c.setFriction(0);
		c.setRestitution(applet.random(0.8f, 1.0f));
		c.setRed(255);
		c.setGreen(255);
		c.setBlue(255);
		// Balls share the positive group 2, while stairs use -1 and anchors -5.
		c.setGroupIndex(2);
		c.setMaxDrawSpeed(700);
		c.setRotatable(true);
		world.add(c);
	}
	
	public void shootRain() {
		CircleDrawer c = new CircleDrawer(this, ballWidth);
		c.setPosition(applet.random(0, applet.width), 5); 
		c.setFill(200, 10, 50); 
		c.setNoStroke();
		c.setVelocity(applet.random(-130, 130), applet.random(0, 250));
		c.setDamping(0.3f);
		c.setAngularDamping(0);
		c.setFriction(0);
		c.setRestitution(applet.random(0.8f, 1.0f));
		c.setRed(255);
		c.setGreen(255);
		c.setBlue(255);
		c.setGroupIndex(2);
		c.setMaxDrawSpeed(700);
		c.setMaxAlpha(100);
		c.setRotatable(true);
		c.setWeight(2);
		world.add(c);
	}
	
	public void shootTopLeft() {
		CircleDrawer c = new CircleDrawer(this, ballWidth);
		// Starts at the top near the left edge and moves only rightward at first.
		c.setPosition(applet.random(-2, 2), 5); 
		c.setFill(200, 10, 50); 
		c.setNoStroke();
		c.setVelocity(applet.random(0, 250), 0);
		c.setDamping(0.3f);
		c.setFriction(0);
		c.setRestitution(applet.random(0.8f, 1.0f));
		c.setRed(255);
		c.setGreen(255);
		c.setBlue(255);
		c.setGroupIndex(2);
		c.setMaxDrawSpeed(250);
		c.setStrokeWeight(2);
		c.setRotatable(true);
		c.setWeight(2);
		world.add(c);
	}
	
	@Override
	public void update() {
		switch (state) {
			case 0:
			case 1:
			case 3:
				break;
			case 2:
				// Free stairs
				for (int i = 0; i < stairs.size(); i++) {
					FBox s = (FBox)stairs.get(i);
			
					s.setStatic(false);
				}
				
				// Advancing to 3 makes the release happen only once.
				state++;
				break;
			default:
				rain();
				
				updateJoints();
				break;
		}
	}
	
	public void rain() {
		boolean[] hits = dr.hits(100);
		
		for (int i = 0; i < hits.length; i++) {
			if (hits[i]) {
				// Uses column centres: with 100 columns and a width of 800, hit 0 fires at x = 4
				// and hit 99 at x = 796.
				float x = applet.map(i + 0.5f, 0, hits.length, 0, applet.width);
				shootAt(x, 0);
			}
		}
	}
	
	public void updateJoints() {
		float[] d = dr.values(djs.size());
		
		for (int i = 0; i < djs.size(); i++) {
			FDistanceJoint dj = (FDistanceJoint)djs.get(i);
			
			// E.g. a value of 0.5 in a 600-high window sets a length of 200.
			dj.setLength(d[i] * 2 * applet.height / 3f);
		}
	}
	
	@Override
	public void keyPressed() {
		// 'u' and 't' return before the base handler runs; before state 3, 'u' falls through to
		// the checks below instead.
		if (state >= 3 && applet.key == 'u') {
			for (int i = 0; i < stairs.size(); i++) {
				FBox s = (FBox)stairs.get(i);
		
				// Negative y is upward on screen.
				s.setVelocity(0, -400);
			}
			return;
		} else if (applet.key == 't') {
			for (int i = 0; i < djs.size(); i++) {
				FDistanceJoint dj = (FDistanceJoint)djs.get(i);
		
				// Zero length pulls every stair toward its anchor until updateJoints sets new
				// lengths.
				dj.setLength(0);
			}
			return;
		} else if (applet.key == ' ') {
			if (dr.hit()) {
				shootTopLeft();
			}
		}
		
		if (applet.key == 'b') {
			shootTopLeft();
		}
		
		super.keyPressed();
	}
}
