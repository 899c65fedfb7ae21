package com.cybenor.tools.repackage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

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

		// getResource returns null when key.keystore is not on the classpath, and this line then
		// throws.
		String cmd = String.format(keycmd, url.getPath(), path);

		System.out.print(cmd + "\n");

		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

			System.out.println("开始签名");
			// This answers apksigner's password prompt on stdin before any output is read.
			writer.write("KEYSTORE_PASSWORD");
			writer.newLine();
			writer.flush();

			String line;
			while ((line = reader.readLine()) != null) {

				// Known prompt, warning and blank lines are dropped from the log.
				if (line.contains("已签名") || line.contains("警告") || line.contains("未提供") || line.trim().isEmpty()) {
					continue;
				}
				System.out.println(line);
			}

			// This runs only after apksigner closes its output, so the signed file exists by then.
			DealAPK.renameFile(path, apksignpath);

			System.out.println("签名成功！！！");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
