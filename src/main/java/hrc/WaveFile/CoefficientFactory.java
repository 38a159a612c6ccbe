/*
 * Derives scaling values from one sampling rate held since construction; the maximum dynamic range
 * is 32768 divided by the magnification, so a rate of 44100 gives 640 and 51.2, and 48000 gives
 * 588 and about 55.7.
 */
package hrc.WaveFile;

import java.io.Serializable;

/**
 * サンプリング周波数から倍率などの係数を求めるクラス
 *
 */
public class CoefficientFactory implements Serializable{

  private int rate;

  public CoefficientFactory(int _rate){
    rate = _rate;
  }

  /**
   * 640 * 44100 / rate で倍率を求める
   *
   * @return 必要な倍率
   */
  public int getMagnification(){
    long magnification=640;
    magnification = magnification*44100/rate;
    return (int)magnification;
  }

  public int getQuarterSample(){
    return rate;
  }

  /**
   *
   * @return マックスダイナミックレンジ
   */
  public double getMaxDynamicRange(){
    double range= 65536.0/2.0;
    range = range/(double)getMagnification();
    return range;
  }

}
