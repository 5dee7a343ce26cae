/*
 * Runs a Fisica world each frame and builds a persistent trace image from it. Subclasses add
 * bodies through add() in createScene and change the scene per frame in stepScene. Each draw()
 * steps the world by stepIncrement. Once frameCount reaches minDrawFrameCount, it draws the world
 * onto the trace buffer with drawTrace true and the registered bodies and joints set undrawable,
 * so custom drawers such as CircleDrawer leave lines there. It then paints the screen according to
 * display, making the bodies drawable again for live views.
 */
package tracer;

import fisica.FBody;
import fisica.FJoint;
import fisica.FWorld;
import fisica.Fisica;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PImage;

public abstract class WorldTracer implements PConstants
{
  // Fisica world
  public FWorld world;
  
  // Stuff used for drawing/updating
  protected PGraphics trace;      // PGraphics to add draws to
  protected PGraphics process;
  protected PImage helpImage;
  protected final int TRACE = 0;
  protected final int PROCESS = 1;
  protected final int BOTH = 2;
  protected final int LAST = 3;
  protected final int SIDE = 4;
  protected int display = TRACE;  // What to display
  /**
   * Read by CircleDrawer to choose between drawing a trail line and drawing itself.
   */
  protected boolean drawTrace;
  protected ArrayList bodies;     // Lists of bodies and joints in world
  protected ArrayList joints;
  protected PApplet applet;

  protected boolean showHelp = false;
  /**
   * Trace drawing waits until applet.frameCount reaches this value, so 0 draws from the first
   * frame.
   */
  protected int minDrawFrameCount = 0;

  // Stuff to be customized
  protected int bgColor;                    // background color
  /**
   * About 1/60, and the world advances this fixed amount on every draw call.
   */
  protected float stepIncrement = 0.01666666666666666f;    // how much world is stepped
  protected int stColor, dyColor, jtColor;  // static, dynamic, and joint colors

// Set colors, then initialize
  public WorldTracer(PApplet applet)
  {	
    this.applet = applet;
    
    bgColor = this.applet.color(255);
    dyColor = this.applet.color(30, 120, 130);
    jtColor = this.applet.color(60, 120);
    stColor = this.applet.color(0);
    // Runs from this constructor, so createScene executes before a subclass's own field
    // initializers.
    initialize();
  }

// Initialize everything
  public void initialize()
  {
    Fisica.init(applet);
    bodies = new ArrayList();
    joints = new ArrayList();
	trace = this.applet.createGraphics(this.applet.width, this.applet.height, "processing.core.PGraphicsJava2D");
    process = this.applet.createGraphics(this.applet.width, this.applet.height, "processing.core.PGraphicsJava2D");

    world = new FWorld();
    createScene();
    trace.beginDraw();
    trace.strokeCap(SQUARE);
    trace.smooth();
    // The trace buffer is only filled here and on the 'c' key, so lines accumulate across frames.
    trace.background(bgColor);
    trace.endDraw();
    applet.background(bgColor);
  }

  /**
   * Later clears use the new color, while the trace already painted in the constructor keeps the
   * old one.
   */
  public void setBackgroundColor(int bgColor)
  {
    this.bgColor = bgColor;
  }

  public void setMinDrawFrameCount(int minDrawFrameCount)
  {
    this.minDrawFrameCount = minDrawFrameCount;
  }

  public abstract void createScene();

  public abstract void stepScene();

  public void keyPressed(){
    if(this.applet.key == 's'){
      try{
        this.applet.saveFrame("screenshot.png"); }
      catch( Exception e){}
    }
    else if(this.applet.key == 'c'){
      trace.beginDraw();
      trace.background(bgColor);
      trace.endDraw();
    }
    else{
      this.toggleDisplay();
    }
  }
  
  public void mousePressed(){}
  public void mouseDragged(){}
  public void mouseReleased(){}

  public void draw()
  {
    // Do physics, perhaps change scene
    stepScene();
    world.step(stepIncrement);
    
    // Draw on trace
    if (applet.frameCount >= minDrawFrameCount)
    {
      drawTrace = true;
      setDrawables(false);
      trace.beginDraw();
      trace.smooth();
      trace.strokeCap(SQUARE);
      world.draw(trace);
      trace.endDraw();
    }
    
    // Draw on screen
    if (display == PROCESS)
    {
      applet.background(bgColor);
      drawTrace = false;
      setDrawables(true);
      world.draw();
    } else if (display == TRACE) {
      applet.background(bgColor);
      applet.image(trace, 0, 0);
    } else if (display == SIDE){
      applet.background(bgColor);
      // On an 800x600 sketch the trace goes to (0,150) at 400x300 and the world is drawn from
      // (400,150) at half scale.
      applet.image(trace, 0, applet.height/4,applet.width/2,applet.height/2);
      drawTrace = false;
      setDrawables(true);
      applet.pushMatrix();
      applet.translate(applet.width/2,applet.height/4);
      applet.scale(.5f);
      world.draw();
      applet.popMatrix();
    } else if (display == BOTH) {
      applet.background(bgColor);
      applet.image(trace, 0, 0,applet.width,applet.height);
      drawTrace = false;
      setDrawables(true);
      world.draw();
    }
  }

  public void add(FJoint joint)
  {
    joint.setStrokeColor(jtColor);
    world.add(joint);
    joints.add(joint);
  }

  public void add(FBody body)
  {
    if (body.isStatic()) 
    {
      body.setFillColor(stColor);
    }
    else 
    {
      body.setFillColor(dyColor);
    }
    world.add(body);
    bodies.add(body);
  }

  /**
   * Only bodies and joints registered through add() are toggled.
   */
  void setDrawables(boolean drawable)
  {
    for (int i = 0; i < joints.size(); i++) 
    {
      ((FJoint)joints.get(i)).setDrawable(drawable);
    }
    for (int i = 0; i < bodies.size (); i++) 
    {
      ((FBody)bodies.get(i)).setDrawable(drawable);
    }
  }

  public void toggleDisplay()
  {
    // Moves display through 0, 1, 2 and back to 0.
    display = (display + 1) % 3;
  }
}
