/*
 * Shows a zero-gravity physics world where balls bounce off the screen edges without losing
 * energy. init builds the world with one large ball, and step advances and draws it each frame.
 * Mouse presses add smaller balls, and contactStarted adds a drawn ring to both balls whenever two
 * balls touch. quit clears the world, so init has to run again before step or mousePressed.
 */
package mivenix;

import fisica.FBody;
import fisica.FContact;
import fisica.FWorld;
import fisica.Fisica;

import processing.core.PApplet;

public class Bolas extends Visual{

  //The world. Declared separately so as to reset it.
  FWorld world;
  float speed;
  
  public Bolas(PApplet parent, DataReceiver dr){
    super(parent, dr);
  }

  public String name(){
    return "Bolas";
  }

  public void init(){
    this.check(parent);

    // Fisica has to be initialised with the sketch before the FWorld is created.
    Fisica.init(parent);

    speed = 0.5f;

    world = new FWorld();
    world.setEdges();
    world.setEdgesRestitution(1);
    world.setEdgesFriction(0);

    world.setGravity(0,0);

    Bola b = new Bola(parent, 100);
    b.setPosition(parent.width/2, parent.height/5);
    b.setVelocity( parent.random(-300, 300), parent.random(-300, 300));
    b.setRestitution(1);
    b.setStroke(255);
    b.setDamping(0);

    world.add(b);

  }

  public void step(){
    this.check(parent);
    parent.background(0);
    // With speed 0.5, each frame advances the simulation by 1/120 of a second.
    world.step(speed/60);
    world.draw();
  }

  public void quit(){
    this.world.clear();
    this.world = null;
  }

  public void mousePressed() {
    Bola b = new Bola(parent,  parent.random(10, 60) );
    b.setPosition(parent.mouseX, parent.mouseY);
    b.setVelocity( parent.random(-300, 300), parent.random(-300, 300));
    b.setRestitution(1);
    b.setStroke(255);
    b.setDamping(0);

    world.add(b);
  }

  public void contactStarted(FContact contact) {
    FBody b1 = contact.getBody1();
    FBody b2 = contact.getBody2();
    // Only contacts where both bodies carry group index 3 count, so touching an edge changes
    // nothing; each ball gains one circle per contact, up to 10.
    if( b1.getGroupIndex() == 3 && b2.getGroupIndex() == 3){
      ((Bola) b1).circleCount  = parent.min(((Bola) b1).circleCount + 1, 10);
      ((Bola) b2).circleCount  = parent.min(((Bola) b2).circleCount + 1, 10);
    }
  }

}
