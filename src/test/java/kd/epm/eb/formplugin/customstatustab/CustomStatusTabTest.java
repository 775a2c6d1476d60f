/*
 * Checks that CustomStatusTabAp finds a tab by id, and that FrontMethodEnum and CustomEventEnum
 * find a constant by name, each returning null when nothing matches.
 */
package kd.epm.eb.formplugin.customstatustab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CustomStatusTabTest {

    @Test
    public void findsTabsAndFrontNamesOrNothing() {
        CustomStatusTabAp ap = new CustomStatusTabAp(Arrays.asList(new CustomStatusTab("t1", "预算", false),
            new CustomStatusTab("t2", "调整", true)), false);
        assertEquals("调整", ap.getStatusTabByTabId("t2").getTabName());
        assertNull(ap.getStatusTabByTabId("t3"));
        // An Ap built with no tabs finds nothing.
        assertNull(new CustomStatusTabAp().getStatusTabByTabId("t1"));
        assertEquals(FrontMethodEnum.FOCUS_STATUS_TAB, FrontMethodEnum.getEnumByName("focusStatusTab"));
        assertEquals(CustomEventEnum.STATUS_TAB_CLOSE_CLICK, CustomEventEnum.getEnumByName("statusTabCloseClick"));
        // A name that matches no constant gives null.
        assertNull(CustomEventEnum.getEnumByName("closeClick"));
    }
}
