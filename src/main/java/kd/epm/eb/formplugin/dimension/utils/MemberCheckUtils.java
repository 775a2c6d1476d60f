/*
 * Decides whether dimension members may be treated as leaves by running a chain of database
 * checks, and separately tests whether given members are leaves in both the dimension structure
 * and dimension views. checkIsLeaf wraps the private chain with timing stats, which are logged
 * even when a check throws. The chain runs the disable, bill quote, adjustment bill, apply
 * template, control mapping and control record checks in that order, and stops at the first one
 * that finds a reference. Most checks run a "select top 1" query, so they test only whether a row
 * exists. Instances hold no state, so get just returns a new one.
 */
package kd.epm.eb.formplugin.dimension.utils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.applybill.util.ApplyTemplateUtils;
import kd.epm.eb.business.quote.CheckQuote;
import kd.epm.eb.business.quote.QuoteShrekDataCheck;
import kd.epm.eb.common.applytemplatecolumn.BaseColumn;
import kd.epm.eb.common.applytemplatecolumn.ColumnList;
import kd.epm.eb.common.applytemplatecolumn.DimensionColumn;
import kd.epm.eb.common.applytemplatecolumn.RelationDimensionColumn;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.sonmodel.BgmdMainSubControlHelper;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.utils.BgControlUtils;

/**
 * 成员验证
 */
public class MemberCheckUtils {


    /**
     * Receives the collected LogStats text at the end of each checkIsLeaf call.
     */
    private final static Log log = LogFactory.getLog(MemberCheckUtils.class);

    public static MemberCheckUtils get() {
        return new MemberCheckUtils();
    }

