/*
 * Tests DataReceiver's OSC input in two ways: over UDP to port 9000, and by handing it messages
 * directly. The tests cover the 25 bark bands, amplitude and frequency per band, refusal of
 * messages that do not fit, hit detection, the noise it sends itself when no DSP program runs,
 * keys that tune its limits, and the spectrum drawing.
 */
package mivenix;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataReceiverTest extends SketchFixture {
	
	@Test
	public void barksAndBandsArriveOverUdp() throws Exception {
		float[] spectrum = new float[25];
		spectrum[20] = 1;
		sendOsc(osc("/barks", "fffffffffffffffffffffffff", spectrum), osc("/band3/amp", "f", 0.5f), osc("/band3/freq", "f", 300));
		
		float[] values = dr.values();
		assertEquals(1, values[20], 0);
		// /band3 lands at index 2, since band numbers in addresses start at 1.
		assertEquals(0.5f, values[2], 0);
		assertEquals(300, dr.freqs[2][dr.indexCount - 1], 0);
		assertEquals(20, dr.maxIndex(), 0);
		// The sum is the mean of the 25 values: 1 at index 20 plus 0.5 at index 2, divided by 25.
		assertEquals(1.5f / 25, dr.sum(), 1e-6);
		assertTrue(dr.centroid() > 0.5f);
	}
	
	@Test
	public void messagesThatDoNotFitChangeNothing() throws Exception {
		sendOsc(osc("/band3/amp", "ff", 1, 1), osc("/band30/amp", "f", 1), osc("/band0/amp", "f", 1),
			osc("/barks", "ffffffffffffffffffffffff", new float[24]));
		dr.receive(message("/barks", 1, 1));
		
		for (float v : dr.values()) assertEquals(0, v, 0);
		// With nothing accepted, the centroid rests at 0.5.
		assertEquals(0.5f, dr.centroid(), 0);
	}
	
	@Test
	public void aRiseAndAFallIsAHit() {
		barks(0.5f);
		barks(0.5f);
		barks(0.5f);
		assertFalse(dr.hit());
		// A steady level is no hit, however many times it arrives.
		for (boolean h : dr.hits(10)) assertFalse(h);
		
		hit();
		assertTrue(dr.hit());
		for (boolean h : dr.hits(10)) assertTrue(h);
	}
	
	@Test
	public void oneStepReadsTheFirstBand() {
		float[] spectrum = new float[25];
		spectrum[0] = 0.3f;
		dr.receive(message("/barks", spectrum));
		assertEquals(0.3f, dr.values(1)[0], 1e-6);
	}
	
	@Test
	public void withNoDspItSendsItselfNoise() throws Exception {
		p.frameCount = 1;
		dr.send();
		Thread.sleep(300);
		for (float v : dr.values()) assertTrue(v > 0 && v < 1);
	}
	
	@Test
	public void keysTuneMaxValueAndHitEpsilonWithinBounds() {
		for (int i = 0; i < 10; i++) {
			p.key = 'Z';
			dr.keyPressed();
			p.key = 'V';
			dr.keyPressed();
		}
		assertEquals(1, dr.maxValue, 0);
		assertEquals(0.06f, dr.eps, 1e-6);
		for (int i = 0; i < 10; i++) dr.keyPressed();
		assertEquals(0.1f, dr.eps, 1e-6);
	}
	
	@Test
	public void drawShowsTheBands() {
		dr.draw();
		assertEquals(0xFF000000, pixel(10, 250));
		
		barks(1);
		dr.draw();
		assertNotEquals(0xFF000000, pixel(10, 250));
	}
}
