// Stands in for the platform's AgentExecution: the running process a node plugin is told about.
package kd.bos.workflow.api;

import java.util.Map;

public class AgentExecution {
    private final String businessKey;
    private final String activityId;
    private final Long userId;
    private final Map<String, Object> variables;

    public AgentExecution(String businessKey, String activityId, Long userId, Map<String, Object> variables) {
        this.businessKey = businessKey;
        this.activityId = activityId;
        this.userId = userId;
        this.variables = variables;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getCurrentActivityId() {
        return activityId;
    }

    public Long getCurrentUserId() {
        return userId;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }
}
