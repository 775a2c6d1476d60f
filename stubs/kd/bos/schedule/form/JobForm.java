// Stands in for the platform's JobForm: shows the progress window, runs the job's task in this process, then closes and calls back.
package kd.bos.schedule.form;

import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public final class JobForm {
    private JobForm() {
    }

    public static void dispatch(JobFormInfo info, IFormView view) {
        JobInfo job = info.getJobInfo();
        FormView.print("job: " + info.getCaption() + " " + job.getTaskClassname());
        String status = "COMPLETED";
        try {
            AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            // The task runs on the caller's thread and finishes before dispatch returns, unlike
            // the platform, which hands the job to the schedule service and returns at once.
            task.execute(RequestContext.get(), job.getParams());
        } catch (ReflectiveOperationException | RuntimeException e) {
            status = "FAILED";
            FormView.print("job failed: " + e);
        }
        FormView.print("job " + status + ": " + info.getCaption());
        CloseCallBack callBack = info.getCloseCallBack();
        if (callBack != null && view instanceof FormView) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(view, callBack.getActionId(), status);
            for (IFormPlugin plugin : new ArrayList<>(((FormView) view).plugins())) {
                if (plugin == callBack.getPlugin()) {
                    plugin.closedCallBack(e);
                }
            }
        }
    }
}
