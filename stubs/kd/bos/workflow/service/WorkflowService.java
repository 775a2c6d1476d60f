// Stands in for the platform's WorkflowService: the task centre, whose message navigation lists the message types.
package kd.bos.workflow.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.db.DataStore;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity;

public class WorkflowService {
    public WorkflowService getTaskService() {
        return this;
    }

    public HashMap<String, List<TaskCenterNavigationEntity>> getMCNavigationData(Long userId) {
        List<TaskCenterNavigationEntity> types = new ArrayList<>();
        DataStore.select("select fid, fnumber from t_bos_msgtype order by fid")
                .forEach(r -> types.add(new TaskCenterNavigationEntity(((Number) r.get("fid")).longValue(), (String) r.get("fnumber"))));
        HashMap<String, List<TaskCenterNavigationEntity>> data = new HashMap<>();
        data.put("message", types);
        return data;
    }
}
