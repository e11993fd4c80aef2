/*
 * Checks that IdGenerator turns types 1 to 4 plus an id into a task number made of a prefix and
 * eight zero-padded digits, and back again, and that an unknown type gives id 0. It also checks
 * that Code.valueOf and ModeEnum.valueOf fall back to ERROR and DEVELOP for unknown numbers.
 */
package com.dortanix.jweb.utils;

import static org.junit.Assert.assertEquals;

import com.dortanix.jweb.enums.Code;
import com.dortanix.jweb.enums.ModeEnum;

import org.junit.Test;

public class IdGeneratorTest {

    @Test
    public void roundTripsTaskNumbers() {
        String[] prefixes = {"TG", "FL", "TGT", "FLT"};
        for (int type = 1; type <= 4; type++) {
            String taskNo = IdGenerator.generateTaskNo(type, 42);
            // For example, type 3 with id 42 gives "TGT00000042".
            assertEquals(prefixes[type - 1] + "00000042", taskNo);
            assertEquals(42, IdGenerator.generateId(type, taskNo));
        }
        assertEquals(0, IdGenerator.generateId(5, "TG00000042"));
    }

    @Test
    public void enumsFallBackForUnknownValues() {
        assertEquals(Code.ERROR_PERMIT, Code.valueOf(7));
        assertEquals(Code.ERROR, Code.valueOf(999));
        assertEquals(ModeEnum.RELEASE, ModeEnum.valueOf(3));
        assertEquals(ModeEnum.DEVELOP, ModeEnum.valueOf(9));
    }
}
