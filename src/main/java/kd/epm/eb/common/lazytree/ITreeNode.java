/*
 * A tree node with a boxed id, a primitive parent id and typed children.
 */
package kd.epm.eb.common.lazytree;

import java.util.List;

/**
 * 懒加载树的节点
 */
public interface ITreeNode<T> {

    Long getId();

    long getParentId();

    List<T> getChildren();
}
