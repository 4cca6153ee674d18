package com.lanbera.util.windows;

import com.lanbera.util.ExternalProcess;
import com.lanbera.util.Log;

public class Reg {
	public static Boolean regsvr(String fullDllPath) {
		ExternalProcess p = new ExternalProcess("regsvr32"); //$NON-NLS-1$
		// /s runs silently so no dialog blocks the call.
		p.addArg("/s"); //$NON-NLS-1$
		p.addArg(fullDllPath);
		if (!p.run()) {
			Log.error("Failed to run process: " + p.getCommandLine());
			return false;
		}
		return true;
	}
	
	public static Boolean unregsvr(String fullDllPath) {
		ExternalProcess p = new ExternalProcess("regsvr32"); //$NON-NLS-1$
		// Unregisters the DLL; /s runs silently so no dialog blocks the call, as in regsvr.
		p.addArg("/s"); //$NON-NLS-1$
		p.addArg("/u"); //$NON-NLS-1$
		p.addArg(fullDllPath);
		if (!p.run()) {
			Log.error("Failed to run process: " + p.getCommandLine());
			return false;
		}
		return true;
	}	
}
