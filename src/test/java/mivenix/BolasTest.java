/*
 * Tests Bolas in a world with no gravity and fully bouncy, frictionless edges, built by hand
 * before each test and made the sketch's visual so contacts reach it. One test adds a ball by
 * clicking and steps it into the right edge. The other sends two balls into each other and checks
 * the rings they gain and how they are drawn.
 */
package mivenix;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import fisica.FWorld;
import fisica.Fisica;

public class BolasTest extends SketchFixture {
	Bolas bolas;
	
	// what Bolas.init() does after its expiry check, but for the first ball
	@Before
	public void setUpBolas() {
		bolas = new Bolas(p, dr);
		Fisica.init(p);
		bolas.speed = 0.5f;
		bolas.world = new FWorld();
		bolas.world.setEdges();
		bolas.world.setEdgesRestitution(1);
		bolas.world.setEdgesFriction(0);
		bolas.world.setGravity(0, 0);
		p.visual = bolas;
	}
	
	Bola ball(float x, float y, float vx) {
		Bola b = new Bola(p, 40);
		b.setPosition(x, y);
		b.setVelocity(vx, 0);
		b.setRestitution(1);
		b.setDamping(0);
		bolas.world.add(b);
		return b;
	}
	
	@Test
	public void aClickAddsABallThatBouncesOffTheEdge() {
		p.mouseX = 350;
		p.mouseY = 150;
		bolas.mousePressed();
		// The clicked ball comes after the bodies that setEdges() added, four of them as this
		// index shows.
		Bola b = (Bola) bolas.world.getBodies().get(4);
		assertEquals(350, b.getX(), 0.01);
		b.setVelocity(300, 0);
		
		// Each step lasts speed/60, so 100 steps cover about 0.83 s. At 300 px/s the ball covers
		// about 250 px, reaches the edge at 400 and comes back, ending left of 390.
		for (int i = 0; i < 100; i++) bolas.world.step(bolas.speed / 60);
		assertTrue(b.getVelocityX() < -250);
		assertTrue(b.getX() < 390);
	}
	
	@Test
	public void touchingBallsEachGainARing() {
		Bola a = ball(100, 150, 200);
		Bola b = ball(200, 150, -200);
		for (int i = 0; i < 60; i++) bolas.world.step(bolas.speed / 60);
		
		assertEquals(3, a.circleCount);
		assertEquals(3, b.circleCount);
		
		// rings alternate white and black from the outside in, around the ball
		p.g.background(100);
		a.setPosition(200, 150);
		a.setVelocity(0, 0);
		a.draw(p.g);
		assertEquals(0xFFFFFFFF, pixel(200, 150));
		assertEquals(0xFF000000, pixel(205, 150));
		assertEquals(0xFFFFFFFF, pixel(200, 168));
		assertEquals(0xFF646464, pixel(200, 180));
	}
}
