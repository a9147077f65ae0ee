/*
 * Keeps an ordered list of EntityType constant names as strings, filled from a BackupInfo, from
 * single types or from a JSON array. It turns the list back into a JSON array for storage, or into
 * a comma-separated string of display names.
 */
package com.belsanor.backup.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public final class ItemList
{
  final ArrayList entries = new ArrayList();

  // ---------------------------------------------------------------------------
  ItemList()
  {
  }

  // ---------------------------------------------------------------------------
  public ItemList(JSONArray json) throws JSONException
  {
    this();
    // Strings are taken unchecked; a name that is no EntityType fails later in toDisplayString.
    for (int i = 0; i < json.length(); i++)
    {
      entries.add(json.getString(i));
    }
  }

  // ---------------------------------------------------------------------------
  public final void addResults(BackupInfo info, boolean success)
  {
    Iterator iterator = info.getEntities().iterator();
    while (iterator.hasNext())
    {
      BackupEntity entity = (BackupEntity) iterator.next();
      // With success true only enabled entities are added, with false only disabled ones, so one
      // call with each value splits the entities.
      if (entity.isEnabled() == success)
      {
        entries.add(entity.getType().name());
      }
    }
  }

  // ---------------------------------------------------------------------------
  public final void addType(EntityType type)
  {
    entries.add(type.name());
  }

  // ---------------------------------------------------------------------------
  public final String toDisplayString(Context context)
  {
    ArrayList types = new ArrayList();

    for (Object entry : entries)
    {
      String name = (String) entry;
      // Enum valueOf throws IllegalArgumentException for any name that is not a constant.
      EntityType type = EntityType.valueOf(name);
      switch (type)
      {
      case AUDIO_ALARM:
        // alarms are not listed
        break;
      default:
        types.add(type);
      }
    }

    // Entries X, AUDIO_ALARM and Y give "X's display name, Y's display name"; an empty or
    // alarm-only list gives "".
    StringBuilder buf = new StringBuilder();
    for (int i = 0, size = types.size(); i < size; i++)
    {
      // we want comma-separated string
      if (i > 0)
      {
        buf.append(", ");
      }

      EntityType type = (EntityType) types.get(i);
      String itemTitle = type.getDisplayName(context);
      buf.append(itemTitle);
    }
    return buf.toString();
  }

  // ---------------------------------------------------------------------------
  public final JSONArray toJsonArray()
  {
    JSONArray json = new JSONArray();
    for (Object entry : entries)
    {
      String entryName = (String) entry;
      json.put(entryName);
    }
    return json;
  }
}
