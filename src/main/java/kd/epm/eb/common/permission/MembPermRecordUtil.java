/*
 * Loads and saves member permission rows of t_eb_dimmembperm. A record covers one user or group,
 * one dimension combination and one permission group, and owns rows grouped by seq, with one row
 * per dimension index. Loading rebuilds that grid. Saving deletes a record's rows by its main id,
 * reinserts them from the grid, and then writes one log row per record. dimNums must be given in
 * the same order for loading and saving, because a dimension's index is its position in that list.
 */
package kd.epm.eb.common.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.GlobalIdUtil;

/**
 * 成员权限记录（eb_dimmembperm）的读取与保存
 */
public class MembPermRecordUtil {

    private static final DBRoute ROUTE = DBRoute.of("epm");

    /**
     * 用户或用户组在维度（组合）上已有的权限记录，含全部明细；用户或用户组 id → 记录
     */
    public static Map<Long, DimMembPermRecord> getUsersPermRecord(Long model, Long bizModel, List<String> dimNums, Set<Long> userIds, PermGroupEnum permGroup) {
        String dimShortNums = DimMembPermUtil.getDimShortNumsStr(ModelCacheContext.getOrCreate(model), dimNums, false);
        // The permission group is matched by enum constant name, which is the same text
        // batchSavePermRecord writes.
        QFilter[] filters = {new QFilter("model", "=", model), new QFilter("bizmodel", "=", bizModel == null ? 0L : bizModel),
                new QFilter("dimnums", "=", dimShortNums), new QFilter("user", "in", userIds), new QFilter("permgroup", "=", permGroup.name())};
        Map<Long, DimMembPermRecord> records = new HashMap<>(16);
        String fields = "id,mainid,user,memberid,permval,seq,dimindex,ismember,modifierid,modifytime";
        // Ordering by seq and dimindex fills each row's array in order. Users with no rows are
        // absent from the result.
        for (DynamicObject row : QueryServiceHelper.query("eb_dimmembperm", fields, filters, "seq,dimindex")) {
            // The main id, modifier and modify time are taken from the first row read for each
            // user.
            DimMembPermRecord record = records.computeIfAbsent(row.getLong("user"), userId -> {
                DimMembPermRecord newRecord = new DimMembPermRecord(row.getLong("mainid"), model, dimShortNums, userId, bizModel, permGroup,
                        row.getLong("modifierid"), new java.sql.Timestamp(row.getDate("modifytime").getTime()));
                newRecord.setAllDetailRecords(new HashMap<>(16));
                return newRecord;
            });
            int seq = row.getInt("seq");
            // Each row has one slot per dimension. A dimindex at or beyond dimNums.size() throws,
            // and a dimension with no row leaves its slot null.
            DimMembPermDetailRecord[] details = record.getAllDetailRecords().computeIfAbsent(seq, k -> new DimMembPermDetailRecord[dimNums.size()]);
            int dimIndex = row.getInt("dimindex");
            details[dimIndex] = new DimMembPermDetailRecord(record.getId(), row.getLong("id"), row.getLong("memberid"), (byte) row.getInt("permval"),
                    seq, row.getBoolean("ismember"), dimIndex);
        }
        return records;
    }

    /**
     * 保存权限记录：以记录的全部明细替换其原有明细，并记下变更日志
     */
    public static void batchSavePermRecord(List<DimMembPermRecord> records, List<String> dimNums, Long bizModel, Long model, MembPermOpType opType) {
        // For an empty list, nothing is deleted or logged.
        if (records.isEmpty()) {
            return;
        }
        IModelCacheHelper cache = ModelCacheContext.getOrCreate(model);
        List<Object[]> mainIds = new ArrayList<>(records.size());
        List<Object[]> rows = new ArrayList<>(16);
        List<Object[]> logs = new ArrayList<>(records.size());
        for (DimMembPermRecord record : records) {
            mainIds.add(new Object[]{record.getId()});
            // The detail map must be set. A record with an empty map keeps no rows after the
            // delete but still gets a log row.
            for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
                for (DimMembPermDetailRecord detail : details) {
                    // Null slots are skipped, so an unfilled dimension writes no row.
                    if (detail != null) {
                        // Values follow the column order of the insert below. The dimension id is
                        // looked up through dimNums at the detail's index.
                        rows.add(new Object[]{detail.getEntryId(), record.getModelId(), record.getBizModelId(), cache.getDimension(dimNums.get(detail.getDimIndex())).getId(),
                                record.getUserId(), detail.getMemberId(), detail.getPermVal(), record.getId(), record.getDimShortNums(), record.getPermGroup().name(),
                                detail.getSeq(), detail.getDimIndex(), detail.isMember(), record.getModifierId(), record.getModifyTime()});
                    }
                }
            }
            logs.add(new Object[]{GlobalIdUtil.genGlobalLongId(), model, bizModel, record.getDimShortNums(), record.getUserId(), record.getPermGroup().name(),
                    opType.name(), record.getModifierId(), record.getModifyTime()});
        }
        // Deleting by main id removes every existing row of each record, so details left out of
        // the grid are gone after the inserts.
        DB.executeBatch(ROUTE, "delete from t_eb_dimmembperm where fmainid = ?", mainIds);
        DB.executeBatch(ROUTE, "insert into t_eb_dimmembperm (fid, fmodelid, fbizmodelid, fdimensionid, fuserid, fmemberid, fpermval, fmainid, fdimnums,"
                + " fpermgroup, fseq, fdimindex, fismember, fmodifierid, fmodifytime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", rows);
        // There is no column list, so the nine values must match the log table's column order.
        DB.executeBatch(ROUTE, "insert into t_eb_membpermlog values (?, ?, ?, ?, ?, ?, ?, ?, ?)", logs);
    }
}
