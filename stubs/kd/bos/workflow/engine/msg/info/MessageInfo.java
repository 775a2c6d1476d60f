// Stands in for the platform's MessageInfo: a message for the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {
    private String entityNumber;
    private String title;
    private String content;
    private String notifyType;
    private String tag;
    private Long senderId;
    private List<Long> userIds;

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    @Override
    public String toString() {
        return "[" + notifyType + "] " + title + " from " + senderId + " to " + userIds + " (" + entityNumber + ", " + tag + "): " + content;
    }
}
