/*
 * Searches a tree kept as JSON in the page cache by node text and focuses the first match. It
 * stores the matched ids under cacheKey + "_search" and the current position under cacheKey +
 * "_searchindex". getLeftOrRight reads these to step to the previous or next match and runs a
 * fresh search when new text is given or no earlier result is cached, so both methods depend on
 * the same three cache keys.
 */
package kd.epm.eb.formplugin.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

/**
 * 左树搜索：按名称查找页面缓存中的树，定位到第一个匹配节点，上一个、下一个在匹配节点间移动
 */
public class TreeSearchUtil {

    /**
     * LEFT steps back one match; RIGHT, or any other value, steps forward one.
     */
    public enum SearchBtnStatus {
        LEFT, RIGHT
    }

    /**
     * 树控件标识、树在页面缓存中的键；searchText 为空时沿用上次搜索
     */
    public static class TreeSearchParam {
        /**
         * Key of the TreeView control that gets the focus.
         */
        private final String treeKey;
        /**
         * Page cache key of the serialized root node; the two search keys are built from it.
         */
        private final String cacheKey;
        private final String searchText;
        private final SearchBtnStatus status;

        public TreeSearchParam(String treeKey, String cacheKey) {
            this(treeKey, cacheKey, "", null);
        }

        public TreeSearchParam(String treeKey, String cacheKey, SearchBtnStatus status) {
            this(treeKey, cacheKey, "", status);
        }

        public TreeSearchParam(String treeKey, String cacheKey, String searchText, SearchBtnStatus status) {
            this.treeKey = treeKey;
            this.cacheKey = cacheKey;
            this.searchText = searchText;
            this.status = status;
        }
    }

    /**
     * The text must not be null, because isEmpty() is called on it.
     */
    public static void searchMember(String text, IFormView view, IPageCache pageCache, TreeSearchParam param) {
        String treeJson = pageCache.get(param.cacheKey);
        List<TreeNode> found = new ArrayList<>();
        // A missing cached tree or empty text leaves the list empty, which still overwrites the
        // stored ids and ends in the no-result tip.
        if (treeJson != null && !text.isEmpty()) {
            SerializationUtils.fromJsonString(treeJson, TreeNode.class).getTreeNodeListByText(found, text, Integer.MAX_VALUE);
        }
        List<String> ids = new ArrayList<>();
        found.forEach(node -> ids.add(node.getId()));
        // The ids are saved and the position reset to 0 together, so a later step always finds
        // both keys and starts from the first match.
        pageCache.put(param.cacheKey + "_search", SerializationUtils.toJsonString(ids));
        pageCache.put(param.cacheKey + "_searchindex", "0");
        if (ids.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("搜索无结果。", "TreeSearchUtil_0", "epm-eb-formplugin"));
            return;
        }
        // Focuses the first match, which is the one position 0 points to.
        TreeView treeView = view.getControl(param.treeKey);
        treeView.focusNode(found.get(0));
    }

    public static void getLeftOrRight(IPageCache pageCache, IFormView view, TreeSearchParam param) {
        String idsJson = pageCache.get(param.cacheKey + "_search");
        // Reads as (text given) || (no earlier search); new text always restarts the search, and
        // with no cached ids a search runs even with empty text.
        if (param.searchText != null && !param.searchText.isEmpty() || idsJson == null) {
            searchMember(param.searchText == null ? "" : param.searchText, view, pageCache, param);
            return;
        }
        List<String> ids = SerializationUtils.fromJsonStringToList(idsJson, String.class);
        if (ids.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("搜索无结果。", "TreeSearchUtil_0", "epm-eb-formplugin"));
            return;
        }
        // Example: three ids at stored position 2 with RIGHT gives 3, which is not below 3, so the
        // last-item tip shows and the position stays 2.
        int index = Integer.parseInt(pageCache.get(param.cacheKey + "_searchindex")) + (param.status == SearchBtnStatus.LEFT ? -1 : 1);
        if (index < 0 || index >= ids.size()) {
            view.showTipNotification(param.status == SearchBtnStatus.LEFT
                    ? ResManager.loadKDString("已经是第一个。", "TreeSearchUtil_1", "epm-eb-formplugin")
                    : ResManager.loadKDString("已经是最后一个。", "TreeSearchUtil_2", "epm-eb-formplugin"));
            return;
        }
        // Saved only after the range check, so a refused step never moves the position.
        pageCache.put(param.cacheKey + "_searchindex", String.valueOf(index));
        // The ids are resolved against the tree again, so the cached tree must still hold them.
        TreeNode root = SerializationUtils.fromJsonString(pageCache.get(param.cacheKey), TreeNode.class);
        TreeView treeView = view.getControl(param.treeKey);
        treeView.focusNode(root.getTreeNode(ids.get(index)));
    }
}
