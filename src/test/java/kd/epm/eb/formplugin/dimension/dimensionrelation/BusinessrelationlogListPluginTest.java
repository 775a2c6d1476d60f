/*
 * Drives the download button of the business-relation log list. The first click comes with no row
 * selected and only yields a tip. After row 2 is selected, the second click yields a download line
 * whose temp-file cache key holds exactly that row's fvalidset JSON, read back as UTF-8.
 */
package kd.epm.eb.formplugin.dimension.dimensionrelation;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.formplugin.PluginTestCase;

public class BusinessrelationlogListPluginTest extends PluginTestCase {

    @Test
    public void downloadsValidSetOfFocusRow() throws IOException {
        run("sql insert into t_eb_businessrelationlog (fid, fmodelid, fvalidset) values (1, 10, '{\"a\":1}'), (2, 10, '{\"b\":2}')");
        List<String> out = run("list eb_businessrelationlog eb_businessrelationlog kd.epm.eb.formplugin.dimension.dimensionrelation.BusinessrelationlogListPlugin",
            "click download", "select billlistap 2", "click download");
        assertShown(out, "tip: 请选择一行数据");
        String url = out.get(out.size() - 1).substring("download: ".length());
        assertEquals("{\"b\":2}", IOUtils.toString(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url), StandardCharsets.UTF_8));
    }
}
