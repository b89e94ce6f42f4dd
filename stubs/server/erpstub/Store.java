// Stands in for the ERP server's database: account sets, users, company settings, master data,
// documents (bills with their lines) and uploaded files, loaded fresh from seed.json for each
// server start and changed only by the calls the app makes.
//
// For tests (all rows are maps whose keys ignore case):
//   docs(kind)          the live rows of a table ("clients", "materials", "docs", "files", ...) or,
//                       for a number such as "81", the documents of that ftrantype
//   doc(kind, id)       one row of such a list by its id (see ID_KEYS: finterid, FItemID, FID ...), or null
//   docByNo(fbillno)    a document by its bill number, or null
//   file(name)          the bytes of an uploaded file, or null
//   stockQty(item, stk) current stock of a material (id) in a warehouse (id; 0 = all warehouses)
package erpstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Collectors;

public final class Store {

    /** Stock effect of a document type: +1 into the warehouse, -1 out of it, 0 none (41 moves). */
    static final Map<Integer, Integer> STOCK_SIGN = Map.of(1, 1, 2, 1, 10, 1, 21, -1, 24, -1, 29, -1, 41, 0);

    /** Names of the stock bill types, as the lists show the bill type (单据类型; product-in shows its production type). */
    static final Map<Integer, String> TYPE_NAMES = Map.of(1, "采购入库", 10, "其他入库", 21, "销售出库", 24, "生产领料", 29, "其他出库", 41, "仓库调拨");

    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, Object> company = new LinkedHashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Store() {
        JSONObject seed;
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("erpstub/seed.json")) {
            if (in == null) throw new IllegalStateException("erpstub/seed.json is not on the class path");
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : (JSONArray) e.getValue()) rows.add(ci((Map<?, ?>) o));
                tables.put(e.getKey(), rows);
            }
        }
        company.putAll(seed.getJSONObject("company"));
        for (Map.Entry<String, Object> e : seed.getJSONObject("counters").entrySet())
            counters.put(e.getKey(), ((Number) e.getValue()).intValue());
    }

    /** A copy of a map whose keys ignore case; nested maps and lists are copied the same way. */
    static Map<String, Object> ci(Map<?, ?> m) {
        Map<String, Object> out = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<?, ?> e : m.entrySet()) out.put(String.valueOf(e.getKey()).trim(), copy(e.getValue()));
        return out;
    }

    static Object copy(Object v) {
        if (v instanceof Map) return ci((Map<?, ?>) v);
        if (v instanceof List) return ((List<?>) v).stream().map(Store::copy).collect(Collectors.toCollection(ArrayList::new));
        return v;
    }

    // ---- reading, for tests and handlers

    public synchronized List<Map<String, Object>> docs(String kind) {
        if (kind.matches("\\d+")) return docsOf(Integer.parseInt(kind));
        return table(kind);
    }

    public synchronized Map<String, Object> doc(String kind, int id) {
        String table = kind.matches("\\d+") ? "docs" : kind;
        for (Map<String, Object> r : docs(kind)) if (num(r.get(idKey(table))) == id) return r;
        return null;
    }

    public synchronized Map<String, Object> docByNo(String fbillno) {
        for (Map<String, Object> d : table("docs")) if (str(d.get("fbillno")).equals(fbillno)) return d;
        return null;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<Map<String, Object>> docsOf(int... types) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : table("docs"))
            for (int t : types) if (num(d.get("ftrantype")) == t) out.add(d);
        return out;
    }

    Map<String, Object> docById(Object finterid) {
        int id = (int) num(finterid);
        for (Map<String, Object> d : table("docs")) if (num(d.get("finterid")) == id) return d;
        return null;
    }

    /** The id field of a table's rows (FItemID unless listed). */
    static String idKey(String table) {
        return ID_KEYS.getOrDefault(table, "FItemID");
    }

    static final Map<String, String> ID_KEYS = Map.ofEntries(Map.entry("docs", "finterid"), Map.entry("flows", "FInterID"),
            Map.entry("feetypes", "FInterID"), Map.entry("bomgroups", "FInterID"), Map.entry("producttypes", "finterid"),
            Map.entry("currencies", "FCurrencyID"), Map.entry("accounts", "FAcctID"), Map.entry("users", "FUserID"),
            Map.entry("bins", "FID"), Map.entry("machines", "FID"), Map.entry("otherinfo", "FID"), Map.entry("records", "FID"),
            Map.entry("notifications", "FID"), Map.entry("files", "FID"), Map.entry("scans", "FID"), Map.entry("moves", "FID"),
            Map.entry("counts", "FID"), Map.entry("works", "FID"), Map.entry("debugs", "FID"), Map.entry("lots", "fid"),
            Map.entry("shelfscans", "fid"), Map.entry("schemes", "fid"));

    /** A master row matched by id, number or name (the app sends any of the three). */
    Map<String, Object> find(String table, Object key) {
        String k = key instanceof Number || str(key).matches("\\d+\\.0+") ? String.valueOf(num(key)) : str(key);
        if (k.isEmpty()) return null;
        for (Map<String, Object> r : table(table))
            if (k.equals(str(r.get(idKey(table)))) || k.equals(str(r.get("FNumber"))) || k.equals(str(r.get("FName")))) return r;
        return null;
    }

    int nextId(String table) {
        int max = table.equals("docs") ? 10000 : 0;
        for (Map<String, Object> r : table(table)) max = Math.max(max, (int) num(r.get(idKey(table))));
        return max + 1;
    }

    /** Next value of a named counter (bill numbers, master numbers). */
    int next(String counter) {
        return counters.merge(counter, 1, Integer::sum);
    }

    // ---- stock computed from the seed's opening stock and every saved stock bill

    /** Quantity per "item|warehouse|bin". */
    Map<String, Double> stock() {
        Map<String, Double> q = new LinkedHashMap<>();
        for (Map<String, Object> m : table("materials"))
            for (Map<String, Object> s : list(m.get("stock")))
                q.merge(m.get("FItemID") + "|" + num(s.get("fstockid")) + "|" + num(s.get("fspid")), dbl(s.get("fqty")), Double::sum);
        for (Map<String, Object> m : table("moves")) {   // into / out of a bin, within its warehouse
            String item = str(m.get("FItemID")) + "|" + num(m.get("fstockid")) + "|";
            q.merge(item + num(m.get("fspid")), dbl(m.get("FQty")), Double::sum);
            q.merge(item + "0", -dbl(m.get("FQty")), Double::sum);
        }
        for (Map<String, Object> d : table("docs")) {
            Integer sign = STOCK_SIGN.get((int) num(d.get("ftrantype")));
            if (sign == null) continue;
            for (Map<String, Object> e : list(d.get("entry"))) {
                double qty = dbl(e.get("fqty"));
                String item = str(e.get("fitemid")) + "|";
                if (sign == 0) {
                    q.merge(item + num(e.get("fscstockid")) + "|0", -qty, Double::sum);
                    q.merge(item + num(e.get("fdcstockid")) + "|" + num(e.get("fdcspid")), qty, Double::sum);
                } else {
                    q.merge(item + num(e.get("fdcstockid")) + "|" + num(e.get("fdcspid")), sign * qty, Double::sum);
                }
            }
        }
        return q;
    }

    public synchronized double stockQty(int item, int stockId) {
        double t = 0;
        for (Map.Entry<String, Double> e : stock().entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (Integer.parseInt(k[0]) == item && (stockId == 0 || Integer.parseInt(k[1]) == stockId)) t += e.getValue();
        }
        return t;
    }

    // ---- flat rows: a document header (with totals and its first line's material) or one line,
    // under the keys the app's beans read (one spelling per name: the beans match keys ignoring case)

    Map<String, Object> head(Map<String, Object> d) {
        Map<String, Object> r = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, Object> e : d.entrySet()) if (!(e.getValue() instanceof List)) r.put(e.getKey(), e.getValue());
        int type = (int) num(d.get("ftrantype"));
        put(r, d.get("finterid"), "FInterID", "FBillID", "fid");
        put(r, d.get("fbillno"), "FBillNo", "fbillnoe", "fbillnoh");
        r.putIfAbsent("FBillNoGS", d.get("fbillno"));
        put(r, r.get("FBillNoGS"), "FBillNoGSH");
        put(r, type, "FTranType", "FBillTypeID", "FClassTypeID");
        put(r, d.get("fdate"), "FDate", "ftime", "FDateDJ", "fcheckdate", "Fdatejs", "FBillDate");
        put(r, (int) num(d.get("fstatus")), "FStatus");
        put(r, (int) num(d.get("fstatuscs")), "FStatusCS");
        put(r, (int) num(d.get("fclosed")), "FClosed", "FIsClosed");
        put(r, 0, "FCancellation");
        put(r, 1, "FROB");
        put(r, (int) num(d.get("fstatus")), "xsStatus");
        put(r, str(d.get("ftext6")), "FText6");
        put(r, str(d.get("fexplanation")), "FExplanation");
        if (TYPE_NAMES.containsKey(type)) put(r, TYPE_NAMES.get(type), "FBillTypeIDName");
        Map<String, Object> pt = find("producttypes", d.get("fsctype"));
        if (pt != null) {   // product-in and plans: their production type
            put(r, pt.get("FName"), "FBillTypeIDName", "FSCTypeName");
            put(r, pt.get("finterid"), "fsctypeid");
        }
        put(r, "人民币", "fcurrencyidname");
        Map<String, Object> c = find("clients", d.get("fcustid"));
        if (c != null) {
            put(r, c.get("FItemID"), "FCustID", "customerid", "custid");
            put(r, c.get("FName"), "fcustidname", "fcustomeridName", "fcustname", "fcustidename");
            put(r, c.get("FNumber"), "fcustidnumber", "fcustomeridNumber", "fcustnumber");
            put(r, c.get("FShortName"), "fcustidshortname", "fcustomeridshortname", "FShortName");
        }
        Map<String, Object> s = find("suppliers", d.get("fsupplyid"));
        Map<String, Object> partner = s != null ? s : c;   // sales bills keep the client in FSupplyID
        if (partner != null) {
            put(r, partner.get("FItemID"), "FSupplyID", "supplierid");
            put(r, partner.get("FName"), "fsupplyidname", "FSupplierName", "fsupplieridname", "fsuppidename");
            put(r, partner.get("FNumber"), "fsupplyidnumber", "fsupplieridnumber");
            r.putIfAbsent("FShortName", partner.get("FShortName"));
            put(r, partner.get("FName"), "ftranidname");   // sales: the trading partner's name
        }
        Map<String, Object> emp = find("employees", d.get("fempid"));
        if (emp != null) {
            put(r, emp.get("FItemID"), "FEmpID", "femployeeid");
            put(r, emp.get("FName"), "fempidname", "fempname", "femployeeidname", "fempidename");
            put(r, emp.get("FNumber"), "fempidnumber");
        }
        Map<String, Object> dep = find("departments", d.get("fdeptid"));
        if (dep != null) {
            put(r, dep.get("FItemID"), "fdeptid", "fdepartmentid");
            put(r, dep.get("FName"), "fdeptidname", "fdepartmentidname", "fdepname", "fdeptname", "fdeptidename", "fdepartmentidfname");
            put(r, dep.get("FNumber"), "fdeptidnumber");
        }
        Map<String, Object> user = find("users", d.get("fbillerid"));
        if (user != null) put(r, user.get("FName"), "fbilleridname");
        Map<String, Object> checker = find("users", d.get("fcheckerid"));
        r.put("fcheckeridname", checker == null ? "" : checker.get("FName"));
        Map<String, Object> settle = find("settles", d.get("fsettleid"));
        if (settle != null) put(r, settle.get("FName"), "fsettleidname", "fsalestylename");
        List<Map<String, Object>> lines = list(d.get("entry"));
        double qty = 0, amount = 0, all = 0;
        for (Map<String, Object> e : lines) {
            qty += dbl(e.get("fqty"));
            amount += amount(e);
            all += amount(e) * (1 + dbl(d.get("fcess")) / 100);
        }
        put(r, n(qty), "FAuxQty", "fqty", "Ordfqty", "ictFqty", "fauxqtymust");
        put(r, n(amount), "FAmount", "FBillSumAmount", "FAmountFor", "FConsignAmount", "fbillamount");
        put(r, n(all), "FAllAmount");
        put(r, n(amount - dbl(d.get("fpaid"))), "fwjsamounth", "fwjsamount");
        put(r, n(dbl(d.get("fpaid"))), "fyjsamount", "fyjsamounth");
        put(r, str(d.get("fdate")).length() >= 7 ? str(d.get("fdate")).substring(0, 7) : "", "FYearMonth");
        put(r, str(d.get("fdate")).length() >= 7 ? (int) num(str(d.get("fdate")).substring(5, 7)) : 0, "FMonth");
        if (!lines.isEmpty()) material(r, lines.get(0));
        r.put("temp", new ArrayList<>());
        return r;
    }

    /** One line of a document: its header fields with the line's own values over them. */
    Map<String, Object> line(Map<String, Object> d, Map<String, Object> e) {
        Map<String, Object> r = head(d);
        r.putAll(e);
        put(r, e.get("fentryid"), "FEntryID", "FIndex");
        double qty = dbl(e.get("fqty")), price = dbl(e.get("fprice"));
        put(r, n(qty), "FQty", "FAuxQty", "fqtymust", "FAuxQtyMust", "Ordfqty", "fbosqty");
        put(r, n(price), "FPrice", "FAuxPrice", "FConsignPrice", "FOrderPrice");
        put(r, n(price * (1 + dbl(d.get("fcess")) / 100)), "FAuxTaxPrice");
        put(r, n(amount(e)), "FAmount", "FConsignAmount", "FBillAmountFor", "FBillAmount", "famountnotax");
        put(r, n(amount(e) * (1 + dbl(d.get("fcess")) / 100)), "FAllAmount");
        put(r, n(amount(e) * dbl(d.get("fcess")) / 100), "FTaxAmount");
        put(r, n(dbl(d.get("fcess"))), "FCESS", "FTaxRate", "ftaxrateh");
        double commit = dbl(e.get("fcommitqty"));
        put(r, n(commit), "FCommitQty", "FAuxCommitQty");
        put(r, n(qty - commit), "FUnCommitQty", "fcommitqtyun", "fauxcommitqtyun", "commitFqty");
        put(r, n(commit * price), "FCommitAmount");
        put(r, n((qty - commit) * price), "FUnCommitAmount", "FAllAmountUn");
        put(r, str(e.get("fnote")), "FNote", "FBillNote");
        material(r, e);
        return r;
    }

    /** Adds the material and warehouse names of a line to a row. */
    void material(Map<String, Object> r, Map<String, Object> e) {
        Map<String, Object> m = find("materials", e.get("fitemid"));
        if (m != null) {
            put(r, m.get("FItemID"), "FItemID", "wlfitemid");
            put(r, m.get("FNumber"), "fitemidnumber", "fitemidfnumber", "fnumber_wl", "wlfnumber");
            put(r, m.get("FName"), "fitemidname", "fitemidfname", "wlfname");
            put(r, m.get("FModel"), "fmodel", "FItemIDmodel");
            put(r, m.get("FHelpCode"), "fitemidhelpcode", "fhelpcode");
            put(r, m.get("FNote"), "fitemidnote");
            put(r, m.get("funitidname"), "funitidname");
            put(r, m.get("FVersion"), "fversion");
            put(r, m.get("fplanprice"), "fplanprice");
        }
        Map<String, Object> st = find("stocks", e.get("fdcstockid"));
        if (st != null) {
            put(r, st.get("FItemID"), "FDCStockID", "fstockid");
            put(r, st.get("FName"), "fdcstockidname", "fstockidname", "fdefaultlocname");
            put(r, st.get("FNumber"), "fdcstockidnumber", "fstockidnumber");
        }
        Map<String, Object> sc = find("stocks", e.get("fscstockid"));
        if (sc != null) {
            put(r, sc.get("FItemID"), "FSCStockID");
            put(r, sc.get("FName"), "fscstockidname");
            put(r, sc.get("FNumber"), "fscstockidnumber");
        }
    }

    /** A material row for the pickers: its own fields plus default warehouse name and stock. */
    Map<String, Object> goods(Map<String, Object> m) {
        Map<String, Object> r = ci(m);
        r.remove("stock");
        Map<String, Object> st = find("stocks", m.get("Fdefaultloc"));
        r.put("fdefaultlocname", st == null ? "" : st.get("FName"));
        double q = 0;
        for (Map.Entry<String, Double> e : stock().entrySet()) if (e.getKey().startsWith(m.get("FItemID") + "|")) q += e.getValue();
        put(r, n(q), "stkQty", "fqty", "fstkqty", "FQtyKY");
        put(r, m.get("FItemID"), "fitemid");
        put(r, m.get("FNumber"), "fnumber_wl", "fitemidnumber");
        put(r, m.get("FName"), "fitemidname");
        return r;
    }

    static double amount(Map<String, Object> e) {
        if (e.get("famount") != null && !str(e.get("famount")).isEmpty()) return dbl(e.get("famount"));
        return dbl(e.get("fqty")) * dbl(e.get("fprice"));
    }

    // ---- small value helpers shared by the handlers

    static void put(Map<String, Object> r, Object v, String... keys) {
        for (String k : keys) {
            r.remove(k);
            r.put(k, v);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object v) {
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    static String str(Object v) {
        return v == null ? "" : String.valueOf(v).trim();
    }

    static double dbl(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(str(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(Object v) {
        return Math.round(dbl(v));
    }

    /** A number as the server writes it: whole numbers without a fraction, others to 4 places. */
    static Object n(double d) {
        double r = Math.round(d * 10000) / 10000.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
