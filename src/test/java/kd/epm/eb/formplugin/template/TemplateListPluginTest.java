/*
 * Checks the template list: opened with analysis.modelId, the new operation goes ahead and
 * newEbForm hides the dataset name; opened without a model, the operation is refused with an
 * error.
 */
package kd.epm.eb.formplugin.template;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class TemplateListPluginTest extends PluginTestCase {

    private static final String LIST = "list eb_templatelist eb_templateentity kd.epm.eb.formplugin.template.TemplateListPlugin";

    @Test
    public void openWithModelKeepsItAndHidesDatasetInNewEb() {
        List<String> out = run("sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname) values (7, 10, 'T1', '模板一'), (8, 30, 'T2', '模板二')",
            LIST + " analysis.modelId=10 newEbForm=true", "op new");
        assertShown(out, "visible false: dataset.name");
        assertNotShown(out, "error: 请选择体系。");
        run("close");
        // The list is limited to model 10, so template 8 of model 30 is absent.
        out = run("show billlistap");
        assertShown(out, "billlistap: {id=7, model=epm_model#10, number=T1, name=模板一, dataset=null, templatecatalog=null, templatetype=1, memberentry=[]}");
        assertEquals(2, out.size());
    }

    @Test
    public void withoutModelOperationsAskForOne() {
        List<String> out = run(LIST, "op new");
        assertShown(out, "error: 请选择体系。");
        assertNotShown(out, "visible false: dataset.name");
    }
}
