/*
 * Lists every kind of data the app can back up. Each kind has a display-name string resource and,
 * for kinds copied straight from a content provider, the provider tables to copy. createEntity
 * turns a constant into the object that does the work. Five kinds have their own entity classes,
 * and every other kind goes to ContentProviderEntity, which is given the constant and so its table
 * array.
 */
package com.belsanor.backup.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.UserDictionary;

import com.belsanor.backup.R;
import com.belsanor.backup.contacts.tables.AlarmAudioTable;
import com.belsanor.backup.contacts.tables.AlarmTable;
import com.belsanor.backup.contacts.tables.BookmarksTable;
import com.belsanor.backup.contacts.tables.CalendarsTable;
import com.belsanor.backup.contacts.tables.CallLogTable;
import com.belsanor.backup.contacts.tables.EventsTable;
import com.belsanor.backup.contacts.tables.ImagesTable;
import com.belsanor.backup.contacts.tables.NotificationTable;
import com.belsanor.backup.contacts.tables.PodcastTable;
import com.belsanor.backup.contacts.tables.RingtoneTable;
import com.belsanor.backup.contacts.tables.Table;
import com.belsanor.backup.contacts.tables.UserDictionaryTable;

/**
 * The kinds of data a backup holds. The name is persisted (entity_type rows, backup folders,
 * backupinfo), so constants are never renamed. Table kinds are backed up through
 * ContentProviderEntity; getTables is null for the others.
 */
public enum EntityType {
    CONTACTS(R.string.entity_type_contacts, null),
    CALL_LOG(R.string.entity_type_call_log, new Table[] { new CallLogTable(CallLog.Calls.CONTENT_URI) }),
    /**
     * A kind may span several tables. Calendar has two, calendars and then events, in array order.
     */
    CALENDAR(R.string.entity_type_calendar, new Table[] {
            new CalendarsTable(CalendarContract.Calendars.CONTENT_URI.toString()),
            new EventsTable(CalendarContract.Events.CONTENT_URI.toString()) }),
    BOOKMARKS(R.string.entity_type_bookmarks, new Table[] { new BookmarksTable(Uri.parse("content://browser/bookmarks")) }),
    USER_DICTIONARY(R.string.entity_type_user_dictionary, new Table[] { new UserDictionaryTable(UserDictionary.Words.CONTENT_URI.toString()) }),
    APPLICATIONS(R.string.entity_type_applications, null),
    SDCARD(R.string.entity_type_sdcard, null),
    WALLPAPER(R.string.entity_type_wallpaper, null),
    IMAGES(R.string.entity_type_images, new Table[] { new ImagesTable(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) }),
    AUDIO_MUSIC(R.string.entity_type_audio_music, null),
    /**
     * The ringtone, notification, podcast and alarm audio kinds all pass the same external audio
     * URI and differ only in the Table class that wraps it.
     */
    AUDIO_RINGTONE(R.string.entity_type_audio_ringtone, new Table[] { new RingtoneTable(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) }),
    AUDIO_NOTIFICATION(R.string.entity_type_audio_notification, new Table[] { new NotificationTable(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) }),
    AUDIO_PODCAST(R.string.entity_type_audio_podcast, new Table[] { new PodcastTable(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) }),
    ALARMS(R.string.entity_type_alarms, new Table[] { new AlarmTable("content://com.android.alarmclock/alarm") }),
    AUDIO_ALARM(R.string.entity_type_audio_alarm, new Table[] { new AlarmAudioTable(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) });

    private final int titleRes;
    /**
     * Null exactly for the kinds that createEntity maps to their own class. The arrays are built
     * once, when the enum loads, and are shared by every entity made from the constant.
     */
    private final Table[] tables;

    EntityType(int titleRes, Table[] tables) {
        this.titleRes = titleRes;
        this.tables = tables;
    }

    public BaseEntity createEntity(Context context) {
        switch (this) {
        case CONTACTS:
            return new ContactsEntity(context);
        case APPLICATIONS:
            return new ApplicationEntity(context);
        case SDCARD:
            return new SdcardEntity(context);
        case WALLPAPER:
            return new WallpaperEntity(context);
        case AUDIO_MUSIC:
            return new MusicEntity(context);
        // Only constants with a tables array reach here, so a new kind without tables needs its
        // own case.
        default:
            return new ContentProviderEntity(context, this);
        }
    }

    /** Every name this type is known by; BaseEntity.fromName matches against them. */
    public String[] getNames() {
        // A new array on each call, holding only the constant's name.
        return new String[] { name() };
    }

    public Table[] getTables() {
        // Returns the shared array itself, not a copy.
        return tables;
    }

    public String getDisplayName(Context context) {
        // Looked up on each call from the given context, so the name follows that context's
        // locale.
        return context.getString(titleRes);
    }
}
