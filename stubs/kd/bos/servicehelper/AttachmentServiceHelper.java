// Stands in for the platform's AttachmentServiceHelper: the attachments of a record (table bos_attachment) and the file service.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    private static final Map<String, InputStream> FILES = new HashMap<>();

    private AttachmentServiceHelper() {
    }

    /** The attachments of a record shown in a panel, each with its name and url. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentPanel) {
        List<Map<String, Object>> list = new ArrayList<>();
        QFilter filter = new QFilter("fbilltype", "=", formId).and("finterid", "=", String.valueOf(pkId))
                .and("fattachmentpanel", "=", attachmentPanel);
        for (DynamicObject row : QueryServiceHelper.query("bos_attachment", "fnumber,ffileid,fattachmentname,fextname,fattachmentsize", filter.toArray())) {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", row.getString("fnumber"));
            map.put("url", row.getString("ffileid"));
            map.put("name", row.getString("fattachmentname"));
            map.put("type", row.getString("fextname"));
            map.put("size", row.get("fattachmentsize"));
            list.add(map);
        }
        return list;
    }

    /** Moves an uploaded temp file to the file service; returns its path there. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + name;
        // The file is kept only in this process's memory in this stub, not written to the
        // platform's file service.
        FILES.put(path, CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl));
        return path;
    }
}
