/*
 * Stand-in for the host platform's HRBaseServiceHelper: the host's data, one in-memory list of
 * records per entity name, filled by whoever starts the import.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static void clear() {
        STORE.clear();
    }

    public void saveOne(DynamicObject record) {
        STORE.computeIfAbsent(entityName, key -> new ArrayList<>()).add(record);
    }

    /**
     * Filters only the in-memory STORE filled by saveOne, where the host platform's helper loads
     * from the database.
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return STORE.getOrDefault(entityName, Collections.emptyList()).stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] records = loadDynamicObjectArray(filters);
        return records.length == 0 ? null : records[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }
}
