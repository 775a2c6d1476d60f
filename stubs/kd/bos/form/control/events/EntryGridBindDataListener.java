// Stands in for the platform's EntryGridBindDataListener.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    void entryGridBindData(EntryGridBindDataEvent evt);
}
