/*
 * Reaches hidden fields, methods and constructors through java.lang.reflect. Each static helper
 * looks up one member by name. On failure, some helpers return a fallback (null or the default
 * value) and one throws. The Reflected wrapper chains lookups: on(...) wraps a class or an object.
 * call and field wrap each result with its runtime class, or with the declared type when the
 * result is null, so later lookups search that class. Lookup, access and invocation failures in
 * the wrapper surface as the unchecked ReflectException.
 */
package app.util2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionUtils {
    /**
     * Holds the SystemProperties.get Method, looked up on first use and reused afterwards. It
     * stays null while the lookup fails, so each call retries.
     */
    private static Method systemPropertiesGet = null;

    /**
     * Finds only fields declared by cls itself, not inherited ones. A missing field or a refused
     * access is logged and gives null, the same result as a field that holds null. obj may be null
     * for a static field.
     */
    public static Object getFieldValue(Class<?> cls, String str, Object obj) {
        try {
            Field declaredField = cls.getDeclaredField(str);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.w("ReflectionUtils", "error", e);
            return null;
        }
    }

    /**
     * Calls android.os.SystemProperties.get(key, default) reflectively and returns its string. Any
     * failure, including the class being absent, returns str2 unchanged.
     */
    public static String getSystemProperty(String str, String str2) {
        try {
            if (systemPropertiesGet == null) {
                systemPropertiesGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) systemPropertiesGet.invoke(null, str, str2);
        } catch (Exception unused) {
            return str2;
        }
    }

    /**
     * Same lookup as above with the callers' argument order, but a missing field or a refused
     * access is thrown to the caller.
     */
    public static Object getFieldValue(Object obj, String str, Class<?> cls) throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = cls.getDeclaredField(str);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    /**
     * Calls a declared (possibly hidden) method; a failure is only logged and gives null.
     */
    public static Object invokeMethod(Object obj, Class<?> cls, String str, Class<?>[] types, Object[] args) {
        try {
            // Searches only methods declared by cls, with exactly these parameter types.
            Method declaredMethod = cls.getDeclaredMethod(str, types);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(obj, args);
        } catch (Exception e) {
            LogUtils.w("ReflectionUtils", "invokeMethod " + str, e);
            return null;
        }
    }

    /**
     * Wraps the class of that name, for its static members and constructors.
     */
    public static Reflected on(String className) {
        try {
            return new Reflected(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Wraps a class with no object, as on(String) does, but without a class-name lookup.
     */
    public static Reflected on(Class<?> cls) {
        return new Reflected(cls, null);
    }

    /**
     * Wraps an object, for its instance members.
     */
    public static Reflected on(Object obj) {
        // obj must not be null, since its runtime class is read. Member lookups start from that
        // class and go upward.
        return new Reflected(obj.getClass(), obj);
    }

    /**
     * Unchecked, so chained calls need no try block; the cause is the reflective failure.
     */
    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A class, or an object of it, whose members are reached by name. Hidden members are made
     * accessible.
     */
    public static class Reflected {
        /**
         * type is the class searched for members; object is the receiver, null for a wrapped
         * class.
         */
        private final Class<?> type;
        private final Object object;

        private Reflected(Class<?> type, Object object) {
            this.type = type;
            this.object = object;
        }

        /**
         * The wrapped object (null for a wrapped class).
         */
        public Object get() {
            return this.object;
        }

        /**
         * Calls the method that takes these arguments; a void method keeps this wrapper, so calls
         * can be chained on the same object.
         */
        public Reflected call(String name, Object... args) {
            Method method = (Method) find(name, args, false);
            try {
                // Static methods get a null receiver, so they also work on a wrapped class.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : this.object, args);
                if (method.getReturnType() == void.class) {
                    return this;
                }
                // A null result is wrapped with the declared return type, so chaining can still
                // reach static members of that type.
                return new Reflected(result == null ? method.getReturnType() : result.getClass(), result);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new ReflectException(e);
            }
        }

        /**
         * The value of the named field (a static one when a class is wrapped).
         */
        public Reflected field(String name) {
            Field field = null;
            // Walks from type up through its superclasses, so inherited fields, private ones
            // included, are found. The nearest class declaring the name wins.
            for (Class<?> c = this.type; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field == null) {
                throw new ReflectException(new NoSuchFieldException(name));
            }
            try {
                field.setAccessible(true);
                Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : this.object);
                return new Reflected(value == null ? field.getType() : value.getClass(), value);
            } catch (IllegalAccessException e) {
                throw new ReflectException(e);
            }
        }

        /**
         * A new object of the wrapped class, made by the constructor that takes these arguments.
         */
        public Reflected newInstance(Object... args) {
            // Tries only the wrapped class's own constructors; the new wrapper keeps this.type
            // rather than a subclass.
            Constructor<?> constructor = (Constructor<?>) find(null, args, true);
            try {
                Object result = constructor.newInstance(args);
                return new Reflected(this.type, result);
            } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                throw new ReflectException(e);
            }
        }

        /**
         * Searches methods class by class up the superclass chain and returns the first method
         * with that name whose parameters accept args. Within one class this follows
         * getDeclaredMethods order, which is not fixed, so when several overloads accept the args,
         * any of them may be chosen. Constructors are searched in the wrapped class only. The
         * chosen member is made accessible before it is returned.
         */
        private Member find(String name, Object[] args, boolean constructor) {
            for (Class<?> c = this.type; c != null; c = c.getSuperclass()) {
                Member[] members = constructor ? c.getDeclaredConstructors() : c.getDeclaredMethods();
                for (Member member : members) {
                    Class<?>[] params = constructor ? ((Constructor<?>) member).getParameterTypes()
                            : ((Method) member).getParameterTypes();
                    if ((constructor || member.getName().equals(name)) && matches(params, args)) {
                        if (constructor) {
                            ((Constructor<?>) member).setAccessible(true);
                        } else {
                            ((Method) member).setAccessible(true);
                        }
                        return member;
                    }
                }
                if (constructor) {
                    break;
                }
            }
            throw new ReflectException(new NoSuchMethodException(name == null ? this.type.getName() : name));
        }

        private static boolean matches(Class<?>[] params, Object[] args) {
            // Example: args (5, null) match (int, String), since Integer 5 is an instance of the
            // wrapped int and null fits a reference type. They do not match (int, long), since
            // null cannot fill a primitive. No widening is done, so a Long argument never matches
            // an int parameter.
            if (params.length != args.length) {
                return false;
            }
            for (int i = 0; i < params.length; i++) {
                if (args[i] == null) {
                    if (params[i].isPrimitive()) {
                        return false;
                    }
                } else if (!wrap(params[i]).isInstance(args[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Boxes a primitive type so that isInstance can test boxed arguments; only void is left at
         * the end, and it maps to Void.
         */
        private static Class<?> wrap(Class<?> cls) {
            if (!cls.isPrimitive()) {
                return cls;
            }
            if (cls == int.class) {
                return Integer.class;
            } else if (cls == boolean.class) {
                return Boolean.class;
            } else if (cls == long.class) {
                return Long.class;
            } else if (cls == float.class) {
                return Float.class;
            } else if (cls == double.class) {
                return Double.class;
            } else if (cls == short.class) {
                return Short.class;
            } else if (cls == byte.class) {
                return Byte.class;
            } else if (cls == char.class) {
                return Character.class;
            }
            return Void.class;
        }
    }
}
