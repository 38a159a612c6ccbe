/*
 * Checks whole in-process conversions to 192 kHz. convert builds a Logwindow and a
 * WaveFileOperation, wires each to the other, and opens the server-load dialog over the
 * operation's server managers. It then lets the test adjust that setup and runs operation. Output
 * is read from the path getAfterFilename(1) gives, and samples are decoded after the 44-byte
 * header. The tests check rate, bit depth, frequency and amplitude, byte equality across modes and
 * earlier runs, and that closing the log window aborts the run and leaves no file behind.
 */
package hrc.WaveFile;

import static hrc.TestSupport.find;
import static hrc.TestSupport.property;
import static hrc.TestSupport.wav;
import static org.junit.jupiter.api.Assertions.*;

import hrc.ConvertProperty;
import hrc.gui.Logwindow;
import hrc.gui.SetServerLoadDialog;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertTest {

	@TempDir
	static File dir;

	/**
	 * Like a two-argument consumer but able to throw, so setups can call code with checked
	 * exceptions.
	 */
	interface Setup {
		void accept(Logwindow lw, WaveFileOperation wfo) throws Exception;
	}

	/** Runs one conversion as Process.run does, every thread on this machine. */
	static Logwindow convert(ConvertProperty cp, Setup setup) throws Exception {
		Logwindow lw = new Logwindow(0, 0);
		WaveFileOperation wfo = new WaveFileOperation(lw);
		lw.setWfo(wfo);
		new SetServerLoadDialog(lw, wfo.serverManagers);
		setup.accept(lw, wfo);
		wfo.operation(cp);
		lw.dispose();
		return lw;
	}

	static byte[] output(ConvertProperty cp) throws Exception {
		File out = new File(cp.getAfterFilename(1));
		// A file of the same name plus t must be gone once the conversion has ended.
		assertFalse(new File(out.getPath() + "t").exists());
		return Files.readAllBytes(out.toPath());
	}

	static int sample(byte[] b, int bit, int frame, int channel) {
		// Samples are little-endian, two channels interleaved, starting at byte 44; for 24 bits,
		// frame 10 channel 1 starts at 44 + 21 * 3 = 107.
		int bytes = bit / 8, at = 44 + (frame * 2 + channel) * bytes, v = 0;
		for (int i = bytes - 1; i >= 0; i--) {
			v = (v << 8) | (b[at + i] & 0xff);
		}
		// Shifting left then arithmetically right sign-extends the low bit bits; for 16 bits,
		// 0xFFFF becomes -1.
		return v << (32 - bit) >> (32 - bit);
	}

	@Test
	void convertsToTheChosenBitsAt192kHz() throws Exception {
		for (int bit : new int[] { 16, 24, 32 }) {
			// The 32-bit run takes a 48 kHz input, whose blocks and filter phases differ.
			File in = wav(dir, "sine.wav", bit == 32 ? 48000 : 44100, 16, 2, 1);
			ConvertProperty cp = property(in, bit);
			convert(cp, (l, w) -> { });
			byte[] b = output(cp);
			assertEquals(new File(dir, "sine92u.wav").getPath(), cp.getAfterFilename(1));
			// Header bytes 24 to 26 hold the sample rate, read little-endian; byte 34 holds the
			// bits per sample.
			assertEquals(192000, (b[24] & 0xff) | (b[25] & 0xff) << 8 | (b[26] & 0xff) << 16);
			assertEquals(bit, b[34]);
			// For 24 bits this is 44 + 2 * 192000 * 3 * 2 = 2,304,044 bytes.
			assertEquals(44 + 2 * 192000 * bit / 8 * 2, b.length);
			int crossings = 0;
			double peak = 0;
			// Frames near the ends are skipped; across frames 10000 to 181999 the right channel
			// must stay the negated left within one unit.
			for (int i = 10000; i < 182000; i++) {
				if ((sample(b, bit, i, 0) < 0) != (sample(b, bit, i + 1, 0) < 0)) {
					crossings++;
				}
				peak = Math.max(peak, Math.abs((double) sample(b, bit, i, 0)));
				assertEquals(-sample(b, bit, i, 0), sample(b, bit, i, 1), 1);
			}
			// A 1 kHz sine crosses zero twice per cycle, so 172000 frames at 192 kHz give about
			// 1791.7 crossings, allowed to be off by 4.
			assertEquals(2 * 1000 * 172000 / 192000.0, crossings, 4);
			// The input peak of 16000 scales by 2^(bit-16), for example 4,096,000 at 24 bits, with
			// 3% allowed either way.
			assertEquals(16000 * Math.pow(2, bit - 16), peak, 16000 * Math.pow(2, bit - 16) * 0.03);
		}
	}

	@Test
	void cpuModeGivesTheSameOutput() throws Exception {
		ConvertProperty cp = property(wav(dir, "mode.wav", 44100, 16, 2, 1), 24);
		convert(cp, (l, w) -> { });
		byte[] expected = output(cp);
		// Choosing 32CPU MODE in the log window's first combo box must give byte-identical output.
		convert(cp, (l, w) -> find(l.getContentPane(), JComboBox.class, null).setSelectedItem("32CPU MODE"));
		assertArrayEquals(expected, output(cp));
	}

	@Test
	void aShorterFilterBeforeAtTheSameRateLeavesTheOutput() throws Exception {
		File in = wav(dir, "again.wav", 44100, 16, 2, 1);
		ConvertProperty cp = property(in, 24);
		convert(cp, (l, w) -> { });
		byte[] expected = output(cp);
		ConvertProperty shorter = property(in, 24);
		shorter.setL(3200);
		// The same WaveFileOperation first converts with the 3200-length filter and then with cp;
		// the bytes must equal the earlier fresh run.
		convert(cp, (l, w) -> w.operation(shorter));
		assertArrayEquals(expected, output(cp));
	}

	@Test
	void closingTheLogWindowStopsTheConversion() throws Exception {
		// A four-second input keeps the conversion running long enough for the close to land
		// mid-run.
		ConvertProperty cp = property(wav(dir, "long.wav", 44100, 16, 2, 4), 24);
		File tmp = new File(cp.getAfterFilename(1) + "t");
		// A watcher thread spins until the t file appears, then posts WINDOW_CLOSING to the log
		// window; afterwards neither file may exist and the log must report abnormal end.
		Logwindow lw = convert(cp, (l, w) -> new Thread(() -> {
			while (!tmp.exists()) {
				Thread.onSpinWait();
			}
			l.dispatchEvent(new WindowEvent(l, WindowEvent.WINDOW_CLOSING));
		}).start());
		assertFalse(tmp.exists());
		assertFalse(new File(cp.getAfterFilename(1)).exists());
		assertTrue(find(lw.getContentPane(), JTextArea.class, null).getText().contains("abnormal end"));
	}
}
