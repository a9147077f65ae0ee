/*
 * Maps the StorageBackend operations onto Box.net REST calls, which address folders and files by
 * id rather than by path. A stack of FolderInfo entries, rooted at id "0", stands for the working
 * directory. To find something by name, the code lists the top folder and compares names, so most
 * operations cost at least one listing request. Writes are staged: openOutput queues an UploadJob
 * against the current folder id, and copyTo posts each queued cache file as a multipart upload
 * once the base copy returns. Reads download the whole file into a cache file first, then hand
 * back a stream that deletes that file on close.
 */
package com.belsanor.backup.boxnet;

import android.text.TextUtils;

import com.belsanor.backup.BackupApplication;
import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.api.BoxnetApi;
import com.belsanor.backup.boxnet.model.FileInfo;
import com.belsanor.backup.boxnet.model.FolderInfo;
import com.belsanor.backup.config.BoxNetConfig;
import com.belsanor.backup.contacts.TaskProgress;
import com.belsanor.backup.error.AuthErrorException;
import com.belsanor.backup.error.ServerException;
import com.belsanor.backup.error.SessionException;
import com.belsanor.backup.util.DataStreams;
import com.belsanor.backup.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Box.net backend over the REST API 1.0 (BoxnetApi), signed in with the config's auth token.
 * Box.net names folders by id, so the backend keeps the folders from the root down to the current
 * one. Like FTP and Dropbox, uploads and downloads go through a cache file.
 */
public class BoxNetFileSystem extends StorageBackend {
    /**
     * Sent with every REST call, and also placed in the upload and download URL paths.
     */
    private final String authToken;
    /**
     * The start folder that ensureLogin enters on every call; an empty value leaves the stack at
     * the root.
     */
    private final String directory;
    /**
     * Index 0 is the root entry added by the constructor. The subList clears and toParentDirectory
     * never remove it, so current() always has an element to return.
     */
    private final ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Filled by openOutput and drained in order by copyTo. Each job keeps the folder id that was
     * current when it was queued, so later directory changes do not redirect it.
     */
    private final ArrayList<UploadJob> uploadJobs = new ArrayList<UploadJob>();

    public BoxNetFileSystem(BoxNetConfig config) {
        super("", config.getLogin(), "");
        authToken = config.getAuthToken();
        directory = config.getDirectory();
        folders.add(new FolderInfo("0", "", 0));
    }

    /** A REST call with the auth token; a refused token throws AuthErrorException, another status SessionException. */
    private Element call(String okStatus, String query) throws IOException {
        // The token is URL-encoded and appended last, so query must already be a complete, encoded
        // query string.
        Element response = BoxnetApi.call(query + "&auth_token=" + BoxnetApi.encode(authToken));
        String status = BoxnetApi.text(response, "status");
        // Checked before the expected status, so a refused token is reported as an auth error
        // rather than as a generic session failure.
        if ("not_logged_in".equals(status)) {
            throw new AuthErrorException();
        }
        if (!okStatus.equals(status)) {
            throw new SessionException();
        }
        return response;
    }

    private FolderInfo current() {
        return folders.get(folders.size() - 1);
    }

