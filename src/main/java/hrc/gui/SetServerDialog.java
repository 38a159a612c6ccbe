/*
 * Modal dialog for registering compute servers by address into a ServerManager list supplied by
 * the caller. Pressing Enter in the address field or clicking the register button runs the same
 * handler. The handler rejects a name already in the list, then creates a ServerManager and calls
 * lookUp on it. Only if lookUp succeeds is the server appended to the shared list and the
 * on-screen list redrawn. The close button disposes the dialog.
 */
package hrc.gui;

import hrc.WaveFile.ServerManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SetServerDialog extends JDialog implements ActionListener{
	private JTextField serverNameField;
	private Container contentPane;
	private JLabel serverAddressLabel;
	private JTextArea serverListArea;
	private JButton registerButton;
	private JButton closeButton;

	/**
	 * List of ServerManager objects owned by the caller; this dialog appends to it in place, so
	 * the caller sees new servers once the dialog closes.
	 */
	ArrayList serverManagers;
	public SetServerDialog(JFrame owner,ArrayList _serverManagers){
		super(owner,"VC64 professional 演算サーバー設定",true);
		serverManagers = _serverManagers;
		JPanel inputPanel = new JPanel();
		JPanel listPanel = new JPanel();
		serverNameField = new JTextField();
		contentPane = getContentPane();
		setLocation(0,0);
		setSize(300, 200);
		setResizable(false);
		serverListArea = new JTextArea();
		serverListArea.setEditable(false);
		JScrollPane listScrollPane = new JScrollPane(serverListArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The window close box does nothing, so the close button is the way out.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		contentPane.setLayout(new GridLayout(2,1));
		inputPanel.setLayout(new GridLayout(3,2));
		listPanel.setLayout(new BorderLayout());
		serverAddressLabel = new JLabel("サーバーIPアドレス");
		registerButton = new JButton("新規サーバー登録");
		closeButton = new JButton("サーバー設定終了");
		// The field and the register button share the command "ENTER", so both follow one path;
		// the close button keeps its label as its command and never reaches that branch.
		serverNameField.setActionCommand("ENTER");
		registerButton.setActionCommand("ENTER");
		inputPanel.add(serverAddressLabel);
		inputPanel.add(serverNameField);
		inputPanel.add(new JLabel(""));
		inputPanel.add(registerButton);
		inputPanel.add(new JLabel(""));
		inputPanel.add(closeButton);

		// サーバーリストのGUI
		listPanel.add(new JLabel("サーバー一覧"),BorderLayout.NORTH);

		serverNameField.addActionListener(this);
		registerButton.addActionListener(this);
		closeButton.addActionListener(this);

		listPanel.add(listScrollPane,BorderLayout.CENTER);
		contentPane.add(inputPanel);
		contentPane.add(listPanel);
		// Lists the servers already registered, one "Host : name" line each.
		Iterator it = serverManagers.iterator();
		serverListArea.setText("");
		while(it.hasNext()){
			serverListArea.append("Host : "+((ServerManager)it.next()).getServerName()+"\n");
		}
		dispose();
	}
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(closeButton)){
			dispose();
		}
		if(e.getActionCommand().equals("ENTER")){
			Iterator it = serverManagers.iterator();
			while(it.hasNext()){
				// The comparison is exact and case-sensitive, so a name differing only by spaces
				// or case counts as new.
				if(serverNameField.getText().equals(((ServerManager)it.next()).getServerName())){
					JOptionPane.showMessageDialog(this,"サーバーの重複登録はできません。");
					return;
				}
			}
			ServerManager newServer = new ServerManager();
			newServer.setServerName(serverNameField.getText());
			try {
				// Any exception from lookUp shows a not-found message and returns before the list
				// is touched.
				newServer.lookUp();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,"サーバーが見つかりません");
				return;
			}
			serverManagers.add(newServer);
			// Rebuilds the whole text area from the list so it matches list order.
			it = serverManagers.iterator();
			serverListArea.setText("");
			while(it.hasNext()){
				serverListArea.append("Host : "+((ServerManager)it.next()).getServerName()+"\n");
			}
			JOptionPane.showMessageDialog(this,"サーバーが見つかりました");
			return;
			
		}
	}

}
