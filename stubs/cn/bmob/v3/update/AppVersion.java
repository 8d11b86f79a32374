// Stand-in for the Bmob backend SDK (in-process): a row of the AppVersion table (version code and the apk file).
package cn.bmob.v3.update;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class AppVersion extends BmobObject {
    private static final long serialVersionUID = 1L;
    private Integer version_i;
    private BmobFile path;

    public Integer getVersion_i() {
        return version_i;
    }

    public void setVersion_i(Integer version_i) {
        this.version_i = version_i;
    }

    public BmobFile getPath() {
        return path;
    }

    public void setPath(BmobFile path) {
        this.path = path;
    }
}
