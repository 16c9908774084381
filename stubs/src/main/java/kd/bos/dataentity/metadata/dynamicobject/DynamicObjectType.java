package kd.bos.dataentity.metadata.dynamicobject;

/** Stand-in for the host platform:  the type of a DynamicObject, known by its entity or entry name. */
public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
