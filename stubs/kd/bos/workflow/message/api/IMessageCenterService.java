// Stands in for the platform's message centre service: a user's messages, kept in t_bos_message.
package kd.bos.workflow.message.api;

import java.util.List;
import java.util.Map;

public interface IMessageCenterService {
    /** A page of the user's messages (title, content, mobcontenturl), newest first; filter keys msg_type (type id) and unread. */
    List<Map<String, Object>> getMessageByFilter(String userId, int start, int limit, Map<String, Object> filter);
}
