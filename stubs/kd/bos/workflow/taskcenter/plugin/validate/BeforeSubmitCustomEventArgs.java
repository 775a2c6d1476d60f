// Stands in for the platform's BeforeSubmitCustomEventArgs: the approval page is about to submit a decision.
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

public class BeforeSubmitCustomEventArgs extends CustomEventArgs {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> submitParams;
    private boolean cancel;

    public BeforeSubmitCustomEventArgs(Object source, String key, Map<String, Object> submitParams) {
        super(source, key, "beforeSubmit", null);
        this.submitParams = submitParams;
    }

    public Map<String, Object> getSubmitParams() {
        return submitParams;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
