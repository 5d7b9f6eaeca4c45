package com.atomikos.j2ee.admin.it;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ResourceBundle;

/**
 * The console in Tomcat 5.0.28, started as the README says (bin/console start, after the
 * build), on a base of its own under target/it, with one session of a user's browser.
 */
public class RunningConsole {

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.atomikos.j2ee.admin.Messages");

	public final File base;
	public final int port;
	private Process process;
	private String sessionId;

	public RunningConsole(String name) throws IOException {
		base = new File("target/it/" + name).getAbsoluteFile();
		delete(base);
		new File(base, "conf").mkdirs();
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
	}

	/** The message of an error code, as the pages show it. */
	public static String message(String code) {
		return MESSAGES.getString(code);
	}

	/** Lays out conf/server.xml: the README's example with more global resources and contexts. */
	public void writeServerXml(String resources, String contexts) throws IOException {
		String xml = read(new File("src/main/tomcat/conf/server.xml"))
				.replace("@PORT@", "" + port).replace("@SHUTDOWN_PORT@", "" + (port + 1))
				.replace("</GlobalNamingResources>", resources + "</GlobalNamingResources>")
				.replace("autoDeploy=\"false\"/>", "autoDeploy=\"false\">" + contexts + "</Host>");
		write(new File(base, "conf/server.xml"), xml);
	}

	public void start() throws Exception {
		ProcessBuilder pb = new ProcessBuilder("bash", "bin/console", "start");
		pb.environment().put("CONSOLE_BASE", base.getPath());
		pb.environment().put("CONSOLE_PORT", "" + port);
		pb.environment().put("CONSOLE_BUILD", "no");
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(base, "console.log")));
		process = pb.start();
		for (int i = 0; i < 240; i++) {
			if (!process.isAlive()) throw new IllegalStateException("Tomcat stopped; see " + base + "/console.log");
			try {
				if (connect("index.jsp", null).getResponseCode() == 200) return;
			} catch (IOException notYet) {
			}
			Thread.sleep(250);
		}
		throw new IllegalStateException("Tomcat did not answer; see " + base + "/console.log");
	}

	public void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	public String sessionId() {
		return sessionId;
	}

	/** GETs a page of the console, which must answer without an error page. */
	public String get(String page) throws IOException {
		return answer(connect(page, null), false);
	}

	/** GETs a page of the console, which must answer with the error page. */
	public String getError(String page) throws IOException {
		return answer(connect(page, null), true);
	}

	/** POSTs a form, given as name=value&..., with names and values URL-encoded. */
	public String post(String page, String form) throws IOException {
		return answer(connect(page, form), false);
	}

	private HttpURLConnection connect(String page, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/console/" + page).openConnection();
		if (sessionId != null) c.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		return c;
	}

	private String answer(HttpURLConnection c, boolean error) throws IOException {
		int status = c.getResponseCode();
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) sessionId = cookie.substring(11, cookie.indexOf(';'));
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) bytes.write(buffer, 0, n);
		in.close();
		// white space folded, so that a table row reads as one line
		String page = bytes.toString("UTF-8").replaceAll("\\s+", " ");
		assertEquals(page, 200, status);
		assertEquals(page, error, page.contains("<title>Error</title>"));
		return page;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
		file.delete();
	}
}
