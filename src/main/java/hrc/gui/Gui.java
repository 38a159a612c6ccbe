/*
 * Builds the main Swing window: a menu bar, a panel of setting combo boxes and a scrolling file
 * list, laid out in two rows. Menu actions and list selections are passed on to the Hrc object
 * given to the constructor, which owns the file list and runs the conversion. That object reads
 * the chosen settings back through the index getters, so the order of each box's addItem calls
 * fixes what those numbers mean. The constructor ends by making the frame visible, so creating a
 * Gui is enough to show it.
 */
package hrc.gui;

import hrc.Hrc;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Gui extends JFrame implements ActionListener,ListSelectionListener{

	/**
	 * Receives every forwarded user action: file selection, list clearing, list selection and
	 * conversion start, the last three going through its listBox field.
	 */
	Hrc _vc64main;
	JList jl;
	JMenuItem menuItemf1;
	JMenuItem menuItemf2;
	JMenuItem menuItemfl1;
	JMenuItem menuItemup;
	JComboBox ratebox;
	JComboBox bitbox;
	JComboBox filterbox;
	JComboBox volumebox;
	JComboBox dBbox;
	
	public Gui(Hrc vc64main){
		
		_vc64main = vc64main;
		
		Container obj_c = this.getContentPane();
		obj_c.setLayout(new GridLayout(2,1));
		
		JMenuBar menuBar = new JMenuBar();		
		JMenu fileMenu = new JMenu("list");
		menuItemf1 = new JMenuItem("add file");
		this.menuItemf2 = new JMenuItem("clear list");
		JMenuItem menuItemf3 = new JMenuItem("終了");
		JMenu filterMenu = new JMenu("デジタルフィルタ");
		this.menuItemfl1 = new JMenuItem("カスタム設定");
		JMenu upsMenu = new JMenu("convert");
		this.menuItemup = new JMenuItem("exec");
		
		this.menuItemf1.addActionListener(this);
		this.menuItemf2.addActionListener(this);
		this.menuItemup.addActionListener(this);
		
		fileMenu.add(this.menuItemf1);
		fileMenu.add(this.menuItemf2);
		menuBar.add(fileMenu);
		
		filterMenu.add(this.menuItemfl1);
		upsMenu.add(this.menuItemup);
		menuBar.add(upsMenu);
		
		JPanel main = new JPanel();
		JPanel main2 = new JPanel();
		JPanel main3 = new JPanel();
		
		// Because the row count is non-zero, GridLayout derives the column count from how many
		// components are added, so the five added here stack in a single column.
		main.setLayout(new GridLayout(6,3));
		main2.setLayout(new GridLayout(1,4));
		
		main.add(new JLabel(""));
		main.add(new JLabel(""));
		
		this.setJMenuBar(menuBar);
		
		ratebox = new JComboBox();
		ratebox.addItem("96kHz");
		ratebox.addItem("176.4kHz");
		ratebox.addItem("192kHz");
		ratebox.addItem("352.8kHz");
		ratebox.addItem("384kHz");
		ratebox.addItem("768kHz");
		// Selected index 2; the box is disabled, so the user cannot change what getratebox
		// returns.
		ratebox.setSelectedItem("192kHz");
		ratebox.setEnabled(false);
		main.add(ratebox);
		
		bitbox = new JComboBox();
		bitbox.addItem("16bit");
		bitbox.addItem("24bit");
		bitbox.addItem("32bit(int)");
		// Index 1 is the default returned by getbitbox.
		bitbox.setSelectedItem("24bit");
		main.add(bitbox);
		
		filterbox = new JComboBox();
		filterbox.addItem("version1.0");
		filterbox.addItem("version2.0");		
		filterbox.addItem("Freedom");
		// Index 2 is selected, and the box is disabled, so getfilterbox keeps returning 2.
		filterbox.setSelectedItem("Freedom");
		filterbox.setEnabled(false);
		main.add(filterbox);
		

		
		volumebox = new JComboBox();
		volumebox.addItem("no clipping");
		volumebox.addItem("optimum");
		volumebox.addItem("x1.00");
		// Default index 2 for getvolumebox.
		volumebox.setSelectedItem("x1.00");
		
		dBbox = new JComboBox();
		dBbox.addItem("normal");
		dBbox.addItem("HQ");
		dBbox.setSelectedItem("HQ");
		dBbox.setEnabled(false);
		
		jl = new JList();
		// With single selection, getSelectedIndex names the one chosen entry, or -1 when nothing
		// is selected.
		jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jl.addListSelectionListener(this);
		JScrollPane sp = new JScrollPane(jl,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
            );
		
		sp.setSize(100, 100);
		
		obj_c.add(main);
		obj_c.add(sp);
		
		//画面中央に配置
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize=kit.getScreenSize();
		int WIDTH=screenSize.width;
		int HEIGHT=screenSize.height ;
		
		// Subtracting half the 400x280 frame size centres it; on a 1920x1080 screen it lands at
		// (760, 400).
		this.setLocation(WIDTH/2-200, HEIGHT/2-140);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);//閉じたら終了
		this.setTitle("HRC 256 R2 Freedom");
		this.setSize(400,280);
		this.setResizable(false); //ウィンドウリサイズ無効化
		
		//ルックアンドフィールをNimbusに変更
		String lafClassName = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
		// The look and feel is set after the components exist, so updateComponentTreeUI is needed
		// to restyle them; on failure the trace is printed and the default look stays.
		try {
            UIManager.setLookAndFeel(lafClassName);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
		this.setVisible(true);
	}
	
	public void visualon(){
		this.setVisible(true);
	}
	
	public void visualoff(){
		this.setVisible(false);
	}
	
	public JList getjlInstance(){
		return jl;
	}
	public void setText(String[] settext){
		jl.setListData(settext);
	}
	/**
	 * setListData replaces the whole list contents rather than adding to them.
	 */
	public void appendText(Object[] appendtext){
		jl.setListData(appendtext);
	}
	
	/**
	 * These getters return zero-based positions in the order items were added, or -1 if nothing is
	 * selected.
	 */
	public int getratebox(){
		return ratebox.getSelectedIndex();
	}
	
	public int getbitbox(){
		return bitbox.getSelectedIndex();
	}
	
	public int getfilterbox(){
		return filterbox.getSelectedIndex();
	}
	
	public int getvolumebox(){
		return volumebox.getSelectedIndex();
	}
	
	public int getdBbox(){
		return dBbox.getSelectedIndex();
	}
	
	/**
	 * Each branch tests the event source, so one handler serves every menu item registered with
	 * this listener.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource().equals(this.menuItemfl1)){
			filterbox.setSelectedItem("カスタム設定");
		}
		
		if(e.getSource().equals(this.menuItemf1)){

			_vc64main.selectFile();
        }
		
		if(e.getSource().equals(this.menuItemf2)){
			_vc64main.listBox.clearFileListbox();
		}
		
		if(e.getSource().equals(this.menuItemup)){
			
			// An empty file list makes the conversion item do nothing.
			if(_vc64main.listBox.getfilelistlength() == 0){
					return;
			}
				_vc64main.executeSet();
		}
		
	}
	
	
	
	public void valueChanged(ListSelectionEvent e){
		if(e.getSource() == this.jl){
			// Passes the selected index with that cell's on-screen location; when the selection is
			// cleared the index is -1 and JList.indexToLocation returns null.
			_vc64main.listBox.selectIndex(jl.getSelectedIndex(), jl.indexToLocation(jl.getSelectedIndex()));
		}
	}
	
}
