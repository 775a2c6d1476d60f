/*
 * Checks that OutputTypeEnum.values(int) finds a type by its numeric code: 5 gives PARTIAL_SYNC
 * with its partial and main-sub-model flags set, and an unknown code such as 7 throws
 * KDBizException.
 */
package kd.epm.eb.formplugin.dataModelTrans.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.exception.KDBizException;

public class OutputTypeEnumTest {

    @Test
    public void findsTheTypeByCode() {
        OutputTypeEnum type = OutputTypeEnum.values(5);
        assertEquals(OutputTypeEnum.PARTIAL_SYNC, type);
        assertTrue(type.isPartial() && type.isMainSubModel() && !type.isSpecialFilter());
    }

    @Test(expected = KDBizException.class)
    public void unknownCodeIsAnError() {
        OutputTypeEnum.values(7);
    }
}
