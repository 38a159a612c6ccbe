/*
 * Converts the prepared files one by one on its own thread. It writes each file's settings to a
 * Logwindow before passing its ConvertProperty to WaveFileOperation.operation. When the list ends,
 * or the log window's stop flag is set after a file, it closes the log, clears the file list, and
 * moves and re-enables the main window.
 */
package hrc;

import hrc.WaveFile.WaveFileOperation;
import hrc.gui.Gui;
import hrc.gui.Logwindow;

import java.io.File;
import java.util.Iterator;
import java.util.List;

class Process implements Runnable {
	
	//variable setting
	Gui _obj_gui;
	Hrc _obj_VC64;
	
	File[] f_name;
	
	String beforefilename;
	String afterfilename;
	
	int rate;
	int bit;
	int option;
	int bai;
	double Alpha;
	int fc;
	int L;
	int loop;
	int filelistlength;

	private List convertPropertyList;
	private Iterator it;
	
	Process(Gui obj_gui, Hrc obj_VC64, List _convertPropertyList){
		//get object
		
		_obj_VC64 = obj_VC64;
		_obj_gui = obj_gui;
		
		convertPropertyList = _convertPropertyList;
	}
	
	public void run(){//start
		
		Logwindow lw = new Logwindow(_obj_gui.getLocation().x,_obj_gui.getLocation().y);
		// The log window and the operation object refer to each other, so both links are set
		// before any file is processed.
		WaveFileOperation waveFileOperation = new WaveFileOperation(lw);
		lw.setWfo(waveFileOperation);
		
		it = convertPropertyList.iterator();
		
		// Both are called once, before the first file.
		waveFileOperation.setServer();
		waveFileOperation.setServerLoad();
		
		while(it.hasNext()){
			
			ConvertProperty cp = (ConvertProperty)it.next();
			
			lw.append("file"+"\uFF1A");
			lw.append(cp.getBeforeFilename() + "\n");
			
			lw.append("output frequency"+"\uFF1A" + " "+ Integer.toString(cp.getAfterRate()) + "Hz\n");
			lw.append("output bit"+"\uFF1A" + " "+ Integer.toString(cp.getAfterBit()) + "bits\n");
			
			// Filter speeds 1 to 3 come from FilterCoefficientFactory.getL; any other value, like
			// NO_ADJUSTMENT below, logs no line.
			if(cp.getFilterSpeed() == 1){
				lw.append("filter"+"\uFF1A"+ "version1.0\n");
			}
			if(cp.getFilterSpeed()== 2 ){
				lw.append("filter"+"\uFF1A"+ "version2.0\n");
			}
			if(cp.getFilterSpeed() == 3){
				lw.append("filter"+"\uFF1A"+ "Freedom\n");
			}
			
			if(cp.getVolumeOption() == ConvertProperty.NO_CLIP_ADJUSTMENT){
				lw.append("nomalize"+"\uFF1A"+ "no clip\n");
			}
			if(cp.getVolumeOption() == ConvertProperty.OPTIMUM_ADJUSTMENT){
				lw.append("nomalize"+"\uFF1A"+ "optimum\n");
			}
			
			lw.scroll();
			
			waveFileOperation.operation(cp);
			
			// The flag is checked only after operation returns, so a stop takes effect between
			// files.
			if(lw.getstopflag() == true){
				break;
			}
		}
		
		lw.setendflag();
		lw.endmess();
		System.gc();
		_obj_VC64.listBox.clearFileListbox();//list clear
		// The main window reappears where the log window was last placed.
		_obj_gui.setLocation(lw.getLocation().x, lw.getLocation().y);
		_obj_gui.visualon();
	}
}
