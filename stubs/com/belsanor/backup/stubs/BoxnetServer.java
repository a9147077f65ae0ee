// Stand-in for the Box.net service (REST API 1.0), for runs and tests: a JDK HttpServer on
// 127.0.0.1 (port 0) that serves, over a local folder, the calls of boxnet.api.BoxnetApi and
// boxnet.BoxNetFileSystem: get_ticket, the auth page (asking for <base>/auth/<ticket> authorises
// the ticket, as if the user allowed access there), get_auth_token, get_account_info,
// get_account_tree (one level), create_folder, delete, rename, upload and download. Point the
// system property "boxnet.url" at getUrl().
package com.belsanor.backup.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BoxnetServer {
    private static final String BASE = "/api/1.0/";
    private final HttpServer server;
    private final File root;
    /** Folder and file ids: the index of the path relative to root; 0 is the root folder. */
    private final List<String> paths = new ArrayList<String>();
    /** Tickets handed out, and whether the auth page has authorised them. */
    private final Map<String, Boolean> tickets = new HashMap<String, Boolean>();
    private final Set<String> tokens = new HashSet<String>();

    public BoxnetServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        paths.add("");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The base URL of the API, for the system property "boxnet.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE.substring(0, BASE.length() - 1);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getRawPath().substring(BASE.length()).split("/");
            if (parts[0].equals("rest")) {
                send(exchange, HttpURLConnection.HTTP_OK, "text/xml", rest(query(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8"));
            } else if (parts[0].equals("auth") && parts.length == 2 && tickets.containsKey(parts[1])) {
                tickets.put(parts[1], true);
                send(exchange, HttpURLConnection.HTTP_OK, "text/html", "<html><body>Access allowed</body></html>".getBytes("UTF-8"));
            } else if (parts[0].equals("upload") && parts.length == 3 && tokens.contains(parts[1]) && isDir(file(parts[2]))) {
                send(exchange, HttpURLConnection.HTTP_OK, "text/xml", upload(file(parts[2]), exchange).getBytes("UTF-8"));
            } else if (parts[0].equals("download") && parts.length == 3 && tokens.contains(parts[1])
                    && file(parts[2]) != null && file(parts[2]).isFile()) {
                File file = file(parts[2]);
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
                copy(new FileInputStream(file), exchange.getResponseBody());
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /**
     * Any api_key, or none at all, is accepted here, while Box.net refuses calls that lack a valid
     * key.
     */
    private String rest(Map<String, String> params) {
        String action = String.valueOf(params.get("action"));
        if (action.equals("get_ticket")) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, false);
            return response("get_ticket_ok", "<ticket>" + ticket + "</ticket>");
        }
        if (action.equals("get_auth_token")) {
            if (!Boolean.TRUE.equals(tickets.get(params.get("ticket")))) {
                return response("not_logged_in", "");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            return response("get_auth_token_ok", "<auth_token>" + token + "</auth_token>" + user());
        }
        if (!tokens.contains(params.get("auth_token"))) {
            return response("not_logged_in", "");
        }
        if (action.equals("get_account_info")) {
            return response("get_account_info_ok", user());
        }
        if (action.equals("get_account_tree")) {
            File dir = file(params.get("folder_id"));
            if (!isDir(dir)) {
                return response("e_folder_id", "");
            }
            StringBuilder folders = new StringBuilder();
            StringBuilder files = new StringBuilder();
            String[] names = dir.list();
            java.util.Arrays.sort(names);
            for (String name : names) {
                File f = new File(dir, name);
                if (f.isDirectory()) {
                    folders.append("<folder id=\"").append(id(f)).append("\" name=\"").append(esc(name))
                            .append("\" updated=\"").append(f.lastModified() / 1000).append("\"/>");
                } else {
                    files.append("<file id=\"").append(id(f)).append("\" file_name=\"").append(esc(name))
                            .append("\" size=\"").append(f.length()).append("\" updated=\"").append(f.lastModified() / 1000)
                            .append("\"/>");
                }
            }
            return response("listing_ok", "<tree><folder id=\"" + id(dir) + "\" name=\"" + esc(dir.equals(root) ? "" : dir.getName())
                    + "\" updated=\"" + dir.lastModified() / 1000 + "\"><folders>" + folders + "</folders><files>" + files
                    + "</files></folder></tree>");
        }
        if (action.equals("create_folder")) {
            File parent = file(params.get("parent_id"));
            String name = params.get("name");
            if (!isDir(parent) || !valid(name) || !new File(parent, name).mkdir()) {
                return response("e_no_access", "");
            }
            File folder = new File(parent, name);
            return response("create_ok", "<folder><folder_id>" + id(folder) + "</folder_id><folder_name>" + esc(name)
                    + "</folder_name><parent_folder_id>" + id(parent) + "</parent_folder_id></folder>");
        }
        File target = file(params.get("target_id"));
        boolean folder = "folder".equals(params.get("target"));
        if (target == null || target.equals(root) || target.isDirectory() != folder) {
            return response("e_" + action + "_node", "");
        }
        if (action.equals("delete")) {
            return response(delete(target) ? "s_delete_node" : "e_delete_node", "");
        }
        if (action.equals("rename")) {
            String name = params.get("new_name");
            File renamed = new File(target.getParentFile(), String.valueOf(name));
            return response(valid(name) && !renamed.exists() && target.renameTo(renamed) ? "s_rename_node" : "e_rename_node", "");
        }
        return response("wrong_action", "");
    }

    /** Reads the multipart body and stores its file part in dir. */
    private String upload(File dir, HttpExchange exchange) throws IOException {
        Matcher type = Pattern.compile("boundary=(.+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        copy(exchange.getRequestBody(), buffer);
        byte[] body = buffer.toByteArray();
        int start = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), 0);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, 0, Math.max(start, 0), "UTF-8"));
        if (!type.find() || start < 0 || !name.find() || !valid(name.group(1))) {
            return response("upload_error", "");
        }
        int end = indexOf(body, ("\r\n--" + type.group(1)).getBytes("ISO-8859-1"), start + 4);
        if (end < 0) {
            return response("upload_error", "");
        }
        File file = new File(dir, name.group(1));
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(body, start + 4, end - start - 4);
        } finally {
            out.close();
        }
        return response("upload_ok", "<files><file file_name=\"" + esc(file.getName()) + "\" id=\"" + id(file)
                + "\" folder_id=\"" + id(dir) + "\"/></files>");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String user() {
        return "<user><login>boxnet@localhost</login><email>boxnet@localhost</email><access_id>1</access_id>"
                + "<user_id>1</user_id><space_amount>" + root.getTotalSpace() + "</space_amount><space_used>"
                + (root.getTotalSpace() - root.getUsableSpace()) + "</space_used><max_upload_size>2147483648"
                + "</max_upload_size></user>";
    }

    private static String response(String status, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + status + "</status>" + content + "</response>";
    }

    /**
     * An id here is the index of a path, so a renamed file or folder gets a new id the next time
     * it is listed, and its old id then names nothing; a Box.net item keeps its id through a
     * rename.
     */
    private int id(File file) {
        String path = root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return paths.indexOf(path);
    }

    /** The existing file or folder of an id, or null. */
    private File file(String id) {
        try {
            File file = new File(root, paths.get(Integer.parseInt(id)));
            return file.exists() ? file : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isDir(File file) {
        return file != null && file.isDirectory();
    }

    private static boolean valid(String name) {
        return name != null && name.length() > 0 && !name.contains("/") && !name.equals(".") && !name.equals("..");
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : String.valueOf(raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
