// Stands in for the platform's IBeforeCreateMobTableColumnsListener.
package kd.bos.form.mcontrol.mobtable.events;

public interface IBeforeCreateMobTableColumnsListener {
    void beforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent event);
}
