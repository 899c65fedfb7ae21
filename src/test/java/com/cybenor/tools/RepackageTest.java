/*
 * Drives the whole application: start launches Main once and keeps the frame titled "Repackage",
 * then tests find components by type and text, click buttons, and read the log area that receives
 * System.out and System.err. They cover rebuilding through the open dialog, a failed rebuild,
 * signing the rebuilt APK, signing from a jar holding only two classes and a keystore, and a
 * failed signing. Signed output is checked with the external apksigner verify command, which must
 * be on the PATH. All tests share the static frame and DealAPK's static path.
 */
package com.cybenor.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybenor.tools.repackage.DealAPK;
import com.cybenor.tools.repackage.DoSign;
import com.cybenor.tools.service.ConsoleText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepackageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Frame frame;

	@BeforeClass
	public static void start() {
		Main.main(new String[0]);
		// If no frame has that title, frame stays null and every test fails with a
		// NullPointerException.
		for (Frame f : Frame.getFrames()) {
			if ("Repackage".equals(f.getTitle())) {
				frame = f;
			}
		}
	}

	/**
	 * Depth-first search in component order, testing a child before its descendants; returns the
	 * first match or null.
	 */
	static <T> T find(Container c, Class<T> type, Predicate<T> match) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && match.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String log() throws Exception {
		// An empty task waited on returns only after earlier queued tasks ran, including the
		// appends that ConsoleText's flush queues, so the text read next holds everything printed
		// before; it must not be called on the event thread.
		SwingUtilities.invokeAndWait(() -> {});
		return find(frame, ConsoleText.class, t -> true).getText();
	}

	static void click(String label) {
		// Fails with a NullPointerException if no button has exactly that label.
		find(frame, JButton.class, b -> label.equals(b.getText())).doClick();
	}

	@Test
	public void windowShowsPrintedLinesInLogTab() throws Exception {
		assertTrue(frame.isShowing());
		assertEquals(600, frame.getWidth());
		System.out.println("日志测试：中文");
		assertTrue(log().contains("日志测试：中文\n"));
	}

	@Test(timeout = 30000)
	public void openRebuildsApkWithConfiguredFiles() throws Exception {
		File apk = tmp.newFile("app.apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			// "lib/" is a directory entry with no data; the two META-INF entries match the
			// signature pattern and must vanish.
			for (String name : new String[] { "classes.dex", "META-INF/MANIFEST.MF", "META-INF/CERT.RSA", "lib/" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : "old".getBytes());
			}
			// A stored entry needs its size and CRC before writing; ZipOutputStream takes the
			// compressed size from the size when it is unset.
			ZipEntry arsc = new ZipEntry("resources.arsc");
			arsc.setMethod(ZipEntry.STORED);
			arsc.setSize(4);
			CRC32 crc = new CRC32();
			crc.update("arsc".getBytes());
			arsc.setCrc(crc.getValue());
			out.putNextEntry(arsc);
			out.write("arsc".getBytes());
		}
		File dex = tmp.newFile("classes.dex");
		Files.write(dex.toPath(), "new".getBytes());
		SwingUtilities.invokeAndWait(() -> find(frame, JTextArea.class, t -> !(t instanceof ConsoleText))
				.setText(dex.getPath() + "\n\n请输入待替换的文件路径"));

		// Queued rather than run here, so the test thread stays free to search for the dialog the
		// click opens.
		SwingUtilities.invokeLater(() -> click("打开"));
		JFileChooser chooser = null;
		// Polls every showing window until one contains a chooser; the 30-second test timeout
		// bounds the loop.
		while (chooser == null) {
			for (Window w : Window.getWindows()) {
				if (chooser == null && w.isShowing()) {
					chooser = find(w, JFileChooser.class, c -> true);
				}
			}
		}
		assertTrue(chooser.getFileFilter().accept(apk) && !chooser.getFileFilter().accept(dex));
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(apk);
			shown.approveSelection();
		});
		String unsigned = new File(tmp.getRoot(), "app-unsigned.apk").getPath();
		// The rebuild finishes off the test thread, so this waits at most 100 × 100 ms = 10 s for
		// the path.
		for (int i = 0; i < 100 && !unsigned.equals(DealAPK.getUnSignedAPKPath()); i++) {
			Thread.sleep(100);
		}
		assertEquals(unsigned, DealAPK.getUnSignedAPKPath());
		assertEquals(apk.getPath(), find(frame, JTextField.class, t -> true).getText());
		try (ZipFile zip = new ZipFile(unsigned)) {
			assertArrayEquals("new".getBytes(), zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes());
			assertEquals(ZipEntry.STORED, zip.getEntry("resources.arsc").getMethod());
			assertNull(zip.getEntry("META-INF/MANIFEST.MF"));
			assertNull(zip.getEntry("META-INF/CERT.RSA"));
		}
		assertTrue(log().contains("替换文件：classes.dex"));
	}

	@Test
	public void failedRebuildRecordsNothingAndResignSaysMissing() throws Exception {
		File notZip = tmp.newFile("bad.apk");
		Files.write(notZip.toPath(), "not a zip".getBytes());
		// A non-zip file makes ZipFile throw a ZipException, which doAction catches and prints to
		// the log, leaving the path null.
		DealAPK.doAction(notZip.getPath(), new HashMap());
		assertNull(DealAPK.getUnSignedAPKPath());
		// With no rebuilt APK, the resign button prints its start line followed by the
		// file-missing message.
		click("重签名");
		assertTrue(log().contains("ZipException"));
		assertTrue(log().contains("准备签名\n文件不存在！！！\n"));
	}

	@Test
	public void resignSignsRebuiltApk() throws Exception {
		// The folder name contains a space, so signing runs on a path containing one.
		File dir = tmp.newFolder("my apps");
		File apk = new File(dir, "base.apk");
		Files.copy(Paths.get(getClass().getResource("/base.apk").toURI()), apk.toPath());
		DealAPK.doAction(apk.getPath(), new HashMap());
		// Signing replaces base-unsigned.apk with base-signed.apk, as the next two assertions
		// check.
		DoSign.sign(DealAPK.getUnSignedAPKPath());
		File signed = new File(dir, "base-signed.apk");
		assertTrue(signed.exists());
		assertFalse(new File(dir, "base-unsigned.apk").exists());
		assertEquals(0, new ProcessBuilder("apksigner", "verify", signed.getPath()).inheritIO().start().waitFor());
		assertTrue(log().contains("签名成功！！！"));
	}

	@Test
	public void resignFromJarFindsBundledKey() throws Exception {
		// With a null parent, the class loader resolves the classes and key.keystore only from
		// this jar, not from the test classpath.
		File jar = tmp.newFile("repackage.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			for (String name : new String[] { "com/cybenor/tools/repackage/DoSign.class",
					"com/cybenor/tools/repackage/DealAPK.class", "key.keystore" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(getClass().getResourceAsStream("/" + name).readAllBytes());
			}
		}
		File apk = new File(tmp.getRoot(), "base-unsigned.apk");
		Files.copy(getClass().getResourceAsStream("/base.apk"), apk.toPath());
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			// Reflection is needed because the class loaded here is distinct from the DoSign the
			// test imports.
			loader.loadClass(DoSign.class.getName()).getMethod("sign", String.class).invoke(null, apk.getPath());
		}
		String signed = new File(tmp.getRoot(), "base-signed.apk").getPath();
		assertEquals(0, new ProcessBuilder("apksigner", "verify", signed).inheritIO().start().waitFor());
	}

	@Test
	public void failedSigningKeepsNameAndSaysSo() throws Exception {
		File notApk = tmp.newFile("bad-unsigned.apk");
		Files.write(notApk.toPath(), "not a zip".getBytes());
		// Garbage input must leave the file under its -unsigned name and produce no signed file.
		DoSign.sign(notApk.getPath());
		assertTrue(notApk.exists());
		assertFalse(new File(tmp.getRoot(), "bad-signed.apk").exists());
		assertTrue(log().contains("签名失败！！！"));
	}
}
