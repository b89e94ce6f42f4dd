// Stands in for the ERP server's module logic behind the scan, shelf, lot, stock-taking,
// production and report paths: each a small handler over the Store's tables (scans, moves, lots,
// counts, works, flows ...), answering in the same envelope as Kinds.
package erpstub;

import java.util.*;
import java.util.stream.Collectors;

import static erpstub.Kinds.*;
import static erpstub.Store.*;

final class Ops {

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(String.valueOf(kv[i]), kv[i + 1]);
        return r;
    }

    static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));   // seconds even at :00
    }

    static String who(Req q) {
        return q.any("Fname", "fname", "loginname", "fnamezxr", "fuser", "FUserName");
    }

    /** Records the call's parameters as a row of a table (new FID, time, user), then answers ok. */
    static Routes.Handler record(String table, Object action, String message) {
        return (q, s) -> {
            Map<String, Object> r = ci(q.p);
            r.keySet().removeAll(NOT_HEADER);
            r.put("FID", s.nextId(table));
            if (action != null) r.put("FAction", action);
            r.put("FActionTime", now());
            r.put("FDate", today());
            r.remove("Fname");   // rows ignore case: the caller's Fname would stand for the row's (process) name
            r.put("FUserName", who(q));
            s.table(table).add(r);
            Map<String, Object> m = done(message);
            m.put("result", r.get("FID"));
            return m;
        };
    }

    /** Sets fields of a row found by id ("Target=param" pairs). */
    static Routes.Handler update(String table, String idParam, String... fields) {
        return (q, s) -> {
            Map<String, Object> r = s.doc(table, q.i(idParam, -1));
            if (r == null) return fail(201, "记录不存在");
            for (String f : fields) {
                String[] kv = f.split("=");
                if (q.has(kv[1])) r.put(kv[0], q.s(kv[1]));
            }
            return done("修改成功");
        };
    }

    static Routes.Handler remove(String table, String idParam) {
        return (q, s) -> s.table(table).removeIf(r -> str(r.get(idKey(table))).equals(q.s(idParam))) ? done("删除成功") : fail(201, "记录不存在");
    }

    // ---- scan sessions (saoma/..., outbound/..., Twenty/insertSellOutOrder): scanned codes are kept
    // per user and bill type until submit turns them into a stock bill

    /** The source document a scan session works against (bill number or id), or null. */
    static Map<String, Object> source(Req q, Store s) {
        String k = q.any("sourceid", "FSourceBillNo", "fbillno", "fbillnogs");
        if (k.isEmpty()) return null;
        Map<String, Object> d = s.docByNo(k);
        return d != null || !k.matches("\\d+") ? d : s.docById(k);
    }

    static int type(Req q, int def) {
        return q.i("ftrantype", def) % 1000000;
    }

    static List<Map<String, Object>> mine(Req q, Store s, int type) {
        return s.table("scans").stream().filter(r -> str(r.get("Fname")).equals(who(q)) && num(r.get("ftrantype")) == type)
                .collect(Collectors.toList());
    }

    /** Adds a scanned code (material number or help code, optionally "code*qty") to the session, on the material's line. */
    static Routes.Handler scan(int def) {
        return (q, s) -> {
            String code = q.any("codestr", "fnumber", "wlhao");
            String[] part = code.split("[*,]");
            Map<String, Object> m = null;
            for (Map<String, Object> r : s.table("materials"))
                if (part[0].equalsIgnoreCase(str(r.get("FNumber"))) || part[0].equalsIgnoreCase(str(r.get("FHelpCode")))) m = r;
            if (m == null && q.has("wlfitemid")) m = s.find("materials", q.s("wlfitemid"));
            if (m == null) return fail(201, "条码不存在: " + code);
            double qty = part.length > 1 ? dbl(part[1]) : q.has("fqty") ? q.d("fqty") : 1;
            int type = type(q, def);
            Map<String, Object> src = source(q, s);
            Map<String, Object> hit = null;
            for (Map<String, Object> r : mine(q, s, type)) if (num(r.get("FItemID")) == num(m.get("FItemID"))) hit = r;
            if (hit == null || code.equalsIgnoreCase(q.s("wlfitemid"))) {   // the material itself as code and wlfitemid: a new sub-line
                hit = row("FID", s.nextId("scans"), "ftrantype", type, "Fname", who(q), "FItemID", m.get("FItemID"), "fauxqty", 0.0,
                        "FBillNo", src == null ? q.s("sourceid") : src.get("fbillno"), "fxlh", part.length > 1 ? "" : code, "FTime", now());
                s.table("scans").add(hit);
            }
            hit.put("fauxqty", dbl(hit.get("fauxqty")) + qty);
            Map<String, Object> out = scans(q, s, def);
            out.put("message", "扫描成功");
            out.put("fmodel", m.get("FModel"));
            out.put("other", "");
            return out;
        };
    }

    /** The session's rows (with what the source document still asks for) and the source's partner. */
    static Map<String, Object> scans(Req q, Store s, int def) {
        Map<String, Object> src = source(q, s);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : mine(q, s, type(q, def))) out.add(scanRow(s, r, src));
        Map<String, Object> env = ok(out);
        partnerOf(s, src, env);
        return env;
    }

    static Map<String, Object> scanRow(Store s, Map<String, Object> r, Map<String, Object> src) {
        Map<String, Object> c = ci(r);
        s.material(c, row("fitemid", r.get("FItemID"), "fdcstockid", r.get("fstockid")));
        put(c, r.get("FID"), "fid");
        put(c, r.get("fauxqty"), "FQty");
        put(c, r.get("fxlh"), "FXLH");
        put(c, r.get("Fname"), "FUserName");
        put(c, c.get("fmodel"), "FModel");
        double want = 0;
        if (src != null) for (Map<String, Object> e : list(src.get("entry")))
            if (num(e.get("fitemid")) == num(r.get("FItemID"))) want += dbl(e.get("fqty")) - dbl(e.get("fcommitqty"));
        put(c, n(want), "fauxqtydd");
        put(c, n(Math.max(0, want - dbl(r.get("fauxqty")))), "fauxqtyun");
        put(c, src == null ? "" : src.get("fbillno"), "fbillnodd");
        Map<String, Object> mat = s.find("materials", r.get("FItemID"));
        put(c, r.get("fstockid") != null ? r.get("fstockid") : mat == null ? 0 : mat.get("Fdefaultloc"), "fdefaultloc");
        c.put("select", 1);
        return c;
    }

    static void partnerOf(Store s, Map<String, Object> src, Map<String, Object> env) {
        if (src == null) return;
        Map<String, Object> h = s.head(src);
        env.put("fsupplyidname", h.get("fsupplyidname"));
        env.put("fsupplyid", h.get("FSupplyID"));
        env.put("FDCStockIDName", h.get("fdcstockidname"));
        env.put("FDCStockID", h.get("FDCStockID"));
    }

    /** Source document types a bill type is made from (purchase-in from purchase orders ...). */
    static final Map<Integer, int[]> SOURCES = Map.of(1, new int[]{71, 56}, 21, new int[]{81}, 2, new int[]{95}, 24, new int[]{95, 96},
            41, new int[]{81}, 56, new int[]{71}, 29, new int[]{81}, 10, new int[]{71});

    /** getsource: the source document's lines as session rows, or the open source documents. */
    static Routes.Handler source(int def) {
        return (q, s) -> {
            Map<String, Object> src = source(q, s);
            int type = type(q, def);
            List<Map<String, Object>> docs = src != null ? List.of(src) : s.docsOf(SOURCES.getOrDefault(type, new int[]{71}));
            List<Map<String, Object>> bills = new ArrayList<>();
            for (Map<String, Object> d : docs) {
                if (num(d.get("fclosed")) == 1) continue;
                Map<String, Object> h = s.head(d);
                bills.add(row("select", src != null ? 1 : 0, "FBillNo", h.get("FBillNo"), "FBillNoGS", h.get("FBillNoGS"), "FCustID", h.get("FCustID"),
                        "FSupplyID", h.get("FSupplyID"), "FItemID", h.get("FItemID"), "fdefaultloc", h.get("FDCStockID")));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            if (src != null) {
                for (Map<String, Object> e : list(src.get("entry"))) {
                    Map<String, Object> r = row("FID", 0, "FItemID", e.get("fitemid"), "FBillNo", src.get("fbillno"), "fstockid", e.get("fdcstockid"), "Fname", who(q));
                    for (Map<String, Object> m : mine(q, s, type)) if (num(m.get("FItemID")) == num(e.get("fitemid"))) r.put("fauxqty", dbl(r.get("fauxqty")) + dbl(m.get("fauxqty")));
                    out.add(scanRow(s, r, src));
                }
            } else {
                for (Map<String, Object> r : mine(q, s, type)) out.add(scanRow(s, r, null));
            }
            Map<String, Object> env = ok(out);
            env.put("FBillNo", bills);
            partnerOf(s, src, env);
            return env;
        };
    }

    /** submit / orderCommit: the session becomes a stock bill of the type; the source lines are committed. */
    static Routes.Handler submit(int def) {
        return (q, s) -> {
            int type = type(q, def);
            List<Map<String, Object>> rows = mine(q, s, type);
            if (rows.isEmpty()) return fail(201, "没有扫描数据");
            Map<String, Object> src = source(q, s);
            String partner = type == 21 || type == 81 || type == 29 ? "customerid" : "supplierid";
            q.with(partner, q.any("custid", "customerid", "supplierid"));
            if (src != null) {
                q.with("customerid", s.head(src).get("FCustID"));
                q.with("supplierid", src.get("fsupplyid"));
            }
            // a transfer (41) sends its out warehouse as stocklpid, goods-wait-check (56) its good one (bad: stockid)
            String in = type == 56 ? q.any("stocklpid", "stockid") : q.any("stockid", "stocklpid");
            String out = type == 41 ? q.any("stockidout", "stocklpid") : q.s("stockidout");
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                Map<String, Object> m = s.find("materials", r.get("FItemID"));
                lines.add(row("fitemid", r.get("FItemID"), "fqty", r.get("fauxqty"), "fstockid", in,
                        "fscstockid", out, "fprice", m == null ? 0 : m.get(type == 21 ? "fsaleprice" : "forderprice"), "fxlh", r.get("fxlh")));
                if (src != null) for (Map<String, Object> e : list(src.get("entry")))
                    if (num(e.get("fitemid")) == num(r.get("FItemID"))) {
                        e.put("fcommitqty", dbl(e.get("fcommitqty")) + dbl(r.get("fauxqty")));
                        break;
                    }
            }
            q.p.remove("fbillno");
            q.with("FSourceBillNo", src == null ? "" : src.get("fbillno"));
            Map<String, Object> m = saveDoc(q, s, type, lines);
            if ((int) m.get("code") == 200) s.table("scans").removeAll(rows);
            m.put("message", "提交成功: " + m.get("fbillno"));
            return m;
        };
    }

    /** Pending (not yet submitted) scan sessions, per user and source bill. */
    static Map<String, Object> notComplete(Req q, Store s) {
        Map<String, Map<String, Object>> per = new LinkedHashMap<>();
        for (Map<String, Object> r : s.table("scans")) {
            if (q.has("ftrantype") && num(r.get("ftrantype")) != type(q, 0)) continue;
            Map<String, Object> g = per.computeIfAbsent(r.get("Fname") + "|" + r.get("FBillNo"),
                    k -> row("FUserName", r.get("Fname"), "FSourceBillNo", r.get("FBillNo"), "FTime", r.get("FTime"), "FQty", 0.0));
            g.put("FQty", dbl(g.get("FQty")) + dbl(r.get("fauxqty")));
        }
        return ok(new ArrayList<>(per.values()));
    }

    /** outStock: takes qty of one order line out (sales order -> sales-out, purchase order -> purchase-in). */
    static Map<String, Object> outStock(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) return fail(201, "单据不存在");
        for (Map<String, Object> e : list(d.get("entry"))) {
            if (num(e.get("fentryid")) != q.i("fentryid", -1)) continue;
            double qty = q.has("fqty") ? q.d("fqty") : dbl(e.get("fqty")) - dbl(e.get("fcommitqty"));
            if (qty <= 0 || qty > dbl(e.get("fqty")) - dbl(e.get("fcommitqty")) + 1e-9) return fail(201, "数量超出可出库数量");
            e.put("fcommitqty", dbl(e.get("fcommitqty")) + qty);
            Req r = new Req(q.path).with("customerid", d.get("fcustid")).with("supplierid", d.get("fsupplyid")).with("loginid", q.s("loginid"))
                    .with("FSourceBillNo", d.get("fbillno"));
            return saveDoc(r, s, num(d.get("ftrantype")) == 71 ? 1 : 21, List.of(row("fitemid", e.get("fitemid"), "fqty", qty, "fprice", e.get("fprice"), "fstockid", e.get("fdcstockid"))));
        }
        return fail(201, "分录不存在");
    }

    // ---- shelves (bins): moves put material into / take it out of a bin

    static Map<String, Object> openRun(Req q, Store s) {
        switch (q.s("type")) {
            case "hwlinsave":
            case "hwloutsave": {
                Map<String, Object> bin = s.find("bins", q.any("hwfnumber"));
                if (bin == null) return fail(201, "货位不存在");
                double qty = dbl(q.s("fnumber")) * (q.s("type").equals("hwlinsave") ? 1 : -1);
                if (qty < 0 && binQty(s, bin.get("FID"), q.s("fitemid")) + qty < -1e-9) return fail(201, "货位库存不足");
                s.table("moves").add(row("FID", s.nextId("moves"), "fspid", bin.get("FID"), "FNumber", bin.get("FNumber"), "fstockid", bin.get("FStockID"),
                        "FItemID", q.s("fitemid"), "FQty", qty, "finterid", q.s("finterid"), "fentryid", q.s("fentryid"), "FTranType", q.s("ftrantype"),
                        "FDate", today(), "FUserZ", q.s("fnamezxr"), "FFlag", qty > 0 ? 1 : 2));
                return done(qty > 0 ? "上架成功" : "下架成功");
            }
            case "cxkclist":
                return run(binStock(), q, s);
            case "hwlist":
            case "xjhwlist":
                return run(binList(), q, s);
            case "cgrklist":
                return run(putAway(), q, s);
            default:
                return fail(201, "未知的type: " + q.s("type"));
        }
    }

    static double binQty(Store s, Object bin, Object item) {
        double t = 0;
        for (Map.Entry<String, Double> e : s.stock().entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (k[0].equals(str(item)) && k[2].equals(str(num(bin)))) t += e.getValue();
        }
        return t;
    }

    /** Stock per bin and material (bins only, not the unassigned rest). */
    static View binStock() {
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            s.stock().forEach((k, v) -> {
                String[] p = k.split("\\|");
                Map<String, Object> bin = s.doc("bins", Integer.parseInt(p[2]));
                if (bin == null || Math.abs(v) < 1e-9) return;
                Map<String, Object> r = ci(bin);
                s.material(r, row("fitemid", p[0], "fdcstockid", p[1]));
                put(r, n(v), "FQty", "FBOSQty", "fqtyrest");
                put(r, today(), "FDate");
                out.add(r);
            });
            return out;
        }).kw("keyword", "fnumber").dates("FDate");
    }

    static View binList() {
        return new View((q, s) -> s.table("bins").stream().map(b -> {
            Map<String, Object> r = ci(b);
            double t = 0;
            for (Map.Entry<String, Double> e : s.stock().entrySet()) if (e.getKey().endsWith("|" + b.get("FID"))) t += e.getValue();
            put(r, n(t), "fqty", "fbosqty");
            return r;
        }).collect(Collectors.toList())).kw("keyword", "fnumber");
    }

    /** The lines of a stock bill with how much of each has been put into bins. */
    static View putAway() {
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            Map<String, Object> d = s.docById(q.s("finterid"));
            if (d != null) for (Map<String, Object> e : list(d.get("entry"))) {
                Map<String, Object> r = s.line(d, e);
                double done = 0;
                for (Map<String, Object> m : s.table("moves"))
                    if (str(m.get("finterid")).equals(str(d.get("finterid"))) && str(m.get("fentryid")).equals(str(e.get("fentryid")))) done += dbl(m.get("FQty"));
                put(r, n(done), "fysjqty");
                put(r, d.get("fdate"), "fdate", "FTime");
                put(r, r.get("fmodel"), "FModel");
                put(r, e.get("fentryid"), "fentryid");
                out.add(r);
            }
            return out;
        }).sum("totalCount", "fqty").sum("totalQty", "fysjqty").dates("fdate", "FTime");
    }

    /** Bin moves (shelf details), with the material's names. */
    static View moves() {
        return new View((q, s) -> s.table("moves").stream().map(m -> {
            Map<String, Object> r = ci(m);
            s.material(r, row("fitemid", m.get("FItemID"), "fdcstockid", m.get("fstockid")));
            Map<String, Object> d = s.docById(m.get("finterid"));
            put(r, d == null ? "" : d.get("fbillno"), "fbillno");
            put(r, m.get("finterid"), "FInterID");
            put(r, r.get("fmodel"), "FModel");
            return r;
        }).collect(Collectors.toList())).dates("FDate");
    }

    static Map<String, Object> changeShelf(Req q, Store s) {
        Map<String, Object> m = s.doc("moves", q.i("fid", -1));
        Map<String, Object> bin = s.find("bins", q.s("huojia"));
        if (m == null || bin == null) return fail(201, "货位或记录不存在");
        double qty = q.has("fqty") ? q.d("fqty") : dbl(m.get("FQty"));
        m.put("FQty", dbl(m.get("FQty")) - qty);
        s.table("moves").add(row("FID", s.nextId("moves"), "fspid", bin.get("FID"), "FNumber", bin.get("FNumber"), "fstockid", bin.get("FStockID"),
                "FItemID", m.get("FItemID"), "FQty", qty, "finterid", m.get("finterid"), "fentryid", m.get("fentryid"), "FDate", today(), "FUserZ", who(q), "FFlag", 1));
        return done("移位成功");
    }

    /** Material rows of a document (or one material) as the shelf counting screens read them. */
    static Map<String, Object> orderMaterials(Req q, Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> d = s.docById(q.any("finterid", "FInterID"));
        if (d != null) for (Map<String, Object> e : list(d.get("entry"))) out.add(pd(s.line(d, e)));
        else if (!q.any("finterid", "fitemid", "fnumber").isEmpty()) {
            Map<String, Object> m = s.find("materials", q.any("fitemid", "fnumber"));
            if (m == null) return fail(521, "指定位置没有该物料");
            out.add(pd(s.goods(m)));
        }
        return ok(out);
    }

    static Map<String, Object> pd(Map<String, Object> r) {
        put(r, r.get("fitemidname"), "FName");
        put(r, r.get("fitemidnumber"), "FNumber", "FShortNumber");
        put(r, r.get("fitemidhelpcode"), "FHelpCode");
        put(r, r.get("fmodel"), "FModel");
        put(r, r.get("funitidname"), "FUnitIDName");
        put(r, r.get("fdcstockidname"), "FdefaultlocName");
        r.put("isSuccess", 1);
        return r;
    }

    /** goodsshelves/ScanShangJia: a scanned material put on a shelf (FLag) in a counting session. */
    static Map<String, Object> shelfScan(Req q, Store s) {
        Map<String, Object> m = s.find("materials", q.s("fitemidnumber"));
        if (m == null) for (Map<String, Object> r : s.table("materials")) if (q.s("fitemidnumber").equalsIgnoreCase(str(r.get("FHelpCode")))) m = r;
        if (m == null) return fail(201, "物料不存在: " + q.s("fitemidnumber"));
        Map<String, Object> r = row("fid", s.nextId("shelfscans"), "FLag", q.s("FLag"), "fitemid", m.get("FItemID"), "FBillNo", q.s("FBillNo"),
                "Fname", who(q), "ftime", now(), "fauxqtysm", 1, "isSuccess", 1);
        s.table("shelfscans").add(r);
        return shelfList(q, s);
    }

    static Map<String, Object> shelfList(Req q, Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s.table("shelfscans")) {
            if (q.has("FLag") && !str(r.get("FLag")).equals(q.s("FLag"))) continue;
            Map<String, Object> c = ci(r);
            s.material(c, row("fitemid", r.get("fitemid")));
            put(c, c.get("fmodel"), "FModel");
            put(c, r.get("fauxqtysm"), "fauxqtytj", "fauxqtydd");
            c.put("ftime", date(str(r.get("ftime"))));
            out.add(c);
        }
        Map<String, Object> env = ok(out);
        env.put("isWuLiao", 0);
        return env;
    }

    // ---- lots / serial numbers of document lines (WuLiaoScanEdit, re-check, allot)

    static Map<String, Object> addLot(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) d = s.docByNo(q.s("FBillNo"));
        if (d == null) return fail(201, "单据不存在");
        for (Map<String, Object> l : s.table("lots"))
            if (str(l.get("fnumber")).equals(q.s("fnumber")) && num(l.get("finterid")) == num(d.get("finterid"))) return fail(201, "重复扫描: " + q.s("fnumber"));
        Map<String, Object> e = list(d.get("entry")).isEmpty() ? row() : list(d.get("entry")).get(0);
        for (Map<String, Object> x : list(d.get("entry"))) if (str(x.get("fentryid")).equals(q.s("fentryid"))) e = x;
        Map<String, Object> l = row("fid", s.nextId("lots"), "finterid", d.get("finterid"), "fentryid", e.get("fentryid"), "fitemid", e.get("fitemid"),
                "fnumber", q.s("fnumber"), "fqty", q.has("fqty") ? q.d("fqty") : 1, "FLotNo", q.s("flotno"), "FTranType", d.get("ftrantype"),
                "FTxt4", q.s("machine"), "Fname", who(q), "FTime", now(), "fchecked", 0);
        s.table("lots").add(l);
        double total = 0;
        for (Map<String, Object> x : s.table("lots")) if (num(x.get("finterid")) == num(d.get("finterid"))) total += dbl(x.get("fqty"));
        Map<String, Object> m = done("扫描成功");
        m.put("fqty", n(total));
        return m;
    }

    static View lots() {
        return new View((q, s) -> s.table("lots").stream().map(l -> {
            Map<String, Object> r = ci(l);
            Map<String, Object> d = s.docById(l.get("finterid"));
            if (d != null) r.putAll(s.head(d));
            s.material(r, row("fitemid", l.get("fitemid")));
            put(r, l.get("Fname"), "FUserName");
            put(r, r.get("fitemidname"), "FName");   // rows ignore case: the user's Fname would stand for the material's
            put(r, l.get("fid"), "fid");
            put(r, l.get("fqty"), "fqty", "FQtyX");
            put(r, l.get("fnumber"), "fnumber", "fxlh", "FTxt2");
            put(r, l.get("FLotNo"), "FCodeYC");
            put(r, l.get("fentryid"), "fentryid");
            put(r, r.get("fmodel"), "FModel");
            put(r, l.get("FTime"), "FTime");
            put(r, l.get("fchecked"), "isSelected");
            return r;
        }).collect(Collectors.toList())).dates("FTime", "fdate").sum("totalCount", "fqty").sum("totalQty", "fqty").sum("count", "fqty");
    }

    /** Changes (action "update") or deletes a lot row. */
    static Map<String, Object> changeLot(Req q, Store s) {
        Map<String, Object> l = s.doc("lots", q.i("fid", -1));
        if (l == null) return fail(201, "记录不存在");
        if (q.s("action").equalsIgnoreCase("delete") || q.s("action").equals("2") || q.s("actiontype").equalsIgnoreCase("delete") || q.s("actiontype").equals("2")) s.table("lots").remove(l);
        else l.put("fqty", q.d("fqty"));
        return done("修改成功");
    }

    /** Box re-check: 200 the box's serials, 201 a serial marked, 202 box done, 401 no such box, 402 not done / not in box. */
    static Map<String, Object> recheckBox(Req q, Store s) {
        List<Map<String, Object>> box = s.table("lots").stream().filter(l -> str(l.get("FLotNo")).equals(q.s("xianghao"))).collect(Collectors.toList());
        if (box.isEmpty()) return fail(401, "箱号不存在: " + q.s("xianghao"));
        if (q.has("commit")) {
            if (box.stream().anyMatch(l -> num(l.get("fchecked")) == 0)) return fail(402, "还有未复核的序列号");
            Map<String, Object> m = fail(202, "箱号复核完成");
            m.put("totalCount", box.size());
            return m;
        }
        if (q.has("xlh")) {
            for (Map<String, Object> l : box)
                if (str(l.get("fnumber")).equals(q.s("xlh"))) {
                    l.put("fchecked", 1);
                    Map<String, Object> m = fail(201, "成功");
                    m.put("result", List.of(row("fid", l.get("fid"))));
                    return m;
                }
            return fail(402, "序列号不在该箱: " + q.s("xlh"));
        }
        return run(lots(), q, s);
    }

    /** Re-check of a document's material by scanned number: adds the rechecked quantity. */
    static Map<String, Object> recheckItem(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        Map<String, Object> m = s.find("materials", q.s("fnumber"));
        if (d == null || m == null) return fail(201, "单据或物料不存在");
        for (Map<String, Object> e : list(d.get("entry")))
            if (num(e.get("fitemid")) == num(m.get("FItemID"))) {
                double qty = q.has("fqty") ? q.d("fqty") : 1;
                e.put("fqtyx", dbl(e.get("fqtyx")) + qty);
                // the screen reads these as strings and adds fqtyx (this scan's quantity) to the line
                Map<String, Object> r = done("复核成功");
                r.put("fitemid", str(m.get("FItemID")));
                r.put("fnumber", m.get("FNumber"));
                r.put("fqtyx", str(n(qty)));
                return r;
            }
        return fail(201, "单据中没有该物料");
    }

    // ---- stock taking: counted quantities per material and warehouse

    static Map<String, Object> countList(Req q, Store s) {
        switch (q.s("type")) {
            case "update":
                Map<String, Object> c = s.doc("counts", q.i("fid", -1));
                if (c == null) return fail(201, "记录不存在");
                c.put("FQty", q.d("fqty"));
                return fail(202, "修改成功");
            case "delete":
                return s.table("counts").removeIf(r -> str(r.get("FID")).equals(q.s("fid"))) ? fail(203, "删除成功") : fail(201, "记录不存在");
            default:
                return run(counts(), q, s);
        }
    }

    static View counts() {
        return new View((q, s) -> s.table("counts").stream().filter(c -> !q.has("warehouse") || str(c.get("warehouse")).equals(q.s("warehouse"))).map(c -> {
            Map<String, Object> r = ci(c);
            s.material(r, row("fitemid", c.get("FItemID"), "fdcstockid", c.get("warehouse")));
            put(r, c.get("FTime"), "FTime");
            put(r, str(c.get("FTime")).substring(0, 10), "FDate");
            return r;
        }).collect(Collectors.toList())).kw("keyword", "fnumber").dates("FTime");
    }

    static Map<String, Object> countAdd(Req q, Store s) {
        if (q.s("isnumber").equals("2")) {
            // a plain number is the count of the row the screen names (itemfid)
            Map<String, Object> c = s.doc("counts", q.i("itemfid", -1));
            if (c == null) return fail(201, "记录不存在");
            c.put("FQty", dbl(q.s("fnumber")));
            return done("盘点成功");
        }
        Map<String, Object> m = s.find("materials", q.any("wlfitemid", "wlfnumber", "fnumber"));
        if (m == null) return fail(201, "物料不存在: " + q.any("fnumber", "wlfnumber"));
        double qty = 1;
        s.table("counts").add(row("FID", s.nextId("counts"), "FItemID", m.get("FItemID"), "FQty", qty, "warehouse", q.s("warehouse"),
                "FUserName", who(q), "FTime", now(), "FBatchNo", "", "plan", q.s("fid")));
        return done("盘点成功");
    }

    // ---- production: process cards (flows), processes, work records

    static Map<String, Object> flow(Store s, String no) {
        for (Map<String, Object> f : s.table("flows")) if (str(f.get("FBillNo")).equals(no) || str(f.get("FInterID")).equals(no)) return f;
        return null;
    }

    /** A process card with its material, plan and the good / bad quantities reported on it. */
    static Map<String, Object> flowRow(Store s, Map<String, Object> f) {
        Map<String, Object> r = ci(f);
        r.remove("route");
        s.material(r, row("fitemid", f.get("FItemID")));
        double lp = 0, blp = 0;
        for (Map<String, Object> w : s.table("works"))
            if (str(w.get("fbillno")).equals(str(f.get("FBillNo")))) {
                lp += dbl(w.get("FQtyLP"));
                blp += dbl(w.get("FQtyBLP"));
            }
        put(r, n(lp), "Fqtylp", "FQtyTL");
        put(r, n(blp), "Fqtyblp");
        put(r, n(dbl(f.get("FQtyJH")) - lp - blp), "FQtydsc");
        put(r, r.get("fitemidnumber"), "FItemIDNumber", "fnumber", "FCPName");
        put(r, r.get("fitemidname"), "FItemIDName", "fname");
        put(r, r.get("fmodel"), "fmodel");
        put(r, f.get("FQtyJH"), "Fauxqty", "FAuxQtyMust", "FQty");
        put(r, f.get("FBillNo"), "GXFBillNo", "FBillNo");
        put(r, today(), "FDate", "FDateSt", "FDateEd");
        return r;
    }

    static Map<String, Object> orderNo(Req q, Store s) {
        Map<String, Object> f = flow(s, q.s("orderno"));
        return f == null ? fail(201, "流程单不存在: " + q.s("orderno")) : ok(flowRow(s, f));
    }

    static Map<String, Object> sorderMsg(Req q, Store s) {
        Map<String, Object> f = flow(s, q.s("GXFBillNo"));
        if (f == null) {
            Map<String, Object> m = fail(201, "流程单不存在: " + q.s("GXFBillNo"));
            m.put("result", new ArrayList<>());   // the beans read here declare a non-null list
            return m;
        }
        Map<String, Object> r = flowRow(s, f);
        r.put("FDateSt", date(today()));
        r.put("FDateEd", date(today()));
        return ok(List.of(r));
    }

    static View flows() {
        return new View((q, s) -> s.table("flows").stream().map(f -> flowRow(s, f)).collect(Collectors.toList())).kw("keyword", "fbillno");
    }

    /** The processes of a card's route (NumGX), or all processes matching a code (gxFname). */
    static View processes() {
        return new View((q, s) -> {
            Map<String, Object> f = q.has("fbillno") ? flow(s, q.s("fbillno")) : null;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : s.table("processes")) {
                if (f != null && !((List<?>) f.get("route")).contains(p.get("FNumber"))) continue;
                if (q.has("gxcode") && !str(p.get("FNumber")).equalsIgnoreCase(q.s("gxcode")) && !str(p.get("FName")).equals(q.s("gxcode"))) continue;
                Map<String, Object> r = ci(p);
                put(r, p.get("FName"), "GXName");
                put(r, p.get("FNumber"), "GXNumber");
                out.add(r);
            }
            return out;
        });
    }

    /** Work records (start, pause, complete ...) with the card's material; all of them by the call's type (timelist). */
    static View works(Object action) {
        return new View((q, s) -> s.table("works").stream().filter(w -> action == null ? timeType(q, w) : str(w.get("FAction")).equals(str(action))).map(w -> {
            Map<String, Object> r = ci(w);
            String at = str(w.get("FActionTime"));
            put(r, at.length() >= 10 ? at.substring(0, 10) : today(), "FDate");   // the day of the record, for date filters
            Map<String, Object> f = flow(s, str(w.get("fbillno")));
            if (f != null) flowRow(s, f).forEach(r::putIfAbsent);
            Map<String, Object> plan = f == null ? null : s.docByNo(str(f.get("SCFBillNo")));
            if (plan != null) put(r, plan.get("finterid"), "FInterID");   // the plan the card belongs to (product-in from a completion)
            String gx = first(w, "fgxcode", "code", "gxcode");
            Map<String, Object> p = s.find("processes", gx);
            put(r, p == null ? "" : p.get("FName"), "FName");
            put(r, w.get("FQtyLP"), "FQtyLP", "lpsl");
            put(r, gx, "FGXCode");
            put(r, w.get("FEmpCode"), "FEmpCode");
            Map<String, Object> e = s.find("employees", w.get("FEmpCode"));
            put(r, e == null ? "" : e.get("FName"), "fempname");
            put(r, w.get("FActionTime"), "FActionTime", "FDateSC", "FDateJS", "FDateJH");
            put(r, w.get("FID"), "FID", "FEntryID");
            return r;
        }).collect(Collectors.toList())).kw("keyword").dates("FActionTime", "FDateSC", "FDateJH", "FDateJS");
    }

    /** goBackCompleteProcessList: a completed line's item is its process (the line detail reads fitemidname / fitemidnumber). */
    static Map<String, Object> stepItem(Map<String, Object> r) {
        put(r, r.get("FName"), "fitemidname");
        put(r, r.get("FGXCode"), "fitemidnumber");
        return r;
    }

    /** timelist's type: 0 all, 1 started (FAction 1), 2 paused (3), 3 completed (2). */
    static boolean timeType(Req q, Map<String, Object> w) {
        int t = q.i("type", 0);
        return t < 1 || t > 3 || num(w.get("FAction")) == new int[]{0, 1, 3, 2}[t];
    }

    /** works/add: a completion report (good lpsl, bad blpsl) on a card's process. */
    static Map<String, Object> complete(Req q, Store s) {
        Map<String, Object> f = flow(s, q.s("fbillno"));
        if (f == null) return fail(201, "流程单不存在: " + q.s("fbillno"));
        s.table("works").add(row("FID", s.nextId("works"), "fbillno", f.get("FBillNo"), "fgxcode", q.any("fnumber", "gxcode"), "FAction", 2,
                "FEmpCode", q.any("userid", "zhiyuanname"), "FUserName", who(q), "FQtyLP", q.d("lpsl"), "FQtyBLP", q.d("blpsl"), "fqtyblpnr", q.s("blpnr"),
                "FActionTime", now(), "fentrytext1", q.s("fentrytext1"), "fphotopath", q.s("fphotopath"), "ycremark", q.s("ycremark"), "hbren", q.s("hbren")));
        return done("报工成功");
    }

    /** rollbackComplete: removes the completions whose FIDs the call lists ("4,9,12"). */
    static Map<String, Object> rollback(Req q, Store s) {
        List<String> ids = Arrays.asList(q.s("FID").split(","));
        return s.table("works").removeIf(w -> num(w.get("FAction")) == 2 && ids.contains(str(w.get("FID")))) ? done("删除成功") : fail(201, "记录不存在");
    }

    static Map<String, Object> works(Req q, Store s) {
        Map<String, Object> env = run(works(2), q, s);
        double lp = s.table("works").stream().filter(w -> num(w.get("FAction")) == 2).mapToDouble(w -> dbl(w.get("FQtyLP"))).sum();
        env.put("resultlps", row("totalFQtyLP", str(n(lp))));
        env.put("resultyy", new ArrayList<>());
        return env;
    }

    /**
     * process/nosucceed: the started (1, 启动) and paused (3, 暂停) steps of open cards; type 1 urgent cards only, 2 the
     * caller's own, 3 those handed to the caller (fjjr); typeid 1 started only, 2 paused only.
     */
    static View unfinished() {
        return new View((q, s) -> unfinished(s, user(q, s), q.s("Fname"), q.i("type", 0), q.i("typeid", 0))).kw("keyword").dates("FActionTime");
    }

    static List<Map<String, Object>> unfinished(Store s, Map<String, Object> u, String me, int type, int state) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : s.table("works")) {
            long a = num(w.get("FAction"));
            Map<String, Object> f = flow(s, str(w.get("fbillno")));
            if (a != 1 && a != 3 || state == 1 && a != 1 || state == 2 && a != 3 || f == null || num(f.get("FFinish")) != 0) continue;
            if (type == 1 && num(f.get("FUrgent")) != 1 || type == 2 && !str(w.get("FUserName")).equalsIgnoreCase(me)
                    || type == 3 && (u == null || !str(w.get("fjjr")).equals(str(u.get("fempname"))))) continue;
            Map<String, Object> r = ci(w);
            flowRow(s, f).forEach(r::putIfAbsent);
            String gx = str(w.get("fgxcode")).isEmpty() ? str(w.get("code")) : str(w.get("fgxcode"));
            Map<String, Object> p = s.find("processes", gx), e = s.find("employees", w.get("FEmpCode"));
            put(r, gx, "FGXCode");
            put(r, p == null ? "" : p.get("FName"), "FName");
            put(r, e == null ? "" : e.get("FName"), "fempname");
            put(r, a == 1 ? "启动" : "暂停", "factionname");
            out.add(r);
        }
        return out;
    }

    /** batchConv: the steps listed in fids are started (type 1), paused (2), completed (3) or their start is cancelled (4). */
    static Map<String, Object> batch(Req q, Store s) {
        List<String> ids = Arrays.asList(q.s("fids").split(","));
        int t = q.i("type", 0), n = 0;
        for (Iterator<Map<String, Object>> it = s.table("works").iterator(); it.hasNext(); ) {
            Map<String, Object> w = it.next();
            if (!ids.contains(str(w.get("FID")))) continue;
            n++;
            if (t == 4) it.remove();
            else {
                w.put("FAction", t == 1 ? 1 : t == 2 ? 3 : 2);
                w.put("FActionTime", now());
            }
        }
        return n == 0 ? fail(201, "记录不存在") : done("转换成功");
    }

    /** machineDebugGXTime: FAction 1 starts debugging a machine on a process, 2 ends its open record (shown as 3, 完工). */
    static Map<String, Object> debug(Req q, Store s) {
        Map<String, Object> open = null;
        for (Map<String, Object> d : s.table("debugs"))
            if (num(d.get("FAction")) == 1 && str(d.get("fjth")).equals(q.s("fjth")) && str(d.get("fgxcode")).equals(q.s("fgxcode"))) open = d;
        if (q.i("FAction", 1) == 2) {
            if (open == null) return fail(201, "没有调试中的记录");
            open.put("FAction", 3);
            open.put("fhour", n(java.time.Duration.between(java.time.LocalDateTime.parse(str(open.get("ftime")).replace(' ', 'T')), java.time.LocalDateTime.now()).getSeconds() / 3600.0));
            open.put("fPhotoPath", q.s("fphotopath"));
            return done("调试完成");
        }
        if (open != null) return fail(201, "该机台正在调试");
        Map<String, Object> u = user(q, s), p = s.find("processes", q.s("fgxcode"));
        s.table("debugs").add(row("FID", s.nextId("debugs"), "fjth", q.s("fjth"), "fgxcode", q.s("fgxcode"), "fgxcodeName", p == null ? "" : p.get("FName"),
                "fpauseyy", q.s("fpauseyy"), "fPhotoPath", q.s("fphotopath"), "FAction", 1, "ftime", now(), "FDate", today(), "fhour", 0,
                "fname", u == null ? "" : u.get("fempname"), "fuserid", u == null ? 0 : u.get("FUserID")));
        return done("调试开始");
    }

    /** machineDebugGXList: debug records by machine, process, person; notcomplete 2 = only the open ones. */
    static View debugs() {
        return new View((q, s) -> s.table("debugs").stream().filter(d -> (!q.s("notcomplete").equals("2") || num(d.get("FAction")) != 3)
                && str(d.get("fjth")).contains(q.s("machine")) && (q.s("gxcode").isEmpty() || str(d.get("fgxcode")).equals(q.s("gxcode")))
                && (q.s("fname").isEmpty() || str(d.get("fname")).equals(q.s("fname")))).collect(Collectors.toList()));
    }

    /** productplanlist: plan heads with the quantity already booked in (fauxcommitqty, fauxfinishqty). */
    static View plans() {
        return new View((q, s) -> s.docsOf(95).stream().map(d -> {
            Map<String, Object> r = s.head(d);
            double booked = 0;
            for (Map<String, Object> e : list(d.get("entry"))) booked += dbl(e.get("fcommitqty"));
            put(r, n(booked), "fauxcommitqty", "fauxfinishqty");
            return r;
        }).collect(Collectors.toList()));
    }

    /** queryBOMList: BOM heads with their number, the material they make (fparentid) and their group's name. */
    static View boms() {
        return new View((q, s) -> s.docsOf(50).stream().map(d -> {
            Map<String, Object> r = s.head(d);
            put(r, d.get("fbillno"), "FBOMNumber");
            put(r, r.get("FAmount"), "fTTCost");   // total cost: the lines' quantity x price
            s.material(r, row("fitemid", d.get("fparentid")));
            Map<String, Object> g = s.find("bomgroups", d.get("fgroupid"));
            put(r, g == null ? "" : g.get("Fname"), "fparentidname");
            return r;
        }).collect(Collectors.toList()));
    }

    /** queryBOMListDetail: the lines of a BOM, each with the number of the BOM that makes its material (fbomnumber). */
    static View bomLines() {
        return new View((q, s) -> detail().src.apply(q, s).stream().peek(r -> {
            for (Map<String, Object> b : s.docsOf(50)) if (num(b.get("fparentid")) == num(r.get("FItemID"))) r.put("fbomnumber", b.get("fbillno"));
        }).collect(Collectors.toList()));
    }

    /** FAppMrpInfoTitle: the check items ("label/key") of a process; FAppMrpInfoSql: their values "key#val@...". */
    static Map<String, Object> checkTitles(Req q, Store s) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : s.table("checkitems")) out.add(c.get("label") + "/" + c.get("key"));
        return ok(out);
    }

    static Map<String, Object> checkValues(Req q, Store s) {
        Map<String, Object> f = flow(s, q.s("fbillno"));
        if (f == null) return fail(201, "流程单不存在: " + q.s("fbillno"));
        StringBuilder v = new StringBuilder();
        for (Map<String, Object> c : s.table("checkitems")) v.append(v.length() == 0 ? "" : "@").append(c.get("key")).append('#').append(c.get("value"));
        Map<String, Object> m = done("成功");
        m.put("value", v.toString());
        return m;
    }

    // ---- documents: print queue, express numbers, notifications

    static Map<String, Object> print(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) return fail(201, "单据不存在");
        int n = (int) num(d.get("fprinted"));
        if (q.s("count").equals("1")) {
            Map<String, Object> m = fail(201, "已打印: " + n + " 次");
            m.put("count", n);
            return m;
        }
        d.put("fprinted", n + 1);
        d.put("fprintusers", q.lines("userlists"));   // the workers the print goes to
        return done("已加入打印队列");
    }

    static Map<String, Object> express(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) return fail(201, "单据不存在");
        if (q.s("count").equals("0")) {
            d.put("fwuliu", q.s("wuliuarray"));
            return done("保存成功");
        }
        Map<String, Object> m = fail(201, "快递单号");
        m.put("Fwuliu", str(d.get("fwuliu")));
        return m;
    }

    static Map<String, Object> editSellOut(Req q, Store s) {
        Map<String, Object> d = s.docById(q.s("finterid"));
        if (d == null) return fail(201, "单据不存在");
        for (Map<String, Object> e : list(d.get("entry")))
            if (!q.has("fentryid") || str(e.get("fentryid")).equals(q.s("fentryid")))
                for (String k : new String[]{"txt01", "txt02", "txt03", "txt04"}) if (q.has(k)) e.put("FEntryText" + k.charAt(4), q.s(k));
        return done("修改成功");
    }

    static Map<String, Object> readNotice(Req q, Store s) {
        for (Map<String, Object> r : s.table("notifications"))
            if (q.s("fidALL").equals("2") || str(r.get("FID")).equals(q.s("fid"))) r.put("FStatus", 1);
        return done("已读");
    }

    // ---- reports computed from the documents

    /** Rows of a report grouped by key fields, summing the given fields (count in FEntryNum2). */
    static View group(View src, String keys, String sums) {
        return new View((q, s) -> {
            Map<String, Map<String, Object>> per = new LinkedHashMap<>();
            for (Map<String, Object> r : src.src.apply(q, s)) {
                if (!src.keep(q, r)) continue;
                StringBuilder k = new StringBuilder();
                for (String f : keys.split(",")) k.append(r.get(f)).append('|');
                Map<String, Object> g = per.computeIfAbsent(k.toString(), x -> {
                    Map<String, Object> c = ci(r);
                    for (String f : sums.split(",")) c.put(f, 0.0);
                    c.put("FEntryNum2", 0);
                    return c;
                });
                for (String f : sums.split(",")) g.put(f, n(dbl(g.get(f)) + dbl(r.get(f))));
                g.put("FEntryNum2", (int) g.get("FEntryNum2") + 1);
            }
            return new ArrayList<>(per.values());
        });
    }

    /** A stock-bill line as a stock movement: in or out quantity and amount. */
    static Map<String, Object> inOut(Map<String, Object> r) {
        int sign = STOCK_SIGN.getOrDefault((int) num(r.get("FTranType")), 0);
        put(r, sign >= 0 ? r.get("FQty") : 0, "finqty");
        put(r, sign >= 0 ? r.get("FAmount") : 0, "finamount");
        put(r, sign < 0 ? r.get("FQty") : 0, "foutqty");
        put(r, sign < 0 ? r.get("FAmount") : 0, "foutamount");
        put(r, r.get("FDate"), "fdate");
        return r;
    }

    static Map<String, Object> machineNo(Map<String, Object> r) {
        put(r, r.get("FName"), "FEntryText1");
        return r;
    }

    /** A sales-out line with its cost (materials' plan price) and margin. */
    static Map<String, Object> margin(Map<String, Object> r) {
        double amount = dbl(r.get("FAmount")), cost = dbl(r.get("FQty")) * dbl(r.get("fplanprice"));
        put(r, n(cost), "famountC");
        put(r, n(amount - cost), "famountg");
        put(r, n(amount == 0 ? 0 : (amount - cost) * 100 / amount), "fmlv");
        put(r, n(amount == 0 ? 0 : cost * 100 / amount), "fclv");
        put(r, r.get("fdcstockidname"), "fstockname");
        return r;
    }

    /** saleCk totals: margin and cost rates in % of the sales amount. */
    static void marginRates(Map<String, Object> env) {
        double price = dbl(env.get("totalPrice"));
        env.put("totalfmlv", n(price == 0 ? 0 : dbl(env.get("totalProfit")) * 100 / price));
        env.put("totalfclv", n(price == 0 ? 0 : dbl(env.get("totalfclv")) * 100 / price));
    }

    /** Receivables (sales-out less receipts) or payables (purchase-in less payments) per partner, from the bills of the period. */
    static View balances(boolean receivable) {
        return new View((q, s) -> {
            Map<Object, Map<String, Object>> per = new LinkedHashMap<>();
            for (Map<String, Object> d : s.docsOf(receivable ? new int[]{21, 201} : new int[]{1, 202})) {
                Map<String, Object> h = s.head(d);
                Object pid = receivable ? h.get("FCustID") : h.get("FSupplyID");
                if (pid == null || !inPeriod(q, h.get("FDate"))) continue;
                Map<String, Object> p = s.find(receivable ? "clients" : "suppliers", pid);
                Map<String, Object> g = per.computeIfAbsent(pid, k -> {
                    Map<String, Object> c = row("FItemID", pid, "ftrannumber", p.get("FNumber"), "ftranname", p.get("FName"), "FShortName", p.get("FShortName"),
                            "FContact", p.get("FContact"), "fsetidname", p.get("fsetidname"), "fcurrencyidname", "人民币", "ftextarap", receivable ? "应收" : "应付",
                            "fempidname", h.get("fempidname"), "fdeptidname", h.get("fdeptidname"), "fbillsumamount", 0.0, "fyjsamount", 0.0, "fpreamount", 0.0);
                    put(c, p.get("FNumber"), "FNumber1", "FTranNumber");
                    put(c, p.get("FName"), "FName1", "FTranName", "fempname", "fsupplyidname");
                    put(c, pid, "fempid", "fsupplyid");
                    return c;
                });
                boolean money = num(d.get("ftrantype")) > 200;
                g.put(money ? "fyjsamount" : "fbillsumamount", n(dbl(g.get(money ? "fyjsamount" : "fbillsumamount")) + dbl(h.get("FAmount"))));
                g.put("fbalamount", n(dbl(g.get("fbillsumamount")) - dbl(g.get("fyjsamount"))));
                put(g, g.get("fbalamount"), "fwjsamount", "FConsignAmount");
                put(g, g.get("fbillsumamount"), "FAuxQty");
            }
            return new ArrayList<>(per.values());
        }).kw("keyword", "fname").sum("fbalamount", "fbalamount").sum("fbillsumamount", "fbillsumamount").sum("fyjsamount", "fyjsamount")
                .sum("fwjsamount", "fwjsamount").sum("fpreamount", "fpreamount").sum("count", "fbalamount");
    }

    /** Money per account: receipts (debit) and payments (credit) of the period, and the balance. */
    static View accounts() {
        return new View((q, s) -> s.table("accounts").stream().map(a -> {
            double in = 0, out = 0;
            for (Map<String, Object> d : s.docsOf(201, 202))
                if (str(d.get("facctid")).equals(str(a.get("FAcctID"))) && inPeriod(q, d.get("fdate"))) {
                    double amount = list(d.get("entry")).stream().mapToDouble(Store::amount).sum();
                    if (num(d.get("ftrantype")) == 201) in += amount;
                    else out += amount;
                }
            Map<String, Object> r = ci(a);
            Map<String, Object> cur = s.find("currencies", a.get("FCurrencyID"));
            put(r, cur == null ? "" : cur.get("FName"), "fname");   // the currency (币别名称)
            put(r, a.get("FAcctIDNumber"), "fnumber");
            put(r, n(in), "fdebitamount");
            put(r, n(out), "fcreditamount");
            put(r, 0, "fbegamount");
            put(r, n(in - out), "fbalamount");
            return r;
        }).collect(Collectors.toList())).kw("keyword", "fname").sum("totalPrice", "fbalamount");
    }

    /** djSelect: purchase-in / sales-out lines a payment application can be made from, paged in result{data}. */
    static Map<String, Object> billsToPay(Req q, Store s) {
        // typeid 1 = purchase-in; invoices (2), AP opening (3) and AP bills (4) are not kept here
        Map<String, Object> env = run(lines(q.i("typeid", 1) == 1 ? new int[]{1} : new int[0]).kw("keyword").map(r -> {
            put(r, r.get("fsupplyidname"), "fcustname");
            put(r, r.get("fsupplyidnumber"), "fcustnumber");
            put(r, r.get("FAmount"), "fbillamount", "FWJSAmount");
            put(r, 0, "FYJSAmount", "FSJSAmount");
            put(r, r.get("FTranType"), "ftrantype");
            put(r, r.get("fsupplyidnumber"), "ftrannumber");
            put(r, r.get("fsupplyidname"), "ftranname");
            return r;
        }).dates("fdate"), q, s);
        Map<String, Object> out = ok(null);
        out.put("result", row("current_page", q.i("page", 1), "last_page", env.get("last_page"), "limit", q.i("limit", 10), "total", env.get("size"), "data", env.get("result")));
        return out;
    }

    /** Lists only unchecked documents (the client sends no status). */
    static Object uncheckedOnly(Req q, Store s) {
        q.put("fstatus", "0");
        return null;
    }

    static Map<String, Object> warnApply(Req q, Store s) {
        Map<String, Object> m = done("成功");
        m.put("warningFQty", s.docsOf(70).stream().filter(d -> num(d.get("fstatus")) == 0).count());
        return m;
    }

    // ---- whbills: scans that answer with the bill number the app goes on with

    /**
     * saoma/getbarcode, saoma/scanInputMingXi: the scan is added to the session like scan(), and
     * "result" is the bill number the screen shows and reloads by (a string, as the app reads it):
     * the source bill, else the number sent, else the session's own number ("SM" + its first row).
     */
    static Routes.Handler scanNo(int def) {
        Routes.Handler scan = scan(def);
        return (q, s) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) scan.handle(q, s);
            if ((int) m.get("code") != 200) return m;
            Map<String, Object> src = source(q, s);
            String no = src != null ? str(src.get("fbillno")) : q.s("sourceid");
            if (no.isEmpty()) {
                no = "SM" + mine(q, s, type(q, def)).get(0).get("FID");
                for (Map<String, Object> r : mine(q, s, type(q, def))) if (str(r.get("FBillNo")).isEmpty()) r.put("FBillNo", no);
            }
            m.put("result", no);
            return m;
        };
    }

    /**
     * app2/productInXLHInsert: the user's product-in (2) serial-number scans become a product-in
     * bill with the call's header (production type, department, note); lines go to the material's
     * default warehouse.
     */
    static Map<String, Object> productInXLH(Req q, Store s) {
        List<Map<String, Object>> rows = mine(q, s, 2);
        if (rows.isEmpty()) return fail(201, "没有扫描数据");
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> r : rows) lines.add(row("fitemid", r.get("FItemID"), "fqty", r.get("fauxqty"), "fstockid", r.get("fstockid"), "fxlh", r.get("fxlh")));
        Map<String, Object> m = saveDoc(q, s, 2, lines);
        if ((int) m.get("code") == 200) s.table("scans").removeAll(rows);
        return m;
    }

    // ---- whwork

    /** outbound/getsource with wlfitemid (the line editor): the session's rows of that material, each with its fid. */
    static Object itemRows(Req q, Store s) {
        if (!q.has("wlfitemid")) return source(21).handle(q, s);
        Map<String, Object> src = source(q, s);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : mine(q, s, type(q, 21))) {
            Map<String, Object> m = s.find("materials", r.get("FItemID"));
            if (m == null || !q.s("wlfitemid").equalsIgnoreCase(str(m.get("FNumber")))) continue;
            Map<String, Object> row = new LinkedHashMap<>(scanRow(s, r, src));   // the screen reads FID besides fid
            row.put("FID", r.get("FID"));
            out.add(row);
        }
        return ok(out);
    }

    /**
     * getExtendSolutionAndAction: "updownaction" takes a scanned material into the screen's list (qty 1),
     * and a scanned bin puts the listed rows (params) up (FLag 1) or takes them down (FLag 2), answering
     * 521 so the screen clears its list; "pandian" lists what a bin holds (or the material scanned).
     */
    static Map<String, Object> shelfAction(Req q, Store s) {
        boolean move = q.s("type").equals("updownaction");
        if (!move && !q.s("type").equals("pandian")) return orderMaterials(q, s);
        Map<String, Object> bin = s.find("bins", q.s("fnumber"));
        if (bin == null) {
            Map<String, Object> m = s.find("materials", q.s("fnumber"));
            if (m == null) return fail(201, "条码不存在: " + q.s("fnumber"));
            Map<String, Object> r = pd(s.goods(m));
            if (move) r.put("fqty", 1);
            return ok(new ArrayList<>(List.of(r)));
        }
        if (!move) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object r : (List<?>) run(binStock(), new Req(q.path), s).get("result")) {
                @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) r;
                if (str(c.get("FNumber")).equals(str(bin.get("FNumber")))) out.add(pd(c));
            }
            return ok(out);
        }
        List<Map<String, Object>> rows = q.lines("params");
        if (rows.isEmpty()) return fail(201, "请先扫描物料");
        int sign = q.i("FLag", 1) == 2 ? -1 : 1;
        for (Map<String, Object> r : rows)
            if (sign < 0 && binQty(s, bin.get("FID"), r.get("fitemid")) - dbl(r.get("fqty")) < -1e-9) return fail(201, "货位库存不足");
        for (Map<String, Object> r : rows)
            s.table("moves").add(row("FID", s.nextId("moves"), "fspid", bin.get("FID"), "FNumber", bin.get("FNumber"), "fstockid", bin.get("FStockID"),
                    "FItemID", r.get("fitemid"), "FQty", sign * dbl(r.get("fqty")), "finterid", r.get("FInterID"), "fentryid", r.get("FEntryID"),
                    "FTranType", r.get("FTranType"), "FDate", today(), "FUserZ", who(q), "FFlag", sign > 0 ? 1 : 2));
        return fail(521, sign > 0 ? "上架成功" : "下架成功");
    }

    /**
     * wuliaoAllotCommit: with a staff member (seller) the scanned serial is allotted to the plan bill
     * (fbillno) as a label row of its first line; without one the labels of the serial or batch scanned
     * (xuliehao) are listed with their bills.
     */
    static Map<String, Object> allot(Req q, Store s) {
        String code = q.s("xuliehao");
        if (!q.has("seller")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object o : (List<?>) run(lots().dates("FDate"), new Req(q.path), s).get("result")) {
                @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o;
                if (code.equals(str(r.get("fnumber"))) || code.equals(str(r.get("FLotNo")))) out.add(r);
            }
            Map<String, Object> env = ok(out);
            env.put("message", out.isEmpty() ? "未找到源单" : "查询成功");
            return env;
        }
        Map<String, Object> d = s.docByNo(q.s("fbillno"));
        if (d == null) return fail(201, "单据不存在");
        for (Map<String, Object> l : s.table("lots"))
            if (str(l.get("fnumber")).equals(code) && num(l.get("finterid")) == num(d.get("finterid"))) return fail(201, "重复扫描: " + code);
        Map<String, Object> e = list(d.get("entry")).isEmpty() ? row() : list(d.get("entry")).get(0);
        s.table("lots").add(row("fid", s.nextId("lots"), "finterid", d.get("finterid"), "fentryid", e.get("fentryid"), "fitemid", e.get("fitemid"),
                "fnumber", code, "fqty", 1, "FLotNo", "", "FTranType", d.get("ftrantype"), "FTxt4", q.s("machine"), "FEmpID", q.s("seller"),
                "Fname", who(q), "FTime", now(), "fchecked", 0));
        return done("调拨成功");
    }

    /**
     * insertSellOutOrder from the serial supplement of a bill (it names the bill's line: frob, finterid,
     * fentryid): a scanned serial joins the session for that line, "save" makes the session's serials
     * labels of the bill. Other callers scan as before.
     */
    static Object supplySerial(Req q, Store s) {
        if (!q.has("frob") && !q.s("action").equals("save")) return scan(21).handle(q, s);
        int type = type(q, 21);
        if (q.s("action").equals("save")) {
            List<Map<String, Object>> rows = mine(q, s, type).stream().filter(r -> str(r.get("finterid")).equals(q.s("finterid")))
                    .collect(Collectors.toList());
            if (rows.isEmpty()) return fail(201, "没有扫描数据");
            for (Map<String, Object> r : rows)
                s.table("lots").add(row("fid", s.nextId("lots"), "finterid", r.get("finterid"), "fentryid", r.get("fentryid"), "fitemid", r.get("FItemID"),
                        "fnumber", r.get("fxlh"), "fqty", 1, "FLotNo", "", "FTranType", type, "Fname", who(q), "FTime", now(), "fchecked", 0));
            s.table("scans").removeAll(rows);
            return done("保存成功");
        }
        String code = q.s("fnumber");
        if (code.isEmpty()) return fail(201, "请扫描序列号");
        if (q.s("fitemid").isEmpty() || q.s("fitemid").equals("null")) return fail(201, "请选择物料");
        for (Map<String, Object> r : s.table("scans")) if (code.equals(str(r.get("fxlh")))) return fail(201, "重复扫描: " + code);
        s.table("scans").add(row("FID", s.nextId("scans"), "ftrantype", type, "Fname", who(q), "FItemID", (int) num(q.s("fitemid")), "fauxqty", 1.0,
                "FBillNo", q.s("FBillNo"), "fxlh", code, "FTime", now(), "finterid", (int) num(q.s("finterid")), "fentryid", (int) num(q.s("fentryid"))));
        return done("扫描成功");
    }

    /** queryXLHInputList: the session's serials (of one material when fitemid is sent); with fid, deletes one row or "all". */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serials(Req q, Store s) {
        int type = type(q, 21);
        if (q.has("fid")) {
            List<Map<String, Object>> gone = mine(q, s, type).stream()
                    .filter(r -> q.s("fid").equals("all") || str(r.get("FID")).equals(q.s("fid"))).collect(Collectors.toList());
            if (gone.isEmpty()) return fail(201, "记录不存在");
            s.table("scans").removeAll(gone);
            return done("删除成功");
        }
        Map<String, Object> env = scans(q, s, 21);
        if (q.has("fitemid")) ((List<Map<String, Object>>) env.get("result")).removeIf(r -> !str(r.get("FItemID")).equals(q.s("fitemid")));
        if (q.has("finterid")) ((List<Map<String, Object>>) env.get("result")).removeIf(r -> !str(r.get("finterid")).equals(q.s("finterid")));
        return env;
    }

    /**
     * queryICStockBillEntryLotNo / queryLotNoXDetailFBillno: the lines of the bill (finterid or fbillno) with
     * the labels scanned for each (fqtyx, xlhfqty); with fentryid the labels of that line.
     */
    static Object billLots(Req q, Store s) {
        if (q.has("fentryid")) return lots().dates("FTime", "fdate").handle(q, s);
        Map<String, Object> d = q.has("finterid") ? s.docById(q.s("finterid")) : s.docByNo(q.s("fbillno"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (d != null) for (Map<String, Object> e : list(d.get("entry"))) {
            Map<String, Object> r = s.line(d, e);
            double qty = 0;
            int rows = 0;
            for (Map<String, Object> l : s.table("lots"))
                if (num(l.get("finterid")) == num(d.get("finterid")) && num(l.get("fentryid")) == num(e.get("fentryid"))) {
                    qty += dbl(l.get("fqty"));
                    rows++;
                }
            put(r, n(qty), "FQtyX");
            put(r, rows, "xlhfqty");
            put(r, r.get("fmodel"), "FModel");
            for (String k : new String[]{"FTime", "fdate"}) if (r.get(k) instanceof String) r.put(k, date((String) r.get(k)));
            out.add(r);
        }
        return ok(out);
    }

    /** saleOutList: the bill's lines as the serial supplement shows them (name, number, serials entered). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> supplyLines(Req q, Store s) {
        Map<String, Object> env = run(detail(), q, s);
        for (Map<String, Object> r : (List<Map<String, Object>>) env.get("result")) {
            long rows = s.table("lots").stream().filter(l -> num(l.get("finterid")) == num(r.get("FInterID")) && num(l.get("fentryid")) == num(r.get("fentryid"))).count();
            put(r, r.get("fitemidname"), "Fname");
            put(r, r.get("fitemidnumber"), "fnumber");
            put(r, rows, "FXLHQty");
        }
        return env;
    }

    // ---- finance

    /**
     * Money bills of a type (receipts, payments, payment applications, expense bills): headers with their
     * account and currency names, kept when the account number (subject) and currency number (currency) match.
     */
    static View money(int type) {
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : s.docsOf(type)) {
                Map<String, Object> r = s.head(d);
                Map<String, Object> a = s.find("accounts", d.get("facctid"));
                Map<String, Object> c = s.find("currencies", a == null ? 1 : a.get("FCurrencyID"));
                if (a != null) put(r, a.get("FAcctIDName"), "facctidname");
                if (a != null) put(r, a.get("FAcctIDNumber"), "facctidnumber");
                if (c != null) put(r, c.get("FName"), "fcurrencyidname");
                if (c != null) put(r, c.get("FNumber"), "fcurrencyidnumber");
                put(r, str(d.get("fsourcebillno")), "FSourceInterIDNumber");   // the related bill (expense bills)
                if (q.has("subject") && !q.s("subject").equals(str(r.get("facctidnumber")))) continue;
                if (q.has("currency") && !q.s("currency").equals(str(r.get("fcurrencyidnumber")))) continue;
                out.add(r);
            }
            return out;
        });
    }

    /** Lines of one money bill with what its detail screen shows: source bill and its type, currency and rate, fee type, settled amount. */
    static View moneyLines() {
        View lines = detail();
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : lines.src.apply(q, s)) {
                Map<String, Object> src = s.docByNo(str(r.get("fsourcebillno")));
                if (str(r.get("fbillnodd")).isEmpty()) put(r, str(r.get("fsourcebillno")), "FBillNoDD", "fBillNodd");   // else the line's own order number
                put(r, src == null ? 0 : src.get("ftrantype"), "FClassID_SRC");
                Map<String, Object> a = s.find("accounts", r.get("facctid"));
                Map<String, Object> c = s.find("currencies", a == null ? 1 : a.get("FCurrencyID"));
                if (c != null) put(r, c.get("FName"), "FBillCurrencyIDName", "FCurrencyIDName", "fbillcurrencyidname");
                put(r, c == null ? 1 : c.get("FExchangeRate"), "FEntryExchangeRate");
                Map<String, Object> fee = s.find("feetypes", first(r, "ffeetypeid", "fytypeid"));
                if (fee != null) put(r, fee.get("Fname"), "FInOutTypeIdName");
                if (fee != null) put(r, fee.get("FInterID"), "FInOutTypeIdNumber");
                put(r, r.get("FAmount"), "FBillSettleAmountFor", "FBillSettleAmount", "FAmountNoTax");
                put(r, 0, "FBillAmountForUn");
                out.add(r);
            }
            return out;
        });
    }
}
