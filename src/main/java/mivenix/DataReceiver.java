package mivenix;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import java.util.ArrayList;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;

/*
 * 
 * DataReceiver abstracts away the retrieval of spectral data from various
 * sources. 
 * This currently includes audio files and 
 * receiving OSC from pattern DSP.
 */

public class DataReceiver {
  PApplet parent;
  // for playing sound files
  Minim minim;
  AudioPlayer jingle;
  FFT fft;
  BarkBands bands;
  String windowName;
  /**
   * Bark band sums are clamped to 0..maxValue, then scaled to 0..1. At 15, a band of 7.5 reads
   * 0.5.
   */
  float maxValue = 15;
  // osc
  public OscP5 oscP5;
  public NetAddress myRemoteLocation;
  int port = 9000;
  // 25 bark bands
  public int partialCount = 25;
  // 5 steps of recording
  public int indexCount = 5;
  // raw amplitude data from bark bands
  public float[][] amps = new float[partialCount][indexCount];
  // bark band frequencies, received from pattern DSP
  public float[][] freqs = new float[partialCount][indexCount];
  // amps recording
  public float[][] ampsNonShifted = new float[partialCount][indexCount];
  /**
   * Each history row holds indexCount samples, oldest at 0 and newest at indexCount-1.
   */
  public float[][] freqsNonShifted = new float[partialCount][indexCount];
  /**
   * Holds a running sum of the last smoothCount raw samples, not a mean; values() divides by
   * smoothCount.
   */
  public float[][] ampsAveraged = new float[partialCount][indexCount];
  public float[][] freqsAveraged = new float[partialCount][indexCount];
  // amplitude data reference
  public float[][] ampsActual;

  // types of input to receive signal from
  public final int AUDIOINPUT = 0;
  public final int AUDIOFILE = 1;
  public final int OSCINPUT = 2;
  public int input = OSCINPUT;
  // filename of the audio file
  String filename;
  // playlist to loop through
  ArrayList playlist = new ArrayList();
  int playlistIndex = 0;
  // parameters for OSC and hit-detection epsilon
  String typeTag;
  float eps = .01f;
  // variables for receiving patterns
  int seed = 0;
  /**
   * Must stay within 1..indexCount-1 so the oldest sample dropped from the running sum has an
   * index of 0 or more. init clamps it.
   */
  int smoothCount = 1;

