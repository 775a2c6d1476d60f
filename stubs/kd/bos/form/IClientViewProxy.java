// Stands in for the platform's IClientViewProxy: actions sent to the person's browser.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
