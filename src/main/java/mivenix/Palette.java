/*
 * Holds colors with relative weights and picks one for a value from 0 to 1. Each addColor appends
 * to cols and probs, then update rebuilds nprobs as the running sum of normalized weights.
 * getColor returns the first color whose cumulative bound is at least the value.
 */
package mivenix;

import processing.core.PApplet;

public class Palette {

    int[] cols;
    float[] probs, nprobs;
    PApplet parent;

    Palette(PApplet parent) {
        this.parent = parent;
        cols = null;
        probs = null;
        nprobs = null;
    }

    void clear()
    {
        cols = null;
        probs = null;
        nprobs = null;
    }
    
    int colorCount()
    {
        if( cols == null )
            return 0;

        return cols.length;
    }

    void addBrightness(float v) {
        if (cols == null) {
            return;
        }

        for (int i = 0; i < cols.length; i++) {
            cols[i] = addBrightness(cols[i], v);
        }
    }
    
    /**
     * Shifts each channel by v and clamps it to 0..255, so red 250 with v 20 gives 255.
     */
    int addBrightness( int c, float v)
    {
        float r = parent.constrain(parent.red(c) + v, 0, 255);
        float g = parent.constrain(parent.green(c) + v, 0, 255);
        float b = parent.constrain(parent.blue(c) + v, 0, 255);
        return parent.color(r,g,b);
    }

    void addColors(int[] _cols) {
        for (int i = 0; i < _cols.length; i++) {
            addColor(_cols[i]);
        }
    }

    /**
     * Null or unequal-length arrays print a warning and add nothing.
     */
    void addColors(int[] _cols, float[] _probs) {
        if (_cols == null || _probs == null || _cols.length != _probs.length) {
            parent.println("WARNING: invalid format for the palette.");
            return;
        }
        
        for (int i = 0; i < _cols.length; i++) {
            addColor(_cols[i], _probs[i]);
        }
    }

    void addColor(int col) {
        addColor(col, 1.f);
    }

    /**
     * Every single add rebuilds the cumulative table.
     */
    void addColor(int col, float value) {
        cols = push(cols, col);
        probs = push(probs, value);
        update();
    }

    void update() {
        if (cols == null || probs == null) {
            return;
        }
        // cumulative normalized probabilities for each color
        nprobs = null;
        
        float sumProbs = 0;
        // Only indices present in both arrays count.
        for (int i = 0; i < parent.min(cols.length, probs.length); i++) {
            sumProbs += probs[i];
        }
        // Weights {1, 3} sum to 4 and give nprobs {0.25, 1.0}.
        float last = 0;
        for (int i = 0; i < parent.min(cols.length, probs.length); i++) {
            last += probs[i] / sumProbs;
            nprobs = push(nprobs, last);
        }
        // debug
        parent.println("nprobs:");
        parent.println(nprobs);
        parent.println("probs:");
        parent.println(probs);
        parent.println("cols:");
        parent.println(cols);
    }

    int getColorByIndex(int index)
    {
        if (cols == null) {
            return parent.color(0);
        }
        
        // An index outside 0..colorCount()-1 yields color(0) instead of throwing.
        if (index>=colorCount() || index<0)
            return parent.color(0);

        return cols[index];
    }
    
    int getColor(float p) {
        int i;

        if (cols == null || probs == null) {
            return parent.color(0);
        }

        // Stops at the first bound not below p and never goes past the last index: with nprobs
        // {0.25, 1.0}, p 0.2 picks color 0, p 0.5 picks color 1, and any p above 1 still picks the
        // last color.
        for (i = 0; i < nprobs.length - 1; i++) {
            if (p > nprobs[i]) {
                continue;
            } else {
                break;
            }
        }
        return cols[i];
    }

    /**
     * PApplet.append returns a new array one element longer; a null input starts a one-element
     * array.
     */
    float[] push(float[] vals, float v) {
        if (vals == null) {
            float[] tmp = new float[1];
            tmp[0] = v;
            return tmp;
        } else {
            return parent.append( vals, v );
        }
    }

    int[] push(int[] vals, int v) {
        if (vals == null) {
            int[] tmp = new int[1];
            tmp[0] = v;
            return tmp;
        } else {
            return parent.append(vals, v);
        }
    }
}
