// Stands in for the platform's ListDataProvider: reads a page of a list's rows with the list's filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.OrmStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public DynamicObjectCollection getData(int startRow, int pageSize) {
        List<DynamicObject> rows = OrmStore.load(entityId, qFilters.toArray(new QFilter[0]), "id");
        DynamicObjectCollection page = new DynamicObjectCollection();
        for (int i = startRow; i < rows.size() && i - startRow < pageSize; i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
