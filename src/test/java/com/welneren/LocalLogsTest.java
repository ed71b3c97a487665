/*
 * Runs the visit, business and file writers against a local folder and reads each day file back as
 * CRLF-separated JSON lines parsed with fastjson. Every test starts from an empty folder, because
 * clean deletes it first and a missing file reads as no records. Shared helpers build one JSON
 * POST and a response copier holding {"ok":true}, so the expected query, status and body values
 * below can be traced back to them. Two tests write from two threads at once and count distinct
 * lines, which fails if a line is lost or two lines merge.
 */
package com.welneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welneren.util.ResponseWrapper;
import com.welneren.util.response.HttpServletResponseCopier;
import com.welneren.util.test.FilesLogUtils;
import com.welneren.util.writeFiles.AychWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Local log writing, through the settings of src/test/resources/logConfig.properties.
 */
public class LocalLogsTest {

	/**
	 * Records are expected under this folder, so it has to match the log folder of the test
	 * configuration.
	 */
	static final String LOGS = "target/test-logs";

	/**
	 * Computed once when the class loads, in the same yyyy-MM-dd form that the day file names use.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void clean() throws IOException {
		delete(new File(LOGS));
	}

	/**
	 * Deletes depth first, because File.delete leaves in place a folder that still has entries. A
	 * missing path lists null, and its delete just returns false.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The records of today's file N in folder. */
	static List<JSONObject> records(String folder, int index) throws IOException {
		// Day files are named TODAY.N.log with N counted from 0, so index 0 is the first file of
		// the day.
		File file = new File(folder, TODAY + "." + index + ".log");
		List<JSONObject> records = new ArrayList<JSONObject>();
		if (file.exists()) {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// split drops the trailing empty piece after the last CRLF, and the check below skips
			// any other empty line.
			for (String line : text.split("\r\n")) {
				if (!line.isEmpty()) {
					records.add(JSON.parseObject(line));
				}
			}
		}
		return records;
	}

	static JSONObject onlyRecord(String folder) throws IOException {
		List<JSONObject> records = records(folder, 0);
		// Fails unless file 0 holds exactly one record, which also catches a test that writes
		// twice.
		assertEquals(1, records.size());
		return records.get(0);
	}

	/** Runs write on this thread and on one more at once. */
	static void inTwoThreads(Runnable write) throws InterruptedException {
		Thread other = new Thread(write);
		other.start();
		// The current thread writes while the other one runs, and join waits for it so the file is
		// complete before the assertions.
		write.run();
		other.join();
	}

	/** How many different lines text holds. */
	static int distinctLines(String text) {
		// Counts unique lines, so two writes of the same line count once; for example one, CRLF,
		// two, CRLF gives 2.
		return new HashSet<String>(Arrays.asList(text.split("\r\n"))).size();
	}

