/*
 * Read contract for one model's metadata: its dimensions, each dimension's members and views, and
 * which dimensions and views its datasets and business models use. A member is looked up either in
 * a dimension's own tree or in a view's tree, and range lookups expand one member by an int range
 * code.
 */
package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

/**
 * 体系缓存：体系的维度、视图、成员，及业务模型、数据集所用的维度与视图
 */
public interface IModelCacheHelper {

    /**
     * 体系；体系不存在时为空
     */
    Model getModelobj();

    /**
     * Looks a dimension up by number; null when none matches.
     */
    Dimension getDimension(String number);

    /**
     * Looks a dimension up by id; null when none matches.
     */
    Dimension getDimension(Long id);

    /**
     * 全部维度，按维度顺序
     */
    List<Dimension> getDimensionList();

    /**
     * 数据集的维度
     */
    List<Dimension> getDimensionList(Long datasetId);

    /**
     * 业务模型下各数据集的维度
     */
    List<Dimension> getDimensionListByBusModel(Long bizModelId);

    /**
     * Dimension numbers in the same order as getDimensionList.
     */
    String[] getDimensionNums();

    /**
     * Looks in the dimension's own tree; null if the dimension or the member is missing.
     */
    Member getMember(String dimNumber, Long memberId);

    /**
     * Looks in the dimension's own tree by member number; null if either is missing.
     */
    Member getMember(String dimNumber, String memberNumber);

    /**
     * 视图中的成员；视图为空时取维度自身的成员树
     */
    Member getMember(String dimNumber, Long viewId, Long memberId);

    /**
     * 视图中成员按范围（RangeEnum 序号）取到的成员；成员不存在时为空列表
     */
    List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int range);

    /**
     * Same range expansion as the view overload, but on the dimension's own tree.
     */
    List<Member> getMember(String dimNumber, String memberNumber, int range);

    /**
     * 视图的全部成员
     */
    List<Member> getMembers(Long viewId, String dimNumber);

    /**
     * 视图中编码在 numbers 内的成员
     */
    List<Member> getMembers(Dimension dimension, Long viewId, Set<String> numbers);

    /**
     * 明细成员：成员本身为明细时即其本身
     */
    List<Member> getLeaf(Member member);

    /**
     * 直接下级，includeSelf 时含本身
     */
    List<Member> getChildren(Member member, boolean includeSelf);

    /**
     * 维度的基础视图（无上级的视图），无则为空
     */
    Long getBaseViewIdOnDim(String dimNumber);

    /**
     * 业务模型各维度所用视图（维度编码 → 视图 id），未指定视图的维度取基础视图
     */
    Map<String, Long> getViewsByBusModelIncludeBase(Long bizModelId);

    /**
     * One dimension's entry from the getViewsByBusModelIncludeBase map; null when the dimension
     * has no view there.
     */
    Long getViewByBusModelAndDimNumber(Long bizModelId, String dimNumber);

    /**
     * 数据集所属业务模型
     */
    Long getBusModelByDataSet(Long datasetId);
}
