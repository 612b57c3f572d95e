/*
 * Part of the stub server (see StubServer): the content files, generated small on request in the
 * form the apps' own loaders read.
 * - Covers: a PNG of one solid colour per item.
 * - Magazine and PDF book pages: a one-page PDF per page, listed by GetBookPages and handed out
 *   by GetAssetFiles (the app encrypts them itself once saved).
 * - EPUB: a small EPUB inside a password-protected zip holding book.epub; the password travels as
 *   PP/PS, 3DES-CBC encrypted under the key PS with the app code as IV, as AppUtils.decryptWithKey
 *   and TripleDesCipher decode it. A book flagged "fixedLayout" in the catalog is built as a fixed-layout
 *   book: an iBooks display-options file in META-INF, and a viewport meta first in each page's head.
 * - Audio chapters: a short WAV tone, AES/ECB (no padding) encrypted with key k1 XOR key2, as
 *   ObAudioCrypto decodes it; key2 is the app's second audio key, ObAudioChapter.K2 (the system
 *   property stubserver.audioKey2 takes another). Chapter files are served over https, as the
 *   real server's links are.
 */
package stubserver;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import melnevex.lib.v3.audio.ObAudioChapter;

import stubserver.Data.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Data.num;
import static stubserver.Data.str;
import static stubserver.Routes.d;
import static stubserver.Routes.map;
import static stubserver.Routes.ok;
import static stubserver.Routes.title;
import static stubserver.Routes.url;

@SuppressWarnings("unchecked")
final class Content {

    static final int CHAPTER_SECONDS = 60;
    private static final int RATE = 2000;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Download tickets of the EPUB archives handed out, each with its archive password. */
    private static final Map<String, String> TICKETS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The app code that EPUB passwords are encrypted for, as StorageManager.folderName holds it. */
    static volatile String appCode = System.getProperty("stubserver.appcode", "Melnevex");

    private Content() {
    }

    static int sizeOf(Map<String, Object> it) {
        return Math.max(1, num(it, "pages")) * 1200;
    }

    static int audioSize() {
        return 44 + RATE * CHAPTER_SECONDS;
    }

    // ---------- covers ----------

    static Resp image(Req r) throws Exception {
        return Resp.bytes("image/png", png(r.s(0).replaceFirst("\\.png$", "")));
    }

