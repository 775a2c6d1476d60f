// Stands in for the platform's ItemClickListener.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent evt) {
    }

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }
}
