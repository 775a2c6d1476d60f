/*
 * Opens the field-type picker with or without a starting bpfieldtype and checks what it returns
 * under bpfieldtype when closed. OK returns the radio group's current choice and closes the form.
 * Cancel returns the type the form was opened with, even after the choice has changed.
 */
package kd.epm.eb.formplugin.qinganalysis;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class QingAnalysisFieldTypePluginTest extends PluginTestCase {
    /**
     * The form key and plugin class are shared by every run, and the tests append the bpfieldtype
     * parameter to it.
     */
    private static final String OPEN = "open eb_qingfieldtype kd.epm.eb.formplugin.qinganalysis.QingAnalysisFieldTypePlugin";

    @Test
    public void okReturnsTheChosenType() {
        List<String> out = run(OPEN + " bpfieldtype=2", "show radiogroupfield", "set radiogroupfield \"3\"", "click btn_ok");
        // The radio group starts at the opening value 2 before it is set to 3.
        assertShown(out, "radiogroupfield = 2");
        assertShown(out, "return data: {bpfieldtype=3}");
        assertShown(out, "close: eb_qingfieldtype");
    }

    @Test
    public void cancelReturnsTheOpeningTypeOrTheDefault() {
        // The choice is changed to 3, yet cancel still hands back the opening 2.
        assertShown(run(OPEN + " bpfieldtype=2", "set radiogroupfield \"3\"", "click btn_cancel"), "return data: {bpfieldtype=2}");
        // With no bpfieldtype given, the radio group starts at 1.
        assertShown(run(OPEN, "show radiogroupfield"), "radiogroupfield = 1");
    }
}
