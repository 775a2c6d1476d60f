// Stands in for the platform's ListDataProvider: loads a page of a list's rows from its entity with the list's filters.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> qFilters;
    private QueryBuilder queryBuilder = new QueryBuilder();
    private final QueryResult queryResult = new QueryResult();

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
        queryBuilder.setFilters(qFilters == null ? null : qFilters.toArray(new QFilter[0]));
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    /** The rows from start, at most limit, that match the query's filters, by id. */
    public DynamicObjectCollection getData(int start, int limit) {
        // Loads every matching row ordered by id and cuts the page in memory; the platform pages
        // within its query.
        List<DynamicObject> all = OrmStore.load(entityName, queryBuilder.getFilters(), "id");
        queryResult.setDataCount(all.size());
        List<DynamicObject> page = all.subList(Math.min(start, all.size()), (int) Math.min((long) start + limit, all.size()));
        return new DynamicObjectCollection(new DynamicObjectType(entityName), null, page);
    }

    public int getRealCount() {
        return OrmStore.load(entityName, queryBuilder.getFilters(), "id").size();
    }
}
