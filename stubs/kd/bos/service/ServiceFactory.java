// Stands in for the platform's ServiceFactory: the platform services the stand-in offers.
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DataStore;
import kd.bos.workflow.message.api.IMessageCenterService;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        // Only the message centre service is served here, by a query on t_bos_message. Asking for
        // any other service type throws IllegalArgumentException.
        if (type == IMessageCenterService.class) {
            return (T) (IMessageCenterService) ServiceFactory::messages;
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    private static List<Map<String, Object>> messages(String userId, int start, int limit, Map<String, Object> filter) {
        StringBuilder sql = new StringBuilder("select ftitle title, fcontent content, fmobcontenturl mobcontenturl from t_bos_message where freceiverid = ?");
        List<Object> params = new ArrayList<>();
        params.add(Long.valueOf(userId));
        Object type = filter.get("msg_type");
        if (type != null && !type.toString().isEmpty()) {
            sql.append(" and fmsgtypeid = ?");
            params.add(Long.valueOf(type.toString()));
        }
        if (Boolean.TRUE.equals(filter.get("unread"))) {
            sql.append(" and fread = false");
        }
        sql.append(" order by fid desc limit ").append(limit).append(" offset ").append(start);
        return DataStore.select(sql.toString(), params.toArray());
    }
}
