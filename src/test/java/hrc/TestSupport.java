package hrc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Shared helpers for the tests: WAV inputs, the conversion settings and window lookups. */
public class TestSupport {

	/** Writes a WAV of a 1 kHz sine at amplitude 16000 (16 bits), the second channel inverted. */
	public static File wav(File dir, String name, float rate, int bits, int channels, int seconds) throws Exception {
		// For 44100 Hz, 1 s, 16 bits and 2 channels: 44100 frames and 176400 bytes.
		int frames = (int) rate * seconds, bytes = bits / 8;
		byte[] data = new byte[frames * channels * bytes];
		for (int i = 0; i < frames; i++) {
			// Scaled to the bit depth: 16 bits is unchanged, 8 bits is shifted right by 8.
			long v = Math.round(16000 * Math.sin(2 * Math.PI * 1000 * i / rate)) >> (16 - bits);
			for (int c = 0; c < channels * bytes; c++) {
				// Little-endian: byte c % bytes of the sample, with the bytes after the first
				// channel carrying -v.
				data[i * channels * bytes + c] = (byte) ((c < bytes ? v : -v) >> (8 * (c % bytes)));
			}
		}
		// Signed only above 8 bits, as 8-bit WAV samples are unsigned.
		AudioFormat format = new AudioFormat(rate, bits, channels, bits > 8, false);
		File f = new File(dir, name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** Builds the settings as Hrc.executeSet does for the main window's choices, with a short filter. */
	public static ConvertProperty property(File f, int bit) {
		ConvertProperty cp = new ConvertProperty(f);
		FilterCoefficientFactory fcf = new FilterCoefficientFactory(cp.getBeforeRate());
		cp.setNumber(1);
		cp.setMaxNumber(1);
		cp.setAfterRate(192000);
		cp.setAfterBit(bit);
		// 20 log10(65535) is about 96.3 dB.
		cp.setAlpha(fcf.getAlpha(20.0 * Math.log10(65535.0)));
		cp.setFc(fcf.getFc());
		// getL sets the filter speed that getFilterSpeed returns; the length itself is replaced by a short one.
		fcf.getL(2);
		cp.setL(6400);
		cp.setFilterSet(fcf.getFilterSet());
		cp.setFilterSpeed(fcf.getFilterSpeed());
		cp.setVolumeOption(ConvertProperty.NO_ADJUSTMENT);
		return cp;
	}

	/** Waits up to 20 s for a showing window of the given type. */
	public static <T extends Window> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** Closes the next modal dialog of the given type from another thread while the action runs. */
	public static void closingDialog(Class<? extends Window> type, Runnable action) throws Exception {
		// The action blocks while the modal dialog is up, so the dialog must be closed from
		// another thread; dispose goes through the event thread.
		Thread closer = new Thread(() -> {
			try {
				Window w = await(type);
				SwingUtilities.invokeLater(w::dispose);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		closer.start();
		action.run();
		closer.join();
	}

	/** The first component of the given type, or the button with the given text. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// A non-null text is only valid with button types, since the child is then cast to
			// AbstractButton.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// The search is depth-first and returns null when nothing matches.
		return null;
	}
}
