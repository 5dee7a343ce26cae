/*
 * A grid of square physics bodies in a Fisica world is driven through a numbered sequence of
 * states, one frame per call to step(). The squares grow on hits and values read from dr, are
 * added to the world, chained per column with Rama joints, steered by gravity derived from
 * dr.centroid(), and then pinned to fixed anchors. After that the scene is recoloured, overlaid
 * with easing grid lines, replaced by textured cells cut from a snapshot of the world, and
 * scattered. Boxes, anchors, lines and cells all place themselves with the same map(i + 0.5, 0, n,
 * maxHeight, size - maxHeight) formula, so they line up. init() must run before step(), and quit()
 * drops the world and grids.
 */
package mivenix;

import fisica.FBody;
import fisica.FBox;
import fisica.FContact;
import fisica.FDistanceJoint;
import fisica.FPoly;
import fisica.FWorld;
import fisica.Fisica;

import geomerative.RG;
import geomerative.RPoint;
import geomerative.RShape;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Extends Visual, which supplies parent, dr, state, setState, check and the base init and
 * keyPressed; the state numbers used in step() and contactStarted must agree.
 */
public class Cuadrados extends Visual {

  
  
  public Cuadrados(PApplet parent, DataReceiver dr) {
    super(parent, dr);
  }
  
  public String name() {
    return "Cuadrados";
  }

  /**
   * mundo
   */
  protected FWorld world;
  
  /**
   * broxes que forman un tablero
   */
  protected Cuadrado[][] boxes;
  
  /**
   * ramas que se conectan con las cuadrados anteriores
   */
  protected Rama[][] ramas;
  
  /**
   * articulaciones que sostienen a las cuadrados
   */
  protected FDistanceJoint[][] joints;

  /**
   * cuerpos que forman al tablero invertido
   */
  protected FBody[][] bodies;
  
  /**
   * One cell per gap between neighbouring grid centres, plus edge cells, so rows+1 by cols+1;
   * filled in state 12.
   */
  protected Texturer[][] texturers;
  
  /**
   * Current line lengths, one horizontal line per row and one vertical line per column, eased each
   * frame toward targetHTalla and targetVTalla by drawLines.
   */
  protected float[] lineasHTallas, lineasVTallas;
  /**
   * Line alphas, eased toward targetAlpha; destroyLines sets that target to 0 so the lines fade.
   */
  protected float[] lineasHAlphas, lineasVAlphas;
  protected float targetHTalla, targetVTalla, targetAlpha;
  
  /**
   * Per column, true once its rows have been chained with Ramas; createRamas(int) checks it so a
   * column is never chained twice.
   */
  protected boolean[] connected;
  
  /**
   * filas del tablero
   */
  public int rows = 20;
  
  /**
   * columnas del tablero
   */
  public int cols = 25;

  /**
   * frecuencia de crecimiento random
   */
  protected float windFreq;
  
  /**
   * probabilidad de que un cuadro crezca
   */
  protected float growProb;
  
  /**
   * tamaño mínimo de las cuadrados
   */
  protected float minSize;
  
  /**
   * velocidad general
   */
  protected float speed;
  
  /**
   * tamaño máximo de las cuadrados
   */
  protected float maxHeight;
  
  /**
   * Background grey level; state 9 eases it toward 255 and later states keep painting with it.
   */
  protected float bgColor;

  /**
   * Bounds on the size added per growth event; keys o, l, p and ñ move them, and minGrow may go
   * negative, which lets random growth shrink boxes.
   */
  protected int minGrow;
  protected int maxGrow;

  
  /**
   * growEpsilon is handed to dr.setHitEpsilon before each hits() call; growThreshold is the
   * minimum value a column needs to grow in non-random mode.
   */
  protected float growEpsilon;
  protected float growThreshold;
  
  /**
   * angSpread is the full range of gravity directions swept by the centroid, flotability the
   * gravity magnitude in states 4 and 5, and minCentroid..maxCentroid the centroid range mapped
   * onto that sweep.
   */
  protected float angSpread;
  protected float flotability;
  protected float minCentroid, maxCentroid;
  
  /**
   * Passed to Fisica.setScale in init, so a change only takes effect on the next init.
   */
  public float scale = 100;
  protected float maxLengthChange;
  protected boolean randomGrow;
  
