// Stand-in for the Bmob backend SDK (in-process): the push sender type; the app only declares a field of it.
package cn.bmob.v3;

public class BmobPushManager<T extends BmobInstallation> {
}
