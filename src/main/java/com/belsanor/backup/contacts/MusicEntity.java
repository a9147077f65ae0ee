/*
 * Backs up music-related MediaStore data on external storage: the audio media table, genres,
 * playlists, and the member table of each genre and playlist. getItems builds the list of
 * TableBackup objects once, by probing each URI with getType and querying the genre and playlist
 * ids. hasItems, countItems, calculateSize and backup all walk that list. restore does not use the
 * list; it builds TableBackup objects again in a fixed order, replacing the media, genre and
 * playlist tables first and then inserting member rows under the ids of the restored genres and
 * playlists.
 */
package com.belsanor.backup.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.config.TransportType;
import com.belsanor.backup.contacts.tables.BaseTable;
import com.belsanor.backup.contacts.tables.IdTable;
import com.belsanor.backup.contacts.tables.MusicTable;
import com.belsanor.backup.contacts.tables.NamedTable;
import com.belsanor.backup.contacts.tables.PlaylistFileTable;
import com.belsanor.backup.contacts.tables.PlaylistMemberTable;
import com.belsanor.backup.db.DbRecord;
import com.belsanor.backup.db.TableBackup;

/**
 * Backs up audio media, genres, playlists and their member tables from MediaStore external content
 * URIs, each one as a TableBackup.
 */
public final class MusicEntity extends BaseEntity
{
  private final ContentResolver resolver;

  /**
   * Built lazily by getItems and then kept. Size, count and backup all iterate this list.
   */
  private ArrayList items = null;
  /**
   * Only the id column is read when listing genres and playlists, because the member URIs need
   * nothing else.
   */
  private final static String[] projection =
  {
    "_id"
  };
  /**
   * -1 means not computed yet.
   */
  private long cachedSize = -1;

  // ---------------------------------------------------------------------------
  protected MusicEntity(Context context)
  {
    super(context, EntityType.AUDIO_MUSIC);
    resolver = context.getContentResolver();
  }

