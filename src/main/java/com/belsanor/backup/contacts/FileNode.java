/*
 * Lazily mirrors one file or directory tree for the sdcard backup: children are listed once
 * through the shared filter, sizes are summed recursively and cached, and backup recreates the
 * directory structure on the storage backend before copying each file.
 */
package com.belsanor.backup.contacts;

import com.belsanor.backup.boxnet.StorageBackend;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

final class FileNode {

    private final File file;
    private final FileFilter filter;

    private ArrayList children;
    /**
     * -1 until calculateSize runs; afterwards the cached byte total.
     */
    private long size = -1;

    FileNode(File file, FileFilter filter) {
        this.file = file;
        this.filter = filter;
    }

    final ArrayList listChildren(TaskProgress progress) {
        if (children == null) {
            children = new ArrayList();
            // listFiles returns null for a non-directory or an unreadable one, which leaves
            // children empty.
            File[] childFiles = file.listFiles(filter);
            if (childFiles != null) {
            	for (int i = 0; i < childFiles.length; i++) {
            		// A cancel stops listing, and the shorter list stays cached.
            		if ((progress != null) && progress.isCancelled()) {
            			break;
            		}
            		FileNode child = new FileNode(childFiles[i], filter);
            		children.add(child);
            	}
            }
        }
        return children;
    }

    final long calculateSize(TaskProgress progress) {
        if (size == -1) {
            if (file.isDirectory()) {
                size = 0;
                ArrayList childList = listChildren(progress);
                for (Iterator it = childList.iterator(); it.hasNext();) {
                    FileNode child = (FileNode) it.next();
                    size += child.calculateSize(progress);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    final void backup(StorageBackend storage, boolean compress, String pwd, TaskProgress progress) throws IOException {

        // progress must be non-null here, unlike in the other methods.
        if (progress.isCancelled()) {
            return;
        }

        if (file.isDirectory()) {
            // Makes and enters a same-named remote directory so the children land inside it;
            // toParentDirectory afterwards returns there for the next sibling.
            storage.makeDirectory(file.getName());
            storage.changeDirectory(file.getName());
            ArrayList childList = listChildren(progress);
            for (Iterator it = childList.iterator(); it.hasNext();) {
                FileNode child = (FileNode) it.next();
                child.backup(storage, compress, pwd, progress);
            }
            storage.toParentDirectory();
        } else {
            storage.copyTo(file.getAbsolutePath(), file.getName(), compress, pwd, progress);
        }
    }

}
