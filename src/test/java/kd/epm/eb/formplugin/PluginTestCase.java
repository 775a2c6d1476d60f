/*
 * Base for the runner-driven plugin tests. Before each test it empties the DataStore and the
 * recorded view output and creates a fresh Runner. run feeds command lines to that runner and
 * returns only the output lines those commands added. assertShown and assertNotShown compare whole
 * output lines, and seedModels writes the shared users, models, permissions and dimensions.
 */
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
        // Output is cleared along with the store, so no lines leak from one test into the next.
        FormView.output().clear();
        runner = new Runner();
    }

    /** Two users; BG models 10 and 30 and BGMD model 20; user 1 manages 10 and 20; model 10 has an AuditTrail dimension. */
    protected void seedModels() {
        // "user 1" comes last, so every later command in the test runs as user 1 (张三) unless a
        // test switches user.
        run("sql insert into t_bos_user (fid, fnumber, fname) values (1, 'u1', '张三'), (2, 'u2', '李四')",
            "sql insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (10, 'M1', 'M1', '体系一', '3'),"
                + " (20, 'M2', 'M2', '体系二', '4'), (30, 'M3', 'M3', '体系三', '3')",
            "sql insert into t_eb_modelperm values (1, 10, 1, 1, true), (2, 20, 1, 1, true), (3, 30, 1, 2, true)",
            "sql insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fdseq) values (101, 10, 'AuditTrail', '审计线索', 1),"
                + " (102, 10, 'Entity', '组织', 2), (103, 10, 'Process', '过程', 3), (104, 10, 'InternalCompany', '往来组织', 4)",
            "sql insert into t_eb_structofaudittrial (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, fisleaf) values"
                + " (501, 10, 101, 'AuditTrail', '审计线索', 0, false), (502, 10, 101, 'EntityInput', '组织录入', 501, true),"
                + " (503, 10, 101, 'Adjust', '调整', 501, true)",
            "user 1");
    }

    protected List<String> run(String... lines) {
        // The start index is taken before running, so lines printed by earlier calls are not
        // returned; two commands printing "tip: x" give a two-element slice.
        int from = FormView.output().size();
        for (String line : lines) {
            runner.run(line);
        }
        return FormView.output().subList(from, FormView.output().size());
    }

    protected void assertShown(List<String> output, String expected) {
        // The expected text must equal a complete output line; a prefix or substring does not
        // count.
        assertTrue("expected " + expected + " in " + output, output.contains(expected));
    }

    protected void assertNotShown(List<String> output, String unexpected) {
        assertTrue("did not expect " + unexpected + " in " + output, !output.contains(unexpected));
    }
}
