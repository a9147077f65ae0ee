/*
 * Summarizes one finished backup: date, size, name, location, transport type, and two ItemLists of
 * entity type names, one for enabled entities and one for the rest. save writes it as one JSON
 * string under a single SharedPreferences key, and load reads it back. Both must therefore agree
 * on the preferences name, the key and the JSON field names.
 */
package com.belsanor.backup.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.belsanor.backup.util.UiUtils;

public final class BackupResult
{
  private final ItemList failureList;
  private final ItemList itemList;
  public Date date;
  public long size;
  public String name;
  public String location;
  public String type;

  // ---------------------------------------------------------------------------
  public static BackupResult load(Context context)
  {
    // Returns null when nothing is stored, the value is empty, or the JSON fails to parse; a parse
    // error is only logged.
    SharedPreferences preferences = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
    String stored = preferences.getString("backup_result_info", "");
    if (!TextUtils.isEmpty(stored))
    {
      try
      {
        return new BackupResult(stored);
      }
      catch (JSONException e)
      {
        Log.e("com.belsanor.backup", e.getMessage(), e);
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------
  public BackupResult()
  {
    itemList = new ItemList();
    failureList = new ItemList();
  }

  // ---------------------------------------------------------------------------
  public BackupResult(BackupInfo info)
  {
    // this() must run first so that both lists exist before addResults fills them: enabled
    // entities go to itemList and the rest to failureList.
    this();
    this.date = info.getDate();
    this.size = info.getLength();
    this.name = info.getName();
    this.type = info.getTransportType();
    itemList.addResults(info, true);
    failureList.addResults(info, false);
  }

  // ---------------------------------------------------------------------------
  private BackupResult(JSONObject json) throws JSONException
  {
    // The fields date, size, name and items are required; if any is absent a JSONException is
    // thrown, which load turns into a null result.
    this.date = new Date(json.getLong("date"));
    this.size = json.getLong("size");
    this.name = json.getString("name");
    // save() drops a null location or type from the JSON, so a missing key reads back as null
    this.location = json.optString("location", null);
    this.type = json.optString("type", null);
    this.itemList = new ItemList(json.getJSONArray("items"));
    // A stored value without failure_items reads back with an empty failure list.
    if (json.has("failure_items"))
    {
      this.failureList = new ItemList(json.getJSONArray("failure_items"));
    }
    else
    {
      failureList = new ItemList();
    }
  }

  // ---------------------------------------------------------------------------
  private BackupResult(String json) throws JSONException
  {
    this(new JSONObject(json));
  }

  // ---------------------------------------------------------------------------
  public final ItemList getItemList()
  {
    return itemList;
  }

  // ---------------------------------------------------------------------------
  public final ItemList getFailureList()
  {
    return failureList;
  }

  // ---------------------------------------------------------------------------
  public final String getSummary(Context context)
  {
    // A null location is handed to UiUtils.orUntitled, while a null type prints as "null".
    return type + ": " + UiUtils.orUntitled(context, this.location);
  }

  // ---------------------------------------------------------------------------
  public final void save(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("com.belsanor.backup.SharedPreferences", Context.MODE_PRIVATE);
    try
    {
      JSONObject json = new JSONObject();
      json.put("date", date.getTime());
      json.put("size", size);
      json.put("name", name);
      json.put("location", location);
      json.put("type", type);
      json.put("items", itemList.toJsonArray());
      json.put("failure_items", failureList.toJsonArray());
      String value = json.toString();
      // commit writes synchronously and its boolean result is ignored; on a JSONException nothing
      // is written, so the earlier stored value stays.
      preferences.edit().putString("backup_result_info", value).commit();
    }
    catch (JSONException e)
    {
      Log.e("com.belsanor.backup", e.getMessage(), e);
    }
  }
}
