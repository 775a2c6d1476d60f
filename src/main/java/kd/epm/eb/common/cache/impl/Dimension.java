/*
 * One dimension of a model, built from an epm_dimension row, that lazily loads its own member tree
 * and its views. tree() queries the member entity named by memberModel in dseq order and builds a
 * View. views() loads the view rows and all view-member rows, then rebuilds each view from copies
 * of tree members so every view has its own hierarchy. Lookups go through view(viewId), which
 * falls back to the own tree. Loaded state sits in unsynchronized fields and is never refreshed.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 维度缓存：维度自身的成员树及其视图，首次用到时从成员表和视图表读入
 */
public class Dimension extends BaseCache {
    private static final long serialVersionUID = 1L;

    private final Long modelId;
    private final String shortNumber;
    /**
     * Entity queried for members; when the row leaves membermodel empty it comes from
     * SysDimensionEnum by dimension number.
     */
    private final String memberModel;
    private final boolean preset;
    /**
     * Own member tree; null until tree() first runs.
     */
    private View tree;
    /**
     * View id to view tree, in id order; null until views() first runs.
     */
    private Map<Long, View> views;

    Dimension(Long modelId, DynamicObject row) {
        super(row.getLong("id"), row.getString("number"), row.getString("name"));
        this.modelId = modelId;
        this.shortNumber = row.getString("shortnumber");
        String model = row.getString("membermodel");
        this.memberModel = StringUtils.isEmpty(model) ? SysDimensionEnum.getMemberTreemodelByNumber(getNumber()) : model;
        this.preset = row.getBoolean("issysdimension");
    }

    public String getShortNumber() {
        return shortNumber;
    }

    /**
     * 是否系统预置维度
     */
    public boolean isPreset() {
        return preset;
    }

    public Member getMember(String number) {
        return tree().getMember(number);
    }

    public Member getMember(Long id) {
        return tree().getMember(id);
    }

    /**
     * 视图中的成员
     */
    public Member getMember(Long viewId, String number) {
        return view(viewId).getMember(number);
    }

    public Member getMember(Long viewId, Long memberId) {
        return view(viewId).getMember(memberId);
    }

    /**
     * 全部成员，先上级后下级
     */
    public List<Member> getAllMembers() {
        // A new list each call, so changes to it leave the cached order untouched; the Member
        // objects themselves are shared.
        return new ArrayList<>(tree().getMembers());
    }

    /**
     * 数据集可用的成员：不属于任何数据集的，及属于该数据集的
     */
    public List<Member> getAllMembersByDataSetId(Long datasetId) {
        List<Member> members = new ArrayList<>(16);
        for (Member member : tree().getMembers()) {
            // Only the account dimension loads a dataset column, so members of other dimensions
            // carry a null dataset id.
            if (IDUtils.isNull(member.getDatasetId()) || member.getDatasetId().equals(datasetId)) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 视图的成员树；视图为空、不存在或为系统视图时是维度自身的成员树
     */
    View view(Long viewId) {
        // A null id skips the views query; an unknown id or a system view both return the own
        // tree, so the result is never null.
        View view = viewId == null ? null : views().get(viewId);
        return view == null || view.isSysView() ? tree() : view;
    }

    /**
     * 基础视图：没有上级的视图，无则为空
     */
    Long getBaseViewId() {
        // Returns the first view, in id order, whose parent id IDUtils.isNull accepts.
        for (View view : views().values()) {
            if (IDUtils.isNull(view.getParentId())) {
                return view.getId();
            }
        }
        return null;
    }

    private QFilter[] filters() {
        return new QFilter[]{new QFilter("model", "=", modelId), new QFilter("dimension", "=", getId())};
    }

    private View tree() {
        if (tree == null) {
            // The dataset column is read only for the account dimension.
            boolean account = SysDimensionEnum.Account.getNumber().equals(getNumber());
            String fields = "id,number,name,parent,dseq,disable,membersource" + (account ? ",dataset" : "");
            List<Member> members = new ArrayList<>(16);
            List<Long> ids = new ArrayList<>(16);
            List<Long> parentIds = new ArrayList<>(16);
            // Rows arrive in dseq order, which build keeps for siblings.
            for (DynamicObject row : QueryServiceHelper.query(memberModel, fields, filters(), "dseq")) {
                members.add(new Member(row.getLong("id"), row.getString("number"), row.getString("name"), this,
                        row.getBoolean("disable"), row.getString("membersource"), account ? row.getLong("dataset") : null));
                ids.add(row.getLong("id"));
                // The parent is held as a member id; build links on these ids, and a missing or
                // self parent makes the member a root.
                parentIds.add(row.getLong("parent"));
            }
            // The own tree is flagged as a system view with id and parent 0.
            View view = new View(0L, 0L, true);
            view.build(members, ids, parentIds);
            tree = view;
        }
        return tree;
    }

    private Map<Long, View> views() {
        if (views == null) {
            Map<Long, View> map = new LinkedHashMap<>(8);
            // Ordered by id, so getBaseViewId returns the lowest-id view without a parent.
            for (DynamicObject row : QueryServiceHelper.query("eb_dimensionview", "id,parent,issysview", filters(), "id")) {
                map.put(row.getLong("id"), new View(row.getLong("id"), row.getLong("parent"), row.getBoolean("issysview")));
            }
            Map<Long, List<DynamicObject>> rowsByView = new LinkedHashMap<>(8);
            // All view-member rows of the dimension come from one query and are grouped by view
            // id.
            for (DynamicObject row : QueryServiceHelper.query("eb_viewmember", "id,view,memberid,parent,dseq", filters(), "dseq")) {
                rowsByView.computeIfAbsent(row.getLong("view"), k -> new ArrayList<>(16)).add(row);
            }
            for (View view : map.values()) {
                List<Member> members = new ArrayList<>(16);
                List<Long> rowIds = new ArrayList<>(16);
                List<Long> parentRowIds = new ArrayList<>(16);
                // A view with no rows becomes an empty tree.
                for (DynamicObject row : rowsByView.getOrDefault(view.getId(), new ArrayList<>(0))) {
                    // View rows point at members by id in the own tree; rows whose member is not
                    // there are dropped, and their children become roots because their parent row
                    // id is then not found.
                    Member member = tree().getMember(row.getLong("memberid"));
                    if (member != null) {
                        // A copy is needed because build writes parent and children onto the
                        // object; reusing the tree's member would rewire the own tree.
                        members.add(member.copy());
                        rowIds.add(row.getLong("id"));
                        parentRowIds.add(row.getLong("parent"));
                    }
                }
                // In views, parents are linked by view-member row ids rather than member ids.
                view.build(members, rowIds, parentRowIds);
            }
            // Stored only after every view is built, so a partly filled map is never kept.
            views = map;
        }
        return views;
    }
}
