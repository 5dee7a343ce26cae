/*
 * Tests two things. Tracers' streams draw between two lines that close in on the middle.
 * StairTracer's states free the stairs from being static, drop rain on a hit, and lift the stairs
 * when the bands are loud.
 */
package mivenix;

import static org.junit.Assert.*;

import org.junit.Test;

import fisica.FBox;
import fisica.FBody;
import tracer.CircleDrawer;

public class TracersTest extends SketchFixture {
	
	@Test
	public void streamsDrawAndMeetInTheMiddle() {
		Tracers tracers = new Tracers(p, dr);
		tracers.y1 = p.height / 3f;
		tracers.y2 = 2f * p.height / 3;
		tracers.lineCount = 20;
		
		tracers.drawStreams();
		int top = 0, middle = 0;
		for (int y = 0; y < p.height; y++) {
			if (pixel(200, y) != 0xFF000000) {
				// Rows near y 100, the upper line at a third of 300, must be drawn. Rows near the
				// middle at 150 must still be empty.
				if (Math.abs(y - 100) < 50) top++;
				if (Math.abs(y - 150) < 10) middle++;
			}
		}
		assertTrue(top > 0);
		assertEquals(0, middle);
		
		for (int i = 0; i < 300; i++) tracers.updateLinePositions();
		assertEquals(150, tracers.y1, 1);
		assertEquals(150, tracers.y2, 1);
	}
	
	// what Tracers.init() does with its tracer after its expiry check, then its states
	@Test
	public void stairsAreFreedRainFallsAndTheSpectrumLiftsThem() {
		p.visual = new Tracers(p, dr);
		StairTracer tracer = new StairTracer(p, dr);
		tracer.setBackgroundColor(p.color(0));
		tracer.initialize();
		assertEquals(20, tracer.stairs.size());
		FBox stair = (FBox) tracer.stairs.get(10);
		assertTrue(stair.isStatic());
		
		tracer.state = 2;
		tracer.update();
		assertFalse(stair.isStatic());
		assertEquals(3, tracer.state);
		
		tracer.state = 4;
		hit();
		tracer.update();
		int drops = 0;
		for (Object o : tracer.world.getBodies()) {
			if (o instanceof CircleDrawer && ((FBody) o).getGroupIndex() == 2) drops++;
		}
		// Rain drops are the CircleDrawers in group 2, and one hit makes 100 of them.
		assertEquals(100, drops);
		
		// loud in every band: the joints grow to two thirds of the height
		barks(1);
		barks(1);
		for (int i = 0; i < 200; i++) tracer.draw();
		// Two loud spectra in a row, then 200 draws, raise the stair to a third of the height,
		// within 40 px.
		assertEquals(p.height / 3f, stair.getY(), 40);
		
		assertTrue(drawn() > 100);
	}
}
