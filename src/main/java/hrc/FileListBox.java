/*
 * Keeps the list of WAV files to convert and shows it in the Gui. Candidates arrive in f_name from
 * the file chooser or from a drag and drop. filefilter passes each candidate through checkfile,
 * appends the accepted ones to filelist, and listbox redraws the list. filelistlength counts the
 * used slots of filelist, and adding, clearing and rejecting files play short sounds through
 * soundOnM.
 */
package hrc;

import hrc.file.WaveFileReadOperation;
import hrc.gui.Gui;
import hrc.gui.IndexOperation;
import hrc.util.HrcFileFilter;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URL;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileListBox {
	
	/**
	 * Candidate files waiting for filefilter; a null first slot means there is nothing to add.
	 */
	public File[] f_name;
	
	/**
	 * Fixed 1000 slots, of which only the first filelistlength are in use; addFile writes at that
	 * index.
	 */
	private File[] filelist;
	private int filelistlength=0;
	
	private JFileChooser obj_jfilechooser;
	private int mousex,mousey;
	
	Gui obj_gui;

	public FileListBox(Gui _obj_gui){

		obj_gui = _obj_gui;

		f_name = new File[1000];
		filelist = new File[1000];
		obj_jfilechooser = new JFileChooser();
		HrcFileFilter wavFilter = new HrcFileFilter("wav","WAVE\u30d5\u30a1\u30a4\u30eb");
		obj_jfilechooser.addChoosableFileFilter(wavFilter);
		obj_jfilechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		obj_jfilechooser.setMultiSelectionEnabled(true);

		listbox();

		//drag & drop of files onto the list
		new DropTarget(
				obj_gui.getjlInstance(),
				new DropTargetAdapter() {
					public void drop(DropTargetDropEvent dtde){
						try {
							Transferable tr = dtde.getTransferable();
							if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
								// The drop has to be accepted before getTransferData is called.
								dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

								java.util.List fileList =
									(java.util.List)tr.getTransferData(DataFlavor.javaFileListFlavor);
								Iterator iterator = fileList.iterator();

								int i = 0;
								// A fresh array, so entries from an earlier and longer selection
								// are not filtered again.
								f_name = new File[1000];
								
								while(iterator.hasNext()) {
									File f = (File)iterator.next();
									f_name[i++] = f;

								 }
								// The files are taken, so the drag source need not wait for the
								// checks below.
								dtde.dropComplete(true);
								
								filefilter();
							} else {
								dtde.rejectDrop();
							}
						}catch(Exception e){}
					}
	
				});
	}

	
	/**
	 * The first slot is cleared first, so a cancelled dialog makes filefilter return at once
	 * instead of adding the previous selection again.
	 */
	public void selectFile(){
		f_name[0] = null;
		int rtn = obj_jfilechooser.showOpenDialog(obj_gui);
		if (rtn == JFileChooser.APPROVE_OPTION) {
			f_name = obj_jfilechooser.getSelectedFiles();
		}
	}

	public void filefilter() {
		if(f_name[0] == null){
			return;
		}
		// checkfile rejects null slots and files already listed, so the loop can safely run over
		// the whole array.
		for(int loop=0 ; loop<f_name.length ; loop++ ){
			if(checkfile(f_name[loop])){
				addFile(f_name[loop]);
			}
		}
		listbox();
	}

	public final void listbox() {
		if(filelistlength == 0) {
			obj_gui.setText(new String[]{"no file"});
			return;
		}
	
		obj_gui.appendText(filelist);
	}

	/**
	 * Opens an IndexOperation window placed at the main window's x plus the click's x plus 300,
	 * and the main window's y plus 200. The list is redrawn afterwards.
	 */
	public void selectIndex(int number,Point p){
		if(filelistlength == 0){
			return;
		}
		
		Point p2 = obj_gui.getLocation();

		try{
			new IndexOperation(obj_gui,filelist,number,filelistlength,(int)(p2.getX()+p.getX()+300),(int)(p2.getY()+200));
		}catch(Exception e){}

		listbox();
	}
	
	public void addFile(File f){
		filelist[filelistlength++] = f;
		soundOnM(5);
	}

	public File[] getFileList(){
		return filelist;
	}
	
	public int getFileListLength() {
		return filelistlength;
	}
	
	/**
	 * Only moves the end of the list; the entries stay until clearFileListbox replaces the array.
	 */
	public void setfilelistlength(int length){
		filelistlength = length;
	}
	public int getfilelistlength(){
		return filelistlength;
	}

	/**
	 * Resets both the candidate slot and the list array before redrawing, so the next filefilter
	 * starts from an empty list.
	 */
	public void clearFileListbox(){
		f_name[0] = null;
		setfilelistlength( 0 );
		filelist = new File[1000];
		listbox();
		soundOnM(6);
	}

	
	/**
	 * Accepts a file only if it is not null, is not already listed (by File.equals), has a path
	 * ending in "wav" in any letter case, and passes audioCheck. A file that opens but fails the
	 * check plays sound 7 and shows a message dialog. A file that throws while opening is rejected
	 * silently.
	 */
	public final boolean checkfile(File f) {
		boolean fflag = true;

		if(f == null){
			return false;
		}
		
		for(int loop=0 ; loop < filelistlength ; loop++){
			if(filelist[loop].equals(f)){
				return false;
			}
		}

		char check[] = new char[f.getPath().length()];
		f.getPath().getChars(0, f.getPath().length(), check, 0);

		if( (check[f.getPath().length() -3] == 'W') | 
						(check[f.getPath().length() -3] == 'w')
						){
			if( (check[f.getPath().length() -2] == 'A') | 
							(check[f.getPath().length() -2] == 'a')
							){
				if( (check[f.getPath().length() -1] == 'V') | 
								(check[f.getPath().length() -1] == 'v')
								){

					try{
						WaveFileReadOperation wf = new WaveFileReadOperation(f.getPath());
						if(!wf.audioCheck()){
							wf.close();
							soundOnM(7);
							JOptionPane.showMessageDialog(obj_gui,"\u975e\u5bfe\u5fdc\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u3067\u3059\u3002");
							return false;
						}
						wf.close();
					}catch(Exception e){
						return false;
					}

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Plays "wav/m<th>_<n>.wav" from the class path, where n is Hrc.timeFlag % 7 plus 1; th 5 with
	 * a remainder of 2 loads "wav/m5_3.wav". A missing resource plays nothing, and any audio error
	 * is only printed.
	 */
	public void soundOnM(int th){
		try {
			URL urlw = null;
			
			if(Hrc.timeFlag%7 == 0)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_1.wav");
			if(Hrc.timeFlag%7 == 1)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_2.wav");
			if(Hrc.timeFlag%7 == 2)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_3.wav");
			if(Hrc.timeFlag%7 == 3)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_4.wav");
			if(Hrc.timeFlag%7 == 4)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_5.wav");
			if(Hrc.timeFlag%7 == 5)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_6.wav");
			if(Hrc.timeFlag%7 == 6)
				urlw = ClassLoader.getSystemResource("wav/m" + th + "_7.wav");
            
            if(urlw != null){
    			AudioInputStream stream = AudioSystem.getAudioInputStream(urlw);
    			// The whole clip is read, however few bytes available() reports.
    			byte[] buf = stream.readAllBytes();
    			stream.close();
    		
    			AudioFormat format = stream.getFormat();
    		
    			
    			// Byte count to play is the frame size times the clip's frame count.
    			long nBytesRead = format.getFrameSize() * stream.getFrameLength();
    			
    			DataLine.Info info =
    				new DataLine.Info(SourceDataLine.class, format);

    			SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
    			line.open(format);
    			try {
    				line.start();
    				line.write(buf, 0, (int)nBytesRead);

    				// drain blocks until the clip has finished, so callers such as addFile wait
    				// for the sound.
    				line.drain();
    			} finally {
    				line.close();
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
