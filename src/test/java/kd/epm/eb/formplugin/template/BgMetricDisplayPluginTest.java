/*
 * Checks that the metric display dialog for model 10 lists only that model's metrics, with
 * decimals taken from the metricdisplay parameter, and that confirm returns the edited
 * metric-to-decimals map.
 */
package kd.epm.eb.formplugin.template;

import java.util.List;

import org.junit.Test;

import kd.epm.eb.formplugin.PluginTestCase;

public class BgMetricDisplayPluginTest extends PluginTestCase {

    @Test
    public void metricsOfTheSettingAreListedAndConfirmReturnsTheirDecimals() {
        List<String> out = run("sql insert into t_eb_structofmetric (fid, fmodelid, fnumber, fname, fdseq) values"
                + " (1, 10, 'Amount', '金额', 1), (2, 10, 'Qty', '数量', 2), (3, 20, 'Amount', '金额', 1)",
            "open eb_metricdisplay kd.epm.eb.formplugin.template.BgMetricDisplayPlugin modelid=10 metricdisplay={\"Amount\":2,\"Qty\":0}",
            "show entryentity", "set decimalnum 4 1", "click btn_confirm");
        assertShown(out, "entryentity[0] bd_metric=epm_metricmembertree#1 decimalnum=2");
        // Row 1 (Qty) was set to 4 before confirm, so its 0 becomes 4 while Amount keeps 2.
        assertShown(out, "return data: {\"Amount\":2,\"Qty\":4}");
    }
}
