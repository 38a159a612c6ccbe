/*
 * Opens a modal dialog at the mouse position for one entry of a file array, showing its rate and
 * bit values as read by WaveFileReadOperation. Its two buttons swap that entry with its upper or
 * lower neighbour in the caller's own array and then close the dialog. Because the dialog is modal
 * and is made visible inside the constructor, the constructor returns only after the dialog
 * closes, and the caller then sees the reordered array.
 */
package hrc.gui;

import hrc.file.WaveFileReadOperation;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class IndexOperation extends JDialog implements ActionListener{
	private JButton up,down;
	private JLabel rate,bit;
	private Container obj_c;
	private File[] filelist;
	private int number,filelistlength;
	public IndexOperation(JFrame frame,File[] _filelist,int _number,int _filelistlength,int mousex,int mousey){
		super(frame, "", true);	//1要素目に親フレームを入れる

		filelist=_filelist;
		number=_number;
		filelistlength=_filelistlength;

		obj_c = getContentPane();			//フレーム上のコンテンツペインを取り出す
		// Two rows of four, filled row by row in the order the components are added below.
		obj_c.setLayout(new GridLayout(2,4));

		this.setLocation(mousex,mousey);
		this.setSize(200,80);
		this.setResizable(false);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		try{
			WaveFileReadOperation reader = new WaveFileReadOperation(filelist[number].getPath());
			rate=new JLabel(Integer.toString(reader.getRate()));
			bit=new JLabel(Integer.toString(reader.getBit()));
			reader.close();
		}catch(Exception e){
		}
		up=new JButton("↑");
		down=new JButton("↓");

		// The first entry cannot move up and the last cannot move down; a single-entry list
		// disables both buttons.
		if(number==0) up.setEnabled(false);
		if(number==filelistlength-1) down.setEnabled(false);

		//ダイアログに追加
		obj_c.add(up);
		obj_c.add(new JLabel("周波数"));
		obj_c.add(rate);
		obj_c.add(new JLabel("Hz"));
		obj_c.add(down);
		obj_c.add(new JLabel("ビット"));
		obj_c.add(bit);
		obj_c.add(new JLabel("Bit"));

		//アクションリスナーの登録
		up.addActionListener(this);
		down.addActionListener(this);

		// ダイアログの表示
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ev){
		if(ev.getSource().equals(up)){
			if(number!=0){
				File f;
				// Swaps in place: with number 2, elements 1 and 2 trade places.
				f=filelist[number];
				filelist[number]=filelist[number-1];
				filelist[number-1]=f;
			}
			this.dispose();
		}
		if(ev.getSource().equals(down)){
			if(number!=filelistlength-1){
				File f;
				f=filelist[number];
				filelist[number]=filelist[number+1];
				filelist[number+1]=f;
			}
			this.dispose();
		}
	}
}
