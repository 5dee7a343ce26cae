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
		assertEquals(0.5f, values[2], 0);
		assertEquals(300, dr.freqs[2][dr.indexCount - 1], 0);
		assertEquals(20, dr.maxIndex(), 0);
		assertEquals(1.5f / 25, dr.sum(), 1e-6);
		assertTrue(dr.centroid() > 0.5f);
	}
}
