// Stands in for the platform's early-warning engine: runs a schedule's plugins and sends each warning to the message centre.
package kd.bos.service.earlywarn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DataStore;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.WarnSchedule;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public final class EarlyWarnEngine {
    private EarlyWarnEngine() {
    }

    /** Runs the schedule of this number once; prints and stores one message a receiver and data row. */
    public static void run(String number) {
        List<Map<String, Object>> found = DataStore.select("select * from t_bos_earlywarnschedule where fnumber = ?", number);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no early-warning schedule " + number);
        }
        Map<String, Object> s = found.get(0);
        String entity = (String) s.get("fentitynumber");
        // fmergesend is passed into the WarnSchedule, but the loop below still sends one message
        // per data row and receiver, built with getSingleMessage and singleMessageBuilder. Merged
        // sending therefore has no effect here.
        EarlyWarnContext ctx = new EarlyWarnContext(DataStore.nextId(),
                new WarnSchedule(Boolean.TRUE.equals(s.get("fmergesend")), (String) s.get("fexpression")));
        IEarlyWarnDataSource source = create((String) s.get("fdatasource"));
        String json = (String) s.get("fcondition");
        FilterCondition condition = json == null ? null : SerializationUtils.fromJsonString(json, FilterCondition.class);
        List<QFilter> filters = source.buildFilter(entity, condition, ctx);
        DynamicObjectCollection data = source.getData(entity, filters, ctx);
        int count = data == null ? 0 : data.size();
        FormView.print("early warning " + number + ": " + count + " rows");
        if (count == 0) {
            return;
        }
        ctx.setWarnDataList(data);
        IEarlyWarnCustomReceiver receiver = create((String) s.get("freceiver"));
        IEarlyWarnMessageCompiler compiler = create((String) s.get("fcompiler"));
        IEarlyWarnMessageHandler handler = create((String) s.get("fhandler"));
        List<Object> typeIds = new ArrayList<>();
        DataStore.select("select fid from t_bos_msgtype where fnumber = 'warning'").forEach(r -> typeIds.add(r.get("fid")));
        for (DynamicObject row : data) {
            List<Long> users = receiver.getReceiverIds(ctx, new DynamicObject[] {row});
            String text = compiler.getSingleMessage(entity, new ArrayList<>(), row, ctx);
            EarlyWarnMessageInfo info = handler.singleMessageBuilder(row, ctx);
            for (Long user : users) {
                DataStore.update("insert into t_bos_message (fid, freceiverid, fmsgtypeid, ftitle, fcontent, fmobcontenturl) values (?, ?, ?, ?, ?, ?)",
                        DataStore.nextId(), user, typeIds.isEmpty() ? null : typeIds.get(0), s.get("fname"), text, info.getMobContentUrl());
            }
            FormView.print("warning to " + users + ": " + text + " | " + info.getMobContentUrl());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("plugin " + className, e);
        }
    }
}
