// Stands in for the platform's MessageInfo: a message for the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Date;
import kd.bos.dataentity.entity.ILocaleString;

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

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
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

    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private ILocaleString messageTag;
    private Date sendTime;
    private String contentUrl;

    public ILocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public ILocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public ILocaleString getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(ILocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
