package mivenix;

import fisica.FContact;

import processing.core.PApplet;

/*
 * The sketch: one window showing one visual at a time, all fed by one DataReceiver.
 * Audio files named on the command line are played in a loop; with none, OSC is received.
 * Keys 1-5 pick the visual, 0 shows the spectrum over it.
 */
public class Mivenix extends PApplet {
	DataReceiver dr;
	Visual[] visuals;
	Visual visual;
	boolean showSpectrum = false;
	
	public void setup() {
		size(1024, 768);
		
		dr = new DataReceiver(this);
		// Without arguments the receiver keeps its default input.
		if (args != null && args.length > 0) {
			dr.setPlaylist(args);
			dr.setInput(dr.AUDIOFILE);
		}
		
		visuals = new Visual[] {
			new Ink(this, dr),
			new Cuadrados(this, dr),
			new Bolas(this, dr),
			new Squarks(this, dr),
			new Tracers(this, dr)
		};
		visual = visuals[0];
		visual.init();
	}
	
	public void draw() {
		// The receiver is stepped before the visual runs, so the visual reads this frame's data.
		dr.send();
		dr.step();
		visual.exec();
		
		if (showSpectrum) {
			dr.draw();
		}
	}
	
	void switchVisual(Visual next) {
		visual.quit();
		visual = next;
		visual.init();
		// Set after init so that init cannot reset it; the new visual starts with 40 fading
		// frames.
		visual.cleanFrames = 40;
	}
	
	public void keyPressed() {
		// Keys '1' onward map to indices 0 upward, bounded by the number of visuals.
		if (key >= '1' && key < '1' + visuals.length) {
			switchVisual(visuals[key - '1']);
		} else if (key == '0') {
			showSpectrum = !showSpectrum;
		} else {
			// Any other key goes to both the receiver and the current visual.
			dr.keyPressed();
			visual.keyPressedHandler();
		}
	}
	
	public void keyReleased() {
		visual.keyReleasedHandler();
	}
	
	public void mousePressed() {
		visual.mousePressed();
	}
	
	public void contactStarted(FContact c) {
		visual.contactStarted(c);
	}
	
	public void exit() {
		visual.quit();
		dr.quit();
		super.exit();
	}
	
	public static void main(String[] args) {
		PApplet.main("mivenix.Mivenix", args);
	}
}
