/*
 * Serializable holder that pairs a left and a right sample array with an integer offset; the
 * constructor stores the arrays as passed, without copying them.
 */
package hrc.WaveFile;

import java.io.Serializable;

//左右チャンネルのデータとオフセットを保持するクラス
public class WaveData implements Serializable {

  int offset;
  double[] ReturnDataL,ReturnDataR;

  WaveData(double[] L,double[] R,int _offset){
    ReturnDataL = L;
    ReturnDataR = R;
    offset = _offset;
  }

  public int getOffset(){
    return offset;
  }

  public double[] getReturnDataL(){
    return ReturnDataL;
  }

  public double[] getReturnDataR(){
    return ReturnDataR;
  }
}
