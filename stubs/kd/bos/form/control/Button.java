// Stands in for the platform's Button.
package kd.bos.form.control;

public class Button extends Control {
}
