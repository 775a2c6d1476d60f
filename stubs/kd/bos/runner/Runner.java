// Stands in for the platform's part in starting a plugin: reads commands, opens forms, fires their events and prints what happens.
package kd.bos.runner;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DataStore;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;

/**
 * Commands, one a line ('#' starts a comment):
 * sql, user, open, child, list, bill, set, click, addrow, select, check, link, tab, filter, search, op, custom, upload, remove, close, f7, fuzzy, earlywarn, wfsubmit, confirm, return, show (see README).
 */
public class Runner {
    private FormView root;
    /** The files uploaded so far, by name. */
    private final Map<String, Map<String, Object>> uploaded = new java.util.HashMap<>();
    /** The form whose close waits for a person to confirm dropping the changes. */
    private FormView closePrompt;

    public static void main(String[] args) throws IOException {
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        Runner runner = new Runner();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                runner.run(line);
            }
        }
    }

    /** The form a person now works in: the last one opened and not closed. */
    public FormView view() {
        return root.top();
    }

    /** Runs one command; a business error is shown as the platform shows it. */
    public void run(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        FormView.print("> " + text);
        try {
            execute(text);
        } catch (KDBizException e) {
            FormView.print("error: " + e.getMessage());
        } catch (RuntimeException e) {
            FormView.print("exception: " + e);
            if (System.getProperty("kd.trace") != null) {
                e.printStackTrace();
            }
        }
    }

    private void execute(String text) {
        String[] w = text.split("\\s+");
        switch (w[0]) {
            case "sql":
                sql(text.substring(4).trim());
                break;
            case "user":
                RequestContext.get().setUserId(Long.parseLong(w[1]));
                break;
            case "open":
                // a form whose plugins are all the platform's names none
                boolean named = w.length > 2 && !w[2].contains("=");
                root = FormView.open(parameter(w[1], w, named ? 3 : 2), null, null, null, named ? w[2].split(",") : new String[0]);
                break;
            case "child":
                FormView.open(parameter(w[1], w, 3), null, null, view(), w[2].split(","));
                break;
            case "list":
                root = FormView.open(parameter(w[1], w, 4), w[2], null, null, w[3].split(","));
                ((BillList) root.getControl("billlistap")).createListColumns();
                ((BillList) root.getControl("billlistap")).initFilterContainer();
                break;
            case "bill":
                root = FormView.open(parameter(w[1], w, 5), w[2], Long.valueOf(w[4]), null, w[3].split(","));
                break;
            case "set":
                String value = text.substring(text.indexOf(w[1]) + w[1].length()).trim();
                int row = -1;
                if (w.length > 3 && w[w.length - 1].matches("\\d+")) {
                    row = Integer.parseInt(w[w.length - 1]);
                    value = value.substring(0, value.lastIndexOf(' ')).trim();
                }
                if (row < 0) {
                    view().getModel().setValue(w[1], literal(value));
                } else {
                    view().getModel().setValue(w[1], literal(value), row);
                }
                break;
            case "click":
                click(w[1]);
                break;
            case "addrow":
                view().getModel().createNewEntryRow(w[1]);
                break;
            case "select":
                select(w[1], Arrays.copyOfRange(w, 2, w.length));
                break;
            case "check":
                ((TreeView) view().getControl(w[1])).fireNodeCheck(true, Arrays.copyOfRange(w, 2, w.length));
                break;
            case "link":
                link(w[1], literal(w[2]), w.length > 3 ? w[3] : null);
                break;
            case "filter":
                if (!w[1].startsWith("mainorg=") && view().getControl(w[1]) instanceof kd.bos.form.control.FilterGrid) {
                    String json = text.substring(text.indexOf(w[1]) + w[1].length()).trim();
                    ((kd.bos.form.control.FilterGrid) view().getControl(w[1])).getFilterGridState()
                            .setFilterCondition(SerializationUtils.fromJsonString(json, kd.bos.entity.filter.FilterCondition.class));
                } else {
                    filter(Arrays.copyOfRange(w, 1, w.length));
                }
                break;
            case "op":
                view().invokeOperation(w[1]);
                break;
            case "custom":
                String args = w.length > 3 ? text.substring(text.indexOf(w[2], text.indexOf(w[1]) + w[1].length()) + w[2].length()).trim() : null;
                CustomEventArgs event = new CustomEventArgs(view().getControl(w[1]), w[1], w[2], args);
                view().fire(p -> p.customEvent(event));
                break;
            case "upload":
                upload(w[1], text.substring(text.indexOf(w[1]) + w[1].length()).trim());
                break;
            case "remove":
                ((kd.bos.form.control.AttachmentPanel) view().getControl(w[1])).fireRemove(uploaded.get(w[2]));
                break;
            case "close":
                FormView closing = view();
                kd.bos.form.events.BeforeClosedEvent before = new kd.bos.form.events.BeforeClosedEvent(closing);
                closing.fire(p -> p.beforeClosed(before));
                if (!before.isCancel() && before.isCheckDataChange() && closing.getModel().getDataChanged()) {
                    // the platform asks before it drops a person's changes
                    FormView.print("confirm OKCancel: 检测到您有更改内容，是否不保存直接退出？");
                    closePrompt = closing;
                } else if (!before.isCancel()) {
                    closing.close();
                }
                break;
            case "confirm":
                if (closePrompt != null && closePrompt == view()) {
                    FormView prompted = closePrompt;
                    closePrompt = null;
                    if (answer(w[1]) == MessageBoxResult.Yes || answer(w[1]) == MessageBoxResult.OK) {
                        prompted.close();
                    }
                    break;
                }
                view().answer(answer(w[1]));
                break;
            case "tab":
                ((kd.bos.form.container.Tab) view().getControl(w[1])).fireTabSelect(w[2]);
                break;
            case "return":
                FormView child = view();
                child.returnDataToParent(returnData(text.substring(6).trim()));
                child.close();
                break;
            case "f7":
                FormView v = view();
                if (v.getMeta().get("filtercolumns") != null && w[1].contains(".")) {
                    ((BillList) v.getControl("billlistap")).fireFilterF7(w[1]);
                    break;
                }
                String entity = v.getMeta().basedata(w[1]) != null ? v.getMeta().basedata(w[1]) : v.getMeta().mulBasedata(w[1]);
                entity = entity != null ? entity : v.getModel().getDataEntity().getDataEntityType().refOf(w[1]);
                int f7Row = w.length > 2 ? Integer.parseInt(w[2]) : -1;
                String f7Entry = f7Row < 0 ? null : v.getFormModel().entryOf(w[1]);
                if (f7Entry != null && v.getControl(f7Entry) instanceof EntryGrid) {
                    // a person clicks the row's cell first
                    ((EntryGrid) v.getControl(f7Entry)).fireRowClick(f7Row);
                }
                ((BasedataEdit) v.getControl(w[1])).fireF7(entity, f7Row);
                break;
            case "fuzzy":
                FormView fv = view();
                String ref = fv.getMeta().basedata(w[1]) != null ? fv.getMeta().basedata(w[1]) : fv.getMeta().mulBasedata(w[1]);
                ((BasedataEdit) fv.getControl(w[1])).fireFuzzySearch(ref, text.substring(text.indexOf(w[1]) + w[1].length()).trim());
                break;
            case "show":
                show(w.length > 1 ? w[1] : null);
                break;
            case "search":
                if (view().getControl(w[1]) instanceof kd.bos.form.control.Search) {
                    ((kd.bos.form.control.Search) view().getControl(w[1])).fireEnter(text.substring(text.indexOf(w[1]) + w[1].length()).trim());
                    break;
                }
                if (view().getControl(w[1]) instanceof BillList) {
                    ((BillList) view().getControl(w[1])).fastSearch(w[2], Arrays.asList(Arrays.copyOfRange(w, 3, w.length)));
                    break;
                }
                ((kd.bos.report.filter.ReportFilter) view().getControl(w[1])).fireSearch();
                break;
            case "wfsubmit":
                kd.bos.workflow.taskcenter.plugin.ApprovalPageSubmit.submit(view(), w[1]);
                break;
            case "earlywarn":
                kd.bos.service.earlywarn.EarlyWarnEngine.run(w[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private static FormShowParameter parameter(String formId, String[] w, int from) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(formId);
        for (int i = from; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            String v = w[i].substring(eq + 1);
            if ("app".equals(w[i].substring(0, eq))) {
                p.setAppId(v);
            } else if (v.startsWith("idset:")) {
                Set<Long> ids = new HashSet<>();
                for (String id : v.substring(6).split(",")) {
                    ids.add(Long.valueOf(id));
                }
                p.setCustomParam(w[i].substring(0, eq), SerializationUtils.serializeToBase64(ids));
            } else if (v.startsWith("bool:")) {
                p.setCustomParam(w[i].substring(0, eq), Boolean.valueOf(v.substring(5)));
            } else if (v.startsWith("dec:")) {
                p.setCustomParam(w[i].substring(0, eq), new BigDecimal(v.substring(4)));
            } else if (v.startsWith("json:")) {
                p.setCustomParam(w[i].substring(0, eq), longs(JSON.parse(v.substring(5))));
            } else {
                p.setCustomParam(w[i].substring(0, eq), v);
            }
        }
        return p;
    }

    /** A JSON value with its whole numbers as Long, as a caller in the same process passes them. */
    private static Object longs(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf((Integer) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(longs(v)));
            return list;
        }
        return value;
    }

    /** A typed value: "text" stays text, whole numbers are Long, true/false Boolean, null null. */
    static Object literal(String v) {
        if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
            return v.substring(1, v.length() - 1);
        }
        if (v.matches("-?\\d+")) {
            return Long.valueOf(v);
        }
        if ("true".equals(v) || "false".equals(v)) {
            return Boolean.valueOf(v);
        }
        return "null".equals(v) ? null : v;
    }

    /** What a person chose: "rows 1 2 [from entity]" (a picker's rows, with the number and name of the entity's rows), "objects [json]" (rows with fields), or JSON. */
    private static Object returnData(String text) {
        if (text.startsWith("rows")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            String[] ids = text.substring(4).trim().split("\\s+");
            boolean from = ids.length > 2 && "from".equals(ids[ids.length - 2]);
            for (String id : from ? Arrays.copyOf(ids, ids.length - 2) : ids) {
                ListSelectedRow row = new ListSelectedRow(literal(id));
                DynamicObject obj = from ? kd.bos.orm.OrmStore.loadOne(ids[ids.length - 1], literal(id)) : null;
                if (obj != null) {
                    row.setNumber(obj.getString("number"));
                    row.setName(obj.getString("name"));
                }
                rows.add(row);
            }
            return rows;
        }
        if (text.startsWith("objects")) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object item : JSON.parseArray(text.substring(7).trim())) {
                DynamicObject row = rows.addNew();
                ((Map<?, ?>) item).forEach((k, v) -> row.set(k.toString(), v instanceof Integer ? Long.valueOf((Integer) v) : v));
            }
            return rows;
        }
        return JSON.parse(text);
    }

    private static MessageBoxResult answer(String word) {
        for (MessageBoxResult r : MessageBoxResult.values()) {
            if (r.name().equalsIgnoreCase(word)) {
                return r;
            }
        }
        throw new IllegalArgumentException("answer " + word);
    }

    private void sql(String sql) {
        if (sql.toLowerCase().startsWith("select")) {
            for (Map<String, Object> row : DataStore.select(sql)) {
                FormView.print(row.toString());
            }
        } else {
            DataStore.update(sql);
        }
    }

    private void click(String key) {
        FormView view = view();
        if (key.contains(".")) {
            view.getControl(key.substring(0, key.indexOf('.'))).fireItemClick(key.substring(key.indexOf('.') + 1), key.substring(key.indexOf('.') + 1));
            return;
        }
        Control control = view.getControl(key);
        if (!control.listeners(kd.bos.form.control.events.ClickListener.class).isEmpty()) {
            control.fireClick();
            return;
        }
        List<Control> bars = view.itemClickControls();
        if (bars.isEmpty()) {
            throw new IllegalArgumentException("nothing listens to " + key);
        }
        for (Control bar : bars) {
            bar.fireItemClick(key, key);
        }
    }

    /** A person uploads a file to an attachment panel; it goes to the temp-file cache first, and the panel gets its url, name, uid, type and size. */
    private void upload(String key, String path) {
        Map<String, Object> file = new java.util.HashMap<>();
        try (InputStream in = new FileInputStream(path)) {
            String name = new java.io.File(path).getName();
            file.put("url", kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(name, in, 5000));
            file.put("name", name);
            file.put("uid", "rc-upload-" + (uploaded.size() + 1));
            file.put("type", name.substring(name.lastIndexOf('.') + 1));
            file.put("size", new java.io.File(path).length());
            uploaded.put(name, file);
        } catch (IOException e) {
            throw new IllegalArgumentException("upload " + path, e);
        }
        ((kd.bos.form.control.AttachmentPanel) view().getControl(key)).fireUpload(file);
    }

    private void select(String key, String[] ids) {
        Control control = view().getControl(key);
        if (control instanceof BillList) {
            Object[] pks = new Object[ids.length];
            for (int i = 0; i < ids.length; i++) {
                pks[i] = literal(ids[i]);
            }
            ((BillList) control).select(pks);
        } else if (control instanceof EntryGrid) {
            int[] rows = Arrays.stream(ids).mapToInt(Integer::parseInt).toArray();
            ((EntryGrid) control).fireRowClick(rows[0]);
            ((EntryGrid) control).selectRows(rows, rows[0]);
        } else if (control instanceof TreeView) {
            ((TreeView) control).fireNodeClick(ids[0]);
        } else {
            throw new IllegalArgumentException("cannot select on " + key);
        }
    }

    /** A person sets the list's filter container (mainorg=id,id and field=value) and searches. */
    private void filter(String[] pairs) {
        List<Long> orgIds = new ArrayList<>();
        Map<String, Object> values = new java.util.LinkedHashMap<>();
        for (String pair : pairs) {
            String[] kv = pair.split("=", 2);
            if ("mainorg".equals(kv[0])) {
                for (String id : kv[1].split(",")) {
                    orgIds.add(Long.valueOf(id));
                }
            } else {
                values.put(kv[0], kv[1]);
            }
        }
        ((BillList) view().getControl("billlistap")).search(orgIds, values);
    }

    private void link(String key, Object pk, String field) {
        FormView view = view();
        BillList list = view.getControl(key);
        List<DynamicObject> rows = list.shownRows();
        int index = -1;
        for (int i = 0; i < rows.size(); i++) {
            index = String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pk)) ? i : index;
        }
        list.focus(pk);
        HyperLinkClickArgs e = new HyperLinkClickArgs(list, field == null ? "number" : field, index);
        for (IFormPlugin plugin : view.plugins()) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(e);
            }
        }
        for (HyperLinkClickListener l : list.listeners(HyperLinkClickListener.class)) {
            l.hyperLinkClick(e);
        }
        if (!e.isCancel()) {
            view.invokeOperation("modify");
        }
    }

    private void show(String key) {
        FormView view = view();
        if (key == null) {
            for (Map.Entry<String, Object> e : view.getModel().getDataEntity().values().entrySet()) {
                if (!(e.getValue() instanceof DynamicObjectCollection)) {
                    FormView.print(e.getKey() + " = " + e.getValue());
                }
            }
            return;
        }
        Object value = view.getModel().getDataEntity().get(key);
        if (value instanceof DynamicObjectCollection) {
            int i = 0;
            for (DynamicObject row : (DynamicObjectCollection) value) {
                List<String> cells = new ArrayList<>();
                row.values().forEach((k, v) -> {
                    if (!"seq".equals(k)) {
                        cells.add(k + "=" + v);
                    }
                });
                FormView.print(key + "[" + i++ + "] " + String.join(" ", cells));
            }
        } else if (view.getControl(key) instanceof kd.bos.form.control.FilterGrid) {
            ((kd.bos.form.control.FilterGrid) view.getControl(key)).show();
        } else if (view.getControl(key) instanceof kd.bos.form.mcontrol.mobtable.MobTable) {
            ((kd.bos.form.mcontrol.mobtable.MobTable) view.getControl(key)).packageData();
        } else if (view.getControl(key) instanceof BillList) {
            for (DynamicObject row : ((BillList) view.getControl(key)).rows()) {
                FormView.print(key + ": " + row.values());
            }
        } else {
            FormView.print(key + " = " + value);
        }
    }
}
