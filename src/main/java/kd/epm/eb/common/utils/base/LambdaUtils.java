/*
 * Small helpers for running inline blocks and for searching or splitting collections by a
 * predicate. They accept null collections.
 */
package kd.epm.eb.common.utils.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Lambda 辅助工具类：以代码块组织逻辑，按条件查找与拆分集合
 */
public class LambdaUtils {

    public static void run(Runnable block) {
        block.run();
    }

    /**
     * Lets a block of several statements compute a value inline, for example on the right side of
     * an assignment.
     */
    public static <T> T get(Supplier<T> block) {
        return block.get();
    }

    /**
     * 第一个满足条件的元素；无则 null
     */
    public static <T> T getTarget(Collection<T> items, Predicate<T> condition) {
        // A null collection gives null, the same result as no match, so callers cannot tell the
        // two cases apart.
        if (items == null) {
            return null;
        }
        // Stops at the first match; later items are never tested.
        for (T item : items) {
            if (condition.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 拆成（满足条件的，不满足条件的）两个列表
     */
    public static <T> Pair<List<T>, List<T>> getMatchedAndNotMatchedListPair(List<T> items, Predicate<T> condition) {
        List<T> matched = new ArrayList<>();
        List<T> notMatched = new ArrayList<>();
        // A null list gives two empty lists rather than null. Each item goes to exactly one side
        // and keeps its order, so [1,2,3] split by "is odd" gives ([1,3],[2]).
        if (items != null) {
            for (T item : items) {
                (condition.test(item) ? matched : notMatched).add(item);
            }
        }
        return Pair.of(matched, notMatched);
    }
}