    /**
     * 校验是否为叶子节点
     * 禁用、单据引用、调整单、申报模板、管控映射、管控数据
     *
     * @param memberIds 校验的成员id
     * @return 要校验的成员存在禁用或被引用情况时，返回false
     */
    public boolean checkIsLeaf(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds) {
        // A missing model, dimension or member set leaves nothing to check, so the answer is true
        // without any query.
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId)
                || memberIds == null || memberIds.isEmpty()) {
            return true;
        }
        LogStats stats = new LogStats("member-log:");
        stats.addInfo("begin-checkIsLeaf.");
        // The finally block logs the stats whether the chain returns or a check throws, such as
        // the disabled-member error.
        try {
            return $checkIsLeaf(modelId, dimensionId, viewId, memberIds, stats);
        } finally {
            stats.add("end-checkIsLeaf.");
            log.info(stats.toString());
        }
    }


    /**
     * 校验是否为叶子节点
     * 禁用、单据引用、调整单、申报模板、管控映射、管控数据
     *
     * @param memberIds 校验的成员id
     * @return 要校验的成员存在禁用或被引用情况时，返回false
     */
    private boolean $checkIsLeaf(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds, LogStats stats) {
        // Repeats the public guard so that direct calls also get true for empty input.
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId)
                || memberIds == null || memberIds.isEmpty()) {
            return true;
        }
        // Models whose checkModelType result is 1 are rejected before any member query runs.
        if (1 == BgmdMainSubControlHelper.getInstance().checkModelType(modelId)) {
            return false;
        }
        // The SQL-based checks all share one array of ids, while the quote check takes the set
        // itself.
        Object[] destIdsAry = memberIds.toArray();
        boolean re;
        // 禁用
        re = checkDisableMember(modelId, dimensionId, destIdsAry);
        stats.add("end-check-disable.");
        if (re) {
            return false;
        }

        // 单据引用
        CheckQuote checkQuote = new CheckQuote(modelId, dimensionId, memberIds);
        Set<Long> checkMemberIds = QuoteShrekDataCheck.get().checkQuote(checkQuote);
        // Any member id returned by the quote check means some bill references the members.
        re = checkMemberIds != null && !checkMemberIds.isEmpty();
        stats.add("end-check-quote.");
        if (re) {
            return false;
        }

        // 调整单
        re = checkAdjustBill(modelId, destIdsAry);
        stats.add("end-check-adjustBill.");
        if (re) {
            return false;
        }

        re = checkApplyTemplate(modelId, dimensionId, destIdsAry);
        stats.add("end-check-applyTemplate.");
        if (re) {
            return false;
        }

        // viewId may be null, and then every entity mapping in the model is considered.
        re = checkControlMapping(modelId, viewId, destIdsAry);
        stats.add("end-check-controlMapping.");
        if (re) {
            return false;
        }

        // 管控数据
        re = checkControlRecord(modelId, destIdsAry);
        stats.add("end-check-controlRecord.");
        if (re) {
            return false;
        }
        // Reaching here means none of the six checks found a reference.
        return true;
    }

    /**
     * 是否存在禁用的成员
     *
     * @param memberIdsAry 要校验的成员ID
     * @return 存在禁用成员时抛出异常，否则返回false
     */
    private boolean checkDisableMember(Long modelId, Long dimensionId, Object[] memberIdsAry) {
        SqlBuilder sql = new SqlBuilder();
        // One row with fdisable = '1' among the given ids, within this model and dimension, is
        // enough to fail.
        sql.append("select top 1 fid from t_eb_structofent where fmodelid = ? and fdimensionId = ? and ",
                new Object[]{modelId, dimensionId})
                .appendIn("fid", memberIdsAry)
                .append(" and fdisable = '1'");
        try (DataSet ds = DB.queryDataSet("checkDisable", BgBaseConstant.epm, sql)) {
            if (ds != null && ds.hasNext()) {
                // 禁用成员检查不通过，报错
                throw new KDBizException(ResManager.loadKDString("不能将成员移动到目标禁用成员下，请检查。", "MemberMoveUtils_0", "epm-eb-formplugin", new Object[0]));
            }
        }
        return false;
    }

    /**
     * 检查是否被调整单的成员条目引用
     *
     * @param modelId      模型ID
     * @param memberIdsAry 要校验的成员ID
     * @return 返回成员存在被调整单引用，返回true
     */
    private boolean checkAdjustBill(Long modelId, Object[] memberIdsAry) {
        SqlBuilder sql = new SqlBuilder();
        // Matches adjustment detail rows whose fentity is one of the members and whose header bill
        // belongs to the model. The dimension is not used in this check.
        sql.append("select top 1 e.fentity from t_eb_adjdetail e where ")
                .appendIn("e.fentity", memberIdsAry);
        sql.append(" and exists (select t.fid from t_eb_adjustbill t where t.fmodel = ? and t.fid = e.fid)", new Object[]{modelId});
        try (DataSet ds = DB.queryDataSet("queryAdjustBillEntry", BgBaseConstant.epm, sql)) {
            if (ds == null || !ds.hasNext()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申报模板
     *
     * @return 成员被申报模板数据引用时，返回true
     */
    private boolean checkApplyTemplate(Long modelId, Long dimensionId, Object[] memberIdsAry) {
        QFBuilder builder = new QFBuilder();
        builder.add("model", "=", modelId);
        // Loads the ids of the model's apply templates, then scans each template's column
        // configuration for columns of the checked dimension.
        List<Object> templatesIds = QueryServiceHelper.queryPrimaryKeys("eb_applytemplate", builder.toArrays(), null, 1000);

        for (Object templateId : templatesIds) {
            ColumnList columnList = ApplyTemplateUtils.getEntrycfgByApplyTemplateID(IDUtils.toLong(templateId));
            if (columnList == null) {
                continue;
            }
            Collection<BaseColumn> columns = columnList.getColumns();
            for (BaseColumn column : columns) {
                String propKey = null;
                // Only dimension and relation-dimension columns of the checked dimension yield a
                // property key.
                if (column instanceof DimensionColumn) {
                    DimensionColumn dimColumn = (DimensionColumn) column;
                    if (dimensionId == dimColumn.getDimensionId()) {
                        propKey = dimColumn.getKey();
                    }
                } else if (column instanceof RelationDimensionColumn) {
                    RelationDimensionColumn relColumn = (RelationDimensionColumn) column;
                    if (dimensionId == relColumn.getDimensionId()) {
                        propKey = relColumn.getKey();
                    }
                }
                if (propKey != null) {
                    // A key must split into exactly two parts. For example, "h_abc" selects the
                    // main entry table and column "fh_abc", "x_abc" selects the business entry
                    // table, and "a_b_c" is skipped.
                    String[] keys = propKey.split("_");
                    if (keys.length != 2) {
                        continue;
                    }
                    String table;
                    if (StringUtils.equals(keys[0], "h")) {
                        table = (String) columnList.getEntityinfomap().get("mainentryentity");
                    } else {
                        table = (String) columnList.getEntityinfomap().get("bizentryentity");
                    }
                    String field = "f" + propKey;
                    SqlBuilder sql = new SqlBuilder();
                    sql.append("select top 1 fid from " + table + " where ")
                            .appendIn(field, memberIdsAry);
                    try (DataSet ds = DB.queryDataSet("queryApplyTemplate", BgBaseConstant.epm, sql)) {
                        if (ds != null && ds.hasNext()) {
                            // The first matching row in any template ends the whole scan.
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 检查管控情况
     *
     * @param modelId      模型ID
     * @param memberIdsAry 要校验的成员ID
     * @return 返回成员存在被管控情况引用，返回true
     */
    private boolean checkControlRecord(Long modelId, Object[] memberIdsAry) {
        List<String> tables = new ArrayList<>();
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model");
        // EB models keep control records in one table. Other models have one table per business
        // model, named from the model and business-model ids.
        if (Model.of(model).isModelByEB()) {
            tables.add("t_eb_bgcontrolrecord");
        } else {
            List<Long> busModelIds = BusinessModelServiceHelper.getInstance().getBusModelIdsByModelId(modelId);
            if (busModelIds == null || busModelIds.isEmpty()) {
                // No business models means no control tables, so nothing can reference the
                // members.
                return false;
            }
            for (Long busModelId : busModelIds) {
                tables.add(BgControlUtils.getBgControlRecordTable(modelId, busModelId));
            }
        }
        for (String _table : tables) {
            // Tables that do not exist yet are skipped rather than queried.
            if (!DB.exitsTable(BgBaseConstant.epm, _table)) {
                continue;
            }
            SqlBuilder sql = new SqlBuilder();
            sql.append("select top 1 forgunitid from " + _table + " where fmodelid = ? and ", new Object[]{modelId});
            // Members are matched against the forgunitid column of each control record table.
            sql.appendIn("forgunitid", memberIdsAry);
            try (DataSet ds = DB.queryDataSet("queryControlOrg", BgBaseConstant.epm, sql)) {
                if (ds != null && ds.hasNext()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 检查管控映射关系
     *
     * @param modelId      模型ID
     * @param viewId       页面对应的视图id，可空
     * @param memberIdsAry 要校验的成员ID
     * @return 返回成员存在被管控情况引用，返回true
     */
    private boolean checkControlMapping(Long modelId, Long viewId, Object[] memberIdsAry) {
        // Blank model or member input returns true here, unlike in the other checks, which would
        // make checkIsLeaf report false.
        if (IDUtils.isNull(modelId) || memberIdsAry == null || memberIdsAry.length == 0) {
            return true;
        }
        // 获取组织映射关系
        Map<Long, Long> itemMappingMap = new HashMap<>();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid, fbussmodelid from t_eb_dimmembermapping where fmodel = ? and fdim = ?",
                new Object[]{modelId, SysDimensionEnum.Entity.getNumber()});
        try (DataSet ds = DB.queryDataSet("queryControlMapping", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                for (Row row : ds) {
                    itemMappingMap.put(row.getLong("fid"), row.getLong("fbussmodelid"));
                }
            }
        }
        // With no entity mappings in the model, no member can be mapped.
        if (itemMappingMap.isEmpty()) {
            return false;
        }
        Set<Long> checkMappingIds = new HashSet<>(itemMappingMap.size());
        Set<Long> busModelIds = new HashSet<>(itemMappingMap.size());

        // With a view, only mappings whose business model is among the view's business models are
        // checked. For example, mappings {10→A, 11→B} with view models {A} leave {10}.
        if (IDUtils.isNotNull(viewId)) {
            // 若间界面上存在，需要找出指向这个界面的管控组织
            busModelIds.addAll(BusinessModelServiceHelper.getInstance().getBusModelIdsByViewId(viewId));
            for (Map.Entry<Long, Long> mapping : itemMappingMap.entrySet()) {
                if (busModelIds.contains(mapping.getValue())) {
                    checkMappingIds.add(mapping.getKey());
                }
            }
        } else {
            // 有任何随机界面不能移动
            checkMappingIds.addAll(itemMappingMap.keySet());
        }

        if (checkMappingIds.isEmpty()) {
            return false;
        }
        // 获取是否被业务模型中的成员映射引用
        sql = new SqlBuilder();
        sql.append("select top 1 fdimmemberid from t_eb_membermapping where ")
                .appendIn("fid", checkMappingIds.toArray());
        sql.append(" and ")
                .appendIn("fdimmemberid", memberIdsAry);
        // Only member-mapping rows with fentrystatus '1' count as a reference.
        sql.append(" and fentrystatus = '1'");
        try (DataSet ds = DB.queryDataSet("queryControlMapping", BgBaseConstant.epm, sql)) {
            if (ds != null && ds.hasNext()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否全部为叶子节点
     */
    public boolean checkIsAllLeaf(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds) {
        // Unlike checkIsLeaf, empty input returns false here.
        if (IDUtils.isNull(modelId) || IDUtils.isNull(dimensionId)
                || memberIds == null || memberIds.size() == 0) {
            return false;
        }
        DynamicObject view = null;
        if (IDUtils.isNotNull(viewId)) {
            view = BusinessDataServiceHelper.loadSingleFromCache(viewId, "eb_dimensionview");
        }
        SqlBuilder sql = new SqlBuilder();
        Set<Long> leafIds = Sets.newHashSetWithExpectedSize(memberIds.size());
        // With no view, or a view for which View.checkHasSysView is true, leaf flags come from
        // t_eb_structofent. Otherwise they come from that view's t_eb_viewmember rows.
        boolean hasSysView = view == null || View.checkHasSysView(view);
        if (hasSysView) {
            sql.append("select fid from t_eb_structofent where fmodelid = ? and fdimensionid = ?", new Object[]{modelId, dimensionId});
            sql.append(" and ").appendIn("fid", memberIds.toArray());
            sql.append(" and fisleaf = '1'");
        } else {
            sql.append("select fmemberid as fid from t_eb_viewmember where fmodelid = ? and fdimensionid = ? and fviewId = ?", new Object[]{modelId, dimensionId, viewId});
            sql.append(" and ").appendIn("fmemberid", memberIds.toArray());
            sql.append(" and fisleaf = '1'");
        }
        try (DataSet ds = DB.queryDataSet("queryLeafMember", BgBaseConstant.epm, sql)) {
            if (ds != null) {
                for (Row row : ds) {
                    leafIds.add(row.getLong("fid"));
                }
            }
        }
        // The query is filtered by the input ids, so equal sizes mean every member is a leaf in
        // the first source. Any shortfall returns false at once.
        if (leafIds.size() == memberIds.size()) {
            // The second pass reads the other source: views with fparentid 0 when the first pass
            // used the structure table, or the structure table otherwise. Each id found there as a
            // leaf is removed.
            sql = new SqlBuilder();
            if (hasSysView) {
                sql.append("select fmemberid as fid from t_eb_viewmember where fmodelid = ? and fdimensionid = ?", new Object[]{modelId, dimensionId});
                sql.append(" and fviewid in (select fid from t_eb_dimensionview where fmodelid = ? and fdimensionid = ? and fparentid = 0)", new Object[]{modelId, dimensionId});
                sql.append(" and ").appendIn("fmemberid", leafIds.toArray());
                sql.append(" and fisleaf = '1'");
            } else {
                sql.append("select fid from t_eb_structofent where fmodelid = ? and fdimensionid = ?", new Object[]{modelId, dimensionId});
                sql.append(" and ").appendIn("fid", leafIds.toArray());
                sql.append(" and fisleaf = '1'");
            }
            try (DataSet ds = DB.queryDataSet("queryLeafMember", BgBaseConstant.epm, sql)) {
                if (ds != null) {
                    for (Row row : ds) {
                        leafIds.remove(row.getLong("fid"));
                    }
                }
            }
            // True only when every member was also a leaf in the second source. For example, three
            // members that are all leaves in the first pass, with only two found in the second,
            // leave one id and return false.
            return leafIds.isEmpty();
        }
        return false;
    }
}
