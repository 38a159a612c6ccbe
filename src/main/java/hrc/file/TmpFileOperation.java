/*
 * Buffers doubles in a temporary file named after the given file with "t" appended, so "out.wav"
 * becomes "out.wavt". Calls must follow the order write-open, writes, write-close, read-open,
 * reads, read-close, delete, because reading and deleting use the name that tmpFileWriteOpen sets.
 */
package hrc.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 一時的にファイルに書き込んでから様々な処理を加えるためのクラス
 * ファイルサイズを計算しながら作業する場合にこのクラスが使える
 */
public class TmpFileOperation {

  FileOutputStream fileoutputstream;
  BufferedOutputStream bufferedOutputStream;
  DataOutputStream dataOutputStream;

  FileInputStream fileinputstream;
  BufferedInputStream bufferedInputStream;
  DataInputStream dataInputStream;

  //一時的に作成するテンポラリファイルの名前を持つ
  String tmpfilename;
  long tmpFileLength;

  /**
   * 引数のファイル名にtを付けてファイルを作成する（一時的）
   *
   * @param filename ファイル名
   * @throws Exception
   */
  public void tmpFileWriteOpen(String filename) throws Exception {
    // Opening for writing again resets the count and truncates any earlier temporary file of the
    // same name.
    tmpFileLength=0;
    tmpfilename = filename+"t";
    fileoutputstream = new FileOutputStream(tmpfilename);
    bufferedOutputStream = new BufferedOutputStream(fileoutputstream);
    dataOutputStream = new DataOutputStream(bufferedOutputStream);
  }

  /**
   * ファイルに書き込むメソッド
   * @param tmpdouble　ファイルに書き込む数値
   * @throws Exception
   */
  public void tmpFileWrite(double tmpdouble) throws Exception{
    tmpFileLength++;
    dataOutputStream.writeDouble(tmpdouble);
  }

  /**
   * ファイルを書き終わったら呼ばれるメソッド
   * @throws Exception
   */
  public void tmpFileWriteClose() throws Exception {
    dataOutputStream.flush();
    dataOutputStream.close();
  }

  /**
   * ファイルを開くメソッド
   * @throws Exception
   */
  public void tmpFileReadOpen() throws Exception {
    fileinputstream = new FileInputStream(tmpfilename);
    bufferedInputStream = new BufferedInputStream(fileinputstream);
    dataInputStream = new DataInputStream(bufferedInputStream);
  }

  /**
   * ファイルから値を読み取る
   * @return　読み取る内容
   * @throws Exception
   */
  public double tmpFileRead() throws Exception{
    // readDouble throws EOFException once every written value has been read, so read no more
    // values than were written.
    return dataInputStream.readDouble();
  }

  /**
   * ファイルを閉じるメソッド
   * @throws Exception
   */
  public void tmpFileReadClose() throws Exception{
    dataInputStream.close();
  }

  /**
   * 一時的なファイルを削除するメソッド
   * @throws Exception
   */
  public void delete() throws Exception{
    File delfile = new File(tmpfilename);
    // The boolean result of File.delete is not checked, so a file that stays on disk raises no
    // error.
    delfile.delete();
  }

  public long getTmpFileLength(){
    // Returns half the number of doubles written, using integer division: 10 writes give 5, and 11
    // writes also give 5.
    return tmpFileLength/2;
  }



}
