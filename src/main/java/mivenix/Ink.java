/*
 * Runs a staged ink-particle visual on a Processing sketch: the inherited state value selects the
 * per-frame setup and behaviour in step, and the keyboard and mouse handlers tune shared
 * parameters and spawn ink systems. Each spawned InkSystem or InkCortina is kept in sys. Every
 * frame, step gives each system the mouse-mapped turbulence coefficients and then steps and draws
 * it onto the sketch's main graphics. createInk and createCortina copy the colour, alpha, velocity
 * and aperture fields into each new system, so later changes shape only systems created
 * afterwards. Rows of colores are cycled into pal and can be attached to new ink (palFg) or new
 * curtains (palBg).
 */
package mivenix;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PConstants;

public class Ink extends Visual {
  /**
   * Every live ink system. step drives each entry and quit empties it. Entries are raw objects,
   * cast to InkSystem on each read.
   */
  protected ArrayList sys;

  /**
   * Values of the inherited state field that step and mousePressed switch on. Each *_INIT state
   * does one-time setup and then moves to the next number through setState(state + 1).
   */
  protected final int BEGINNING       = 0;
  protected final int SINGLE_LINES_INIT = 1, SINGLE_LINES_EQ = 2;
  protected final int CIRCLE_INIT = 3, CIRCLE_EQ = 4;
  protected final int EXPLODES_FADE = 5;
  protected final int EXPLODES_FADE_CLEAN = 6;
  protected final int COLUMNS = 7;
  protected final int EXPLOTA = 8;
  protected final int EXPLOTA_COLOR_INIT = 9, EXPLOTA_COLOR = 10;
  
  protected float x, y;
  protected float leftColumnX, rightColumnX;
  protected LineInkEq lineEq;
  protected CircleInkEq circleEq;
  protected int numInkParticles, inkParticleIncrements;
  protected int seed;
  protected int bg;
  protected int fg;
  protected int fgColor, bgColor;
  protected int cols;
  protected float alfa, bright, 
                  minMy, minMx, maxMy, maxMx,
                  maxAlpha,
                  aperture,
                  maxVel;
  /**
   * pal holds the palette row loaded by cyclePalette. When palFg or palBg is non-null, it is
   * handed to new ink systems or curtains, so their particles take colours from it instead of one
   * solid colour.
   */
  protected Palette pal, palFg, palBg;
  protected int paletteIndex, colorIndex, bgColorIndex; 
  protected int cortinaColor;
  /**
   * Palette rows stepped through by cyclePalette, which wraps back to the first row after the
   * last.
   */
  protected int[][] colores = {{0x00f04507, 0x00ffffff, 0x00336699, 0x00ffffff, 0x008a0000, 0x00ffffff},
                             {0x00001026, 0x00130e33, 0x000b143d, 0x000a2d3d, 0x00ffffff},
                             {0x00000000, 0x00ffffff, 0x00777777}};



  public Ink(PApplet p, DataReceiver dr) {
    super(p, dr);
    init();
  }

  @Override
  public String name() {
    return "Ink";
  }

  @Override
  public void init() {
    check(parent);
    
    numInkParticles = 300;
    inkParticleIncrements = 1;
    seed = 0;

    cols = 200;
    alfa = 30.0f;
    bright = 100.0f;
    minMy = 0.0001f;
    minMx = 0.0001f;
    maxMy = 0.5f;
    maxMx = 0.5f;
    maxAlpha = 100;
    aperture = 5.0f;
    maxVel = 5;
    
    paletteIndex = 0;
    colorIndex = 0;
    bgColorIndex = 0;
    cortinaColor = parent.color(0x00f04507); // # Red Base 
    
    super.init();
    
    sys = new ArrayList();
    // The default emission point is the canvas centre, and the two columns sit at one third and
    // two thirds of the width.
    x = parent.width/2f;
    y = parent.height/2f;
    leftColumnX = parent.width/3f;
    rightColumnX = 2*parent.width/3f;

    bg = parent.color(0);
    fg = parent.color(255);
    fgColor = parent.color(255);
    bgColor = cortinaColor; // # Red Base 

    numInkParticles = 300;
    inkParticleIncrements = 1;
    seed = 0;

    alfa = 30.0f;
    bright = 100.0f;
    minMy = 0.0001f;
    minMx = 0.0001f;
    maxMy = 0.5f;
    maxMx = 0.5f;
    maxAlpha = 100;
    aperture = 5.0f;
    maxVel = 5;
    pal = null;
    palFg = null;
    palBg = null;

    lineEq = new LineInkEq(parent, dr);
    circleEq = new CircleInkEq(parent, dr);

    paletteIndex = 0;

    // Clears the canvas to black before the first frame.
    parent.background(bg);
  }

