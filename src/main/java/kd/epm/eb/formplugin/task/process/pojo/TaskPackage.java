/*
 * Immutable task package value; its business model id is the field TaskProcessUtil compares when
 * it filters packages by model.
 */
package kd.epm.eb.formplugin.task.process.pojo;

/**
 * 任务包（eb_tasklist）：id、名称及所属业务模型
 */
public class TaskPackage {
    private final Long id;
    private final String name;
    private final Long bizModelId;

    public TaskPackage(Long id, String name, Long bizModelId) {
        this.id = id;
        this.name = name;
        this.bizModelId = bizModelId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getBizModelId() {
        return bizModelId;
    }
}
