/*
 * Records and removes references from resources to dimension members in t_eb_memberquote on the
 * epm route.
 */
package kd.epm.eb.mservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

/**
 * 成员引用服务（微服务 epm/eb/MemberQuoteService）：记录、删除资源对维度成员的引用
 */
public class MemberQuoteService {

    public void save(List<MemberQuoteDao> quotes) {
        // One global id per quote, matched to it by index; toRow must give values in the order of
        // the seven insert columns.
        long[] ids = DB.genGlobalLongIds(quotes.size());
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            rows.add(quotes.get(i).toRow(ids[i]));
        }
        // An empty list asks for ids but writes nothing.
        if (!rows.isEmpty()) {
            DB.executeBatch(DBRoute.of("epm"), "insert into t_eb_memberquote (fid, fmodelid, fbizmodelid, fdimensionid, fmemberid,"
                    + " fresourcetype, fresourceid) values (?, ?, ?, ?, ?, ?, ?)", rows);
        }
    }

    public void delete(String resourceType, Collection<Long> resourceIds) {
        // Runs one delete per resource id, so an empty collection does nothing and each call
        // removes every quote that resource holds.
        for (Long id : resourceIds) {
            DB.update(DBRoute.of("epm"), "delete from t_eb_memberquote where fresourcetype = ? and fresourceid = ?", new Object[] {resourceType, id});
        }
    }
}
