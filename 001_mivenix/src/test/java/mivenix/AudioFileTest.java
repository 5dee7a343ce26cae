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

public class AudioFileTest extends SketchFixture {
	
	// a 1 kHz sine of three seconds (the null sound device plays it in a fraction of that)
	static String sine() throws Exception {
		int rate = 44100;
		byte[] data = new byte[6 * rate];
		for (int i = 0; i < 3 * rate; i++) {
			short s = (short) (20000 * Math.sin(2 * Math.PI * 1000 * i / rate));
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		File file = File.createTempFile("sine", ".wav");
		file.deleteOnExit();
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, 3 * rate), AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}
	
	@Test
	public void playlistLoopsAndSineFillsItsBarkBand() throws Exception {
		dr.setPlaylist(new String[] { sine() });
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
		dr.send();
		assertNotSame(first, dr.jingle);
		assertTrue(dr.jingle.isPlaying());
	}
}
