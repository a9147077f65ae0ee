/*
 * Runs a one-off diagnostic on a worker thread. For each entity type whose table list is not null,
 * it queries each table URI, test-writes the default rows and broadcasts start and stop events
 * with its findings. It then describes the contacts entity the same way, appends the Android
 * release, the app version, the public static fields of Build and each installed package that
 * declares providers, and broadcasts all of it under the READY action. Each stop broadcast carries
 * the text for its type and a status flag.
 */
package com.belsanor.backup.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PatternMatcher;

import com.belsanor.backup.contacts.BaseEntity;
import com.belsanor.backup.contacts.ContactsEntity;
import com.belsanor.backup.contacts.EntityType;
import com.belsanor.backup.contacts.tables.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Test service that probes the entity content providers and builds a report
 * on the device, the application and the installed content providers.
 */

public class EntityTestService extends IntentService {
	
	private static final String TAG = EntityTestService.class.getSimpleName();

  public EntityTestService() {
	  // Required by IntentService()
	  super(TAG);
	  
  }
  
  @Override
  public void onCreate() {
	  super.onCreate();
	  
  }
  
  @Override
  public int onStartCommand(final Intent intent, final int flags,
	      final int startId) {
	  return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
	  super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
	  // Sent before any probing, so listeners know work has begun.
	  sendBroadcast(new Intent("com.belsanor.backup.action.STARTED"));
	  final StringBuilder report = new StringBuilder();
	  final ContentResolver contentResolver = getContentResolver();
	  // Types whose getTables returns null are skipped, so they get neither a start nor a stop
	  // broadcast.
	  for (EntityType type : EntityType.values()) {
		  Table[] tables = type.getTables();
		  if (tables != null) {
			  final Intent startIntent = new Intent("com.belsanor.backup.action.ENTITY_TYPE_STARTED");
			  startIntent.putExtra("entity_type", type.name());
			  sendBroadcast(startIntent);
			  // Kept per type rather than per table: one successful insert on any of the type's
			  // tables marks the whole type writable.
			  boolean writable = false;
			  
			  StringBuilder info = new StringBuilder();
			  for (Table table : tables) {
				  final Uri uri = table.getUri();
				  info.append(uri.toString()).append("\n");
				  
				  Cursor c = null;
				  try {
					  // Passing null for every argument asks for all columns and rows; a null
					  // cursor is recorded as text instead of being probed.
					  c = contentResolver.query(uri, null, null, null, null);
					  if (c != null) {
						  info.append(Arrays.toString(c.getColumnNames())).append("\n");
						  
						  // insert each default row and delete it again
						  ContentValues[] defaultRows = table.getDefaultRows();
						  // Each default row is inserted and deleted right away, so the probe
						  // checks write access without leaving data. writable becomes true once
						  // any insert succeeds.
						  for (int j = 0; j < defaultRows.length; j++) {
							  Uri insertUri = contentResolver.insert(uri, defaultRows[j]);
							  if (insertUri != null) {
								  info.append("insert[" + j + "]: ").append(insertUri.toString()).append("\n");
								  // The delete targets the URI the provider returned, so it aims
								  // only at the new row; the count is written down exactly as
								  // reported.
								  int rowsDeleted = contentResolver.delete(insertUri, null, null);
								  info.append("delete[" + j + "]: ").append(rowsDeleted).append("\n");
								  writable = true;
							  } else {
								  info.append("insert[" + j + "]: ").append("null").append("\n");
							  }
						  }
					  }
					  else
						  info.append("Cursor: null\n");
				  }
				  catch (Exception e) {
					  // Any exception from query, insert or delete ends the probe of this table
					  // only; it is written into the text and the loop goes on with the next
					  // table.
					  info.append("Exception: ").append(e).append("\n");
				  }
				  finally {
					  // The cursor is closed whether the probe finished or threw.
					  if (c != null)
						  c.close();
				  }
				  info.append("\n\n");
			  }
			  // The report gets the same text that the stop broadcast carries in its info extra.
			  report.append(info);

			  final Intent stopIntent = new Intent("com.belsanor.backup.action.ENTITY_TYPE_STOPPED");
			  stopIntent.putExtra("entity_type", type.name());
			  stopIntent.putExtra("status", writable);
			  stopIntent.putExtra("info", info.toString());
			  sendBroadcast(stopIntent);
		  }

	  }
	  
	  // Contacts are described through ContactsEntity.describe instead of the table probe above.
	  final EntityType testingType = EntityType.CONTACTS;
	  // The cast relies on BaseEntity.create returning a ContactsEntity for CONTACTS.
	  final ContactsEntity backup = (ContactsEntity) BaseEntity.create(
			  this, testingType);
	  final Intent startIntent = new Intent("com.belsanor.backup.action.ENTITY_TYPE_STARTED");
	  startIntent.putExtra("entity_type", backup.getType().name());
	  sendBroadcast(startIntent);
	  
	  StringBuilder description = new StringBuilder();
	  final ContentResolver resolver = getContentResolver();
	  ContactsEntity.describe(description, resolver);
	  report.append(description);
	  
	  // No insert is tried for contacts here, so this stop broadcast always reports status false.
	  final boolean writable = false;
	  final Intent stopIntent = new Intent("com.belsanor.backup.action.ENTITY_TYPE_STOPPED");
	  stopIntent.putExtra("entity_type", backup.getType().name());
	  stopIntent.putExtra("status", writable);
	  stopIntent.putExtra("info", description.toString());
	  sendBroadcast(stopIntent);
	  
	  report.append("ANDROID_VERSION=").append(Build.VERSION.RELEASE);
	  report.append("\n");
	  
	  final PackageManager pm = getPackageManager();
	  
	  PackageInfo packageInfo = null;
	  // If the app's own package info cannot be found, the report says so in place of the version
	  // code and name.
	  try {
		  packageInfo = pm.getPackageInfo(getPackageName(), 0);
	  } catch (PackageManager.NameNotFoundException e) {
		  // ignore
	  }
	  if (packageInfo != null) {
		  report.append("APP_VERSION_CODE=").append(Integer.toString(packageInfo.versionCode));
		  report.append("\n");
		  report.append("APP_VERSION_NAME=").append((packageInfo.versionName != null ? packageInfo.versionName : "not set"));
	  } else {
		  report.append("APP_VERSION_NAME=").append("Package info unavailable");
	  }
	  report.append("\n");
	  
	  report.append(collectConstants(Build.class));
	  report.append("\n\n");
	  
	  // GET_PROVIDERS fills in the providers field; packages that declare none have it null and
	  // are left out.
	  for (PackageInfo appInfo : pm
			  .getInstalledPackages(PackageManager.GET_PROVIDERS)) {
		  if (appInfo.providers != null) {
			  report.append(buildPackageReport(appInfo));
			  report.append("\n");
		  }
	  }
	  
	  final String manufacturer = Build.MANUFACTURER;
	  final String product = Build.MODEL;
	  final String version = Build.VERSION.RELEASE;
	  
	  final Intent readyIntent = new Intent("com.belsanor.backup.action.READY");
	  // Joins manufacturer, model and release with slashes, for example a maker, a model and 4.4
	  // give maker/model/4.4.
	  readyIntent.putExtra("version",
			  manufacturer + "/" + product + "/" + version);
	  readyIntent.putExtra("report", report.toString());
	  sendBroadcast(readyIntent);
	  
  }
  
