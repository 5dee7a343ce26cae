/*
 * Stand-in for processing.core.PGraphics2D, the software 2D renderer of old Processing
 * versions, which core 2.2.1 no longer has: the same drawing through Java2D.
 */
package processing.core;

public class PGraphics2D extends PGraphicsJava2D {
}
