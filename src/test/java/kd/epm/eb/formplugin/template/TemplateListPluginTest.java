package kd.epm.eb.formplugin.template;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class TemplateListPluginTest extends PluginTestCase {

    private static final String LIST = "list eb_templatelist eb_templateentity kd.epm.eb.formplugin.template.TemplateListPlugin";

    @Test
    public void openWithModelKeepsItAndHidesDatasetInNewEb() {
        List<String> out = run("sql insert into t_eb_templateentity (fid, fmodelid, fnumber, fname) values (7, 10, 'T1', '模板一')",
            LIST + " analysis.modelId=10 newEbForm=true", "op new");
        assertShown(out, "visible false: dataset.name");
        assertNotShown(out, "error: 请选择体系。");
        assertShown(run("show billlistap"), "billlistap: {id=7, model=epm_model#10, number=T1, name=模板一, dataset=null, templatecatalog=null, templatetype=1, memberentry=[]}");
    }

    @Test
    public void withoutModelOperationsAskForOne() {
        List<String> out = run(LIST, "op new");
        assertShown(out, "error: 请选择体系。");
        assertNotShown(out, "visible false: dataset.name");
    }
}
