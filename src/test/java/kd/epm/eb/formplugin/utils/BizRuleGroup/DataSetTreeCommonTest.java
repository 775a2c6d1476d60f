/*
 * Checks that DataSetTreeCommon builds a model's dataset catalog tree into a host page's cache.
 * Each test seeds catalogs and datasets, opens a Host page and sets up the helper's cache key
 * names before calling initTree. The tree is then read back as JSON from the page cache and
 * compared by its children's texts.
 */
package kd.epm.eb.formplugin.utils.BizRuleGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.PluginTestCase;

public class DataSetTreeCommonTest extends PluginTestCase {

    /** 调用方的表单插件 */
    public static class Host extends AbstractFormPlugin {
    }

    private AbstractFormPlugin open(String params) {
        run("sql insert into t_eb_datasetcatalog (fid, fmodelid, fnumber, fname, fparentid, fcreatetime) values"
                + " (1, 10, 'C0', '根分类', 0, '2024-01-01 00:00:00'), (2, 10, 'C1', '收入类', 1, '2024-01-02 00:00:00'),"
                + " (9, 30, 'X', '他模型', 0, '2024-01-01 00:00:00')",
            "sql insert into t_eb_dataset (fid, fmodelid, fnumber, fname, fbusinessmodelid, fcatalogid, fcreatedate) values"
                + " (31, 10, 'D1', '数据集一', 1, 2, '2024-01-04 00:00:00'), (32, 10, 'D2', '数据集二', 2, 1, '2024-01-03 00:00:00')",
            "open eb_host " + Host.class.getName() + params);
        return (AbstractFormPlugin) runner.view().plugins().get(0);
    }

    /**
     * The setters name the cache keys for the head node, the focused node and the tree list; the
     * tree itself is read from "treeList1".
     */
    private DataSetTreeCommon treeCommon() {
        DataSetTreeCommon common = new DataSetTreeCommon();
        common.setTreeViewctrlName("treeview");
        common.setCache_headnodeid("headnode");
        common.setCache_focusnodeid("focusnode");
        common.setCache_treeList("treeList");
        return common;
    }

    @Test
    public void initTreeBuildsCatalogsWithTheirDatasetsAndFocusesTheNewNode() {
        AbstractFormPlugin host = open("");
        // Focusing dataset 31 (D1, in catalog 2) makes 31 the focus node and opens catalog 2.
        treeCommon().initTree("31", 10L, false, host);
        IPageCache cache = host.getPageCache();
        assertEquals("1", cache.get("headnode"));
        assertEquals("31", cache.get("focusnode"));
        TreeNode root = SerializationUtils.fromJsonString(cache.get("treeList1"), TreeNode.class);
        assertEquals("数据集", root.getText());
        // The root (catalog 1) holds catalog 2 and dataset 32, which sits directly in catalog 1.
        assertEquals("[收入类, 数据集二]", names(root));
        assertEquals("[数据集一]", names(root.getTreeNode("2")));
        assertTrue(root.getTreeNode("2", 20).getIsOpened());
        // Both spellings of the tree list key are filled.
        assertTrue(cache.get("treeList") != null && cache.get("treelist") != null);
    }

    @Test
    public void bizModelsOfTheCallerLimitTheDatasetsAndAModelWithoutCatalogsGetsNoTree() {
        // The caller's bizmodel [1] keeps only datasets of business model 1, so D2 (business model
        // 2) is left out.
        AbstractFormPlugin host = open(" bizmodel=json:[1]");
        treeCommon().initTree(null, 10L, false, host);
        TreeNode root = SerializationUtils.fromJsonString(host.getPageCache().get("treeList1"), TreeNode.class);
        assertEquals("[收入类]", names(root));
        // Without a focus id, focus falls on root catalog 1.
        assertEquals("1", host.getPageCache().get("focusnode"));
        host.getPageCache().remove("headnode");
        // Model 20 has no catalogs, so headnode stays unset.
        treeCommon().initTree(null, 20L, false, host);
        assertEquals(null, host.getPageCache().get("headnode"));
    }

    private static String names(TreeNode node) {
        StringBuilder sb = new StringBuilder();
        node.getChildren().forEach(c -> sb.append(sb.length() == 0 ? "" : ", ").append(c.getText()));
        return "[" + sb + "]";
    }
}
