package com.lanbera.util.windows;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The Windows helpers on the stand-ins in stubs/windows, which pom.xml puts on the test run's PATH. */
public class ProcMgrTest {
    @Test(timeout = 60000) // regsvr32 without /s waits for its message box
    public void findAndKillAProcessRegisterAndUnregisterAFile() throws Exception {
        Process sleep = new ProcessBuilder("sleep", "300").start();
        // The started process must show up with its own pid and the name sleep.
        assertTrue(ProcMgr.listProcess().stream().anyMatch(p -> p.getPid() == sleep.pid() && p.getName().equals("sleep")));
        assertTrue(new ProcMgr().killProcessByPid((int) sleep.pid()));
        assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));

        String pom = new File("pom.xml").getAbsolutePath();
        // The file named by REGSVR32_LIST must list pom.xml's absolute path after regsvr, and no
        // longer list it after unregsvr.
        Path registered = Paths.get(System.getenv("REGSVR32_LIST"));
        assertTrue(Reg.regsvr("pom.xml"));
        assertTrue(Files.readAllLines(registered).contains(pom));
        assertTrue(Reg.unregsvr("pom.xml"));
        assertFalse(Files.readAllLines(registered).contains(pom));
        assertFalse(Reg.regsvr("missing.dll"));
    }
}
