package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/** Stand-in for the host platform:  the metadata of an entity, by its number. */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
