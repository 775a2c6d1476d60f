// Stands in for the platform's message centre: a message is kept in t_bos_message, one row a receiver.
package kd.bos.servicehelper.workflow;

import kd.bos.db.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static void sendMessage(MessageInfo info) {
        for (Long userId : info.getUserIds()) {
            DataStore.update("insert into t_bos_message (fid, freceiverid, fsenderid, ftitle, fcontent, ftag, fcontenturl, fsendtime)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?)", DataStore.nextId(), userId, info.getSenderId(), text(info.getMessageTitle()),
                    text(info.getMessageContent()), text(info.getMessageTag()), info.getContentUrl(), info.getSendTime());
        }
    }

    private static String text(kd.bos.dataentity.entity.ILocaleString s) {
        return s == null ? null : s.getLocaleValue();
    }
}
