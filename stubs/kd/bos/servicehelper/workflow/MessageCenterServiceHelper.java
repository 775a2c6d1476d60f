// Stands in for the platform's message centre: a message is printed and kept in t_bos_message, one row a receiver.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DataStore;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static Long sendMessage(MessageInfo info) {
        FormView.print("message sent: " + info);
        long id = DataStore.nextId();
        for (Long userId : info.getUserIds()) {
            DataStore.update("insert into t_bos_message (fid, freceiverid, fsenderid, ftitle, fcontent, ftag, fcontenturl, fsendtime)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?)", DataStore.nextId(), userId, info.getSenderId(),
                    text(info.getMessageTitle(), info.getTitle()), text(info.getMessageContent(), info.getContent()),
                    text(info.getMessageTag(), info.getTag()), info.getContentUrl(), info.getSendTime());
        }
        return id;
    }

    private static String text(ILocaleString s, String plain) {
        return s == null ? plain : s.getLocaleValue();
    }
}
