/*
 * Connects DataLockRowNode trees to the lazy-tree framework for the "entryentity" grid. It fills
 * each entry row from a node's id, name, number and locked periods, and builds the chain from the
 * root down to a node. The map passed to the constructor turns each locked period into a boolean
 * column. Search never matches anything, row indexes are cached, and the root is not cached after
 * init.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.lazytree.ILazyTreeHandler;
import kd.epm.eb.common.lazytree.ITreeNode;
import kd.epm.eb.common.lazytree.LazyTreeUtils;

public class LazyTreeHandler implements ILazyTreeHandler {

    /**
     * Maps a period key to the name of the row property that marks that period as locked.
     */
    private Map<String, String> periodToColumn;

    public LazyTreeHandler(Map<String, String> periodToColumn) {
        this.periodToColumn = periodToColumn;
    }

    @Override
    public String getEntryKey() {
        return "entryentity";
    }

    @Override
    public boolean needCacheRowIndex() {
        return true;
    }

    @Override
    public boolean cacheRootAfterInit() {
        return false;
    }

    /**
     * Periods missing from the map are skipped, and columns of unlocked periods are left as they
     * are. Example: locks {P1, P3} with the map {P1→c1, P2→c2} set c1 to true, skip P3 and leave
     * c2 untouched.
     */
    @Override
    public void doFillEntryRow(DynamicObject row, ITreeNode tree) {
        DataLockRowNode entityTree = (DataLockRowNode) tree;
        row.set("id", entityTree.getId());
        row.set("name", entityTree.getEntityName());
        row.set("number", entityTree.getEntityNumber());
        for (String lockPeriod : entityTree.getLockPeriods()) {
            String propertyName = periodToColumn.get(lockPeriod);
            if (propertyName != null) {
                row.set(propertyName, true);
            }
        }

    }

    @Override
    public boolean match(ITreeNode treeNode, String text) {
        // Always false, so no node matches a search text.
        return false;
    }

    @Override
    public List<ITreeNode> findNodeCascadeSuper(Long currNodeId, ITreeNode rootNode) {
        ITreeNode currNode = LazyTreeUtils.getChildNodeByNodeId(currNodeId, rootNode);
        DataLockRowNode entityTree = (DataLockRowNode) currNode;
        List<ITreeNode> treeNodes = new ArrayList<>(16);
        while (entityTree != null) {
            treeNodes.add(entityTree);
            entityTree = entityTree.getParent();
        }
        Collections.reverse(treeNodes);
        return treeNodes;
    }
}
