/*
 * Builds the fixed-size repackaging window: a read-only path field, two buttons, and two tabs. The
 * tabs hold a read-only log area and an editable list of replacement file paths. Every widget is
 * placed by absolute pixel bounds on null layouts. The path field and the path list are static, so
 * BaseListener reaches them through setElementData and getElementData without a window reference,
 * and every instance shares them.
 */
package com.cybenor.tools.view;

import com.cybenor.tools.service.BaseListener;
import com.cybenor.tools.service.ConsoleText;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class RepackageView extends BaseJFrame {

	public RepackageView(String title) {
		super(title);
		init();
	}

	private JPanel mJPanel = new JPanel();
	private static JTextField mJTextField = new JTextField();
	private JButton mJButtonOpen = new JButton("打开");
	private JButton mJButtonResign = new JButton("重签名");
	private JTextArea mJTextArea = new ConsoleText();
	private JScrollPane mJScrollPane = new JScrollPane(mJTextArea);
	private JTabbedPane mJTabbedPane = new JTabbedPane();
	private JPanel mJPanelFirst = new JPanel();
	private JPanel mJPanelSecond = new JPanel();
	/**
	 * 待插入的文件
	 */
	private static JTextArea mJTextAreaInsertFile = new JTextArea("请输入待替换的文件路径");
	private JScrollPane mJScrollPaneInsertFile = new JScrollPane(mJTextAreaInsertFile);

	@Override
	protected void setLayoutAndOthers() {
		// With a null layout, each child shows only with the size given by its own setBounds call.
		mJPanel.setLayout(null);

		mJPanel.setBackground(Color.LIGHT_GRAY);

		mJTextField.setBounds(20, 15, 390, 30);
		mJTextField.setEditable(false);

		mJButtonOpen.setBounds(420, 15, 75, 30);

		mJButtonResign.setBounds(500, 15, 75, 30);

		mJTabbedPane.setBounds(20, 55, 555, 300);

		mJPanelFirst.setLayout(null);

		mJTextArea.setEditable(false);

		mJScrollPane.setBounds(0, 0, 555, 285);
		mJPanelFirst.add(mJScrollPane);

		mJPanelSecond.setLayout(null);

		mJScrollPaneInsertFile.setBounds(5, 5, 525, 245);
		mJPanelSecond.add(mJScrollPaneInsertFile);

		mJTabbedPane.addTab("日志", mJPanelFirst);
		mJTabbedPane.addTab("配置", mJPanelSecond);
	}

	@Override
	protected void addElement() {
		mJPanel.add(mJButtonOpen);
		mJPanel.add(mJTextField);
		mJPanel.add(mJTabbedPane);
		mJPanel.add(mJButtonResign);
		add(mJPanel);
	}

	@Override
	protected void addListener() {
		// Each button gets its own listener, and BaseListener picks the action from the button
		// text.
		mJButtonOpen.addActionListener(new BaseListener());
		mJButtonResign.addActionListener(new BaseListener());
	}

	@Override
	protected void setFrameSelf() {
		/**
		 * 获取屏幕的宽高
		 */
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		int height = Toolkit.getDefaultToolkit().getScreenSize().height;

		/**
		 * 设置窗口的宽高
		 */
		int windowWidth = 600;
		int windowHeight = 400;
		// Centres the window: on a 1920x1080 screen the corner lands at (660, 340).
		setBounds((width - windowWidth) / 2, (height - windowHeight) / 2, windowWidth, windowHeight);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setVisible(true);
	}

	/**
	 * 设置各个组件的数据
	 */
	public static void setElementData(String data, int type) {
		// Only type 1, the path field, is handled; any other type is ignored.
		switch (type) {
		case 1:
			mJTextField.setText(data);
			break;

		default:
			break;
		}
	}

	/**
	 * 获得各个组件的文字信息并已HashMap返回
	 */
	public static HashMap getElementData(int type) {
		HashMap hashMap = new HashMap();
		switch (type) {
		case 2:
			// Each line is one path. With / as separator, the line "/a/b/c.txt" gives the key
			// "c.txt" and the trimmed line as its value. A later line with the same file name
			// overwrites an earlier one. A blank line maps the empty key to an empty value, and
			// untouched placeholder text becomes one entry.
			String[] datas = mJTextAreaInsertFile.getText().split("\n");
			String fileName = null;
			for (String data : datas) {
				fileName = data.trim().substring(data.trim().lastIndexOf(File.separator) + 1);
				hashMap.put(fileName, data.trim());
			}
			break;

		default:
			break;
		}
		return hashMap;
	}
}
