/*
 * Draws a Fisica circle as a trail. Each draw call stores its position. While the owning
 * WorldTracer has drawTrace set, it draws a line from the stored position to the current one
 * instead of the circle. The line's alpha falls from maxAlpha toward zero as speed approaches
 * maxDrawSpeed.
 */
package tracer;

import fisica.FCircle;

import processing.core.PApplet;
import processing.core.PGraphics;

public class CircleDrawer extends FCircle {
  float x , y;
  boolean init;
  WorldTracer tracer;
  float weight;
  int mode;
  /**
   * The three channels are shared by the RGB and HSB setters, and how they are read depends on the
   * colorMode of the PGraphics drawn to.
   */
  float channel1 = 0;
  float channel2 = 0;
  float channel3 = 0;
  float maxAlpha = 100;
  float maxDrawSpeed = 400;
  
  public void setWeight(float weight) {this.weight = weight;}
  public void setMaxAlpha(float maxAlpha) {this.maxAlpha = maxAlpha;}
  public void setMode(int mode){this.mode = mode;}
  
  // RGB Mode
  public void setRed(float red){this.channel1 = red;}
  public void setGreen(float green){this.channel2 = green;}
  public void setBlue(float blue){this.channel3 = blue;}
  
  // HSB Mode
  public void setHue(float hue){this.channel1 = hue;}
  public void setSaturation(float saturation){this.channel2 = saturation;}
  public void setBrightness(float brightness){this.channel3 = brightness;}
  
  
  public CircleDrawer(WorldTracer tracer, float size){
    super(size);
    init = false;
    this.tracer = tracer;
    this.weight = 1;
  }
  
  public void setMaxDrawSpeed(float maxDrawSpeed){
    this.maxDrawSpeed = maxDrawSpeed;
  }
  
  public void draw(PGraphics pg){
    if (init)
    {
      if (tracer.drawTrace)
      {
        pg.strokeWeight(weight);
        // Faster movement draws a more transparent line
        pg.stroke(channel1, channel2, channel3, PApplet.map(PApplet.dist(0, 0, getVelocityX(), getVelocityY()), 0, maxDrawSpeed, maxAlpha, 0));
        pg.line(x, y, getX(), getY());
      }
    }
    else
    {
      // The first call has no earlier position, so it only sets init, and lines start from the
      // next call.
      init = true;
    }
    
    x = getX();
    y = getY();
    
    if(!(tracer.drawTrace)){
      super.draw(pg);  
    }
  }
}
