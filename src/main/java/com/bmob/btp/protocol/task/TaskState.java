/*
 * Numeric task states, running from NONE at 0 to DONE at 4.
 */
package com.bmob.btp.protocol.task;

public final class TaskState
{
  public static int DONE = 4;
  public static int ERROR = 3;
  public static int NONE = 0;
  public static int PROGRESS = 2;
  public static int START = 1;
}
