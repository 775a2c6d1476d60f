/*
 * Sends a message through the platform message center using one shared instance, copying the
 * entity, title, content, receivers, sender and tag into a MessageInfo.
 */
package kd.epm.eb.common.message;

import java.util.List;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 消息发送：经消息中心发给指定用户
 */
public class MessageUtils {

    private static final MessageUtils instance = new MessageUtils();

    public static MessageUtils get() {
        return instance;
    }

    public void sendMessageWithSender(String entityNumber, String title, String content, List<Long> receivers, MessageType type, Long senderId, String tag) {
        MessageInfo message = new MessageInfo();
        message.setEntityNumber(entityNumber);
        message.setTitle(title);
        message.setContent(content);
        message.setUserIds(receivers);
        // The notify type is the channel constant's name in lower case.
        message.setNotifyType(type.name().toLowerCase());
        message.setSenderId(senderId);
        message.setTag(tag);
        MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * 消息渠道
     */
    public enum MessageType {
        YUNZHIJIA
    }
}
