// Stands in for the ERP server's handler logic: the small kinds of answer each path is made of
// (list, detail, save, status, delete, figure, lookup), all over the Store and all in the
// envelope the app reads: {code, message, result, ...top-level extras}.
package erpstub;

import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import static erpstub.Store.*;

final class Kinds {

    /** A binary answer (downloadFile, /uploads/...). */
    static final class Blob {
        final String name;
        final byte[] data;

        Blob(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    // ---- envelope

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> m = fail(200, "成功");
        if (result != null) m.put("result", result);
        return m;
    }

    static Map<String, Object> done(String message) {
        return fail(200, message);
    }

    // ---- who is calling

    /** The calling user: by loginid (the hook's FUserID), else by the user name the call carries. */
    static Map<String, Object> user(Req q, Store s) {
        Map<String, Object> u = q.has("loginid") ? s.find("users", q.s("loginid")) : null;
        for (String k : new String[]{"Fname", "loginname", "fusername", "fuser", "username"})
            if (u == null && q.has(k)) u = s.find("users", q.s(k));
        return u;
    }

    static Object userId(Req q, Store s) {
        Map<String, Object> u = user(q, s);
        return u == null ? 0 : u.get("FUserID");
    }

    /** The list filter on a date (start_time, end_time); a row without a date is kept. */
    static boolean inPeriod(Req q, Object day) {
        String date = str(day);
        if (date.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
            if (q.s("start_time").matches("\\d{4}-\\d\\d-\\d\\d.*") && date.compareTo(q.s("start_time").substring(0, 10)) < 0) return false;
            if (q.s("end_time").matches("\\d{4}-\\d\\d-\\d\\d.*") && date.substring(0, 10).compareTo(q.s("end_time").substring(0, 10)) > 0) return false;
        }
        return true;
    }

    // ---- list kind: rows from a source, filtered by the usual list parameters, paged and shaped

    static final class View implements Routes.Handler {
        final BiFunction<Req, Store, List<Map<String, Object>>> src;
        String[] kw = {"keyword"};
        int shape;                   // 0 result[], 1 result{order[]}, 2 result{totalMoney, entry[]}
        boolean zeroIsUnchecked;     // fstatus 0 = unchecked (else 0 = all and 2 = unchecked)
        String[] dates = {};
        final List<String[]> sums = new ArrayList<>();
        final Map<String, Object> extras = new LinkedHashMap<>();
        BiFunction<Req, Store, Object> pre;
        Consumer<Map<String, Object>> after = env -> { };

        View(BiFunction<Req, Store, List<Map<String, Object>>> src) {
            this.src = src;
        }

        /** Keyword parameter names (default "keyword"). */
        View kw(String... k) {
            kw = k;
            return this;
        }

        View order() {
            shape = 1;
            return this;
        }

        View entry() {
            shape = 2;
            return this;
        }

        View st10() {
            zeroIsUnchecked = true;
            return this;
        }

        /** Keys the bean reads as a date object {date: ...} rather than a string. */
        View dates(String... k) {
            dates = k;
            return this;
        }

        /** A top-level extra: the sum of a row field over all matching rows. */
        View sum(String extra, String field) {
            sums.add(new String[]{extra, field});
            return this;
        }

        View put(String extra, Object v) {
            extras.put(extra, v);
            return this;
        }

        /** Runs on the finished answer (for extras computed from other extras). */
        View after(Consumer<Map<String, Object>> f) {
            after = f;
            return this;
        }

        /** Runs first; a non-null answer is returned instead of the list. */
        View pre(BiFunction<Req, Store, Object> f) {
            pre = f;
            return this;
        }

        View map(Function<Map<String, Object>, Map<String, Object>> f) {
            return new View((q, s) -> src.apply(q, s).stream().map(f).collect(Collectors.toList())).copy(this);
        }

        private View copy(View o) {
            kw = o.kw;
            shape = o.shape;
            zeroIsUnchecked = o.zeroIsUnchecked;
            dates = o.dates;
            sums.addAll(o.sums);
            extras.putAll(o.extras);
            pre = o.pre;
            after = o.after;
            return this;
        }

        @Override
        public Object handle(Req q, Store s) {
            if (pre != null) {
                Object early = pre.apply(q, s);
                if (early != null) return early;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : src.apply(q, s)) if (keep(q, r)) rows.add(r);
            Map<String, Object> env = ok(null);
            for (String[] sm : sums) {
                double t = 0;
                for (Map<String, Object> r : rows) t += dbl(r.get(sm[1]));
                env.put(sm[0], n(t));
            }
            env.putAll(extras);
            double money = 0;
            for (Map<String, Object> r : rows) money += dbl(r.get("FAmount"));
            int limit = q.i("limit", q.i("everycount", 0)), page = Math.max(1, q.i("page", q.i("pageNo", 1)));
            int from = limit > 0 ? Math.min(rows.size(), (page - 1) * limit) : 0;
            List<Map<String, Object>> shown = limit > 0 ? rows.subList(from, Math.min(rows.size(), from + limit)) : rows;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : shown) {
                Map<String, Object> c = ci(r);
                c.put("rownumber", from + out.size() + 1);
                for (String k : dates) if (c.get(k) instanceof String) c.put(k, date((String) c.get(k)));
                out.add(c);
            }
            if (shape == 1) env.put("result", Map.of("order", out));
            else if (shape == 2) env.put("result", new LinkedHashMap<>(Map.of("totalMoney", n(money), "entry", out)));
            else env.put("result", out);
            if (shape == 1) {
                env.putIfAbsent("searchcode", 200);
                env.putIfAbsent("searchmsg", "");
            }
            env.putIfAbsent("total", rows.size());
            env.put("last_page", limit > 0 ? Math.max(1, (rows.size() + limit - 1) / limit) : 1);
            env.put("size", rows.size());
            after.accept(env);
            return env;
        }

