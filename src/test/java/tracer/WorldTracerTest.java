/*
 * Tests WorldTracer on a 200 by 200 offscreen picture, with a scene of one red ball. The trace
 * keeps the ball's trail, and toggleDisplay() cycles through three display modes and back to
 * TRACE. 'c' clears the trace to white, and 's' writes screenshot.png into the sketch path.
 */
package tracer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import mivenix.SketchFixture;

import processing.core.PApplet;

public class WorldTracerTest {
	PApplet p;
	WorldTracer tracer;
	CircleDrawer ball;
	
	// a sketch that is not started, with an offscreen picture, and a tracer whose scene is one red ball
	@Before
	public void setUp() {
		p = new PApplet();
		SketchFixture.offscreen(p, 200, 200);
		tracer = new WorldTracer(p) {
			public void createScene() {
				ball = new CircleDrawer(this, 20);
				ball.setPosition(40, 100);
				ball.setVelocity(200, -50);
				ball.setFill(255, 0, 0);
				ball.setNoStroke();
				ball.setWeight(3);
				world.add(ball);
			}
			
			public void stepScene() {
			}
		};
	}
	
	int pixel(int x, int y) {
		return SketchFixture.pixel(p, x, y);
	}
	
	@Test
	public void theTraceKeepsTheTrailAndTheDisplayModesShowItOrTheWorld() {
		for (int i = 0; i < 20; i++) tracer.draw();
		// In trace mode the picture shows the trail, not the red ball at its current place.
		assertNotEquals(0xFFFF0000, pixel((int) ball.getX(), (int) ball.getY()));
		// (45, 99) lies on the path from (40, 100) at velocity (200, -50), so the trace there is
		// no longer white.
		assertNotEquals(0xFFFFFFFF, tracer.trace.get(45, 99));
		assertNotEquals(0xFFFFFFFF, pixel(45, 99));
		
		// The first toggle shows only the world on white with no trail. The second shows the ball
		// over the trail.
		tracer.toggleDisplay();
		tracer.draw();
		assertEquals(0xFFFF0000, pixel((int) ball.getX(), (int) ball.getY()));
		assertEquals(0xFFFFFFFF, pixel(45, 99));
		
		tracer.toggleDisplay();
		tracer.draw();
		assertEquals(0xFFFF0000, pixel((int) ball.getX(), (int) ball.getY()));
		assertNotEquals(0xFFFFFFFF, pixel(45, 99));
		
		tracer.toggleDisplay();
		assertEquals(tracer.TRACE, tracer.display);
	}
	
	@Test
	public void cClearsTheTraceAndSSavesAScreenshot() throws Exception {
		for (int i = 0; i < 20; i++) tracer.draw();
		p.key = 'c';
		tracer.keyPressed();
		assertEquals(0xFFFFFFFF, tracer.trace.get(45, 99));
		
		p.sketchPath = Files.createTempDirectory("sketch").toString();
		p.key = 's';
		tracer.keyPressed();
		assertTrue(new File(p.sketchPath, "screenshot.png").length() > 0);
	}
}
