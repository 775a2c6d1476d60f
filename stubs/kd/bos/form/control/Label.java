// Stands in for the platform's Label.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        // This stub only prints the text, while the platform's label shows it on the person's
        // page.
        kd.bos.mvc.form.FormView.print("label " + key + ": " + text);
    }

    public String getText() {
        return text;
    }
}