        /** The usual list filters: dates, status, closed, partner, seller, warehouse, ids, keyword. */
        boolean keep(Req q, Map<String, Object> r) {
            if (!inPeriod(q, r.get("FDate"))) return false;
            if (r.containsKey("FStatus") && q.has("fstatus")) {
                String f = q.s("fstatus");
                int want = f.equals("1") ? 1 : f.equals("2") && !zeroIsUnchecked || f.equals("0") && zeroIsUnchecked ? 0 : -1;
                if (want >= 0 && num(r.get("FStatus")) != want) return false;
            }
            if (r.containsKey("FClosed") && (q.s("fclosed").equals("3") || q.s("fclosed").equals("5"))
                    && num(r.get("FClosed")) != (q.s("fclosed").equals("3") ? 1 : 0)) return false;
            for (String[] f : FILTERS) {
                String v = q.any(f[0].split(","));
                if (v.isEmpty() || v.equals("0")) continue;
                String[] keys = f[1].split(",");
                if (Arrays.stream(keys).noneMatch(r::containsKey)) continue;
                boolean id = v.matches("\\d+");
                if (Arrays.stream(keys).noneMatch(k -> id ? str(r.get(k)).equals(v) : str(r.get(k)).toLowerCase().contains(v.toLowerCase())))
                    return false;
            }
            String k = q.any(kw).toLowerCase();
            if (!k.isEmpty()) {
                boolean hit = false;
                for (Object v : r.values()) if (v instanceof String && ((String) v).toLowerCase().contains(k)) hit = true;
                return hit;
            }
            return true;
        }
    }

    /** List filter parameters (any of the names) and the row keys they match (id exactly, text by part). */
    static final String[][] FILTERS = {
            {"client,clientid,customerid,customid,fclient,custid,clienterid", "FCustID,fcustidnumber,fcustidname"},
            {"seller,sellerid,fywyname", "FEmpID,fempidnumber,fempidname"},
            {"fsupply,supplierid,fsupplyidname", "FSupplyID,fsupplyidnumber,fsupplyidname"},
            {"fstockid,stockid", "FDCStockID,fdcstockidnumber,fdcstockidname"},
            {"finterid,fbillid,currentFinterid", "FInterID"},
            {"fitemid,wlfitemid,wuliao", "FItemID"},
            {"fitemidnumber,wlfnumber,fitemnumber", "fitemidnumber"},
            {"pinpai", "FBrand"},
            {"xianghao", "FLotNo"},
            {"ftypeid", "FTypeID"},
            {"fentryid", "fentryid"},
            {"huojiafnumber", "FNumber"},
            {"fstocknumber", "fdcstockidnumber"},
            {"ftrannumber", "fsupplyidnumber,fcustidnumber,ftrannumber"},
            {"fbillno,fbillnogs", "FBillNo"},
            // ---- production
            {"group", "fgroupid"},
    };

