// Stand-in for the TV input manager service of the Android TV host (the system service behind
// Context.TV_INPUT_SERVICE). It lists the TV inputs of this package: each service that handles
// android.media.tv.TvInputService, read by TvInputInfo.Builder from its manifest entry and its
// android.media.tv.input meta-data (xml/tvinputservice). Other calls get empty answers.
// A host registers it as the "tv_input" binder service (see the Android TV host example).
package standin.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.tv.ITvInputManager;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputService;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class TvInputManagerStandIn implements InvocationHandler {
    private final Context _context;

    private TvInputManagerStandIn(Context context) {
        _context = context;
    }

    public static ITvInputManager create(Context context) {
        return (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[] { ITvInputManager.class }, new TvInputManagerStandIn(context));
    }

    private List<TvInputInfo> getTvInputList() {
        List<TvInputInfo> inputs = new ArrayList<TvInputInfo>();
        // Only this package's services are listed; the Android service lists the TV inputs of
        // every installed package.
        Intent intent = new Intent(TvInputService.SERVICE_INTERFACE).setPackage(_context.getPackageName());
        for (ResolveInfo ri : _context.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA)) {
            inputs.add(new TvInputInfo.Builder(_context, ri).build());
        }
        return inputs;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("getTvInputList")) {
            return getTvInputList();
        }
        Class<?> type = method.getReturnType();
        // false, 0 or null, whatever the return type
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
