/*
 * Sets up the Android side of a contacts backup test: a TableProvider that answers every authority
 * of a semicolon-separated list and is declared to the package manager as the provider of its own
 * installed package, and an SD-card backup folder already entered at "entity". newStorageRoot
 * points external storage at a new temporary folder, so later path lookups land there. Progress
 * keeps the outcome reported to it and returns the cancellation flag the test sets.
 */
package com.belsanor.backup.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.boxnet.SdCardStorage;
import com.belsanor.backup.config.SdcardConfig;
import com.belsanor.backup.stubs.TableProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Test side of the phone's providers (stubs TableProvider) and of an SD-card backup folder. */
final class StandIns {
    /** A stand-in serving "a;b...", installed in a package that declares it, as on a phone. */
    static TableProvider provider(String authorities) {
        // Only names[0] creates the provider and forms the package name, so "a;b" gives one
        // instance that answers both authorities.
        String[] names = authorities.split(";");
        TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, names[0]);
        for (String name : names) {
            // The same instance is registered under each name, so a query by any listed authority
            // reaches the same rows.
            ShadowContentResolver.registerProviderInternal(name, provider);
        }
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "standin." + names[0];
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.sourceDir = pkg.applicationInfo.publicSourceDir = "/system/app/" + names[0] + ".apk";
        ProviderInfo info = new ProviderInfo();
        // The authority keeps the whole semicolon list, in the way one provider entry of a package
        // can declare several authorities.
        info.authority = authorities;
        info.packageName = pkg.packageName;
        info.name = TableProvider.class.getName();
        info.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[] {info};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        return provider;
    }

    /** A new backup folder on a mounted card, entered as the backup run enters its entity folder. */
    static StorageBackend storage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdcardConfig config = new SdcardConfig();
        // Each call gets its own temporary directory, so two tests never write into the same
        // backup folder.
        config.setDirectory(Files.createTempDirectory("backups").toString());
        StorageBackend storage = new SdCardStorage(config);
        storage.connect();
        // The backend stays inside "entity" after this call, so callers read and write relative to
        // that folder.
        storage.createDirectory("entity");
        return storage;
    }

    /** Moves the phone's storage root, as a restore on another phone sees it. */
    static File newStorageRoot() throws Exception {
        File root = Files.createTempDirectory("phone").toFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    static final class Progress implements TaskProgress {
        /**
         * Boxed so that null means setSuccess was never called, which a test can tell apart from
         * false.
         */
        Boolean success;
        boolean cancelled;
        public void addProgress(long size) { }
        public void setSuccess(boolean success) { this.success = success; }
        public boolean isCancelled() { return cancelled; }
    }
}
