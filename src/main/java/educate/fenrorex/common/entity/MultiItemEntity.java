/*
 * Contract for objects that report an int item type through getItemType.
 */
package educate.fenrorex.common.entity;

public interface MultiItemEntity {
    int getItemType();
}
