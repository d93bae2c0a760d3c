/*
 * Sorts a list in place by the string form of a value read through a named public no-argument
 * getter. The getter is looked up by reflection on each element's class at every comparison.
 */
package com.wellatro.app.wds.model.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSorter<E> {

    /**
     * "desc" reverses the order by swapping the operands; any other value, including null, sorts
     * ascending. Comparison is textual, so "10" sorts before "9". When the getter is missing or
     * throws, compare returns 0 and the pair counts as equal.
     */
    public void sortByGetter(List<E> list, final String getter, final String order) {
        // 通过反射调用 getter，按其返回值的字符串形式排序
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object one, Object another) {
                int value = 0;
                try {
                    Method method1 = one.getClass().getMethod(getter);
                    Method method2 = another.getClass().getMethod(getter);

                    if (order != null && "desc".equals(order)) {
                        value = method2.invoke(another).toString().compareTo(method1.invoke(one).toString());
                    } else {
                        value = method1.invoke(one).toString().compareTo(method2.invoke(another).toString());
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                return value;
            }
        });
    }
}
