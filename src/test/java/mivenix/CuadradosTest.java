/*
 * Tests Cuadrados with the grid, world and settings that its init() would make, built by hand
 * before each test. The tests cover squares growing on hits, the fall that links columns where
 * squares touch, gravity turned by the spectral centroid, and the later stages: joints, lines,
 * inverted colours and tiles that explode. The world pulls down, has edges on three sides and
 * takes Fisica's scale from the visual before any square is made. fall() is shared by the tests
 * that need settled, linked squares before ramas and joints are built.
 */
package mivenix;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import fisica.FBox;
import fisica.FWorld;
import fisica.Fisica;
import geomerative.RG;
import processing.core.PApplet;

public class CuadradosTest extends SketchFixture {
	Cuadrados c;
	
	// what Cuadrados.init() does after its expiry check
	@Before
	public void setUpCuadrados() {
		c = new Cuadrados(p, dr);
		c.windFreq = 0.1f;
		c.growProb = 0.5f;
		c.minSize = 9;
		c.speed = 0.1f;
		c.bgColor = 0;
		c.minGrow = 3;
		c.maxGrow = 6;
		// The tallest square must fit the grid plus five extra cells, across and down; the smaller
		// of the two quotients wins.
		c.maxHeight = PApplet.min(p.height / (c.rows + 5), p.width / (c.cols + 5));
		c.maxLengthChange = 10;
		c.randomGrow = true;
		c.growEpsilon = 0.001f;
		c.growThreshold = 0.1f;
		c.flotability = 100;
		c.minCentroid = 0;
		c.maxCentroid = 0.6f;
		c.angSpread = 1.5f * PApplet.PI;
		c.targetHTalla = p.width;
		c.targetVTalla = p.height;
		c.targetAlpha = 255;
		Fisica.init(p);
		Fisica.setScale(c.scale);
		RG.init(p);
		c.world = new FWorld();
		c.world.setEdges();
		c.world.setEdgesFriction(0f);
		c.world.setEdgesRestitution(0.1f);
		c.world.setGravity(0, 100);
		c.world.remove(c.world.top);
		c.ramas = new Rama[c.rows - 1][c.cols];
		c.connected = new boolean[c.cols];
		c.createRectangleGrid();
		p.visual = c;
	}
	
	// states 1 and 2: the squares fall onto the static bottom row, linked column by column on contact
	void fall() {
		c.addRectangles();
		c.state = 2;
		for (int i = 0; i < 300; i++) c.world.step(1 / 60f);
	}
	
	@Test
	public void squaresGrowOnHits() {
		c.growRandomRectangles();
		// With nothing received there is no hit, so no square grows. After hit(), at least one
		// grows by minGrow or more.
		assertEquals(0, grown());
		
		hit();
		c.growRandomRectangles();
		assertTrue(grown() > 0);
	}
	
	int grown() {
		int grown = 0;
		for (Cuadrado[] row : c.boxes) {
			for (Cuadrado box : row) {
				// A square counts as grown once its height reaches 1 + minGrow, that is 4 with
				// minGrow 3.
				if (box.getHeight() >= 1 + c.minGrow) grown++;
			}
		}
		return grown;
	}
	
	@Test
	public void squaresFallSettleAndAreLinkedByContacts() {
		float top = c.boxes[0][0].getY();
		fall();
		
		// the contacts of the top row with the second linked most columns already
		int linked = 0;
		for (boolean b : c.connected) if (b) linked++;
		// More than half of the columns are linked before createMissingRamas() fills in the rest.
		assertTrue(linked > c.cols / 2);
		
		c.createMissingRamas();
		for (int x = 0; x < c.cols; x++) {
			assertTrue(c.connected[x]);
			assertNotNull(c.ramas[c.rows - 2][x]);
			for (int y = 0; y < c.rows - 1; y++) {
				Cuadrado box = c.boxes[y][x];
				assertTrue(box.getY() > top + 100 && box.getY() < p.height);
				assertEquals(0, box.getVelocityY(), 1);
			}
		}
		
		for (int i = 0; i < 4; i++) c.world.draw();
		Cuadrado box = c.boxes[5][5];
		assertEquals(0xFFFFFFFF, pixel((int) box.getX(), (int) box.getY()));
	}
	
	@Test
	public void gravityTurnsWithTheCentroid() {
		float[] low = new float[25];
		// Energy in band 1 alone gives a low centroid, which turns gravity to the left. Band 14
		// alone, below, turns it to the right.
		low[1] = 1;
		dr.receive(message("/barks", low));
		c.updateGravity();
		FBox free = new FBox(9, 9);
		free.setPosition(200, 150);
		c.world.add(free);
		c.world.step(0.5f);
		assertTrue(free.getVelocityX() < 0);
		
		float[] high = new float[25];
		high[14] = 1;
		dr.receive(message("/barks", high));
		c.updateGravity();
		c.world.step(1);
		assertTrue(free.getVelocityX() > 0);
	}
	
	@Test
	public void jointsLinesAndTilesThatExplode() {
		fall();
		c.createMissingRamas();
		c.createJoints();
		assertNotNull(c.joints[c.rows - 1][c.cols - 1]);
		
		c.createLines();
		c.drawLines();
		c.drawLines();
		// Mapping row 0.5 between maxHeight and height - maxHeight gives the y of the first row of
		// lines, which must be drawn white.
		int y = (int) PApplet.map(0.5f, 0, c.rows, c.maxHeight, p.height - c.maxHeight);
		assertEquals(0xFFFFFFFF, pixel(2, y));
		
		c.invertColors();
		assertEquals(p.color(0), c.boxes[3][4].getFillColor());
		assertTrue(c.bgColor > 0);
		
		c.createTexturers();
		Texturer t = c.texturers[3][4];
		assertEquals(t.getCenterX() - 0.5f, p.map(3.5f, 0, c.cols, c.maxHeight, p.width - c.maxHeight), 8);
		assertFalse(c.world.getBodies().contains(c.boxes[3][4]));
		
		barks(0.5f);
		c.exploseTexturers(true);
		float x = t.getX();
		c.world.step(0.1f);
		assertTrue(t.getX() != x || t.getRotation() != 0);
	}
}
