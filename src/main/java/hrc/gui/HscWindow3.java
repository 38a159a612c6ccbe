/*
 * Shows an undecorated 1920x1080 window centred on the screen. Its panel fades a PNG resource in
 * from black and draws a growing bar along the bottom edge, and the window also plays a WAV
 * resource. The constructor shows the window, starts a thread on run(), waits two seconds, then
 * plays the sound on the calling thread, so it returns only after playback ends. run() steps the
 * shared counter parcent every 7 ms and asks LogoImage to repaint, and paintComponent turns
 * parcent into a brightness factor.
 */
package hrc.gui;

import hrc.Hrc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.net.URL;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class HscWindow3 extends JWindow implements Runnable{
	URL url;
	private Image imageData = null;
	private Thread ct;
	private int parcent;
	private int sinkou;
	private int parcentp;
	private int parcentpp;
	private BufferedImage bufImage;
	private Graphics gOffscreen;
	private LogoImage logoImage;
	private MediaTracker tracker;

	public HscWindow3(JFrame owner) {
		super(owner);
		url = ClassLoader.getSystemResource("png/sonezaki.png");

		//ここから
		Toolkit kit = Toolkit.getDefaultToolkit();

		Dimension screenSize = kit.getScreenSize(); // インスタンスを格納
		int WIDTH = screenSize.width; // 横サイズ
		int HEIGHT = screenSize.height; // 縦サイズ
		// Offsets are half of the fixed 1920x1080 size, so on a 2560x1440 screen the window starts
		// at (320,180); on smaller screens they go negative.
		setLocation(WIDTH / 2 - 960, HEIGHT / 2 - 540); // 描画開始位置
		setSize(1920, 1080); // ウィンドウサイズを設定
		//ここまで　スプラッシュウィンドウを画面中央に表示する処理

		javax.swing.JPanel jp=new javax.swing.JPanel();	//パネル設置
		jp.setPreferredSize(new Dimension(110,100));
		jp.setLayout(null);

		logoImage = new LogoImage();
		jp.add(logoImage);
		logoImage.setBounds(0,0,1920,1080);
		getContentPane().add(jp);

		// The window must be displayable before the thread starts, because run() loops only while
		// isDisplayable() is true.
		show();	//show this window

		new Thread(this).start();

		try{
			Thread.sleep(2000);
		}catch(InterruptedException e){}


		//ここから　音楽を再生させる処理
		try {
				URL urlw=null;
				if(Hrc.timeFlag%7==0) urlw = ClassLoader.getSystemResource("wav/001_1.wav");
				if(Hrc.timeFlag%7==1) urlw = ClassLoader.getSystemResource("wav/001_2.wav");
				if(Hrc.timeFlag%7==2) urlw = ClassLoader.getSystemResource("wav/001_3.wav");
				if(Hrc.timeFlag%7==3) urlw = ClassLoader.getSystemResource("wav/001_4.wav");
				if(Hrc.timeFlag%7==4) urlw = ClassLoader.getSystemResource("wav/001_5.wav");
				if(Hrc.timeFlag%7==5) urlw = ClassLoader.getSystemResource("wav/001_6.wav");
				if(Hrc.timeFlag%7==6) urlw = ClassLoader.getSystemResource("wav/001_7.wav");

				urlw = ClassLoader.getSystemResource("wav/sonezakib.wav");
				if (urlw != null) {
					javax.sound.sampled.AudioInputStream stream = javax.sound.sampled.AudioSystem.getAudioInputStream(urlw);
					byte buf[] = stream.readAllBytes();
					stream.close();

					javax.sound.sampled.AudioFormat format = stream.getFormat();
					long nBytesRead = format.getFrameSize() * stream.getFrameLength();

					javax.sound.sampled.DataLine.Info info = new javax.sound.sampled.DataLine.Info(javax.sound.sampled.SourceDataLine.class, format);
					javax.sound.sampled.SourceDataLine line = (javax.sound.sampled.SourceDataLine) javax.sound.sampled.AudioSystem.getLine(info);
					line.open(format);

					try {
						line.start();
						// write blocks until the bytes are queued and drain blocks until they have
						// played, so this constructor returns only after the clip ends; the
						// finally block releases the line on any failure.
						line.write(buf, 0, (int) nBytesRead); //ここに出力

						line.drain();
					} finally {
						line.close();
					}
				}

		    } catch (Exception e) {	//例外処理ここから
			e.printStackTrace();
		    }
	}

	public void run(){
		// The fade runs until the window is disposed or the thread is interrupted.
		while(isDisplayable()){
			try{
					sinkou++;
					// Starting from zero, parcent gains one per tick only for ticks 300 to 599, so
					// it reaches 300 no sooner than 599 ticks of 7 ms (about 4.2 s); from tick
					// 1851 it drops by one each tick.
					if(parcent<=300&&sinkou<600&&sinkou>299){
						parcent++;
					}
					if(sinkou>1850){
						parcent--;
					}

					logoImage.repaint();
					Thread.sleep(7);
			}catch(InterruptedException e){
				return;
			}
		}
	}

	public class LogoImage extends JPanel{
		private Point p1,p2;
		private Icon fuseIcon;
		private MediaTracker tracker;
		private int kakudo=0,hankei=0;
		private float alpha;
		public LogoImage(){
			super();
			setDoubleBuffered(true);
			Toolkit toolkit = this.getToolkit();
			imageData = toolkit.createImage(url);

			// MediaTracker作成
			tracker = new MediaTracker(this);
			// バックグランドで画像ロード
			tracker.addImage(imageData, 1);
			// ロードが終わるまで待つ
			try {
				// Blocks until the image loads, so getWidth and getHeight in paintComponent return
				// real sizes rather than -1; a failure is only printed.
				tracker.waitForID(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			p1 = new Point(0,0);
			p2 = new Point(100,50);
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2d = (Graphics2D) g.create();
			// Each RGB band is scaled by 1-exp(-parcent/60): parcent 0 gives 0 (black), 60 gives
			// about 0.63 and 300 gives about 0.99; with three factors on an ARGB image, RescaleOp
			// leaves alpha unchanged.
			float[] array = { (float)(1-Math.exp(-1*parcent/(double)60)), (float)(1-Math.exp(-1*parcent/(double)60)), (float)(1-Math.exp(-1*parcent/(double)60)) };

			float[] array2 = { 0, 0, 0 };

			RescaleOp rescaleOp = new RescaleOp(array, array2, null);
			BufferedImage bImg = new BufferedImage(imageData.getWidth(null), imageData.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics g3 = bImg.getGraphics();
			g3.drawImage(imageData, 0, 0, null);

			BufferedImage dest = new BufferedImage(bImg.getWidth(), bImg.getHeight(), bImg.getType());
			rescaleOp.filter(bImg, dest);
			g2d.drawImage(dest, 0, 0,this);
			g2d.setColor(new Color(100,100,255));

			Random rand = new Random();
			int num = rand.nextInt(10);
			parcentp+=num;
			parcentpp++;
			if(parcentpp>1465) parcentpp=1465;
			// parcentp grows by a random 0 to 9 per paint, and the width is 320*parcentp*0.00199
			// truncated, plus one, so parcentp 1000 draws a 637-pixel bar 4 pixels high near the
			// bottom of the window.
			g2d.fillRect(0,1073,(int)(320*(parcentp*0.199/(double)100))+1,4);

			g2d.dispose();
		}

		public Dimension getPreferredSize(){
			return new Dimension(544,192);
		}
	}

	 public static void main(String args[]){
		 JFrame frame = new JFrame();
		 frame.setVisible(true);
		 new HscWindow3(frame);
	}
}
