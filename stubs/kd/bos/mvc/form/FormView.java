// Stands in for the platform's form view: opens a form with its plugins, fires their events, and prints what a person would see.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.OrmStore;

public class FormView implements IFormView {
    private static final List<String> OUTPUT = new ArrayList<>();
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private static int pageSeq;

    private final FormShowParameter parameter;
    private final FormMeta meta;
    private final FormDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final String entityId;
    private FormView parent;
    private FormView child;
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, String entityId) {
        this.parameter = parameter;
        this.meta = new FormMeta(parameter.getFormId());
        this.entityId = entityId != null ? entityId : meta.get("entity");
        this.model = new FormDataModel(this, meta, this.entityId);
        parameter.setPageId(parameter.getPageId() != null ? parameter.getPageId() : "page" + (++pageSeq));
        PAGES.put(parameter.getPageId(), this);
    }

    /** Prints a line of what a person sees, and keeps it for tests. */
    public static void print(String line) {
        System.out.println(line);
        OUTPUT.add(line);
    }

    public static List<String> output() {
        return OUTPUT;
    }

    public void record(String line) {
        print(line);
    }

    public List<IFormPlugin> plugins() {
        return plugins;
    }

    public void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Opens a form the way the platform does: plugins created, then the open events in order. */
    public static FormView open(FormShowParameter parameter, String entityId, Object pkId, FormView parent, String... pluginClasses) {
        FormView view = new FormView(parameter, entityId);
        view.parent = parent;
        if (parent != null) {
            parent.child = view;
            parameter.setParentPageId(parent.getPageId());
            parameter.setRootPageId(parent.getFormShowParameter().getRootPageId());
        }
        List<String> classes = new ArrayList<>(Arrays.asList(pluginClasses));
        if (classes.isEmpty() && view.meta.get("plugin") != null) {
            classes.addAll(Arrays.asList(view.meta.get("plugin").split(",")));
        }
        classes.addAll(parameter.getCustPlugins());
        for (String name : classes) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("plugin " + name, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        view.fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            print("open cancelled: " + pre.getCancelMessage());
            return view;
        }
        EventObject e = new EventObject(view);
        view.fire(IFormPlugin::initialize);
        view.fire(p -> p.registerListener(e));
        if (pkId != null && view.entityId != null) {
            DynamicObject data = OrmStore.loadOne(view.entityId, pkId);
            if (data != null) {
                view.model.setData(data);
            }
            view.fire(p -> p.afterLoadData(e));
        } else {
            EventObject created = new EventObject(view.model);
            view.fire(p -> p.afterCreateNewData(created));
        }
        view.fire(p -> p.beforeBindData(e));
        view.fire(p -> p.afterBindData(e));
        view.model.setDataChanged(false);
        return view;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public FormDataModel getFormModel() {
        return model;
    }

    public FormMeta getMeta() {
        return meta;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    /** The form opened last from this one that is still open, or this one. */
    public FormView top() {
        return child != null && !child.closed && child.parameter.getOpenStyle().getShowType() != kd.bos.form.ShowType.InContainer ? child.top() : this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String k = key.toLowerCase();
        Control control = controls.get(k);
        if (control == null) {
            kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, key);
            fire(p -> p.onGetControl(args));
            if (args.getControl() != null) {
                controls.put(k, args.getControl());
                return (T) args.getControl();
            }
            try {
                control = (Control) Class.forName(controlClass(k)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.setKey(key);
            control.setView(this);
            if (control instanceof BillList) {
                ((BillList) control).setEntityId(entityId);
            }
            controls.put(k, control);
        }
        return (T) control;
    }

    /** The control class of a key: the form's metadata, else the platform's naming of its controls. */
    private String controlClass(String key) {
        String declared = meta.control(key);
        if (declared != null) {
            return declared.contains(".") ? declared : "kd.bos.form.control." + declared;
        }
        String[][] rules = {{"billlistap", "kd.bos.list.BillList"}, {"toolbar", "kd.bos.form.control.Toolbar"},
            {"entity", "kd.bos.form.control.EntryGrid"}, {"tree", "kd.bos.form.control.TreeView"},
            {"search", "kd.bos.form.control.Search"}, {"tabap", "kd.bos.form.container.Tab"},
            {"label", "kd.bos.form.control.Label"}, {"attachmentpanel", "kd.bos.form.control.AttachmentPanel"},
            {"filtercontainer", "kd.bos.filter.FilterContainer"}, {"reportfilter", "kd.bos.report.filter.ReportFilter"},
            {"customcontrol", "kd.bos.ext.form.control.CustomControl"}, {"mobtable", "kd.bos.form.mcontrol.mobtable.MobTable"}};
        for (String[] rule : rules) {
            if (key.contains(rule[0])) {
                return rule[1];
            }
        }
        if (meta.basedata(key) != null || meta.mulBasedata(key) != null || model.getDataEntity().getDataEntityType().refOf(key) != null) {
            return "kd.bos.form.field.BasedataEdit";
        }
        String combo = meta.get(key);
        return combo != null && combo.startsWith("combo") ? "kd.bos.form.field.ComboEdit" : "kd.bos.form.control.Button";
    }

    /** The controls that listen for item clicks (the toolbars). */
    public List<Control> itemClickControls() {
        List<Control> list = new ArrayList<>();
        for (Control c : controls.values()) {
            if (!c.listeners(kd.bos.form.control.events.ItemClickListener.class).isEmpty()) {
                list.add(c);
            }
        }
        return list;
    }

    /** The view asks the plugins (onGetControl) for every control it has not made yet, so a custom key needs no record. */
    @Override
    public void addCustomControls(String... keys) {
    }

    /**
     * Only these three service types are offered here and any other type gives null, whereas the
     * platform's view offers more services.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) -> print(action + ": " + param);
        }
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        if (type == kd.bos.form.plugin.FormViewPluginProxy.class) {
            return (T) new kd.bos.form.plugin.FormViewPluginProxy(plugins);
        }
        return null;
    }

    @Override
    public void showTipNotification(String msg) {
        print("tip: " + msg);
    }

    /**
     * The duration is ignored here, whereas the platform keeps the tip up for that many
     * milliseconds.
     */
    @Override
    public void showTipNotification(String msg, Integer ms) {
        showTipNotification(msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        print("success: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg, Integer ms) {
        showSuccessNotification(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        print("error: " + msg);
    }

    @Override
    public void showMessage(String msg) {
        print("message: " + msg);
    }

    /**
     * The message type is ignored here, whereas the platform uses it to choose how the message box
     * looks.
     */
    @Override
    public void showMessage(String msg, String detail, kd.bos.form.MessageTypes type) {
        print("message: " + msg + " " + detail);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirm = listener;
        print("confirm " + options + ": " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options) {
        showConfirm(msg, options, null);
    }

    /** A person answers the confirm shown last; the platform reports OK as Yes. */
    public void answer(MessageBoxResult answer) {
        MessageBoxResult result = answer == MessageBoxResult.OK ? MessageBoxResult.Yes : answer;
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        if (listener == null) {
            throw new IllegalStateException("no confirm is waiting");
        }
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            Object named = listener.getPlugin();
            if (named == null || named == plugin || named.equals(plugin.getClass().getName())) {
                plugin.confirmCallBack(e);
            }
        }
    }

    @Override
    public void showForm(FormShowParameter p) {
        print("show form: " + p);
        // a list shown lists its bill form's entity
        open(p, p instanceof kd.bos.list.ListShowParameter ? ((kd.bos.list.ListShowParameter) p).getBillFormId() : null, null, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        print("return data: " + data);
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
        print("set return data: " + data);
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    /**
     * No beforeClosed event is fired here, so plugins cannot cancel the close, unlike the
     * platform, where a plugin may stop it in beforeClosed.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        print("close: " + parameter.getFormId());
        fire(p -> p.pageRelease(new EventObject(this)));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            if (callBack.getPlugin() instanceof IFormPlugin) {
                ((IFormPlugin) callBack.getPlugin()).closedCallBack(e);
                return;
            }
            for (IFormPlugin plugin : new ArrayList<>(parent.plugins)) {
                if (plugin.getClass().getName().equals(callBack.getClassName())) {
                    plugin.closedCallBack(e);
                }
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key.toLowerCase(), value);
        }
        print("visible " + value + ": " + String.join(",", keys));
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key.toLowerCase(), true);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key.toLowerCase(), value);
        }
        print("enable " + value + ": " + String.join(",", keys));
    }

    /**
     * The row-level state is only printed and not recorded, so isEnable does not reflect it,
     * whereas the platform locks or unlocks the named fields in that one row.
     */
    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        print("enable " + value + " row " + row + ": " + String.join(",", keys));
    }

    public boolean isEnable(String key) {
        return enabled.getOrDefault(key.toLowerCase(), true);
    }

    /**
     * Both updateView overloads are empty here, whereas the platform sends the model's values, all
     * of them or one field's, to the client so the page shows them.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /**
     * The body is empty here, whereas the platform sends the given view's pending client actions
     * along with the response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        print("metadata " + key + ": " + config);
        meta.declare(config);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        print("operation result: " + (result.isSuccess() ? "success " + result.getSuccessPkIds() : result.getAllErrorOrValidateInfo().size() + " errors"));
    }

    @Override
    public void openUrl(String url) {
        print("open url: " + url);
    }

    /** Runs an operation: the plugins may cancel it before; the platform's part for save and delete. */
    @Override
    public void invokeOperation(String operateKey) {
        // Only save, delete, new, modify and the types OperationServiceHelper handles do anything
        // here, and no validation runs, unlike the platform, which runs the operation's validators
        // and operation plugins.
        String type = meta.get("op." + operateKey) != null ? meta.get("op." + operateKey) : operateKey;
        FormOperate operate = new FormOperate(operateKey, type, this);
        ListSelectedRowCollection selected = controls.get("billlistap") instanceof BillList
                ? ((BillList) controls.get("billlistap")).getSelectedRows() : new ListSelectedRowCollection();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            print("operation " + operateKey + " cancelled");
            return;
        }
        OperationResult result = new OperationResult();
        if ("save".equals(type) && entityId != null) {
            OrmStore.save(model.getDataEntity());
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
        } else if ("delete".equals(type) && entityId != null) {
            OrmStore.delete(entityId, new kd.bos.orm.query.QFilter("id", "in", selected.getPrimaryKeyValues()).toArray());
            result.getSuccessPkIds().addAll(Arrays.asList(selected.getPrimaryKeyValues()));
        } else if (("new".equals(type) || "modify".equals(type)) && controls.get("billlistap") instanceof BillList) {
            // a list shows its bill form on a new record, or on the focused (else the first ticked) one to modify,
            // as its child with the show parameter's close callback; its plugins may stop it first
            boolean isNew = "new".equals(type);
            Object pk = isNew ? null : ((BillList) controls.get("billlistap")).getFocusRowPkId();
            pk = isNew || pk != null || selected.isEmpty() ? pk : selected.get(0).getPrimaryKeyValue();
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(entityId);
            bill.setPkId(pk);
            bill.setStatus(isNew ? kd.bos.bill.OperationStatus.ADDNEW : kd.bos.bill.OperationStatus.EDIT);
            bill.setBillStatus(isNew ? kd.bos.bill.BillOperationStatus.ADDNEW : kd.bos.bill.BillOperationStatus.EDIT);
            kd.bos.list.events.BeforeShowBillFormEvent show = new kd.bos.list.events.BeforeShowBillFormEvent(controls.get("billlistap"), bill);
            fire(p -> {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) p).beforeShowBill(show);
                }
            });
            if (!show.isCancel() && (isNew || pk != null)) {
                print("show form: " + bill + (isNew ? "" : " on " + pk));
                open(bill, entityId, pk, this);
            }
        } else if (entityId != null && kd.bos.servicehelper.operation.OperationServiceHelper.handles(type)) {
            Object[] pks = selected.isEmpty() ? new Object[] {model.getDataEntity().getPkValue()} : selected.getPrimaryKeyValues();
            result = kd.bos.servicehelper.operation.OperationServiceHelper.execute(type, entityId, pks);
        }
        print("operation " + operateKey + " done");
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
    }
}
