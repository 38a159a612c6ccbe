/*
 * Converts the sample rate and bit depth of a 16-bit stereo WAV file in two passes. operation
 * reads the input in fixed-size blocks and convolves each block with FIR coefficients held in the
 * static array h. The work is spread over local Loopthread slices and RmiThread calls to remote
 * servers. The unscaled double results go to a temp file while clipped magnitudes are collected.
 * One gain is then derived from those magnitudes, and tmptowav rescales, clamps and packs the temp
 * samples into one or more 16-, 24- or 32-bit WAV files. The static arrays are shared with the
 * worker threads, so two conversions running at once would write into the same arrays.
 */
package hrc.WaveFile;

import hrc.ConvertProperty;
import hrc.file.TmpFileOperation;
import hrc.file.WaveFileReadOperation;
import hrc.file.WaveFileWriteOperation;
import hrc.fir.Fir;
import hrc.gui.Logwindow;
import hrc.gui.SetServerDialog;
import hrc.gui.SetServerLoadDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WaveFileOperation {
	/** デバッグ用ログ画面描画クラス */
	private Logwindow log_gui;
	/** 共通演算クラス */
	private CoefficientFactory cf;
	/** 過去の変換サンプリング周波数 */
	private int pastRate = 0;
	/** 過去のタップ数、カットオフ周波数、窓関数の定数 */
	private int pastL = 0;
	private int pastFc = 0;
	private double pastAlpha = 0;
	/**
	 * Copy of L from the latest operation call, kept static so code without this instance can read
	 * it.
	 */
	public static int LLL;
	/**
	 * Filter coefficients written by all Fir threads and sent to every server. 65536001 doubles
	 * take about 524 MB, allocated once when the class loads.
	 */
	public static double[] h = new double[65536001];
	/**
	 * Output of one block per channel, indexed by output sample. A block fills after-rate entries,
	 * so the after rate must not exceed 192000.
	 */
	public static double[] KRdata2 = new double[192000]; 
	public static double[] KLdata2 = new double[192000];
	/**
	 * Convolution windows: the carried-over history followed by the current block. They are read
	 * by the local slices and passed to each RmiThread.
	 */
	public static double[] Ldata3 = new double[252800];
	public static double[] Rdata3 = new double[252800];
	/**
	 * Last estimated end time shown while converting; it is handed to endset when the file is
	 * finished.
	 */
	private String endtimee;
	
	/**
	 * One slot per slice of a block; every block is cut into 512 slices.
	 */
	private Loopthread[] loopThread = new Loopthread[512];
	/** FIR計算 */
	private Fir[] firThread = new Fir[16];
	/** 実行CPUモードの設定値 */
	private int executecpumodeSet;
	Thread ct;

	/**
	 * ServerManager entries. The one named localhost runs slices in this process, and any other
	 * name is served through its remote instance. The server dialogs edit this same list.
	 */
	ArrayList serverManagers;
	/** wav生成コンストラクタ
	 * */
	public WaveFileOperation(Logwindow lw) {
		serverManagers = new ArrayList<ServerManager>();
		log_gui = lw;
		log_gui.visualon();
		// Keeps the constructing thread at normal priority, the same priority later given to every
		// worker thread.
		ct = Thread.currentThread();
		ct.setPriority(Thread.NORM_PRIORITY);
        try {
        	// Registers this machine first. If lookUp throws, the trace is printed and the list is
        	// left without a localhost entry.
        	ServerManager s1 = new ServerManager();
        	s1.setServerName("localhost");
			s1.lookUp();
			serverManagers.add(s1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * The dialog receives the live list, so servers it adds or removes are seen by the next pass
	 * over the list in operation.
	 */
	public void setServer() {
		new SetServerDialog(log_gui,serverManagers).setVisible(true);
	}
	public void setServerLoad() {
		new SetServerLoadDialog(log_gui,serverManagers).setVisible(true);
	}	
	
	/**
	 * One worker per remote server for the current block; more than 16 remote servers do not fit.
	 */
	Thread[] threadR = new Thread[16];
	RmiThread[] rt = new RmiThread[16];
	/**
	 * Slice numbers, as Integer, that this process computes itself. The list is static, so every
	 * instance shares it.
	 */
	public static List threadList = new ArrayList();
	
	/**
	 * Converts the one file described by cp: it builds or reuses the coefficients, processes the
	 * input block by block, then writes the final WAV files. Errors and stops are reported to
	 * log_gui and end the call without throwing.
	 */
	public final void operation(ConvertProperty cp) {
		// ローカルスレッド Nullクリア
		loopThread[0] = null;
		loopThread[1] = null;
		loopThread[2] = null;
		loopThread[3] = null;
		loopThread[4] = null;
		loopThread[5] = null;
		loopThread[6] = null;
		loopThread[7] = null;
		loopThread[8] = null;
		loopThread[9] = null;
		loopThread[10] = null;
		loopThread[11] = null;
		loopThread[12] = null;
		loopThread[13] = null;
		loopThread[14] = null;
		loopThread[15] = null;
		loopThread[16] = null;
		loopThread[17] = null;
		loopThread[18] = null;
		loopThread[19] = null;
		loopThread[20] = null;
		loopThread[21] = null;
		loopThread[22] = null;
		loopThread[23] = null;
		loopThread[24] = null;
		loopThread[25] = null;
		loopThread[26] = null;
		loopThread[27] = null;
		loopThread[28] = null;
		loopThread[29] = null;
		loopThread[30] = null;
		loopThread[31] = null;
		loopThread[32] = null;
		loopThread[33] = null;
		loopThread[34] = null;
		loopThread[35] = null;
		loopThread[36] = null;
		loopThread[37] = null;
		loopThread[38] = null;
		loopThread[39] = null;
		loopThread[40] = null;
		loopThread[41] = null;
		loopThread[42] = null;
		loopThread[43] = null;
		loopThread[44] = null;
		loopThread[45] = null;
		loopThread[46] = null;
		loopThread[47] = null;
		loopThread[48] = null;
		loopThread[49] = null;
		loopThread[50] = null;
		loopThread[51] = null;
		loopThread[52] = null;
		loopThread[53] = null;
		loopThread[54] = null;
		loopThread[55] = null;
		loopThread[56] = null;
		loopThread[57] = null;
		loopThread[58] = null;
		loopThread[59] = null;
		loopThread[60] = null;
		loopThread[61] = null;
		loopThread[62] = null;
		loopThread[63] = null;

		
		// 変換後サンプリング周波数
		int rate = cp.getAfterRate();
		// 変換後の量子化ビット
		int bit = cp.getAfterBit();
		// 窓関数の定数
		double Alpha = 0;
		// タップ数はL×２＋１
		int L = cp.getL();
		LLL = L;
		// カットオフ周波数
		int fc = cp.getFc();
		// 音量設定オプション
		int volumeOption = cp.getVolumeOption();
		// 窓関数の定数
		Alpha = cp.getAlpha();
		// 共通の係数計算クラスを生成
		cf = new CoefficientFactory(cp.getBeforeRate());
		// 変換前ファイル名
		String beforefilename = cp.getBeforeFilename();
		// 変換後ファイル名
		String afterfilename = cp.getAfterFilename(1);

		// Both angular frequencies are measured against the fixed 28224000 Hz grid, not the input
		// or output rate, so the coefficients describe a low-pass filter on that grid.
		double wc = 2.0 * Math.PI * fc; // カットオフ周波数
		double ws = 2.0 * Math.PI * 28224000; // 角サンプリング周波数

		// 並列程度決定 Runtimeクラスのインスタンスを生成
		Runtime rtm = Runtime.getRuntime();
		// 現在の設定された実行cpu数
		int executecpumode = 4;
		// Sets how many Fir threads run at once: exactly 4 or 8 processors give batches of that
		// size, and any other count gives one batch of sixteen.
		int cpuNum = rtm.availableProcessors();

		if (cpuNum == 4) {
			executecpumode = 4;
		} else if (cpuNum == 8) {
			executecpumode = 8;
		} else {
			executecpumode = 16;
		}

		// Filter coefficients in the shared h are rebuilt only when the input rate, tap count,
		// cutoff or window constant differs from the previous call. If a join fails, the method
		// returns before these are updated, so the next call rebuilds them.
		if (pastRate != cp.getBeforeRate() || pastL != L || pastFc != fc || pastAlpha != Alpha) {
		
			firThread[0] = null;
			firThread[1] = null;
			firThread[2] = null;
			firThread[3] = null;
			firThread[4] = null;
			firThread[5] = null;
			firThread[6] = null;
			firThread[7] = null;
			firThread[8] = null;
			firThread[9] = null;
			firThread[10] = null;
			firThread[11] = null;
			firThread[12] = null;
			firThread[13] = null;
			firThread[14] = null;
			firThread[15] = null;				
			
			// Sixteen Fir threads are always created, each with its own index into the same shared
			// h. Only the number of rounds changes: four rounds of four, two rounds of eight, or
			// one round of sixteen.
			firThread[0] = new Fir(Alpha, L, wc, ws, h, 0);
			firThread[1] = new Fir(Alpha, L, wc, ws, h, 1);
			firThread[2] = new Fir(Alpha, L, wc, ws, h, 2);
			firThread[3] = new Fir(Alpha, L, wc, ws, h, 3);
			firThread[4] = new Fir(Alpha, L, wc, ws, h, 4);
			firThread[5] = new Fir(Alpha, L, wc, ws, h, 5);
			firThread[6] = new Fir(Alpha, L, wc, ws, h, 6);
			firThread[7] = new Fir(Alpha, L, wc, ws, h, 7);
			firThread[8] = new Fir(Alpha, L, wc, ws, h, 8);
			firThread[9] = new Fir(Alpha, L, wc, ws, h, 9);
			firThread[10] = new Fir(Alpha, L, wc, ws, h, 10);
			firThread[11] = new Fir(Alpha, L, wc, ws, h, 11);
			firThread[12] = new Fir(Alpha, L, wc, ws, h, 12);
			firThread[13] = new Fir(Alpha, L, wc, ws, h, 13);
			firThread[14] = new Fir(Alpha, L, wc, ws, h, 14);
			firThread[15] = new Fir(Alpha, L, wc, ws, h, 15);
			firThread[0] .setPriority(Thread.NORM_PRIORITY);
			firThread[1] .setPriority(Thread.NORM_PRIORITY);
			firThread[2] .setPriority(Thread.NORM_PRIORITY);
			firThread[3] .setPriority(Thread.NORM_PRIORITY);
			firThread[4] .setPriority(Thread.NORM_PRIORITY);
			firThread[5] .setPriority(Thread.NORM_PRIORITY);
			firThread[6] .setPriority(Thread.NORM_PRIORITY);
			firThread[7] .setPriority(Thread.NORM_PRIORITY);
			firThread[8] .setPriority(Thread.NORM_PRIORITY);
			firThread[9] .setPriority(Thread.NORM_PRIORITY);
			firThread[10] .setPriority(Thread.NORM_PRIORITY);
			firThread[11] .setPriority(Thread.NORM_PRIORITY);
			firThread[12] .setPriority(Thread.NORM_PRIORITY);
			firThread[13] .setPriority(Thread.NORM_PRIORITY);
			firThread[14] .setPriority(Thread.NORM_PRIORITY);
			firThread[15] .setPriority(Thread.NORM_PRIORITY);
			if(executecpumode == 4) {
				firThread[0].start();
				firThread[1].start();
				firThread[2].start();
				firThread[3].start();					
			}

			if(executecpumode == 8) {
				firThread[0].start();
				firThread[1].start();
				firThread[2].start();
				firThread[3].start();
				firThread[4].start();
				firThread[5].start();
				firThread[6].start();
				firThread[7].start();
			}
			if(executecpumode == 16) {
				firThread[0].start();
				firThread[1].start();
				firThread[2].start();
				firThread[3].start();
				firThread[4].start();
				firThread[5].start();
				firThread[6].start();
				firThread[7].start();
				firThread[8].start();
				firThread[9].start();
				firThread[10].start();
				firThread[11].start();
				firThread[12].start();
				firThread[13].start();
				firThread[14].start();
				firThread[15].start();
			}
			// Every started thread is joined before the next round starts, so at most
			// executecpumode Fir threads run together.
			try {
					if(executecpumode == 4) {
						firThread[0].join();
						firThread[1].join();
						firThread[2].join();
						firThread[3].join();					
					}
					if(executecpumode == 8) {
						firThread[0].join();
						firThread[1].join();
						firThread[2].join();
						firThread[3].join();
						firThread[4].join();
						firThread[5].join();
						firThread[6].join();
						firThread[7].join();
					}
					if(executecpumode == 16) {
						firThread[0].join();
						firThread[1].join();
						firThread[2].join();
						firThread[3].join();
						firThread[4].join();
						firThread[5].join();
						firThread[6].join();
						firThread[7].join();
						firThread[8].join();
						firThread[9].join();
						firThread[10].join();
						firThread[11].join();
						firThread[12].join();
						firThread[13].join();
						firThread[14].join();
						firThread[15].join();
					}					
			} catch (Exception e) {
				e.printStackTrace();
				log_gui.err();
				return;
			}
			if(executecpumode == 4) {
				firThread[4].start();
				firThread[5].start();
				firThread[6].start();
				firThread[7].start();
			}
			if(executecpumode == 8) {
				firThread[8].start();
				firThread[9].start();
				firThread[10].start();
				firThread[11].start();
				firThread[12].start();
				firThread[13].start();
				firThread[14].start();
				firThread[15].start();
			}
			try {
					if(executecpumode == 4) {
						firThread[4].join();
						firThread[5].join(); 
						firThread[6].join();
						firThread[7].join();
					}
					if(executecpumode == 8) {
						firThread[8].join();
						firThread[9].join();
						firThread[10].join();
						firThread[11].join();
						firThread[12].join();
						firThread[13].join();
						firThread[14].join();
						firThread[15].join();
					}
					
			} catch (Exception e) {
				e.printStackTrace();
				log_gui.err();
				return;
			}
			if(executecpumode == 4) {
				firThread[8].start();
				firThread[9].start();
				firThread[10].start();
				firThread[11].start();					
			}
			try {
					if(executecpumode == 4) {
						firThread[8].join();
						firThread[9].join();
						firThread[10].join();
						firThread[11].join();				
					}
			} catch (Exception e) {
				e.printStackTrace();
				log_gui.err();
				return;
			}
			if(executecpumode == 4) {
				firThread[12].start();
				firThread[13].start();
				firThread[14].start();
				firThread[15].start();					
			}

			try {
					if(executecpumode == 4) {
						firThread[12].join(); 
						firThread[13].join();
						firThread[14].join();
						firThread[15].join();			
					}					
			} catch (Exception e) {
				e.printStackTrace();
				log_gui.err();
				return;
			}
			// Releases the finished threads; a Java Thread cannot be started twice, so each
			// rebuild creates new ones.
			firThread[0] = null;
			firThread[1] = null;
			firThread[2] = null;
			firThread[3] = null;
			firThread[4] = null;
			firThread[5] = null;
			firThread[6] = null;
			firThread[7] = null;
			firThread[8] = null;
			firThread[9] = null;
			firThread[10] = null;
			firThread[11] = null;
			firThread[12] = null;
			firThread[13] = null;
			firThread[14] = null;
			firThread[15] = null;
		}


		// Picks the convolution batch size as the smallest of 16, 32, 64, 128, 256 and 512 that is
		// not below the processor count. For example, 24 processors give 32 and 4 give 16.
		// executecpumodeSet takes this value only while it is still 0, so a value from setCpumode
		// or from an earlier call wins.
		if(cpuNum <= 16) {
			executecpumode = 16;
			if(executecpumodeSet==0) {
				executecpumodeSet = 16;
			}			
		}else if(cpuNum <= 32) {
			executecpumode = 32;
			if(executecpumodeSet==0) {
				executecpumodeSet =32;
			}			
		}else if(cpuNum <= 64) {
			executecpumode = 64;
			if(executecpumodeSet==0) {
				executecpumodeSet =64;
			}			
		}else if(cpuNum <= 128) {
			executecpumode = 128;
			if(executecpumodeSet==0) {
				executecpumodeSet =128;
			}			
		}else if(cpuNum <= 256) {
			executecpumode = 256;
			if(executecpumodeSet==0) {
				executecpumodeSet =256;
			}			
		}else {
			executecpumode = 512;
			if(executecpumodeSet==0) {
				executecpumodeSet =512;
			}
		}
		// Coefficients are sent to every server on each call, even when they were not rebuilt. A
		// failing server ends the file as abnormal.
		Iterator it = serverManagers.iterator(); 
		 
        while (it.hasNext()) { 
        	ServerManager sm = (ServerManager) it.next();
        	try {
					sm.setFir(h);
				} catch (Exception e) {
					e.printStackTrace();
					log_gui.err();
					return;
				}
        }
		// Recorded only after every server accepted h, so a failed send forces a rebuild on the
		// next call.
		pastRate = cp.getBeforeRate();
		pastL = L;
		pastFc = fc;
		pastAlpha = Alpha;
		// rate2 is the fixed internal rate and LL the full tap span 2L.
		long rate2 = 28224000L;
		int rate4 = rate;
		long LL = 2L * L;
		// One block is getQuarterSample frames of 16-bit stereo, four bytes per frame.
		byte[] data = new byte[cf.getQuarterSample()*4];
		short[] Ldata = new short[cf.getQuarterSample()];
		short[] Rdata = new short[cf.getQuarterSample()];
		// History carried between blocks: the last 2L/magnification input samples of each channel.
		double[] KLbuff = new double[(int) (2L * L / cf.getMagnification())];
		double[] KRbuff = new double[(int) (2L * L / cf.getMagnification())];
		double[] clipdata = new double[400000];
		/** 残りの長さ */
		long length = 0;
		// Bytes read so far, compared with the audio length so that bytes past it are ignored.
		long readlength = 0;
		int readbyte = 0;
		double r_max = 0.0;
		int r_maxcount = 0;
		double hosei = 0;

		WaveFileReadOperation reader = null;
		// Temp file holding the unscaled doubles between the two passes.
		TmpFileOperation tmp = new TmpFileOperation();
		try {
			reader = new WaveFileReadOperation(
					beforefilename); // 変換前ファイルインスタンス
			// An input rejected by audioCheck is reported through err2 and closed before any temp
			// file is opened.
			boolean format = reader.audioCheck();
			if (!format) {
				log_gui.err2();
				reader.close();
				return;
			}
			length = reader.audiolength();
			tmp.tmpFileWriteOpen(afterfilename);

			DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.FULL,
					DateFormat.LONG, Locale.US);
			Calendar cal = Calendar.getInstance();
			Date nowCalDate = cal.getTime();
			String starttime = fmt.format(nowCalDate);

			// 初期設定画面出力
			log_gui.startset(afterfilename, starttime,
					cp.getNumber(), cp.getMaxNumber());
			// 100% = 400%
			int per = 0;
			int sinkou = 0;
			// zentai is four times the number of full blocks, because length is in bytes and a
			// block holds getQuarterSample×4 bytes. per multiplies by 400, so it reads 100 after
			// the last full block. With 10 blocks, zentai is 40, and block 5 gives 5/40×400 = 50.
			int zentai = (int) ((double) length / cf.getQuarterSample());

			// Output buffers and history start at zero for each file, so no samples carry over
			// from the previous conversion.
			for (int i = 0; i < rate; i++) {
				KRdata2[i] = 0;
				KLdata2[i] = 0;
			}
			for (long i = 0; i < 2L * L / cf.getMagnification(); i++) {
				KLbuff[(int) i] = 0;
				KRbuff[(int) i] = 0;
			}

			// Bytes per output frame: 16-bit gives 4, 24-bit gives 6, 32-bit gives 8.
			int wide = bit / 8 * 2;
			// LL05 counts the zero samples still needed after the input ends, so the filter's tail
			// is flushed into the output.
			int LL05 = (int) (LL / cf.getMagnification());
			
			// Loops until a read returns a negative count with no flushing left. A zero count
			// keeps the loop going.
			while (readbyte >= 0) {
				sinkou = sinkou + 1;
				readbyte = reader.audioread(data); // 読み込み
				readlength += readbyte;
				// Cuts off anything beyond the audio length. If length is 1000 and the reads so
				// far total 1200 bytes, the current block keeps 200 fewer bytes.
				if (readlength > length) {
					readbyte -= (readlength - length);
				}
				// A short block is zero-filled and its missing frames are charged against LL05.
				// With a block of 1000 frames, reading 600 frames lowers LL05 by 400, and a read
				// with no frames lowers it by 1000 and is processed as all zeros. Once LL05
				// reaches 0, readbyte is set to 0, so that block carries no input samples.
				if (readbyte / 4 != cf.getQuarterSample()&&(LL05>0)) {
					for (int l = 0; l < cf.getQuarterSample(); l++) {
						Ldata[l] = 0;
						Rdata[l] = 0;
					}
					if (readbyte / 4 > 0) {
						LL05 = LL05 - (cf.getQuarterSample() - readbyte / 4);
					} else {
						LL05 = LL05 - cf.getQuarterSample();
						readbyte = 0;
					}
					if (LL05 <= 0) {
						readbyte = 0;
					}
				}
				// A negative count is left unprocessed and ends the loop.
				if (readbyte < 0) {
				} else {
					// Time at the start of the block, used below for the end-time estimate.
					cal = Calendar.getInstance();
					long lasttime2 = cal.getTimeInMillis();
					// Each frame is little-endian 16-bit left then right: bytes 0 and 1 form L,
					// and bytes 2 and 3 form R.
					for (int lr = 0; lr < readbyte / 4; lr++) {
						Ldata[lr] = toshort(data[lr * 4 + 0],
								data[lr * 4 + 1]);
						Rdata[lr] = toshort(data[lr * 4 + 2],
								data[lr * 4 + 3]);
					}

					// History length and number of new input samples per block, both scaled down
					// by the magnification.
					int LL640 = (int) (LL / cf.getMagnification());
					long rate2640 = rate2 / cf.getMagnification();

					// Overlap-save window. The new block is placed after the LL640 samples of
					// history. The loop reads rate2640 entries of Ldata, and Ldata3 (252800) must
					// hold LL640 + rate2640, at most 204800 + 48000. 28224000 is 44100×640, 48000×588
					// and 192000×147.
					for (int rm = 0; rm < rate2640; rm++) {
						Ldata3[(rm + LL640)] = Ldata[rm];
						Rdata3[(rm + LL640)] = Rdata[rm];						
					}
					
					
					// The next history is copied last because it is the final LL640 entries of the
					// window. When LL640 exceeds rate2640, those entries reach back into the old
					// history just placed at the front.
					for (int i = 0; i < LL640; i++) {
						Ldata3[i] = KLbuff[i];
						Rdata3[i] = KRbuff[i];
					}
					for (int i = 0; i < LL640; i++) {
						KLbuff[i] = Ldata3[i + (int) rate2640];
						KRbuff[i] = Rdata3[i + (int) rate2640];
					}
					// 畳み込み処理


					int i2 = rate4;
					
					// Index of the next remote worker; remote servers fill rt and threadR in list
					// order.
					int rmiNumber = 0;					
					
					it = serverManagers.iterator(); 
					while (it.hasNext()) { 
						ServerManager sm = (ServerManager) it.next();
			        								
						// For this machine, a Loopthread is built for each slice number in
						// threadList. Nothing is started until the batch loop below.
						if(sm.getServerName().equals("localhost")) {
							Iterator iti = threadList.iterator(); 
							while (iti.hasNext()) {
								long number = ((Integer)iti.next()).intValue();

								// Each local slice starts at 28224000×number/512 and its output at
								// i2/512×number. With number=3 and an after-rate of 192000, that
								// is 165375 and 1125. The long product is formed before the
								// division, so it cannot overflow int.
								loopThread[(int) number] = new Loopthread(L,
										rate4, rate2 * number / 512,
										i2 / 512 * number, cf.getMagnification(), cp.getFilterSet());	

								loopThread[(int) number].setPriority(Thread.NORM_PRIORITY);
							}

						}else {
							// Each remote server gets the whole window and starts at once, so
							// remote work overlaps the local batches.
							WaveFileOperationRmi obj = sm.getRemoteInstance();
							rt[rmiNumber] = new RmiThread(L,rate4,cf.getMagnification(),i2,Ldata3,Rdata3,obj);									
							threadR[rmiNumber] = new Thread(rt[rmiNumber]);
							threadR[rmiNumber].start();
							rmiNumber++;
						}
					}	
					// A batch size from setCpumode replaces the one derived from the processor
					// count.
					if(executecpumode!=executecpumodeSet) {
						executecpumode=executecpumodeSet;
					}

					int loopThreadNumStart=0;
					int loopThreadNumJoin=0;
					// Starts and joins loopThread in batches of executecpumode until all 512 slots
					// have run. Every slot must have been filled above from threadList, and the
					// batch size has to divide 512. The stop flag is checked after each join so a
					// stop does not wait for the rest of the block.
					for (int i = 0; i < 512; i+=executecpumode){	
						for(int ii=0;ii<executecpumode;ii++) {
								loopThread[loopThreadNumStart].start();
								loopThreadNumStart++;
						}	
						for(int ii=0;ii<executecpumode;ii++) {
								loopThread[loopThreadNumJoin].join();
								loopThreadNumJoin++;
								if (log_gui.getstopflag()) {
									reader.close(); // 変換前ファイルインスタンス
									tmp.tmpFileWriteClose();
									tmp.delete();
									return;
								}
						}							
					}						
					ArrayList waveDataList = null;
					
					
					it = serverManagers.iterator(); 
					rmiNumber = 0;	
					while (it.hasNext()) { 
						ServerManager sm = (ServerManager) it.next();
						// Local slices were already joined in the batch loop, so nothing is waited
						// for here.
						if(sm.getServerName().equals("localhost")) {
							long templ = 0;
							Iterator iti = threadList.iterator(); 
							while (iti.hasNext()) {
								templ = ((Integer)iti.next()).intValue();
							}

						}else {
							// Remote workers are joined in the order they were started, so
							// rmiNumber lines up with rt.
							threadR[rmiNumber].join();
							rmiNumber++;
						}
					}					
					rmiNumber = 0;
					it = serverManagers.iterator(); 
					while (it.hasNext()) { 
						ServerManager sm = (ServerManager) it.next();
						if(!sm.getServerName().equals("localhost")) {
							 // Each WaveData carries its own offset into the output. i2/8 entries
							 // per channel are copied, e.g. 24000 for an after rate of 192000.
							 waveDataList = rt[rmiNumber].getWaveDataList();
						    Iterator it5 = waveDataList.iterator();
						    while (it5.hasNext()) {
						    	WaveData tmpwd  =  (WaveData)it5.next();
								System.arraycopy(tmpwd.getReturnDataL(), 0, KLdata2, tmpwd.getOffset(), i2/8);
								System.arraycopy(tmpwd.getReturnDataR(), 0, KRdata2, tmpwd.getOffset(), i2/8);
						    }
						    rmiNumber++;
							
						}
					}
					// クリップしたデータを収集し、一時ファイルへ書き込む
					double dr = cf.getMaxDynamicRange();
					// A sample beyond ±dr would clip at the original scale, so its magnitude is
					// stored for the gain calculation.
					double drm = -1*cf.getMaxDynamicRange();
					// Collection stops once 40000 magnitudes are held, and a frame adds at most
					// two, one per channel. The temp file gets every frame, clipped or not, as raw
					// doubles; scaling happens only in tmptowav.
					for (int i2t = 0; i2t < i2; i2t++) {
						if (r_maxcount < 40000) {
							if (KLdata2[i2t] > dr) {
								clipdata[r_maxcount] = KLdata2[i2t];
								r_maxcount++;
							}
							if (KRdata2[i2t] > dr) {
								clipdata[r_maxcount] = KRdata2[i2t];
								r_maxcount++;
							}
							if (KLdata2[i2t] < drm) {
								clipdata[r_maxcount] = -1 * KLdata2[i2t];
								r_maxcount++;
							}
							if (KRdata2[i2t] < drm) {
								clipdata[r_maxcount] = -1 * KRdata2[i2t];
								r_maxcount++;
							}
						}
						tmp.tmpFileWrite(KLdata2[i2t]);
						tmp.tmpFileWrite(KRdata2[i2t]);
					}
					// 停止ボタンが押されたときの止め方
					if (log_gui.getstopflag()) {
						// A stop discards the partial output by deleting the temp file.
						reader.close(); // 変換前ファイルインスタンス
						tmp.tmpFileWriteClose();
						tmp.delete();
						return;
					}
					per = (int) ((float) sinkou / (float) zentai * 400f);
					// 現在時間
					cal = Calendar.getInstance();
					// The end time is the current time plus this block's duration times the blocks
					// left, zentai/4 − sinkou. With 2 s per block and 30 blocks left, it lies 60 s
					// ahead.
					long estimatedtime = cal.getTimeInMillis();
					// 推定時間の計算
					estimatedtime += (estimatedtime - lasttime2)
							* (zentai / 4 - sinkou);
					cal.setTimeInMillis(estimatedtime);
					// Datを更新
					nowCalDate = cal.getTime();
					String endtime = fmt.format(nowCalDate);
					// Panelを更新
					log_gui.set(Integer.toString(per), endtime);
					endtimee = endtime;
				}

			}
			// The temp file is closed for writing before it is reopened for reading below.
			tmp.tmpFileWriteClose();
			// Gain from the chosen volume option; both automatic options return 1 when no sample
			// clipped.
			double bairitsu = 0;
			// 音量設定オプションによって処理変更する
			if (volumeOption == ConvertProperty.NO_CLIP_ADJUSTMENT) {
				// 最大値で自動音量調整
				bairitsu = twopass(r_max, r_maxcount, clipdata);
			} else if (volumeOption == ConvertProperty.OPTIMUM_ADJUSTMENT) {
				// 平均と標準偏差で自動音量調整
				bairitsu = twopass2(r_max, r_maxcount, clipdata);
			} else if (volumeOption == ConvertProperty.NO_ADJUSTMENT) {
				// 音量調整なし
				bairitsu = 1;
			}

			// hosei turns the 16-bit scale into the target width and undoes the magnification:
			// ×65536 for 32-bit, ×256 for 24-bit and ×1 otherwise, each times the magnification
			// and the gain. For 24-bit, a value of 10 with magnification 1 and gain 1 becomes
			// 2560.
			if (bit == 32) {
				hosei = cf.getMagnification() * 256.0 * 256.0 * bairitsu;
			} else if (bit == 24) {
				hosei = cf.getMagnification() * 256.0 * bairitsu;
			} else {
				hosei = cf.getMagnification() * bairitsu;
			}
			
			// Second pass: the temp file is read back and written out as WAV, then deleted.
			tmp.tmpFileReadOpen();
			tmptowav(tmp, cp, hosei, bit, wide);
			tmp.tmpFileReadClose();
			tmp.delete();
			// 初期設定画面出力
			log_gui.endset(endtimee);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			log_gui.err();
			// Like a stop, a failure closes the input and the temp file and deletes the temp file.
			try {
				// Failures during cleanup are ignored, so the error already shown stays the one
				// reported.
				reader.close();
				tmp.tmpFileWriteClose();
				tmp.tmpFileReadClose();
			} catch (Exception e2) {
			}
			try {
				tmp.delete();
			} catch (Exception e2) {
			}
			return;
		}

	}

	/**
	 * １パスボリューム自動設定
	 * 
	 * @param r_max
	 * @param r_maxcount
	 * @param clipdata
	 * @return 調整比率
	 */
	final double twopass(double r_max, int r_maxcount,
			double[] clipdata) {

		// Gain from the largest clipped magnitude: it brings that peak down to exactly the dynamic
		// range. If the range were 32000 and the largest magnitude 40000, the gain would be 0.8.
		if (r_maxcount == 0)
			return 1;
		double max = 0;
		for (int j = 0; j < r_maxcount; j++) {
			if (clipdata[j] > max) {
				max = clipdata[j];
			}
		}
		return cf.getMaxDynamicRange() / max;
	}

	/**
	 * ２パスボリューム自動設定
	 * 
	 * @param r_max
	 * @param r_maxcount
	 * @param clipdata
	 * @return 調整比率
	 */
	final double twopass2(double r_max, int r_maxcount,
			double[] clipdata) {

		if (r_maxcount == 0)
			return 1;
		// Gain from the mean plus one standard deviation of the clipped magnitudes, so the few
		// largest may still clip. For magnitudes 3 and 5, the mean is 4 and the variance is
		// (9+25)/2 − 16 = 1, so the divisor is 5.
		double m, t = 0;
		double q, qq, hensa60, d = 0;
		for (int j = 0; j < r_maxcount; j++) {
			t += clipdata[j];
			d += clipdata[j] * clipdata[j];
		}
		m = t / r_maxcount;
		qq = (d / r_maxcount) - m * m;
		q = Math.sqrt(qq);
		hensa60 = m + 1.0 * q;
		return cf.getMaxDynamicRange() / hensa60;
	}

	/**
	 * 共通領域へのデータからwavファイルへ書き込むまでの処理
	 * 
	 * @param tmp
	 *            共通領域オブジェクト
	 * @param cp
	 *            変換設定クラス
	 * @param hosei
	 *            補正値
	 * @param bit
	 *            量子化ビット
	 * @param wide
	 *            1サンプル(L+R)あたりのバイト数
	 */
	final void tmptowav(TmpFileOperation tmp, ConvertProperty cp,
			double hosei, int bit, int wide) throws Exception {
		// 変換後データの値格納変数
		// 32bit (long)
		long Ldata32 = 0;
		long Rdata32 = 0;
		// 24bit (int)
		int Ldata24 = 0;
		int Rdata24 = 0;
		// 16bit (short)
		short Ldata16 = 0;
		short Rdata16 = 0;
		// One output frame, left then right, bit/8 bytes each.
		byte[] data2 = new byte[bit / 8 * 2];
		// 書き込み用オブジェクト
		WaveFileWriteOperation writer = null;
		long capacity = tmp.getTmpFileLength() * (cp.getAfterBit() / 8);
		/** 残りの変換データの長さ */
		long length = tmp.getTmpFileLength() * 4L / cp.getAfterRate()
				* cp.getBeforeRate();
		// Output is split into files of 1396 seconds each. Every file but the last gets
		// 1396×beforeRate×4, and the loop below turns that into (filelength / beforeRate) ×
		// (afterRate / 4) = 1396 × afterRate frames, which is 268032000 at 192000 Hz. The last
		// file takes what remains.
		long filelength = 0;
		/** 最大ファイル個数の計算 */
		int MaxFileNumber = (int) (capacity / (1396L * cp.getAfterRate() * (cp
				.getAfterBit() / 8))) + 1;
		int i = 0;
		// ファイル個数のループ処理
		for (int tmpFileNumber = 1; tmpFileNumber <= MaxFileNumber; tmpFileNumber++) {
			/** リストア処理時の各ファイルの長さ */
			if (MaxFileNumber == 1) {
				filelength = length;
			} else {
				if (tmpFileNumber == MaxFileNumber) {
					filelength = length;
				} else {
					filelength = 1396L * cp.getBeforeRate() * 4L;
				}
				// length keeps what remains for the later files; only the last file uses it
				// directly.
				length -= 1396L * cp.getBeforeRate() * 4L;
			}
			// 新しいファイルを開く
			// An output that can't be opened is passed on; operation ends the file as abnormal.
			writer = new WaveFileWriteOperation(cp
					.getAfterFilename(tmpFileNumber), cp
					.getBeforeRate(), cp.getAfterRate(), cp
					.getAfterBit(), filelength);
			// そのファイルの長さ分だけ波形を出力する
			for ( i = 0; i < (filelength / cp.getBeforeRate())
					* (cp.getAfterRate() / 4); i++) {
				double Ldata;
				double Rdata;

				try {
					Ldata = tmp.tmpFileRead(); // Ｌdata読み込み
					Rdata = tmp.tmpFileRead(); // Ｒdata読み込み
				} catch (Exception e) {
					// A failed temp read would leave the file shorter than its header, so it is
					// closed and operation ends the file as abnormal.
					writer.close();
					throw e;
				}

				// hosei carries both the width scaling and the gain, so one multiply per channel
				// does both.
				Ldata *= hosei;
				Rdata *= hosei;
				// クリッピング処理
				if (bit == 32) {
					// Values are clamped to the signed range of the target width before rounding,
					// so large values saturate at the limits instead of wrapping.
					if (Ldata >= 2.147483647E9) {
						Ldata = 2.147483647E9;
					}
					if (Ldata <= -2.147483648E9) {
						Ldata = -2.147483648E9;
					}
					if (Rdata >= 2.147483647E9) {
						Rdata = 2.147483647E9;
					}
					if (Rdata <= -2.147483648E9) {
						Rdata = -2.147483648E9;
					}
					// round returns an int, and after the clamp the value fits. A clamped
					// 2147483647.0 plus 0.5 still converts to Integer.MAX_VALUE.
					Ldata32 = round(Ldata);
					Rdata32 = round(Rdata);
				} else if (bit == 24) {
					if (Ldata >= 8.388607E6) {
						Ldata = 8.388607E6;
					}
					if (Ldata <= -8.388608E6) {
						Ldata = -8.388608E6;
					}
					if (Rdata >= 8.388607E6) {
						Rdata = 8.388607E6;
					}
					if (Rdata <= -8.388608E6) {
						Rdata = -8.388608E6;
					}
					Ldata24 = round(Ldata);
					Rdata24 = round(Rdata);
				} else {
					if (Ldata >= 32767.0) {
						Ldata = 32767.0;
					}
					if (Ldata <= -32768.0) {
						Ldata = -32768.0;
					}
					if (Rdata >= 32767.0) {
						Rdata = 32767.0;
					}
					if (Rdata <= -32768.0) {
						Rdata = -32768.0;
					}
					Ldata16 = (short) round(Ldata);
					Rdata16 = (short) round(Rdata);
				}

				// byteに変換
				if (bit == 32) {
					// Bytes are written least significant first, the byte order of WAV sample
					// data.
					data2[0] = tobyte32d(Ldata32);
					data2[1] = tobyte32m(Ldata32);
					data2[2] = tobyte32u(Ldata32);
					data2[3] = tobyte32s(Ldata32);
					data2[4] = tobyte32d(Rdata32);
					data2[5] = tobyte32m(Rdata32);
					data2[6] = tobyte32u(Rdata32);
					data2[7] = tobyte32s(Rdata32);
				} else if (bit == 24) {
					data2[0] = tobyte24d(Ldata24);
					data2[1] = tobyte24m(Ldata24);
					data2[2] = tobyte24u(Ldata24);
					data2[3] = tobyte24d(Rdata24);
					data2[4] = tobyte24m(Rdata24);
					data2[5] = tobyte24u(Rdata24);
				} else {
					data2[0] = tobyted(Ldata16);
					data2[1] = tobyteu(Ldata16);
					data2[2] = tobyted(Rdata16);
					data2[3] = tobyteu(Rdata16);
				}
				// 書き込み処理
				try {
					// A failed write closes this file and passes the error on, and operation then
					// deletes the temp file.
					writer.audiowrite(data2, wide);
				} catch (Exception e) {
					writer.close();
					throw e;
				}
			}
			// A failed close means the last buffered samples did not reach the file, so it is
			// passed on too.
			writer.close();
		}

	}

	/**
	 * 補正データ少数点以下四捨五入
	 * 
	 * @param d
	 * @return 四捨五入後の整数値
	 */
	final int round(double d) {
		// Rounds half away from zero: 2.5 gives 3, −2.5 gives −3, and 2.4 gives 2.
		int n = 0;
		if (d < 0) {
			n = (int) (d - 0.5);
		} else {
			n = (int) (d + 0.5);
		}
		return n;
	}

	private final short toshort(byte down, byte up) {
		// Joins a little-endian byte pair into a signed sample. Only the low byte is masked, so
		// the high byte supplies the sign. Down 0x34 and up 0x12 give 4660; up 0xFF and down 0xFE
		// give −2.
		return (short) ((up << 8) | (down & 0xff));
	}

	private final byte tobyted(short atai) {
		// Low byte of a 16-bit sample; tobyteu gives the high byte.
		return (byte) (atai & 0xff);
	}

	private final byte tobyteu(short atai) {
		return (byte) ((atai >> 8) & 0xff);
	}

	private final byte tobyte24d(int atai) {
		// Three bytes of a 24-bit sample from low to high. For −2 they are 0xFE, 0xFF, 0xFF, the
		// two's-complement form.
		return (byte) (atai & 0xff);
	}

	private final byte tobyte24m(int atai) {
		return (byte) ((atai >> 8) & 0xff);
	}

	private final byte tobyte24u(int atai) {
		return (byte) ((atai >> 16) & 0xff);
	}

	private final byte tobyte32d(long atai) {
		// Four bytes of a 32-bit sample, from low to high.
		return (byte) (atai & 0xff);
	}

	private final byte tobyte32m(long atai) {
		return (byte) ((atai >> 8) & 0xff);
	}

	private final byte tobyte32u(long atai) {
		return (byte) ((atai >> 16) & 0xff);
	}

	private final byte tobyte32s(long atai) {
		return (byte) ((atai >> 24) & 0xff);
	}	
	public void setCpumode(int cpu) {
		// Fixes the convolution batch size from the next block on, and 0 lets operation pick it
		// from the processor count. The batch loop requires the value to divide 512 and not exceed
		// it.
		executecpumodeSet = cpu;
	}	
}
