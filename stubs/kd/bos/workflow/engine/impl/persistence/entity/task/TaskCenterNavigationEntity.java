// Stands in for the platform's TaskCenterNavigationEntity: an entry of the task centre's navigation.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterNavigationEntity {
    private final Long id;
    private final String number;

    public TaskCenterNavigationEntity(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
