/*
 * Stand-in for fisica.FContact (fisica is not served by any registry): the two bodies of a
 * contact that has just started. Written from this project's callers.
 */
package fisica;

public class FContact {
  FBody body1;
  FBody body2;

  FContact(FBody body1, FBody body2) {
    this.body1 = body1;
    this.body2 = body2;
  }

  public FBody getBody1() {
    return body1;
  }

  public FBody getBody2() {
    return body2;
  }
}
