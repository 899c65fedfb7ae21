/*
 * Handles both buttons of the repackaging window and tells them apart by their action command
 * text. "打开" writes the chosen file's path into the window's path field. It then hands that path
 * and the file map from the configuration tab to DealAPK.doAction on a new thread. "重签名" passes
 * DealAPK's unsigned APK path to DoSign.sign on a new thread, or prints a message when that path
 * is null.
 */
package com.cybenor.tools.service;

import com.cybenor.tools.repackage.DealAPK;
import com.cybenor.tools.repackage.DoSign;
import com.cybenor.tools.view.RepackageView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class BaseListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("打开")) {

			JFileChooser mJFileChooser = new JFileChooser(".");

			ApkFileFilter mFileFilter = new ApkFileFilter();

			mJFileChooser.addChoosableFileFilter(mFileFilter);
			mJFileChooser.setFileFilter(mFileFilter);
			mJFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			mJFileChooser.showDialog(new JLabel(), "打开");
			File file = mJFileChooser.getSelectedFile();
			// Cancelling the dialog leaves file null, and a chosen directory is skipped as well.
			if (null != file && file.isFile()) {
				RepackageView.setElementData(file.getPath(), 1);

				/**
				 * 开启线程处理文件
				 */
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap mHashMap = RepackageView.getElementData(2);
						DealAPK.doAction(file.getPath(), mHashMap);
					}
				}).start();

			}
		} else if (e.getActionCommand().equals("重签名")) {
			System.out.println("准备签名");
			if (DealAPK.getUnSignedAPKPath() == null) {
				System.out.println("文件不存在！！！");
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						DoSign.sign(DealAPK.getUnSignedAPKPath());
					}
				}).start();
			}

		}

	}

}
