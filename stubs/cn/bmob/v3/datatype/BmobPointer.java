// Stand-in for the Bmob backend SDK (in-process): a pointer to one row, as relation queries name it.
package cn.bmob.v3.datatype;

import java.io.Serializable;

import cn.bmob.v3.BmobObject;

public class BmobPointer implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BmobObject object;

    public BmobPointer(BmobObject object) {
        this.object = object;
    }

    /** The row pointed to (its class names the table). */
    public BmobObject getObject() {
        return object;
    }
}
