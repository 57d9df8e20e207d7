// Backend replacement (test code, not part of the app): the in-memory entity store. Each table holds
// rows (ordered maps of field name -> value, keyed by a positive long id); every action reads and
// writes these rows under one lock (Backend.handle synchronizes on Db.class).
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Db {
    private static final Map<String, TreeMap<Long, Row>> TABLES = new HashMap<>();
    private static final Map<String, Long> NEXT_ID = new HashMap<>();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Db() {
    }

    /** One stored entity: field name -> String / Long / Double / Boolean / List / Map / null. */
    static final class Row extends LinkedHashMap<String, Object> {
        Row set(String k, Object v) {
            put(k, v);
            return this;
        }

        long id() {
            return l("id");
        }

        long l(String k) {
            return Req.toLong(get(k));
        }

        String s(String k) {
            Object v = get(k);
            return v == null ? null : String.valueOf(v);
        }

        boolean b(String k) {
            return Req.toBool(get(k));
        }

        @SuppressWarnings("unchecked")
        List<Object> list(String k) {
            Object v = get(k);
            if (!(v instanceof List)) {
                v = new ArrayList<Object>();
                put(k, v);
            }
            return (List<Object>) v;
        }

        /** A shallow copy holding only the named fields (all of them when none are named). */
        Row pick(String... keys) {
            Row r = new Row();
            if (keys.length == 0) {
                r.putAll(this);
            }
            for (String k : keys) {
                r.put(k, get(k));
            }
            return r;
        }
    }

    static Row row(Object... kv) {
        Row r = new Row();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    private static TreeMap<Long, Row> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new TreeMap<>());
    }

    /** Stores the row under a new id of its table, stamping creationTime when it has none. */
    static Row insert(String table, Row r) {
        long id = NEXT_ID.merge(table, 1L, Long::sum);
        r.put("id", id);
        if (!r.containsKey("creationTime")) {
            r.put("creationTime", now());
        }
        table(table).put(id, r);
        return r;
    }

    /** Makes the table's ids start at first (to keep them apart from other tables' ids). */
    static void firstId(String table, long first) {
        NEXT_ID.put(table, first - 1);
    }

    static Row get(String table, long id) {
        return table(table).get(id);
    }

    /** The row, or a 500 failure naming what was not found. */
    static Row need(String table, long id) {
        Row r = get(table, id);
        if (r == null) {
            throw new Fail(500, "没有找到 " + table + " " + id);
        }
        return r;
    }

    static void delete(String table, long id) {
        table(table).remove(id);
    }

    static List<Row> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** Rows whose fields equal the given pairs (numbers compared as longs). */
    static List<Row> where(String table, Object... kv) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table).values()) {
            boolean ok = true;
            for (int i = 0; i + 1 < kv.length && ok; i += 2) {
                ok = same(r.get((String) kv[i]), kv[i + 1]);
            }
            if (ok) {
                out.add(r);
            }
        }
        return out;
    }

    static Row first(String table, Object... kv) {
        List<Row> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            return a != null && b != null && Req.toLong(a) == Req.toLong(b);
        }
        return Objects.equals(a, b);
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(ISO);
    }

    static Comparator<Row> newestFirst() {
        return Comparator.comparing((Row r) -> r.s("creationTime")).thenComparing(Row::id).reversed();
    }

    /** ABP's PagedResultDto: {totalCount, items} of the rows after skip/max. */
    static Map<String, Object> page(List<?> rows, long skip, long max) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalCount", (long) rows.size());
        int from = (int) Math.max(0, Math.min(skip, rows.size()));
        int to = max <= 0 ? rows.size() : (int) Math.min(rows.size(), from + max);
        m.put("items", new ArrayList<>(rows.subList(from, to)));
        return m;
    }
}
