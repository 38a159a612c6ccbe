/*
 * Writes a stereo PCM WAVE file. The constructor opens the file and writes a 44-byte header whose
 * sizes are predicted from the input byte count and both rates, audiowrite appends data, and close
 * flushes. The header is never rewritten, so the caller must write exactly the predicted data
 * size.
 */
package hrc.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * waveファイルの書き込み
 */
public class WaveFileWriteOperation {

    FileOutputStream fileoutputstream;
    BufferedOutputStream bufferedOutputStream;

    public WaveFileWriteOperation(String filename,int beforeRate, int afterRate, int bit, long size) throws IOException {

            byte[] header = new byte[44];

            long filesize = 0;
            long datasize = 0;
            long rate = afterRate;

            // サンプルレート（変換後）　＊　ビット数 ＊　2(ステレオなので)→　1秒あたりの配列データ
            // 配列データ ＊　時間（秒）→　全体のデータ数
            //配列数を整数で表す時間（0.25秒単位、切り上げ）
            double datasecond4 = ((double)size/2.0/2.0/((double)beforeRate/4.0));
            // The input size is divided by 4, the bytes of a 16-bit stereo frame, and then by
            // beforeRate/4 to get quarter-seconds: 1,764,000 bytes at 44100 give exactly 40, while
            // 1,764,004 round up to 41.
            int datasecond4int ;
            if(datasecond4-(int)datasecond4>0.0) datasecond4int = (int)datasecond4+1;
            else                                 datasecond4int = (int)datasecond4  ;

            // (変換後)配列データ ＊　時間（秒）→　全体のデータ数
            datasize = datasecond4int*(rate/4) * (bit / 8)*2 ;
            // With afterRate 48000 and bit 16, 40 quarter-seconds give datasize 40*12000*2*2 =
            // 1,920,000 and a RIFF size of 1,920,036, which is the 44-byte header minus 8 for
            // 'RIFF' and this field.
            filesize = datasize + 44 - 8;

            fileoutputstream = new FileOutputStream(filename);
            bufferedOutputStream = new BufferedOutputStream(fileoutputstream);

            // RIFF
            header[0] = 'R';
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';

            // ファイルサイズ - 8bytes
            header[4] = (byte) ((filesize >> 0) & 0xFF);
            // Multi-byte fields are stored little-endian, lowest byte first, and only the low 32
            // bits of each size are kept.
            header[5] = (byte) ((filesize >> 8) & 0xFF);
            header[6] = (byte) ((filesize >> 16) & 0xFF);
            header[7] = (byte) ((filesize >> 24) & 0xFF);

            // WAVE
            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';

            // fmt_
            header[12] = 'f';
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';

            // fmtサイズ ※ WAVEのフォーマットチャンクで規定している
            // fmt chunk バイト数
            // 16=リニアPCM、
            // 18=WAVE拡張サイズ(cbSize)なし、
            // 20=WAVE拡張サイズ(cbSize)あり
            // 40=WAVE拡張サイズ(cbSize)あり(ただし有効ビットあり)
            int fmtSize = 16;
            header[16] = (byte) ((fmtSize >> 0) & 0xFF);
            header[17] = (byte) ((fmtSize >> 8) & 0xFF);
            header[18] = (byte) ((fmtSize >> 16) & 0xFF);
            header[19] = (byte) ((fmtSize >> 24) & 0xFF);

            // フォーマット 　1=PCM
            int fmtID = 1;
            header[20] = (byte) ((fmtID >> 0) & 0xFF);
            header[21] = (byte) ((fmtID >> 8) & 0xFF);

            // チャンネル数　
            int chCount = 2;
            header[22] = (byte) ((chCount >> 0) & 0xFF);
            header[23] = (byte) ((chCount >> 8) & 0xFF);

            // サンプルレート
            header[24] = (byte) ((rate >> 0) & 0xFF);
            header[25] = (byte) ((rate >> 8) & 0xFF);
            header[26] = (byte) ((rate >> 16) & 0xFF);
            header[27] = (byte) ((rate >> 24) & 0xFF);

            //1秒あたりのデータ量(Byte)
            header[28] = (byte) ((rate * bit * 2 / 8 >> 0) & 0xFF);
            // The byte rate is rate*bit*2/8, so 48000 Hz at 16 bits gives 192000.
            header[29] = (byte) ((rate * bit * 2 / 8 >> 8) & 0xFF);
            header[30] = (byte) ((rate * bit * 2 / 8 >> 16) & 0xFF);
            header[31] = (byte) ((rate * bit * 2 / 8 >> 24) & 0xFF);

            //ブロックサイズ
            header[32] = (byte) (bit / 8 * 2);
            // Block align is bit/8*2, which is 4 for 16-bit stereo; the high bytes of this field
            // and of the bit depth are written as 0.
            header[33] = 0;

            //ビット数
            header[34] = (byte) bit;
            header[35] = 0;


            // data_
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';

            // データサイズ
            header[40] = (byte) ((datasize >> 0) & 0xFF);
            header[41] = (byte) ((datasize >> 8) & 0xFF);
            header[42] = (byte) ((datasize >> 16) & 0xFF);
            header[43] = (byte) ((datasize >> 24) & 0xFF);

            // The header stays in the buffer until a later flush, and the stream remains open for
            // audiowrite until close.
            bufferedOutputStream.write(header, 0, 44);

    }

    /**
     * ヘッダーを書き込んだファイルに、データ部分を書き込む
     * @param abData データ部分
     * @param length 書き込む範囲
     * @throws Exception
     */
    public void audiowrite(byte[] abData,int length) throws Exception{

        // Writes the first length bytes of abData, so length must not exceed the array size.
        bufferedOutputStream.write(abData, 0, length);
    }

    /**
     * ファイルの書き込み終了
     * @throws IOException
     */
    public void close() throws IOException {
        // Flush before close so buffered samples reach the file; the file is closed even when
        // the flush fails.
        try {
            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }
    }

    /**
     * 指定したファイルを削除
     * @param fname ファイルの番地
     * @throws Exception
     */
    public void delete(String fname) throws Exception{
        File delfile = new File(fname);
        // The result of File.delete is not checked, so a deletion that fails goes unreported.
        delfile.delete();
    }
}
