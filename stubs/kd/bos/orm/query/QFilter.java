/* Stand-in for the host platform's QFilter: one condition (=, in, <=, >=) on a stored record's property. */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compareType;
    private final Object value;

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if (actual == null) {
            return false;
        }
        switch (compareType) {
            case "=":
                return compare(actual, value) == 0;
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> item != null && compare(actual, item) == 0);
            case "<=":
                return compare(actual, value) <= 0;
            case ">=":
                return compare(actual, value) >= 0;
            default:
                // Compare types other than =, in, <= and >= throw here, while the host platform's
                // QFilter also accepts others such as != and like.
                throw new IllegalArgumentException("Unsupported compare type: " + compareType);
        }
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return Long.compare(((Number) actual).longValue(), ((Number) expected).longValue());
        }
        return ((Comparable<Object>) actual).compareTo(expected);
    }
}
