// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

import java.lang.reflect.Array;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Query helpers over lists. A null list never causes an exception: it gives null, false, 0 or an
 * empty result.
 */
public class CollectionUtil {

    public static final Collator ChinaCollator = Collator.getInstance(Locale.CHINA);

    /**
     * The first match, or null.
     */
    public static <T> T findOne(List<T> list, Predicate<? super T> match) {
        if (list != null) {
            for (T item : list) {
                if (match.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static <T> T findFirst(List<T> list, Predicate<? super T> match) {
        return findOne(list, match);
    }

    /**
     * Every match, in a new list.
     */
    public static <T> List<T> find(List<T> list, Predicate<? super T> match) {
        return select(list, match, t -> t);
    }

    public static <T> boolean any(List<T> list, Predicate<? super T> match) {
        return count(list, match) > 0;
    }

    public static <T> boolean all(List<T> list, Predicate<? super T> match) {
        if (list != null) {
            for (T item : list) {
                if (!match.test(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static <T> int count(List<T> list, Predicate<? super T> match) {
        int n = 0;
        if (list != null) {
            for (T item : list) {
                if (match.test(item)) {
                    n++;
                }
            }
        }
        return n;
    }

    public static <T, R> List<R> select(List<T> list, Function<? super T, ? extends R> map) {
        return select(list, null, map, false);
    }

    public static <T, R> List<R> select(List<T> list, Predicate<? super T> match, Function<? super T, ? extends R> map) {
        return select(list, match, map, false);
    }

    /**
     * Maps the matching items (all items when match is null); with distinct, equal results are kept
     * once. The result is a new mutable list.
     */
    public static <T, R> List<R> select(List<T> list, Predicate<? super T> match, Function<? super T, ? extends R> map, boolean distinct) {
        List<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (match == null || match.test(item)) {
                    R r = map.apply(item);
                    if (!distinct || !result.contains(r)) {
                        result.add(r);
                    }
                }
            }
        }
        return result;
    }

    public static <T, R> R selectFirst(List<T> list, Predicate<? super T> match, Function<? super T, ? extends R> map) {
        if (list != null) {
            for (T item : list) {
                if (match.test(item)) {
                    return map.apply(item);
                }
            }
        }
        return null;
    }

    /**
     * A mutable list of the items; an array argument spreads into its elements.
     */
    @SafeVarargs
    public static <T> List<T> list(T... items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Sorts in place, ascending by key, nulls first; the sort is stable.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> void orderBy(List<T> list, Function<? super T, ? extends Comparable> key) {
        if (list == null) {
            return;
        }
        list.sort((a, b) -> {
            Comparable x = key.apply(a);
            Comparable y = key.apply(b);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return x.compareTo(y);
        });
    }

    /**
     * Sorts in place and returns the same list. The comparator receives the two items as a
     * two-element list.
     */
    public static <T> List<T> sort(List<T> list, Function<List<T>, Integer> compare) {
        if (list != null) {
            list.sort((a, b) -> compare.apply(Arrays.asList(a, b)));
        }
        return list;
    }

    /**
     * Removes later duplicates in place.
     */
    public static <T> void distinct(List<T> list) {
        if (list == null) {
            return;
        }
        List<T> kept = new ArrayList<>(new LinkedHashSet<>(list));
        list.clear();
        list.addAll(kept);
    }

    /**
     * The first n items, in a new list.
     */
    public static <T> List<T> top(List<T> list, int n) {
        if (list == null) {
            return null;
        }
        return new ArrayList<>(list.subList(0, Math.max(0, Math.min(n, list.size()))));
    }

    /**
     * The non-null items, in order, each once.
     */
    public static <T> Set<T> toSet(T[] items) {
        Set<T> set = new LinkedHashSet<>();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    set.add(item);
                }
            }
        }
        return set;
    }

    public static <T> ArrayList<T> toArrayList(T[] items) {
        return (ArrayList<T>) list(items);
    }

    /**
     * An array typed by the items' common class; null for a null or empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Class<?> type = null;
        for (T item : list) {
            if (item == null) {
                continue;
            }
            if (type == null) {
                type = item.getClass();
            }
            while (!type.isInstance(item)) {
                type = type.getSuperclass();
            }
        }
        T[] array = (T[]) Array.newInstance(type == null ? Object.class : type, list.size());
        return list.toArray(array);
    }
}
