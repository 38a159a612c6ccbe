/*
 * Shows a full-HD borderless splash window with a logo that fades in from black and later back to
 * black, then plays a startup sound. The constructor shows the window and starts a background
 * thread that advances a tick counter and repaints. The constructor then plays the WAV on the
 * calling thread and blocks until playback has drained. The nested panel loads the logo once and,
 * on each paint, darkens a copy of it by a factor computed from the shared parcent field.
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

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

//スプラッシュスクリーン
public class HscWindow extends JWindow implements Runnable {

	URL url = java.lang.ClassLoader.getSystemResource("png/kekesoft.png");
	private Image imageData = null;
	private Thread ct;
	private int parcent;
	private int sinkou;

	private BufferedImage bufImage; // オブジェクトイメージ
	private Graphics gOffscreen; // オブジェクトのOffscreen
	private LogoImage logoImage;
	private MediaTracker tracker;
	public HscWindow(JFrame owner) {
		super(owner);

		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int WIDTH = screenSize.width;
		int HEIGHT = screenSize.height;

		// Offsets are half of the 1920x1080 window size, so it is centred on the screen.
		this.setLocation(WIDTH / 2 - 960, HEIGHT / 2 - 540);
		
		
		this.setSize(1920, 1080);

		JPanel jp = new JPanel();
		jp.setPreferredSize(new Dimension(110, 100));
		jp.setLayout(null); // 絶対配置をする場合必須

		logoImage = new LogoImage();
		jp.add(logoImage);
		logoImage.setBounds(0, 0, 1920, 1080);

		this.getContentPane().add(jp);

		show();
		new Thread(this).start();

		try{
			Thread.sleep(0);
		}catch(InterruptedException e){}

		
		
		// 音声の再生
		try{
			URL urlw = null;
			
			if(Hrc.timeFlag % 2 == 0){
				urlw = java.lang.ClassLoader.getSystemResource("wav/startup.wav");
			}
			
			if(Hrc.timeFlag % 2 == 1){
				urlw = java.lang.ClassLoader.getSystemResource("wav/startup.wav");
			}
			
			if ( urlw == null ) {
				
			} else {
			
			// The stream's format also configures the output line, so the data is played at its
			// own sample rate and frame layout.
			AudioInputStream stream = AudioSystem.getAudioInputStream(urlw);
			// The whole clip is read, however few bytes available() reports.
			byte[] buf = stream.readAllBytes();
			stream.close();

			AudioFormat format = stream.getFormat();
			// The frame size times the frame count gives the clip size in bytes.
			long nBytesRead = format.getFrameSize() * stream.getFrameLength();

			// 音源のライン
			DataLine.Info info = new DataLine.Info(SourceDataLine.class,format);
			SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);
			try {
				line.start();
				line.write(buf, 0, (int) nBytesRead);
				// drain blocks until the written audio has played, so the constructor returns only
				// after the sound ends; finally releases the line even if writing fails.
				line.drain();
			} finally {
				line.close();
			}
			
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void run() {

		// The fade runs until the window is disposed or the thread is interrupted; parcent keeps
		// falling until then.
		try{
			// Each tick takes at least 2 ms. parcent rises only on ticks 700 to 999, so it reaches
			// 300, and it falls by one per tick after tick 3000.
			while (isDisplayable()) {
				sinkou++;
				
			//フェードイン、一定時間後にフェードアウト
			if(parcent <= 300 && sinkou < 1000 && sinkou > 699) parcent++;
			if(sinkou > 3000) parcent--;
			
				logoImage.repaint();
				Thread.sleep(2);
			}
		}catch(InterruptedException e){}
	
	}

	/**
	 * Renders the logo with a brightness factor of 1 - exp(-parcent/60).
	 */
	public class LogoImage extends JPanel {

		private Point p1;
		private Point p2;
		private Icon fuseIcon;
		private MediaTracker tracker;
		private int kakudo = 0;
		private int hankei = 0;
		private float alpha;

		public LogoImage() {
			this.setDoubleBuffered(true);

			Toolkit toolKit = this.getToolkit();
			imageData = toolKit.createImage(url);
			tracker = new MediaTracker(this);
			tracker.addImage(imageData, 1);

			try {
				// Waiting for the image to load means getWidth and getHeight in paintComponent
				// return real sizes.
				tracker.waitForID(1);

			} catch (Exception e) {
				e.printStackTrace();
			}

			p1 = new Point(0, 0);
			p2 = new Point(100, 50);

		}

		public void paintComponent(Graphics g) {

			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g.create();
			// parcent 60 gives a factor of about 0.63, and parcent 300 gives about 0.99. A
			// negative parcent during the fade-out gives a negative factor, which RescaleOp clips
			// to black.
			float[] scales = { (float)(1.0 - Math.exp(-1.0 * parcent / 60.0)), (float)(1.0 - Math.exp(-1.0 * parcent / 60.0)), (float)(1.0 - Math.exp(-1.0 * parcent / 60.0))};
			float[] offsets = new float[3];
			// Three factors for an ARGB image scale only the colour bands, leaving alpha
			// unchanged.
			RescaleOp rescaleOp = new RescaleOp(scales, offsets, null);
			BufferedImage bImg = new BufferedImage(imageData.getWidth(null), imageData
					.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics g3 = bImg.getGraphics();

			g3.drawImage(imageData, 0, 0, null);
			BufferedImage dest = new BufferedImage(bImg.getWidth(), bImg
					.getHeight(), bImg.getType());
			rescaleOp.filter(bImg, dest);
			g2d.drawImage(dest, 0, 0, this);

			g2d.setColor(new Color(100, 100, 255));

						g2d.dispose();
		}

		
	
		
		public Dimension getPreferredSize() {
			return new Dimension(544, 192);
		}
	}

	/**
	 * Standalone entry point that shows the splash over an empty owner frame.
	 */
	public static void main(String[] argv) {

		JFrame frame = new JFrame();
		frame.setVisible(true);

		// スプラッシュウィンドウ生成
		new HscWindow(frame);

	}
}
