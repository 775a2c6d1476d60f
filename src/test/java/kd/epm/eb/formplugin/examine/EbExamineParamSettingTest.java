/*
 * Drives the examine parameter form, opened with tolerance type, tolerance value and remark colour
 * as parameters. OK does not return at once: it asks the colour-picker custom control to save, and
 * the control's btnok event then returns the three values as a Base64-serialized map. View mode
 * disables the content panel, and switching the type from A to B narrows the value's range and
 * clears the value.
 */
package kd.epm.eb.formplugin.examine;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.formplugin.PluginTestCase;

public class EbExamineParamSettingTest extends PluginTestCase {
    /**
     * Open parameters carry prefixes such as dec: and bool: where the value is not plain text.
     */
    private static final String OPEN = "open eb_examineparamsetting kd.epm.eb.formplugin.examine.EbExamineParamSetting";

    @Test
    public void editsToleranceAndReturnsColourChosenInPicker() {
        List<String> out = run(OPEN + " failoverway=A failoverval=dec:5 remarkcolor=#ff0000 isViewStatus=bool:false",
            "click btnok", "custom customcontrolap_color btnok {\"commonComponentModelPojo\":{\"prefabricatedValueString\":\"#00ff00\"}}");
        assertShown(out, "metadata failoverval: {key=failoverval, name=容差值, mustInput=true, scale=10, zeroShow=true, dataScope=[0,9999999]}");
        // On open, the picker control is sent its HTML together with the passed colour #ff0000 as
        // its preset value.
        assertShown(out, "custom customcontrolap_color: {method=updateModelPojo, args={\"insideHtmlString\":\"<div class=\\\"block\\\">"
            + "<el-color-picker v-model=\\\"commonComponentModelPojo.prefabricatedValueString\\\" style=\\\"width:40px;height:20px;\\\"></el-color-picker>"
            + "</div>\",\"prefabricatedValueString\":\"#ff0000\",\"rootStylePojo\":{}}, eventName=saveModelPojo}");
        assertShown(out, "custom customcontrolap_color: {method=saveModelPojo, args=null, eventName=btnok}");
        // The return line is expected second from the end, and its Base64 text deserializes to the
        // returned map.
        String returned = out.get(out.size() - 2).substring("return data: ".length());
        Map<String, Object> expected = new HashMap<>();
        expected.put("failoverway", "A");
        // BigDecimal.equals compares scale as well, so the value given as dec:5 must come back
        // with scale 0.
        expected.put("failoverval", new BigDecimal(5));
        expected.put("remarkcolor", "#00ff00");
        assertEquals(expected, SerializationUtils.deSerializeFromBase64(returned));
    }

    @Test
    public void toleranceTypedInIsReturned() {
        List<String> out = run(OPEN + " failoverway=B isViewStatus=bool:false", "set failoverval 0.25", "click btnok",
            "custom customcontrolap_color btnok {\"commonComponentModelPojo\":{\"prefabricatedValueString\":\"#00ff00\"}}");
        Map<String, Object> returned = SerializationUtils.deSerializeFromBase64(out.get(out.size() - 2).substring("return data: ".length()));
        assertEquals(new BigDecimal("0.25"), returned.get("failoverval"));
    }

    @Test
    public void viewModeLocksPanelAndWayChangeNarrowsRange() {
        List<String> out = run(OPEN + " failoverway=A failoverval=dec:5 isViewStatus=bool:true", "set failoverway B", "show failoverval");
        assertShown(out, "enable false: contentpanel");
        assertShown(out, "metadata failoverval: {key=failoverval, name=容差值, mustInput=true, scale=10, zeroShow=true, dataScope=[0,1]}");
        assertShown(out, "failoverval = null");
    }
}
