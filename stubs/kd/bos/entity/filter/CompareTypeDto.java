// Stands in for the platform's CompareTypeDto: a compare type a filter column offers.
package kd.bos.entity.filter;

public class CompareTypeDto {
    private final String id;
    private final String name;

    public CompareTypeDto(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id + name;
    }
}
