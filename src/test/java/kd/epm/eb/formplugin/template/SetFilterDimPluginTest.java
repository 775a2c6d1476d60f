/*
 * Checks that the filter dimension dialog ticks the rows whose numbers appear in filterDims and
 * that ok returns the numbers of the ticked rows.
 */
package kd.epm.eb.formplugin.template;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class SetFilterDimPluginTest extends PluginTestCase {

    @Test
    public void chosenDimsAreTickedAndOkReturnsTheTickedOnes() {
        List<String> out = run("open eb_setfilterdim kd.epm.eb.formplugin.template.SetFilterDimPlugin"
                + " dimMaps=[{\"number\":\"Entity\",\"name\":\"组织\"},{\"number\":\"Account\",\"name\":\"科目\"}] filterDims=[\"Account\"]",
            "show entryentity", "click btnok");
        // Account is at index 1 of dimMaps, so row 1 starts ticked while focus stays on row 0.
        assertShown(out, "grid entryentity: selected rows [1], focus 0");
        assertShown(out, "entryentity[0] number=Entity name=组织");
        assertShown(out, "return data: [\"Account\"]");
    }
}