    /** The elements tag (folder or file) in the group (folders or files) of the current folder's listing. */
    private ArrayList<Element> list(String group, String tag) throws IOException {
        // %5B%5D is the encoded "[]" of the params array. Every call to list is a fresh request,
        // and nothing is cached between operations.
        Element response = call("listing_ok", "action=get_account_tree&folder_id=" + current().getId()
                + "&params%5B%5D=onelevel&params%5B%5D=nozip");
        ArrayList<Element> elements = new ArrayList<Element>();
        NodeList groups = response.getElementsByTagName(group);
        // Only the first group element is searched. A reply without that group gives an empty
        // list, not an error.
        if (groups.getLength() > 0) {
            NodeList nodes = ((Element) groups.item(0)).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /** The child folder or file with that name in the current folder, or null. */
    private Element child(String group, String tag, String name) throws IOException {
        for (Element element : list(group, tag)) {
            // Folders carry their name in "name" and files in "file_name". The first match wins,
            // so when names are duplicated the earliest listed element is used.
            if (name.equals(element.getAttribute("folder".equals(tag) ? "name" : "file_name"))) {
                return element;
            }
        }
        return null;
    }

    private static FolderInfo folderInfo(Element e) {
        // The listing's updated value is in seconds and is scaled to milliseconds: updated="5"
        // becomes 5000.
        return new FolderInfo(e.getAttribute("id"), e.getAttribute("name"), 1000 * Long.parseLong(e.getAttribute("updated")));
    }

    private static FileInfo fileInfo(Element e) {
        return new FileInfo(e.getAttribute("id"), e.getAttribute("file_name"), Long.parseLong(e.getAttribute("size")),
                1000 * Long.parseLong(e.getAttribute("updated")));
    }

    @Override
    public void connect() throws IOException {
        try {
            // execute gives null whenever the status is not get_account_info_ok, and that is
            // treated here as a bad token.
            if (BoxnetApi.accountRequest(authToken).execute() == null) {
                throw new AuthErrorException();
            }
        } catch (UnknownHostException e) {
            // An unresolvable host is reported as a server problem, carrying only the exception's
            // message.
            throw new ServerException(e.getMessage());
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean ensureLogin() throws IOException {
        // Resets the stack to the root before re-entering the configured directory, so repeated
        // calls end in the same folder.
        folders.subList(1, folders.size()).clear();
        if (!TextUtils.isEmpty(directory)) {
            changeDirectory(directory);
        }
        return true;
    }

    @Override
    public void changeDirectory(String name) throws IOException {
        // ".." is recognised only as the whole argument; a ".." inside a longer path is looked up
        // as an ordinary folder name.
        if (name.equals("..")) {
            toParentDirectory();
            return;
        }
        if (name.startsWith("/")) {
            folders.subList(1, folders.size()).clear();
        }
        // Example: "/a/b" splits into "", "a" and "b". The empty part is skipped, "a" is looked up
        // in the root and pushed, then "b" is looked up inside "a". A relative name descends from
        // the current folder instead. If a part is missing, the exception leaves the parts already
        // entered on the stack.
        for (String part : name.split("/")) {
            if (part.length() > 0) {
                Element folder = child("folders", "folder", part);
                if (folder == null) {
                    throw new IOException(BackupApplication.getResourceString(R.string.error_file_not_found));
                }
                folders.add(folderInfo(folder));
            }
        }
    }

    @Override
    public void changeDirectory(RemoteFile remoteFile) throws IOException {
        // Goes through the path string, so an absolute path resets to the root first.
        changeDirectory(remoteFile.getPath());
    }

    @Override
    public boolean toParentDirectory() {
        // At the root this leaves the stack unchanged and still returns true.
        if (folders.size() > 1) {
            folders.remove(folders.size() - 1);
        }
        return true;
    }

    @Override
    public String getDisplayName() {
        // A stack of root, a, b gives "/a/b"; the root alone gives "/".
        StringBuilder path = new StringBuilder();
        for (FolderInfo folder : folders.subList(1, folders.size())) {
            path.append('/').append(folder.getName());
        }
        return path.length() == 0 ? "/" : path.toString();
    }

    @Override
    public RemoteFile getRootEntry() {
        return new FileEntry(getDisplayName(), current(), false);
    }

    @Override
    public ArrayList listFiles() throws IOException {
        String path = getDisplayName();
        ArrayList entries = new ArrayList();
        // Below the root, the first entry is the parent, flagged true. For "/a/b" it has the path
        // "/a" and the second-to-last stack element.
        if (folders.size() > 1) {
            entries.add(new FileEntry(new File(path).getParent(), folders.get(folders.size() - 2), true));
        }
        // Folders and files come from two separate listing requests of the same folder.
        for (Element folder : list("folders", "folder")) {
            entries.add(new FileEntry(new File(path, folder.getAttribute("name")).getPath(), folderInfo(folder), false));
        }
        for (Element file : list("files", "file")) {
            entries.add(new FileEntry(path, fileInfo(file)));
        }
        return entries;
    }

    @Override
    public void makeDirectory(String name) throws IOException {
        // Any status other than create_ok throws SessionException from call.
        call("create_ok", "action=create_folder&parent_id=" + current().getId() + "&name=" + BoxnetApi.encode(name) + "&share=0");
    }

    @Override
    public boolean exists(String name) throws IOException {
        // Checks folders first. The two checks are separate listing requests, so a folder match
        // saves the second one.
        return child("folders", "folder", name) != null || child("files", "file", name) != null;
    }

    @Override
    public boolean deleteFile(String name) {
        try {
            Element file = child("files", "file", name);
            // A missing file counts as deleted and returns true. A listing or delete that throws
            // IOException makes this return false.
            return file == null || delete("file", file);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean deleteDirectory(String name) throws IOException {
        Element folder = child("folders", "folder", name);
        return folder == null || delete("folder", folder);
    }

    private boolean delete(String target, Element element) throws IOException {
        // Reaching the return means the reply was s_delete_node; any other status has already
        // thrown from call.
        call("s_delete_node", "action=delete&target=" + target + "&target_id=" + element.getAttribute("id"));
        return true;
    }

    @Override
    public boolean rename(String oldName, String newName) throws IOException {
        String target = "folder";
        // A folder with the old name is chosen before a file of the same name.
        Element element = child("folders", target, oldName);
        if (element == null) {
            target = "file";
            element = child("files", target, oldName);
        }
        if (element == null) {
            throw new IOException(BackupApplication.getResourceString(R.string.error_file_not_found));
        }
        call("s_rename_node", "action=rename&target=" + target + "&target_id=" + element.getAttribute("id")
                + "&new_name=" + BoxnetApi.encode(newName));
        return true;
    }

    @Override
    protected OutputStream openOutput(String name) throws IOException {
        File tempFile = FileUtils.createCacheFile(name);
        // the data goes to a cache file that copyTo uploads afterwards
        uploadJobs.add(new UploadJob(name, tempFile.getAbsolutePath(), current().getId()));
        // Up to 4096 bytes stay in the buffer until the stream is flushed or closed. The cache
        // file is only complete once the caller closes it.
        return new BufferedOutputStream(new FileOutputStream(tempFile), 4096);
    }

    @Override
    public void copyTo(String inFilepath, String outFilename, boolean archive, String password, TaskProgress progress)
            throws IOException {
        // The base copy runs first, and only the jobs queued by the time it returns are uploaded.
        super.copyToInternal(inFilepath, outFilename, archive, password, progress, true);
        while (uploadJobs.size() > 0) {
            // The job leaves the queue before its upload, so a failure is not retried. The
            // exception ends the loop with any later jobs still queued.
            UploadJob job = uploadJobs.remove(0);
            File localFile = new File(job.sourcePath);
            try {
                upload(job, localFile, progress);
            } finally {
                // Runs whether or not the upload succeeded, so each cache file is removed after
                // one attempt.
                localFile.delete();
            }
        }
    }

    /** Multipart upload of the file to the job's folder id. */
    private void upload(UploadJob job, File file, TaskProgress progress) throws IOException {
        // The random boundary encloses the single form part. A UUID string is 36 characters, so
        // the tail "\r\n--" + boundary + "--\r\n" is 44 bytes.
        String boundary = UUID.randomUUID().toString();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + job.filename
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(BoxnetApi.getBaseUrl() + "/upload/"
                + BoxnetApi.encode(authToken) + "/" + job.targetPath).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length streaming needs the exact body size up front. For a 1000-byte file with
            // a 150-byte head that is 150 + 1000 + 44 = 1194, so the file must not change size
            // during the upload.
            connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(head);
                DataStreams.copyWithProgress(in, out, progress);
                out.write(tail);
            } finally {
                in.close();
                out.close();
            }
            // The reply is read only after the whole body has been written and the output stream
            // closed.
            Element response = BoxnetApi.parse(connection.getInputStream());
            if (!"upload_ok".equals(BoxnetApi.text(response, "status"))) {
                // The exception message is the reply's status text, or null if the reply has none.
                throw new IOException(BoxnetApi.text(response, "status"));
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public InputStream openStream(String name) throws IOException {
        // The listing supplies the file id, and the download URL uses that id rather than the
        // name.
        Element file = child("files", "file", name);
        if (file == null) {
            throw new IOException(BackupApplication.getResourceString(R.string.error_file_not_found));
        }
        File tempFile = FileUtils.createCacheFile(name);
        HttpURLConnection connection = (HttpURLConnection) new URL(BoxnetApi.getBaseUrl() + "/download/"
                + BoxnetApi.encode(authToken) + "/" + file.getAttribute("id")).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                // The whole file is copied to the cache file before this method returns, so the
                // returned stream reads local data only.
                DataStreams.copyStream(in, out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
        // Closing the returned stream deletes the cache file through TempFileInputStream.
        return new BufferedInputStream(new TempFileInputStream(tempFile), 4096);
    }

    @Override
    public StorageType getType() {
        return StorageType.BOXNET;
    }
}
