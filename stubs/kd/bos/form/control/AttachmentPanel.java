// Stands in for the platform's AttachmentPanel: the files attached on a form, each a map with its "url", "name", ...
package kd.bos.form.control;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.form.FormView;

public class AttachmentPanel extends Control {
    public void addUploadListener(UploadListener listener) {
        addListener(UploadListener.class, listener);
    }

    /** Shows these files in the panel. */
    public void bindData(List<Map<String, Object>> attachments) {
        // This stub only prints the file names, while the platform's panel shows the files on the
        // page.
        FormView.print("attachments " + key + ": " + attachments.stream().map(a -> String.valueOf(a.get("name"))).collect(Collectors.joining(", ")));
    }

    /** A person uploads files. */
    public void fireUpload(Object... files) {
        for (UploadListener l : listeners(UploadListener.class)) {
            l.upload(new UploadEvent(this, files));
        }
        for (UploadListener l : listeners(UploadListener.class)) {
            l.afterUpload(new UploadEvent(this, files));
        }
    }

    /** A person removes files. */
    public void fireRemove(Object... files) {
        for (UploadListener l : listeners(UploadListener.class)) {
            l.afterRemove(new UploadEvent(this, files));
        }
    }
}
