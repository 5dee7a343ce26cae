/*
 * Spawns coloured rectangles into a zero-gravity Fisica world with bouncing edges, feeds each one
 * the DataReceiver's per-index values and hits every frame, and lets keys tune the simulation.
 * Left mouse or 'c' makes white squares placed by the input's sum and centroid, while right mouse
 * or 'v' makes red bars at the mouse. 'c' and 'v' only spawn when the receiver reports a hit.
 * Gravity stays zero until 'r' sets it once from the current input, aiming it by centroid and
 * scaling it by sum; 'f' resets it to zero.
 */
package mivenix;

import fisica.FBody;
import fisica.FContact;
import fisica.FWorld;
import fisica.Fisica;

import java.util.ArrayList;

import processing.core.PApplet;

public class Squarks extends Visual {
	FWorld world;
	
	/**
	 * Simulation time per frame is speed/60; the q and a keys keep speed within 0.01..1.
	 */
	float speed;
	protected float angSpread;
	
	/**
	 * minCentroid and maxCentroid are the centroid range mapped onto the gravity angle; the
	 * t/g/y/h keys keep them at least 0.1 apart.
	 */
	protected float minCentroid;
	protected float maxCentroid;
	
	protected float flotability;
	
	protected int lifespan;
	
	public Squarks(PApplet parent, DataReceiver dr) {
		super(parent, dr);
	}
	
	@Override
	public String name() {
		return "Squarks";
	}
	
	@Override
	public void init() {
		check(parent);
		
		speed = 0.1f;
		flotability = 100;
		minCentroid = 0.0f;
		maxCentroid = 0.6f;
		
		angSpread = parent.PI*1.5f;
		
		lifespan = 20;
		
		Fisica.init(parent);
		world = new FWorld();
		
		// With no gravity and frictionless, fully elastic edges, bodies keep bouncing inside the
		// window until gravity is set or the world is cleared.
		world.setGravity(0, 0);
		world.setEdges();
		world.setEdgesFriction(0);
		world.setEdgesRestitution(1);
	}
	
	public void createWhiteSquark() {
		// Sum clamped to 0..0.5 sets x and centroid clamped to 0.1..0.6 sets y, so sum 0.25 and
		// centroid 0.35 put the square at the centre of the window.
		float xx = parent.map(PApplet.constrain(dr.sum(), 0.0f, 0.5f), 0, 0.5f, 0, parent.width);
		float yy = parent.map(PApplet.constrain(dr.centroid(), 0.1f, 0.6f), 0.1f, 0.6f, 0, parent.height);
		float dd = parent.random(4, 30);
		Squark s = new Squark(parent, dd, dd, parent.color(255));
		s.setPosition(xx, yy);
		
		s.setVelocity(parent.random(-300, 300), parent.random(-300, 300));
		// Box2D never lets bodies that share a negative group index collide, so white squares pass
		// through each other; red bars use -2 the same way.
		s.setGroupIndex(-3);
		
		s.life = lifespan;
		s.targetColor = parent.color(255);
		
		world.add(s);
	}
	
	public void createRedSquark() {
		float xx = parent.mouseX;
		float yy = parent.mouseY;
		float w = parent.random(4, 10);
		float h = parent.random(50, 100);
		Squark s = new Squark(parent, w, h, parent.color(0xE03636));
		s.setPosition(xx, yy);
		
		s.setVelocity(parent.random(-300, 300), parent.random(-300, 300));
		s.setGroupIndex(-2);
		
		s.life = lifespan;
		s.targetColor = parent.color(0xF76161);
				
		world.add(s);
	}
	
