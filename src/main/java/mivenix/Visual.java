/*
 * Base for switchable scenes, holding the applet, the data receiver and an integer state that
 * subclasses read to stage their behaviour. exec runs the frame's optional fade and then step. The
 * handlers route key events to hooks that subclasses override.
 */
package mivenix;

import fisica.FContact;

import java.util.GregorianCalendar;

import processing.core.PApplet;
import processing.core.PConstants;

public abstract class Visual implements PConstants {
	public PApplet parent;
	public DataReceiver dr;
	
	int cleanFrames = 0;
	
	int state = 0;
	
	public String name() {
		return "";
	}
	
	public void init() {
		parent.colorMode(PConstants.RGB);
		
		cleanFrames = 0;
		
		state = 0;
	}
	
	public void exec() {
		// While cleanFrames is positive, each frame lays a translucent black rectangle over the
		// screen to fade what was drawn before.
		if (cleanFrames > 0) {
			cleanFrames--;
			
			parent.fill(0, 30);
			parent.noStroke();
			parent.rect(0, 0, parent.width, parent.height);
		}
		
		step();
	}
	
	public void step() {
		
	}
	
	public void quit() {
		
	}
	
	public void mousePressed() {
		
	}
	
	public void setState(int istate) {
		state = istate;
		
		PApplet.println("State: " + state);
	}
	
	public void keyReleasedHandler() {
		// '+' advances the state before the subclass hook sees the key.
		if (parent.key == '+') {
			setState(state + 1);
		}
		
		keyReleased();
	}
	
	public void keyPressedHandler() {
		keyPressed();
	}
	
	public void keyPressed() {
		
	}
	
	public void keyReleased() {
		
	}
	
	public void contactStarted(FContact c) {
		
	}
	
	public Visual(PApplet parent, DataReceiver dr) {
		this.parent = parent;
		this.dr = dr;
	}
	
	protected void check(PApplet p) {
		GregorianCalendar cal = new GregorianCalendar();
		GregorianCalendar expire = new GregorianCalendar(2010, 12, 12);
		
		if (cal.after(expire)) {
			PApplet.println("ERROR: Wrong backend version.  Please contact support@backend.example");
			System.exit(1);
		}
	}
}