    /** A 60x80 PNG of one colour chosen by the name (written by hand: no AWT needed). */
    static byte[] png(String name) throws Exception {
        int h = name.hashCode();
        byte[] rgb = {(byte) (64 + (h & 0x7f)), (byte) (64 + ((h >> 8) & 0x7f)), (byte) (64 + ((h >> 16) & 0x7f))};
        int w = 60, ht = 80;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < ht; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) raw.write(rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(ht).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------- page lists and asset files ----------

    static List<Map<String, Object>> pageList(Map<String, Object> it) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < Math.max(1, num(it, "pages")); i++) {
            out.add(map("PresentationPageIndex", i, "SourcePageIndex", i, "Width", 595, "Height", 842, "Revision", 1,
                    "PageName", String.valueOf(i + 1), "FileName", i + ".pdf",
                    "presentationPageIndex", i, "sourcePageIndex", i));
        }
        return out;
    }

    static String pageUrl(Map<String, Object> it, int page) {
        return "content/page/" + str(it, "code") + "/" + page + ".pdf";
    }

    /** Free, or owned and not run out (an expired loan or course gets no content). */
    static boolean canRead(User u, Map<String, Object> it) {
        return d().free(it) || (u != null && u.owned.containsKey(str(it, "code")) && !Accounts.expired(it, u));
    }

    /** GetAssetFiles: one FileInfo per asked file id; without the item only its first page (the sample) is handed out. */
    static List<Map<String, Object>> assetFiles(Req r, User u) throws Exception {
        Map<String, Object> it = d().item(str(r.json, "magazineIssueCode"));
        List<Map<String, Object>> out = new ArrayList<>();
        Object reqs = r.json.get("assetRequests");
        for (Object o : reqs instanceof List ? (List<Object>) reqs : Collections.emptyList()) {
            Map<String, Object> a = (Map<String, Object>) o;
            String type = String.valueOf(a.get("Type") != null ? a.get("Type") : a.get("type"));
            Object ids = a.get("FileIds") != null ? a.get("FileIds") : a.get("fileIds");
            Object rid = a.get("RequestId") != null ? a.get("RequestId") : a.get("requestId");
            String idType = String.valueOf(a.get("FileIdType") != null ? a.get("FileIdType") : a.get("fileIdType"));
            if ("PAGEPREVIEW".equalsIgnoreCase(idType)) {
                // Preview pages: each file id is a page index of the issue (ObRequestPreview, PreviewPageLoader);
                // a page image comes back under the same id, and none for a page the issue hasn't.
                if (it == null) throw new Fail(404, "No such item: " + str(r.json, "magazineIssueCode"));
                for (Object id : ids instanceof List ? (List<Object>) ids : Collections.emptyList()) {
                    int i = parsePage(String.valueOf(id));
                    if (i >= Math.max(1, num(it, "pages"))) continue;
                    out.add(map("FileId", String.valueOf(id), "MagazineIssueCode", str(it, "code"), "Width", num(a, "width"),
                            "Height", num(a, "height"), "RequestId", String.valueOf(rid), "SecondURL", "", "PP", "", "PS", "",
                            "PrimaryUrl", url("content/preview/" + str(it, "code") + "/" + i + ".png"),
                            "FileSize", png(str(it, "code") + "#" + i).length));
                }
                continue;
            }
            if (it == null) throw new Fail(404, "No such item: " + str(r.json, "magazineIssueCode"));
            for (Object id : ids instanceof List ? (List<Object>) ids : Collections.emptyList()) {
                Map<String, Object> f = map("FileId", String.valueOf(id), "MagazineIssueCode", str(it, "code"),
                        "Width", num(a, "Width"), "Height", num(a, "Height"), "RequestId", String.valueOf(rid), "SecondURL", "");
                if ("PLIST".equalsIgnoreCase(type)) {
                    // the issue's page list (names and insets) that PListLoader parses
                    f.putAll(map("PrimaryUrl", url("content/plist/" + str(it, "code") + ".xml"), "FileSize", plist(it).length, "PP", "", "PS", ""));
                } else if ("EPUB".equalsIgnoreCase(type)) {
                    if (!canRead(u, it)) throw new Fail(403, "Not purchased");
                    String pw = Long.toHexString(RANDOM.nextLong());
                    byte[] key = new byte[24];
                    RANDOM.nextBytes(key);
                    String ticket = java.util.UUID.randomUUID().toString();
                    TICKETS.put(ticket, pw);
                    String link = "content/epub/" + str(it, "code") + ".zip?ticket=" + ticket;
                    f.putAll(map("PrimaryUrl", url(link), "FileSize", epubZip(it, pw).length,
                            "PS", Base64.getEncoder().encodeToString(key), "PP", tripleDes(pw, key, appCode)));
                } else {
                    int page = parsePage(String.valueOf(id));
                    if (page >= Math.max(1, num(it, "pages")) || (page > 0 && !canRead(u, it))) continue;
                    f.putAll(map("PrimaryUrl", url(pageUrl(it, page)), "FileSize", pdf(it, page).length, "PP", "", "PS", ""));
                }
                out.add(f);
            }
        }
        return out;
    }

    /** The issue's plist: its name, a single cover page, and each page's name and insets. */
    static byte[] plist(Map<String, Object> it) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>Name</key><string>")
                .append(esc(title(it))).append("</string><key>HasSingleCoverPage</key><true/><key>Pages</key><dict>");
        for (int i = 0; i < Math.max(1, num(it, "pages")); i++) {
            sb.append("<key>").append(i).append("</key><dict><key>PageName</key><string>").append(i + 1).append("</string><key>PageInsets</key><dict>");
            for (String side : new String[]{"Left", "Top", "Right", "Bottom"}) sb.append("<key>").append(side).append("</key><integer>0</integer>");
            sb.append("</dict></dict>");
        }
        return sb.append("</dict></dict></plist>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static int parsePage(String id) {
        String digits = id.replaceAll("\\..*$", "").replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The item's download link as GetItemURL gives it. */
    static String itemUrl(Map<String, Object> it) {
        if ("audio".equals(str(it, "type"))) return url("content/audio/" + str(it, "code") + "/1.mp3");
        return url(pageUrl(it, 0));
    }

    /** me-user book and magazine content: page PDF links, the meta XML link, PDF or EPUB downloads. */
    static Resp bookUrls(Req r, Map<String, Object> it) throws Exception {
        User u = Routes.owner(r);
        String p = r.path;
        if (p.contains("download/epub")) {
            if (!canRead(u, it)) throw new Fail(403, "Not purchased");
            return ok(map("url", url("content/epub/" + str(it, "code") + ".epub")));
        }
        if (p.contains("download/pdf")) {
            if (!canRead(u, it)) throw new Fail(403, "Not purchased");
            return ok(map("url", url(pageUrl(it, 0))));
        }
        if (p.endsWith("/pages")) return ok(map("items", pageList(it)));
        if (p.contains("meta/xml")) return ok(map("items", Collections.singletonList(url("content/meta/" + str(it, "code") + ".xml"))));
        String range = r.q("id") == null ? "0" : r.q("id");
        String[] ab = range.split("-");
        int from = Integer.parseInt(ab[0].trim()), to = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : from;
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i <= to && i < Math.max(1, num(it, "pages")); i++) {
            if (i > 0 && !canRead(u, it)) break;
            out.add(map("id", i, "url", url(pageUrl(it, i))));
        }
        return ok(map("items", out));
    }

    // ---------- audio ----------

    static List<Map<String, Object>> chapters(Map<String, Object> it) {
        List<Object> titles = (List<Object>) it.get("chapters");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; titles != null && i < titles.size(); i++) {
            out.add(map("no", i + 1, "No", i + 1, "title", titles.get(i), "name", titles.get(i), "duration", CHAPTER_SECONDS,
                    "fileSize", (audioSize() + 15) / 16 * 16, "format", "wav", "fileUrl", StubServer.secureBase + "content/audio/" + str(it, "code") + "/" + (i + 1) + ".mp3"));
        }
        return out;
    }

    /** Per chapter: the file link and its key k1 (AudioFileInfo). */
    static Map<String, Object> audioFiles(Map<String, Object> it) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : chapters(it)) {
            byte[] k1 = xor(chapterKey(str(it, "code"), num(ch, "no")), key2());
            out.add(map("no", num(ch, "no"), "fileUrl", ch.get("fileUrl"), "k1", Base64.getEncoder().encodeToString(k1), "contentRevision", 1));
        }
        return map("items", out, "files", out);
    }

    /** The second key as the app decodes its Base64 text (characters outside the alphabet are skipped). */
    static byte[] key2() {
        String k = System.getProperty("stubserver.audioKey2", ObAudioChapter.K2).replaceAll("[^A-Za-z0-9+/=]", "");
        while (k.length() % 4 != 0) k = k.substring(0, k.length() - 1);
        return Base64.getDecoder().decode(k);
    }

    /** A fixed AES key per chapter, so a chapter downloaded twice decodes with either k1. */
    static byte[] chapterKey(String code, int no) {
        byte[] key = new byte[16];
        byte[] seed = (code + "#" + no).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < key.length; i++) key[i] = (byte) (seed[i % seed.length] * 31 + i * 7);
        return key;
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) out[i] = (byte) (a[i] ^ (b.length == 0 ? 0 : b[i % b.length]));
        return out;
    }

    /** A tone of CHAPTER_SECONDS (a sample's: one second), its pitch set by the chapter, as 8-bit mono WAV padded to whole AES blocks. */
    static byte[] wav(int no, boolean sample) {
        int n = RATE * (sample ? 1 : CHAPTER_SECONDS);
        int size = 44 + n;
        byte[] b = new byte[(size + 15) / 16 * 16];
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(size - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        double f = 220 * (1 + no * 0.25);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * f * i / RATE));
        return b;
    }

    static byte[] aesEcb(byte[] plain, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return c.doFinal(plain);
    }

    // ---------- PDF and EPUB ----------

    /** A one-page PDF with the item's title and page number. */
    static byte[] pdf(Map<String, Object> it, int page) {
        String text = (title(it) + " - page " + (page + 1)).replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small EPUB 2 book: one chapter per page of the item; fixed-layout where the catalog says so. */
    static byte[] epub(Map<String, Object> it) throws Exception {
        boolean fixed = Boolean.TRUE.equals(it.get("fixedLayout"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            if (fixed) put(zip, "META-INF/com.apple.ibooks.display-options.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><display_options>"
                    + "<platform name=\"*\"><option name=\"fixed-layout\">true</option></platform></display_options>");
            int pages = Math.max(1, num(it, "pages"));
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int i = 1; i <= pages; i++) {
                manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Chapter ").append(i)
                        .append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
                put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                        + (fixed ? "<meta name=\"viewport\" content=\"width=600, height=800\"/>" : "") + "<title>Chapter "
                        + i + "</title></head><body><h1>Chapter " + i + "</h1><p>" + esc(title(it)) + "</p><p>" + esc(str(it, "description")) + "</p></body></html>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(title(it)) + "</dc:title><dc:creator>"
                    + esc(d().name("authors", num(it, "author"))) + "</dc:creator><dc:language>en</dc:language><dc:identifier id=\"id\">" + str(it, "code")
                    + "</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
                    + "<docTitle><text>" + esc(title(it)) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The outer archive EpubLoader unpacks: book.epub inside a zip that the password opens. */
    static byte[] epubZip(Map<String, Object> it, String password) throws Exception {
        File dir = Files.createTempDirectory("stubepub").toFile();
        File zipFile = new File(dir, "book.zip");
        try {
            ZipParameters p = new ZipParameters();
            p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            p.setFileNameInZip("book.epub");
            p.setSourceExternalStream(true);
            p.setEncryptFiles(true);
            p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            p.setPassword(password);
            new ZipFile(zipFile).addStream(new ByteArrayInputStream(epub(it)), p);
            return Files.readAllBytes(zipFile.toPath());
        } finally {
            zipFile.delete();
            dir.delete();
        }
    }

    /** 3DES-CBC, PKCS5 padding, IV from the first 8 bytes of the app code, as TripleDesCipher.decrypt reads it. */
    static String tripleDes(String text, byte[] key, String iv) throws Exception {
        byte[] ivBytes = new byte[8];
        byte[] a = iv.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(a, 0, ivBytes, 0, Math.min(8, a.length));
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(ivBytes));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------- serving ----------

    static Resp serve(Req r) throws Exception {
        String kind = r.s(0);
        String code = r.s(1);
        switch (kind) {
            case "page": {
                Map<String, Object> it = Routes.need(code);
                return Resp.bytes("application/pdf", pdf(it, parsePage(r.s(2))));
            }
            case "epub": {
                Map<String, Object> it = Routes.need(code.replaceFirst("\\.(zip|epub)$", ""));
                if (code.endsWith(".epub")) return Resp.bytes("application/epub+zip", epub(it));
                String pw = r.q("ticket") == null ? null : TICKETS.get(r.q("ticket"));
                if (pw == null) throw new Fail(403, "Missing or unknown download ticket");
                return Resp.bytes("application/zip", epubZip(it, pw));
            }
            case "audio": {
                Map<String, Object> it = Routes.need(code);
                String file = r.s(2);
                if (file.startsWith("sample")) return Resp.bytes("audio/wav", wav(0, true));
                int no = parsePage(file);
                return Resp.bytes("application/octet-stream", aesEcb(wav(no, false), chapterKey(str(it, "code"), no)));
            }
            case "stream":
                return Resp.bytes("audio/wav", wav(parsePage(r.s(2)), false));
            case "preview":
                return Resp.bytes("image/png", png(str(Routes.need(code), "code") + "#" + parsePage(r.s(2))));
            case "plist":
                return Resp.bytes("application/xml", plist(Routes.need(code.replaceFirst("\\.xml$", ""))));
            case "meta": {
                Map<String, Object> it = Routes.need(code.replaceFirst("\\.xml$", ""));
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><book code=\"" + str(it, "code") + "\"><title>" + esc(title(it)) + "</title>");
                for (int i = 0; i < Math.max(1, num(it, "pages")); i++) sb.append("<page index=\"").append(i).append("\"/>");
                return Resp.bytes("application/xml", sb.append("</book>").toString().getBytes(StandardCharsets.UTF_8));
            }
            default:
                return null;
        }
    }
}
