/*
 * A box body whose drawn size and fill colour ease toward the values set on the body, so changes
 * animate instead of jumping.
 */
package mivenix;

import fisica.FBox;

import processing.core.PApplet;
import processing.core.PGraphics;

class Cuadrado extends FBox{

  public float actualH;
  public float actualW;
  public float margin = 5;
  public int actualFill;

  PApplet parent;

  public Cuadrado(PApplet parent, float w, float h){
    super(w, h);
    this.actualH = this.getHeight();
    this.actualW = this.getWidth();
    this.actualFill = this.getFillColor();
    this.parent = parent;
  }

  public int getFillColor(){
    return m_fillColor;
  }

  public int getActualFillColor(){
    return this.actualFill;
  }

  public void draw(PGraphics g)
  {
    // Each draw closes half of the remaining size gap and a tenth of the colour gap.
    this.actualH = parent.lerp(actualH, this.getHeight(), 0.5f);
    this.actualW = parent.lerp(actualW, this.getWidth(), 0.5f);
    this.actualFill = parent.lerpColor( this.actualFill, this.getFillColor(), 0.1f);
    this.preDraw(g);

    g.rectMode( PApplet.CENTER);
    g.fill(this.actualFill);

    // The drawn rectangle is margin smaller in each dimension, clamped at 0 so very small boxes
    // vanish instead of drawing a negative size.
    g.rect(0, 0, parent.max(actualW - margin, 0), parent.max(actualH - margin, 0));
    this.postDraw(g);
  }
}
