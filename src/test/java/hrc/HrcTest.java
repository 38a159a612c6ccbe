/*
 * Drives the main application's file list through its GUI. One shared Hrc instance is built before
 * all tests, along with two stereo 16-bit one-second WAVs at 44.1 and 48 kHz, and each test starts
 * from a cleared list. Files are fed in three ways: by setting f_name and calling filefilter, by a
 * synthetic drop on the JList, or by addFile. The result is read back from what the JList model
 * shows, through listed. Splash windows are located with await and their logo painted, and dialogs
 * raised while filtering are closed from another thread by closingDialog.
 */
package hrc;

import static hrc.TestSupport.await;
import static hrc.TestSupport.closingDialog;
import static hrc.TestSupport.find;
import static hrc.TestSupport.wav;
import static org.junit.jupiter.api.Assertions.*;

import hrc.gui.HscWindow;
import hrc.gui.HscWindow2;
import hrc.gui.HscWindow3;
import hrc.gui.IndexOperation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HrcTest {

	@TempDir
	static File dir;
	static Hrc hrc;
	static File a, b;

	@BeforeAll
	static void start() throws Exception {
		hrc = new Hrc();
		a = wav(dir, "a.wav", 44100, 16, 2, 1);
		b = wav(dir, "b.wav", 48000, 16, 2, 1);
	}

	@BeforeEach
	void clear() {
		hrc.listBox.clearFileListbox();
	}

	/**
	 * The empty invokeAndWait runs only after everything already queued on the event thread, so
	 * list updates posted by the list code are in the model before it is read; null model entries
	 * are skipped.
	 */
	static List<Object> listed() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		JList jl = hrc.listBox.obj_gui.getjlInstance();
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < jl.getModel().getSize(); i++) {
			if (jl.getModel().getElementAt(i) != null) {
				items.add(jl.getModel().getElementAt(i));
			}
		}
		return items;
	}

	@Test
	void startShowsMainWindowAndSplash() throws Exception {
		Hrc started = new Hrc();
		assertTrue(started.listBox.obj_gui.isShowing());
		assertEquals("no file", started.listBox.obj_gui.getjlInstance().getModel().getElementAt(0));
		paintLogo(await(HscWindow.class));
	}

	/** Painting the logo fails unless its image has been loaded. */
	static void paintLogo(JWindow splash) {
		// The logo is taken as the first child of the content pane's first child; a 1920x1080
		// image supplies a Graphics to paint it on.
		Component logo = ((Container) splash.getContentPane().getComponent(0)).getComponent(0);
		logo.paint(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_ARGB).getGraphics());
		splash.dispose();
	}

	@Test
	void splashPreviewsShowTheirImages() throws Exception {
		HscWindow2.main(null);
		HscWindow3.main(null);
		paintLogo(await(HscWindow2.class));
		paintLogo(await(HscWindow3.class));
	}

	@Test
	void addFilesKeepsSupportedWavesOnce() throws Exception {
		// The repeated a and the .txt file are expected to drop out, leaving a then b in order of
		// first appearance.
		hrc.listBox.f_name = new File[] { a, b, a, new File(dir, "c.txt") };
		hrc.listBox.filefilter();
		assertEquals(List.of(a, b), listed());
		// Mono and 8-bit inputs are each expected to raise a JDialog, which closingDialog disposes
		// so filefilter can return; the list must be unchanged afterwards.
		for (File refused : new File[] { wav(dir, "mono.wav", 44100, 16, 1, 1), wav(dir, "8bit.wav", 44100, 8, 2, 1) }) {
			hrc.listBox.f_name = new File[] { refused };
			closingDialog(JDialog.class, hrc.listBox::filefilter);
		}
		assertEquals(List.of(a, b), listed());
	}

	@Test
	void dropListsTheFiles() throws Exception {
		DropTarget target = hrc.listBox.obj_gui.getjlInstance().getDropTarget();
		// Offers only the Java file-list flavor, carrying a and b.
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				return List.of(a, b);
			}
		};
		// getTransferable is overridden to return that Transferable and acceptDrop does nothing,
		// so the list's drop handling runs without a real drag session.
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY_OR_MOVE) {
			public Transferable getTransferable() {
				return files;
			}
			public void acceptDrop(int dropAction) {
			}
		});
		assertEquals(List.of(a, b), listed());
	}

	@Test
	void clearListSaysNoFile() throws Exception {
		hrc.listBox.addFile(a);
		hrc.listBox.clearFileListbox();
		assertEquals(List.of("no file"), listed());
	}

	@Test
	void downButtonMovesTheFile() throws Exception {
		hrc.listBox.addFile(a);
		hrc.listBox.addFile(b);
		hrc.listBox.listbox();
		// Selecting the first row on the event thread is expected to open the IndexOperation
		// dialog that await then finds.
		SwingUtilities.invokeLater(() -> hrc.listBox.obj_gui.getjlInstance().setSelectedIndex(0));
		IndexOperation dialog = await(IndexOperation.class);
		// Clicking the down-arrow button moves the selected file one place down; both the JList
		// and getFileList must reflect the swap.
		SwingUtilities.invokeAndWait(() -> find(dialog.getContentPane(), JButton.class, "\u2193").doClick());
		assertEquals(List.of(b, a), listed());
		assertEquals(b, hrc.listBox.getFileList()[0]);
	}
}