  /**
   * NAME=value lines of the public static fields, as ACRA's ReflectionCollector.collectConstants
   * writes them; that one also reads instance fields with get(null), and throws on them.
   */
  private static String collectConstants(Class<?> type) {
	  final StringBuilder sb = new StringBuilder();
	  for (Field field : type.getFields()) {
		  // get(null) reads a field without an instance, which works only for static fields, so
		  // instance fields are skipped.
		  if (Modifier.isStatic(field.getModifiers())) {
			  try {
				  sb.append(field.getName()).append("=").append(field.get(null)).append("\n");
			  } catch (IllegalAccessException e) {
				  // public fields only
			  }
		  }
	  }
	  return sb.toString();
  }

  /**
   * Formats one package as its name and versions, then each provider's toString line, followed by
   * whichever read, write, URI pattern and path permissions are set. It needs providers to be
   * non-null, which the caller checks first.
   */
  private static String buildPackageReport(PackageInfo packageInfo) {
	  final StringBuilder sb = new StringBuilder();
	  sb.append("packageName=").append(packageInfo.packageName).append("\n");
	  sb.append("versionCode=").append(packageInfo.versionCode).append("\n");
	  sb.append("versionName=").append(packageInfo.versionName).append("\n");
	  
	  for (ProviderInfo pi : packageInfo.providers) {
		  sb.append(pi).append("\n");
		  if (pi.readPermission != null) {
			  sb.append("readPermission=").append(pi.readPermission).append("\n");
		  }
		  if (pi.writePermission != null) {
			  sb.append("writePermission=").append(pi.writePermission).append("\n");
		  }
		  if (pi.uriPermissionPatterns != null) {
			  sb.append("\n");
			  for (PatternMatcher matcher : pi.uriPermissionPatterns) {
				  // Only the path of each pattern is printed, not its matching type.
				  sb.append("uriPermissionPatterns=").append(matcher.getPath()).append("\n");
			  }
		  }
		  if (pi.pathPermissions != null) {
			  sb.append("\n");
			  sb.append("pathPermissions:").append("\n");
			  for (PathPermission pathPermission : pi.pathPermissions) {
				  sb.append("path=").append(pathPermission.getPath()).append("\n");
				  // A path entry can lack a read or write permission; StringBuilder then appends
				  // the text null.
				  sb.append("readPermission=").append(pathPermission.getReadPermission()).append("\n");
				  sb.append("writePermission=").append(pathPermission.getWritePermission()).append("\n");
				  sb.append("\n");
			  }
		  }
		  sb.append("\n");
	  }
	  
	  return sb.toString();
  }
  
  }
