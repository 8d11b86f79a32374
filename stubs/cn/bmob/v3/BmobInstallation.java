// Stand-in for the Bmob backend SDK (in-process): the device installation row type; the app names it only as a type argument.
package cn.bmob.v3;

public class BmobInstallation extends BmobObject {
    private static final long serialVersionUID = 1L;
}
