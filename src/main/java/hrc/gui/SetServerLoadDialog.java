/*
 * Modal dialog that assigns thread indices to servers from the caller's ServerManager list. The
 * constructor builds 512 combo boxes that each list every server name, but only the first four
 * appear in the window. It then immediately adds every index from 0 to 511 to whichever server
 * each box selects by default. Clicking the close button adds indices 0 to 3 to the servers chosen
 * in the four visible boxes, then disposes the dialog.
 */
package hrc.gui;

import hrc.WaveFile.ServerManager;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 *サーバーごとの負荷設定ダイアログ
 *
 */
public class SetServerLoadDialog extends JDialog implements ActionListener{

	private Container contentPane;
	/**
	 * One box per thread index; only indices 0 to 3 are placed in the layout.
	 */
	JComboBox[] threadComboBoxes = new JComboBox[512];
	private JButton closeButton;


	ArrayList serverManagers;
	public SetServerLoadDialog(JFrame owner,ArrayList _serverManagers){
		super(owner,"VC64 professional 演算サーバー負荷設定",true);
		serverManagers = _serverManagers;
		contentPane = getContentPane();
		setLocation(0,0);
		setSize(400, 200);
		setResizable(false);
		for(int i=0;i<512;i++){
			threadComboBoxes[i] = new JComboBox();
			Iterator it2 = serverManagers.iterator();
			while(it2.hasNext()){
				threadComboBoxes[i].addItem(((ServerManager)it2.next()).getServerName());
			}
		}
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// 3x4 grid: a row of labels, a row of boxes, then the close button in the last cell.
		contentPane.setLayout(new GridLayout(3,4));
		closeButton = new JButton("設定終了");
		closeButton.setActionCommand("ENTER");

		contentPane.add(new JLabel("スレッド1"));
		contentPane.add(new JLabel("スレッド2"));
		contentPane.add(new JLabel("スレッド3"));
		contentPane.add(new JLabel("スレッド4"));

		contentPane.add(threadComboBoxes[0]);
		contentPane.add(threadComboBoxes[1]);
		contentPane.add(threadComboBoxes[2]);
		contentPane.add(threadComboBoxes[3]);

		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel(""));
		contentPane.add(new JLabel(""));
		contentPane.add(closeButton);

		closeButton.addActionListener(this);


		// 初期選択のサーバーに全スレッドを割り当てる
		for(int i=0;i<512;i++){
			// A box filled from an empty model selects its first added item, so each index goes to
			// the first server in list order.
			String s = (String)threadComboBoxes[i].getSelectedItem();
			Iterator it = serverManagers.iterator();
			while(it.hasNext()){
				ServerManager sm = (ServerManager)it.next();
				if(s.equals(sm.getServerName())){
					sm.addThreadList(i);
				}
			}
		}
		dispose();
	}
	public void actionPerformed(ActionEvent e) {

		if(e.getSource().equals(closeButton)){
			// Only the four visible boxes are read; matching is by name, so an index goes to every
			// server carrying the selected name.
			for(int i=0;i<4;i++){
				String s = (String)threadComboBoxes[i].getSelectedItem();
				Iterator it = serverManagers.iterator();
				while(it.hasNext()){
					ServerManager sm = (ServerManager)it.next();
					if(s.equals(sm.getServerName())){
						sm.addThreadList(i);
					}
				}
			}
			dispose();
		}
	}
}
