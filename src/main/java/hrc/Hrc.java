/*
 * Starts the program by building the Gui and its FileListBox, then starting three threads that
 * show and later hide the HscWindow windows on fixed timers. executeSet reads the Gui's option
 * boxes and builds one ConvertProperty per listed file. Each file gets filter values from a
 * FilterCoefficientFactory made for its own source rate, and the finished list goes to Process on
 * a new thread.
 */
package hrc;

import hrc.gui.Gui;
import hrc.gui.HscWindow;
import hrc.gui.HscWindow2;
import hrc.gui.HscWindow3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Hrc {
	 
	 public static final String VERSION = "";
	 
	 /**
	  * Set once to the start time in milliseconds; soundOnM uses its remainder mod 7 to choose a
	  * sound variant.
	  */
	 public static long timeFlag = System.currentTimeMillis();
	 
	 public FileListBox listBox;
	 
	 private Gui obj_gui;
	 
	 private int rate;
	 private int bit;
	 
	 private String afterfilename;
     
	 private char henkan[] = new char[100];
     
	 private int option;
	 private int bai;
	 private double Alpha;
	 private int fc;
	 private int L;
	 private int syadan;
	 private double dB;
	 
	 public static double Alphas;
     public static int dBs;
     public static int fcs;
     public static int fss; 
     public static int Ls;
     public static int options;
     public static int volume;
     
	 public static void main(String[] args){

		 new Hrc();
	 }

	 public Hrc(){
		 
	 //user interface	
		 GUI();
		 listBox = new FileListBox(obj_gui);
	 
	//HSC	
	
	 new Thread(new Runnable() {
			 // Shows the first window for about one second, then hides it.
			 public void run(){
				 HscWindow hscWindow = new HscWindow(obj_gui);
				 try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {	
				}
				 
				 try{
					 Thread.sleep(0);
					 hscWindow.hide();
				 }catch(InterruptedException e){}
			 }
		 }).start();
	 
	 new Thread(new Runnable() {
		 // Shows the second window from about 10 s after start and hides it 30 s later.
		 public void run(){
			 
			 try{
				 Thread.sleep(10000);
			 }catch(InterruptedException e){	 }
			 
			 HscWindow2 hscWindow2 = new HscWindow2(obj_gui);
			 
			 try{
					Thread.sleep(30000);
				}catch (InterruptedException e){}
				 
			 hscWindow2.hide();
		 }
	 }).start();
	 
	 new Thread(new Runnable() {
		 // Shows the third window from about 25 s after start and hides it 3 s later.
		 public void run(){
			 
			 try{
				 Thread.sleep(25000);
			 }catch(InterruptedException e){	 }
			 
			 HscWindow3 hscWindow3 = new HscWindow3(obj_gui);
			 
			 try{
				 Thread.sleep(3000);
			 }catch(InterruptedException e){	 }
			 
			 hscWindow3.hide();
		 }
	 }).start();
	 
	}
	
	 final void GUI() {
		 obj_gui = new Gui(this);
	 }
	
	 /**
	  * Disables the Gui, then maps each box index to a value. An index outside the listed cases
	  * leaves the field as it was after the previous run, or 0 the first time.
	  */
	 public void executeSet(){
		 
		 obj_gui.visualoff();
		 
		 //param setting
		 switch(obj_gui.getratebox()){
		 	case 0:
		 		rate = 96000;
		 		break;
		 	case 1:
		 		rate = 176400;
		 		break;
		 	case 2:
		 		rate = 192000;
		 		break;
		 	case 3:
		 		rate = 352800;
		 		break;
		 	case 4:
		 		rate = 384000;
		 		break;
		 	case 5:
		 		rate = 768000;
		 		break;
		 	default:
		 		break;
		 }
		 switch(obj_gui.getbitbox()){
		 	case 0:
		 		bit = 16;
		 		break;
		 	case 1:
		 		bit = 24;
		 		break;
		 	case 2:
		 		bit = 32;
		 		break;
		 	default:
		 		break;
		 }
		 switch(obj_gui.getvolumebox()){
		 	case 0:
		 		volume = ConvertProperty.NO_CLIP_ADJUSTMENT;
		 		break;
		 	case 1:
		 		volume = ConvertProperty.OPTIMUM_ADJUSTMENT;
		 		break;
		 	case 2:
		 		volume = ConvertProperty.NO_ADJUSTMENT;
		 		break;
		 	default:
		 		break;
		 }
		 switch(obj_gui.getdBbox()){
		 	case 0:
		 		dB = 54.0;
		 		break;
		 	case 1:
		 		dB = 20.0*Math.log10(65535.0);
		 		break;
		 	case 2:
		 		dB = 144.4943974009916;
		 		break;
		 	case 3:
		 		dB = 63.0;
		 		break;
		 	case 4:
		 		dB = 66.0;
		 		break;
		 	case 5:
		 		dB = 69.0;
		 		break;
		 	default:
		 		break;
		 }
		 
		 List convertPropertyList = new ArrayList();
		 
		 for(int loop=0;loop<listBox.getfilelistlength();loop++){
			 
			 File[] f_name = listBox.getFileList();
			 ConvertProperty cp = new ConvertProperty(f_name[loop]);
			 FilterCoefficientFactory fcf = new FilterCoefficientFactory(cp.getBeforeRate());
			 
			 // Parts are numbered from 1.
			 cp.setNumber(loop + 1);
			 cp.setMaxNumber(listBox.getfilelistlength());
			 
			 cp.setAfterRate(rate);
			 cp.setAfterBit(bit);
			 // getAlpha must run before getFilterSet, and getL before getFilterSpeed, because
			 // those getters return what the earlier calls stored.
			 cp.setAlpha(fcf.getAlpha(dB));
			 cp.setFc(fcf.getFc());
			 cp.setL(fcf.getL(obj_gui.getfilterbox()));
			 cp.setFilterSet(fcf.getFilterSet());
			 cp.setFilterSpeed(fcf.getFilterSpeed());
			 cp.setVolumeOption(volume);
			 
			 convertPropertyList.add(cp);
		 }
		 
		 //run the conversion in a background thread
		 Process process = new Process(obj_gui,this, convertPropertyList);
		 Thread processThread = new Thread(process);
		 processThread.start();
	 }
	
	 
	 /**
	  * Lets the user pick files, then filters the chosen ones into the list.
	  */
	 public void selectFile(){
		 listBox.selectFile();
		 listBox.filefilter();
	 }
}
