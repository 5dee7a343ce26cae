/*
 * Tests the sketch as a whole. Started in a child JVM, it stops at once through its expiry check
 * with exit status 1 and one error line. In this process, its key and mouse handlers reach the
 * DataReceiver and the current visual.
 */
package mivenix;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

import fisica.FWorld;
import fisica.Fisica;

public class MivenixTest extends SketchFixture {
	
	@Test
	public void startedTodayTheExpiryCheckEndsIt() throws Exception {
		// The fixture's receiver is closed first, so the child's receiver can take the same OSC
		// port.
		dr.quit();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "mivenix.Mivenix");
		pb.redirectErrorStream(true);
		Process child = pb.start();
		String output = new Scanner(child.getInputStream()).useDelimiter("\\A").next();
		
		assertEquals(1, child.waitFor());
		assertEquals("ERROR: Wrong backend version.  Please contact support@backend.example", output.trim());
	}
	
	@Test
	public void keysAndMouseGoToTheReceiverAndTheVisual() {
		Fisica.init(p);
		Bolas bolas = new Bolas(p, dr);
		bolas.world = new FWorld();
		p.visuals = new Visual[] { bolas };
		p.visual = bolas;
		
		p.key = 'X';
		p.keyPressed();
		// 'X' is neither a visual key nor '0', so it goes on to dr.keyPressed(), which sets
		// maxValue to 17.
		assertEquals(17, dr.maxValue, 0);
		
		p.key = '+';
		p.keyReleased();
		assertEquals(1, bolas.state);
		
		p.mousePressed();
		assertEquals(1, bolas.world.getBodies().size());
	}
}