    static Map<String, Object> date(String d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("date", d.length() == 10 ? d + " 00:00:00.000000" : d);
        m.put("timezone_type", 3);
        m.put("timezone", "Asia/Shanghai");
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> run(View v, Req q, Store s) {
        return (Map<String, Object>) v.handle(q, s);
    }

    // ---- sources for View

    /** Rows of a master table (copies), searched by "fname" or "keyword". */
    static View rows(String table) {
        return new View((q, s) -> s.table(table).stream().map(Store::ci).collect(Collectors.toList())).kw("fname", "keyword");
    }

    /** Rows of a master table whose field has the given value. */
    static View rows(String table, String key, Object value) {
        return new View((q, s) -> s.table(table).stream().filter(r -> str(r.get(key)).equals(str(value))).map(Store::ci)
                .collect(Collectors.toList())).kw("fname", "keyword");
    }

    /** Materials as the pickers read them (default warehouse name, stock). */
    static View goods() {
        return new View((q, s) -> s.table("materials").stream().map(s::goods).collect(Collectors.toList())).kw("fname", "keyword", "fitemidnumber");
    }

    /** Document headers of the given types. */
    static View heads(int... types) {
        return new View((q, s) -> s.docsOf(types).stream().map(s::head).collect(Collectors.toList()));
    }

    /** Document lines of the given types (every line of every document). */
    static View lines(int... types) {
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : s.docsOf(types)) for (Map<String, Object> e : list(d.get("entry"))) out.add(s.line(d, e));
            return out;
        });
    }

    /** Document lines of one document, found by finterid (fbillid / currentFinterid) or fbillno. */
    static View detail() {
        return new View((q, s) -> {
            Map<String, Object> d = q.has("fbillno") ? s.docByNo(q.s("fbillno")) : s.docById(q.any("finterid", "fbillid", "FInterID", "currentFinterid"));
            List<Map<String, Object>> out = new ArrayList<>();
            if (d != null) for (Map<String, Object> e : list(d.get("entry"))) out.add(s.line(d, e));
            return out;
        });
    }

    /** Types from "objid" (7000xxxx / 7100xxxx), for the paths shared by several bill types. */
    static int objType(Req q) {
        return q.i("objid", 0) % 1000000;
    }

    static View headsByObjid() {
        return new View((q, s) -> s.docsOf(objType(q)).stream().map(s::head).collect(Collectors.toList()));
    }

    // ---- save / status / delete

    /** Saves a document of a type from the call's header fields and its "param" lines. */
    static Routes.Handler save(int type) {
        return (q, s) -> saveDoc(q, s, type, q.lines("param"));
    }

    static final Set<String> NOT_HEADER = Set.of("custparam", "loginid", "db", "param", "fsid", "page", "limit");

    static Map<String, Object> saveDoc(Req q, Store s, int type, List<Map<String, Object>> lines) {
        String no = q.s("fbillno");
        if (no.isEmpty()) no = billNo(s, type);
        else if (s.docByNo(no) != null) return fail(400, "系统单号需重新生成");
        if (lines.isEmpty() && q.has("fqty") && q.has("fnumber_wl")) lines = List.of(q.p);
        Map<String, Object> d = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        q.p.forEach((k, v) -> {
            if (!NOT_HEADER.contains(k.toLowerCase()) && !(v instanceof Map) && !(v instanceof List)) d.put(k, v);
        });
        header(q, s, d);
        d.put("finterid", s.nextId("docs"));
        d.put("ftrantype", type);
        d.put("fbillno", no);
        d.put("fdate", q.has("fdate") ? q.s("fdate") : today());
        d.put("fstatus", q.s("AutoChecked").equals("true") || q.s("AutoChecked").equals("1") ? 1 : 0);
        d.put("fstatuscs", 0);
        d.put("fclosed", 0);
        d.put("fbillerid", userId(q, s));
        d.put("entry", entries(s, type, lines, d));
        s.table("docs").add(d);
        Map<String, Object> m = done("保存成功");
        m.put("fbillno", no);
        m.put("finterid", d.get("finterid"));
        return m;
    }

    /** Header references resolved to ids (the app sends numbers or names). */
    static void header(Req q, Store s, Map<String, Object> d) {
        ref(s, d, "fcustid", "clients", q.any("customerid", "custid", "fcustomer", "fcustide", "customer", "client"));
        ref(s, d, "fsupplyid", "suppliers", q.any("fsupplyid", "supplierid", "fsupplier", "fsuppide", "supplier", "fsupplyidname"));
        ref(s, d, "fempid", "employees", q.any("fempidname", "fempide", "fempid", "seller"));
        ref(s, d, "fdeptid", "departments", q.any("fdeptidname", "fdeptide", "fdeptname"));
        ref(s, d, "fsettleid", "settles", q.any("settlementidname", "fsettleid"));
        ref(s, d, "fstockid", "stocks", q.any("fstockid", "stockid"));
        ref(s, d, "fscstockid", "stocks", q.any("fstockidout", "stockidout"));
        d.put("fexplanation", q.any("fexplanation", "note"));
        d.put("fcess", q.any("fcess", "ftaxrateh"));
    }

    static void ref(Store s, Map<String, Object> d, String key, String table, String v) {
        if (v.isEmpty()) return;
        Map<String, Object> r = s.find(table, v);
        d.put(key, r == null ? v : r.get(idKey(table)));
    }

    static List<Map<String, Object>> entries(Store s, int type, List<Map<String, Object>> lines, Map<String, Object> head) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : lines) {
            Map<String, Object> e = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            l.forEach((k, v) -> {
                if (!NOT_HEADER.contains(k.toLowerCase())) e.put(k, v);
            });
            // a line's finterid / fbillno name the bill it was made from (payment applications): its source fields
            if (e.containsKey("finterid")) e.put("fsourceinterid", e.remove("finterid"));
            if (e.containsKey("fbillno")) e.put("fsourcebillno", e.remove("fbillno"));
            e.put("fnote", first(l, "fnote", "note"));   // expense requests send the line's memo as note
            e.put("fentryid", out.size() + 1);
            Map<String, Object> m = s.find("materials", first(l, "fnumber_wl", "fnumber", "fwlitemid", "wlfitemid", "fitemid", "fitemidnumber"));
            if (m != null) e.put("fitemid", m.get("FItemID"));
            e.put("fqty", dbl(first(l, "fqty", "fauxqty")));
            String price = first(l, "fprice", "fauxprice");
            e.put("fprice", !price.isEmpty() ? dbl(price) : m == null ? 0 : dbl(m.get(type == 81 || type == 21 || type == 84 ? "fsaleprice" : "forderprice")));
            String amount = first(l, "famount", "fbillamount", "fbillamountfor");
            if (!amount.isEmpty()) e.put("famount", dbl(amount));
            else e.remove("famount");
            ref(s, e, "fdcstockid", "stocks", first(l, "fstockid", "fdcstockid", "fdefaultloc", "stockid"));
            if (!e.containsKey("fdcstockid") && head.containsKey("fstockid")) e.put("fdcstockid", head.get("fstockid"));
            ref(s, e, "fscstockid", "stocks", first(l, "fscstockid", "fstockidout"));
            if (!e.containsKey("fscstockid") && head.containsKey("fscstockid")) e.put("fscstockid", head.get("fscstockid"));
            if (!e.containsKey("fdcstockid") && m != null) e.put("fdcstockid", m.get("Fdefaultloc"));
            e.put("fcommitqty", 0);
            out.add(e);
        }
        return out;
    }

    static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) if (!str(m.get(k)).isEmpty()) return str(m.get(k));
        return "";
    }

    static final Map<Integer, String> PREFIX = Map.ofEntries(
            Map.entry(81, "SEORD"), Map.entry(71, "POORD"), Map.entry(70, "POREQ"), Map.entry(1, "WIN"), Map.entry(2, "CIN"),
            Map.entry(10, "QIN"), Map.entry(21, "XOUT"), Map.entry(24, "SOUT"), Map.entry(29, "QOUT"), Map.entry(41, "CHG"),
            Map.entry(50, "BOM"), Map.entry(55, "BH"), Map.entry(56, "DJ"), Map.entry(60, "XJ"), Map.entry(84, "BJ"),
            Map.entry(95, "SCJH"), Map.entry(96, "BL"), Map.entry(201, "XSKD"), Map.entry(202, "XFKD"), Map.entry(204, "FKSQ"),
            Map.entry(206, "FY"), Map.entry(208, "FYSQ"));

    /** The next free bill number of a type: prefix and a six-digit counter. */
    static String billNo(Store s, int type) {
        String no;
        do no = PREFIX.getOrDefault(type, "BILL") + String.format("%06d", s.next("bill" + type));
        while (s.docByNo(no) != null);
        return no;
    }

    /** Sets the review status (field fstatus or fstatuscs) of a document, or of a client/supplier/material. */
    static Routes.Handler status(String field) {
        return (q, s) -> {
            int v = q.i("fstatus", -1);
            if (v != 0 && v != 1 && v != 3 && v != 5) return fail(201, "fstatus 应为 1 审核 / 0 反审核");
            Map<String, Object> d = s.docById(q.any("finterid", "fbillid"));
            if (d == null) {
                String table = Map.of(201, "clients", 208, "suppliers", 204, "materials").get(q.i("ftrantype", 0) % 1000000);
                Map<String, Object> m = table == null ? null : s.find(table, q.s("finterid"));
                if (m == null) return fail(201, "单据不存在");
                m.put("FStatus", v);
                return done(v == 1 ? "审核成功" : "反审核成功");
            }
            if (v == 3 || v == 5) {
                d.put("fclosed", v == 3 ? 1 : 0);
                return done(v == 3 ? "关闭成功" : "反关闭成功");
            }
            if (num(d.get(field)) == v && !q.has("FText6")) return fail(201, v == 1 ? "单据已审核" : "单据未审核");
            d.put(field, v);
            d.put("fcheckerid", v == 1 ? userId(q, s) : 0);
            if (q.has("FText6")) d.put("ftext6", q.s("FText6"));
            return done(v == 1 ? "审核成功" : q.has("FText6") ? "驳回成功" : "反审核成功");
        };
    }

    static Map<String, Object> reject(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) return fail(201, "单据不存在");
        d.put("fstatus", 0);
        d.put("ftext6", q.has("FText6") ? q.s("FText6") : "驳回");
        return done("驳回成功");
    }

    static Map<String, Object> delete(Req q, Store s) {
        Map<String, Object> d = s.docById(q.any("finterid", "deleteFinterid", "fbillid"));
        if (d == null) return fail(201, "单据不存在");
        if (num(d.get("fstatus")) == 1) return fail(201, "单据已审核，不能删除");
        s.table("docs").remove(d);
        return done("删除成功");
    }

    /** getPurApplyOrd with deleteFinterid: deletes the document and answers 521. */
    static Object deleteFromList(Req q, Store s) {
        if (!q.has("deleteFinterid")) return null;
        Map<String, Object> r = delete(q, s);
        return (int) r.get("code") == 200 ? fail(521, "删除成功") : r;
    }

    /** editsaleOrderSave: replaces the header fields and lines of the sales order with that bill number. */
    static Map<String, Object> edit(Req q, Store s) {
        Map<String, Object> d = s.docByNo(q.s("fbillno"));
        if (d == null) return fail(201, "单据不存在");
        if (num(d.get("fstatus")) == 1) return fail(201, "单据已审核，不能修改");
        header(q, s, d);
        List<Map<String, Object>> lines = q.lines("param");
        if (!lines.isEmpty()) d.put("entry", entries(s, (int) num(d.get("ftrantype")), lines, d));
        return done("修改成功");
    }

    /** Inserts a master row: "Target=param" pairs, plus a new id; a number in use is refused. */
    static Routes.Handler insert(String table, String... fields) {
        return (q, s) -> {
            Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String f : fields) {
                String[] kv = f.split("=");
                if (q.has(kv[1])) r.put(kv[0], q.s(kv[1]));
            }
            if (r.containsKey("FNumber") && s.find(table, r.get("FNumber")) != null) return fail(201, "编码已存在");
            Object id = s.nextId(table);
            Store.put(r, id, idKey(table));
            r.putIfAbsent("FStatus", 0);
            r.put("FDate", today());
            s.table(table).add(r);
            Map<String, Object> m = done("保存成功");
            m.put("result", id);
            return m;
        };
    }

    static Map<String, Object> editClient(Req q, Store s) {
        Map<String, Object> c = s.find("clients", q.s("fitemid"));
        if (c == null) return fail(201, "客户不存在");
        if (q.has("fregionid")) c.put("FRegionID", q.s("fregionid"));
        if (q.has("ftypeid")) c.put("ftypeid", q.s("ftypeid"));
        Map<String, Object> o = s.find("otherinfo", q.any("fregionid", "ftypeid"));   // the names shown with the ids
        if (o != null) c.put(q.has("fregionid") ? "FRegionIDName" : "ftypeidname", o.get("FName"));
        return done("修改成功");
    }

    /** A client/supplier row with its id also under the names ClientBean reads (customerid, supperid). */
    static Map<String, Object> partner(Map<String, Object> r) {
        Store.put(r, r.get("FItemID"), "customerid", "supperid");
        Store.put(r, r.get("FStatus"), "fminReserverate");   // the review status the lists and details read
        return r;
    }

    /** Stock rows per material and warehouse, computed from opening stock and the stock bills. */
    static View stock() {
        return new View((q, s) -> {
            Map<String, Double> per = new LinkedHashMap<>();
            s.stock().forEach((k, v) -> per.merge(k.substring(0, k.lastIndexOf('|')), v, Double::sum));
            List<Map<String, Object>> out = new ArrayList<>();
            per.forEach((k, qty) -> {
                String[] p = k.split("\\|");
                Map<String, Object> e = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                e.put("fitemid", p[0]);
                e.put("fdcstockid", p[1]);
                Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                s.material(r, e);
                Map<String, Object> m = s.find("materials", p[0]);
                if (m == null) return;
                Store.put(r, out.size() + 1, "finterid");
                Store.put(r, n(qty), "fqty", "fqtyky", "FbalQtyKY");
                Store.put(r, n(qty * dbl(m.get("forderprice"))), "fbal", "fOrderPriceFamount", "FAmount2");
                Store.put(r, n(qty * dbl(m.get("fplanprice"))), "fplanpriceFamount", "FPlanAmount");
                Store.put(r, m.get("fsaleprice"), "fsaleprice");
                Store.put(r, m.get("forderprice"), "FOrderPrice");
                Store.put(r, m.get("FBrand"), "FBrand");
                Store.put(r, "", "fbatchno");
                if (m.get("file_src") != null) Store.put(r, m.get("file_src"), "file_src");   // ---- reports: the material's photos
                out.add(r);
            });
            return out;
        });
    }

    // ---- start of the app: account sets, login, company, rights, numbers

    static Map<String, Object> getdb(Req q, Store s) {
        String group = q.s("db");
        if (!group.equalsIgnoreCase("AcctCtl") && !group.equalsIgnoreCase("master")) return fail(201, "未知的账套库: " + group);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : s.table("acctsets"))
            if (str(a.get("group")).equalsIgnoreCase(group)) out.add(new LinkedHashMap<>(Map.of("FAcctNumber", a.get("FAcctNumber"), "FAcctName", a.get("FAcctName"))));
        return ok(out);
    }

    static Map<String, Object> login(Req q, Store s) {
        Map<String, Object> acct = null;
        for (Map<String, Object> a : s.table("acctsets")) if (str(a.get("FAcctNumber")).equals(q.s("db"))) acct = a;
        if (acct == null) return fail(201, "账套不存在");
        Map<String, Object> u = null;
        for (Map<String, Object> r : s.table("users")) if (str(r.get("FName")).equalsIgnoreCase(q.s("fname"))) u = r;
        if (u == null) return fail(201, "用户不存在");
        if (!str(u.get("FSID")).equals(q.s("fsid"))) return fail(201, "密码错误");
        if (((List<?>) u.get("accts")).stream().map(Store::str).noneMatch(q.s("db")::equals)) return fail(201, "该用户无权登录此账套");
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"FID", "FUserID", "FName", "FSID", "fempcode", "fempname", "fempgroup", "fgxname", "fgxcode", "FGroupName", "FSCEmpcode"})
            r.put(k, u.get(k));
        Map<String, Object> m = ok(List.of(r));
        m.put("message", "登录成功");
        return m;
    }

    static Map<String, Object> company(Req q, Store s) {
        Map<String, Object> rows = new LinkedHashMap<>();
        for (String acct : new String[]{"*", q.s("db")}) {
            Object o = s.company.get(acct);
            if (o instanceof Map) ((Map<?, ?>) o).forEach((k, v) -> rows.put(str(k), str(v)));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        rows.forEach((k, v) -> out.add(new LinkedHashMap<>(Map.of("fkey", k, "fvalue", v))));
        return ok(out);
    }

    static Map<String, Object> changeDecimal(Req q, Store s) {
        String key = Map.of("50", "FDecimalQty", "60", "FDecimalPrice", "70", "FDecimalAmount").getOrDefault(q.s("type"), q.s("type"));
        @SuppressWarnings("unchecked")
        Map<String, Object> c = (Map<String, Object>) s.company.computeIfAbsent(q.s("db"), k -> new LinkedHashMap<>());
        c.put(key, q.s("place"));
        return done("修改成功");
    }

    /** 200 if the user's function codes hold ffunc (or "ffrm/ffunc", or "*"), else 201. */
    static Map<String, Object> access(Req q, Store s) {
        Map<String, Object> u = q.has("fname") ? s.find("users", q.s("fname")) : null;
        if (u == null) u = user(q, s);
        if (u == null) return fail(201, "用户不存在");
        List<?> funcs = (List<?>) u.get("funcs");
        String f = q.s("ffunc");
        if (funcs.contains("*") || funcs.contains(f) || funcs.contains(q.s("ffrm") + "/" + f)) return done("有权限");
        return fail(201, "没有权限: " + f);
    }

    static Map<String, Object> createNo(Req q, Store s) {
        int t = q.i("fbilltypeid", q.i("ftypeid", 81)) % 1000000;
        return ok(billNo(s, t));
    }

    static final Map<String, String[]> MASTER_NO = Map.of("1", new String[]{"clients", "C"}, "2", new String[]{"suppliers", "S"},
            "3", new String[]{"clients", "C"}, "4", new String[]{"stocks", "CK"}, "5", new String[]{"employees", "E"});

    /** The next master-data number of a kind: prefix and one past the highest number in use. */
    static Map<String, Object> createCustomerNo(Req q, Store s) {
        if (q.s("ftypeid").equals("3")) return relationNo(s);
        String[] t = MASTER_NO.getOrDefault(q.s("ftypeid"), new String[]{"clients", "C"});
        int max = 0;
        for (Map<String, Object> r : s.table(t[0])) {
            String no = str(r.get("FNumber"));
            if (no.startsWith(t[1]) && no.substring(t[1].length()).matches("\\d+")) max = Math.max(max, Integer.parseInt(no.substring(t[1].length())));
        }
        return ok(t[1] + String.format("%03d", max + 1));
    }

    // ---- tab header figures

    /** Quantity and amount of documents of a type dated in [from, to]. */
    static double[] total(Store s, int type, String from, String to) {
        double qty = 0, amount = 0;
        for (Map<String, Object> d : s.docsOf(type)) {
            String date = str(d.get("fdate"));
            if (date.compareTo(from) < 0 || date.substring(0, Math.min(10, date.length())).compareTo(to) > 0) continue;
            for (Map<String, Object> e : list(d.get("entry"))) {
                qty += dbl(e.get("fqty"));
                amount += amount(e);
            }
        }
        return new double[]{qty, amount};
    }

    /** Day (end_time) and month (start_time..end_time) figures: {prefix}dayfqty, {prefix}monthfqty, ... */
    static void dayMonth(Map<String, Object> r, Req q, Store s, int type, String prefix, String qtyKey, String amountKey) {
        String to = q.has("end_time") ? q.s("end_time") : today();
        String from = q.has("start_time") ? q.s("start_time") : to.substring(0, 8) + "01";
        double[] day = total(s, type, to, to), month = total(s, type, from, to);
        r.put(prefix + "day" + qtyKey, str(n(day[0])));
        r.put(prefix + "month" + qtyKey, str(n(month[0])));
        if (amountKey != null) {
            r.put(prefix + "day" + amountKey, str(n(day[1])));
            r.put(prefix + "month" + amountKey, str(n(month[1])));
        }
    }

    /** Order tab: purchase orders, sales orders, production issue (usage). */
    static Map<String, Object> orderData(Req q, Store s) {
        Map<String, Object> r = new LinkedHashMap<>();
        dayMonth(r, q, s, 71, "pur", "fqty", "fprice");
        dayMonth(r, q, s, 81, "order", "fqty", "fprice");
        dayMonth(r, q, s, 24, "dx", "fqty", null);
        return ok(r);
    }

    /** Warehouse tab: purchase-in, product-in, sales-out, other-in (dxcprk), other-out (xsck..dx). */
    static Map<String, Object> stockData(Req q, Store s) {
        Map<String, Object> r = new LinkedHashMap<>();
        dayMonth(r, q, s, 1, "cgrk", "fqty", "price");
        dayMonth(r, q, s, 2, "cprk", "fqty", "price");
        dayMonth(r, q, s, 21, "xsck", "fqty", "price");
        dayMonth(r, q, s, 10, "dxcprk", "fqty", null);
        String to = q.has("end_time") ? q.s("end_time") : today();
        String from = q.has("start_time") ? q.s("start_time") : to.substring(0, 8) + "01";
        r.put("xsckdaydx", str(n(total(s, 29, to, to)[0])));
        r.put("xsckmonthdx", str(n(total(s, 29, from, to)[0])));
        return ok(r);
    }

    /** Report tab: sales-out income, its cost at the materials' plan (cost) price, and the margin in %. */
    static Map<String, Object> reportData(Req q, Store s) {
        double income = 0, cost = 0;
        for (Map<String, Object> d : s.docsOf(21))
            for (Map<String, Object> e : list(d.get("entry"))) {
                income += amount(e);
                Map<String, Object> m = s.find("materials", e.get("fitemid"));
                cost += dbl(e.get("fqty")) * (m == null ? 0 : dbl(m.get("fplanprice")));
            }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("shouru", n(income));
        r.put("chengben", n(cost));
        r.put("fmlv", n(income == 0 ? 0 : (income - cost) * 100 / income));
        return ok(r);
    }

    /** Basics tab: employees (ren), business partners (cai: clients and suppliers), materials (wu). */
    static Map<String, Object> baseData(Req q, Store s) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ren", s.table("employees").size());
        r.put("cai", s.table("clients").size() + s.table("suppliers").size());
        r.put("wu", s.table("materials").size());
        return ok(r);
    }

    /** Extends tab: counts of the extensions by kind (censhu, chajian, baobiao). */
    static Map<String, Object> extendData(Req q, Store s) {
        Map<String, Object> r = new LinkedHashMap<>(Map.of("censhu", 0, "chajian", 0, "baobiao", 0));
        for (Map<String, Object> e : s.table("extensions")) r.merge(str(e.get("kind")), 1, (a, b) -> (int) a + (int) b);
        return ok(r);
    }

    /** Process tab: FAction 1..7 counts over the work records and process cards. */
    static Map<String, Object> processData(Req q, Store s) {
        String day = today(), me = q.any("Fname", "fname");
        double[] c = new double[8];
        for (Map<String, Object> w : s.table("works")) {
            boolean today = str(w.get("FActionTime")).startsWith(day);
            if (today) c[1]++;
            if (today && num(w.get("FAction")) == 2) c[2]++;   // completions (works/add)
            if (today) c[3] += dbl(w.get("FQtyBLP"));
        }
        // the four counters count the rows of the lists they open (process/nosucceed types 0..3)
        for (int t = 0; t <= 3; t++) c[4 + t] = Ops.unfinished(s, user(q, s), me, t, 0).size();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 1; i <= 7; i++) out.add(new LinkedHashMap<>(Map.of("FAction", i, "fcnt", n(c[i]))));
        return ok(out);
    }

    // ---- files

    static Map<String, Object> upload(Req q, Store s) {
        if (q.files.isEmpty()) return fail(400, "没有文件");
        Object[] f = q.files.values().iterator().next();
        String name = System.currentTimeMillis() + "_" + (q.has("filename") ? q.s("filename") : str(f[0])).replaceAll("[^\\w.\\-]", "_");
        s.files.put(name, (byte[]) f[1]);
        Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        r.put("FID", s.nextId("files"));
        r.put("FInterID", q.i("fbillno", 0));
        r.put("FItemID", q.s("fbillno"));   // the record the file belongs to (FileManagerList lists by fitemid)
        r.put("FTypeID", q.s("type"));
        r.put("FName", q.has("filename") ? q.s("filename") : str(f[0]));
        r.put("FPath", "/uploads/" + name);
        r.put("FNote", q.s("fnote"));
        r.put("FDate", Ops.now());   // the file list shows 19 characters
        r.put("FIndex", s.table("files").size() + 1);
        r.put("fbillno", q.s("fbillno"));
        s.table("files").add(r);
        return ok("/uploads/" + name);
    }

    /** getFileList with faction "delete": removes the file (fid) instead of listing. */
    static Object deleteFile(Req q, Store s) {
        if (!q.s("faction").equals("delete")) return null;
        Map<String, Object> f = s.doc("files", q.i("fid", -1));
        if (f == null) return fail(400, "文件不存在");
        s.table("files").remove(f);
        s.files.remove(str(f.get("FPath")).replace("/uploads/", ""));
        return done("删除成功");
    }

    static Object download(Req q, Store s) {
        Map<String, Object> f = s.doc("files", q.i("fid", -1));
        if (f == null) return fail(404, "文件不存在");
        String name = str(f.get("FPath")).replace("/uploads/", "");
        byte[] data = s.file(name);
        return data == null ? fail(404, "文件不存在") : new Blob(str(f.get("FName")), data);
    }

    // ---- sales

    /** Quotation and inquiry lists send fstate (1 checked, 0 unchecked) and fclosed (2 closed, 3 open). */
    static Object stateClosed(Req q, Store s) {
        q.p.remove("fstatus");
        q.with("fstatus", q.s("fstate"));
        String c = q.s("fclosed");
        q.p.put("fclosed", c.equals("2") ? "3" : c.equals("3") ? "5" : "");
        return null;
    }

    /** The overdue requisitions (action 1: the unchecked ones); action 2 says the reminder was closed. */
    static Object overdueSeen(Req q, Store s) {
        return q.s("action").equals("2") ? done("提醒已关闭") : Ops.uncheckedOnly(q, s);
    }

    /** Order headers of a type; ffinish 6 keeps the finished ones (every line delivered), 7 the others. */
    static View orders(int type) {
        return new View((q, s) -> s.docsOf(type).stream().filter(d -> {
            String f = q.s("ffinish");
            boolean done = list(d.get("entry")).stream().allMatch(e -> dbl(e.get("fcommitqty")) >= dbl(e.get("fqty")));
            return !f.equals("6") && !f.equals("7") || done == f.equals("6");
        }).map(s::head).collect(Collectors.toList()));
    }

    /** A stock-bill line as its detail shows it: FConsignAmount (含税金额) with tax, as FAuxTaxPrice (含税单价) beside it. */
    static Map<String, Object> taxed(Map<String, Object> r) {
        Store.put(r, r.get("FAllAmount"), "FConsignAmount");
        return r;
    }

    /** The stock-prep list carries its time with hours ("yyyy-MM-dd HH:mm:ss"). */
    static Map<String, Object> withTime(Map<String, Object> r) {
        if (str(r.get("ftime")).length() == 10) r.put("ftime", str(r.get("ftime")) + " 00:00:00");
        return r;
    }

    /** Stock-prep lines with their material's number and its stock in the line's warehouse (all when none). */
    static View prepLines() {
        return new View((q, s) -> detail().src.apply(q, s).stream().peek(r -> {
            Store.put(r, r.get("fitemidnumber"), "fnumber");
            Store.put(r, n(s.stockQty((int) num(r.get("FItemID")), (int) num(r.get("FDCStockID")))), "fstkqty");
        }).collect(Collectors.toList()));
    }

    /** The stock-prep list's filter sends the client's name as fname. */
    static Object clientName(Req q, Store s) {
        q.with("client", q.s("fname"));
        return null;
    }

    /** The payments and payment-application lists' filters send the supplier's name as fname. */
    static Object supplierName(Req q, Store s) {
        q.with("fsupplyidname", q.s("fname"));
        return null;
    }

    // ---- masterdata

    /** gxFname with a material number as gxcode: that material (FIsEquipment = its review status), else null for the processes. */
    static Object materialInfo(Req q, Store s) {
        for (Map<String, Object> m : s.table("materials"))
            if (str(m.get("FNumber")).equalsIgnoreCase(q.s("gxcode"))) {
                Map<String, Object> r = s.goods(m);
                Store.put(r, m.get("FStatus"), "FIsEquipment");
                return ok(List.of(r));
            }
        return null;
    }

    /** classInfo: the material classes, or with a class number the next material number of that class ("01.004"). */
    static Object classInfo(Req q, Store s) {
        if (q.s("fnumber").isEmpty()) return rows("classes").kw("keyword").handle(q, s);
        Map<String, Object> c = s.find("classes", q.s("fnumber"));
        if (c == null) return fail(201, "物料类别不存在");
        String prefix = str(c.get("FNumber")) + ".";
        int max = 0;
        for (Map<String, Object> m : s.table("materials")) {
            String no = str(m.get("FNumber"));
            if (no.startsWith(prefix) && no.substring(prefix.length()).matches("\\d+")) max = Math.max(max, Integer.parseInt(no.substring(prefix.length())));
        }
        return ok(prefix + String.format("%03d", max + 1));
    }

    /** Clients; fstatus 10 keeps those with a sales-out bill still open two months after its date. */
    static View clients() {
        return new View((q, s) -> {
            List<Map<String, Object>> open = Reports.bills(21, 201).src.apply(new Req(q.path), s);
            String before = java.time.LocalDate.now().minusMonths(2).toString();
            return s.table("clients").stream().filter(c -> !q.s("fstatus").equals("10") || open.stream().anyMatch(b -> str(b.get("FCustID")).equals(str(c.get("FItemID")))
                    && dbl(b.get("fwjsamount")) > 0 && str(b.get("FDate")).compareTo(before) < 0)).map(Store::ci).collect(Collectors.toList());
        }).kw("fname", "keyword");
    }

    /** Client relationships: the clients of a relationship type (typeID: the group FParentID, else the client type). */
    static View contacts() {
        return new View((q, s) -> s.table("clients").stream()
                .filter(c -> !q.has("typeID") || q.s("typeID").equals("0") || q.s("typeID").equals(str(c.containsKey("FParentID") ? c.get("FParentID") : c.get("ftypeid"))))
                .map(Store::ci).collect(Collectors.toList())).kw("fname", "keyword");
    }

    /** Follow-up records, or the one record fid names. */
    static View records() {
        return new View((q, s) -> s.table("records").stream().filter(r -> !q.has("fid") || q.s("fid").equals(str(r.get("FID"))))
                .map(Store::ci).collect(Collectors.toList()));
    }

    /** processRecordIns: with the fid of a record it changes that record, else it adds one. */
    static Routes.Handler recordSave(Routes.Handler add) {
        return (q, s) -> {
            Map<String, Object> r = q.has("fid") ? s.doc("records", q.i("fid", -1)) : null;
            if (r == null) return add.handle(q, s);
            for (String k : new String[]{"FType", "FTxt1", "FTxt2", "FTxt3", "FTxt4", "FTxt5", "FTxt6"}) if (q.p.containsKey(k)) r.put(k, q.s(k));
            return done("修改成功");
        };
    }

    /** createcustomerNo for a client relationship (ftypeid 3): a zero-led counter ("0004"), which the app puts after the type id ("2.4"). */
    static Map<String, Object> relationNo(Store s) {
        int max = 0;
        for (Map<String, Object> c : s.table("clients")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+\\.)?(\\d+)$").matcher(str(c.get("FNumber")));
            if (m.matches()) max = Math.max(max, Integer.parseInt(m.group(2)));
        }
        return ok(String.format("%04d", max + 1));
    }

    /** The record the files of no client, supplier or material hang on (getFileList's fileother). */
    static final int OTHER_FILES = 9999;

    /** getFileList with fitemid "other" (the basics tab's files): those of OTHER_FILES; then the delete of deleteFile. */
    static Object otherFiles(Req q, Store s) {
        if (q.s("fitemid").equals("other")) q.with("fitemid", OTHER_FILES);
        return deleteFile(q, s);
    }
}
