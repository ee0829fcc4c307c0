package com.master.booster.bean;

import android.graphics.drawable.Drawable;

/**
 * A running app: memory is in KB, -1 when unknown.
 */
public class AppInfo {
    public String packageName;
    public int pid;
    public String name;
    public Drawable icon;
    public int memory = -1;
}
