package com.lanbera.util.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbera.util.ProcWrapper;
import java.lang.reflect.Method;
import org.junit.Test;

public class ProcMgrTest {
    private static ProcWrapper parse(String line) throws Exception {
        Method m = ProcMgr.class.getDeclaredMethod("parseLine", String.class);
        m.setAccessible(true);
        return (ProcWrapper) m.invoke(null, line);
    }

    @Test
    public void tasklistCsvLines() throws Exception {
        ProcWrapper five = parse("\"sleep\",\"4242\",\"Console\",\"1\",\"980 K\"");
        assertEquals("sleep", five.getName());
        assertEquals(4242, five.getPid());
        ProcWrapper six = parse("\"java.exe\",\"77\",\"Console\",\"1\",\"123,456 K\"");
        assertEquals("java.exe", six.getName());
        assertEquals(77, six.getPid());
        assertNull(parse("\"x.exe\",\"abc\",\"Console\",\"1\",\"1 K\""));
        assertNull(parse("\"a,b,c.exe\",\"5\",\"Console\",\"1\",\"1,000 K\""));
    }
}
