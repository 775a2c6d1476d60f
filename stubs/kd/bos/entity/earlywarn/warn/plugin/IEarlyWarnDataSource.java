// Stands in for the platform's IEarlyWarnDataSource: a schedule's plugin that fetches the data to warn about.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IEarlyWarnDataSource {
    List<QFilter> buildFilter(String entityNumber, FilterCondition condition, EarlyWarnContext context);

    DynamicObjectCollection getData(String entityNumber, List<QFilter> filters, EarlyWarnContext context);

    List<Map<String, Object>> getCommonFilterColumns(String entityNumber);

    TreeNode getSingleMessageFieldTree(String entityNumber);

    TreeNode getMergeMessageFieldTree(String entityNumber);
}