  /**
   * check and super.init run first, then defaults are reset, so every init restores the tuning
   * that keys may have changed.
   */
  public void init() {
    check(parent);
    super.init();
    
   
    windFreq    = 0.1f;
    growProb    = 0.5f;
    minSize     = 9;
    speed       = 0.1f;
    bgColor     = 0;
    minGrow     = 3;
    maxGrow     = 6;
    // Integer division, since height, width, rows and cols are ints: on an 800x600 sketch this is
    // min(600/25, 800/30) = min(24, 26) = 24. The value is both the largest box size and the grid
    // margin.
    maxHeight   = PApplet.min(parent.height / (rows + 5), parent.width / (cols + 5));
    maxLengthChange = 10;
    
    randomGrow = true;
    
    growEpsilon = 0.001f;
    growThreshold = 0.1f;

    flotability = 100;
    minCentroid = 0;
    maxCentroid = 0.6f;
    angSpread   = 1.5f * PApplet.PI;

    targetHTalla = parent.width;
    targetVTalla = parent.height;
    targetAlpha = 255;

    // Fisica and geomerative must be initialised with the sketch before any FWorld or RShape is
    // built.
    Fisica.init(parent);
    Fisica.setScale(scale);
        
    RG.init(parent);

    world = new FWorld();
    // setEdges adds four static walls; the top one is removed so bodies can leave upward once
    // gravity is turned by updateGravity.
    world.setEdges();
    world.setEdgesFriction(0f);
    world.setEdgesRestitution(0.1f);
    world.setGravity(0, 100);
    world.remove(world.top);
    
    // Allocated here, not in createRamas(), so createRamas(int) can fill single columns during
    // state 2; entries stay null until their column is chained.
    ramas = new Rama[rows - 1][cols];
    connected = new boolean[cols];
    for (int i = 0; i < connected.length; i++) {
      connected[i] = false;
    }
    
    // Needs maxHeight, which is set above, for the grid margins.
    createRectangleGrid();
    parent.colorMode(PApplet.RGB);
  }  
  

  /**
   * Each frame clears the screen and runs the current state; states 1, 3, 6, 8, 10, 12 and 16 act
   * once and advance themselves, while the others repeat until state is changed elsewhere. State
   * 15 and anything above 17 fall through to default.
   */
  public void step() {
    check(parent);
    
    parent.background(0);

    switch (state) {
      case 0:
        // Estado Base
        growRandomRectangles();
        // The timestep scales with speed: at the default 0.1, each frame advances the simulation
        // 1/600 of a second.
        world.step(speed/60f);
        world.draw();
        break;
      case 1:
        // Añadir las cuadrados al mundo con un tamaño mínimo
        addRectangles();        
        world.step(speed/60f);
        world.draw();
        // Advancing at once makes addRectangles run exactly one time.
        setState(state + 1);
        break;
      case 2:
        // Esperar a las colisiones de las filas y conectarlas
        world.step(speed/60f);
        world.draw();        
        break;
      case 3:
        // Crear joints que faltan con la primer fila
        createMissingRamas();
        world.step(speed/60f);
        world.draw();
        setState(state + 1);
        break;
      case 4:
        // Orientar las geometrias en la direccion del viento + gravedad
        updateGravity();
        world.step(speed/60f);
        world.draw();
        break;
      case 5:
        // Orientar las geometrias en la direccion del viento + gravedad
        updateGravity();
        // Crecer los joints
        growRamas();
        world.step(speed/60f);
        world.draw();        
        break;
      case 6:
        // Crear joints entre cada cuadra y su contraparte en en array
        createJoints();
        world.setGravity(0, 0);
        world.step(speed/60f);
        world.draw();
        setState(state + 1);
        break;
      case 7:
        // Relajarse por completo
        world.step(speed/60f);
        world.draw();
        break;
      case 8:
        // The remaining walls go, and states 9 to 14 never step the world, so the bodies stay
        // frozen while drawn.
        world.remove(world.left);
        world.remove(world.right);
        world.remove(world.bottom);
        setState(state + 1);
        break;
      case 9:
        // Invertir colores
        invertColors();
        world.draw();
        break;
      case 10:
        parent.background(bgColor);        
        createLines();
        world.draw();
        setState(state + 1);
        break;
      case 11:
        parent.background(bgColor);        
        world.draw();
        drawLines();
        break;
      case 12:
        // Runs once: snapshots the scene and swaps the boxes for textured cells.
        createTexturers();
        world.draw();
        drawLines();
        setState(state + 1);
        break;
      case 13:
        // Sets targetAlpha to 0, so the lines fade out over the following frames of this state.
        destroyLines();        
        world.draw();
        drawLines();
        break;
      case 14:
        world.draw();
        drawLines();
        break;
      case 16:
        // que caigan los candados...
        exploseTexturers(true);
        world.step(speed/60f);
        world.draw();
        setState(state + 1);
        break;
      case 17:
        // que caigan los candados...
        exploseTexturers(false);
        world.step(speed/60f);
        world.draw();
        // Set after the step, so the stronger gravity acts from the next frame on.
        world.setGravity(0, 400);
        break;
      default:
        // Removes the walls again and keeps simulating, which covers state 15 and every state past
        // 17.
        world.remove(world.bottom);
                world.remove(world.left);
                                world.remove(world.right);
        world.step(speed/60f);
        world.draw();
        break;
    }
    
  }
  

