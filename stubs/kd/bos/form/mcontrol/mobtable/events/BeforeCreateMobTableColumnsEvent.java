// Stands in for the platform's BeforeCreateMobTableColumnsEvent.
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;

public class BeforeCreateMobTableColumnsEvent extends EventObject {
    public BeforeCreateMobTableColumnsEvent(Object source) {
        super(source);
    }
}
