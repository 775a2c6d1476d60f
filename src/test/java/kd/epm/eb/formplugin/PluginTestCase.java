package kd.epm.eb.formplugin;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;

import kd.bos.db.DataStore;
import kd.bos.mvc.form.FormView;
import kd.bos.runner.Runner;

/**
 * Runs runner commands on an empty store and checks what the view showed.
 */
public abstract class PluginTestCase {
    protected Runner runner;

    @Before
    public void resetStore() {
        DataStore.reset();
        FormView.output().clear();
        runner = new Runner();
    }

    protected List<String> run(String... lines) {
        int from = FormView.output().size();
        for (String line : lines) {
            runner.run(line);
        }
        return FormView.output().subList(from, FormView.output().size());
    }

    protected void assertShown(List<String> output, String expected) {
        assertTrue("expected " + expected + " in " + output, output.contains(expected));
    }

    protected void assertNotShown(List<String> output, String unexpected) {
        assertTrue("did not expect " + unexpected + " in " + output, !output.contains(unexpected));
    }
}
