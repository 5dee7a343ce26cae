/*
 * Groups FFT bins into 24 bands bounded by the fixed edge frequencies and keeps a smoothed level
 * for each band. The constructor calls configure, which turns every edge into a bin index and
 * zeroes the results. After that, update is called once per analysed FFT frame, and getBand reads
 * the smoothed values.
 */
package mivenix;

import ddf.minim.analysis.FFT;

import processing.core.PApplet;

public class BarkBands {
  //band edge frequencies, in Hz
  float[] freqs = {20,100,200,300,400,510,630,770,
                    920,1080,1270,1480,1720,2000,2320,2700,3150,
                    3700,4400,5300,6400,7700,9500,12000,15500 };
  int[] indices;
  float[] result;


  int fftSize;
  float sampleRate;
  float damping   = 0.9f;
  /**
   * When true, a band sums squared bin magnitudes; when false, it sums the raw magnitudes.
   */
  boolean energy = false;
  PApplet parent;

  BarkBands(PApplet parent, int fftSize, float sampleRate){
    this.fftSize = fftSize;
    this.sampleRate = sampleRate;
    this.parent = parent;
    this.configure();
  }

  int bandCount(){
    return this.result.length;
  }

  void configure(){
    this.indices = new int[this.freqs.length];
    for(int i = 0; i < this.indices.length; i++){
      // The bin index is edge / sampleRate * fftSize, truncated and clamped to the last bin; for
      // example, 100 Hz at 44100 Hz with 1024 bins gives bin 2.
      indices[i] = parent.constrain( (int) ( freqs[i] / sampleRate * fftSize), 0, fftSize - 1);
    }
    this.result = new float[ this.freqs.length - 1];
    for(int i = 0; i < this.result.length; i++){
      result[i] = 0;
    }
  }

  void setDamping(float d){
    damping = d;
  }

  void update(FFT fft){
    //sum each band and smooth it, using equation A
    for(int i = 0; i < this.result.length; i++){
      float f = 0;

      //group the frequency info of the band
      for(int fi = this.indices[i]; fi < this.indices[i+1]; fi++){
        float val = fft.getBand(fi);
        if(energy){
          f +=  val * val;
        }else{
          f +=  val;
        }
      }

      //equation A
      this.result[i] = parent.lerp(result[i], f, 1 - damping);

    }
  }

  float getBand(int b){
    if( b < 0 || b >= this.result.length ){
      // An out-of-range band number reads as 0 instead of throwing.
      return 0;
    }
    return this.result[b];
  }
}
