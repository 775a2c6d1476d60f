// Stands in for the platform's AbstractWorkflowPlugin: the base of the workflow pages' plugins.
package kd.bos.workflow.design.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractWorkflowPlugin extends AbstractFormPlugin {
}
