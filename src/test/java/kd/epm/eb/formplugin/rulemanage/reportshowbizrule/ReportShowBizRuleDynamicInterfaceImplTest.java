/*
 * Tests clicks on hyperlinks in a dynamic entry page, as handled by
 * ReportShowBizRuleDynamicInterfaceImpl. clickRow opens a view, puts the rule ids into the pojo's
 * param map as a JSON list, clicks the given field and row, and returns only the output lines that
 * click produced.
 */
package kd.epm.eb.formplugin.rulemanage.reportshowbizrule;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.common.pojo.DynamicEntryEntityPojo;
import kd.epm.eb.formplugin.PluginTestCase;

public class ReportShowBizRuleDynamicInterfaceImplTest extends PluginTestCase {

    private List<String> clickRow(String field, int row) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("eb_dynamicentryentity");
        FormView view = FormView.open(p, null, null, null);
        DynamicEntryEntityPojo pojo = new DynamicEntryEntityPojo();
        pojo.setParamMap(Collections.singletonMap("ruleIdLongListJsonString", "[501,502]"));
        // Output is a growing log, so its size before the click marks where this click's lines
        // begin.
        int from = FormView.output().size();
        new ReportShowBizRuleDynamicInterfaceImpl().hyperLinkClick(pojo, new HyperLinkClickEvent(view, field, row), view);
        return FormView.output().subList(from, FormView.output().size());
    }

    @Test
    public void matchRuleLinkOpensThatRowsRuleReadOnly() {
        List<String> out = clickRow("match_rule", 1);
        // Row 1 picks the second listed id, 502, which opens read-only in a new window with no
        // model id.
        assertEquals("show form: eb_rulemanage5 {kd.epm.eb.common.rule.edit.OpenRulePojo={\"modelIdLong\":null,"
                + "\"ruleIdLongList\":[502],\"readonlyBoolean\":true,\"showTypeString\":\"NewWindow\"}}", out.get(0));
    }

    @Test
    public void otherLinksOpenNothing() {
        assertEquals(0, clickRow("number", 1).size());
    }
}
