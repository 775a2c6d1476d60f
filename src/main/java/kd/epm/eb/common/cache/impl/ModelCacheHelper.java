/*
 * Lazy, per-instance cache for one model: the model row and the dimension list load on first use
 * and are kept, while members and views load inside each Dimension. Dataset and business-model
 * answers are not cached; each call queries eb_dataset's dimension entries again. Range lookups
 * first resolve a member, then expand it through range(), which mixes RangeEnum indices with the
 * local constants. No locking guards the lazy fields.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 体系缓存：首次用到时读体系、维度（epm_dimension）、数据集（eb_dataset），成员按维度读
 */
public class ModelCacheHelper implements IModelCacheHelper {
    /** 范围序号（RangeEnum.ONLY 本身、ALL 本身及所有下级之外）：子级 */
    private static final int RANGE_CHILDREN = 20;
    /** 子级（含本身） */
    private static final int RANGE_CHILDREN_SELF = 30;
    /** 所有下级 */
    private static final int RANGE_DESCENDANTS = 40;
    /** 所有明细 */
    private static final int RANGE_LEAF = 60;

    private final Long modelId;
    /**
     * Stays null when the model row is missing, so each later call repeats the query.
     */
    private Model model;
    /**
     * Loaded once in dseq order and never refreshed.
     */
    private List<Dimension> dimensions;

    public ModelCacheHelper(Long modelId) {
        this.modelId = modelId;
    }

    @Override
    public Model getModelobj() {
        if (model == null) {
            DynamicObject row = QueryServiceHelper.queryOne("epm_model", "id,number,name,reporttype",
                    new QFilter("id", "=", modelId).toArray());
            model = row == null ? null : Model.of(row);
        }
        return model;
    }

    @Override
    public Dimension getDimension(String number) {
        // Linear scan; the first dimension with an equal number wins.
        for (Dimension dimension : getDimensionList()) {
            if (dimension.getNumber().equals(number)) {
                return dimension;
            }
        }
        return null;
    }

    @Override
    public Dimension getDimension(Long id) {
        for (Dimension dimension : getDimensionList()) {
            // Compares boxed Long ids with equals, not ==.
            if (dimension.getId().equals(id)) {
                return dimension;
            }
        }
        return null;
    }

    @Override
    public List<Dimension> getDimensionList() {
        if (dimensions == null) {
            List<Dimension> list = new ArrayList<>(16);
            // The dseq order set here is the order of getDimensionNums and of every filtered
            // dimension list.
            for (DynamicObject row : QueryServiceHelper.query("epm_dimension", "id,number,name,shortnumber,membermodel,issysdimension",
                    new QFilter("model", "=", modelId).toArray(), "dseq")) {
                list.add(new Dimension(modelId, row));
            }
            dimensions = list;
        }
        return dimensions;
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // Keeps only dimensions that appear in the dataset's entries, in model order rather than
        // entry order.
        return dimensionsOf(datasetViews(new QFilter("id", "=", datasetId)));
    }

    @Override
    public List<Dimension> getDimensionListByBusModel(Long bizModelId) {
        return dimensionsOf(datasetViews(new QFilter("businessmodel", "=", bizModelId)));
    }

    @Override
    public String[] getDimensionNums() {
        return getDimensionList().stream().map(BaseCache::getNumber).toArray(String[]::new);
    }

    @Override
    public Member getMember(String dimNumber, Long memberId) {
        Dimension dimension = getDimension(dimNumber);
        return dimension == null ? null : dimension.getMember(memberId);
    }

    @Override
    public Member getMember(String dimNumber, String memberNumber) {
        Dimension dimension = getDimension(dimNumber);
        return dimension == null ? null : dimension.getMember(memberNumber);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, Long memberId) {
        Dimension dimension = getDimension(dimNumber);
        return dimension == null ? null : dimension.getMember(viewId, memberId);
    }

    @Override
    public List<Member> getMember(String dimNumber, Long viewId, String memberNumber, int range) {
        Dimension dimension = getDimension(dimNumber);
        // A missing dimension or member yields an empty list through range's null check.
        return range(dimension == null ? null : dimension.getMember(viewId, memberNumber), range);
    }

    @Override
    public List<Member> getMember(String dimNumber, String memberNumber, int range) {
        return range(getMember(dimNumber, memberNumber), range);
    }

    @Override
    public List<Member> getMembers(Long viewId, String dimNumber) {
        Dimension dimension = getDimension(dimNumber);
        // Copies the tree's list; a null or unknown view id falls back to the dimension's own
        // tree.
        return dimension == null ? new ArrayList<>(0) : new ArrayList<>(dimension.view(viewId).getMembers());
    }

