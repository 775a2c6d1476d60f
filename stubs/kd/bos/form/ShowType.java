// Stands in for the platform's ShowType: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewWindow, InContainer, Floating, InCurrentForm, NonModal, NewTabPage, ConfirmDialog
}