  /**
   * Maps the centroid to an angle and then to a gravity vector of length flotability. With the
   * defaults (0 to 0.6, spread 1.5π), 0.3 gives −π/2, i.e. gravity (0, −100), straight up on
   * screen. 0 gives −1.25π and 0.6 gives 0.25π. map does not clamp, so centroids outside the range
   * turn gravity further.
   */
  protected void updateGravity() {
    if (world == null) return;
    
    dr.values(cols);

    float centroid = dr.centroid();

    float angle = parent.map(centroid, minCentroid, maxCentroid, -PApplet.HALF_PI - angSpread/2, -PApplet.HALF_PI + angSpread/2);

    float gx = flotability * parent.cos(angle);
    float gy = flotability * parent.sin(angle);

    world.setGravity(gx, gy);
  }  

  /**
   * With probability 0.2 gives a random bottom-row box a random colour, then walks rows from
   * rows-2 up to 0, copying each box's colour from the box below it.
   */
  protected void updateColor() {
    if (boxes == null) return;
    
    if (parent.random(1) < 0.2f) {
      int x = (int)parent.random(cols);
      boxes[rows - 1][x].setFill(
        parent.random(255), 
        parent.random(255), 
        parent.random(255)
      );
    }

    for (int y = rows - 2; y >= 0; y--) {
      for (int x = 0; x < cols; x++) {
        boxes[y][x].setFillColor(boxes[y+1][x].getActualFillColor());
      }
    }
  }


