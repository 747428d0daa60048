/*
 * Describes one mapped entity property (its ordinal, Java type, name, column name and primary-key
 * flag) and builds WhereCondition.PropertyCondition objects that pair this property with an
 * operator fragment and zero, one, two or many values. The single-letter methods differ only in
 * the fragment they pass and in how the values are supplied. The collection overloads convert to
 * an array and delegate to the varargs forms, which build their fragment with one placeholder per
 * value through SqlUtils.
 */
package com.xiaomi.greendao;

import com.xiaomi.greendao.internal.SqlUtils;
import com.xiaomi.greendao.query.WhereCondition;

import obfuscation.runtime.strings.codec.impl.ByteStringDecoder;
import obfuscation.runtime.strings.codec.impl.StringDecoder;

import java.util.Collection;

/**
 * Describes an entity property and builds query conditions on it.
 */
public class Property {

    public final int ordinal;

    public final Class<?> type;

    public final String name;

    public final String columnName;

    public final boolean primaryKey;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    public WhereCondition a(){
        return new WhereCondition.PropertyCondition(this, StringDecoder.decode(new byte[]{}, 56));
    }

    public WhereCondition a(Object value) {
        return new WhereCondition.PropertyCondition(this, StringDecoder.decode(new byte[]{}, 38),  value);
    }

    public WhereCondition a(Object start, Object end) {
        // Both bounds go in one array in start, end order, so the condition receives them in that
        // order.
        Object[] values = new Object[2];
        values[0] = start;
        values[1] = end;
        return new WhereCondition.PropertyCondition(this,StringDecoder.decode(new byte[]{}, 234), values);
    }

    public WhereCondition a(String value){
        return new WhereCondition.PropertyCondition(this, ByteStringDecoder.decode(new byte[]{}, 129),  value);
    }

    public WhereCondition a(Collection<?> values) {
        // The placeholder count in the resulting fragment equals the collection size.
        return a(values.toArray());
    }

    /**
     * Java overload rules send a single non-array argument to a(Object) and a String to a(String),
     * so pass an array or a collection to reach this list form.
     */
    public WhereCondition a(Object... values) {
        final StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[]{}, 7));
        // One placeholder per value is appended after the prefix, followed by the closing
        // parenthesis, so the placeholder count matches the values array length.
        SqlUtils.appendPlaceholders(sb, values.length).append(')');
        return new WhereCondition.PropertyCondition(this, sb.toString(), values);
    }

    public WhereCondition b(){
        return new WhereCondition.PropertyCondition(this, ByteStringDecoder.decode(new byte[]{}, 140));
    }

    public WhereCondition b(Object value) {
        return new WhereCondition.PropertyCondition(this, ByteStringDecoder.decode(new byte[]{}, 142),  value);
    }

    public WhereCondition b(Collection<?> values) {
        return b(values.toArray());
    }

    /**
     * Same list-building scheme as the varargs a, with a different prefix fragment.
     */
    public WhereCondition b(Object... values) {
        final StringBuilder sb = new StringBuilder();
        sb.append(ByteStringDecoder.decode(new byte[]{}, 208));
        SqlUtils.appendPlaceholders(sb, values.length).append(')');
        return new WhereCondition.PropertyCondition(this,sb.toString(), values);
    }

    public WhereCondition c(Object value) {
        return new WhereCondition.PropertyCondition(this, ByteStringDecoder.decode(new byte[]{}, 7), value);
    }

    public WhereCondition d(Object value) {
        return new WhereCondition.PropertyCondition(this,ByteStringDecoder.decode(new byte[]{}, 248),  value);
    }

    public WhereCondition e(Object value) {
        return new WhereCondition.PropertyCondition(this,StringDecoder.decode(new byte[]{}, 9), value);
    }

    public WhereCondition f(Object value) {
        return new WhereCondition.PropertyCondition(this, StringDecoder.decode(new byte[]{}, 136), value);
    }

}