  public DataReceiver(PApplet _parent) {
    this.parent = _parent;
    init();
  }
  public void setPort(int port) {
    this.port = port;
  }
  public void setHitEpsilon(float eps) {
    this.eps = eps;
  }
  // set one filename as the filename to play
  public void setFilename(String _filename) {
    this.filename = _filename;
  }
  public void setPlaylist(ArrayList _playlist) {
    this.playlist = _playlist;
    this.playlistIndex = 0;
    init();
  }
  public void setPlaylist(String[] list) {
    // list to ArrayList
    ArrayList templist = new ArrayList();
    if (list != null) {
      for (int i=0; i<list.length; i++) templist.add(list[i]);
    }

    setPlaylist(templist);
  }
  /**
   * Every release is null-guarded, so quit may run before anything was started, as init does.
   */
  public void quit() {
    // quit music files
    if (jingle != null) jingle.close();
    if (minim != null) minim.stop();
    minim = null;
    jingle = null;
    fft = null;
    bands = null;
    // quit osc
    if (oscP5 != null) oscP5.stop();
    oscP5 = null;
    myRemoteLocation = null;
  }
  // go through playlist to get filenames
  String nextFile() {
    if (playlist==null) return null;
    if (playlist.size()<=0) return null;
    // check if a manual setting has set the current playlistIndex to be not play from the beginning
    // any invalid values will go to this
    if (!(playlistIndex>=0&&playlistIndex<playlist.size())) {
      this.playlistIndex = 0;
    }
    PApplet.println("Playing song index: "+playlistIndex);
    String result = (String)playlist.get(playlistIndex);
    // Wraps around, so the playlist loops.
    playlistIndex = (playlistIndex+1)%playlist.size();
    PApplet.println("Playing song: "+result);
    return result;
  }
  public void nextSong() {
    String file = nextFile();
    if (file!=null) {
      AudioPlayer next = minim.loadFile(file, 1024);
      // a file that can't be loaded is skipped; the player before it is closed only once replaced
      if (next==null) return;
      if (jingle!=null) jingle.close();
      jingle = next;
      jingle.play();
    }
  }
  public void init() {
    // Releases any previous player or OSC listener before switching source.
    quit();

    switch(input) {
      case AUDIOINPUT:
      break; 

      case AUDIOFILE:
      // load up audio file
      minim = new Minim(parent);
      // -1 is out of range, so nextFile restarts from the first entry.
      playlistIndex = -1;
      nextSong();

      // fft and bands exist only when a file loaded; send checks jingle before using them.
      if (jingle!=null) {
        fft = new FFT(jingle.bufferSize(), jingle.sampleRate());
        fft.window(FFT.HAMMING);
        bands = new BarkBands(parent, fft.timeSize(), jingle.sampleRate());
      }
      break;

      case OSCINPUT:
      // OSC initialization
      smoothCount = PApplet.constrain(smoothCount, 1, indexCount-1);
      ampsActual = ampsAveraged;
      if (smoothCount==1) ampsActual = ampsNonShifted;

      oscP5 = new OscP5(this, port);
      myRemoteLocation = new NetAddress("127.0.0.1", port);
      // 25 floats, this is the typeTag that is expected to receive messages by
      // might be used in receiving patterns
      typeTag = "";
      // 25 "f"s, one float per band, matching the /barks message.
      for (int i=0; i<partialCount; i++) typeTag += "f";

      break;
    }
  }
  // this sets the type of input to determine
  // what should be sent to the draw() class
  public void setInput(int _input) {
    this.input = _input;
    init();
  }
  // step through data
  public void step() {
    switch(input) {
      case AUDIOINPUT:
      case AUDIOFILE:
      case OSCINPUT:
      for (int i=0; i<partialCount; i++) {
        shiftLeft(freqs[i]);
        shiftLeft(amps[i]);
      }
      break; 
    }
  }
  public void shiftLeft(float[] list) {
    if (list==null) return;
    // The last slot keeps its value until the caller overwrites it with the newest sample.
    for (int i=0; i<list.length-1; i++) list[i] = list[i+1];
  }
  public float[] interpolate(float[][] data, int steps, int index, float intensity) {
    float[] result = new float[steps];
    int bandPos = 0;
    float bandValuePrevious = 0;
    // starting position
    float bandValue = PApplet.map(bandPos+1, 0, partialCount-1, 0, 1);
    for (int i=0; i<result.length; i++) {
      // A single step maps to position 0, avoiding a map over a zero range.
      float pos = steps > 1 ? PApplet.map(i, 0, steps-1, 0, 1) : 0;
      while (bandValue<pos&&bandPos<partialCount) {
        bandPos++;
        bandValuePrevious = bandValue;
        bandValue = PApplet.map(bandPos+1, 0, partialCount-1, 0, 1);
      }
      // Linear blend between the two neighbouring bands around pos.
      result[i] = PApplet.lerp(data[bandPos][index], data[bandPos+1][index], (pos-bandValuePrevious)/(bandValue-bandValuePrevious));
    }
    return result;
  }
  public float[] interpolate(int steps, int index) {
    return interpolate(amps, steps, index, 1f/smoothCount);
  }
  // only look at the latest data
  public float[] values(int steps) {
    return interpolate(steps, indexCount-1);
  }
  // looking at the latest data
  public float[] values() {
    float[] result = new float[partialCount];
    for (int i=0; i<partialCount; i++) {
      // With smoothCount 2 and last samples 0.4 and 0.6, the stored sum is 1.0, read as 0.5.
      result[i] = ampsAveraged[i][indexCount-1]/smoothCount;
    }
    return result;
  }
  // this returns the curve of drum hits 
  //  based on the comparison of the last 3 samples
  // a hit is defined as: if, at a certain point in the curve, the sample is higher on both sides
  public boolean[] hits(int steps) {
    boolean[] result = new boolean[steps];
    int index = indexCount-1;
    float[] previous2 = interpolate(ampsAveraged, steps, index-2, 1f/smoothCount);
    float[] previous = interpolate(ampsAveraged, steps, index-1, 1f/smoothCount);
    float[] current = interpolate(ampsAveraged, steps, index, 1f/smoothCount);
    for (int i=0; i<steps; i++) {
      // Detects a peak at the previous sample, so a hit is reported one message late. Needs
      // indexCount of at least 3.
      result[i] = (previous[i]-previous2[i]>eps)&&(previous[i]-current[i]>eps);
    }
    return result;
  }
  // get the maximum bark band
  public float maxIndex() {
    float[] data = values();
    float result = 0;
    float maxAmp = data[0];
    for (int i=1; i<data.length; i++) {
      // The strict comparison keeps the lowest index on ties; returns 0 when all bands are equal.
      if (maxAmp < data[i]) {
        result = i;
        maxAmp = data[i];
      }
    }
    return result;
  }
  // weighted average of the frequency spectrum
  public float centroid() {
    float total = 0;
    float averages = 0;
    float[] data = values(partialCount);
    for (int i=0; i<data.length; i++) {
      total += data[i];
      // by index on the thing
      averages += i*data[i];
    }
    // is mute
    if (total==0) return .5f;
    // Normalised to 0..1: energy only in the last band gives 1, only in the first gives 0.
    return averages/total/(data.length-1);
  }

