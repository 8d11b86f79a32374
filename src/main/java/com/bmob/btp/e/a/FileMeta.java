/*
 * Holds three values read from a server JSON reply under "r", "p" and "tfn". The no-argument
 * constructor leaves them at zero and null.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileMeta
{
  private byte page;
  private byte resultCode;
  private String targetFileName;

  public FileMeta()
  {
  }

  public FileMeta(JSONObject json)
    throws JSONException
  {
    // The casts keep only the low byte, so 300 reads as 44.
    this.resultCode = (byte)json.getInt("r");
    this.page = (byte)json.getInt("p");
    this.targetFileName = json.getString("tfn");
  }

  public final byte getResultCode()
  {
    return this.resultCode;
  }

  public final byte getPage()
  {
    return this.page;
  }

  public final String getTargetFileName()
  {
    return this.targetFileName;
  }
}
