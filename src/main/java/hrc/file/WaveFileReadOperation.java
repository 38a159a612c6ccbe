/*
 * Opens a WAVE file through javax.sound.sampled and offers buffered raw reads, the format's rate
 * and bit depth, a format check, and the data length in bytes. Any failure during construction
 * prints the trace and ends the process, so an instance that gets built always holds an open
 * stream.
 */
package hrc.file;

import java.io.BufferedInputStream;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * WAVEファイルの読み込みを行うクラス
 */
public class WaveFileReadOperation {

    BufferedInputStream bufferedInputStream;
    AudioInputStream audioInputStream;
    AudioFormat audioFormat;

  /**
   * 読み込むWAVEファイルを渡すコンストラクタ
   * @param filename 読み込むファイル名
   * @throws Exception
   */
  public WaveFileReadOperation(String filename) throws Exception {

          try {
              // オーディオ入力ストリームを取得
              File soundFile = new File(filename);
              audioInputStream = AudioSystem.getAudioInputStream(soundFile);

              bufferedInputStream = new BufferedInputStream(audioInputStream);
              audioFormat = audioInputStream.getFormat();

          } catch (Exception e) {
              e.printStackTrace();
              System.exit(1);
          }


  }

    /**
     * 引数のバイト配列にaudioInputStreamを読み込ませる
     * @param abData 読み込んだデータを格納するバイト配列
     * @return 読み込んだバイト数
     * @throws Exception
     */
    public int audioread(byte[] abData)throws Exception{
      // Returns the number of bytes read, which can be fewer than the array length, and -1 at end
      // of stream.
      return bufferedInputStream.read(abData,0,abData.length);
    }

    /**
     * ヘッダーに書き込まれている、WAVEファイルのバイト数を取得
     * @return WAVEファイルのバイト数
     */
    public long audiolength(){
        // Multiplies frames by 4, the byte size of one 16-bit stereo frame, so the result is exact
        // only for formats that pass audioCheck; an unknown length, reported as -1, gives -4.
        return audioInputStream.getFrameLength()*4;
    }

    /**
     * このクラスで対応しているWAVEファイルかどうか（44.1kHz、48kHz、ステレオ、16bit）
     * @return 対応しているWAVEファイルならtrue
     */
    public boolean audioCheck(){
      // The float sample rate is truncated to int before the comparison, and big-endian data is
      // rejected as well.
      if(!(((int)audioFormat.getSampleRate()== 44100) || ((int)audioFormat.getSampleRate()== 48000))||
          audioFormat.isBigEndian() ||(audioFormat.getChannels() != 2)||(audioFormat.getSampleSizeInBits() != 16))
        return false;
      else
        return true;
    }

    /**
     * AudioInputStreamのクローズ
     * @throws Exception
     */
    public void close() throws Exception {

        try {
            audioInputStream.getFrameLength();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            // The finally block closes the stream even when getFrameLength throws, unless
            // System.exit has already ended the process.
            if (audioInputStream != null) {
                audioInputStream.close();
            }
        }

    }

    /**
     * 現在読み込んでいるファイルのビット数
     * @return 読み込んでいるファイルのビット数
     */
    public int getBit() {
      return  audioFormat.getSampleSizeInBits();
    }
    /**
     * 現在読み込んでいるファイルの周波数
     * @return 読み込んでいるファイルの周波数
     */
    public int getRate() {
      return  (int)audioFormat.getSampleRate();
    }
}
