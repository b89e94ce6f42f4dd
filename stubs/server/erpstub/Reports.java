// Stands in for the ERP server's report grouping and sorting: the report screens send "groupby"
// (a code per screen: material number, warehouse, client ...), "sort"/"sortup" (1 descending,
// 2 ascending) and, on a second level, "secondkeyword" (the group drilled into). Rows that pass
// the report's own filters are grouped by the code's field with their figures summed, then sorted.
package erpstub;

import java.util.*;
import java.util.function.Consumer;

import static erpstub.Kinds.*;
import static erpstub.Store.*;

final class Reports {

    /**
     * The rows of [src] (after its filters) grouped by the field of the groupby code ("code=field"
     * pairs), the [sums] fields added up per group, [each] run on every group, sorted by the field
     * of the sort code ("code=field" pairs). A View of its own: chain order(), sum() ... on it.
     */
    static View grouped(View src, String codes, String sums, String sorts, Consumer<Map<String, Object>> each) {
        Map<String, String> by = pairs(codes), order = pairs(sorts);
        return new View((q, s) -> {
            String second = q.s("secondkeyword").toLowerCase();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : src.src.apply(q, s)) {
                if (!src.keep(q, r)) continue;
                if (!second.isEmpty() && r.values().stream().noneMatch(v -> v instanceof String && ((String) v).toLowerCase().equals(second)))
                    continue;
                rows.add(r);
            }
            String key = by.get(q.s("groupby"));
            if (key != null) {
                Map<String, Map<String, Object>> per = new LinkedHashMap<>();
                for (Map<String, Object> r : rows) {
                    Map<String, Object> g = per.get(str(r.get(key)));
                    if (g == null) per.put(str(r.get(key)), ci(r));
                    else for (String f : sums.split(",")) if (r.containsKey(f)) g.put(f, n(dbl(g.get(f)) + dbl(r.get(f))));
                }
                rows = new ArrayList<>(per.values());
                rows.forEach(each);
            }
            String field = order.get(q.s("sort"));
            if (field != null) {
                Comparator<Map<String, Object>> c = Comparator.comparingDouble(r -> dbl(r.get(field)));
                rows.sort(q.s("sortup").equals("2") ? c : c.reversed());
            }
            return rows;
        }).kw("-");
    }

    static Map<String, String> pairs(String s) {
        Map<String, String> m = new HashMap<>();
        for (String p : s.split(",")) if (p.contains("=")) m.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        return m;
    }

    /** A sales-out line with its cost and margin (Ops.margin); the profit report shows the cost as FAmount. */
    static Map<String, Object> margin(Map<String, Object> r) {
        Ops.margin(r);
        put(r, r.get("famountC"), "FAmount");
        return r;
    }

    /** An order line with its open (not yet delivered) amount also under FAmountUnCommit, where the order summaries read it. */
    static Map<String, Object> open(Map<String, Object> r) {
        put(r, r.get("FUnCommitAmount"), "FAmountUnCommit");
        put(r, r.get("fsupplyidname"), "ftranidname");   // the partner: client of a sales order
        return r;
    }

    /** A sales-out line with its margin also under FEntryNum2, where the sales-out summary reads the profit. */
    static Map<String, Object> profit(Map<String, Object> r) {
        margin(r);
        put(r, r.get("famountg"), "FEntryNum2");
        return r;
    }

    /** A sales-out bill as the receivables ranking reads it: its open amount as the amount. */
    static Map<String, Object> receivable(Map<String, Object> r) {
        put(r, r.get("fwjsamount"), "FConsignAmount");
        return r;
    }

    /** A group of sales-out lines: its margin and cost rates from the summed figures. */
    static void marginOf(Map<String, Object> g) {
        double amount = dbl(g.get("FConsignAmount"));
        put(g, n(amount == 0 ? 0 : dbl(g.get("famountg")) * 100 / amount), "fmlv");
        put(g, n(amount == 0 ? 0 : dbl(g.get("famountC")) * 100 / amount), "fclv");
    }

    /**
     * Sales-out bills (or purchase-in bills) with what the receipts (payments) made against them
     * (their lines' fsourcebillno) settled: billed, settled and open amounts, the due date (bill date
     * plus the settlement's days), days overdue and the overdue amount. "status" 1 (and "type" 2) keeps
     * the overdue bills with an open amount; "timer" and "gqdata" keep the bills of an age or of days
     * overdue (90: up to three months, else at least that many days).
     */
    static View bills(int type, int payType) {
        return new View((q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : s.docsOf(type)) {
                Map<String, Object> r = s.head(d);
                double billed = dbl(r.get("FAmount")), paid = 0;
                for (Map<String, Object> p : s.docsOf(payType))
                    for (Map<String, Object> e : list(p.get("entry")))
                        if (str(e.get("fsourcebillno")).equals(str(d.get("fbillno")))) paid += Store.amount(e);
                Map<String, Object> partner = s.find(type == 21 ? "clients" : "suppliers", type == 21 ? d.get("fcustid") : d.get("fsupplyid"));
                Map<String, Object> settle = s.find("settles", d.get("fsettleid") != null ? d.get("fsettleid") : partner == null ? null : partner.get("fsetid"));
                if (settle != null) put(r, settle.get("FName"), "fsettleidname");
                int days = settle == null ? 0 : (int) num(settle.get("fdayjs"));
                java.time.LocalDate due = java.time.LocalDate.parse(str(d.get("fdate")).substring(0, 10)).plusDays(days);
                long late = Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(due, java.time.LocalDate.now()));
                long owed = Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(str(d.get("fdate")).substring(0, 10)), java.time.LocalDate.now()));
                put(r, n(billed), "fbillsumamount");
                put(r, n(paid), "fyjsamount");
                put(r, n(billed - paid), "fwjsamount");
                put(r, n(late > 0 ? billed - paid : 0), "tkfamount");
                put(r, due.toString(), "fdatejs");
                put(r, days, "fJSTS");
                put(r, late, "fgqdaycnt", "fgqdaycnt2");
                put(r, owed, "fqkdaycnt");
                put(r, type == 21 ? r.get("fcustidname") : r.get("fsupplyidname"), "ftranname");
                put(r, type == 21 ? r.get("fcustidnumber") : r.get("fsupplyidnumber"), "ftrannumber");
                put(r, r.get("FCESS"), "ftaxrateh");
                put(r, str(d.get("fsourcebillno")), "forderbillno");
                if ((q.s("status").equals("1") || q.s("type").equals("2")) && (late == 0 || billed - paid <= 0)) continue;
                if (q.has("gqdata") && (q.i("gqdata", 0) <= 90 ? late > q.i("gqdata", 0) : late < q.i("gqdata", 0))) continue;
                if (q.has("timer") && (q.i("timer", 0) <= 90 ? owed > q.i("timer", 0) : owed < q.i("timer", 0))) continue;   // 90: within three months, else at least
                out.add(r);
            }
            return out;
        });
    }

    /**
     * A supplier's payables ledger: purchase-in lines (purchase amount) and payment lines (paid
     * amount) by date, with the balance after each.
     */
    static View payables() {
        View src = lines(1, 202);
        return new View((q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : src.src.apply(q, s)) if (src.keep(q, r)) rows.add(r);
            rows.sort(Comparator.comparing(r -> str(r.get("FDate"))));
            double bal = 0;
            for (Map<String, Object> r : rows) {
                boolean pay = num(r.get("FTranType")) == 202;
                double amount = dbl(r.get("FAmount"));
                bal += pay ? -amount : amount;
                put(r, pay ? 0 : r.get("FConsignAmount"), "fconsignamount");
                put(r, pay ? n(amount) : 0, "fpayamount");
                put(r, n(bal), "famountbal");
                put(r, pay ? "付款单" : "采购入库", "fbilltype");
                put(r, str(r.get("fsourcebillno")), "forderbillno");
            }
            return rows;
        }).kw("-");
    }

    /**
     * Stock rows with their age in days (waitTime): since the last receipt (purchase-in, product-in,
     * other-in) of the material into the warehouse, else since the books opened (the earliest bill).
     * "timer" 90 keeps the stock of up to three months, other values the stock at least that old.
     */
    static View ageing() {
        View src = stock().kw("keyword");
        return new View((q, s) -> {
            String opened = s.table("docs").stream().map(d -> str(d.get("fdate"))).min(String::compareTo).orElse(today());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : src.src.apply(q, s)) {
                if (!src.keep(q, r)) continue;
                String last = opened;
                for (Map<String, Object> d : s.docsOf(1, 2, 10))
                    for (Map<String, Object> e : list(d.get("entry")))
                        if (num(e.get("fitemid")) == num(r.get("FItemID")) && num(e.get("fdcstockid")) == num(r.get("FDCStockID"))
                                && str(d.get("fdate")).compareTo(last) > 0) last = str(d.get("fdate"));
                long age = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(last.substring(0, 10)), java.time.LocalDate.now());
                int timer = q.i("timer", -1);
                if (timer >= 0 && (timer <= 90 ? age > timer : age < timer)) continue;
                put(r, age, "waitTime");
                out.add(r);
            }
            return out;
        }).kw("-");
    }
}
