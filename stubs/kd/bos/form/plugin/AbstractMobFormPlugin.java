// Stands in for the platform's AbstractMobFormPlugin: the base of a mobile form's plugins.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
