/*
 * Makes one remote execute call on its own thread, using the arguments held since construction,
 * and keeps the returned list; getWaveDataList stays null until run succeeds, so callers should
 * wait for the thread to end first.
 */
package hrc.WaveFile;

import java.util.ArrayList;

/**
 * マルチスレッド処理で使用するクラス
 */
public class RmiThread implements Runnable{

    int L,rate4,cf,i2;
    double [] Rdata3,Ldata3;
    ArrayList waveDataList;

    WaveFileOperationRmi obj;

    RmiThread(int _L,int _rate4,int _cf,int _i2,double[] _Ldata3,double[] _Rdata3,WaveFileOperationRmi _obj){
      L=_L;
      rate4 = _rate4;
      cf = _cf;
      i2 = _i2;

      Rdata3 = _Rdata3;
      Ldata3 = _Ldata3;
      obj = _obj;

    }

    @Override
    public void run(){
      try{
        //リモートの処理を呼び出し結果を保持する
        waveDataList = obj.execute(L,rate4,cf,i2,Ldata3,Rdata3);
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    public ArrayList getWaveDataList(){
      return  waveDataList;
    }
}
