// Stands in for the platform's GridConfigDAO: keeps a person's column layout of a form's grid, and prints it.
package kd.bos.userconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.mvc.form.FormView;

public class GridConfigDAO {
    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new HashMap<>();

    public void saveGridConfig(String formId, String entryKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(RequestContext.get().getUserId() + "/" + formId + "/" + entryKey, rows);
        StringJoiner keys = new StringJoiner(",");
        rows.forEach(row -> keys.add(row == null ? "-" : row.getFieldKey()));
        FormView.print("grid config " + formId + "." + entryKey + ": " + keys);
    }
}
