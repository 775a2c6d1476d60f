package kd.epm.eb.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 公共服务
 */
public class CommonServiceHelper {

    /**
     * 页面上该类的插件，无则为空
     */
    public static <T> T getFormPlugin(IFormView view, Class<T> pluginClass) {
        if (view == null) {
            return null;
        }
        for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        return null;
    }
}