  @Override
  public void step() {
    check(parent);

    // Noise detail and stroke weight are sketch-wide settings, so setting them here fixes them for
    // every particle drawn later in this frame.
    parent.noiseDetail(4, 0.5f);
    parent.strokeWeight(2);

    switch (state) {
    // BEGINNING only primes parameters and skips the fade, so existing strokes stay fully visible.
    // mousePressed has no case for this state, so clicks spawn nothing here.
    case BEGINNING:
        numInkParticles = 1;
        maxAlpha = 100.0f;
        break;
        
    // Runs once: it prepares the line equation with the current particle count, and
    // SINGLE_LINES_EQ takes over from the next frame.
    case SINGLE_LINES_INIT:
        lineEq.initialize();
        lineEq.numInkParticles = numInkParticles;
        maxAlpha = 200;
        maxVel = 2;
        setState(state + 1);
        break;
          
    case SINGLE_LINES_EQ:
        papelCebolla();
        lineEq.update();
        break;

    case CIRCLE_INIT:
        // From here on lineEq is null, and every key handler that touches it tests for null first.
        lineEq = null;
        numInkParticles = 10;
        circleEq.singleLinesCountMax = 500;
        circleEq.singleLinesCount = 1;
        circleEq.initialize();
        circleEq.numInkParticles = numInkParticles;
        bgColor = cortinaColor;
        setState(state + 1);
        break;
        
    case CIRCLE_EQ:
        papelCebolla();
        circleEq.update();
        break;

    // Every frame this re-centres the emitter and sets 2000 particles with a low alpha, and clicks
    // made in this state use those values.
    case EXPLODES_FADE:
        numInkParticles = 2000;
        x = parent.width/2f;
        y = parent.height/2f;
        papelCebolla();
	    maxAlpha = 20.0f;
        break;
    // A one-frame state that raises maxAlpha and moves on to COLUMNS.
    case EXPLODES_FADE_CLEAN:
        maxAlpha = 50.0f;
        setState(state + 1);
        break;
    case COLUMNS:
        papelCebolla();
	    maxAlpha = 20.0f;
        break;

    // A full-circle aperture and a high velocity cap make each click spread particles in all
    // directions from the centre.
    case EXPLOTA:
        papelCebolla();
        aperture = PApplet.TWO_PI;
        maxAlpha = 140.0f;
        x = parent.width/2f;
        y = parent.height/2f;
        maxVel = 20.0f;
        break;
        
    // Loads the next palette row and makes it the ink palette for clicks from now on, then
    // advances to EXPLOTA_COLOR.
    case EXPLOTA_COLOR_INIT:
        papelCebolla();
        cyclePalette();
        palFg = pal;
        setState(state+1);
        break;
    case EXPLOTA_COLOR:
        papelCebolla();
        break;

    default:
        papelCebolla();
        break;
    }
    
    // The mouse position selects the turbulence coefficients. For example, mouseX at half the
    // width maps halfway between the lower bound and maxMx, which is about 0.25 with the defaults.
    float mx = PApplet.map(parent.mouseX, 0, parent.width, minMy, maxMx);
    float my = PApplet.map(parent.mouseY, 0, parent.height, minMy, maxMy);


    // Set the input vector for turbulence.
    for (int i = 0; i < sys.size(); i++) {
      ((InkSystem)sys.get(i)).setInkCoeffTurbulenceX(mx);
      ((InkSystem)sys.get(i)).setInkCoeffTurbulenceY(my);
    }


    // Draw
    for (int i = 0; i < sys.size(); i++) {
      ((InkSystem)sys.get(i)).stepAndDraw(inkParticleIncrements, parent.g);
    }
  }

