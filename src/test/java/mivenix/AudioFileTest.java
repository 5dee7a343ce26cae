package mivenix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import ddf.minim.AudioPlayer;
import ddf.minim.analysis.FFT;

public class AudioFileTest extends SketchFixture {
	
	// a 1 kHz sine of three seconds (the null sound device plays it in a fraction of that)
	static String sine() throws Exception {
		int rate = 44100;
		// Two bytes per 16-bit mono sample, for three seconds.
		byte[] data = new byte[6 * rate];
		for (int i = 0; i < 3 * rate; i++) {
			// Amplitude 20000 stays inside the short range of ±32767.
			short s = (short) (20000 * Math.sin(2 * Math.PI * 1000 * i / rate));
			// Low byte first, matching the little-endian format below.
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		File file = File.createTempFile("sine", ".wav");
		file.deleteOnExit();
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 3 * rate), AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}
	
	// how many times this process holds the file open
	static int openCount(String path) throws Exception {
		int count = 0;
		// Relies on Linux's /proc/self/fd, whose entries resolve to the files this process holds
		// open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().equals(path)) count++;
		}
		return count;
	}
	
	@Test
	public void playlistLoopsAndSineFillsItsBarkBand() throws Exception {
		// The path is canonical so it can equal the resolved descriptor paths.
		String sine = new File(sine()).getCanonicalPath();
		dr.setPlaylist(new String[] { sine });
		dr.setInput(dr.AUDIOFILE);
		AudioPlayer first = dr.jingle;
		assertTrue(first.isPlaying());
		
		for (int i = 0; i < 10; i++) {
			Thread.sleep(2);
			dr.send();
		}
		// 1000 Hz lies in the ninth band, 920 to 1080 Hz
		assertEquals(8, dr.maxIndex(), 0);
		
		while (first.isPlaying()) Thread.sleep(10);
		// Playback has ended, so this send is the one that swaps in a fresh player.
		dr.send();
		assertNotSame(first, dr.jingle);
		assertTrue(dr.jingle.isPlaying());
		// the finished player was closed, so only the new one reads the file
		assertEquals(1, openCount(sine));
	}
	
	// at 192 kHz the lowest band holds no FFT bin, and band 20 (6.4 to 7.7 kHz) holds seven
	@Test
	public void eachBarkBandSumsItsBinsThenSmoothsOnce() {
		FFT fft = new FFT(1024, 192000);
		float[] signal = new float[1024];
		for (int i = 0; i < signal.length; i++) signal[i] = (float) Math.sin(2 * Math.PI * 7000 * i / 192000);
		fft.forward(signal);
		BarkBands bands = new BarkBands(p, fft.timeSize(), 192000);
		// Band 0 holds no bins, so one update decays its seeded 1 to 0.9 * 1 + 0.1 * 0 = 0.9.
		bands.result[0] = 1;
		bands.update(fft);
		
		float sum = 0;
		// The bins of band 20 run from indices[20] up to, but not including, indices[21].
		for (int fi = bands.indices[20]; fi < bands.indices[21]; fi++) sum += fft.getBand(fi);
		assertEquals(0.1f * sum, bands.getBand(20), 1e-3);
		assertEquals(0.9f, bands.getBand(0), 1e-6);
	}
}
