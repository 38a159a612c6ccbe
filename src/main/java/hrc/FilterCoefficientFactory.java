/*
 * Derives filter parameters for one source sample rate. getAlpha turns an attenuation in dB into a
 * window parameter and records a filter-set index. getFc gives the cutoff and getL the filter
 * length, while getFilterSet and getFilterSpeed return what the last getAlpha and getL calls
 * stored.
 */
package hrc;

import java.math.BigDecimal;

public class FilterCoefficientFactory{
	
	private int rate;
	private int filterL;
	private int filterSet;
	
	public FilterCoefficientFactory(int _rate){
		
		rate = _rate;
		
	}
	
	/**
	 * Only the listed dB values set filterSet; any other value keeps the earlier one. The result
	 * is 0.1102 × (dB − 8.7), so 54 dB gives 0.1102 × 45.3 = 4.99206.
	 */
	public double getAlpha(double dB){
		
		if(dB == 54.0){
			filterSet = 0;
		}
		if(dB == 20.0*Math.log10(65535.0)){
			filterSet = 1;
		}
		if(dB == 144.4943974009916){
			filterSet = 2;
		}
		if(dB == 63.0){
			filterSet = 3;
		}
		if(dB == 66.0){
			filterSet = 4;
		}
		if(dB == 69.0){
			filterSet = 5;
		}
		if(dB == 72.0){
			filterSet = 6;
		}
		if(dB == 75.0){
			filterSet = 7;
		}
		if(dB == 78.0){
			filterSet = 8;
		}
		if(dB == 81.0){
			filterSet = 9;
		}
		if(dB == 51.0){
			filterSet = 10;
		}
		
		BigDecimal TMP1 = new BigDecimal(dB);
		BigDecimal TMP2 = new BigDecimal("8.7");
		
		BigDecimal TMP = TMP1.subtract(TMP2);
		
		return 0.1102*TMP.doubleValue();
		
	}
	
	/**
	 * Half the source rate minus 100, in integer arithmetic: 44100 gives 21950.
	 */
	public int getFc(){
		return (rate/2)-100;
	}
	
	/**
	 * Number 0, 1 or 2 picks a base length and sets filterL to 1, 2 or 3. The base is scaled by
	 * 44100/rate in long arithmetic because the product exceeds int range; number 0 at 48000 gives
	 * 16384000 × 44100 / 48000 = 15052800. Other numbers give 0, and a rate of 0 makes the
	 * division throw ArithmeticException.
	 */
	public int getL(int number){

		long returnL = 0;
		
		if( number == 0 ){
			returnL = 16384000;
			filterL = 1;
		}
		if( number == 1 ){
			returnL = 32768000;
			filterL = 2;
		}
		if( number == 2 ){
			returnL = 65536000;
			filterL = 3;
		}
		
		returnL = (returnL*44100)/rate;
		
		return (int)returnL;
	}
	
	public int getFilterSpeed(){
		return filterL;
	}
	
	public int getFilterSet(){
		return filterSet;
	}

}