    @Override
    public List<Member> getMembers(Dimension dimension, Long viewId, Set<String> numbers) {
        // Numbers not found in the view are skipped, so the result may be shorter than the set;
        // order follows the set's iteration order.
        List<Member> members = new ArrayList<>(numbers.size());
        for (String number : numbers) {
            Member member = dimension.getMember(viewId, number);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    @Override
    public List<Member> getLeaf(Member member) {
        List<Member> leaves = new ArrayList<>(16);
        addLeaves(member, leaves);
        return leaves;
    }

    @Override
    public List<Member> getChildren(Member member, boolean includeSelf) {
        // Children come from whichever tree the member belongs to, in that tree's order.
        return range(member, includeSelf ? RANGE_CHILDREN_SELF : RANGE_CHILDREN);
    }

    @Override
    public Long getBaseViewIdOnDim(String dimNumber) {
        Dimension dimension = getDimension(dimNumber);
        return dimension == null ? null : dimension.getBaseViewId();
    }

    @Override
    public Map<String, Long> getViewsByBusModelIncludeBase(Long bizModelId) {
        // Dimensions absent from every dataset of the business model get no entry here and fall
        // back to the base view below.
        Map<Long, Long> views = datasetViews(new QFilter("businessmodel", "=", bizModelId));
        Map<String, Long> result = new HashMap<>(16);
        for (Dimension dimension : getDimensionList()) {
            Long viewId = views.get(dimension.getId());
            // An entry without a usable view falls back to the dimension's base view.
            if (IDUtils.isNull(viewId)) {
                viewId = dimension.getBaseViewId();
            }
            // Dimensions with neither a dataset view nor a base view are left out of the map.
            if (viewId != null) {
                result.put(dimension.getNumber(), viewId);
            }
        }
        return result;
    }

    @Override
    public Long getViewByBusModelAndDimNumber(Long bizModelId, String dimNumber) {
        // Rebuilds the whole map, so every call queries eb_dataset.
        return getViewsByBusModelIncludeBase(bizModelId).get(dimNumber);
    }

    @Override
    public Long getBusModelByDataSet(Long datasetId) {
        // Also filtered by model, so a dataset id from another model gives null.
        DynamicObject row = QueryServiceHelper.queryOne("eb_dataset", "businessmodel",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("id", "=", datasetId)});
        return row == null ? null : row.getLong("businessmodel");
    }

    /**
     * 数据集分录中的维度 id → 所用视图 id（多个数据集时取第一个指定的视图）
     */
    private Map<Long, Long> datasetViews(QFilter filter) {
        Map<Long, Long> views = new LinkedHashMap<>(16);
        // Each row is one dimension entry of a matching dataset, ordered by dataset id.
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "dimensionentry.dimension as dim,dimensionentry.view as view",
                new QFilter[]{new QFilter("model", "=", modelId), filter}, "id")) {
            long dimId = row.getLong("dim");
            // Rows with dimension id 0 are skipped; a view is stored only while the current value
            // is null by IDUtils.isNull, so a later dataset can fill a dimension an earlier one
            // left without a view.
            if (dimId != 0L && IDUtils.isNull(views.get(dimId))) {
                views.put(dimId, row.getLong("view"));
            }
        }
        return views;
    }

    private List<Dimension> dimensionsOf(Map<Long, Long> views) {
        List<Dimension> list = new ArrayList<>(views.size());
        for (Dimension dimension : getDimensionList()) {
            // Tests key presence, so a dimension counts even when its mapped view is empty.
            if (views.containsKey(dimension.getId())) {
                list.add(dimension);
            }
        }
        return list;
    }

    /**
     * Expands a member by range code: ONLY gives itself; 20 its direct children; 30 itself then
     * its children; 40 all descendants; ALL itself then all descendants; 60 its leaves. Any other
     * code gives an empty list. E.g. A with children B (leaf) and C, where C has leaf D: 40 gives
     * B, C, D and 60 gives B, D.
     */
    private static List<Member> range(Member member, int range) {
        List<Member> members = new ArrayList<>(16);
        if (member == null) {
            return members;
        }
        if (range == RangeEnum.ONLY.getIndex() || range == RangeEnum.ALL.getIndex() || range == RANGE_CHILDREN_SELF) {
            members.add(member);
        }
        if (range == RANGE_CHILDREN || range == RANGE_CHILDREN_SELF) {
            members.addAll(member.getChildren());
        } else if (range == RANGE_DESCENDANTS || range == RangeEnum.ALL.getIndex()) {
            // For ALL the member itself was already added above, so it precedes its descendants.
            addDescendants(member, members);
        } else if (range == RANGE_LEAF) {
            addLeaves(member, members);
        }
        return members;
    }

    /**
     * Depth-first pre-order: each child comes before its own descendants.
     */
    private static void addDescendants(Member member, List<Member> members) {
        for (Member child : member.getChildren()) {
            members.add(child);
            addDescendants(child, members);
        }
    }

    private static void addLeaves(Member member, List<Member> leaves) {
        // A leaf has no children, so the loop adds nothing after it; a leaf member passed in is
        // its own only leaf.
        if (member.isLeaf()) {
            leaves.add(member);
        }
        for (Member child : member.getChildren()) {
            addLeaves(child, leaves);
        }
    }
}
