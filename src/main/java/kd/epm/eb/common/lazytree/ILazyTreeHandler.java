/*
 * Callbacks a lazy-loading tree grid uses to name its entry, decide row-index and root caching,
 * fill a row from a node, match search text and list a node's superiors.
 */
package kd.epm.eb.common.lazytree;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 懒加载树表格的处理：分录标识、行填充、查找与上级路径
 */
public interface ILazyTreeHandler {

    String getEntryKey();

    boolean needCacheRowIndex();

    boolean cacheRootAfterInit();

    void doFillEntryRow(DynamicObject row, ITreeNode tree);

    boolean match(ITreeNode treeNode, String text);

    List<ITreeNode> findNodeCascadeSuper(Long currNodeId, ITreeNode rootNode);
}
