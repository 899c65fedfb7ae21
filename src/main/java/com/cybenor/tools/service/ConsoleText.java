package com.cybenor.tools.service;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * 日志框：System.out 与 System.err 的输出都显示在这里
 */
public class ConsoleText extends JTextArea {

	public ConsoleText() {
		super();
		// Autoflush hands each printed line to flush, which decodes it as UTF-8 like it was encoded.
		PrintStream mPrintStream = new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				String text = toString(StandardCharsets.UTF_8);
				reset();
				SwingUtilities.invokeLater(() -> append(text));
			}
		}, true, StandardCharsets.UTF_8);
		System.setOut(mPrintStream);
		System.setErr(mPrintStream);
	}
}
