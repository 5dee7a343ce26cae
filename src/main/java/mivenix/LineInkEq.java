/*
 * Turns hits reported by a DataReceiver into ink trails. Each update checks `vertices` columns;
 * for every column with a hit it builds an InkSystem at that column's x and mid-height and stores
 * it in the singleLines slot array. It then steps and draws every stored system on the sketch's
 * main graphics. initialize must run before update, because start allocates the slot array that
 * update writes into.
 */
package mivenix;

import processing.core.PApplet;

class LineInkEq {
    
    PApplet parent;
    DataReceiver dr;

    protected InkSystem[] singleLines;
    protected int singleLinesIndex = 0;
    protected int singleLinesCount = 1;
    protected int singleLinesCountMax = 400;
    protected int vertices;
    protected float y;
    protected float aperture;
    protected float minMx, maxMx, minMy, maxMy;

    protected int numInkParticles;
    protected int fgColor;
    protected float maxVel;
    protected float maxAlpha;
    protected int inkParticleIncrements;

    LineInkEq(PApplet parent, DataReceiver dr) {
        this.parent = parent;
        this.dr = dr;
    }

    void initialize() {
        configure();
        start();
    }

    void configure() {
        singleLinesCount = 1;
        fgColor = parent.color( 255 );
        inkParticleIncrements = 1;

        minMy = .0001f;
        minMx = .0001f;
        maxMx = .5f;
        maxMy = .5f;
        maxAlpha = 100;
        aperture = 5;
        maxVel = 5.0f;  //maximum velocity of particles in initialization
        numInkParticles = 10;  //number of particles per ink system
        vertices = 100;
        y = parent.height / 2.f;
    }

    void start() {
        singleLinesIndex = 0;
        singleLines = new InkSystem[singleLinesCountMax];
    }

    /**
     * Empties every slot but keeps the array and singleLinesIndex, so later systems continue from
     * the current slot.
     */
    void clear() {
        if (singleLines != null) {
            for (int i = 0; i < singleLines.length; i++) {
                singleLines[i] = null;
            }
        }
    }

    void update() {
        dr.setHitEpsilon(.02f);
        boolean[] h = dr.hits(vertices);
        dr.values(vertices);
        for (int i = 0; i < vertices; i++) {
            if (h[i] == true) {
                // Maps i over -1..vertices, so no column lands on an edge: with width 1010 and 100
                // vertices, i=0 gives x=10 and i=99 gives x=1000.
                float xi = parent.map(i, -1, vertices, 0, parent.width);
                // inksystem from (xi, middle height) towards a random height in the same column
                InkSystem currentLine = createInk(xi, parent.height / 2.f, xi, parent.random(0, parent.height));
                currentLine.seed = singleLinesIndex;
                float mx = parent.map(parent.mouseX, 0, parent.width, minMy, maxMx);
                float my = parent.map(parent.mouseY, 0, parent.height, minMy, maxMy);

                // createInk already built the particles, so changing seed and direction afterwards
                // needs this second initialize to rebuild them, reseeding randomness with the slot
                // index.
                currentLine.setDirection(parent.PI);
                currentLine.initialize();

                // The turbulence setters loop over existing particles, so they must come after
                // initialize.
                currentLine.setInkCoeffTurbulenceX(mx);
                currentLine.setInkCoeffTurbulenceY(my);
                singleLines[singleLinesIndex] = currentLine;
                // With singleLinesCount set to 1 by configure, every hit overwrites slot 0 and
                // only the newest system is drawn.
                singleLinesIndex = (singleLinesIndex + 1) % singleLinesCount;
            }
        }

        for (int i = 0; i < singleLinesCount; i++) {
            if (singleLines[i] != null) {
                singleLines[i].stepAndDraw(inkParticleIncrements, parent.g);
            }
        }
    }

    protected InkSystem createInk(float x0, float y0, float x1, float y1) {
        InkSystem ink = new InkSystem(parent);
        ink.fg = fgColor;
        ink.setSource(x0, y0);
        ink.setAperture(aperture);
        ink.setMaxAlpha(maxAlpha);
        ink.setVelocityRange(0, maxVel);
        ink.setParticleCount(numInkParticles);
        ink.setMaxVelocity(8.0f);
        // Source and target share x, so atan2 gives PI/2 or -PI/2 (0 if the heights match) and the
        // wind blows straight down or straight up.
        ink.setWindDirection(parent.atan2(y1 - y0, x1 - x0));
        ink.initialize();
        return ink;
    }

}
