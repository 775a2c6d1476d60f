// Stands in for the platform's WFRejectNodesModel: a node a task may be rejected to.
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFRejectNodesModel {
    private final String itemId;

    public WFRejectNodesModel(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
