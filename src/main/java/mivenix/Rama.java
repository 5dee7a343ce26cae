/*
 * Distance joint that remembers its rest length in originalLength, taken from the joint's length
 * at construction.
 */
package mivenix;

import fisica.FBody;
import fisica.FDistanceJoint;

class Rama extends FDistanceJoint {

    float originalLength;

    Rama(FBody b1, FBody b2) {
        super(b1, b2);
        originalLength = m_length;
    }

    void setOriginalLength(float l) {
        originalLength = l;
    }

    float getOriginalLength() {
        return originalLength;
    }

    @Override
    public void calculateLength() {
        // Keeps originalLength equal to the recomputed length.
        super.calculateLength();
        originalLength = m_length;
    }
}