  public boolean hit() {
    // replace this with interpolated data (arbitrary steps)?
    int currIndex = indexCount-1;
    float previous2 = 0;
    float previousData = 0;
    float valueData = 0;
    for (int i=0; i<partialCount; i++) {
      // Sums positive change per band, weighted by band number, so upper bands count more. Reads
      // back to currIndex-3, so indexCount must be at least 4.
      previous2 += PApplet.max((ampsAveraged[i][currIndex-2]-ampsAveraged[i][currIndex-2-1])*(i+1), 0);
      previousData += PApplet.max((ampsAveraged[i][currIndex-1]-ampsAveraged[i][currIndex-1-1])*(i+1), 0);
      valueData += PApplet.max((ampsAveraged[i][currIndex]-ampsAveraged[i][currIndex-1])*(i+1), 0);
    }

    // hit at the current point
    if (previousData-previous2>eps&&previousData-valueData>eps) {
      return true;
    }
    return false;
  }
  // average amplitude
  public float sum() {
    float total = 0;
    float[] sumList = values();
    for (int i=0; i<sumList.length; i++) {
      total += sumList[i];
    }
    // The mean of the averaged bands, not their total.
    return total/sumList.length;
  }

  // handles incoming osc messages forwarded by oscEvent
  public void receive(OscMessage theOscMessage) {      
    /* check if the typetag is valid */  
    String[] s = PApplet.split(theOscMessage.addrPattern(), "/");
    // always receiving multiband data
    if (theOscMessage.checkTypetag(typeTag)&&s!=null) {
      // receiving raw bark band amp data
      if (s.length>=2) if (s[1].equals("barks")) {
        for (int i=0; i<partialCount; i++) {
          amps[i][indexCount-1] = theOscMessage.get(i).floatValue();
          // shift all values of amps
          shiftLeft(ampsNonShifted[i]);
          ampsNonShifted[i][indexCount-1] = theOscMessage.get(i).floatValue();
          shiftLeft(ampsAveraged[i]);
          // Adds the newest sample and drops the one leaving the window. With smoothCount 1 it
          // subtracts the previous newest, leaving just the new sample.
          ampsAveraged[i][indexCount-1] = ampsAveraged[i][indexCount-2]+ampsNonShifted[i][indexCount-1]-ampsNonShifted[i][indexCount-smoothCount-1];
        }
      }
      // receiving single band values from pattern DSP, addressed as /bandN/freq or /bandN/amp
    } else if (theOscMessage.checkTypetag("f")) {
      if (s!=null) {
        if (s.length>=3) {
          // "/band3/amp" gives index 2; a non-numeric band name throws NumberFormatException.
          int index = Integer.parseInt(PApplet.split(s[1], "band")[1])-1;
          String find = s[2];
          // bark band is valid
          if (index<partialCount&&index>=0) {
            if (find.equals("freq")) {
              freqs[index][indexCount-1] = theOscMessage.get(0).floatValue();
            } else if (find.equals("amp")) {
              // the amp of each message changes first and foremost
              // so all we have to do here is shift the data over
              // and add the current on the last spot!
              amps[index][indexCount-1] = theOscMessage.get(0).floatValue();
              shiftLeft(ampsNonShifted[index]);
              ampsNonShifted[index][indexCount-1] = theOscMessage.get(0).floatValue();
              shiftLeft(ampsAveraged[index]);
              ampsAveraged[index][indexCount-1] = theOscMessage.get(0).floatValue();
            }
          }
        }
      }
    }
  }
  // only outgoing messages are for demos in this version
  public void send() {
    switch(input) {
      case AUDIOINPUT:
      break;

      case AUDIOFILE:
      // get fft data from jingle
      if (jingle!=null) {
        // Moves to the next playlist entry once the current song ends.
        if (!jingle.isPlaying()) nextSong();
        fft.forward(jingle.mix);
        bands.update(fft);
        for (int i=0; i<partialCount; i++) {
          // constrain with max value and normalize
          amps[i][indexCount-1] = PApplet.constrain(PApplet.map(PApplet.constrain(bands.getBand(i), 0, maxValue), 0, maxValue, 0, 1), 0, 1);
          // shift all values of amps
          shiftLeft(ampsNonShifted[i]);
          ampsNonShifted[i][indexCount-1] = PApplet.constrain(PApplet.map(PApplet.constrain(bands.getBand(i), 0, maxValue), 0, maxValue, 0, 1), 0, 1);
          shiftLeft(ampsAveraged[i]);
          ampsAveraged[i][indexCount-1] = ampsNonShifted[i][indexCount-1];
        }
      }
      break;

      case OSCINPUT:

      // send noise to itself for testing
      for (int i=0; i<partialCount; i++) {
        // Reseeding with one seed for every band keeps all bands on the same noise field. The seed
        // changes every 60 frames.
        parent.noiseSeed(seed);
        // arbitrary constant frequency changing
        if (parent.frameCount%60==0) seed++;
        OscMessage theOscMessage = new OscMessage("/band"+(i+1)+"/amp");
        // Bands are spread over noise x 0..2; time advances 1 unit every 30 frames.
        theOscMessage.add(parent.noise(PApplet.map(i, 0, partialCount-1, 0, 2), parent.frameCount/30f));
        oscP5.send(theOscMessage, myRemoteLocation);
      }
      break;
    }
  }
  public void keyPressed() {
    if (parent.key=='X') {
      // maxValue stays within 1..100, and eps within 0..0.1.
      maxValue = PApplet.min(maxValue+2, 100);
      PApplet.println("DataReceiver.maxValue: "+maxValue);
    } else if (parent.key=='Z') {
      maxValue = PApplet.max(maxValue-2, 1);
      PApplet.println("DataReceiver.maxValue: "+maxValue);
    }
    if (parent.key=='V') {
      eps = PApplet.min(eps+.005f, .1f);
      PApplet.println("DataReceiver.hitEpsilon: "+eps);
    } else if (parent.key=='C') {
      eps = PApplet.max(eps-.005f, 0);
      PApplet.println("DataReceiver.hitEpsilon: "+eps);
    }
  }
  // internal methods to automatically look for OSC message
  public void oscEvent(OscMessage theOscMessage) {
    receive(theOscMessage);
  }
  public void draw() {
    parent.strokeWeight(2);
    parent.stroke(255, 80);
    parent.fill(255);
    float[] spectrum = values(100);
    boolean[] drumClicks = hits(100);
    float[] data = values();
    for (int i=0; i<spectrum.length; i++) {
      float x = PApplet.map(i, 0, spectrum.length-1, 10, parent.width-10);
      float y = PApplet.map(spectrum[i], 0, 1, parent.height, 0);
      // Dots mark the hit peaks on the 100-step curve.
      if (drumClicks[i]) {
        parent.ellipse(x, y, 10, 10);
      }
      parent.line(x, parent.height, x, y);
    }

    float previousX = PApplet.map(0, 0, partialCount-1, 10, parent.width-10);
    float previousY = PApplet.map(data[0], 0, 1, parent.height, 0);
    for (int i=1; i<partialCount; i++) {
      float x = PApplet.map(i, 0, partialCount-1, 10, parent.width-10);
      float y = PApplet.map(data[i], 0, 1, parent.height, 0);
      parent.line(previousX, previousY, x, y);
      previousX = x;
      previousY = y;
    }

    if (hit()) {
      parent.fill(200);
    } else {
      parent.noFill();
    }

    parent.strokeWeight(4);
    // The upper bar marks the centroid and the lower one the mean amplitude; the circle fills on a
    // hit.
    float x = PApplet.map(centroid(), 0, 1, 0, parent.width);
    parent.line(x, 0, x, 100);
    x = PApplet.map(sum(), 0, 1, 0, parent.width);
    parent.line(x, 100, x, 200);

    parent.ellipse(parent.width-100, 100, 50, 50);
  }
}
