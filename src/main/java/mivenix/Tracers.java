/*
 * Shows two bands of noisy lines, then hands drawing and keys over to a StairTracer. State 0 draws
 * nothing, and state 1 draws the bands at one and two thirds of the height. State 2 also eases
 * both bands toward the middle, and any higher state draws the tracer instead. The bands change
 * only as time advances with the receiver's sum.
 */
package mivenix;

import processing.core.PApplet;

public class Tracers extends Visual {

	SonarWorldTracer tracer;
	
	public int vertexCount = 50;
    public float time = 0;
    public float lineCount = 50;
    public float lineWidth = 50;
    
    public float y1;
    public float y2;
    
    public Tracers(PApplet parent, DataReceiver dr) {
		super(parent, dr);
	}
	
	@Override
	public String name() {
		return "Tracers";
	}
	
	@Override
	public void init() {
		check(parent);
		
		y1 = parent.height/3f;
	    y2 = 2f*parent.height/3;
		vertexCount = 50;
	    time = 0;
	    lineCount = 20;
	    lineWidth = 50;
	    
	    state = 0;
	    
	    tracer = new StairTracer(parent, dr);
	    
	    tracer.setBackgroundColor(parent.color(0));
	    
	    tracer.initialize();
	}
	
	@Override
	public void step() {
		check(parent);
		
		switch (state) {
		case 0:
			break;
		case 1:
			parent.background(0);

			drawStreams();
			break;
		case 2:
			updateLinePositions();
			
			parent.background(0);
			
			drawStreams();
			break;
		default:
			if (tracer == null) {
				return;
			}
			
			tracer.draw();
			break;
		}
	}
	
	@Override
	public void quit() {
		tracer = null;
	}
	
	@Override
	public void mousePressed() {
	}
  
    @Override
    public void keyPressed() {
    	switch (state) {
		case 0:
		case 1:
			break;
		default:
			if (tracer == null) {
				return;
			}
			
			tracer.keyPressed();
			break;
		}
    }
    
    void drawStreams() {
    	// Fixed seeds keep each band's colours and shape the same from frame to frame, so only
    	// time animates them.
    	parent.noiseSeed(1);
      	parent.stroke(255, 80);
      	drawStream(parent.color(255),
            	parent.color(255),
            	y1);
      	
    	parent.noiseSeed(2);
      	drawStream(parent.color(255, 0, 0),
            	parent.color(200, 120, 120),
            	y2);
      	
      	// Silent input leaves time, and so the lines, still.
      	time += dr.sum() * 0.01f;
    }
	
	void drawStream(int c1, int c2, float y){
	    for(int i=0; i<lineCount; i++){
	      int c=parent.lerpColor(c1, c2, parent.noise(parent.map(i, 0, lineCount-1, 0, 1)));
	      drawLine(c, y, parent.map(i, 0, lineCount-1, 0, 1));
	    }
	 }
	
	void drawLine(int c, float y, float z){
	    parent.noFill();
	    
	    parent.strokeWeight(2);
	    parent.stroke(parent.red(c), parent.green(c), parent.blue(c), 80);
	    
	    parent.beginShape();
	    
	    for(int x=0; x<vertexCount; x++){
	    	float vertexX = parent.map(x, 0, vertexCount-1, 0, parent.width);
	    	// Noise in 0..1 becomes -1..1 times lineWidth, so each vertex stays within 50 px of y;
	    	// the noise x coordinate spans 0..2 across the width.
	    	float vertexY = y + parent.map(parent.noise(parent.map(vertexX, 0, parent.width, 0, 1)*2f, time, z), 0, 1, -1, 1)*lineWidth;
	    	parent.vertex(vertexX, vertexY);
	    }

	    parent.endShape();
	}
	
	void updateLinePositions() {
	    float speed = 0.02f;
	    // Moves 2% of the remaining gap per frame, e.g. 200 toward 300 becomes 202.
	    y1=PApplet.lerp(y1, parent.height/2f, speed);
	    y2=PApplet.lerp(y2, parent.height/2f, speed);
	}
}
