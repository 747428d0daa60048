package com.xiaomi.greendao.query;

import com.xiaomi.greendao.Property;

/**
 * A condition of a query's where clause.
 */
public interface WhereCondition {

    /** A condition on one property: the property, the operator text and the values. */
    class PropertyCondition implements WhereCondition {
        public final Property property;
        public final String op;
        public final Object[] values;

        public PropertyCondition(Property property, String op) {
            this(property, op, new Object[0]);
        }

        public PropertyCondition(Property property, String op, Object value) {
            this(property, op, new Object[]{value});
        }

        public PropertyCondition(Property property, String op, Object[] values) {
            this.property = property;
            this.op = op;
            this.values = values;
        }
    }
}
