// Stand-in for the Bmob backend SDK (in-process): the push service class, named by the app to look for and stop it; it binds to nothing.
package cn.bmob.push.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
