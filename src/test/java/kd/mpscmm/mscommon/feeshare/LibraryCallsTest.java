/*
 * Pins results of the precision enum and of FsLargeTextValue parsing.
 */
package kd.mpscmm.mscommon.feeshare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsLargeTextValue;
import kd.mpscmm.mscommon.feeshare.ext.scmc.enums.PrecisionAccountEnum;

class LibraryCallsTest {

    @Test
    void precisionTypesGiveRoundingModes() {
        // Fixes the numbers getEnumByVal returns for types 1, 2 and 3.
        assertEquals(4, PrecisionAccountEnum.getEnumByVal(1));
        assertEquals(1, PrecisionAccountEnum.getEnumByVal(2));
        assertEquals(0, PrecisionAccountEnum.getEnumByVal(3));
        assertEquals("进位", PrecisionAccountEnum.Floor.getRoundingMode());
        // An unknown value throws a KDBizException whose message carries that value.
        assertEquals("error Enum value : 9", assertThrows(KDBizException.class, () -> PrecisionAccountEnum.getEnumByVal(9)).getMessage());
    }

    @Test
    void largeTextKeysDependOnTheIdSetsOnly() {
        FsLargeTextValue value = FsLargeTextValue.create("{\"id\":[3,1,2],\"entryid\":[5]}");
        // The ids come back sorted whatever their input order.
        assertEquals(Arrays.asList(1L, 2L, 3L), value.getIds());
        // Neither key order nor id order changes the key, but dropping the entryid set does.
        assertEquals(value.getKey(), FsLargeTextValue.create("{\"entryid\":[5],\"id\":[2,3,1]}").getKey());
        assertNotEquals(value.getKey(), FsLargeTextValue.create("{\"id\":[1,2,3]}").getKey());
        // The text null and blank text both parse as empty.
        assertTrue(FsLargeTextValue.create("null").isEmpty());
        assertTrue(FsLargeTextValue.create(" ").isEmpty());
    }
}
