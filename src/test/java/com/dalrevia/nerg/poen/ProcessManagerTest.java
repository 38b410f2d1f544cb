/*
 * Starts real processes, two under APP_UID and one under uid 0, then checks that ProcessManager
 * lists the app-uid ones by command-line name and cuts a package:suffix name at its colon.
 */
package com.dalrevia.nerg.poen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ProcessManagerTest {

	private final AppProcesses processes = new AppProcesses();

	@After
	public void tearDown() throws InterruptedException {
		processes.stopAll();
	}

	@Test
	public void listsTheProcessesUnderAnAppUidOnly() throws Exception {
		processes.start("com.example.notes", AppProcesses.APP_UID);
		processes.start("com.example.music:remote", AppProcesses.APP_UID);
		// Uid 0 lies below the app uid range, so this process must be left out.
		processes.start("com.example.root", 0);

		Map<String, ProcessManager.Process> listed = new HashMap<String, ProcessManager.Process>();
		for (ProcessManager.Process process : ProcessManager.getRunningAppProcesses()) {
			listed.put(process.name, process);
		}

		assertEquals("com.example.notes", listed.get("com.example.notes").getPackageName());
		assertEquals("com.example.music", listed.get("com.example.music:remote").getPackageName());
		assertFalse(listed.containsKey("com.example.root"));
	}
}
