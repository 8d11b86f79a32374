/*
 * Parses a list reply: the scalar fields "fzl", "ud" and "st" and the array "sma", whose elements
 * each become a ListItem in array order. Any missing key makes the constructor throw
 * JSONException. The no-argument constructor leaves items null.
 */
package com.bmob.btp.e.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListResponse
{
  private List<ListItem> items;
  private long size;
  private long startTime;
  private String userData;

  public ListResponse()
  {
  }

  public ListResponse(JSONObject json)
    throws JSONException
  {
    this.size = json.getLong("fzl");
    this.userData = json.getString("ud");
    this.startTime = json.getLong("st");
    // An empty "sma" array gives an empty, non-null list.
    this.items = new ArrayList<>();
    JSONArray itemArray = json.getJSONArray("sma");
    int count = itemArray.length();
    for (int j = 0; j < count; j++)
    {
      JSONObject itemJson = itemArray.getJSONObject(j);
      this.items.add(new ListItem(itemJson));
    }
  }

  public final long getSize()
  {
    return this.size;
  }

  public final String getUserData()
  {
    return this.userData;
  }

  public final List<ListItem> getItems()
  {
    return this.items;
  }

  public final long getStartTime()
  {
    return this.startTime;
  }
}
