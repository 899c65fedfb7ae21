/*
 * Rebuilds an APK into a sibling copy ending in -unsigned.apk, copying each entry except the
 * signature files under META-INF and swapping in the bytes of any file whose bare name is a key in
 * the given map. doAction clears the static path first and sets it only after the output zip has
 * closed without an IOException. As a result, getUnSignedAPKPath returns null after a failed run
 * and the newest output after a successful one. That path is held in one static field shared by
 * every caller.
 */
package com.cybenor.tools.repackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DealAPK {

	/**
	 * 最近一次完整生成的未签名APK路径
	 */
	private static String unSignedAPKPath = null;

	public static String getUnSignedAPKPath() {
		return unSignedAPKPath;
	}

	/**
	 * 用配置的文件替换APK中同名的文件，生成未签名的APK
	 */
	public static void doAction(String path, HashMap map) {
		// Cleared up front so a failed run leaves null rather than an earlier run's path.
		unSignedAPKPath = null;
		// Example: app.apk becomes app-unsigned.apk beside it.
		String newPath = path.replaceAll("\\.apk$", "") + "-unsigned.apk";
		System.out.println("开始处理：" + path);
		try (ZipFile mZipFile = new ZipFile(path);
				ZipOutputStream mZipOutputStream = new ZipOutputStream(new FileOutputStream(newPath))) {
			Enumeration<? extends ZipEntry> entries = mZipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// The old signature is dropped; apksigner writes a new one.
				if (name.matches("META-INF/(MANIFEST\\.MF|[^/]*\\.(SF|RSA|DSA|EC))")) {
					continue;
				}
				// Keys match only the bare name after the last slash, so "res/a.txt" and
				// "assets/a.txt" are both replaced by key "a.txt"; a name without a slash gives
				// lastIndexOf -1 and stays whole.
				String fileName = name.substring(name.lastIndexOf("/") + 1);
				byte[] data;
				if (!entry.isDirectory() && map.containsKey(fileName)) {
					// Map values must be String paths; a missing replacement file throws an
					// IOException and aborts the whole rebuild.
					data = Files.readAllBytes(Paths.get((String) map.get(fileName)));
					System.out.println("替换文件：" + name);
				} else {
					data = mZipFile.getInputStream(entry).readAllBytes();
				}
				// Stored entries (resources.arsc, .so files) stay stored, which needs size and CRC up front.
				ZipEntry newEntry = new ZipEntry(name);
				// Deflated entries leave size and CRC to ZipOutputStream, which computes them
				// while writing.
				newEntry.setMethod(entry.getMethod());
				newEntry.setTime(entry.getTime());
				if (entry.getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					newEntry.setSize(data.length);
					newEntry.setCompressedSize(data.length);
					newEntry.setCrc(crc.getValue());
				}
				mZipOutputStream.putNextEntry(newEntry);
				mZipOutputStream.write(data);
				mZipOutputStream.closeEntry();
			}
		} catch (IOException e) {
			System.out.println("处理失败：" + path);
			e.printStackTrace();
			return;
		}
		unSignedAPKPath = newPath;
		System.out.println("生成未签名APK：" + newPath);
	}

	/**
	 * 重命名文件
	 */
	public static void renameFile(String oldPath, String newPath) {
		// renameTo reports failure only through its return value, so the printed line is the sole
		// sign of it; callers get nothing back.
		if (!new File(oldPath).renameTo(new File(newPath))) {
			System.out.println("重命名失败：" + oldPath + " -> " + newPath);
		}
	}
}