  /**
   * Onion-skin fade: a black rectangle at opacity alfa (0 to 50 through the q/a keys) covers the
   * canvas and dims old strokes a little each frame, so trails fade instead of piling up.
   */
  void papelCebolla() {
	  parent.noStroke();
	  parent.fill(0, alfa);
	  parent.rect(0,0,parent.width,parent.height);
  }

  /**
   * Loads row paletteIndex into pal, reusing the Palette object once it exists. It resets both
   * colour cursors to the first colour and advances paletteIndex with wrap-around, so with three
   * rows the order is 0, 1, 2, 0.
   */
  void cyclePalette() {
    if (pal == null) {
      pal = new Palette(parent);
    }
    pal.clear();
    pal.addColors(colores[paletteIndex]);
    colorIndex = 0;
    bgColorIndex = 0;
    paletteIndex = (paletteIndex + 1) % colores.length;
  }

  /**
   * Takes the next foreground colour from pal in round-robin order, or white when no palette is
   * loaded. With a six-colour row, the index goes 0 through 5 and then back to 0.
   */
  void cycleColor() {
    if (pal == null) {
      fgColor = parent.color(255);
      return;
    }

    fgColor = pal.getColorByIndex(colorIndex);
    colorIndex = (colorIndex + 1) % pal.colorCount();
  }

  /**
   * Same cycling for the curtain colour, falling back to cortinaColor when there is no palette.
   */
  void cycleBgColor() {
    if (pal == null) {
      bgColor = cortinaColor;
      return;
    }

    bgColor = pal.getColorByIndex(bgColorIndex);
    bgColorIndex = (bgColorIndex + 1) % pal.colorCount();
  }

  @Override
  public void quit() {
    // Clear all ink systems.
    sys.clear();
  }


