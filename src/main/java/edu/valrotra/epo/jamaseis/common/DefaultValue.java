/*
 * Describes a property key with a typed default value and reads that key from Properties as the
 * default's type. Text is converted by the type's static valueOf(String), then by its String
 * constructor, and a failed conversion falls back to the default. setProperty writes only values
 * that differ from the default.
 */
package edu.valrotra.epo.jamaseis.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

public interface DefaultValue {

    public Object getDefaultValue();

    public default String getKey() {
        // The implementor's toString supplies the property key unless it overrides this.
        return toString();
    }

    public default String getProperty(Properties props) {
        return props.getProperty(getKey());
    }

    public default Object getValue(Properties props) {
        String text = getProperty(props);
        return getValue(text);
    }

    public default Object getValue(String text) throws IllegalArgumentException {
        Object defaultValue = getDefaultValue();
        // A null default is rejected even when text is present, because the default's class drives
        // the conversion.
        if (defaultValue == null) {
            throw new IllegalArgumentException("default value may not be null: " + getClass() + "#"
                    + getKey());
        } else if (text == null) {
            // A missing property yields the default itself.
            return defaultValue;
        } else if (defaultValue instanceof String) {
            return text;
        }
        Method method = null;
        Class<? extends Object> valueClass = defaultValue.getClass();
        try {
            // For an Integer default of 5, the text "12" becomes Integer.valueOf("12") = 12; for
            // "abc" both attempts throw, the exceptions are swallowed, and 5 is returned.
            method = valueClass.getMethod("valueOf", String.class);
            if (method != null) {
                Object value = method.invoke(null, text);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
        }
        Constructor constructor = null;
        try {
            constructor = valueClass.getConstructor(String.class);
            if (constructor != null) {
                Object value = constructor.newInstance(text);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
        }
        // This is raised only when the class has neither valueOf(String) nor a String constructor;
        // a conversion that merely fails returns the default below.
        if ((method == null) && (constructor == null)) {
            throw new IllegalArgumentException("default value class is invalid: " + getClass() + "#"
                    + getKey());
        }
        return defaultValue;
    }

    public default boolean getValueBoolean(Properties props) {
        String text = getProperty(props);
        // The cast fails unless the default is a Boolean; Boolean.valueOf gives false for any text
        // other than "true", ignoring case.
        return (Boolean) getValue(text);
    }

    public default double getValueDouble(Properties props) {
        return getValueNumber(props).doubleValue();
    }

    public default float getValueFloat(Properties props) {
        return getValueNumber(props).floatValue();
    }

    public default int getValueInt(Properties props) {
        return getValueNumber(props).intValue();
    }

    public default Number getValueNumber(Properties props) {
        String text = getProperty(props);
        return (Number) getValue(text);
    }

    public default String getValueString(Properties props) {
        String text = getProperty(props);
        // No conversion is done here; the default is rendered with String.valueOf.
        return (text != null) ? text : String.valueOf(getDefaultValue());
    }

    public default void setProperty(Properties props, Object value) {
        String key = getKey();
        // A value equal to the default is not written and any entry already stored under the key
        // is left in place, so setting 5 over a stored "7" keeps "7".
        if ((value != null) && !value.equals(getDefaultValue())) {
            props.setProperty(key, value.toString());
        }
    }
}
