/*
 * Tests Squarks in a world with no gravity and bouncing edges, built by hand as its init() would.
 * The tests cover where white and red squarks appear, how contacts use up a squark's life, and the
 * keys that set gravity, clear it and empty the world.
 */
package mivenix;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import fisica.FWorld;
import fisica.Fisica;
import processing.core.PApplet;

public class SquarksTest extends SketchFixture {
	Squarks squarks;
	
	// what Squarks.init() does after its expiry check
	@Before
	public void setUpSquarks() {
		squarks = new Squarks(p, dr);
		squarks.speed = 0.1f;
		squarks.flotability = 100;
		squarks.minCentroid = 0.0f;
		squarks.maxCentroid = 0.6f;
		squarks.angSpread = PApplet.PI * 1.5f;
		squarks.lifespan = 20;
		Fisica.init(p);
		squarks.world = new FWorld();
		squarks.world.setGravity(0, 0);
		squarks.world.setEdges();
		squarks.world.setEdgesFriction(0);
		squarks.world.setEdgesRestitution(1);
		p.visual = squarks;
	}
	
	Squark last() {
		return (Squark) squarks.world.getBodies().get(squarks.world.getBodies().size() - 1);
	}
	
	@Test
	public void squarksComeWhereLoudnessCentroidAndMouseSay() {
		barks(0.25f);
		squarks.createWhiteSquark();
		Squark white = last();
		// loudness 0.25 of 0.5 across, centroid 0.5 between 0.1 and 0.6 down
		assertEquals(200, white.getX(), 0.01);
		assertEquals(240, white.getY(), 0.01);
		// White and red squarks sit in different negative groups, so squarks of one colour never
		// collide with each other.
		assertEquals(-3, white.getGroupIndex());
		assertEquals(p.color(255), white.contactColor);
		
		p.mouseX = 30;
		p.mouseY = 40;
		squarks.createRedSquark();
		Squark red = last();
		assertEquals(30, red.getX(), 0.01);
		assertEquals(40, red.getY(), 0.01);
		assertEquals(-2, red.getGroupIndex());
		assertEquals(p.color(0xE03636), red.contactColor);
		
		// 'c' and 'v' make one on a hit only
		p.key = 'v';
		squarks.keyPressed();
		// Without a hit, 'v' adds nothing, so the red squark is still the last body.
		assertSame(red, last());
		hit();
		squarks.keyPressed();
		assertNotSame(red, last());
	}
	
	@Test
	public void aSquarkLeavesTheWorldWhenItsLifeRunsOut() {
		squarks.createWhiteSquark();
		Squark s = last();
		// With life 2, the first contact leaves the squark in the world showing its contact
		// colour, and the second removes it.
		s.life = 2;
		s.contacted();
		assertTrue(squarks.world.getBodies().contains(s));
		assertEquals(s.contactColor, s.currentFillColor);
		s.contacted();
		assertFalse(squarks.world.getBodies().contains(s));
	}
	
	@Test
	public void rSetsGravityFromCentroidAndLoudnessAndFClearsIt() {
		barks(0.3f);
		squarks.createWhiteSquark();
		Squark s = last();
		s.setVelocity(0, 0);
		
		p.key = 'r';
		squarks.keyPressed();
		squarks.world.step(1);
		// a gravity of 100 times the loudness, turned by the centroid
		float angle = PApplet.map(dr.centroid(), 0, 0.6f, -PApplet.PI * 1.25f, PApplet.PI * 0.25f);
		// Loudness 0.3 gives a gravity of 30, so one second of it from rest gives a speed of 30
		// along the angle.
		assertEquals(30 * PApplet.cos(angle), s.getVelocityX(), 1);
		assertEquals(30 * PApplet.sin(angle), s.getVelocityY(), 1);
		
		p.key = 'f';
		squarks.keyPressed();
		float vx = s.getVelocityX();
		squarks.world.step(1);
		// After 'f' no force acts, so the velocity holds over another second.
		assertEquals(vx, s.getVelocityX(), 0.01);
		
		p.key = ' ';
		squarks.keyPressed();
		// Space removes every body, the edges included.
		assertEquals(0, squarks.world.getBodies().size());
	}
}
