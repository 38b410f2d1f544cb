package com.dalrevia.nerg.poen;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The running app processes, read from /proc: each process under an app uid that has a command
 * line, named by that command line.
 */
public class ProcessManager {

	public static List<Process> getRunningAppProcesses() {
		List<Process> processes = new ArrayList<Process>();
		File[] files = new File("/proc").listFiles();
		if (files == null) {
			return processes;
		}
		for (File file : files) {
			if (!file.getName().matches("\\d+")) {
				continue;
			}
			try {
				int uid = readUid(file);
				if (uid < android.os.Process.FIRST_APPLICATION_UID || uid > android.os.Process.LAST_APPLICATION_UID) {
					continue;
				}
				// The command line's first argument, up to its NUL, is the process name.
				String name = new String(Files.readAllBytes(new File(file, "cmdline").toPath()), StandardCharsets.UTF_8);
				int end = name.indexOf('\0');
				if (end >= 0) {
					name = name.substring(0, end);
				}
				if (name.length() > 0) {
					processes.add(new Process(name));
				}
			} catch (IOException e) {
				// The process ended while it was read.
			}
		}
		return processes;
	}

	/** The real uid, the first number of the status file's Uid: line. */
	private static int readUid(File dir) throws IOException {
		for (String line : Files.readAllLines(new File(dir, "status").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("Uid:")) {
				return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
			}
		}
		throw new IOException("no Uid in " + dir);
	}

	public static class Process {

		public final String name;

		public Process(String name) {
			this.name = name;
		}

		/** An app's extra process is named package:suffix. */
		public String getPackageName() {
			int colon = name.indexOf(':');
			return colon < 0 ? name : name.substring(0, colon);
		}
	}
}
