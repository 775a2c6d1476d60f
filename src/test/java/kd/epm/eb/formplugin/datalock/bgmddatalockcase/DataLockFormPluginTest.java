/*
 * Runs the data-lock report form's search on the filter panel and expects the filter to stay
 * expanded, the tree entry grid to be disabled and a row at index 1 to be shown.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class DataLockFormPluginTest extends PluginTestCase {
    @Test
    public void searchOpensTheFilterAndShowsTwoLockedRows() {
        List<String> out = run("open bgmd_datalockreport kd.epm.eb.formplugin.datalock.bgmddatalockcase.DataLockFormPlugin",
            "search reportfilterap", "show treeentryentity");
        assertShown(out, "reportfilterap collapse false");
        assertShown(out, "enable false: treeentryentity");
        assertShown(out, "treeentryentity[1] ");
    }
}