  @Override
  public void keyPressed() {
    // Space is not part of the else-if chain below, so after clearing it still reaches the state
    // switch and super.keyPressed.
    if (parent.key == ' ') { // Cleanup.
      quit();
    }
    // Keys y/h and u/j move the lower and upper bounds of the mouse-to-turbulence mapping in step
    // by 0.01, with no limit.
    if (parent.key == 'y') { // Increase mx and my.
      minMy += 0.01;
      minMx += 0.01;
      parent.println("minMx, minMy=" + minMx);
    }
    else if (parent.key == 'h') { // Decrease mx and my.
      minMy -= 0.01;
      minMx -= 0.01;
      parent.println("minMx, minMy=" + minMx);
    }
    else if (parent.key == 'u') {
      maxMy += 0.01;
      maxMx += 0.01;
      parent.println("maxMx, maxMy=" + maxMx);
    }
    else if (parent.key == 'j') { // Decrease mx and my.
      maxMy -= 0.01;
      maxMx -= 0.01;
      parent.println("maxMx, maxMy=" + maxMx);
    }
    else if (parent.key == 'i') {
      // Keys i/k adjust the alpha given to new systems, kept within 0 to 255.
      maxAlpha = PApplet.min(maxAlpha + 1.0f, 255.0f);
      parent.println("maxStrokeAlpha=" + maxAlpha);
    }
    else if (parent.key == 'k') {
      maxAlpha = PApplet.max(maxAlpha - 1.0f, 0.0f);
      parent.println("maxStrokeAlpha=" + maxAlpha);
    }
    else if (parent.key == 'r') {
      // Keys r/f keep the count within 1 to 300 and push it to whichever equation objects still
      // exist.
      numInkParticles = PApplet.min(numInkParticles+1, 300);
      if (lineEq != null) lineEq.numInkParticles = numInkParticles;
      if (circleEq != null) circleEq.numInkParticles = numInkParticles;
      parent.println("numInkParticles=" + numInkParticles);
    }
    else if (parent.key == 'f') {
      numInkParticles = PApplet.max(numInkParticles-1, 1);
      if (lineEq != null) lineEq.numInkParticles = numInkParticles;
      if (circleEq != null) circleEq.numInkParticles = numInkParticles;
      parent.println("numInkParticles=" + numInkParticles);
    }
    else if (parent.key == 't') {
      if (lineEq != null) {
        // Keys t/g move the visible line count between 1 and each equation's singleLinesCountMax.
        lineEq.singleLinesCount = PApplet.min(lineEq.singleLinesCount+1, lineEq.singleLinesCountMax);
        parent.println("singleLinesCount=" + lineEq.singleLinesCount);
      }
      if (circleEq != null) {
        circleEq.singleLinesCount = PApplet.min(circleEq.singleLinesCount+1, circleEq.singleLinesCountMax);
        parent.println("singleLinesCount=" + circleEq.singleLinesCount);
      }
    }
    else if (parent.key == 'g') {
      if (lineEq != null) {
        lineEq.singleLinesCount = PApplet.max(lineEq.singleLinesCount-1, 1);
        parent.println("singleLinesCount=" + lineEq.singleLinesCount);
      }
      if (circleEq != null) {
        circleEq.singleLinesCount = PApplet.max(circleEq.singleLinesCount-1, 1);
        parent.println("singleLinesCount=" + circleEq.singleLinesCount);
      }
    }
    else if (parent.key == 'q') {
      // Keys q/a keep the fade opacity used by papelCebolla within 0 to 50.
      alfa = PApplet.min(alfa + 1, 50);
      parent.println("alfa=" + alfa);
    }
    else if (parent.key == 'a') {
      alfa = PApplet.max(alfa - 1, 0);
      parent.println("alfa=" + alfa);
    }
    else {
      // The switch has only a default branch, so the remaining keys act the same in every state.
      switch (state) {
      default: {
	// w restores white ink and the base curtain colour. e loads the next palette and takes its
	// first colours. s drops the palette and resets all cursors.
	if (parent.key == 'w') {
		fgColor = parent.color(255);
		bgColor = cortinaColor;
	}
	else if (parent.key == 'e') {
		cyclePalette();
		cycleColor();
                cycleBgColor();
	}
	else if (parent.key == 'o') {
		cycleColor();
	}
        else if (parent.key == 'l') {
		cycleBgColor();
        }
	else if (parent.key == 's') {
		pal = null;
		fgColor = parent.color(255);
		bgColor = parent.color(255, 0, 0);
		paletteIndex = 0;
		colorIndex = 0;
		bgColorIndex = 0;
	}
	// The curtain keys spawn a curtain along one edge and return early, so they skip
	// super.keyPressed.
	if (parent.key == 'b') { 
	  createTopCortina();
          parent.println("Creating top cortina.");
          return;
	} 
	else if (parent.key == 'n') { 
	  createBottomCortina();
          parent.println("Creating bottom cortina.");
          return;
	} 
	else if (parent.key == 'm') { 
	  createLeftCortina();
          parent.println("Creating left cortina.");
          return;
	}
	else if (parent.key == ',') { 
	  createRightCortina();
          parent.println("Creating right cortina.");
          return;
      }
      else if (parent.key == 'c') {
        // c and v toggle whether new ink or new curtains use the current palette.
        if (palFg != null) palFg = null;
        else palFg = pal;
      }
      else if (parent.key == 'v') {
        if (palBg != null) palBg = null;
        else palBg = pal;
      }
      break;
      } // default
      } // switch
      // Every key not claimed by a curtain key, including those handled above, reaches the parent
      // handler.
      super.keyPressed();
    }
  }


