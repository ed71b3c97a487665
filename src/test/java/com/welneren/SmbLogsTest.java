/*
 * Writes logs through SmbFilesLogUtils to share URLs and reads them back over SMB with the Config
 * account. The same share files are also reachable locally under target/fileserver, which lets
 * tests delete folders and pad files directly. The rollover tests pad file 0 past 10 MB and expect
 * the next write to open file 1. The last test checks that a visit record written locally shows up
 * on the share.
 */
package com.welneren;

import static org.junit.Assert.assertEquals;

import com.welneren.util.Config;
import com.welneren.util.response.HttpServletResponseCopier;
import com.welneren.util.test.SmbFilesLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Log writing on the share, against the Samba server of stubs/fileserver.sh (fileserver.example = 127.0.0.1).
 */
public class SmbLogsTest {

	static final String SHARES = "target/fileserver/";

	static final String DAY = LocalLogsTest.TODAY.replace('-', '/') + "/";

	/** The text of a share file, read through the share; "" when it is missing. */
	static String read(String url) throws IOException {
		SmbFile file = new SmbFile(url, Config.createNtlmPasswordAuthentication());
		if (!file.exists()) {
			// A missing file reads as empty text, so an assertion reports the difference instead
			// of raising an error.
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new SmbFileInputStream(file);
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** Makes the share folder's today file 0 over 10 MB. */
	static void fill(String folder) throws IOException {
		new File(SHARES + folder).mkdirs();
		RandomAccessFile file = new RandomAccessFile(SHARES + folder + LocalLogsTest.TODAY + ".0.log", "rw");
		// Pads the file to 10485761 bytes, one past 10 MiB, without writing any text.
		file.setLength(10 * 1024 * 1024 + 1);
		file.close();
	}

	void writesThenRolls(String folder, String format) throws IOException {
		// Starts from an empty folder so that file 0 holds only the line written next.
		LocalLogsTest.delete(new File(SHARES + folder));
		String url = "smb://fileserver.example/" + folder + LocalLogsTest.TODAY;
		// A null format selects the one-argument call with its default layout.
		if (format == null) {
			SmbFilesLogUtils.getIn().writeString2File("one\r\n");
		} else {
			SmbFilesLogUtils.getIn().writeString2File("one\r\n", format);
		}
		assertEquals("one\r\n", read(url + ".0.log"));

		fill(folder);
		if (format == null) {
			SmbFilesLogUtils.getIn().writeString2File("two\r\n");
		} else {
			SmbFilesLogUtils.getIn().writeString2File("two\r\n", format);
		}
		assertEquals("two\r\n", read(url + ".1.log"));
	}

	@Test
	public void defaultLayoutWritesThenRolls() throws IOException {
		writesThenRolls("logshare/A07/51/" + DAY, null);
	}

	@Test
	public void ownLayoutWritesThenRolls() throws IOException {
		// The placeholders are filled as year, month, day, full date and file number, which is why
		// the expected URL is own/yyyy/MM/dd/ followed by the date and .0.log.
		writesThenRolls("logshare/own/" + DAY, "fileserver.example/logshare/own/%s/%s/%s/%s.%d.log");
	}

	@Test
	public void shareWriterKeepsEachLineOfTwoThreads() throws Exception {
		String folder = "logshare/both/" + DAY;
		LocalLogsTest.delete(new File(SHARES + folder));
		LocalLogsTest.inTwoThreads(() -> {
			for (int i = 0; i < 40; i++) {
				SmbFilesLogUtils.getIn().writeString2File(Thread.currentThread().getName() + " " + i + "\r\n",
						"fileserver.example/logshare/both/%s/%s/%s/%s.%d.log");
			}
		});
		String url = "smb://fileserver.example/" + folder + LocalLogsTest.TODAY + ".0.log";
		// Forty lines per thread, each with its thread name, make 80 distinct lines when none is
		// lost or merged.
		assertEquals(80, LocalLogsTest.distinctLines(read(url)));
	}

	@Test
	public void textIsAppendedToShareFile() throws IOException {
		// Removing the file first makes its text depend only on the two calls below.
		new File(SHARES + "rzptnas/A07/16/2019-09-16.log").delete();
		new logTestNew().testMethod();
		new logTestNew().testMethod();
		assertEquals("dsfsdfdsfdsfdsfdsfsdfdsfdsfdsf", read("smb://fileserver.example/rzptnas/A07/16/2019-09-16.log"));
	}

	@Test
	public void visitRecordIsCopiedToNas() throws Exception {
		LocalLogsTest.delete(new File(LocalLogsTest.LOGS));
		LocalLogsTest.delete(new File(SHARES + "logshare/nas"));
		HttpServletResponseCopier copier = new HttpServletResponseCopier(new MockHttpServletResponse());
		copier.setStatus(201);
		VisitLogs.writeOneRecordToNas(new MockHttpServletRequest("GET", "/nas"), copier, "u");

		assertEquals(201, LocalLogsTest.onlyRecord(LocalLogsTest.LOGS).getIntValue("status"));
		String name = LocalLogsTest.TODAY + ".0.log";
		String local = new String(Files.readAllBytes(new File(LocalLogsTest.LOGS, name).toPath()), "UTF-8");
		String copy = "";
		// The share copy may arrive later than the local write, so this polls up to 100 times at
		// 100 ms, about ten seconds, until the share file equals the local one.
		for (int i = 0; i < 100 && !copy.equals(local); i++) {
			Thread.sleep(100);
			copy = read("smb://fileserver.example/logshare/nas/" + name);
		}
		assertEquals(local, copy);
	}
}
