// Stands in for the platform's AbstractReportFormPlugin: the base of a report form's plugins.
package kd.bos.report.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
}
