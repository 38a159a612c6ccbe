/*
 * Starts the compute server from WaveFileOperationRmiImpl's main in a child JVM with this JVM's
 * classpath. That server is shared by all tests and destroyed after them. One test hands thread
 * block 0 to the server and requires the same bytes as an all-local conversion. The other enters
 * three names in the server dialog and expects exactly one new entry.
 */
package hrc.WaveFile;

import static hrc.TestSupport.closingDialog;
import static hrc.TestSupport.find;
import static hrc.TestSupport.property;
import static hrc.TestSupport.wav;
import static hrc.WaveFile.ConvertTest.convert;
import static hrc.WaveFile.ConvertTest.output;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hrc.ConvertProperty;
import hrc.gui.Logwindow;
import hrc.gui.SetServerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against a compute server started from its main in a separate JVM. */
class ServerTest {

	@TempDir
	static File dir;
	static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		// java is run from java.home so the child matches this runtime; merging stderr into stdout
		// lets the ready line be read from a single stream.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), WaveFileOperationRmiImpl.class.getName())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until a line contains MyObject, which main prints only after rebind, so lookups
		// made by the tests can find the object.
		while (!out.readLine().contains("MyObject")) {
			// wait until the object is bound
		}
		// The rest of the child's output is copied to this process's stdout on its own thread, so
		// the child never stalls on a full pipe.
		new Thread(() -> out.lines().forEach(System.out::println)).start();
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
	}

	@Test
	void serverShareGivesTheSameOutput() throws Exception {
		ConvertProperty cp = property(wav(dir, "spread.wav", 44100, 16, 2, 1), 24);
		convert(cp, (l, w) -> { });
		byte[] expected = output(cp);
		convert(cp, (l, w) -> {
			// The local server's manager gets thread block 0, which the server's execute expands
			// into Loopthreads 0 to 63; the output must match the all-local run.
			ServerManager sm = new ServerManager();
			sm.setServerName("127.0.0.1");
			sm.lookUp();
			w.serverManagers.add(sm);
			sm.addThreadList(0);
		});
		assertArrayEquals(expected, output(cp));
	}

	@Test
	void registerAddsFoundServersOnce() throws Exception {
		ServerManager local = new ServerManager();
		local.setServerName("localhost");
		local.lookUp();
		ArrayList servers = new ArrayList();
		servers.add(local);
		SetServerDialog dialog = new SetServerDialog(new Logwindow(0, 0), servers);
		for (String name : new String[] { "127.0.0.1", "localhost", "127.0.0.1:1" }) {
			find(dialog.getContentPane(), JTextField.class, null).setText(name);
			closingDialog(JDialog.class, find(dialog.getContentPane(), JButton.class, "\u65b0\u898f\u30b5\u30fc\u30d0\u30fc\u767b\u9332")::doClick);
		}
		assertEquals(2, servers.size());
		assertEquals("127.0.0.1", ((ServerManager) servers.get(1)).getServerName());
	}
}
