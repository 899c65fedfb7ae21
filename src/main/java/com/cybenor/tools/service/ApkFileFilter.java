/*
 * Limits a Swing file chooser to folders, so the user can browse, and names ending in .apk in any
 * letter case, such as APP.APK.
 */
package com.cybenor.tools.service;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 只显示文件夹和APK文件
 */
public class ApkFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".apk");
	}

	@Override
	public String getDescription() {
		return "APK文件(*.apk)";
	}
}
