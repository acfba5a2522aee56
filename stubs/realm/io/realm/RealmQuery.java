// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/** Conditions on the stored objects of one model class, all of which must hold, and an order. */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> cls;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> cls) {
        this.realm = realm;
        this.cls = cls;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return where(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        Set<String> wanted = new HashSet<>(Arrays.asList(values));
        return where(field, wanted::contains);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("A non-null value must be given.");
        }
        // This stub lowercases every Unicode character, while Realm's INSENSITIVE matching covers
        // only Latin-1 characters.
        if (casing == Case.INSENSITIVE) {
            String lower = value.toLowerCase(Locale.ROOT);
            return where(field, v -> v instanceof String s && s.toLowerCase(Locale.ROOT).contains(lower));
        }
        return where(field, v -> v instanceof String s && s.contains(value));
    }

    public RealmQuery<E> isNotNull(String field) {
        return where(field, Objects::nonNull);
    }

    /** Null values never match. */
    public RealmQuery<E> lessThan(String field, long value) {
        return where(field, v -> v instanceof Number n && n.longValue() < value);
    }

    /** Conditions are joined by AND already; this only reads as it does in the callers. */
    public RealmQuery<E> and() {
        return this;
    }

    /** Sorts by each field in turn; nulls come first when ascending, false before true. */
    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        if (fields.length == 0 || fields.length != orders.length) {
            throw new IllegalArgumentException("One sort order is needed per field, and at least one field.");
        }
        Comparator<Object> all = null;
        for (int i = 0; i < fields.length; i++) {
            Field f = Realm.field(cls, fields[i]);
            Comparator<Object> one = (a, b) -> compare(Realm.read(f, a), Realm.read(f, b));
            if (orders[i] == Sort.DESCENDING) {
                one = one.reversed();
            }
            all = all == null ? one : all.thenComparing(one);
        }
        order = all;
        return this;
    }

    /** A live list: it runs this query again whenever the store changed since its last read. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this);
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        synchronized (realm.store) {
            Map<Object, RealmObject> table = realm.store.tables.get(cls);
            if (table != null) {
                for (RealmObject o : table.values()) {
                    if (matches(o)) {
                        found.add(cls.cast(o));
                    }
                }
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    private boolean matches(Object o) {
        for (Predicate<Object> c : conditions) {
            if (!c.test(o)) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        // This stub only tests the value it reads, so a condition whose value type differs from
        // the field's type simply fails to match; Realm throws IllegalArgumentException for such a
        // field.
        Field f = Realm.field(cls, field);
        conditions.add(o -> test.test(Realm.read(f, o)));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
