package com.belsanor.backup.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.belsanor.backup.util.QueryBuilder;

import java.util.List;

/**
 * Classifies DataProvider URIs. The int codes are only match results.
 */
final class RequestUri {

  static final int ENTITIES = 101;
  static final int APP_PACKAGE = 102;
  static final int TRANSPORT = 103;


  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // # matches a numeric segment and * any single segment, so entities/5/NAME matches and
    // entities/abc/NAME does not.
    uriMatcher.addURI("com.belsanor.backup.data", "entities/#/*", ENTITIES);
    uriMatcher.addURI("com.belsanor.backup.data", "aplication_package", APP_PACKAGE);
    uriMatcher.addURI("com.belsanor.backup.data", "transport_types", TRANSPORT);
  }

  private final Uri uri;
  final int uriType;

  RequestUri(Uri uri) {
    this.uri = uri;
    this.uriType = uriMatcher.match(uri);
  }

  final String[] getProjection() {
    switch (uriType) {
      case ENTITIES:
        return EntityTypeTable.COLUMNS;
      case APP_PACKAGE:
        return ApplicationPackages.columns;
      case TRANSPORT:
        return TransportTypesTable.COLUMNS;
      default:
        return null;
    }
  }

  /**
   * Unmatched URIs throw here, whereas getProjection returns null for them.
   */
  final String getTable() {
    switch (uriType) {
      case ENTITIES:
        return "entity_type";
      case APP_PACKAGE:
        return "aplication_package";
      case TRANSPORT:
        return "aplication_package";
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
  }

  final QueryBuilder getSelectionBuilder() {
    QueryBuilder builder = new QueryBuilder();
    switch (uriType) {
      case ENTITIES:
        // the task id is the second path segment
        List<String> paths = uri.getPathSegments();
        // ENTITIES URIs have the form entities/<id>/<name>, so segment 1 is numeric and parseLong
        // can't fail for them.
        builder.appendNumber("task_id", "=", Long.parseLong(paths.get(1)));
        break;
      case APP_PACKAGE:
        // aplication_package has no task segment, so no task filter is added
      default:
        break;
    }
    return builder;
  }

  public final String getTransportType() {
    List<String> paths = uri.getPathSegments();
    // Only ENTITIES URIs have a third segment.
    return paths.get(2);
  }

}
