/*
 * Works out which members of a dimension a user may access for a given permission type. Every
 * public entry point ends in the private getPermMembIds. It returns null, meaning no restriction,
 * for model managers, unknown dimensions and dimensions with no permission rows, and otherwise a
 * set of member ids. To build that set it reads the user's permval per member and walks each
 * level-1 member's subtree. A member without its own row takes the value of the nearest ancestor
 * whose own row carries the extends permission. getPermChecker gathers these sets for several
 * dimensions into a DimMemberPermChecker.
 */
package kd.epm.eb.common.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 维度成员数据权限（eb_dimmembperm）：体系管理员及不受控制的维度不限；
 * 成员的权限取其本身的权限行，无则取最近的含下级的上级权限行
 */
public class DimMembPermHelper {

    /**
     * 用户在各维度上的权限校验
     */
    public static DimMemberPermChecker getPermChecker(Long modelId, Long bizModelId, List<String> dimNums, Long userId, DimMembPermType type) {
        Map<String, Set<Long>> permMembIds = new HashMap<>(dimNums.size());
        // The short numbers are computed once for the whole list, so each dimension's lookup is
        // limited to rows recorded for that same combination of dimensions.
        String dimShortNums = DimMembPermUtil.getDimShortNumsStr(ModelCacheContext.getOrCreate(modelId), dimNums, false);
        for (String dimNumber : dimNums) {
            // A null value in the map stands for an unrestricted dimension.
            permMembIds.put(dimNumber, getPermMembIds(dimNumber, modelId, bizModelId, userId, type, dimShortNums));
        }
        return new DimMemberPermChecker(permMembIds);
    }

    /**
     * 当前用户在维度上有（withPerm）或没有该权限的成员；不限时为空
     */
    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, DimMembPermType type, boolean withPerm) {
        Set<Long> permIds = getPermMembIds(dimNumber, modelId, bizModelId, UserUtils.getUserId(), type, null);
        // null passes through unchanged, so an unrestricted user gets null for either withPerm
        // value, not an empty no-permission set.
        if (permIds == null || withPerm) {
            return permIds;
        }
        Set<Long> noPermIds = new HashSet<>(16);
        // Takes the complement over every member of the dimension. Example: members 1, 2 and 3
        // with permitted {2} give {1, 3}.
        for (Member member : ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber).getAllMembers()) {
            if (!permIds.contains(member.getId())) {
                noPermIds.add(member.getId());
            }
        }
        return noPermIds;
    }

    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, DataPermTypeEnum type, boolean withPerm) {
        // The enum name must also exist in DimMembPermType, or valueOf throws.
        return getPermMembIds(dimNumber, modelId, bizModelId, DimMembPermType.valueOf(type.name()), withPerm);
    }

    /**
     * 用户有该权限的成员，dimShortNums 不为空时只取该维度组合（如 !E!P!）的权限记录；体系管理员、维度不存在或不受控制时为空
     */
    private static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, Long userId, DimMembPermType type, String dimShortNums) {
        Dimension dimension = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber);
        if (dimension == null || isManager(modelId, userId)) {
            return null;
        }
        // A null business model is matched as 0.
        QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("bizmodel", "=", bizModelId == null ? 0L : bizModelId),
                new QFilter("dimension", "=", dimension.getId()), new QFilter("permgroup", "=", PermGroupEnum.DATA.name())};
        if (dimShortNums != null) {
            // The dimension-combination condition is attached to the fourth filter, which both the
            // existence check and the member query below reuse.
            filters[3].and("dimnums", "=", dimShortNums);
        }
        // The existence check ignores the user. If nobody has rows for this dimension, the
        // dimension is unrestricted. If only other users have rows, this user ends with an empty
        // set.
        if (!QueryServiceHelper.exists("eb_dimmembperm", filters)) {
            return null;
        }
        Map<Long, Byte> permVals = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_dimmembperm", "memberid,permval", new QFilter[]{filters[0], filters[1],
                filters[2], filters[3], new QFilter("user", "=", userId)})) {
            // Keeps one value per member, with permval narrowed to a byte before testing.
            permVals.put(row.getLong("memberid"), (byte) row.getInt("permval"));
        }
        Set<Long> permIds = new HashSet<>(16);
        for (Member member : dimension.getAllMembers()) {
            // The walk starts at level-1 members with nothing inherited, and the recursion reaches
            // every descendant.
            if (member.getLevel() == 1) {
                addPermMembers(member, null, permVals, type, permIds);
            }
        }
        return permIds;
    }

    private static void addPermMembers(Member member, Byte inherited, Map<Long, Byte> permVals, DimMembPermType type, Set<Long> permIds) {
        // A member's own row wins over the inherited value, even when the own row grants less.
        Byte permVal = permVals.containsKey(member.getId()) ? permVals.get(member.getId()) : inherited;
        if (permVal != null && type.hasPerm(permVal)) {
            permIds.add(member.getId());
        }
        // Example: the root's row includes DATAPERMEXTENDS, so a child with no row uses the root's
        // value. A child whose own row lacks that bit passes the root's value to its children, not
        // its own.
        Byte childInherited = permVal != null && DimMembPermType.DATAPERMEXTENDS.hasPerm(permVal) ? permVal : inherited;
        for (Member child : member.getChildren()) {
            addPermMembers(child, childInherited, permVals, type, permIds);
        }
    }

    private static boolean isManager(Long modelId, Long userId) {
        // A manager is a user with a permission entry on the model that has ismanager set.
        return QueryServiceHelper.exists("epm_model", new QFilter[]{new QFilter("id", "=", modelId),
                new QFilter("permentry.user", "=", userId), new QFilter("permentry.ismanager", "=", true)});
    }
}
