/*
 * Normalizes lock periods on a DataLockRowNode tree in two passes. First each node's periods are
 * added to every descendant. Then each non-leaf node is set to the intersection of its children's
 * sets. The order matters: after the first pass each child already holds its parent's periods.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

public class DataLockCaseUtils {

    public static void rebuildPeriodLock(DataLockRowNode root) {
        lockToChild(new HashSet<>(2), root);
        aggChildLock(root);
    }

    private static void lockToChild(Set<String> parentLock, DataLockRowNode root) {
        root.getLockPeriods().addAll(parentLock);
        Set<String> lockPeriods = root.getLockPeriods();
        for (DataLockRowNode child : root.getChildren()) {
            lockToChild(lockPeriods, child);
        }
    }

    /**
     * Bottom-up pass: for example, children with {a,b} and {b,c} leave the parent with {b}.
     */
    private static Set<String> aggChildLock(DataLockRowNode root) {
        if (root.isLeaf()) {
            return root.getLockPeriods();
        }
        Set<String> agg = null;
        for (DataLockRowNode child : root.getChildren()) {
            Set<String> next = aggChildLock(child);
            if (agg == null) {
                agg = new HashSet<>(next);
                continue;
            }
            // Once the intersection is empty it can only stay empty, so the remaining children are
            // not intersected.
            if(agg.isEmpty()){
                continue;
            }
            agg = Sets.intersection(agg, next);
        }
        // Sets.intersection returns a view, so it is copied before being stored on the node.
        root.setLockPeriods(new HashSet<>(agg));
        return agg;
    }

}
