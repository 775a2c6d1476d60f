/*
 * Reads from eb_permctrldim which dimensions are under member permission control and orders them
 * by the model's dimension list. Single dimension numbers and "#"-joined combinations share the
 * dimnums column. getPermControlDim picks the single ones at model level, and
 * getPermControlDimGroup picks the combinations of a business model. getDimShortNumsStr builds the
 * key that permission records are stored under.
 */
package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.permission.pojo.PermDimGroup;

/**
 * 成员权限控制的维度（eb_permctrldim）：受控制的单个维度及授权维度组合
 */
public class DimMembPermUtil {

    private static final String GROUP_SPLIT = "#";

    /**
     * 业务模型下的授权维度组合，组合内按体系维度顺序
     */
    public static List<PermDimGroup> getPermControlDimGroup(Long model, Long bizModel) {
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(model);
        List<PermDimGroup> groups = new ArrayList<>(8);
        for (String dimNums : queryDimNums(model, bizModel)) {
            // Only combinations are kept; a row that names one dimension is skipped here.
            if (dimNums.contains(GROUP_SPLIT)) {
                List<String> nums = new ArrayList<>(Arrays.asList(dimNums.split(GROUP_SPLIT)));
                // For example, "B#A" with model order A, B becomes [A, B].
                nums.sort(Comparator.comparingInt(num -> cache.getDimensionList().indexOf(cache.getDimension(num))));
                groups.add(new PermDimGroup(nums));
            }
        }
        return groups;
    }

    /**
     * 体系中受成员权限控制的维度，按体系维度顺序
     */
    public static List<Dimension> getPermControlDim(Long model) {
        List<String> dimNums = queryDimNums(model, 0L);
        List<Dimension> dimensions = new ArrayList<>(8);
        for (Dimension dimension : ModelCacheContext.getOrCreate(model).getDimensionList()) {
            // This is an exact match, so a joined value such as "A#B" never selects a dimension
            // here.
            if (dimNums.contains(dimension.getNumber())) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    /**
     * 权限记录的维度短编码串：!A!B!；sort 时按体系维度顺序
     */
    public static String getDimShortNumsStr(IModelCacheHelper cache, List<String> dimNums, boolean sort) {
        List<Dimension> dimensions = new ArrayList<>(dimNums.size());
        for (String dimNum : dimNums) {
            dimensions.add(cache.getDimension(dimNum));
        }
        if (sort) {
            dimensions.sort(Comparator.comparingInt(dimension -> cache.getDimensionList().indexOf(dimension)));
        }
        // For example, short numbers X and Y give "!X!Y!", and an empty list gives "!". Without
        // sort the caller's order is kept, so the same dimensions in another order give a
        // different key.
        StringBuilder str = new StringBuilder("!");
        for (Dimension dimension : dimensions) {
            str.append(dimension.getShortNumber()).append('!');
        }
        return str.toString();
    }

    private static List<String> queryDimNums(Long model, Long bizModel) {
        List<String> dimNums = new ArrayList<>(8);
        // A null business model is queried as 0, which selects the model-level rows.
        QFilter[] filters = {new QFilter("model", "=", model), new QFilter("bizmodel", "=", bizModel == null ? 0L : bizModel)};
        for (DynamicObject row : QueryServiceHelper.query("eb_permctrldim", "dimnums", filters)) {
            dimNums.add(row.getString("dimnums"));
        }
        return dimNums;
    }
}
