/*
 * Stand-in for the publisher's file server (files.example): serves the files of a folder given by
 * the system property stub.files (default target/server/files), which a test or run fills itself.
 *
 *   GET  /files/<name>   -> the file's bytes, with Last-Modified and Content-Length (404 when missing)
 *   HEAD /files/<name>   -> the same headers without the body (DlcUtil asks for the update time this way)
 * <name> may hold sub folders; a name leaving the folder is refused (403). No admin paths.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class FileService {

	public static void register(HttpsServer server) {
		server.createContext("/files/", FileService::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("HEAD")) {
				StubServer.send(ex, 405, "GET or HEAD only");
				return;
			}
			File folder = new File(System.getProperty("stub.files", "target/server/files")).getCanonicalFile();
			String name = ex.getRequestURI().getPath().substring("/files/".length());
			File file = new File(folder, name).getCanonicalFile();
			if (!file.getPath().startsWith(folder.getPath() + File.separator)) {
				StubServer.send(ex, 403, "outside the files folder");
				return;
			}
			if (!file.isFile()) {
				StubServer.send(ex, 404, "no such file");
				return;
			}
			String type = name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
			ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
					.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
			if (method.equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
				StubServer.sendBytes(ex, 200, type, new byte[0]);
			} else {
				StubServer.sendBytes(ex, 200, type, Files.readAllBytes(file.toPath()));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, String.valueOf(e));
		}
	}
}
