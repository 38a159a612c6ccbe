/*
 * Holds the settings for converting one WAV file. The constructor reads the source bit depth and
 * sample rate, and the caller then sets the target rate, bits and filter values one by one.
 * setAfterRate derives the output name from the source path, and getAfterFilename adds a part
 * number to that name, so setAfterRate has to run before any call to getAfterFilename.
 */
package hrc;

import hrc.file.WaveFileReadOperation;

import java.io.File;

public class ConvertProperty {
	
	/**
	 * Volume option codes. Hrc maps the GUI's volume box to these, and Process logs a line only
	 * for NO_CLIP_ADJUSTMENT and OPTIMUM_ADJUSTMENT.
	 */
	public static final int NO_ADJUSTMENT = 1;
	public static final int OPTIMUM_ADJUSTMENT = 2;
	public static final int NO_CLIP_ADJUSTMENT = 3;
	
	private String beforeFilename;
	private String afterFilename;
	private int number;
	private int MaxNumber;
	private int beforeRate;
	private int afterRate;
	private int beforeBit;
	private int afterBit;
	private double Alpha;
	private int fc;
	private int L;
	private int volumeOption;
	private int filterSpeed;
	private int filterSet;
	
	public String getBeforeFilename(){
		return beforeFilename;
	}
	
	/**
	 * Number 1 returns the stored name unchanged. Any other number swaps the four-character
	 * extension for "_", the number and ".wav", so "a96u.wav" with 2 gives "a96u_2.wav".
	 */
	public String getAfterFilename(int number){
		
		if(number == 1){
			return afterFilename;
		}
		
		String afterFilename = this.afterFilename;
		
		// Two characters longer because "_N.wav" replaces the four-character ".wav".
		char henkan[] = new char[afterFilename.length()+2];
		afterFilename.getChars(0, afterFilename.length(), henkan, 0);
		char[] c = new char[2];
		
		c[0] = '_';
		Integer.toString(number).getChars(0, 1, c, 1);
		
		henkan[afterFilename.length()-4] = c[0];
		henkan[afterFilename.length()-3] = c[1];
		henkan[afterFilename.length()-2] = '.';
		henkan[afterFilename.length()-1] = 'w';
		henkan[afterFilename.length()] = 'a';
		henkan[afterFilename.length()+1] = 'v';
		
		afterFilename = new String(henkan , 0, afterFilename.length()+2);
		
		return afterFilename;
	}
	
	public int getBeforeRate(){
		return beforeRate;
	}
	
	/**
	 * Stores the target rate and rebuilds afterFilename from the source path. The four-character
	 * extension is replaced by a two-character rate code, "u" and ".wav", which is why the buffer
	 * grows by three; "a.wav" at 96000 becomes "a96u.wav".
	 */
	public void setAfterRate(int _rate){
		
		afterRate = _rate;
		afterFilename = beforeFilename;
		char[] henkan = new char[afterFilename.length()+3];
		afterFilename.getChars(0, afterFilename.length(), henkan, 0);
		char[] c = new char[3];
		
		// Each code is the last two digits of the rate in whole kHz, so 176400 gives "76" and
		// 768000 gives "68".
		if(afterRate == 48000){
			c[0] = '4';
			c[1] = '8';
		}
		if(afterRate == 88200){
			c[0] = '8';
			c[1] = '8';
		}
		if(afterRate == 96000){
			c[0] = '9';
			c[1] = '6';
		}
		if(afterRate == 176400){
			c[0] = '7';
			c[1] = '6';
		}
		if(afterRate == 192000){
			c[0] = '9';
			c[1] = '2';
		}
		if(afterRate == 352800){
			c[0] = '5';
			c[1] = '2';
		}
		if(afterRate == 384000){
			c[0] = '8';
			c[1] = '4';
		}
		if(afterRate == 768000){
			c[0] = '6';
			c[1] = '8';
		}
		c[2] = 'u';
		
		henkan[afterFilename.length()-4] = c[0];
		henkan[afterFilename.length()-3] = c[1];
		henkan[afterFilename.length()-2] = c[2];
		henkan[afterFilename.length()-1] = '.';
		henkan[afterFilename.length()-0] = 'w';
		henkan[afterFilename.length()+1] = 'a';
		henkan[afterFilename.length()+2] = 'v';
		
		afterFilename = new String(henkan , 0, afterFilename.length()+3);
		
	}
	
	public int getAfterRate(){
		return afterRate;
	}

	public int getBeforeBit(){
		return beforeBit;
	}
	
	public void setAfterBit(int _bit){
		afterBit = _bit;
	}
	
	public int getAfterBit(){
		return afterBit;
	}
	
	public void setAlpha(double _Alpha){
		Alpha = _Alpha;
	}
	
	public double getAlpha(){
		return Alpha;
	}
	
	public void setFc(int _fc){
		 fc = _fc;
	}
	
	public int getFc(){
		return fc;
	}
	
	public int getFilterSpeed(){
		return filterSpeed;
	}
	
	public int getFilterSet(){
		return filterSet;
	}
	
	public void setFilterSpeed(int fs){
		filterSpeed = fs;
	}
	
	public void setFilterSet(int fs){
		filterSet = fs;
	}
	
	public void setL(int _L){
		L = _L;
	}
	
	public int getL(){
		return L;
	}
	
	public void setVolumeOption(int _volumeOption){
		volumeOption = _volumeOption;
	}
	
	public int getVolumeOption(){
		return volumeOption;
	}
	
	public void setNumber(int _number){
		number = _number;
	}
	
	public int getNumber(){
		return number;
	}
	
	public void setMaxNumber(int _number){
		MaxNumber = _number;
	}
	
	public int getMaxNumber(){
		return MaxNumber;
	}
	
	/**
	 * Reads bit depth and rate through WaveFileReadOperation. If opening or reading throws, the
	 * exception is ignored and both values stay 0; the caller then passes that 0 to
	 * FilterCoefficientFactory as the source rate.
	 */
	public ConvertProperty(File file){
		beforeFilename = file.getPath();
		
		try{
			WaveFileReadOperation wf = new WaveFileReadOperation(beforeFilename);
			
			beforeBit = wf.getBit();
			beforeRate = wf.getRate();
			
			wf.close();
		}catch(Exception e){}
	}
}
