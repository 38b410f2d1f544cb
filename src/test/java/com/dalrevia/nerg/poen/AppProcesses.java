package com.dalrevia.nerg.poen;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Real short-lived processes under a chosen uid and name, as an app's process runs; needs root. */
class AppProcesses {

	static final int APP_UID = 10123;

	private final List<Process> started = new ArrayList<Process>();

	void start(String name, int uid) throws Exception {
		Process process = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
				"bash", "-c", "exec -a " + name + " sleep 30").start();
		started.add(process);
		Path cmdline = Paths.get("/proc", String.valueOf(process.pid()), "cmdline");
		for (int i = 0; i < 500; i++) {
			if (new String(Files.readAllBytes(cmdline), StandardCharsets.UTF_8).startsWith(name + "\0")) {
				return;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException(name + " did not start");
	}

	void stopAll() throws InterruptedException {
		for (Process process : started) {
			process.destroyForcibly().waitFor();
		}
	}

	/** The package a device knows for a running app; without FLAG_INSTALLED, lookups don't find it. */
	static PackageInfo packageInfo(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		return info;
	}
}
