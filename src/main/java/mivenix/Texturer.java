/*
 * Polygon body that copies the part of an image lying under its shape and then draws that copy as
 * its skin. grabTexture measures the vertices' bounding box, paints the shape into a mask, renders
 * the image into a buffer of the same size lined up with the body, and applies the mask. draw then
 * places the result at the box corner inside the body's transform.
 */
package mivenix;

import fisica.FPoly;
import fisica.Fisica;

import org.jbox2d.common.Vec2;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PGraphics2D;
import processing.core.PImage;

class Texturer extends FPoly {
	PApplet parent;
	
	Texturer(PApplet parent) {
		this.parent = parent;
	}
	
	PImage textureImage;
	
	float mnX;
	float mxX;
	float mnY;
	float mxY;
	
	int frame;
	
	boolean debugDraw = false;
	
	/**
	 * Returns the inherited position field itself, not a copy.
	 */
	Vec2 getPosition() {
		return m_position;
	}
	
	/**
	 * Midpoint of the last grabbed bounding box; it is zero before any grab.
	 */
	float getCenterX() {
		return mnX + (mxX - mnX) / 2.0f;
	}
	
	float getCenterY() {
		return mnY + (mxY - mnY) / 2.0f;
	}
	
	void grabTexture(PImage img) {
		textureImage = img;
		
		Vec2 cPosition = Fisica.worldToScreen((Vec2)m_vertices.get(0));
		mnX = cPosition.x;
		mnY = cPosition.y;
		mxX = cPosition.x;
		mxY = cPosition.y;
		
		for(int i = 1; i < m_vertices.size() ; ++i) {
			Vec2 nPosition = Fisica.worldToScreen((Vec2)m_vertices.get(i));
			
		    mnX = (nPosition.x < mnX) ? nPosition.x : mnX;
		    mnY = (nPosition.y < mnY) ? nPosition.y : mnY;
		    mxX = (nPosition.x > mxX) ? nPosition.x : mxX;
		    mxY = (nPosition.y > mxY) ? nPosition.y : mxY;
		}
		
		// Be sure to get the entire image
		mnX -= 1;
		mnY -= 1;
		mxX += 1;
		mxY += 1;
		
		// E.g. vertices spanning -10..10 by -5..15 are padded to -11..11 by -6..16, giving a 22x22
		// buffer with the box corner moved to the origin.
		PGraphics pgMask = parent.createGraphics(parent.ceil(mxX - mnX), parent.ceil(mxY - mnY), PGraphics2D.class.getName());
		pgMask.beginDraw();
		pgMask.smooth();
		
		pgMask.background(0);
		pgMask.noStroke();
		pgMask.fill(255);
		pgMask.translate(-mnX, -mnY);
		
		pgMask.beginShape();
		for(int i = 0; i < m_vertices.size() ; ++i) {
			Vec2 nPosition = Fisica.worldToScreen((Vec2)m_vertices.get(i));
			pgMask.vertex(nPosition.x, nPosition.y);
		}
		if (m_closed) {
		    pgMask.endShape(PApplet.CLOSE);
		}
		else {
		    pgMask.endShape();
		}
		
		pgMask.endDraw();
		
		PGraphics pgTexture = parent.createGraphics(parent.ceil(mxX - mnX), parent.ceil(mxY - mnY), PGraphics2D.class.getName());
		pgTexture.beginDraw();
		pgTexture.smooth();
		
		pgTexture.background(255);
		
		pgTexture.translate(-mnX, -mnY);
		// Undoes the body's rotation and position so the image pixels under the shape land where
		// the mask has the shape.
		pgTexture.rotate(-getRotation());
		
		pgTexture.translate(-this.getX(), -this.getY());
		
		pgTexture.image(img, 0, 0);
		
		pgTexture.endDraw();
		
		textureImage = pgTexture;
		
		// Processing's mask takes the blue channel as alpha, so the white shape stays opaque and
		// the black surround becomes transparent.
		textureImage.mask(pgMask.pixels);
	}
	
	@Override
	public void draw(PGraphics g) {
		// Until a texture is grabbed, the body draws as a plain polygon.
		if (textureImage == null) {
			super.draw(g);
			return;
		}
		
		if (debugDraw) {
			super.preDraw(g);
			g.noFill();
			g.strokeWeight(1);
			g.stroke(20, 100, 20);
			g.rectMode(PApplet.CORNER);
			g.rect(mnX, mnY, mxX - mnX, mxY - mnY);
			
			g.image(textureImage, mnX, mnY);
			g.ellipse(0, 0, 10, 10);
			
			super.postDraw(g);
		} else {
			super.draw(g);
		
			super.preDraw(g);
			
			// Drawn after the polygon and inside the body transform, so the texture covers the
			// shape and moves with it.
			g.image(textureImage, mnX, mnY);
			
			super.postDraw(g);
		}
	}
}
