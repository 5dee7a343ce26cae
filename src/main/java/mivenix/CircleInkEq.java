/*
 * Spawns ink lines on a ring around the screen centre. Each of the 100 angles whose input channel
 * reports a hit creates an ink system running from radius r out to rt. Each system is stored in a
 * circular buffer of singleLinesCount slots, and every stored system is then stepped and drawn
 * each frame.
 */
package mivenix;

import processing.core.PApplet;

class CircleInkEq extends LineInkEq{
  protected float x;
  protected float y;
  protected float r;
  protected float rt;

  CircleInkEq(PApplet p, DataReceiver dr){
    super(p, dr);
  }

  void configure(){
    super.configure();

    this.vertices = 100;
    x = parent.width/2.0f;
    y = parent.height/2.0f;
    r = 200;
    rt = 220;
    singleLinesCount = 300;
    singleLinesCountMax = singleLinesCount;
  }

  void clear(){
    super.clear();
  }

  void update(){
    dr.setHitEpsilon( 0.01f);

    // hits returns one flag per vertex, and only flagged vertices spawn a line.
    boolean[] s = dr.hits( vertices );
    dr.values( vertices);

    for(int i = 0; i < vertices; i++){
      if( !s[i] ){
        continue;
      }

      // i = 0 maps to -PI and i = 99 maps to PI, so the first and last vertices share the same
      // ray.
      float angle = parent.map(i, 0, vertices - 1, -PApplet.PI, PApplet.PI);
      float b1x = parent.width/2.0f + r  * parent.cos(angle);
      float b1y = parent.height/2.0f + r * parent.sin(angle);
      float b2x = parent.width/2.0f + rt * parent.cos(angle);
      float b2y = parent.height/2.0f + rt * parent.sin(angle);
      InkSystem ink = createInk( b1x, b1y, b2x, b2y);
      // The seed is the buffer slot the new system is about to occupy.
      ink.seed = singleLinesIndex;

      // The mouse position sets the turbulence coefficients, which are applied after initialize.
      float itx = parent.map( parent.mouseX, 0, parent.width, minMy, maxMx);
      float ity = parent.map( parent.mouseY, 0, parent.height, minMy, maxMy);
      ink.initialize();

      ink.setInkCoeffTurbulenceX(itx);
      ink.setInkCoeffTurbulenceY(ity);
      singleLines[ singleLinesIndex ] = ink;
      // The index wraps, so with 300 slots the 301st spawn overwrites slot 0, the oldest line.
      singleLinesIndex = (singleLinesIndex + 1) % singleLinesCount;

    }

    for(int i = 0; i < singleLinesCount; i++){
      // Slots stay null until they are first filled.
      if( singleLines[i] != null){
        singleLines[i].stepAndDraw( inkParticleIncrements, parent.g);
      }
    }

  }


}
