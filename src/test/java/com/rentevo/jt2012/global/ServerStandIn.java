package com.rentevo.jt2012.global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the publisher-server stand-in (stubs/server, built into target/server) in its own process,
 * once per test JVM, and stops it when the JVM ends. Admin calls set its state.
 */
public final class ServerStandIn {

	private static Process process;

	private ServerStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (process != null && process.isAlive())
			return;
		File dir = new File("target/server");
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", new File(dir, "classes").getPath(),
				"-Dstub.keystore=" + new File(dir, "server.jks").getPath(),
				"-Dstub.files=" + new File(dir, "files").getPath(), "StubServer");
		// Merging stderr into stdout puts all server output in the single log file named in the
		// start error.
		builder.redirectErrorStream(true);
		builder.redirectOutput(new File(dir, "server.log"));
		process = builder.start();
		// The hook destroys the process at JVM exit even if stop is never called.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			try (Socket socket = new Socket()) {
				// Each connect attempt waits at most 500 ms; failures retry every 100 ms until 20
				// seconds have passed or the process has died, then throw with the log path.
				socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
				return;
			} catch (Exception e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline)
					throw new IllegalStateException("server stand-in did not start; see target/server/server.log", e);
				Thread.sleep(100);
			}
		}
	}

	public static synchronized void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			// waitFor blocks until the process has ended, so a following start does not race the
			// old one for the port.
			process.waitFor();
			process = null;
		}
	}

	/** POSTs body to an admin (or any) path of the stand-in and returns the answer text. */
	public static String post(String url, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		// Replies with codes of 400 and above carry their body on the error stream; a null stream
		// gives an empty string.
		try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null)
				in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}
}
