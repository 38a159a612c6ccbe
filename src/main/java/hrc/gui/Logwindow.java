/*
 * Shows the progress of a conversion run through labels for the output file, the start and finish
 * times, the percentage and the condition, plus a progress bar, a read-only log and a CPU mode
 * selector that forwards its choice to a WaveFileOperation. Callers drive it through startset,
 * then set repeatedly, then tmp or endset, and finally endmess, err or err2; every one of these
 * except set appends to the log and scrolls to its end. append also watches for particular log
 * lines that trigger sound clips, and soundOn and soundOnM play WAV resources chosen by
 * Hrc.timeFlag synchronously on the calling thread. Closing the window sets stopflag, which
 * callers read through getstopflag, unless setendflag was called first.
 */
package hrc.gui;

import hrc.Hrc;
import hrc.WaveFile.WaveFileOperation;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Logwindow extends JFrame implements ActionListener{
	/**
	 * These labels are static, so all Logwindow instances share them and each constructor replaces
	 * them with new labels.
	 */
	static JLabel obj_t,obj_u,obj_file,obj_starttime,obj_endtime;
	private JTextArea ta;
	private JProgressBar progressBar;
	/**
	 * stopflag turns true when the user closes the window before setendflag has been called; once
	 * it is true, further close attempts do nothing.
	 */
	private boolean stopflag=false;
	private boolean endflag=false;
	/**
	 * number and MaxNumber fill the (n/max) text of the condition label; mno is the filter clip
	 * number 8 to 10 set by append, and stays 0 until a filter line is seen.
	 */
	private int number,MaxNumber,mno=0;
	private WaveFileOperation wfo;
	JComboBox cpuModeBox;

	public Logwindow(int x,int y){
		super("HRC 256 R2 Freedom");

		setLocation(x,y);
		setSize(500,300);
        // The listener below decides what closing does; the close button never disposes the frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(null);

		setResizable(false);

		obj_t = new JLabel("0%");
		obj_u = new JLabel("condition：starting...");
		obj_file = new JLabel("output file：");
		obj_starttime = new JLabel("start time：");
		obj_endtime = new JLabel("finish time：under maeasurement.");
		obj_t.setLocation(10,63);
		obj_u.setLocation(10,85);
		obj_file.setLocation(10,0);
		obj_starttime.setLocation(10,20);
		obj_endtime.setLocation(10,40);
		obj_t.setSize(100,25);
		obj_u.setSize(200,25);
		obj_file.setSize(500,25);
		obj_starttime.setSize(500,25);
		obj_endtime.setSize(500,25);

		progressBar = new JProgressBar();
		progressBar.setMaximum(100);
		progressBar.setValue(0);
		progressBar.setLocation(50,71);
		progressBar.setSize(420,8);

		cpuModeBox=new JComboBox<String>();
		cpuModeBox.addItem("16CPU MODE");
		cpuModeBox.addItem("32CPU MODE");
		cpuModeBox.addItem("64CPU MODE");
		cpuModeBox.addItem("128CPU MODE");
		cpuModeBox.addItem("256CPU MODE");

		Runtime rtm = Runtime.getRuntime();
		int cpuNum = rtm.availableProcessors();

		// Picks the smallest mode not below the core count, e.g. 12 cores give 16 and 48 give 64;
		// above 256 it stays at 256.
		if(cpuNum<=16){
			cpuModeBox.setSelectedItem("16CPU MODE");
		}else if(cpuNum<=32){
			cpuModeBox.setSelectedItem("32CPU MODE");
		}else if(cpuNum<=64){
			cpuModeBox.setSelectedItem("64CPU MODE");
		}else if(cpuNum<=128){
			cpuModeBox.setSelectedItem("128CPU MODE");
		}else if(cpuNum<=256){
			cpuModeBox.setSelectedItem("256CPU MODE");
		}else{
			cpuModeBox.setSelectedItem("256CPU MODE");
		}
		cpuModeBox.setEnabled(true);
		// Registered after the initial selection, so setSelectedItem above fires no event while
		// wfo is still null.
		cpuModeBox.addActionListener(this);
		cpuModeBox.setLocation(360,88);
		cpuModeBox.setSize(130,20);

		this.getContentPane().add(cpuModeBox);

		this.getContentPane().add(obj_t);
		this.getContentPane().add(obj_u);
		this.getContentPane().add(obj_file);
		this.getContentPane().add(obj_starttime);
		this.getContentPane().add(obj_endtime);
		this.getContentPane().add(progressBar);

		ta = new JTextArea();
		ta.setEditable(false);
		Font font = new Font("SansSerif", Font.PLAIN, 12);
		ta.setFont(font);
		JScrollPane sp = new JScrollPane(ta,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setLocation(2,115);
		sp.setSize(489,156);
		this.getContentPane().add(sp);

        addWindowListener(new WindowAdapter(){	//windowadapterで、windowlistenerの機能を持たせる
		    public void windowClosing(WindowEvent e) {	//windowがこれから閉じようとしている操作

		    	// endflag is checked before stopflag, so a finished window is only hidden, even
		    	// after a stop, and logs no abnormal end.
		    	if(endflag){
		    		visualoff();
		    		return;
		    	}
		    	if(stopflag)return;
		    	ta.append("processing is ended.\n");
				ta.append("-----------------------abnormal end-----------------------\n");
				if(endflag==false)soundOnM(4);
				ta.setCaretPosition(ta.getDocument().getLength());
		    	end();
                stopflag=true;
		    }
		});
	}

	/**
	 * Must be called before the user changes the CPU mode, since actionPerformed calls
	 * wfo.setCpumode.
	 */
	public void setWfo(WaveFileOperation w){
		wfo=w;
	}

	public void append(String appendstring){
		ta.append(appendstring);

		// A match needs the exact text, including the full-width colon and the trailing newline.
		if(appendstring.equals("filter：version1.0\n"))mno=8;
		if(appendstring.equals("filter：version2.0\n"))mno=9;
		if(appendstring.equals("filter：version3.0\n"))mno=10;
		
		// This line plays four clips in order: the m1 clip, the filter clip, the clip for the
		// selected CPU mode and the m2 clip. Each blocks until it ends, so append returns only
		// after all four have played.
		if(appendstring.equals("nomalize：x1.00\n")){
			soundOnM(1);
			soundOnM(mno);
			
			if(cpuModeBox.getSelectedIndex()==0){
				soundOn(16);
			}
			if(cpuModeBox.getSelectedIndex()==1){
				soundOn(32);
			}
			if(cpuModeBox.getSelectedIndex()==2){
				soundOn(64);
			}
			if(cpuModeBox.getSelectedIndex()==3){
				soundOn(128);
			}
			if(cpuModeBox.getSelectedIndex()==4){
				soundOn(256);
			}
			if(cpuModeBox.getSelectedIndex()==5){
				soundOn(512);
			}
			soundOnM(2);
		}
	}

	/**
	 * The m3 clip plays before the labels change, so they update only after it ends.
	 */
	public void startset(String afterfilename,String starttime,int _number,int _MaxNumber){
		number=_number;
		MaxNumber=_MaxNumber;
		progressBar.setValue(0);

		ta.append("--------------------------conversion start--------------------------\n");
		soundOnM(3);

		obj_file.setText("output file："+afterfilename);
		obj_starttime.setText("start time："+starttime);

		ta.append(afterfilename+"\n");
		ta.append("start time："+starttime+"\n");
		ta.setCaretPosition(ta.getDocument().getLength());

		obj_t.setText("0％");
		obj_endtime.setText("finish time：under measurement.");
		obj_u.setText("condition：under conversion.("+number+"/"+MaxNumber+")");
	}

	/**
	 * per must parse as an int, or a NumberFormatException is thrown; the bar's model clamps the
	 * value to 0..100 while the label shows the text as given, e.g. "105" shows 105% on a full
	 * bar.
	 */
	public void set(String per,String endtime){
        progressBar.setValue(Integer.parseInt(per));
        obj_t.setText(per+"%");
		obj_endtime.setText("finish time："+endtime);
	}

	public void endset(String endtimee){
		obj_u.setText("condition：end("+number+"/"+MaxNumber+")");
		ta.append("finish time："+endtimee+"\n");
		ta.append("--------------------------end--------------------------\n");
		ta.setCaretPosition(ta.getDocument().getLength());
	}

	public void scroll(){
        ta.setCaretPosition(ta.getDocument().getLength());
	}

	/**
	 * The factor is printed with Double.toString, e.g. 1.5 logs volume：×1.5.
	 */
	public void tmp(double bairitsu){
        obj_u.setText("condition：under termination processing."+"("+number+"/"+MaxNumber+")");
        ta.append("volume：×"+bairitsu+"\n");
		ta.setCaretPosition(ta.getDocument().getLength());
	}

	/**
	 * Like err2 and endmess, this logs and clears the labels through end() without setting
	 * stopflag or endflag.
	 */
	public void err(){
		ta.append("IOException\n");
		ta.append("-----------------------abnormal end-----------------------\n");
		ta.setCaretPosition(ta.getDocument().getLength());
		end();
	}

	public void err2(){
		ta.append("format uncorresponded.\n");
		ta.append("-----------------------abnormal end-----------------------\n");
		ta.setCaretPosition(ta.getDocument().getLength());
		end();
	}

	public final void endmess(){
		ta.append("-----------------------------the end of conversion-----------------------------\n");
		ta.append("please close this window.\n");
		ta.setCaretPosition(ta.getDocument().getLength());
		end();
	}

	/**
	 * Resets only the display; the flags and the number fields keep their values.
	 */
	public final void end(){
		setTitle("end");
		obj_file.setText("");
		obj_starttime.setText("");
		obj_t.setText("");
		obj_endtime.setText("");
		obj_u.setText("");
		progressBar.setValue(0);
	}

	public boolean getstopflag(){
		return stopflag;
	}

	public void setendflag(){
		endflag=true;
	}

	public void visualon(){
		show();
	}

	public void visualoff(){
		hide();
	}

	 /**
	  * Index i maps to 16 times 2 to the power i, e.g. index 3 gives 128, and the matching clip
	  * plays synchronously, so the listener returns only after the clip ends.
	  */
	 public void actionPerformed(ActionEvent ev){
		 if(ev.getSource().equals(cpuModeBox)){
			 int nindex=cpuModeBox.getSelectedIndex();			
			 if(nindex==0){
				 wfo.setCpumode(16);
				 soundOn(16);
			}
			if(nindex==1){
				 wfo.setCpumode(32);
				 soundOn(32);
			}
			if(nindex==2){
				 wfo.setCpumode(64);
				 soundOn(64);
			}
			if(nindex==3){
				 wfo.setCpumode(128);
				 soundOn(128);
			}
			if(nindex==4){
				wfo.setCpumode(256);
				soundOn(256);
			 }
			 if(nindex==5){
				 wfo.setCpumode(512);
				 soundOn(512);
			 }
		 }
	 }
	 
	 /**
	  * The resource name is wav/t<th>_<k>.wav with k = timeFlag%7+1, e.g. th 64 and timeFlag 10
	  * give wav/t64_4.wav. A negative timeFlag matches no branch, and a missing resource leaves
	  * urlw null, so in either case nothing plays.
	  */
	 public void soundOn(int th) {
			try {
					URL urlw=null;
					if(Hrc.timeFlag%7==0) urlw = ClassLoader.getSystemResource("wav/t"+th+"_1.wav");
					if(Hrc.timeFlag%7==1) urlw = ClassLoader.getSystemResource("wav/t"+th+"_2.wav");
					if(Hrc.timeFlag%7==2) urlw = ClassLoader.getSystemResource("wav/t"+th+"_3.wav");
					if(Hrc.timeFlag%7==3) urlw = ClassLoader.getSystemResource("wav/t"+th+"_4.wav");
					if(Hrc.timeFlag%7==4) urlw = ClassLoader.getSystemResource("wav/t"+th+"_5.wav");
					if(Hrc.timeFlag%7==5) urlw = ClassLoader.getSystemResource("wav/t"+th+"_6.wav");
					if(Hrc.timeFlag%7==6) urlw = ClassLoader.getSystemResource("wav/t"+th+"_7.wav");

					if (urlw != null) {
						javax.sound.sampled.AudioInputStream stream = javax.sound.sampled.AudioSystem.getAudioInputStream(urlw);
						// The whole clip is read, however few bytes available() reports.
						byte buf[] = stream.readAllBytes();
						stream.close();

						javax.sound.sampled.AudioFormat format = stream.getFormat();
						// Bytes to play are the frame size times the frame count, e.g. 4-byte
						// frames (16-bit stereo) over 44100 frames give 176400.
						long nBytesRead = format.getFrameSize() * stream.getFrameLength();

						javax.sound.sampled.DataLine.Info info = new javax.sound.sampled.DataLine.Info(
								javax.sound.sampled.SourceDataLine.class, format);
						javax.sound.sampled.SourceDataLine line = (javax.sound.sampled.SourceDataLine) javax.sound.sampled.AudioSystem
								.getLine(info);
						line.open(format);

						try {
							line.start();
							line.write(buf, 0, (int) nBytesRead); // ここに出力

							// drain blocks until the queued audio has played; finally releases the
							// line even if writing fails.
							line.drain();
						} finally {
							line.close();
						}
					}

			    } catch (Exception e) { // 例外処理ここから
				// Any audio failure is only printed, and the caller carries on.
				e.printStackTrace();
			    }
				}
	 
	 
	 /**
	  * Plays the same way as soundOn but with the m prefix; this class passes 1 to 4 and mno,
	  * which is 0 before a filter line has been logged.
	  */
	 public void soundOnM(int th) {
			try {
					URL urlw=null;
					if(Hrc.timeFlag%7==0) urlw = ClassLoader.getSystemResource("wav/m"+th+"_1.wav");
					if(Hrc.timeFlag%7==1) urlw = ClassLoader.getSystemResource("wav/m"+th+"_2.wav");
					if(Hrc.timeFlag%7==2) urlw = ClassLoader.getSystemResource("wav/m"+th+"_3.wav");
					if(Hrc.timeFlag%7==3) urlw = ClassLoader.getSystemResource("wav/m"+th+"_4.wav");
					if(Hrc.timeFlag%7==4) urlw = ClassLoader.getSystemResource("wav/m"+th+"_5.wav");
					if(Hrc.timeFlag%7==5) urlw = ClassLoader.getSystemResource("wav/m"+th+"_6.wav");
					if(Hrc.timeFlag%7==6) urlw = ClassLoader.getSystemResource("wav/m"+th+"_7.wav");

					if (urlw != null) {
						javax.sound.sampled.AudioInputStream stream = javax.sound.sampled.AudioSystem.getAudioInputStream(urlw);
						byte buf[] = stream.readAllBytes();
						stream.close();

						javax.sound.sampled.AudioFormat format = stream.getFormat();
						long nBytesRead = format.getFrameSize() * stream.getFrameLength();

						javax.sound.sampled.DataLine.Info info = new javax.sound.sampled.DataLine.Info(
								javax.sound.sampled.SourceDataLine.class, format);
						javax.sound.sampled.SourceDataLine line = (javax.sound.sampled.SourceDataLine) javax.sound.sampled.AudioSystem
								.getLine(info);
						line.open(format);

						try {
							line.start();
							line.write(buf, 0, (int) nBytesRead); // ここに出力

							line.drain();
						} finally {
							line.close();
						}
					}

			    } catch (Exception e) { // 例外処理ここから
				e.printStackTrace();
			    }
				}
	}
