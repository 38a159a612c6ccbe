package hrc.fir;

import java.math.BigDecimal;
import java.math.RoundingMode;

//FIRフィルタ演算を行う
public class Fir extends Thread{
	
	double g;
	double w;
	final double PI = Math.PI;
	double _Alpha;
	int _L;
	
	double _wc;
	double _ws;
	double[] _h;
	int _slice;
	
	/**
	 * Each thread fills one slice of the shared array h, chosen by slice; h must hold at least
	 * 2*L+1 entries, indexed from n+L.
	 */
	public Fir(double Alpha,int L,double wc,double ws,double[] h,int slice){
			
		_Alpha = Alpha;
		_L = L;
		_wc = wc;
		_ws = ws;
		_h = h;
		_slice = slice;
	}
	
	public void run(){
		int nn = _L / 16;
		double Ialpha = Bessel(_Alpha);
		// Slice s covers n from -L+nn*s to -L+nn*(s+1) inclusive, so neighbouring slices
		// share one end index. Example: L=160 gives nn=10, and slice 0 covers -160..-150.
		for(int n = -_L + nn * _slice;n<= (nn*(_slice+1)) -_L;n++){
			if(n == 0){
				//0で割ると無限大が発生するためここで処理する。
				g = (2 * _wc) / _ws;
			}
			else{
				g = (1 / (PI * n)) * Math.sin((2 * n * PI * _wc) / _ws);
			}
			BigDecimal nBD = BigDecimal.valueOf(n);
			BigDecimal _LBD = BigDecimal.valueOf(_L);
			BigDecimal TMP1 = new BigDecimal("1.0");
			// Dividing with scale 256 and rounding down keeps n/L exact enough before it is
			// squared. KAI=1-(n/L)^2 stays at or above zero for |n|<=L.
			BigDecimal TMP = nBD.divide(_LBD,256,RoundingMode.DOWN);
			TMP = TMP.multiply(TMP);
			BigDecimal KAI = TMP1.subtract(TMP);
		
			w = Bessel(_Alpha * Math.sqrt(KAI.doubleValue())) / Ialpha;
			
			_h[n + _L] = g * w;
		}
		
		// This only drops this thread's reference; the caller's array keeps the written values.
		_h = null;
		
	}
	
	//ベッセル関数の計算
	final double Bessel(double x){
		BigDecimal SG = BigDecimal.valueOf(0.0);	
		// The series uses 20 terms of ((x/2)^i / i!)^2 and then adds the i=0 term 1.
		for(int i = 1; i<=20;i++){
			//オーバーフローを避けるためbigdecimalに格納して計算
			SG = SG.add(BigDecimal.valueOf(Math.pow((Math.pow(x / 2,i) / Kaijou(i)),2)));
			
		}
		SG = SG.add(new BigDecimal("1.0"));
		return SG.doubleValue();
	}
	
	final long Kaijou(int number){
		long result = 1;
		while(number > 0){
			result = result * number;
			number--;
		}
		return result;
	}
	
}
