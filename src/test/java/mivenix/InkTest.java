/*
 * Tests the Ink visual and its ink equations. On a hit, new lines and circles of ink systems
 * appear and draw particles; each curtain key adds a system whose particles move; mouse buttons
 * make ink or move its source; palette keys cycle colours. Palette's lookup rules are tested too.
 * Ink is made with Objenesis so its constructor never runs, and setUpInk fills in the fields that
 * the code under test reads.
 */
package mivenix;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import processing.core.PApplet;

public class InkTest extends SketchFixture {
	Ink ink;
	
	// Ink's constructor runs its expiry check: made without it, then given what init() sets after it
	@Before
	public void setUpInk() {
		ink = new ObjenesisStd().newInstance(Ink.class);
		ink.parent = p;
		ink.dr = dr;
		ink.numInkParticles = 300;
		ink.inkParticleIncrements = 1;
		ink.alfa = 30;
		ink.maxAlpha = 100;
		ink.aperture = 5;
		ink.maxVel = 5;
		ink.cortinaColor = p.color(0xf04507);
		ink.sys = new ArrayList();
		ink.fgColor = p.color(255);
		ink.bgColor = ink.cortinaColor;
		ink.colores = new int[][] { { 0xff0000, 0x00ff00, 0x0000ff }, { 0x777777 } };
	}
	
	@Test
	public void lineAndCircleMakeInkOnHitsAndDrawIt() {
		LineInkEq line = new LineInkEq(p, dr);
		line.initialize();
		CircleInkEq circle = new CircleInkEq(p, dr);
		circle.initialize();
		line.update();
		circle.update();
		// Without a hit neither equation makes an ink system, so the black picture stays empty.
		assertNull(line.singleLines[0]);
		assertEquals(0, drawn());
		
		// With mouseX at the full width and mouseY left at 0, new particles get turbulence maxMx
		// across and minMy down, as checked below.
		p.mouseX = p.width;
		hit();
		line.update();
		circle.update();
		assertNotNull(line.singleLines[0]);
		int systems = 0;
		for (InkSystem s : circle.singleLines) if (s != null) systems++;
		// On a hit, a circle makes one system for each vertex.
		assertEquals(circle.vertices, systems);
		assertTrue(drawn() > 100);
		// the mouse sets the turbulence of the new lines' particles
		for (InkSystem s : new InkSystem[] { line.singleLines[0], circle.singleLines[0] }) {
			InkParticle particle = (InkParticle) s.particles.get(0);
			assertEquals(line.maxMx, particle.coeffTurbulenceX, 1e-6);
			assertEquals(line.minMy, particle.coeffTurbulenceY, 1e-6);
		}
	}
	
	@Test
	public void aLineOfOneParticleDrawsOnAHit() {
		LineInkEq line = new LineInkEq(p, dr);
		line.initialize();
		line.numInkParticles = 1;
		hit();
		line.update();
		assertTrue(drawn() > 0);
	}
	
	@Test
	public void inkAndEachCurtainAddASystemWhoseParticlesMove() {
		ink.createInk(100, 100, 300, 200);
		for (char key : new char[] { 'b', 'n', 'm', ',' }) {
			p.key = key;
			ink.keyPressed();
		}
		// One system from createInk() plus one for each of the four curtain keys.
		assertEquals(5, ink.sys.size());
		
		for (Object o : ink.sys) {
			InkSystem s = (InkSystem) o;
			InkParticle particle = (InkParticle) s.particles.get(0);
			float x = particle.pos.x, y = particle.pos.y;
			s.stepAndDraw(1, p.g);
			assertTrue(particle.pos.x != x || particle.pos.y != y);
		}
	}
	
	@Test
	public void theMouseMakesInkOrMovesItsSource() {
		ink.state = ink.COLUMNS;
		ink.leftColumnX = 100;
		p.mouseButton = PApplet.LEFT;
		// In COLUMNS a left click puts new ink at leftColumnX. In EXPLOTA a right click moves the
		// source x to the mouse, and the next left click makes ink there.
		ink.mousePressed();
		assertEquals(100, ((InkSystem) ink.sys.get(0)).x, 0);
		
		ink.state = ink.EXPLOTA;
		p.mouseButton = PApplet.RIGHT;
		p.mouseX = 30;
		ink.mousePressed();
		assertEquals(30, ink.x, 0);
		p.mouseButton = PApplet.LEFT;
		ink.mousePressed();
		assertEquals(30, ((InkSystem) ink.sys.get(1)).x, 0);
	}
	
	@Test
	public void paletteKeysCycleTheColours() {
		p.key = 'e';
		ink.keyPressed();
		assertEquals(0xff0000, ink.fgColor);
		assertEquals(0xff0000, ink.bgColor);
		p.key = 'o';
		ink.keyPressed();
		assertEquals(0x00ff00, ink.fgColor);
		p.key = 'l';
		ink.keyPressed();
		assertEquals(0x00ff00, ink.bgColor);
		
		// the curtains take their colours from the palette once 'v' hands it to them
		p.key = 'v';
		ink.keyPressed();
		InkSystem curtain = ink.createLeftCortina();
		for (Object o : curtain.particles) {
			int c = ((InkParticle) o).fgColor;
			assertTrue(c == 0xff0000 || c == 0x00ff00 || c == 0x0000ff);
		}
		
		// After 'v', 'e' takes its colour from the second row of colores, the only row holding
		// this grey.
		p.key = 'e';
		ink.keyPressed();
		assertEquals(0x777777, ink.fgColor);
		p.key = 's';
		ink.keyPressed();
		// 's' drops the palette and sets the background to pure red.
		assertNull(ink.pal);
		assertEquals(p.color(255, 0, 0), ink.bgColor);
	}
	
	@Test
	public void paletteRules() {
		Palette pal = new Palette(p);
		assertEquals(p.color(0), pal.getColor(0.5f));
		// Colours and weights of different lengths are refused, and the palette stays empty.
		pal.addColors(new int[] { 1, 2 }, new float[] { 1 });
		assertEquals(0, pal.colorCount());
		
		pal.addColors(new int[] { 1, 2 }, new float[] { 1, 3 });
		// Weights 1 and 3 make 0.2 pick the first colour, while 0.3 and 1 already pick the second.
		assertEquals(1, pal.getColor(0.2f));
		assertEquals(2, pal.getColor(0.3f));
		assertEquals(2, pal.getColor(1));
		assertEquals(2, pal.getColorByIndex(1));
		// Indices past either end give black, the same as an empty palette.
		assertEquals(p.color(0), pal.getColorByIndex(2));
		assertEquals(p.color(0), pal.getColorByIndex(-1));
	}
}