	@Override
	public void step() {
		check(parent);
		
		parent.background(0);
		
		if (parent.mousePressed) {
			if (parent.mouseButton == LEFT) {
				createWhiteSquark();
            } else {
            	createRedSquark();
            }
		}
		
		ArrayList bodies = world.getBodies();
		// One value and one hit flag per body, matched to the bodies by list index.
		float[] values = dr.values(bodies.size());
		boolean[] hits = dr.hits(bodies.size());
		for (int i = 0; i < bodies.size(); i++) {
			FBody body = (FBody)bodies.get(i);
			
			// The group index check keeps the Squark cast off the world's other bodies; both kinds
			// get the value scaled by 5.
			if (body.getGroupIndex() == -2) {
				Squark b = (Squark)body;
				b.setValue(values[i] * 5);
				if (hits[i]) {
					b.contacted();
				}
			} else if (body.getGroupIndex() == -3) {
				Squark b = (Squark)body;
				b.setValue(values[i] * 5);
				if (hits[i]) {
					b.contacted();
				}
			}
		}
		
		parent.strokeWeight(4);
		
		// At the default speed of 0.1, each frame advances the world by 1/600 s.
		world.step(speed/60f);
		world.draw();
	}
	
	@Override
	public void keyPressed() {
		if (parent.key == 'q') {
			speed = Math.min(speed + 0.01f, 1);
			
			PApplet.println("Speed: " + speed);
		} else if (parent.key == 'a') {
			speed = Math.max(speed - 0.01f, 0.01f);
			
			PApplet.println("Speed: " + speed);
		}
		
		if (parent.key == 't') {
			minCentroid = Math.min(minCentroid + 0.01f, maxCentroid - 0.1f);
			
			PApplet.println("Min centroid: " + minCentroid);
		} else if (parent.key == 'g') {
			minCentroid = Math.max(minCentroid - 0.01f, 0.00f);
			
			PApplet.println("Min centroid: " + minCentroid);
		}
		
		if (parent.key == 'y') {
			maxCentroid = Math.min(maxCentroid + 0.01f, 1.0f);
			
			PApplet.println("Max centroid: " + maxCentroid);
		} else if (parent.key == 'h') {
			maxCentroid = Math.max(maxCentroid - 0.01f, minCentroid + 0.1f);
			
			PApplet.println("Max centroid: " + maxCentroid);
		}
		
		if (parent.key == 'u') {
			angSpread = Math.min(angSpread + 0.1f, parent.PI * 1.5f);
			
			PApplet.println("Ang spread: " + angSpread);
		} else if (parent.key == 'j') {
			angSpread = Math.max(angSpread - 0.1f, 0.00f);
			
			PApplet.println("Ang spread: " + angSpread);
		}
		
		if (parent.key == 'i') {
			// Lifespan is copied into squarks only when they are created, and stays within 3..50.
			lifespan = Math.min(lifespan + 1, 50);
			
			PApplet.println("Lifespan: " + lifespan);
		} else if (parent.key == 'k') {
			lifespan = Math.max(lifespan - 1, 3);
			
			PApplet.println("Lifespan: " + lifespan);
		}
		
		if (parent.key == ' ') {
			world.clear();
		}
		
		if (parent.key == 'c') {
			if (dr.hit()) {
				createWhiteSquark();
			}
		} else if (parent.key == 'v') {
			if (dr.hit()) {
				createRedSquark();
			}
		}
		
		if (parent.key == 'r') {
			updateGravity();
		} else if (parent.key == 'f') {
			world.setGravity(0, 0);
		}
	}
	
	void updateGravity() {
		if (world == null) {
			return;
		}
		
		float cent = dr.centroid();
		// map does not clamp: with the defaults (0..0.6, spread 1.5π), centroid 0.3 gives -π/2,
		// straight up on screen, and centroid 0 gives -1.25π; a centroid past maxCentroid turns
		// beyond the spread.
		float angle = parent.map(cent, minCentroid, maxCentroid, -parent.PI/2f - angSpread/2f, -parent.PI/2f + angSpread/2f);
		// Magnitude grows with sum, e.g. sum 0.2 gives 20.
		float mag = flotability * dr.sum();
		float accX = mag * parent.cos(angle);
		float accY = mag * parent.sin(angle);
		
		world.setGravity(accX, accY);
	}
	
	@Override
	public void quit() {
		// Leaves the world null; updateGravity checks for that before touching it.
		world.clear();
		world = null;
	}
	
	@Override
	public void contactStarted(FContact c) {
		try {
			Squark b1 = (Squark)c.getBody1();
		} catch(Exception ex) { }
		
		try {
			Squark b2 = (Squark)c.getBody2();
		} catch(Exception ex) { }
	}
}