	static MockHttpServletRequest jsonRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/orders");
		request.setQueryString("a=1");
		request.setContentType("application/json");
		// Later assertions expect this query and this body joined into uriQuery as a=1{"id":7}.
		request.setContent("{\"id\":7}".getBytes(StandardCharsets.UTF_8));
		return request;
	}

	static HttpServletResponseCopier copier(int status) throws IOException {
		HttpServletResponseCopier copier = new HttpServletResponseCopier(new MockHttpServletResponse());
		copier.setStatus(status);
		// Written through the copier's stream, so the bytes reach both the mock response and the
		// kept copy.
		copier.getOutputStream().write("{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
		return copier;
	}

	@Test
	public void businessRecordIsWrittenOnceAndSkippedForExcludedUrls() throws IOException {
		BusinessLogs.writeOneRecord(new MockHttpServletRequest("GET", "/house/search"), new MockHttpServletResponse(),
				"search", "New house search", "house", "tom", "2018-08-08 10:10:10:1", "3 rows", "q=1", "ok");
		JSONObject record = onlyRecord(LOGS);
		assertEquals("biz", record.getString("logType"));
		assertEquals("New house search", record.getString("functionName"));
		assertEquals("A07", record.getString("appCode"));

		// A .css path is skipped, so the record count stays at one.
		BusinessLogs.writeOneRecord(new MockHttpServletRequest("GET", "/site.css"), new MockHttpServletResponse(),
				"a", "f", "m", "tom", "t", "r", "s", "x");
		assertEquals(1, records(LOGS, 0).size());
	}

	@Test
	public void plainVisitRecordJoinsQueryPrefixBodyAndSessionUser() throws IOException {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/user/list");
		request.setQueryString("a=1");
		request.setContent("raw".getBytes(StandardCharsets.UTF_8));
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("UserName", "alice");
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Set to 500, yet the record is expected to show 200 and an empty responseBody; only the
		// copier cases below carry the set status into the record.
		response.setStatus(500);

		VisitLogs.writeOneRecord(request, response, "");
		JSONObject record = onlyRecord(LOGS);
		assertEquals("visit", record.getString("logType"));
		assertEquals(200, record.getIntValue("status"));
		assertEquals("", record.getString("responseBody"));
		assertEquals("alice", record.getString("userName"));
		// Traced: query a=1, then &FromLogParameter= with the path part user/list after /app/,
		// then the body raw.
		assertEquals("a=1&FromLogParameter=user/listraw", record.getString("uriQuery"));
	}

	@Test
	public void visitRecordRules() throws IOException {
		// no session, no query: the prefix alone; form posts add their parameters as JSON
		MockHttpServletRequest form = new MockHttpServletRequest("POST", "/app/save");
		form.setContentType("application/x-www-form-urlencoded");
		form.addParameter("name", "x");
		// The value unknown is passed over, so the next header supplies headHost.
		form.addHeader("x-forwarded-for", "unknown");
		form.addHeader("WL-Proxy-Client-IP", "client.example");
		VisitLogs.writeOneRecord(form, new MockHttpServletResponse(), "");
		// a given userName wins over the session; headHost falls back to the remote address
		MockHttpServletRequest other = new MockHttpServletRequest("GET", "/other");
		other.getSession().setAttribute("UserName", "alice");
		// An empty header is passed over as well, which leaves the remote address.
		other.addHeader("Proxy-Client-IP", "");
		VisitLogs.writeOneRecord(other, new MockHttpServletResponse(), "bob");

		List<JSONObject> records = records(LOGS, 0);
		assertEquals("?FromLogParameter=save{\"name\":[\"x\"]}", records.get(0).getString("uriQuery"));
		assertEquals("client.example", records.get(0).getString("headHost"));
		assertEquals("", records.get(0).getString("userName"));
		assertEquals("", records.get(1).getString("uriQuery"));
		assertEquals("127.0.0.1", records.get(1).getString("headHost"));
		assertEquals("bob", records.get(1).getString("userName"));
	}

	@Test
	public void copierRecordLogsJsonResponseBodyOnlyForJsonRequests() throws IOException {
		VisitLogs.writeOneRecord(jsonRequest(), copier(404), "u");
		MockHttpServletRequest plain = new MockHttpServletRequest("GET", "/page");
		VisitLogs.writeOneRecord(plain, copier(200), "u");

		List<JSONObject> records = records(LOGS, 0);
		assertEquals("{\"ok\":true}", records.get(0).getString("responseBody"));
		assertEquals(404, records.get(0).getIntValue("status"));
		// No FromLogParameter part appears here, unlike for the /app paths above.
		assertEquals("a=1{\"id\":7}", records.get(0).getString("uriQuery"));
		// A plain GET is not a JSON request, so even a copier leaves responseBody empty.
		assertEquals("", records.get(1).getString("responseBody"));
	}

	@Test
	public void datedFolderRecords() throws IOException {
		// Both calls below write into a dated subfolder of the form LOGS/yyyy/MM/dd, not into LOGS
		// itself.
		String dated = LOGS + "/" + TODAY.replace('-', '/');
		VisitLogs.writeOneRecordTOTxCloud(jsonRequest(), copier(404), "u");
		VisitLogs.writeOneRecord(jsonRequest(), copier(404), "u", "not used");

		List<JSONObject> records = records(dated, 0);
		assertEquals(2, records.size());
		assertEquals(404, records.get(0).getIntValue("status"));
		assertEquals(404, records.get(1).getIntValue("status"));
		assertEquals("{\"ok\":true}", records.get(1).getString("responseBody"));
		assertFalse(new File(LOGS, TODAY + ".0.log").exists());
	}

	@Test
	public void callerFieldsRecord() throws IOException {
		// Status, body, message, elapsed time and exception all come from the arguments here, as
		// the assertions below map them.
		VisitLogs.writeOneRecord(jsonRequest(), new ResponseWrapper(new MockHttpServletResponse()), 503, "u",
				"down", "failed", "12", "java.io.IOException");
		JSONObject record = onlyRecord(LOGS);
		assertEquals(503, record.getIntValue("status"));
		assertEquals("down", record.getString("responseBody"));
		assertEquals("failed", record.getString("message"));
		assertEquals("12", record.getString("elapsedTime"));
		assertEquals("java.io.IOException", record.getString("exception"));
	}

	@Test
	public void filterLogsEachRequestWithItsBody() throws Exception {
		HttpServlet servlet = new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Reading the body here works only because the filter's wrapper replays the bytes
				// it already took from the request.
				String body = req.getReader().readLine();
				resp.setContentType("application/json;charset=UTF-8");
				// Written through the writer, which holds the text until the filter's flushBuffer,
				// so both the response and the record see it.
				resp.getWriter().write("{\"echo\":" + body + "}");
			}
		};
		MockHttpServletRequest request = jsonRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		new GetLogs().doFilter(request, response, new MockFilterChain(servlet));
		MockHttpServletRequest css = new MockHttpServletRequest("GET", "/site.css");
		// The .css request also goes through the filter, yet onlyRecord below finds just one
		// record.
		new GetLogs().doFilter(css, new MockHttpServletResponse(), new MockFilterChain(servlet));

		assertEquals("{\"echo\":{\"id\":7}}", response.getContentAsString());
		JSONObject record = onlyRecord(LOGS);
		assertEquals("{\"echo\":{\"id\":7}}", record.getString("responseBody"));
		assertEquals("a=1{\"id\":7}", record.getString("uriQuery"));
		// Logging must not create a session on a request that had none.
		assertNull(request.getSession(false));
	}

	@Test
	public void localWriterAppendsThenRollsOverSize() throws Exception {
		FilesLogUtils.getIn().writeString2File("one\r\n", LOGS, 1);
		FilesLogUtils.getIn().writeString2File("two\r\n", LOGS, 1);
		File first = new File(LOGS, TODAY + ".0.log");
		assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));

		RandomAccessFile full = new RandomAccessFile(first, "rw");
		// Grows file 0 to 1048577 bytes, just past 1 MiB, without writing text, so the next write
		// has to start file 1.
		full.setLength(1024 * 1024 + 1);
		full.close();
		FilesLogUtils.getIn().writeString2File("three\r\n", LOGS, 1);
		FilesLogUtils.getIn().writeString2File("four\r\n", LOGS, 1);
		assertEquals("three\r\nfour\r\n",
				new String(Files.readAllBytes(new File(LOGS, TODAY + ".1.log").toPath()), StandardCharsets.UTF_8));
		// File 0 keeps its padded size, which shows nothing more was appended to it.
		assertEquals(1024 * 1024 + 1, first.length());
	}

	@Test
	public void localWriterKeepsEachLineOfTwoThreads() throws Exception {
		inTwoThreads(() -> {
			for (int i = 0; i < 200; i++) {
				// Each line carries its thread name, so all 400 lines differ when none is lost or
				// merged.
				FilesLogUtils.getIn().writeString2File(Thread.currentThread().getName() + " " + i + "\r\n", LOGS, 1);
			}
		});
		File file = new File(LOGS, TODAY + ".0.log");
		assertEquals(400, distinctLines(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
	}

	@Test
	public void threadWriterAppends() throws Exception {
		new File(LOGS).mkdirs();
		File file = new File(LOGS, "thread.log");
		AychWriter writer = new AychWriter("first ", file.getPath());
		// Calling join before the next writer starts fixes the order, so the file must read first,
		// then second, appended.
		writer.start();
		writer.join();
		writer = new AychWriter("second", file.getPath());
		writer.start();
		writer.join();
		assertEquals("first second", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void demosPrint() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures printed output; the finally block restores System.out even if a demo throws.
		System.setOut(new PrintStream(printed, true));
		try {
			VisitLogs.main(new String[0]);
			com.welneren.util.test.FilesLogUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals("1", lines[0]);
		assertEquals("E:\\java/logs/" + TODAY + ".0.log", lines[1]);
	}
}
