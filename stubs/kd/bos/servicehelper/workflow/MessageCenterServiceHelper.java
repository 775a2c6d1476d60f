// Stands in for the platform's message centre: a sent message is printed.
package kd.bos.servicehelper.workflow;

import kd.bos.mvc.form.FormView;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private MessageCenterServiceHelper() {
    }

    public static Long sendMessage(MessageInfo message) {
        FormView.print("message sent: " + message);
        return kd.bos.db.DataStore.nextId();
    }
}
