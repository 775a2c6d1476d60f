/*
 * Manages data lock cases for a model and business model. It finds other cases whose period,
 * version, data type and audit trail lists all overlap a given case. It saves a case's header and
 * member lists together with member-quote records in one transaction. It replaces a case's
 * per-entity lock-period detail rows. Period lists are compared through their leaf members, while
 * the other three dimensions are compared by exact member id. Saving detail rows keeps only the
 * tree nodes whose periods differ from their parent's, then clears the lock cache for the model
 * and business model.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.utils.QFBuilder;

public class DataLockCaseService {


    /**
     * Eager singleton; the class keeps no per-call state, so one instance serves every caller.
     */
    private static final DataLockCaseService instance = new DataLockCaseService();

    public static DataLockCaseService getInstance(){
        return instance;
    }

    /**
     * Returns the names of other cases in the same model and business model that overlap this case
     * on all four dimensions; an empty list means no conflict. When the case already has an id it
     * is excluded so an edited case is not reported against itself.
     */
    public List<String> checkIntersection(Long modelId, Long bizModelId, DataLockCase dataLockCase) {
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", modelId);
        qfBuilder.add("bizmodel", "=", bizModelId);
        if (dataLockCase.getId() != null) {
            qfBuilder.add("id", "!=", dataLockCase.getId());
        }
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        DynamicObject[] otherCaseDoj = BusinessDataServiceHelper.load("bgmd_datalockcase",
                "name,period,version,datatype,audittrail",
                qfBuilder.toArray());
        List<String> res = new ArrayList<>(16);
        for (DynamicObject doj : otherCaseDoj) {
            // The && chain stops at the first dimension with no shared member, so a case needs at
            // least one common member in every dimension to be listed; an empty list on either
            // side for any dimension means no overlap.
            if (checkIntersection(modelCache, dataLockCase.getPeriods(), "period", doj)
                    && checkIntersection(modelCache, dataLockCase.getVersions(), "version", doj)
                    && checkIntersection(modelCache, dataLockCase.getDatatypes(), "datatype", doj)
                    && checkIntersection(modelCache, dataLockCase.getAudittrails(), "audittrail", doj)) {
                res.add(doj.getString("name"));
            }
        }
        return res;
    }

    /**
     * Returns true as soon as one member in the other case's property collection is found in ids,
     * and false if either side is empty. For periods both sides are expanded to leaves: a non-leaf
     * period P with leaves A and B against another case that lists leaf B puts {A,B} in idSet, and
     * B then matches.
     */
    private boolean checkIntersection(IModelCacheHelper modelCache, List<Long> ids, String propertyName, DynamicObject doj) {


        // isBudget is true only for the period property, the one dimension compared through its
        // hierarchy.
        boolean isBudget = "period".equals(propertyName);
        Set<Long> idSet;
        if (isBudget) {
            idSet = new HashSet<>(16);
            for (Long id : ids) {
                Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), id);
                // A non-leaf period stands for its leaves, so ranges chosen at different levels of
                // the period tree still compare.
                if (member.isLeaf()) {
                    idSet.add(member.getId());
                } else {
                    List<Member> leafs = modelCache.getLeaf(member);
                    for (Member leaf : leafs) {
                        idSet.add(leaf.getId());
                    }
                }
            }
        } else {
            // Version, data type and audit trail are matched by exact member id, so a parent and
            // its child member count as distinct.
            idSet = new HashSet<>(ids);
        }
        DynamicObjectCollection dojs = doj.getDynamicObjectCollection(propertyName);
        for (DynamicObject propertyDoj : dojs) {
            // fbasedataid_id holds the referenced member id of each multi-select entry.
            long id = propertyDoj.getLong("fbasedataid_id");
            if (isBudget) {
                Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), id);
                if (member.isLeaf()) {
                    if (idSet.contains(member.getId())) {
                        return true;
                    }
                } else {
                    List<Member> leafs = modelCache.getLeaf(member);
                    for (Member leaf : leafs) {
                        if (idSet.contains(leaf.getId())) {
                            return true;
                        }
                    }
                }
            } else if (idSet.contains(id)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Creates the case when it has no id, otherwise loads and overwrites it, then writes the saved
     * id back into the same DataLockCase and returns it. A new id is generated before putInDojs
     * runs, because each quote record reads the object's id.
     */
    public DataLockCase saveCase(DataLockCase dataLockCase) {
        DynamicObject dynamicObject;
        if (dataLockCase.getId() == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject("bgmd_datalockcase");
            dynamicObject.set("id", DBServiceHelper.genGlobalLongId());
        } else {
            dynamicObject = BusinessDataServiceHelper.loadSingle(dataLockCase.getId(), "bgmd_datalockcase");
        }
        List<MemberQuoteDao> quotes = Lists.newLinkedList();
        dynamicObject.set("name", dataLockCase.getName());
        dynamicObject.set("model", dataLockCase.getModelId());
        dynamicObject.set("bizmodel", dataLockCase.getBizModelId());
        dynamicObject.set("entityview", dataLockCase.getEntityViewId());
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(dataLockCase.getModelId());
        // Each call replaces one member list on the object and appends one quote per member,
        // tagged with that dimension's id.
        putInDojs(dataLockCase.getPeriods(), modelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber()),
                "period", dynamicObject, dataLockCase.getModelId(), quotes);
        putInDojs(dataLockCase.getVersions(), modelCache.getDimension(SysDimensionEnum.Version.getNumber()),
                "version", dynamicObject, dataLockCase.getModelId(), quotes);
        putInDojs(dataLockCase.getDatatypes(), modelCache.getDimension(SysDimensionEnum.DataType.getNumber()),
                "datatype", dynamicObject, dataLockCase.getModelId(), quotes);
        putInDojs(dataLockCase.getAudittrails(), modelCache.getDimension(SysDimensionEnum.AuditTrail.getNumber()),
                "audittrail", dynamicObject, dataLockCase.getModelId(), quotes);
        // Old quotes are deleted, new quotes saved, and the case saved inside one transaction. Any
        // failure marks it for rollback and is rethrown as a KDBizException that carries only the
        // message.
        try (TXHandle tx = TX.required("saveCase")) {
            try {
                // Only an existing case can have earlier DataLock quotes; deleting them first
                // leaves quotes that match just the new member lists.
                if (dataLockCase.getId() != null) {
                    DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService",
                            "delete", new Object[]{
                                    MemberQuoteResourceEnum.DataLock.getType(),
                                    Lists.newArrayList(dataLockCase.getId())});
                }
                DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService",
                        "save", new Object[]{quotes});
                Object[] saved = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                dataLockCase.setId(((DynamicObject) saved[0]).getLong("id"));
            } catch (Throwable e) {
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
        return dataLockCase;
    }

    /**
     * Clears the entry collection before adding, so a save replaces the previous members instead
     * of appending. Duplicate ids in the list produce duplicate entries and quotes. dynamicObject
     * must already carry its id.
     */
    private void putInDojs(List<Long> ids, Dimension dimension, String propertyName,
                           DynamicObject dynamicObject, Long modelId, List<MemberQuoteDao> quotes) {
        DynamicObjectCollection memberDojs = dynamicObject.getDynamicObjectCollection(propertyName);
        memberDojs.clear();
        for (Long memberId : ids) {
            DynamicObject doj = memberDojs.addNew();
            doj.set("fbasedataid_id", memberId);
            quotes.add(new MemberQuoteDao(modelId, 0L, dimension.getId(), memberId,
                    MemberQuoteResourceEnum.DataLock, dynamicObject.getLong("id")));
        }
    }

    /**
     * Writes one detail row per entity and lock period of each selected node. For example, a node
     * for entity E with periods {p1,p2} that differ from its parent's gives two rows. All earlier
     * rows of the case are deleted first, so a tree with nothing to save just clears the case.
     */
    public void saveCaseDetail(Long modelId, Long bizModelId, Long caseId, DataLockRowNode rootNode) {
        List<DataLockRowNode> needSaveNode = new ArrayList<>();
        dfs(rootNode, null, needSaveNode);
        List<Object[]> detailRows = new ArrayList<>();
        for (DataLockRowNode dataLockRowNode : needSaveNode) {
            String entityNumber = dataLockRowNode.getEntityNumber();
            for (String lockPeriod : dataLockRowNode.getLockPeriods()) {
                detailRows.add(new Object[]{null, entityNumber, lockPeriod, caseId});
            }
        }
        // Ids are fetched in one batch sized to the row count and written into column 0, which
        // maps to fid in the insert.
        if (detailRows.size() > 0) {
            long[] ids = DB.genGlobalLongIds(detailRows.size());
            for (int i = 0; i < detailRows.size(); i++) {
                detailRows.get(i)[0] = ids[i];
            }
        }
        try (TXHandle tx = TX.required("saveCaseDetail")) {
            try {
                // The delete goes through the ORM entity while the insert is raw batch SQL on the
                // epm route; both share the same transaction.
                DeleteServiceHelper.delete("bgmd_datalockcasedetail", new QFilter("case", "=", caseId).toArray());
                if (detailRows.size() > 0) {
                    String sql = "insert into t_bgmd_datalockcasedetail(fid,fentity,fperiod,fcaseid) values (?,?,?,?)";
                    DB.executeBatch(DBRoute.of("epm"), sql, detailRows);
                }
            } catch (Exception e) {
                tx.setRollback(true);
                throw new KDBizException(e.getMessage());
            }
        }
        // Runs after the transaction block closes, so later lock lookups reload the new detail
        // rows.
        DataLockService.getInstance().clearCache(modelId, bizModelId);
    }

    // Collects nodes whose lock periods are non-empty and differ from their parent's
    private void dfs(DataLockRowNode node, DataLockRowNode parentNode, List<DataLockRowNode> needSaveNode) {
        Set<String> periods = node.getLockPeriods();
        if (!periods.isEmpty()) {
            // A root with any lock periods is always saved; a child is saved only when its set
            // differs from its parent's, so a child repeating the parent's set is left out.
            if (parentNode == null) {
                needSaveNode.add(node);
            }else {
                Set<String> parentPeriods = parentNode.getLockPeriods();
                if(!periods.equals(parentPeriods)){
                    needSaveNode.add(node);
                }

            }
        }
        // Recursion goes on even for skipped nodes, so every descendant is still compared with its
        // own direct parent.
        for (DataLockRowNode child : node.getChildren()) {
            dfs(child, node, needSaveNode);
        }
    }


}
