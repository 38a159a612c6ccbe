/*
 * Resamples part of a stereo signal by convolving WaveFileOperation's shared static arrays Ldata3
 * and Rdata3 with the half filter h, writing one result per step into KLdata2 and KRdata2 from
 * _ioff onward. The constructor fixes every loop bound and run does all the work, so the inputs
 * and h must be filled before start, and threads running together need output ranges that do not
 * overlap.
 */
package hrc.WaveFile;

import java.math.BigDecimal;

/**
 * フィルター係数hを畳み込んでKLdata2,KRdata2に書き込むスレッド
 */
final  class Loopthread extends Thread{

  long _L,_rate4,_off,_ioff,_magnification;
  int _fs;

  WaveFileOperation _wfo;
  /**
   * ループで必要なクラス変数にデータを入れる
   * @param _L フィルターの半分の長さ
   * @param _rate4 変換後の周波数
   * @param _off 入力側のオフセット
   * @param _ioff 出力配列の書き込み開始位置
   * @param _magnification 倍率
   * @param _fs 1以上ならBigDecimalで加算する
   */
  Loopthread(int _L,int _rate4,long _off,long _ioff,long _magnification,int _fs){
    this._L = _L;
    this._rate4 = _rate4;
    this._off = _off;
    this._ioff = _ioff;
    this._magnification = _magnification;
    this._fs = _fs;
  }

  /**
   * 畳み込みのループだけを実行
   *
   */
  public void run(){
    long tmpi,xx,ii,cf,L=_L,rate4=_rate4,off=_off,ioff=_ioff;
    long q=ioff;
    xx = 0;
    cf = _magnification;

    //浮動小数点変数
    double h2,L1,R1;
    BigDecimal BL,BR;

    double[] ddL = new double[204801];
    double[] ddR = new double[204801];

      if(_fs>=1){
        int count ;
        // ii starts at L+off and advances by 28224000 / rate4 with integer division, until it
        // passes 55125 beyond its start in this pass or 441000 in the double pass.
        for(ii = L+off;ii < 55125L + L+off;ii +=  28224000 / rate4){
          // xx is the distance from ii up to the next multiple of cf, or 0 when ii already is one;
          // for example, cf=640 and ii=1000 give 1000%640=360 and xx=280.
          xx = cf - ii % cf;
          if(xx==cf) xx = 0;
          tmpi = (ii - L + xx) / cf;
          count = 0;
          // Taps run from xx to 2L in steps of cf, and past the centre L the filter index folds
          // back: with L=1000, cf=640 and xx=280 the taps read h[280], h[920] and h[440]. At most
          // 204801 taps fit in ddL and ddR.
          for(long i=xx;i<=L+L;i+=cf) {
            if(i<=L) {
              h2 = WaveFileOperation.h[(int)i];
              ddL[count] = WaveFileOperation.Ldata3[(int)tmpi] * h2;
              ddR[count] = WaveFileOperation.Rdata3[(int)tmpi] * h2;
              tmpi++;
              count++;}
            else{
              h2 = WaveFileOperation.h[(int) (L + L - i)];
              ddL[count] = WaveFileOperation.Ldata3[(int)tmpi] * h2;
              ddR[count] = WaveFileOperation.Rdata3[(int)tmpi] * h2;
              tmpi++;
              count++;
            }
          }
          BL = new BigDecimal("0.0");
          BR = new BigDecimal("0.0");

          for(int d=0;d<count;d++){
            BL = BL.add(BigDecimal.valueOf(ddL[d]));
            BR = BR.add(BigDecimal.valueOf(ddR[d]));
          }

          WaveFileOperation.KLdata2[(int)q] = BL.doubleValue();
          WaveFileOperation.KRdata2[(int)q] = BR.doubleValue();
          q++;
        }

      }
      else{
        for(ii = L+off;ii < 441000L + L+off;ii += 28224000 / rate4){
          xx = cf - ii % cf;
          if(xx==cf) {xx = 0;}
          tmpi = (ii - L + xx) / cf;
          L1=0.0;R1=0.0;
          for(long i=xx;i<=L+L;i+=cf){
            if(i<=L) {
              h2 = WaveFileOperation.h[(int)i];
              L1 += WaveFileOperation.Ldata3[(int)tmpi] * h2;
              R1 += WaveFileOperation.Rdata3[(int)tmpi] * h2;
              tmpi++;}
            else{
              h2 = WaveFileOperation.h[(int) (L + L - i)];
              L1 += WaveFileOperation.Ldata3[(int)tmpi] * h2;
              R1 += WaveFileOperation.Rdata3[(int)tmpi] * h2;
              tmpi++;
            }
          }
          WaveFileOperation.KLdata2[(int)q] =  L1;
          WaveFileOperation.KRdata2[(int)q] =  R1;
          q++;
        }
      }
  }
}
