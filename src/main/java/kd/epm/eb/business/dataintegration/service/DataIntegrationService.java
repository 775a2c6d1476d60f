/*
 * Three helpers for data integration schemes. getDatasetTree builds a model's dataset tree from
 * its catalog and dataset records. getDataIntegrationQueryList normalises filter conditions
 * against the model cache and a dataset's dimension views. saveLog writes one execution log plus
 * one detail row per failed record, and DataIntegrationOutService calls it after an export.
 */
package kd.epm.eb.business.dataintegration.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationMemberPojo;
import kd.epm.eb.business.dataintegration.entity.DataIntegrationQuery;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 数据集成服务：数据集树、过滤条件的规范化及执行日志
 */
public class DataIntegrationService {

    private static final DataIntegrationService INSTANCE = new DataIntegrationService();

    public static DataIntegrationService getInstance() {
        return INSTANCE;
    }

    /**
     * 体系的数据集树：根为数据集根分类（无分类时为 id 0 的虚根），分类下为子分类及其数据集，不属于分类的数据集在根下
     */
    public TreeNode getDatasetTree(Long modelId) {
        QFilter modelFilter = new QFilter("model", "=", modelId);
        Map<String, TreeNode> catalogs = new HashMap<>(16);
        // Catalogs are read once and used twice: first to create the nodes, then to link them,
        // with both passes in number order.
        List<DynamicObject> catalogRows = QueryServiceHelper.query("eb_datasetcatalog", "id,name,parent", modelFilter.toArray(), "number");
        TreeNode root = null;
        for (DynamicObject row : catalogRows) {
            // The node keeps the raw parent string from the catalog row, and the string id is also
            // the map key that the later lookups use.
            TreeNode node = new TreeNode(row.getString("parent"), row.getString("id"), row.getString("name"));
            catalogs.put(node.getId(), node);
            // The first catalog with parent 0, in number order, becomes the root. Any further
            // catalogs with parent 0 find no parent node in the map, so they are never attached to
            // the tree.
            if (row.getLong("parent") == 0L && root == null) {
                root = node;
            }
        }
        // When there is no root catalog, a virtual node with id "0" is used. It is not in the map,
        // so datasets fall back to it.
        if (root == null) {
            root = new TreeNode("", "0", ResManager.loadKDString("数据集", "DataIntegrationService_0", "epm-eb-business"));
        }
        // Linking happens in a separate pass, so a child catalog that sorts before its parent
        // still finds the parent node.
        for (DynamicObject row : catalogRows) {
            TreeNode parent = catalogs.get(row.getString("parent"));
            if (parent != null) {
                parent.addChild(catalogs.get(row.getString("id")));
            }
        }
        for (DynamicObject row : QueryServiceHelper.query("eb_dataset", "id,name,catalog", modelFilter.toArray(), "number")) {
            // A dataset whose catalog id is not a known catalog (for example 0) hangs under the
            // root. The new node's parent id is the id of the node actually used.
            TreeNode parent = catalogs.getOrDefault(row.getString("catalog"), root);
            parent.addChild(new TreeNode(parent.getId(), row.getString("id"), row.getString("name")));
        }
        return root;
    }

    /**
     * 规范过滤条件：维度编码取体系中的写法，只留数据集视图（dimNumber → viewId）中的维度；
     * 成员按编码在视图中查出 id，已不存在的成员去掉
     */
    public static List<DataIntegrationQuery> getDataIntegrationQueryList(List<DataIntegrationQuery> queryList, Long modelId,
                                                                         Map<String, Long> viewMap) {
        List<DataIntegrationQuery> result = new ArrayList<>(16);
        // A null list gives an empty result. An empty list also gives an empty result, because the
        // loop never runs.
        if (queryList == null) {
            return result;
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        for (DataIntegrationQuery query : queryList) {
            Dimension dimension = null;
            // The loop keeps the last dimension whose number matches while ignoring case, so a
            // query written as "entity" ends up using the model's own spelling, such as "Entity".
            for (Dimension dim : modelCache.getDimensionList()) {
                dimension = dim.getNumber().equalsIgnoreCase(query.getDimNumber()) ? dim : dimension;
            }
            // Queries on a dimension the model lacks, or on one with no view in viewMap, are
            // dropped from the result.
            if (dimension == null || !viewMap.containsKey(dimension.getNumber())) {
                continue;
            }
            List<DataIntegrationMemberPojo> members = new ArrayList<>(16);
            // A query with no member list stays in the result with an empty list.
            if (query.getDataIntegrationMemberPojoList() != null) {
                for (DataIntegrationMemberPojo pojo : query.getDataIntegrationMemberPojoList()) {
                    // Members are looked up by number within the dataset's view for that
                    // dimension. The incoming pojo and query objects are filled in and reused, not
                    // copied.
                    Member member = dimension.getMember(viewMap.get(dimension.getNumber()), pojo.getMemberNumberString());
                    if (member != null) {
                        pojo.setMemberIdLong(member.getId());
                        pojo.setDimensionNumberString(dimension.getNumber());
                        members.add(pojo);
                    }
                }
            }
            query.setDimNumber(dimension.getNumber());
            query.setDataIntegrationMemberPojoList(members);
            result.add(query);
        }
        return result;
    }

    /**
     * 记一次执行：成功、失败行数，执行范围及删除旧数据的说明；失败行的原因记入明细。返回日志 id
     */
    static long saveLog(DynamicObject di, String scope, int successCount, List<String[]> failRows, String deleteDataInfo) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("eb_integration_log");
        log.set("integration", di.getLong("id"));
        // Status is "1" only when no row failed. A single failed row makes it "2", even if other
        // rows succeeded.
        log.set("status", failRows.isEmpty() ? "1" : "2");
        log.set("successcount", successCount);
        log.set("failcount", failRows.size());
        log.set("scope", scope);
        log.set("deletedatainfo", deleteDataInfo);
        log.set("creator", UserUtils.getUserId());
        log.set("createtime", new Date());
        // The log is saved before the details, because each detail row stores the log's id in
        // logid.
        SaveServiceHelper.save(new DynamicObject[]{log});
        long logId = log.getLong("id");
        List<DynamicObject> details = new ArrayList<>(failRows.size());
        for (String[] failRow : failRows) {
            DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("eb_integration_logdet");
            detail.set("logid", logId);
            detail.set("integrationid", di.getLong("id"));
            // Each failed row is read as a pair: index 0 is the dimension value string and index 1
            // the message. An array shorter than two throws ArrayIndexOutOfBoundsException.
            detail.set("dimvalues", failRow[0]);
            detail.set("message", failRow[1]);
            details.add(detail);
        }
        // When nothing failed, an empty array is passed to the save.
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
        return logId;
    }
}