  /**
   * Boxes smaller than minSize are raised to a minSize square before joining the world; a box
   * grown to 4 becomes 9x9, while a box already above 9 keeps its size.
   */
  protected void addRectangles() {
    if (boxes == null) return;
    
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        Cuadrado box = boxes[y][x];
        if (box.getHeight() < minSize) {
          box.setHeight(minSize);
          box.setWidth(minSize);
        }       
        world.add(box);
      }
    }
  }


  /**
   * In each row, one random column may grow, with probability growProb, by an amount mapped from
   * that column's value. A value of 0.5 with grow bounds 3..6 adds 4.5. Sizes are clamped to
   * 1..maxHeight, and every box is drawn.
   */
  protected void growRectangles() {
    if (boxes == null) return;
    
    float[] spectrum = dr.values(cols);    

    for (int y = 0; y < rows; y++) {

      int x1 = (int)parent.random(cols);      

      for (int x = 0; x < cols; x++) {
        Cuadrado box = boxes[y][x];
        box.draw(parent);
        if (x == x1 && parent.random(1) < growProb) {
          float inc = parent.map(spectrum[x1], 0, 1, minGrow, maxGrow);
          float newSize = parent.constrain(box.getHeight() + inc, 1, maxHeight);
          box.setHeight(newSize);
          box.setWidth(newSize);
        }
      }
    }
  }


  /**
   * Runs in state 0, where boxes are only drawn and not yet in the world, so their size can change
   * freely. In random mode, each column that reports a hit grows one box chosen anywhere on the
   * grid, so the hit column only sets how many boxes grow.
   */
  protected void growRandomRectangles() {
    if (boxes == null) return;

    if (randomGrow) {
      dr.setHitEpsilon(growEpsilon);
      boolean[] hits = dr.hits(cols);

      for (int x = 0; x < cols; x++) {
        if (hits[x]) {               
          int y = (int)parent.random(rows);
          int x1 = (int)parent.random(cols);

          Cuadrado box = boxes[y][x1];
          // random(minGrow, maxGrow) is a float; the clamp keeps sizes at least 1 even when
          // minGrow is negative.
          float newSize = parent.constrain(box.getHeight() + parent.random(minGrow, maxGrow), 1, maxHeight);
          box.setHeight(newSize);
          box.setWidth(newSize);
        }       
      }
      for (int x = 0; x < cols; x++) {
        for (int y = 0; y < rows; y++) {
          boxes[y][x].draw(parent);
        }
      }
    } 
    else {
      // In this mode, column x grows only at its random row y1, with probability growProb, when
      // its value exceeds growThreshold and it has a hit; holding 'b' forces the condition. Each
      // growth adds maxGrow.
      dr.setHitEpsilon(growEpsilon);
      boolean[] hits = dr.hits(cols);

      float[] values = dr.values(cols);

      for (int x = 0; x < cols; x++) {     
        int y1 = (int)parent.random(rows);
        for (int y = 0; y < rows; y++) {
          Cuadrado box = boxes[y][x];
          if (
            (values[x] > growThreshold && hits[x]) ||
            (parent.keyPressed && parent.key == 'b')
          ) {
            if (y1 == y && parent.random(1) < growProb) {
              float newSize = parent.constrain(box.getHeight() + maxGrow, 1, maxHeight);
              box.setHeight(newSize);
              box.setWidth(newSize);
            }
          }
          box.draw(parent);
        }       
      }
    }
  }




  /**
   * Replaces the bottom wall with a static, invisible 10-pixel-high box whose centre sits 5 pixels
   * below the screen, so its top face lies on the bottom edge.
   */
  protected void addBottom() {
    if (world.bottom != null) {
      world.remove(world.bottom);      
    }

    world.bottom = new FBox(parent.width, 10);    
    world.bottom.setStatic(true);
    world.bottom.setDrawable(false);
    world.bottom.setPosition(parent.width/2f, parent.height + world.bottom.getHeight() / 2);
    world.add(world.bottom);
  }
  


  /**
   * Same as addBottom for the left wall, with its right face on x = 0.
   */
  protected void addLeft() {
    if (world.left != null) {
      world.remove(world.left);      
    }

    world.left = new FBox(10, parent.height);
    world.left.setStatic(true);
    world.left.setDrawable(false);
    world.left.setPosition(0 - world.left.getWidth()/2, parent.height/2f);
    world.add(world.left);
  }
  
  
  


  /**
   * Same as addBottom for the right wall, with its left face on x = width.
   */
  protected void addRight() {
    if (world.right != null) {
      world.remove(world.right);      
    }

    world.right = new FBox(10, parent.height);
    world.right.setStatic(true);
    world.right.setDrawable(false);
    world.right.setPosition(parent.width + world.right.getWidth()/2, parent.height/2f);
    world.add(world.right);
  }
  

  /**
   * Each column gets one increment mapped from its value; for example, 0.5 with maxLengthChange 10
   * gives +5. All joints in the column are set to original length plus that increment, so lengths
   * follow the current values instead of accumulating. Every entry must be non-null, which state 3
   * ensures.
   */
  protected void growRamas() {
    if (ramas == null) return;
    
    float[] spectrum = dr.values(cols);    

    for (int x = 0; x < cols; x++) {

      float inc = parent.map(spectrum[x], 0, 1, 0, maxLengthChange);

      for (int y = 0; y < rows - 1; y++) {
        Rama pj = ramas[y][x];

        float newLength = pj.getOriginalLength() + inc;

        pj.setLength(newLength);
      }
    }
  }

  /**
   * Needs bodies, which only invertForms builds; each column of cells gets an upward velocity of
   * up to 200, proportional to its value, and null cells are skipped.
   */
  protected void bumpBlocks() {
    if (bodies == null) return;
    
    float[] spectrum = dr.values(cols + 1);    

    for (int x = 0; x < cols + 1; x++) {

      float yVel = parent.map(spectrum[x], 0, 1, 0, 200);

      for (int y = 0; y < rows + 1; y++) {
        if (bodies[y][x] != null)
          bodies[y][x].setVelocity(0, -yVel);
      }
    }
  }




  /**
   * Boxes start as 1x1 squares at the grid centres. With cols 25, width 800 and maxHeight 24,
   * column 0 sits at 24 + 0.5/25 × 752 = 39.04. The bottom row is made static, so the column
   * chains rest on it.
   */
  protected void createRectangleGrid() {
    boxes = new Cuadrado[rows][cols];
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        Cuadrado box = new Cuadrado(parent, 1, 1);
        box.setPosition(
          parent.map(x + 0.5f, 0, cols, maxHeight, parent.width - maxHeight), 
          parent.map(y + 0.5f, 0, rows, maxHeight, parent.height - maxHeight)
        );
        box.setFill(255);
        box.setNoStroke();
        box.setStrokeWeight(3);
        box.setRestitution(0.1f);
        boxes[y][x] = box;
      }
    }

    for (int x = 0; x < cols; x++) {
      boxes[rows - 1][x].setStatic(true);
    }
  }



  /**
   * For each box, a static, invisible sensor is placed at the box's original grid centre. It is
   * joined to the box by a zero-length damped spring, which pulls the box back into its cell.
   */
  protected void createJoints() {
    joints = new FDistanceJoint[rows][cols];
    for (int x = 0; x < cols; x++) {
      for (int y = 0; y < rows; y++) {      
        FBox box1 = boxes[y][x];

        FBox box2 = new FBox(minSize, minSize);
        box2.setPosition(
          parent.map(x + 0.5f, 0, cols, maxHeight, parent.width - maxHeight), 
          parent.map(y + 0.5f, 0, rows, maxHeight, parent.height - maxHeight)
        );
        box2.setSensor(true);
        box2.setDrawable(false);
        box2.setStatic(true);
        box2.setGrabbable(false);        
        world.add(box2);

        FDistanceJoint con = new FDistanceJoint(box1, box2);
        con.setDrawable(false);
        con.setLength(0);
        // The box and its sensor anchor are not meant to collide, and the anchor is a sensor
        // anyway.
        con.setCollideConnected(false);
        con.setDamping(0.7f);
        con.setFrequency(0.3f);
        world.add(con);

        joints[y][x] = con;
      }
    }


    // The Ramas are removed once the springs exist; this expects every ramas entry to be filled.
    for (int i = 0; i < ramas.length; i++) {
      Rama[] pjs = ramas[i];
      for (int j = 0; j < pjs.length; j++) {
        world.remove(pjs[j]);
      }
    }
  }
  
  /**
   * Chains the whole grid at once, each joint running from the bottom edge of a box to the top
   * edge of the box below it (y grows downward), and replaces the ramas array.
   */
  protected void createRamas() {
    ramas = new Rama[rows - 1][cols];
    for (int x = 0; x < cols; x++) {
      for (int y = 0; y < rows - 1; y++) {      

        Cuadrado box1 = boxes[y][x];
        Cuadrado box2 = boxes[y + 1][x];       

        Rama pj = new Rama(box1, box2);
        pj.setDrawable(false);
        pj.setAnchor1(0, box1.getHeight()/2);
        pj.setAnchor2(0, -box2.getHeight()/2);
        pj.calculateLength();
        world.add(pj);

        ramas[y][x] = pj;
      }
    }
  }  


  /**
   * Eases the background 20% of the way toward white each frame, so from 0 it goes 51, 91.8, 124.4
   * and so on, while every box is painted black.
   */
  protected void invertColors() {
    bgColor = parent.lerp(bgColor, 255, 0.2f);
    parent.background(bgColor);
    
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        Cuadrado box = boxes[y][x];
        box.setFill(0);
      }
    }
  }

  
  /**
   * Resets every line to zero length and full alpha, with full-screen targets, so drawLines grows
   * them in from the top and left edges.
   */
  protected void createLines() {
    targetHTalla = parent.width;
    targetVTalla = parent.height;
    targetAlpha = 255;
    
    lineasHTallas = new float[rows];
    lineasVTallas = new float[cols];
    lineasHAlphas = new float[rows];
    lineasVAlphas = new float[cols];
    
    for (int y = 0; y < rows; y++) {
      lineasHTallas[y] = 0;
      lineasHAlphas[y] = 255;
    }
    for (int x = 0; x < cols; x++) {
      lineasVTallas[x] = 0;
      lineasVAlphas[x] = 255;
    }
  }


  /**
   * Draws each line at its current length, then eases it. Each horizontal line's rate comes from
   * noise() at its own fixed y, so it stays constant per line: a noise of 0.5 gives 0.15, so an
   * 800-pixel line grows from 0 to 120 in one frame. Vertical alphas ease at 0.5 × noise,
   * horizontal ones at 0.05 × noise.
   */
  protected void drawLines() {
    if (lineasHTallas == null || lineasVTallas == null || lineasHAlphas == null || lineasVAlphas == null) return;
    
    parent.strokeWeight(3);
    
    for (int y = 0; y < rows; y++) {
      float w = lineasHTallas[y];
      float a = lineasHAlphas[y];
      
      float h = parent.map(y + 0.5f, 0, rows, maxHeight, parent.height - maxHeight);
      parent.stroke(255, a);
      parent.line(0, h, w, h);
      
      lineasHTallas[y] = parent.lerp(lineasHTallas[y], targetHTalla, 0.3f * parent.noise(h));
      lineasHAlphas[y] = parent.lerp(lineasHAlphas[y], targetAlpha, 0.05f * parent.noise(h));
    }
    
    for (int x = 0; x < cols; x++) {
      float h = lineasVTallas[x];
      float a = lineasVAlphas[x];
      
      float w = parent.map(x + 0.5f, 0, cols, maxHeight, parent.width - maxHeight);
      parent.stroke(255, a);
      parent.line(w, 0, w, h);
      
      lineasVTallas[x] = parent.lerp(lineasVTallas[x], targetVTalla, 0.3f * parent.noise(w));
      lineasVAlphas[x] = parent.lerp(lineasVAlphas[x], targetAlpha, 0.5f * parent.noise(w));
    }
  }
  
  
  protected void destroyLines() {
    targetHTalla = parent.width;
    targetVTalla = parent.height;
    targetAlpha = 0;
  }
  
  
  /**
   * Like createRamas(), but for one column, with anchors pulled 2 pixels inside each box edge; a
   * 9-pixel box gets its lower anchor at y = 2.5. Columns already connected are skipped.
   */
  protected void createRamas(int column) {
    if (connected[column]) return;
    
    for (int y = 0; y < rows - 1; y++) {      

      Cuadrado box1 = boxes[y][column];
      Cuadrado box2 = boxes[y + 1][column];       

      Rama pj = new Rama(box1, box2);
      pj.setDrawable(false);
      pj.setAnchor1(0, box1.getHeight()/2 - 2);
      pj.setAnchor2(0, -box2.getHeight()/2 + 2);
      pj.calculateLength();
      world.addJoint(pj);

      ramas[y][column] = pj;
      
      connected[column] = true;
    }
  }
  
  protected void createMissingRamas() {
    for (int x = 0; x < cols; x++) {
      if (!connected[x]) {
        createRamas(x);
      }
    }
  }

  
  /**
   * Converts two corners into geomerative's origin-plus-size rectangle.
   */
  RShape createShape(float x1, float y1, float x2, float y2) {
    return RShape.createRectangle(x1, y1, x2 - x1, y2 - y1);
  }
  
  
  /**
   * Builds the box outline in world coordinates. It centres the rectangle on the origin, rotates
   * it there so it spins about its own centre, and then moves it to the body's position;
   * reordering these steps would rotate about a corner or about the screen origin.
   */
  RShape createShape(final FBox b) {
    RShape rs = RShape.createRectangle(0, 0, b.getWidth(), b.getHeight());
    rs.translate(-b.getWidth()/2, -b.getHeight()/2);
    rs.rotate(b.getRotation()); 
    rs.translate(b.getX(), b.getY());  
    return rs;
  }

  
  /**
   * Pega el primer trazo de un RShape como polígono Fisica en nuestro world
   */
  FBody createBodies(RShape rs) {    
    // Sets the polygonizer for geomerative as a whole, and this has to be done before the points
    // are sampled. When the shape has no usable path, null is returned, leaving that cell without
    // a body.
    RG.setPolygonizer(RG.ADAPTATIVE);
    RPoint[][] pointPaths = rs.getPointsInPaths();
    if (pointPaths != null) {
      for (int i = 0; i < pointPaths.length; i++) {
        if(pointPaths[i] != null) {
          FPoly poly = new FPoly();
          for (int j = 0; j < pointPaths[i].length; j++) {
            poly.vertex(pointPaths[i][j].x, pointPaths[i][j].y);
          }
          poly.setFill(255);
          poly.setNoStroke();
          world.add(poly);
          return poly;
        }
      }
    }
    return null;
  }

  /**
   * Builds a closed rectangle outline (the fifth vertex repeats the first) and adds it to the
   * world; the texture is taken from the given image afterwards.
   */
  protected Texturer createTexturer(PImage texture, float x1, float y1, float x2, float y2) {
    Texturer t = new Texturer(parent);
    t.vertex(x1, y1);
    t.vertex(x2, y1);
    t.vertex(x2, y2);
    t.vertex(x1, y2);
    t.vertex(x1, y1);
    t.setStroke(255);
    t.setStrokeWeight(4);
    t.setNoFill();
    
    world.add(t);
    t.grabTexture(texture);
    return t;
  }
  
  /**
   * Renders the world on a white background into an offscreen image, then cuts the screen into
   * cells bounded by consecutive grid centres. The first row and column start at 0 and the last
   * ones reach the screen edge, so with cols 25 and width 800 the x spans run [0, 39.04], [39.04,
   * 69.12] and so on, up to [760.96, 800].
   */
  protected void createTexturers() {
    
    PGraphics pg = parent.createGraphics(parent.width, parent.height, "processing.core.PGraphics2D");
    
    pg.beginDraw();
    pg.smooth();
    pg.background(255);
    world.draw(pg);
    pg.endDraw();
    
    texturers = new Texturer[rows + 1][cols + 1];
    
    float x1 = 0;
    float y1 = 0;
    float x2 = 0;
    float y2 = 0;   
    for (int y = 0; y < rows + 1; y++) {
      x1 = 0;
      for (int x = 0; x < cols + 1; x++) {
        
        if (x < cols) {
          x2 = parent.map(x + 0.5f, 0, cols, maxHeight, parent.width - maxHeight);
        } else {
          x2 = parent.width;
        }
        
        if (y < rows) {
          y2 = parent.map(y + 0.5f, 0, rows, maxHeight, parent.height - maxHeight);
        } else {
          y2 = parent.height;
        }
 
        texturers[y][x] = createTexturer(pg, x1, y1, x2, y2);        
        
        x1 = x2;
      }
      y1 = y2;
    }
    
    // Only the textured cells stay; the boxes they show are removed from the world.
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        if (boxes[y][x] != null) {
          world.remove(boxes[y][x]);
        }
      }
    }
    
  }
  
  
  /**
   * Pushes each cell away from the screen centre: its offset is normalised to −1..1, so a cell at
   * x = 600 on an 800-wide screen gets dx = 0.5. The push is scaled by dr.sum() and by a random
   * factor up to 400, and the cell gets a random spin. With expl false, nothing is changed.
   */
  protected void exploseTexturers(boolean expl) {
    if (texturers == null) return;
    
    float val = dr.sum();
    
    float cx = parent.width / 2f;
    float cy = parent.height / 2f;
    
    for (int x = 0; x < cols + 1; x++) {    
      for (int y = 0; y < rows + 1; y++) {
        if (texturers[y][x] == null) continue;
        
        Texturer t = texturers[y][x];

        float dx = (t.getCenterX() - cx) / cx;
        float dy = (t.getCenterY() - cy) / cy;
        
        if (expl) {
          t.setVelocity(
            dx * val * parent.random(400), 
            dy * val * parent.random(400)
          );
          t.setAngularVelocity(
            parent.random(-PApplet.PI, PApplet.PI)
          );
        }

        
      }
    }
    
  }
  
  /**
   * Builds cells bounded by the first row's box x positions and the first column's y positions,
   * cuts each box outline out of them, removes the boxes, and turns each remaining shape into a
   * polygon body.
   */
  protected void invertForms() {
    
    // creamos las geometrias para cada hueco del mundo
    RShape[][] allBoxes = new RShape[rows][cols];
    
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        allBoxes[y][x] = createShape(boxes[y][x]);
      }
    }
    
    RShape[][] invBoxes = new RShape[rows + 1][cols + 1];
    
    float x1 = 0;
    float y1 = 0;
    float x2 = 0;
    float y2 = 0;   
    for (int y = 0; y < rows + 1; y++) {
      x1 = 0;
      for (int x = 0; x < cols + 1; x++) {
        
        if (x < cols) {
          x2 = boxes[0][x].getX();
        } else {
          x2 = parent.width;
        }
        
        if (y < rows) {
          y2 = boxes[y][0].getY();
        } else {
          y2 = parent.height;
        }
        
        invBoxes[y][x] = createShape(x1, y1, x2, y2);
        
        x1 = x2;
      }
      y1 = y2;
    }
    
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        if (boxes[y][x] != null) {
          // lo substraemos
          invBoxes[y][x]     = RG.diff(invBoxes[y][x],     allBoxes[y][x]);
          invBoxes[y][x + 1] = RG.diff(invBoxes[y][x + 1], allBoxes[y][x]);
          invBoxes[y + 1][x] = RG.diff(invBoxes[y + 1][x], allBoxes[y][x]);
          invBoxes[y + 1][x + 1] = RG.diff(invBoxes[y + 1][x + 1], allBoxes[y][x]);
          // quitamos el body
          world.remove(boxes[y][x]);
        }
      }
    }
    
    
    // establecemos bloques para las geometrias resultantes
    bodies = new FBody[rows + 1][cols + 1];
    for (int y = 0; y < rows + 1; y++) {
      for (int x = 0; x < cols + 1; x++) {
        bodies[y][x] = createBodies(invBoxes[y][x]);
      }
    }
  }

  
  /**
   * Each key pair steps one parameter up or down within its clamp. The centroid keys keep
   * minCentroid at least 0.1 below maxCentroid, maxGrow never goes under minGrow, and 'n' toggles
   * random growth; the base handler runs last.
   */
  public void keyPressed() {
    if (parent.key == 'q') {
      speed = PApplet.min(speed + 0.1f, 4);
      PApplet.println("Speed: " + speed);      
    }
    else if (parent.key == 'a') {
      speed  = PApplet.max(speed - 0.1f, 0.1f);
      PApplet.println("Speed: " + speed);      
    }
    if (parent.key == 'e') {
      growEpsilon = PApplet.min(growEpsilon + 0.001f, 0.1f);
      PApplet.println("Grow epsilon: " + growEpsilon);      
    }    
    else if (parent.key == 'd') {
      growEpsilon = PApplet.max(growEpsilon - 0.001f, 0.001f);
      PApplet.println("Grow epsilon: " + growEpsilon);      
    }
    if (parent.key == 'r') {
      growThreshold = PApplet.min(growThreshold + 0.01f, 0.3f);
      PApplet.println("Grow threshold: " + growThreshold);      
    }    
    else if (parent.key == 'f') {
      growThreshold = PApplet.max(growThreshold - 0.01f, 0);
      PApplet.println("Grow threshold: " + growThreshold);      
    }  
    if (parent.key == 't') {
      minCentroid = PApplet.min(minCentroid + 0.01f, maxCentroid - 0.1f);
      PApplet.println("Min centroid: " + minCentroid);      
    }    
    else if (parent.key == 'g') {
      minCentroid = PApplet.max(minCentroid - 0.01f, 0);
      PApplet.println("Min centroid: " + minCentroid);      
    }
    if (parent.key == 'y') {
      maxCentroid = PApplet.min(maxCentroid + 0.01f, 1);
      PApplet.println("Max centroid: " + maxCentroid);      
    }    
    else if (parent.key == 'h') {
      maxCentroid = PApplet.max(maxCentroid - 0.01f, minCentroid + 0.1f);
      PApplet.println("Max centroid: " + maxCentroid);      
    }    
    if (parent.key == 'u') {
      angSpread = PApplet.min(angSpread + 0.1f, 1.5f * PApplet.PI);
      PApplet.println("Ang spread: " + angSpread);      
    }    
    else if (parent.key == 'j') {
      angSpread = PApplet.max(angSpread - 0.1f, 0f);
      PApplet.println("Ang spread: " + angSpread);      
    }
    if (parent.key == 'i') {
      maxLengthChange = PApplet.min(maxLengthChange + 1, 100);
      PApplet.println("Max length change: " + maxLengthChange);      
    }    
    else if (parent.key == 'k') {
      maxLengthChange  = PApplet.max(maxLengthChange - 1, 2);
      PApplet.println("Max length change: " + maxLengthChange);      
    }    
    if (parent.key == 'o') {
      minGrow = PApplet.min(minGrow + 1, maxGrow);
      PApplet.println("Min grow: " + minGrow);      
    }    
    else if (parent.key == 'l') {
      minGrow  = PApplet.max(minGrow - 1, -maxGrow);
      PApplet.println("Min grow: " + minGrow);      
    }    
    if (parent.key == 'p') {
      maxGrow = PApplet.min(maxGrow + 1, (int)maxHeight);
      PApplet.println("Max grow: " + maxGrow);      
    }    
    else if (parent.key == '\u00f1') {
      maxGrow  = PApplet.max(maxGrow - 1, minGrow);
      PApplet.println("Max grow: " + maxGrow);      
    }
    if (parent.key == 'n') {
      randomGrow = !randomGrow;      
    }   
    super.keyPressed();
  }
  
  /**
   * Resets to state 0 and clears and drops the world, so init must run again before step is
   * called.
   */
  public void quit() {
    state = 0;

    boxes = null;
    ramas = null;
    bodies = null;
    
    world.clear();
    world = null;
    
    
  }
  
  /**
   * Active only in state 2: when a box in the first row touches the second-row box of the same
   * column, that column is chained. Repeated contacts are ignored because createRamas(int) checks
   * connected.
   */
  public void contactStarted(FContact contact) {
    switch (state) {
      case 2:
              
        FBody b1 = contact.getBody1();
        FBody b2 = contact.getBody2();
        
        // si alguna de estas es la primer fila de cuadros
        for (int x = 0; x < cols; x++) {
          if (
            ( boxes[0][x] == b1 && boxes[1][x] == b2 ) || 
            ( boxes[0][x] == b2 && boxes[1][x] == b1 )
          ) {
            createRamas(x);
          }
        }
         
        break;
    }
  }
}
