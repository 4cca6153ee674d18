/*
 * Lists running Windows processes by running tasklist in CSV mode and parsing each output line
 * into a ProcWrapper holding pid and name. The existence checks build a fresh list on every call,
 * so results reflect the moment of the call. Kill helpers hand arguments to taskkill through
 * ExternalProcess and report only whether it ran.
 */
package com.lanbera.util.windows;

import com.lanbera.util.ExternalProcess;
import com.lanbera.util.GenericException;
import com.lanbera.util.Log;
import com.lanbera.util.ProcWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProcMgr {
	private static ProcWrapper parseLine(String text) {
		// CSV line from tasklist: name first, pid second; 5 or 6 fields depending on commas in the memory column
		ProcWrapper ret = null;
		// Splits on bare commas, so quotes stay on each field until stripped below, e.g.
		// "\"app.exe\",\"1234\",..." gives fields[1] = "\"1234\"", parsed as 1234.
		String[] fields = text.split(",");
		if (fields.length == 6 || fields.length == 5) {
			String pidText = fields[1];
			int pid = 0;
			pidText = pidText.replace("\"", "");
			try {
				pid = Integer.parseInt(pidText);
			} catch (Exception ex) {
				Log.error("Failed to parse to integer: " + pidText);
				Log.error(text);
				// Returns null, so the caller logs the line and skips it.
				return ret;
			}

			String name = fields[0];
			name = name.replace("\"", "");
			ret = new ProcWrapper(pid, name);
		} else {
			Log.error("Unexpected length: " + fields.length + ", text: " + text);
		}
		return ret;
	}

	private static List<ProcWrapper> doListProcess() throws Exception {
		List<ProcWrapper> list = new ArrayList<ProcWrapper>();
		// /NH drops the header row, so every line read should be a process record.
		String[] cmd = { "cmd", "/c", "tasklist /NH /FO CSV" }; //$NON-NLS-1$ //$NON-NLS-2$
		Process p = Runtime.getRuntime().exec(cmd);
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Reads stdout until end of stream; stderr is not read and the exit code is not checked.
		// The reader is closed and the process destroyed (its streams with it) on either path.
		try {
			while (true) {
				String line = br.readLine();
				if (null == line) {
					break;
				}
				ProcWrapper wrapper = parseLine(line);
				if (wrapper != null) {
					list.add(wrapper);
				} else {
					Log.error("Failed to parse line: " + line);
				}
			}
		} finally {
			br.close();
			p.destroy();
		}
		return list;
	}

	// windows only
	public static List<ProcWrapper> listProcess() {
		List<ProcWrapper> list = null;
		try {
			list = doListProcess();
		} catch (Exception ex) {
			// Because of this wrapping, callers get a non-null list or an exception.
			throw new GenericException("Failed to list process");
		}
		return list;
	}

	public static void dumpProcess() {
		List<ProcWrapper> list = listProcess();
		for (ProcWrapper elem : list) {
			Log.info("Name: " + elem.getName() + ", pid: " + elem.getPid());
		}
	}

	public static Boolean processExists(String name) {
		List<ProcWrapper> list = listProcess();
		for (ProcWrapper elem : list) {
			// Matches the whole image name ignoring case, so "notepad.exe" matches "NOTEPAD.EXE"
			// but "notepad" does not.
			if (elem.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static Boolean processesExist(String[] names) {
		for (String name : names) {
			// Runs one tasklist per name until a match; an empty array gives false.
			if (processExists(name)) {
				return true;
			}
		}
		return false;
	}

	public Boolean killProcessByPid(int pid) {
		ExternalProcess p = new ExternalProcess("taskkill"); //$NON-NLS-1$
		p.addArg("/pid"); //$NON-NLS-1$
		p.addArg("" + pid);
		// /T ends the whole process tree rooted at pid.
		p.addArg("/T"); //$NON-NLS-1$
		if (!p.run()) {
			Log.error("Failed to run process: " + p.getCommandLine());
			return false;
		}
		return true;
	}

	public static Boolean killProcessByName(String name) {
		ExternalProcess p = new ExternalProcess("taskkill"); //$NON-NLS-1$
		p.addArg("/IM"); //$NON-NLS-1$
		p.addArg(name);
		p.addArg("/T"); //$NON-NLS-1$
		// /F forces termination.
		p.addArg("/F"); //$NON-NLS-1$
		if (!p.run()) {
			Log.error("Failed to run process: " + p.getCommandLine());
			return false;
		}
		return true;
	}

	public static Boolean killProcessesByName(String[] names) {
		for (String name : names) {
			// Stops at the first failure, leaving later names untried; an empty array gives true.
			if (!killProcessByName(name)) {
				return false;
			}
		}
		return true;
	}
}
