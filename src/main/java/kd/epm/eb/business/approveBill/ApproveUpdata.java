/*
 * Adds the missing approval bill entry rows for older data, where a report process points to its
 * approval bill but the bill has no entry for that process's template. One SQL query finds each
 * bill and template pair that lacks an entry, and the loop inserts one entry row per distinct
 * pair, numbered after the bill's existing entries. The single shared instance is reached through
 * getInstance.
 */
package kd.epm.eb.business.approveBill;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 审批单旧数据升级：旧单据只在报表流程上记录所在单据，升级时补齐单据分录中的报表模板
 */
public class ApproveUpdata {

    private static final ApproveUpdata instance = new ApproveUpdata();

    public static ApproveUpdata getInstance() {
        return instance;
    }

    /**
     * @return true 有旧数据且已升级
     */
    public boolean updata() {
        // Each row is one report process whose bill exists but has no entry with the process's
        // template. Several processes on the same bill and template give repeated pairs.
        String sql = "select p.fapprovebill, p.ftemplate from t_eb_reportprocess p join t_eb_approvebill b on b.fid = p.fapprovebill"
                + " where not exists (select 1 from t_eb_approvebillentry e where e.fid = p.fapprovebill and e.ftempid = p.ftemplate)";
        Set<String> added = new HashSet<>(16);
        try (DataSet ds = DB.queryDataSet("approveUpdata", DBRoute.of("epm"), sql)) {
            for (Row row : ds) {
                Long billId = row.getLong("fapprovebill");
                Long tempId = row.getLong("ftemplate");
                // The query's not-exists check is evaluated once, so it does not remove repeats
                // inside its own result. The set keeps only the first occurrence of each
                // "billId#tempId" key, so each pair is inserted exactly once.
                if (added.add(billId + "#" + tempId)) {
                    // The new fseq is the bill's highest existing fseq plus one. Coalesce makes it
                    // 1 for a bill with no entries: existing 1 and 2 give 3, none gives 1.
                    DB.execute(DBRoute.of("epm"), "insert into t_eb_approvebillentry (fentryid, fid, fseq, ftempid)"
                            + " select ?, ?, coalesce(max(fseq), 0) + 1, ? from t_eb_approvebillentry where fid = ?", new Object[]{DB.genGlobalLongId(), billId, tempId, billId});
                }
            }
        }
        // True only when at least one entry row was inserted.
        return !added.isEmpty();
    }
}
