/*
 * Checks that ExecuteRuleCaseUtils.open shows the eb_executerulebycase form with the case pojo as
 * a parameter. The parameter is keyed by the pojo's class name and written as JSON.
 */
package kd.epm.eb.formplugin.rulemanage.ruleexecute;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.epm.eb.common.pojo.ExecuteRuleCasePojo;
import kd.epm.eb.formplugin.PluginTestCase;

public class ExecuteRuleCaseUtilsTest extends PluginTestCase {

    @Test
    public void openShowsTheCaseFormWithThePojo() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("eb_bizrulegroup");
        FormView view = FormView.open(p, null, null, null);
        ExecuteRuleCasePojo pojo = new ExecuteRuleCasePojo();
        // Only the model id and rule ids are set, and the expected JSON holds just those two
        // fields.
        pojo.setModelIdLong(10L);
        pojo.setRuleIdLongList(Arrays.asList(7L, 8L));
        ExecuteRuleCaseUtils.open(view, pojo, null);
        assertShown(FormView.output(), "show form: eb_executerulebycase {kd.epm.eb.common.pojo.ExecuteRuleCasePojo="
                + "{\"modelIdLong\":10,\"ruleIdLongList\":[7,8]}}");
    }
}
