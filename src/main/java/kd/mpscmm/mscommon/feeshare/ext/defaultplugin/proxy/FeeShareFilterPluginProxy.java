/*
 * Runs a category's filter plugins over the objects and removes the ones they discard. Each
 * object's base is wrapped in a WriteOffObjectArgs, and every plugin edits that one shared args
 * list in list order, seeing what earlier plugins left. Afterwards the surviving bases are
 * collected by identity and the caller's list is pruned in place.
 */
package kd.mpscmm.mscommon.feeshare.ext.defaultplugin.proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IFilterPlugin;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectArgs;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

/**
 * 依次交给类别的过滤插件，从列表中移除插件去掉的对象
 */
public class FeeShareFilterPluginProxy {
    private final List<IFilterPlugin> plugins;

    public FeeShareFilterPluginProxy(List<IFilterPlugin> plugins) {
        this.plugins = plugins;
    }

    public void filterObjCondition(List<FeeShareObject> objects) {
        // When either list is empty, nothing is wrapped and no plugin is called.
        if (plugins.isEmpty() || objects.isEmpty()) {
            return;
        }
        List<WriteOffObjectArgs> args = new ArrayList<>(objects.size());
        for (FeeShareObject object : objects) {
            args.add(new WriteOffObjectArgs(object.getFeeShareObjectBase()));
        }
        for (IFilterPlugin plugin : plugins) {
            plugin.filterCondition(args);
        }
        // Membership is by reference, not equals, so two distinct objects that compare equal stay
        // separate. An args entry a plugin adds for a base that was never in the list cannot add
        // anything back.
        Set<WriteOffObjectBase> kept = Collections.newSetFromMap(new IdentityHashMap<>());
        for (WriteOffObjectArgs arg : args) {
            kept.add(arg.getWriteOffObjectBase());
        }
        // Removes from the caller's list in place, keeping the original order of the survivors.
        Iterator<FeeShareObject> iterator = objects.iterator();
        while (iterator.hasNext()) {
            if (!kept.contains(iterator.next().getFeeShareObjectBase())) {
                iterator.remove();
            }
        }
    }
}