  // -----------------------------------------------------------------------
  @Override
  public final boolean hasItems(TransportType transType)
  {
    // Calling this builds the item list if needed. The list is empty when the audio URI has no
    // type, and the transport type plays no part.
    return getItems().size() > 0;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final int countItems()
  {
    // Not cached: each call sums the row counts of every TableBackup again. Example: media with 40
    // rows, genres with 3 and one member table with 5 give 48.
    int count = 0;
    ArrayList items = getItems();
    for (Object object : items)
    {
      TableBackup backup = (TableBackup) object;
      count += backup.getRowCount();
    }
    return count;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final long calculateSize(TaskProgress progress)
  {
    // If a cancel breaks the loop, the partial sum is cached and returned on later calls as well.
    if (cachedSize == -1)
    {
      cachedSize = 0;
      ArrayList items = getItems();
      for (Object object : items)
      {
        TableBackup backup = (TableBackup) object;
        if (progress == null || !progress.isCancelled())
        {
          // The cancel is checked only between tables, and lengths are added in list order.
          cachedSize += backup.getLength(progress);
        }
        else
        {
          break;
        }
      }
    }
    return cachedSize;
  }

  // ---------------------------------------------------------------------------
  @Override
  public final void backup(StorageBackend backend, boolean compress, String password, TaskProgress progress)
  {
    boolean success = false;
    try
    {
      // backup music items
      ArrayList items = getItems();
      // Each TableBackup writes itself to the backend, one after another in list order.
      for (Object object : items)
      {
        TableBackup table = (TableBackup) object;
        // A cancel leaves the loop early, and the run still reports success.
        if (progress != null && progress.isCancelled())
        {
          break;
        }
        table.backup(backend, compress, password, progress);
      }
      // Reached after a cancel as well, so a cancelled backup reports true. Only an exception from
      // a table gives false, and the tables after that one are then not backed up.
      success = true;
    }
    catch (Exception e)
    {
      // The exception is logged and not rethrown, so the caller learns of it only through
      // progress.
      Log.e("com.belsanor.backup", e.getMessage(), e);
    }
    finally
    {
      if (progress != null)
      {
        progress.setSuccess(success);
      }
    }
  }

  // ---------------------------------------------------------------------------
  @Override
  public final void restore(StorageBackend backend, boolean compress, String password,
    TaskProgress progress, BackupInfo backupInfo) throws IOException
  {
    // Restore order: media, genres, playlists, then the members of each genre and playlist. Member
    // rows are keyed by ids taken from the genre and playlist records restored earlier.
    try
    {
      // Every cancel point in this method reports success true. A false result from replaceRecords
      // or an exception reports failure.
      if (progress != null && progress.isCancelled())
      {
        if (progress != null)
        {
          progress.setSuccess(true);
        }
        return;
      }
      // restore items: Audio
      Uri uri = MediaStore.Audio.Media.getContentUri("external");
      MusicTable table = new MusicTable(uri);
      TableBackup backup = new TableBackup(resolver, table);
      boolean restore = backup.replaceRecords(backend, compress, password, progress, backupInfo);
      // A false result ends the restore as a failure before any later table is touched.
      if (!restore)
      {
        if (progress != null)
        {
          progress.setSuccess(false);
        }
        return;
      }

      if (progress != null && progress.isCancelled())
      {
        if (progress != null)
        {
          progress.setSuccess(true);
        }
        return;
      }

      // restore items: Audio - Genres
      uri = MediaStore.Audio.Genres.getContentUri("external");
      // Kept in its own variable because its records later supply the genre ids for the member
      // step.
      TableBackup backup_genres = new TableBackup(resolver, new NamedTable(uri));
      restore = backup_genres.replaceRecords(backend, compress, password, progress, backupInfo);
      if (!restore)
      {
        if (progress != null)
        {
          progress.setSuccess(false);
        }
        return;
      }

      if (progress != null && progress.isCancelled())
      {
        if (progress != null)
        {
          progress.setSuccess(true);
        }
        return;
      }
      // restore items: Audio - Playlists
      uri = MediaStore.Audio.Playlists.getContentUri("external");
      // Kept for the same reason as the genres backup: its records supply the playlist ids for the
      // member step.
      TableBackup backup_playlists = new TableBackup(resolver, new PlaylistFileTable(uri));
      restore = backup_playlists.replaceRecords(backend, compress, password, progress, backupInfo);
      if (!restore)
      {
        if (progress != null)
        {
          progress.setSuccess(false);
        }
        return;
      }

      if (progress != null && progress.isCancelled())
      {
        if (progress != null)
        {
          progress.setSuccess(true);
        }
        return;
      }
      // restore items: Audio - Genres Members
      ArrayList records = backup_genres.getRecords();
      // Each genre record yields one members URI, which is used both for restoreRecords and as the
      // bulkInsert target.
      for (Object genre : records)
      {
        DbRecord record = (DbRecord) genre;
        if (progress != null && progress.isCancelled())
        {
          if (progress != null)
          {
            progress.setSuccess(true);
          }
          return;
        }

        long genreId = record.getId();
        // A record without an id (-1) has no member URI to insert into, so it is skipped.
        if (genreId == -1)
        {
          continue;
        }
        IdTable genremember_table = new IdTable(MediaStore.Audio.Genres.Members.getContentUri("external", genreId));
        TableBackup genremember_backup = new TableBackup(resolver, genremember_table);
        // restoreRecords is called with this genre's member table, and getRecords afterwards
        // supplies the rows that feed the bulkInsert below.
        genremember_backup.restoreRecords(backend, compress, password, progress, backupInfo);
        ArrayList memberRecords = genremember_backup.getRecords();

        // Records without an id are left out, so no empty slot reaches bulkInsert
        ArrayList members = new ArrayList();
        for (int i = 0; i < memberRecords.size(); i++)
        {
          // {"_id","audio_id"}
          DbRecord member = (DbRecord) memberRecords.get(i);
          long audioId = member.getId();
          if (audioId == -1)
          {
            continue;
          }
          // Example: genre 7 with member records whose ids are 12 and -1 yields one row, with
          // audio_id 12 and genre_id 7.
          ContentValues values = new ContentValues();
          // Each row links an archived audio id to the id of the current genre record.
          values.put("audio_id", audioId);
          values.put("genre_id", genreId);
          members.add(values);
        }
        if (progress != null && progress.isCancelled())
        {
          if (progress != null)
          {
            progress.setSuccess(true);
          }
          return;
        }
        // One bulkInsert per genre. An empty array is still passed when every member record was
        // skipped.
        resolver.bulkInsert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
          (ContentValues[]) members.toArray(new ContentValues[members.size()]));
      }

      // restore items: Audio - Playlists Members
      records = backup_playlists.getRecords();
      for (Object playlist : records)
      {
        DbRecord record = (DbRecord) playlist;
        if (progress != null && progress.isCancelled())
        {
          if (progress != null)
          {
            progress.setSuccess(true);
          }
          return;
        }

        long playlistId = record.getId();
        // As with genres, a playlist record without an id is skipped.
        if (playlistId == -1)
        {
          continue;
        }

        // The members URI depends on the playlist id, and the same URI is used for reading and for
        // bulkInsert.
        uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        PlaylistMemberTable playlistmember_table = new PlaylistMemberTable(uri);
        TableBackup playlistmember_backup = new TableBackup(resolver, playlistmember_table);
        playlistmember_backup.restoreRecords(backend, compress, password, progress, backupInfo);

        ArrayList memberRecords = playlistmember_backup.getRecords();
        // Every member record becomes one row, in record order, with no id filter like the one in
        // the genre loop.
        ContentValues[] members = new ContentValues[memberRecords.size()];
        for (int i = 0; i < members.length; i++)
        {
          // Only these three columns are copied into each inserted row.
          members[i] = ((DbRecord) memberRecords.get(i)).valuesForColumns(
            new String[]
            {
              "audio_id", "playlist_id", "play_order"
            });
        }
        if (progress != null && progress.isCancelled())
        {
          if (progress != null)
          {
            progress.setSuccess(true);
          }
          return;
        }
        resolver.bulkInsert(uri, members);
      }
      if (progress != null)
      {
        progress.setSuccess(true);
      }
    }
    catch (Throwable e)
    {
      // Any failure, checked or not, marks the run false and is rethrown. backup, by contrast,
      // logs exceptions and does not rethrow them.
      if (progress != null)
      {
        progress.setSuccess(false);
      }
      throw e;
    }
  }

  // ---------------------------------------------------------------------------
  private ArrayList getItems()
  {
    // Built once. Later calls return the same list, even one left empty by the early return.
    if (items == null)
    {
      // Assigned before the type probe, so when the audio URI has no type the list stays empty for
      // good, and genres and playlists are never probed.
      items = new ArrayList();

      // Example: genres with ids 3 and 5 and one playlist with id 9, all with types, give six
      // entries: media, genres, members of 3, members of 5, playlists, members of 9.
      TableBackup backup;
      Uri uri;
      // backup items: Audio
      uri = MediaStore.Audio.Media.getContentUri("external");
      // A null type means the resolver doesn't serve this URI, so no audio tables are added at
      // all.
      if (resolver.getType(uri) == null)
      {
        return items;
      }

      // Added directly, without addItem, because the type check above has just passed for this
      // URI.
      backup = new TableBackup(resolver, new MusicTable(uri));
      items.add(backup);

      // backup items: Audio - Genres
      uri = MediaStore.Audio.Genres.getContentUri("external");
      // Entry order: media, genres, each genre's members, playlists, then each playlist's members.
      addItem(new NamedTable(uri));
      // Genre ids are read even when addItem left the genres table out, and each genre members
      // table is probed on its own.
      Cursor cursor = resolver.query(uri, projection, null, null, null);
      if (cursor != null)
      {
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          int columnIndex = cursor.getColumnIndex("_id");
          long id = cursor.getLong(columnIndex);

          // backup items: Audio - Genres Members
          uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
          // One member table for each genre id found in the genres cursor.
          addItem(new IdTable(uri));
        }
        cursor.close();
      }

      // backup items: Audio - Playlists
      uri = MediaStore.Audio.Playlists.getContentUri("external");
      addItem(new PlaylistFileTable(uri));
      cursor = resolver.query(uri, projection, null, null, null);
      if (cursor != null)
      {
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          int columnIndex = cursor.getColumnIndex("_id");
          long id = cursor.getLong(columnIndex);

          // backup items: Audio - Playlists Members
          uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
          // One member table for each playlist id found in the playlists cursor.
          addItem(new PlaylistMemberTable(uri));
        }
        cursor.close();
      }
    }

    return items;
  }

  // ---------------------------------------------------------------------------
  private void addItem(BaseTable table)
  {
    // Tables whose URI the resolver gives no type for are left out.
    if (resolver.getType(table.getUri()) != null)
    {
      TableBackup backup = new TableBackup(resolver, table);
      // Appends to the items field, so this works only while getItems is building the list and
      // items is non-null.
      items.add(backup);
    }
  }
}
