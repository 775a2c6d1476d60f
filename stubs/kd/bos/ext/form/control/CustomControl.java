// Stands in for the platform's CustomControl: a control drawn by front-end code; data sent to it is printed.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class CustomControl extends Control {
    public void setData(Object data) {
        FormView.print("custom " + key + ": " + data);
    }
}
