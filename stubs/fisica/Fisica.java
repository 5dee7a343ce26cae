/*
 * Stand-in for fisica.Fisica (the fisica library, a Processing layer over JBox2D, is not served by
 * any registry): keeps the sketch and the scale between screen pixels and JBox2D metres.
 * Written from this project's callers.
 */
package fisica;

import org.jbox2d.common.Vec2;

import processing.core.PApplet;

public class Fisica {
  static PApplet parent;
  // pixels per metre
  static float scale = 20;

  public static void init(PApplet applet) {
    parent = applet;
  }

  public static void setScale(float pixelsPerMetre) {
    scale = pixelsPerMetre;
  }

  public static Vec2 worldToScreen(Vec2 v) {
    return v.mul(scale);
  }

  static Vec2 screenToWorld(float x, float y) {
    return new Vec2(x / scale, y / scale);
  }

  // the sketch's contactStarted(FContact), when it has one
  static void contactStarted(FContact contact) {
    try {
      parent.getClass().getMethod("contactStarted", FContact.class).invoke(parent, contact);
    } catch (NoSuchMethodException e) {
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