  @Override
  public void mousePressed() {
    // The line and circle states pick a random emitter position and then fall through to the same
    // click handling as the explosion states.
    switch (state) {
    case SINGLE_LINES_INIT:
    case SINGLE_LINES_EQ:
    case CIRCLE_INIT:
    case CIRCLE_EQ:
        x = parent.random(parent.width);
        y = parent.random(parent.height);
    case EXPLODES_FADE:
    case EXPLOTA:
    case EXPLOTA_COLOR:
        // A left click emits from the stored point toward a random screen point. A right click
        // only moves the stored point to the cursor.
        if (parent.mouseButton == PApplet.LEFT) {
          createInk(x, y, parent.random(parent.width), parent.random(parent.height));
        }
        else if (parent.mouseButton == PApplet.RIGHT) {
          x = parent.mouseX;
          y = parent.mouseY;
        }
        break;

    // In COLUMNS each click emits 1000 particles from the bottom of the left or right column
    // toward the top. The wind angle is atan2(-height, 0) = -PI/2, straight up the screen.
    case COLUMNS:
        numInkParticles = 1000;
        if (parent.mouseButton == PApplet.LEFT) {
          createInk(leftColumnX, parent.height, leftColumnX, 0);
        }
        else if (parent.mouseButton == PApplet.RIGHT) {
          createInk(rightColumnX, parent.height, rightColumnX, 0);
        }
        break;
    }
  }
                                        

  public void mouseMoved() {
  }


  /**
   * Builds one ink system from the current field values. When register is true it is added to sys,
   * so step animates it; otherwise the caller gets a system to drive itself.
   */
  public InkSystem createInk(float ox, float oy, float dx, float dy, boolean register) {
    InkSystem cs = new InkSystem(parent);
    cs.fg = fgColor;
    cs.setSource(ox, oy);
    cs.setDirection(parent.random(PApplet.TWO_PI));
    cs.setAperture(aperture);
    cs.setMaxAlpha(maxAlpha);
    cs.setVelocityRange(0, maxVel); // random velocity
    cs.setParticleCount(numInkParticles);
    cs.setWindDirection(parent.random(PApplet.TWO_PI));
    cs.setMaxVelocity(8.0f);
    // The current frame number seeds the system, so systems created on different frames differ.
    cs.seed = parent.frameCount;
    cs.setPalette(palFg);
    // The last wind call points from the origin toward the destination. For example, going from
    // (0, 0) to (10, 10) gives atan2(10, 10) = PI/4.
    cs.setWindDirection(PApplet.atan2(dy - oy, dx - ox));
 
    cs.initialize();
 
    if (register) {
      sys.add(cs);
    }

    return cs;
  }
  

  public void createInk(float ox, float oy, float dx, float dy) {
      createInk(ox, oy, dx, dy, true);
  }
  

  /**
   * Spawns a curtain whose particles start at random points in the box minx..maxx by miny..maxy,
   * where a side of zero width stays fixed. They head in the given direction in radians, with wind
   * along the same angle, and the curtain is always registered in sys.
   */
  public InkSystem createCortina(float minx, float maxx, float miny, float maxy, float direction) {
    InkCortina cs = new InkCortina(parent, dr);

    cs.fg = parent.color(255, 0, 0);
    cs.setAperture(aperture);
    cs.setMaxAlpha(20.0f);
    cs.setVelocityRange(0, maxVel); // random velocity
    cs.setParticleCount(1000);
    cs.setMaxVelocity(8.0f);
    cs.seed = parent.frameCount;

    cs.minX = minx;
    cs.maxX = maxx;
    cs.minY = miny;
    cs.maxY = maxy;
    cs.setDirection(direction);
    cs.setWindDirection(direction);

    // Curtains take their colours from palBg when it is set, and otherwise use the solid bgColor.
    cs.pal = palBg;
    cs.fg = bgColor;

    cs.initialize(); 

    sys.add(cs);

    return cs;
  }


  public InkSystem createTopCortina() {
      // Top edge. An angle of PI/2 points toward increasing y, which is down the screen in
      // Processing coordinates.
      return createCortina(0f, parent.width, 0, 0, PConstants.PI/2);
  }


  public InkSystem createBottomCortina() {
      // Bottom edge, heading up the screen at -PI/2.
      return createCortina(0f, parent.width, parent.height, parent.height, -PConstants.PI/2);
  }


  public InkSystem createLeftCortina() {
      // Left edge, heading right at angle 0.
      return createCortina(0f, 0f, 0f, parent.height, 0);
  }


  public InkSystem createRightCortina() {
      // Right edge, heading left at angle PI.
      return createCortina(parent.width, parent.width, 0f, parent.height, PConstants.PI);
  }
}
