package com.lanbera.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program with arguments and waits for it; its output is passed on to Log.debug.
 */
public class ExternalProcess {
    private List<String> _command = new ArrayList<String>();

    public ExternalProcess(String program) {
        _command.add(program);
    }

    public void addArg(String arg) {
        _command.add(arg);
    }

    /**
     * The command line, program first, for messages.
     */
    public String getCommandLine() {
        return Utils.listToString(_command, " ");
    }

    /**
     * True when the program started and exited with code 0.
     */
    public boolean run() {
        int exitCode;
        try {
            // Merging stderr into stdout lets one loop drain all output. The child could block on
            // a full pipe if a stream were left unread.
            Process p = new ProcessBuilder(_command).redirectErrorStream(true).start();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    Log.debug(line);
                }
            }
            // Waits only after the output has reached its end, which means the child has closed
            // it.
            exitCode = p.waitFor();
        } catch (Exception e) {
            // Any failure here, including an interrupted wait or a read error, counts as a failed
            // run.
            Log.error("Failed to start " + getCommandLine() + ": " + e);
            return false;
        }
        return exitCode == 0;
    }
}
