// Stands in for the platform's Toolbar.
package kd.bos.form.control;

public class Toolbar extends Control {
}
