/*
 * Checks the page-cache bookkeeping of selected ids across list pages. A selection on the shown
 * page replaces only that page's ids in the cache, and loading a page reselects the cached ids
 * found on it.
 */
package kd.epm.eb.formplugin.sonmodel.helper;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.BillList;
import kd.epm.eb.common.sonmodel.MainSubModelEnum;
import kd.epm.eb.formplugin.PluginTestCase;

public class MainSubModelCacheHelperTest extends PluginTestCase {

    @Test
    public void pageSelectionReplacesThatPagesCachedIdsAndIsReselectedOnLoad() {
        run("sql insert into t_eb_executecaserange (fid, fmodelid, fbusinessmodelid) values (1, 10, 1), (2, 10, 1)",
            "list eb_executecaserange eb_executecaserange kd.epm.eb.formplugin.rulemanage.ruleexecute.SelectExecuteCaseRangePlugin"
                + " model=json:10 businessmodel=json:1", "show billlistap");
        BillList list = runner.view().getControl("billlistap");
        MainSubModelCacheHelper helper = new MainSubModelCacheHelper(runner.view().getPageCache(), MainSubModelEnum.Bizrule.getMemberTreemodel());
        helper.cacheUserSelectIds(new HashSet<>(Arrays.asList(1L, 99L)));
        // The shown page holds rows 1 and 2. Id 1 is dropped because it is on the page but
        // unselected, 2 is added, and 99, which is on no shown page, survives, giving {2, 99}.
        helper.cacheBillListSelect(new HashSet<>(Arrays.asList(2L)), list, helper);
        assertEquals(new HashSet<>(Arrays.asList(2L, 99L)), helper.getCacheUserSelectIds());
        assertEquals("bizrulePageCache", helper.getPageCacheKey());
        // Of the shown rows only id 2 is cached, so only it is reselected.
        helper.setUserSelect(new DynamicObjectCollection(null, null, list.shownRows()), list, helper, 0);
        assertEquals("[2]", Arrays.toString(list.getSelectedRows().getPrimaryKeyValues()));
    }
}
