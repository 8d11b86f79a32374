// Stand-in for the Bmob backend SDK (in-process): a relation column value; on update its objects are added to the stored relation.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;

public class BmobRelation implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<BmobObject> objects = new ArrayList<BmobObject>();

    public void add(BmobObject object) {
        objects.add(object);
    }

    public List<BmobObject> getObjects() {
        return objects;
    }
}
