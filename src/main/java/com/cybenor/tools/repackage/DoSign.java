package com.cybenor.tools.repackage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DoSign {

	static String keycmd = "apksigner sign --ks %s --ks-key-alias key.keystore %s";

	public static void sign(String path) {
		File mFile = new File(path);
		URL url = DoSign.class.getResource("/key.keystore");
		String apksignpath = "";
		String name = mFile.getName();

		// Example: app-unsigned.apk becomes app-signed.apk, and app.apk becomes app-signed.apk.
		if (name.endsWith("unsigned.apk")) {
			name = name.replace("unsigned.apk", "signed.apk");
		} else {
			name = name.replace(".apk", "-signed.apk");
		}

		if (mFile.getParent() != null) {
			apksignpath = mFile.getParent() + File.separator + name;
		} else {
			apksignpath = name;
		}

		try {
			// apksigner needs key.keystore as a file of its own, also when it sits in a jar or under a
			// path with spaces. getResource returns null when key.keystore is not on the classpath,
			// and openStream then throws.
			File keystore = File.createTempFile("key", ".keystore");
			keystore.deleteOnExit();
			try (InputStream in = url.openStream()) {
				Files.copy(in, keystore.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			String cmd = String.format(keycmd, keystore.getPath(), path);

			System.out.print(cmd + "\n");

			// An argument list keeps paths with spaces whole, and apksigner's errors come in with its
			// output.
			Process process = new ProcessBuilder("apksigner", "sign", "--ks", keystore.getPath(), "--ks-key-alias",
					"key.keystore", path).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

			System.out.println("开始签名");
			// This answers apksigner's password prompt on stdin before any output is read.
			writer.write("KEYSTORE_PASSWORD");
			writer.newLine();
			writer.close();

			String line;
			while ((line = reader.readLine()) != null) {

				// Known prompt, warning and blank lines are dropped from the log.
				if (line.contains("已签名") || line.contains("警告") || line.contains("未提供") || line.trim().isEmpty()) {
					continue;
				}
				System.out.println(line);
			}
			reader.close();

			// apksigner exits with 0 only when it has signed the file.
			if (process.waitFor() == 0) {
				DealAPK.renameFile(path, apksignpath);

				System.out.println("签名成功！！！");
			} else {
				System.out.println("签名失败！！！");
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
}
