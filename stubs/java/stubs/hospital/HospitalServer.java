/*
 * Stand-in for the hospital's server (HospitalSvc.asmx, ConsentSvc.asmx, fileUploadAll.aspx and the
 * stored consent images), which can't be had here. It speaks SOAP 1.2 over HTTPS on the port the app
 * uses, answers each method by its body element's name from the data in stubs/data/hospital.tsv,
 * and keeps in memory what the app writes, so later reads show it.
 */
package stubs.hospital;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import stubs.TcpServer;

public class HospitalServer {
    public static final int PORT = 8091;
    /** Shown text of each consent state; the app compares it with R.string.temp, auth and confirm. */
    static final Map<String, String> STATE_TEXT = Map.of("TEMP", "임시저장", "UNFINISHED", "임시저장",
            "CERTIFY_CMP", "최종동의", "ELECTR_CMP", "확인");

    final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** Calls received, method name and parameters, newest last (read by the tests). */
    public final List<Map<String, String>> calls = new ArrayList<>();
    private final File imageDir;
    private HttpsServer server;
    private int nextRid = 10000;

    public HospitalServer(File dataFile, File imageDir) throws IOException {
        this.imageDir = imageDir;
        tables.putAll(readTables(dataFile));
    }

    /** The data file's tables: each row a map of the header's names to the row's cells. */
    public static Map<String, List<Map<String, String>>> readTables(File dataFile) throws IOException {
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        String table = null;
        String[] header = null;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            if (line.startsWith("[")) {
                table = line.substring(1, line.length() - 1);
                tables.put(table, new ArrayList<>());
                header = null;
            } else if (header == null) {
                header = line.split("\t", -1);
            } else {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
                tables.get(table).add(row);
            }
        }
        return tables;
    }

    /** Listens on 127.0.0.1:port over HTTPS with the key in the given PKCS#12 keystore. */
    public HospitalServer start(int port, File keyStore, char[] password) throws Exception {
        SSLContext ssl = TcpServer.tls(keyStore, password);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.endsWith(".asmx")) {
                reply(exchange, 200, "application/soap+xml; charset=utf-8", soap(body));
            } else if (path.endsWith("fileUploadAll.aspx")) {
                upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                reply(exchange, 200, "text/plain", "OK".getBytes());
            } else {
                File file = new File(imageDir, path.substring(1));
                boolean inside = file.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Reads the body element (method) and its children (parameters), answers as SOAP 1.2. */
    byte[] soap(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        Element method = firstElement(firstElement(envelope));
        Map<String, String> params = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
        }
        String name = method.getLocalName();
        Object result;
        synchronized (this) {
            Map<String, String> call = new HashMap<>(params);
            call.put("method", name);
            calls.add(call);
            result = answer(name, params);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>")
                .append('<').append(name).append("Response xmlns=\"http://tempuri.org/\"><")
                .append(name).append("Result>");
        if (result instanceof String) {
            xml.append("<responseData>").append(escape((String) result)).append("</responseData>");
        } else {
            for (Map<String, String> row : (List<Map<String, String>>) result) {
                xml.append("<row>");
                row.forEach((k, v) -> xml.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
                xml.append("</row>");
            }
        }
        xml.append("</").append(name).append("Result></").append(name).append("Response></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Rows (a list of named fields) or a single value (a String, sent as responseData). */
    Object answer(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "GetSettingData":
                return table("settings");
            case "doLogin":
                return login(p);
            case "GetSupportDeptList":
                return pick(table("supportDepts"), "deptCd", "deptNm");
            case "GetInspectingRoomName":
                return pick(where(table("inspectionRooms"), "deptCd", p.get("deptCd")), "baseCd", "supportDeptCd", "supportDeptNm");
            case "SetSupportUserData":
                update(table("users"), "userId", p.get("userId"), "supportDeptCd", p.get("supportDeptCd"));
                return p.get("userId");
            case "GetDeptList": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> d : table("depts")) {
                    if (empty(p.get("ordType")) || Arrays.asList(d.get("ordType").split("\\|")).contains(p.get("ordType"))) rows.add(d);
                }
                return pick(rows, "deptCd", "deptNm");
            }
            case "GetWardList":
                return pick(table("wards"), "deptCd", "deptNm");
            case "GetDoctorList":
                return pick(where(table("doctors"), "deptCd", p.get("ordDeptCd")), "doctorId", "doctorNm", "drKind");
            case "GetPatientList":
                return pick(patients(p), PATIENT_ROW);
            case "GetPatientExList": {
                List<Map<String, String>> rows = new ArrayList<>();
                String codes = p.getOrDefault("baseCd", "");
                for (Map<String, String> pt : table("patients")) {
                    String base = pt.get("baseCd");
                    if (!base.isEmpty() && (codes.isEmpty() ? roomOf(base, p.get("supportDeptCd")) : codes.contains("'" + base + "'"))) rows.add(pt);
                }
                return pick(rows, PATIENT_ROW);
            }
            case "GetPatientInfo":
                return patientInfo(where(table("patients"), "pid", p.get("pid")));
            case "GetOcrTag":
                return "OCR" + (nextRid++);
            case "UpdateUserSetup":
                update(table("users"), "userId", p.get("userId"), "indexPage", p.get("status"));
                return "1";
            case "SetUserFormSetList": {
                if (where(where(table("formSets"), "userId", p.get("userId")), "formCode", p.get("formCd")).isEmpty()) {
                    table("formSets").add(row("userId", p.get("userId"), "formCode", p.get("formCd")));
                }
                return "1";
            }
            case "DelUserFormSetList":
                return table("formSets").removeIf(s -> s.get("userId").equals(p.get("userId"))
                        && s.get("formCode").equals(p.get("formCd"))) ? "1" : "0";
            case "GetConsentSetList": {
                List<Map<String, String>> rows = new ArrayList<>();
                List<Map<String, String>> sets = table("formSets");
                for (Map<String, String> s : sets) {
                    if (s.get("userId").equals(p.get("userId"))) {
                        rows.add(consentRow(String.valueOf(sets.indexOf(s)), form(s.get("formCode")), "0", "", "", ""));
                    }
                }
                return rows;
            }
            case "GetConsentBySearch": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> f : where(table("forms"), "categoryId", p.get("categoryId"))) {
                    if (f.get("formName").contains(p.getOrDefault("keyWord", ""))) rows.add(consentRow(f.get("formId"), f, "0", "", "", ""));
                }
                return rows;
            }
            case "GetCategoryForDropdown":
                return table("categories");
            case "GetConsentList":
                return consentList(p);
            case "GetConsentImage": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> c : where(table("consents"), "consentMstRid", p.get("consentMstRid"))) {
                    for (String image : c.get("images").split("\\|")) {
                        if (image.isEmpty()) continue;
                        int slash = image.lastIndexOf('/');
                        rows.add(row("imagePath", image.substring(0, Math.max(slash, 0)), "imageFilename", image.substring(slash + 1)));
                    }
                }
                return rows;
            }
            case "saveDelete":
                return table("consents").removeIf(c -> c.get("consentMstRid").equals(p.get("consentMstRid"))
                        && STATE_TEXT.get(c.get("consentState")).equals(STATE_TEXT.get("TEMP"))) ? "1" : "0";
            case "SaveTempData":
            case "SaveCompleteAll":
                return save(p);
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    static final String[] PATIENT_ROW = {"pid", "inDd", "cretNo", "hngNm", "ordDeptCd", "sa", "deptNm", "doctorNm", "roomCd",
            "ordType", "erOrdDeptNm", "erMedispclNm", "erOrdDeptCd", "ordTm", "opRoomNm", "opRsrvNo"};

    private List<Map<String, String>> login(Map<String, String> p) throws Exception {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : where(table("users"), "userId", p.get("userId"))) {
            String expected = "true".equals(p.get("certSucc")) ? u.get("certPassword") : sha256Hex(u.get("userId") + u.get("password"));
            if (expected.equals(p.get("password"))) rows.add(u);
        }
        return pick(rows, "dutPlceCd", "deptHngNm", "jobKindCd", "sortNo", "indexPage", "userId", "userName", "supportDeptCd");
    }

    private List<Map<String, String>> patients(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        String pid = p.getOrDefault("pid", "");
        for (Map<String, String> pt : table("patients")) {
            boolean match;
            if ("Y".equals(p.get("srchYN"))) {
                match = pt.get("pid").equals(pid) || pt.get("hngNm").contains(pid);
            } else {
                // A patient number or name selects on its own; else the ward (of admitted patients),
                // department, doctor and state.
                match = pt.get("ordType").equals(p.get("selectFlag")) && (!pid.isEmpty()
                        ? pt.get("pid").equals(pid) || pt.get("hngNm").contains(pid)
                        : (pt.get("wardCd").isEmpty() || same(pt, "wardCd", p.get("wardCd"))) && same(pt, "ordDeptCd", p.get("ordDeptCd"))
                        && same(pt, "doctorId", p.get("doctorId")) && same(pt, "patientState", p.get("patientState")));
            }
            if (match) rows.add(pt);
        }
        return rows;
    }

    private List<Map<String, String>> patientInfo(List<Map<String, String>> found) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> pt : found) {
            Map<String, String> r = new LinkedHashMap<>();
            for (String f : new String[]{"ordDeptCd", "pid", "cretNo", "sa"}) r.put(f, pt.get(f));
            r.put("patientName", pt.get("hngNm"));
            for (String f : new String[]{"juminNo", "patientAddr", "patientMobileNo", "patientTelNo"}) r.put(f, pt.get(f));
            r.put("ward", pt.get("wardCd"));
            for (String f : new String[]{"roomCd", "inDd", "dSchDd", "ordType", "deptEngNm", "deptNm"}) r.put(f, pt.get(f));
            r.put("opDeptCd", pt.get("opRsrvNo").isEmpty() ? "" : pt.get("ordDeptCd"));
            r.put("opDeptNm", pt.get("opRsrvNo").isEmpty() ? "" : pt.get("deptNm"));
            r.put("opDoctorNm", pt.get("opRsrvNo").isEmpty() ? "" : pt.get("doctorNm"));
            r.put("opDoctorId", pt.get("opRsrvNo").isEmpty() ? "" : pt.get("doctorId"));
            r.put("diagHngNm", pt.get("diagHngNm"));
            r.put("mainDrId", pt.get("doctorId"));
            r.put("mainDrNm", pt.get("doctorNm"));
            for (String f : new String[]{"opCnFmDd", "opNm", "anstDrNm", "anstDeptNm", "opRsrvNo", "patientAlert"}) r.put(f, pt.get(f));
            rows.add(r);
        }
        return rows;
    }

    private List<Map<String, String>> consentList(Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        String states = p.getOrDefault("consentState", "ALL");
        for (Map<String, String> c : table("consents")) {
            String day = c.get("writeDd");
            if ((empty(p.get("pid")) || c.get("pid").equals(p.get("pid")))
                    && (empty(p.get("userId")) || c.get("userId").equals(p.get("userId")))
                    && ("ALL".equals(states) || states.contains("'" + c.get("consentState") + "'"))
                    && (empty(p.get("startDt")) || day.compareTo(p.get("startDt")) >= 0)
                    && (empty(p.get("endDt")) || day.compareTo(p.get("endDt")) <= 0)) {
                Map<String, String> patient = where(table("patients"), "pid", c.get("pid")).get(0);
                rows.add(consentRow(c.get("consentMstRid"), form(c.get("formCode")), c.get("consentMstRid"), c.get("pid"),
                        STATE_TEXT.get(c.get("consentState")), patient.get("hngNm")));
            }
        }
        return rows;
    }

    private String save(Map<String, String> p) {
        String rid = p.getOrDefault("consentMstRid", "-1");
        List<Map<String, String>> existing = where(table("consents"), "consentMstRid", rid);
        Map<String, String> consent;
        if (existing.isEmpty() || rid.equals("-1")) {
            rid = String.valueOf(nextRid++);
            consent = row("consentMstRid", rid, "pid", p.get("pid"), "formCode", p.get("formCd"), "consentState", "",
                    "userId", p.get("userId"), "writeDd", java.time.LocalDate.now().toString().replace("-", ""), "images", "");
            table("consents").add(consent);
        } else {
            consent = existing.get(0);
        }
        consent.put("consentState", p.getOrDefault("consentState", "TEMP"));
        consent.put("dataXml", p.getOrDefault("dataXml", ""));
        consent.put("formXml", p.getOrDefault("formXml", ""));
        consent.put("certResult", p.getOrDefault("certResult", ""));
        Matcher m = Pattern.compile("\"imageFile\\d+\"\\s*:\\s*\"([^\"]+)\"").matcher(p.getOrDefault("imageFileJson", ""));
        List<String> images = new ArrayList<>();
        while (m.find()) images.add(m.group(1).replace("\\/", "/"));
        if (!images.isEmpty()) consent.put("images", String.join("|", images));
        return rid;
    }

    /** Stores the "up_path" part of a multipart upload under imageDir at the path its file name gives. */
    private void upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int headerEnd = text.indexOf("\r\n\r\n", start);
        Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(text.substring(start, headerEnd));
        if (!name.find() || name.group(1).contains("..")) throw new IOException("no file part");
        int end = text.indexOf("\r\n" + boundary, headerEnd + 4);
        File target = new File(imageDir, name.group(1));
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), Arrays.copyOfRange(body, headerEnd + 4, end));
    }

    private Map<String, String> consentRow(String idx, Map<String, String> f, String rid, String pid, String state, String patientName) {
        return row("idx", idx, "formId", f.get("formId"), "formCode", f.get("formCode"), "formName", f.get("formName"),
                "formPrntNm", f.get("formPrntNm"), "printCnt", f.get("printCnt"), "pid", pid, "deptEngName", f.get("deptEngName"),
                "consentMstRid", rid, "ocrTag", f.get("ocrTag"), "consentState", state, "patientName", patientName);
    }

    private Map<String, String> form(String formCode) {
        return where(table("forms"), "formCode", formCode).get(0);
    }

    private boolean roomOf(String baseCd, String supportDeptCd) {
        return !where(where(table("inspectionRooms"), "baseCd", baseCd), "supportDeptCd", supportDeptCd).isEmpty();
    }

    List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    /** Rows whose field equals value; an empty value selects every row. */
    static List<Map<String, String>> where(List<Map<String, String>> rows, String field, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (same(r, field, value)) out.add(r);
        return out;
    }

    private static boolean same(Map<String, String> row, String field, String value) {
        return empty(value) || value.equals(row.get(field));
    }

    private static void update(List<Map<String, String>> rows, String key, String value, String field, String newValue) {
        for (Map<String, String> r : where(rows, key, value)) r.put(field, newValue == null ? "" : newValue);
    }

    private static List<Map<String, String>> pick(List<Map<String, String>> rows, String... fields) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> o = new LinkedHashMap<>();
            for (String f : fields) o.put(f, r.getOrDefault(f, ""));
            out.add(o);
        }
        return out;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** java stubs.hospital.HospitalServer DATA IMAGE_DIR KEYSTORE PASSWORD: runs until killed. */
    public static void main(String[] args) throws Exception {
        new HospitalServer(new File(args[0]), new File(args[1])).start(PORT, new File(args[2]), args[3].toCharArray());
        System.out.println("hospital stand-in listening on https://127.0.0.1:" + PORT);
    }
}
