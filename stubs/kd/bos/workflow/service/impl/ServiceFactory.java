// Stands in for the platform's workflow ServiceFactory.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.service.WorkflowService;

public final class ServiceFactory {
    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == WorkflowService.class) {
            return (T) new WorkflowService();
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
